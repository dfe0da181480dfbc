// Stand-in for Minecraft's MovingBlockRenderState, written for this mod: a lone block drawn away from its level, with that level's light and biome.
package net.minecraft.client.renderer.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.BlockAndLightGetter;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class MovingBlockRenderState implements BlockAndTintGetter {
    public BlockPos randomSeedPos = BlockPos.ZERO;
    public BlockPos blockPos = BlockPos.ZERO;
    public BlockState blockState = Blocks.AIR.defaultBlockState();
    public @Nullable Holder<Biome> biome;
    public @Nullable BlockAndLightGetter lightEngine;

    /** Only the block itself is there; everything around it is air. */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        return pos.equals(blockPos) ? blockState : Blocks.AIR.defaultBlockState();
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return null;
    }

    @Override
    public int getRawBrightness(BlockPos pos, int skyDarken) {
        return lightEngine != null ? lightEngine.getRawBrightness(pos, skyDarken)
                : BlockAndTintGetter.super.getRawBrightness(pos, skyDarken);
    }
}
