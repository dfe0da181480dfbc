/*
 * Plain item that has only the inherited description tooltip.
 */
package dev.callazo.malisisdoorsreborn.item;

import net.minecraft.world.item.Item;

public class RustyHandleItem extends TooltipItem {

    public RustyHandleItem(Item.Properties properties, String tooltipKey) {
        super(properties, tooltipKey);
    }
}
