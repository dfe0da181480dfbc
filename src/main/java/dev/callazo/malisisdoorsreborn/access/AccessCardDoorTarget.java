package dev.callazo.malisisdoorsreborn.access;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

/**
 * Behaviour contract for blocks that react to access cards when used on them.
 */
public interface AccessCardDoorTarget {

    /**
     * Handles use of an access card on this block.
     *
     * @param level        the world
     * @param targetPos    the block being interacted with
     * @param targetState  the current state of the targeted block
     * @param player       the player using the card
     * @param usedStack    the card ItemStack being used
     * @return the result of the interaction
     */
    @NotNull
    InteractionResult applyAccessCard(@NotNull Level level,
                                      @NotNull BlockPos targetPos,
                                      @NotNull BlockState targetState,
                                      @NotNull Player player,
                                      @NotNull ItemStack usedStack);
}
