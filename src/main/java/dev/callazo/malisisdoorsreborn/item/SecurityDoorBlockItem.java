/*
 * Adds nothing to BunkerDoorBlockItem; it exists as a separate type for security doors with the
 * same constructor arguments.
 */
package dev.callazo.malisisdoorsreborn.item;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class SecurityDoorBlockItem extends BunkerDoorBlockItem {
    public SecurityDoorBlockItem(Supplier<? extends Block> block, Item.Properties properties, String tooltipKey) {
        super(block, properties, tooltipKey);
    }
}
