/*
 * Camo door preview item that only passes its block supplier, properties and tooltip key on to
 * TooltipBlockItem.
 */
package dev.callazo.malisisdoorsreborn.item;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class CamoDoorPreviewBlockItem extends TooltipBlockItem {
    public CamoDoorPreviewBlockItem(Supplier<? extends Block> block, Item.Properties props, String tooltipKey) {
        super(block, props, tooltipKey);
    }
}
