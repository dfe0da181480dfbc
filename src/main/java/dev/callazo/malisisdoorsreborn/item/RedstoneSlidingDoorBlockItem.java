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
 * Item of the sliding doors with redstone modes and access control (laboratory and factory doors).
 * It carries the door's redstone mode and access settings in custom data.
 */
public class RedstoneSlidingDoorBlockItem extends DoorPreviewBlockItem {

    public RedstoneSlidingDoorBlockItem(Supplier<? extends Block> block, Item.Properties properties, String tooltipKey) {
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

        // The redstone line comes first, then the access lines.
        consumer.accept(redstoneTooltip);
        DoorAccessHelper.appendAccessTooltip(consumer, stack);
    }
}
