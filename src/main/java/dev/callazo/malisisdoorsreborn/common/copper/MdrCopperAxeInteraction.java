package dev.callazo.malisisdoorsreborn.common.copper;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

/**
 * Hook interface for blocks that react to being used with an axe.
 */
public interface MdrCopperAxeInteraction
{
    /**
     * Attempts the axe interaction on the block.
     *
     * @param level      the world level
     * @param state      the block state being interacted with
     * @param pos        the block position
     * @param player     the player holding the axe
     * @param hand       the hand holding the axe
     * @return true if the interaction was handled, false otherwise
     */
    boolean tryUseAxe(@NotNull Level level, @NotNull BlockState state, @NotNull BlockPos pos,
                      @NotNull Player player, @NotNull InteractionHand hand);
}
