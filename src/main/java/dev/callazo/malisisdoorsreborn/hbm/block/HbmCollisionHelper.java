/*
 * Reads the OPEN value of the block at a position, returning null when that block is not the
 * expected one, so callers can tell "not this door" apart from "closed".
 */
package dev.callazo.malisisdoorsreborn.hbm.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

final class HbmCollisionHelper {
    private HbmCollisionHelper() {}

    static Boolean rootOpen(BlockGetter level, BlockPos pos, Block expectedBlock) {
        BlockState root = level.getBlockState(pos);
        return root != null && root.getBlock() == expectedBlock
                ? root.getValue(BlockStateProperties.OPEN)
                : null;
    }
}
