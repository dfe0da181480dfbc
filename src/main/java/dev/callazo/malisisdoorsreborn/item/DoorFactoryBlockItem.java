/*
 * Door factory block item whose displayed name is the inherited name shown in aqua.
 */
package dev.callazo.malisisdoorsreborn.item;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.NotNull;

public class DoorFactoryBlockItem extends TooltipBlockItem {
    public DoorFactoryBlockItem(Supplier<? extends Block> block, Item.Properties props, String tooltipKey) {
        super(block, props, tooltipKey);
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        // copy() makes a new mutable component, so the aqua style is applied to it rather than to
        // the component returned by super.getName.
        return super.getName(stack).copy().withStyle(ChatFormatting.AQUA);
    }
}
