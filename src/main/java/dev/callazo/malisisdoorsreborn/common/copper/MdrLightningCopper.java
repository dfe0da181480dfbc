package dev.callazo.malisisdoorsreborn.common.copper;

import java.util.Optional;

import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

/**
 * Contract for copper blocks whose state changes when struck by lightning.
 */
public interface MdrLightningCopper
{
    /**
     * Returns the state this block transitions to when struck by lightning.
     *
     * @param state the current block state
     * @return the state to apply on lightning strike
     */
    @NotNull
    BlockState firstLightningState(@NotNull BlockState state);

    /**
     * Returns the state one step back from the current state.
     *
     * @param state the current block state
     * @return the previous state, or {@link Optional#empty()} if there is none
     */
    @NotNull
    Optional<BlockState> previousLightningState(@NotNull BlockState state);

    /**
     * Returns {@code true} if this block is waxed.
     *
     * @return {@code true} if waxed; {@code false} by default
     */
    default boolean isWaxed() { return false; }
}
