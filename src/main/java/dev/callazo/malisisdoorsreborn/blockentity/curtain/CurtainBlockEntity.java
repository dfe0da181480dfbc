/*
 * Keeps a 0-to-1 open fraction for a curtain on the client and steps it each tick toward the OPEN
 * blockstate. The renderer gets a value blended between the last two ticks. The constructor seeds
 * both fields from OPEN, and tickClient copies the current value into the previous one before
 * stepping.
 */
package dev.callazo.malisisdoorsreborn.blockentity.curtain;

import dev.callazo.malisisdoorsreborn.block.curtain.CurtainBlock;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import org.jetbrains.annotations.NotNull;

/**
 * Block entity driving the client-side open/close animation of {@link CurtainBlock}.
 * The animation follows the {@code OPEN} blockstate, with no custom sync packet.
 */
public class CurtainBlockEntity extends BlockEntity {

    /**
     * Previous and current open fraction; 0 is closed and 1 is fully open.
     */
    private float openPrev = 0f;
    private float open = 0f;

    public CurtainBlockEntity(BlockPos pos, BlockState state) {
        super(MdrBlockEntities.CURTAIN.get(), pos, state);
        if (state.hasProperty(BlockStateProperties.OPEN) && state.getValue(BlockStateProperties.OPEN)) {
            openPrev = 1f;
            open = 1f;
        }
    }

    @SuppressWarnings("unused")
    public static void tickClient(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull CurtainBlockEntity be) {
        // Only the lower half animates, so an upper-half entity keeps the value its constructor
        // set.
        if (state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.LOWER) {
            return;
        }
        be.openPrev = be.open;

        boolean open = state.hasProperty(BlockStateProperties.OPEN) && state.getValue(BlockStateProperties.OPEN);
        float target = open ? 1f : 0f;

        // Fallback rate when the block is not a curtain: full sweep in 6 ticks.
        float step = 0.16666667f;
        if (state.getBlock() instanceof CurtainBlock curtainBlock) {
            // For an opening time of 20 the step is 0.05 per tick; Math.max turns a zero or
            // negative time into a one-tick sweep.
            step = 1f / Math.max(1, curtainBlock.descriptor().openingTime());
        }

        // Mth.approach moves by at most step and stops on the target without overshooting.
        be.open = Mth.approach(be.open, target, step);
    }

    /**
     * With openPrev 0.40, open 0.45 and partialTick 0.5 this returns 0.425.
     */
    public float getOpen(float partialTick) {
        return Mth.lerp(partialTick, openPrev, open);
    }

    public float getOpenNoPartial() {
        return open;
    }
}
