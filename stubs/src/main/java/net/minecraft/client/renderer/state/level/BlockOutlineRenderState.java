// Stand-in for Minecraft's BlockOutlineRenderState, written for this mod: the outline of the looked-at block for one frame.
package net.minecraft.client.renderer.state.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public record BlockOutlineRenderState(BlockPos pos, BlockState state) {
}
