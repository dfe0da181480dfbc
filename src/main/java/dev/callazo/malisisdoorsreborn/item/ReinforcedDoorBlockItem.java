package dev.callazo.malisisdoorsreborn.item;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Reinforced door item. Like the bunker door's, it carries the door's redstone mode and access
 * settings in custom data, so a picked or dropped door keeps them when placed again.
 */
public class ReinforcedDoorBlockItem extends BunkerDoorBlockItem {

    public ReinforcedDoorBlockItem(Supplier<? extends Block> block, Item.Properties properties, String tooltipKey) {
        super(block, properties, tooltipKey);
    }
}
