// Stand-in for Minecraft's BlockTintSource, written for this mod: the tint colour of one tint index of a block.
package net.minecraft.client.color.block;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockTintSource {
    /** The colour outside a world (items, particles without a level). */
    int color(BlockState state);

    /** The colour of a placed block; the out-of-world colour unless a source reads the world. */
    default int colorInWorld(BlockState state, BlockAndTintGetter level, BlockPos pos) {
        return color(state);
    }
}
