/*
 * Block item with only the inherited description tooltip, since its constructor leaves the access
 * lines off.
 */
package dev.callazo.malisisdoorsreborn.item;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class RustyLadderBlockItem extends TooltipBlockItem {
	public RustyLadderBlockItem(Supplier<? extends Block> block, Item.Properties properties, String tooltipKey) {
		super(block, properties, tooltipKey);
	}
}
