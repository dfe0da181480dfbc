/*
 * Base block item whose tooltip shows a gray description line from a translation key. It adds a
 * line naming the camouflage block when the stack carries a camo block state, and the door access
 * lines when the access flag is set. Subclasses call super.appendHoverText first and then add
 * their own lines below these.
 */
package dev.callazo.malisisdoorsreborn.item;

import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.common.camo.MdrCamoState;
import dev.callazo.malisisdoorsreborn.util.TooltipHelper;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

public class TooltipBlockItem extends BlockItem {
    private final String tooltipKey;
    /**
     * Set only by the four-argument constructor; the three-argument constructor passes false.
     */
    private final boolean showAccessTooltip;

    public TooltipBlockItem(Supplier<? extends Block> block, Item.Properties props, String tooltipKey) {
        this(block, props, tooltipKey, false);
    }

    public TooltipBlockItem(
            Supplier<? extends Block> block, Item.Properties props, String tooltipKey, boolean showAccessTooltip) {
        // The supplier is resolved here, so the block must already exist when this item is built.
        super(block.get(), props);
        this.tooltipKey = tooltipKey;
        this.showAccessTooltip = showAccessTooltip;
    }

    @Override
    public void appendHoverText(
            @NotNull ItemStack stack,
            @NotNull TooltipContext context,
            @NotNull TooltipDisplay tooltipDisplay,
            @NotNull Consumer<Component> consumer,
            @NotNull TooltipFlag flag) {
        TooltipHelper.add(consumer, Component.translatable(tooltipKey).withStyle(ChatFormatting.GRAY));
        // Null when the stack has no camo state, and then the appearance line is skipped;
        // otherwise the line shows the camo block's name.
        BlockState camoState = MdrCamoState.readFromStack(stack);
        if (camoState != null) {
            TooltipHelper.add(
                    consumer,
                    Component.translatable(
                                    "tooltip.malisisdoorsreborn.camo.appearance",
                                    camoState.getBlock().getName())
                            .withStyle(ChatFormatting.WHITE));
        }
        if (showAccessTooltip) {
            DoorAccessHelper.appendAccessTooltip(consumer, stack);
        }
    }
}
