package dev.callazo.malisisdoorsreborn.item;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Item of the sliding doors with redstone modes and access control (laboratory and factory doors).
 * Like the bunker door's, it carries the door's redstone mode and access settings in custom data.
 */
public class RedstoneSlidingDoorBlockItem extends BunkerDoorBlockItem {

    public RedstoneSlidingDoorBlockItem(Supplier<? extends Block> block, Item.Properties properties, String tooltipKey) {
        super(block, properties, tooltipKey);
    }
}
