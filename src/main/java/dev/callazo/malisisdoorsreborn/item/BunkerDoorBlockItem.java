package dev.callazo.malisisdoorsreborn.item;

import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.NotNull;

/**
 * Bunker door item. It carries the door's redstone mode and access settings in custom data, so a
 * picked or dropped door keeps them when placed again. Not final: the security, reinforced and
 * redstone sliding doors' items extend it.
 */
public class BunkerDoorBlockItem extends DoorPreviewBlockItem {

    public BunkerDoorBlockItem(Supplier<? extends Block> block, Item.Properties properties, String tooltipKey) {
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
        appendRedstoneAndAccessTooltip(consumer, stack);
    }

    /**
     * The redstone line, then the access lines, for every item that carries a door's redstone mode
     * and access settings.
     */
    public static void appendRedstoneAndAccessTooltip(@NotNull Consumer<Component> consumer, @NotNull ItemStack stack) {
        MutableComponent redstoneTooltip = Component.translatable(
                        "tooltip.malisisdoorsreborn.label.redstone",
                        redstoneModeFromStack(stack).displayName())
                .withStyle(ChatFormatting.WHITE);
        // A door with an access level ignores redstone, so the redstone line is marked as
        // overridden.
        if (DoorAccessHelper.accessLevelFromStack(stack) != DoorAccessLevel.DEFAULT)
            redstoneTooltip
                    .append(Component.literal(" "))
                    .append(Component.translatable("tooltip.malisisdoorsreborn.tooltip_suffix.overridden")
                            .withStyle(ChatFormatting.YELLOW));

        consumer.accept(redstoneTooltip);
        DoorAccessHelper.appendAccessTooltip(consumer, stack);
    }
}
