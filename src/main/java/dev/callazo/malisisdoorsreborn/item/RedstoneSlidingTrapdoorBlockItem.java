package dev.callazo.malisisdoorsreborn.item;

import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.NotNull;

/**
 * Item of the sliding trapdoor with redstone modes and access control. It carries the trapdoor's
 * redstone mode and access settings in custom data. Not final: the rusty hatch's item extends it.
 */
public class RedstoneSlidingTrapdoorBlockItem extends TooltipBlockItem {

    public RedstoneSlidingTrapdoorBlockItem(Supplier<? extends Block> block, Item.Properties properties, String tooltipKey) {
        super(block, properties, tooltipKey);
    }

    /**
     * Stored under the same "RedstoneMode" key as the hi-tech door's item, so the helpers are
     * shared.
     */
    @NotNull
    public static DoorRedstoneMode redstoneModeFromStack(@NotNull ItemStack stack) {
        return HiTechDoorBlockItem.redstoneModeFromStack(stack);
    }

    public static void setRedstoneMode(@NotNull ItemStack stack, @NotNull DoorRedstoneMode redstoneMode) {
        HiTechDoorBlockItem.setRedstoneMode(stack, redstoneMode);
    }

    @Override
    public void appendHoverText(
            @NotNull ItemStack stack,
            @NotNull TooltipContext context,
            @NotNull TooltipDisplay tooltipDisplay,
            @NotNull Consumer<Component> consumer,
            @NotNull TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltipDisplay, consumer, flag);
        BunkerDoorBlockItem.appendRedstoneAndAccessTooltip(consumer, stack);
    }
}
