/*
 * A block-less item whose hover text is one gray line, translated from the key given at
 * construction and passed to TooltipHelper.add.
 */
package dev.callazo.malisisdoorsreborn.item;

import dev.callazo.malisisdoorsreborn.util.TooltipHelper;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

import org.jetbrains.annotations.NotNull;

/**
 * Item without a block whose tooltip shows a gray description from its tooltip key. The item
 * counterpart of TooltipBlockItem.
 */
public class TooltipItem extends Item {
    private final String tooltipKey;

    public TooltipItem(Item.Properties props, String tooltipKey) {
        super(props);
        this.tooltipKey = tooltipKey;
    }

    @Override
    public void appendHoverText(
            @NotNull ItemStack stack,
            @NotNull TooltipContext context,
            @NotNull TooltipDisplay tooltipDisplay,
            @NotNull Consumer<Component> consumer,
            @NotNull TooltipFlag flag) {
        // The stack, context and flag are not read, so every stack of this item gets the same
        // line. The superclass's hover text is not called, so this is the only line this method
        // adds.
        TooltipHelper.add(consumer, Component.translatable(tooltipKey).withStyle(ChatFormatting.GRAY));
    }
}
