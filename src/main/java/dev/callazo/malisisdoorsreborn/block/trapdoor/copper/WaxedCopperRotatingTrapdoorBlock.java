/*
 * A waxed copper rotating trapdoor whose only transition is back to its unwaxed form. That form is
 * held as a Supplier and is resolved only when unwax runs, not at construction.
 */
package dev.callazo.malisisdoorsreborn.block.trapdoor.copper;

import dev.callazo.malisisdoorsreborn.trapdoor.RotatingTrapdoorDescriptor;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class WaxedCopperRotatingTrapdoorBlock extends AbstractCopperRotatingTrapdoorBlock {

    private final Supplier<? extends Block> unwaxedTrapdoor;

    public WaxedCopperRotatingTrapdoorBlock(
        RotatingTrapdoorDescriptor descriptor,
        Supplier<? extends Block> unwaxedTrapdoor,
        BlockBehaviour.Properties properties
    ) {
        super(descriptor, properties);
        this.unwaxedTrapdoor = unwaxedTrapdoor;
    }

    /**
     * Does not check that the block at pos is this one; replaceTrapdoor only requires some copper
     * rotating trapdoor there and returns false otherwise.
     */
    public boolean unwax(Level level, BlockPos pos) {
        return replaceTrapdoor(level, pos, unwaxedTrapdoor.get());
    }
}
