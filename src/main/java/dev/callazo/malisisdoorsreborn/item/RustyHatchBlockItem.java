package dev.callazo.malisisdoorsreborn.item;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Rusty hatch item. Like the sliding trapdoor's, it carries the hatch's redstone mode and access
 * settings in custom data, so a picked or dropped hatch keeps them when placed again.
 */
public class RustyHatchBlockItem extends RedstoneSlidingTrapdoorBlockItem {

    public RustyHatchBlockItem(Supplier<? extends Block> block, Item.Properties properties, String tooltipKey) {
        super(block, properties, tooltipKey);
    }
}
