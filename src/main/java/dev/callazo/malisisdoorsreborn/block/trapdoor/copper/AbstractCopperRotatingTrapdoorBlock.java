/*
 * Swaps a copper rotating trapdoor in place for another block while carrying over its facing,
 * open, half, powered and waterlogged values, so a variant change leaves the trapdoor's position
 * and state as they were. replaceTrapdoor is the single path for these swaps. onPlace skips the
 * parent's placement handling when the block being replaced was already a copper rotating
 * trapdoor, so a swap does not re-run it.
 */
package dev.callazo.malisisdoorsreborn.block.trapdoor.copper;

import dev.callazo.malisisdoorsreborn.block.trapdoor.RotatingTrapdoorBlock;
import dev.callazo.malisisdoorsreborn.trapdoor.RotatingTrapdoorDescriptor;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractCopperRotatingTrapdoorBlock extends RotatingTrapdoorBlock {

    /**
     * UPDATE_KNOWN_SHAPE skips neighbour shape updates and UPDATE_NEIGHBORS is left out, so
     * neighbours are notified separately by updateNeighborsAt after the swap.
     */
    private static final int VARIANT_REPLACEMENT_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

    protected AbstractCopperRotatingTrapdoorBlock(
        RotatingTrapdoorDescriptor descriptor,
        BlockBehaviour.Properties properties
    ) {
        super(descriptor, properties);
    }

    @Override
    public void onPlace(
        @NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos,
        @NotNull BlockState oldState, boolean movedByPiston
    ) {
        // Switching between copper variants keeps the existing trapdoor; skip placement handling
        if (oldState.getBlock() instanceof AbstractCopperRotatingTrapdoorBlock) {
            return;
        }

        super.onPlace(state, level, pos, oldState, movedByPiston);
    }

    /**
     * Returns false and leaves the world untouched when the block at pos is not a copper rotating
     * trapdoor. targetBlock must define all five copied properties, otherwise setValue throws
     * IllegalArgumentException.
     */
    public static boolean replaceTrapdoor(Level level, BlockPos pos, Block targetBlock) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof AbstractCopperRotatingTrapdoorBlock)) {
            return false;
        }

        BlockState newState = copyTrapdoorState(targetBlock.defaultBlockState(), state);
        level.setBlock(pos, newState, VARIANT_REPLACEMENT_FLAGS);
        // Needed because the setBlock flags omit neighbour notification; without this line,
        // adjacent blocks would not get a neighbour change for the swap.
        level.updateNeighborsAt(pos, targetBlock, null);
        return true;
    }

    /**
     * Starts from target's default state and overwrites only these five properties from source;
     * any other property target has keeps its default.
     */
    static BlockState copyTrapdoorState(BlockState target, BlockState source) {
        return target.setValue(FACING, source.getValue(FACING))
            .setValue(OPEN, source.getValue(OPEN))
            .setValue(HALF, source.getValue(HALF))
            .setValue(POWERED, source.getValue(POWERED))
            .setValue(WATERLOGGED, source.getValue(WATERLOGGED));
    }
}
