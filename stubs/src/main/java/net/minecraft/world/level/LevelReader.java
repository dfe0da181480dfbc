// Stand-in for Minecraft's LevelReader, written for this mod: a readable level with its build height.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockAndLightGetter {
    boolean isClientSide();

    int getMinY();

    /** The highest buildable y (inclusive). */
    int getMaxY();

    default boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinY() || pos.getY() > getMaxY();
    }

    default boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    default boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos);
    }
}
