package dev.callazo.malisisdoorsreborn.blockentity.door;

import dev.callazo.malisisdoorsreborn.block.door.SaloonDoorBlock;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.NotNull;

/**
 * Swing animation and auto-close driver for {@link SaloonDoorBlock}.
 * Mirrors {@link RotatingDoorBlockEntity}'s client-ticker pattern but the saloon variant has no
 * redstone-mode, access control, or factory settings.
 *
 * <p>{@code swingPrev} tracks last tick's swing so the renderer's partial-tick interpolation
 * works without per-frame jitter.
 */
public class SaloonDoorBlockEntity extends BlockEntity {

    private float swingPrev = 0f;
    private float swing = 0f;
    /** Tracks whether the door was open on the previous tick, used to restart the animation on a fresh open. */
    private boolean wasOpen = false;

    /** Ticks the door has been open; used to schedule the auto-close. */
    private int openTicks = 0;

    /**
     * The swing is not seeded from OPEN here. A door that starts open is handled by the wasOpen
     * check in tickClient.
     */
    public SaloonDoorBlockEntity(BlockPos pos, BlockState state) {
        super(MdrBlockEntities.SALOON_DOOR.get(), pos, state);
    }

    /**
     * Client-side ticker. Animates the swing on open, snaps to closed (0) on close.
     * The lower half owns the animation; the upper half is a passthrough at 0 swing.
     */
    @SuppressWarnings("unused")
    public static void tickClient(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull SaloonDoorBlockEntity be) {
        if (state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.LOWER) {
            return;
        }
        be.swingPrev = be.swing;

        boolean open = state.hasProperty(BlockStateProperties.OPEN) && state.getValue(BlockStateProperties.OPEN);

        // Snap to the start when the door first opens (covers block placed in open state + the moment a player opens it).
        if (open && !be.wasOpen) {
            be.swingPrev = 0f;
            be.swing = 0f;
        }
        be.wasOpen = open;

        // Closing snaps to 0 immediately, with no reverse animation.
        if (!open) {
            be.swing = 0f;
            be.swingPrev = 0f;
            return;
        }

        // Fallback used when the block is not a saloon door: a 40-tick swing.
        int openingTime = 40;
        if (state.getBlock() instanceof SaloonDoorBlock doorBlock) {
            openingTime = Math.max(1, doorBlock.descriptor().openingTime());
        }
        // An openingTime of 20 adds 0.05 per tick, reaching 1 after 20 ticks. The clamp then holds
        // the swing at 1.
        be.swing = Mth.clamp(be.swing + 1f / openingTime, 0f, 1f);
    }

    /**
     * Server-side ticker. Closes the door once it has been open for the descriptor's opening time,
     * unless a player is standing in the doorway. Only the lower half ticks.
     */
    @SuppressWarnings("unused")
    public static void tickServer(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull SaloonDoorBlockEntity be) {
        if (state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.LOWER) {
            return;
        }
        if (!(state.getBlock() instanceof SaloonDoorBlock doorBlock)) {
            return;
        }

        // Reads OPEN without hasProperty, so saloon door states must have it.
        if (!state.getValue(BlockStateProperties.OPEN)) {
            be.openTicks = 0;
            return;
        }

        be.openTicks++;
        // The opening time also sets how long the door stays open. It is not clamped, so a value
        // of 0 or less closes the door after the first open tick.
        if (be.openTicks >= doorBlock.descriptor().openingTime()) {
            if (be.hasPlayerInDoorway(level, pos)) {
                // A player in the doorway restarts the whole wait, rather than the door being
                // rechecked on the next tick.
                be.openTicks = 0;
            } else {
                be.openTicks = 0;
                // Closes with the current SWING_BACKWARD value kept.
                doorBlock.setSaloonOpen(level, pos, false, state.getValue(SaloonDoorBlock.SWING_BACKWARD), null, true);
            }
        }
    }

    private boolean hasPlayerInDoorway(@NotNull Level level, @NotNull BlockPos pos) {
        // Covers both halves (1×2×1). Inflating by 0.125 on each side makes the box
        // 1.25×2.25×1.25.
        var doorway = new AABB(
                pos.getX(), pos.getY(), pos.getZ(),
                pos.getX() + 1.0, pos.getY() + 2.0, pos.getZ() + 1.0).inflate(0.125);

        // Spectators never hold the door open.
        return !level.getEntitiesOfClass(Player.class, doorway,
                player -> !player.isSpectator()).isEmpty();
    }

    /**
     * Returns the swing fraction in {@code [0, 1]} interpolated between the previous and current tick.
     * 0 = closed, 1 = fully open.
     *
     * @param partialTick partial tick fraction in {@code [0, 1]}
     */
    public float getSwing(float partialTick) {
        return Mth.lerp(partialTick, swingPrev, swing);
    }
}
