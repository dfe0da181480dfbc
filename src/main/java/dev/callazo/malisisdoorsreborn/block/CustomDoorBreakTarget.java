/*
 * Declares the contract a door controller block implements so that breaking any part of its
 * multi-block door resolves to one root position and one bounding box. Of the two default methods,
 * one falls back to the whole-structure bounds and the other to the broken part's own state for
 * particles.
 */
package dev.callazo.malisisdoorsreborn.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.NotNull;

/**
 * Implemented by door controllers that supply their own break root position and
 * break bounds.
 */
public interface CustomDoorBreakTarget {
    boolean isCustomDoorBreakRoot(@NotNull BlockState state, BlockEntity blockEntity);

    /**
     * Maps whichever part was broken, by position and state, to the root position that the break
     * is resolved against.
     */
    BlockPos customDoorBreakRootPos(@NotNull BlockPos brokenPos, @NotNull BlockState brokenState);

    AABB customDoorBreakBounds(@NotNull BlockGetter level,
                               @NotNull BlockPos rootPos,
                               @NotNull BlockState rootState);

    /**
     * Bounds for a specific broken part. Defaults to the whole-structure
     * {@link #customDoorBreakBounds(BlockGetter, BlockPos, BlockState)}.
     */
    default AABB customDoorBreakBounds(@NotNull BlockGetter level,
                                       @NotNull BlockPos rootPos,
                                       @NotNull BlockState rootState,
                                       @NotNull BlockPos brokenPartPos,
                                       @NotNull BlockState brokenPartState) {
        // Ignores the broken part's position and state, so an implementer that overrides only the
        // three-argument form gets the same bounds for every part.
        return customDoorBreakBounds(level, rootPos, rootState);
    }

    default BlockState customDoorBreakParticleState(@NotNull Level level,
                                                    @NotNull BlockPos brokenPartPos,
                                                    @NotNull BlockState brokenPartState) {
        // By default particles use the broken part's state unchanged.
        return brokenPartState;
    }
}
