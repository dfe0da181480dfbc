/*
 * Static helpers that let sliding and rotating doors sit shifted toward the block's middle, driven
 * by the CENTRED block state property. isCentred gates everything: offsetX, offsetZ and shift
 * return zero or the unchanged shape unless the state has the property, belongs to one of the two
 * door block types and has the flag set. toggle is the player-facing entry point: on the server it
 * flips the flag on both halves of a door. ironBarsConnect answers whether something on a given
 * side should connect to a neighbouring centred door.
 */
package dev.callazo.malisisdoorsreborn.block.door;

import dev.callazo.malisisdoorsreborn.blockentity.door.RotatingDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.door.SlidingDoorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;

/**
 * Holds only static members; the private constructor prevents instances.
 */
public final class DoorPlacement
{
    public static final BooleanProperty CENTRED = BooleanProperty.create("centred");

    /**
     * Distance in block units, 6.5/16 of a block, that a centred door moves along its facing
     * direction; it is multiplied by the facing's step of -1, 0 or 1 on each axis.
     */
    private static final double CENTRE_OFFSET = 0.40625D;

    private DoorPlacement()
    {
    }

    /**
     * Both checks are needed: the property alone could exist on other blocks, and reading CENTRED
     * from a state without it would throw.
     */
    public static boolean supportsCentring(@NotNull BlockState state)
    {
        return state.hasProperty(CENTRED)
            && (state.getBlock() instanceof SlidingDoorBlock || state.getBlock() instanceof RotatingDoorBlock);
    }

    public static boolean isCentred(@NotNull BlockState state)
    {
        return supportsCentring(state) && state.getValue(CENTRED);
    }

    public static double offsetX(@NotNull BlockState state)
    {
        if (!isCentred(state))
        {
            return 0.0D;
        }

        // Example: facing EAST has a step X of 1, giving +0.40625; facing NORTH or SOUTH has a
        // step X of 0, so only offsetZ moves those doors.
        return state.getValue(BlockStateProperties.HORIZONTAL_FACING).getStepX() * CENTRE_OFFSET;
    }

    public static double offsetZ(@NotNull BlockState state)
    {
        if (!isCentred(state))
        {
            return 0.0D;
        }

        // Example: facing NORTH has a step Z of -1, so a centred north-facing door shifts by
        // -0.40625 on Z.
        return state.getValue(BlockStateProperties.HORIZONTAL_FACING).getStepZ() * CENTRE_OFFSET;
    }

    @NotNull
    public static VoxelShape shift(@NotNull VoxelShape shape, @NotNull BlockState state)
    {
        if (!isCentred(state))
        {
            return shape;
        }

        // Y is never moved; only the horizontal facing decides the shift.
        return shape.move(offsetX(state), 0.0D, offsetZ(state));
    }

    public static boolean ironBarsConnect(@NotNull BlockState neighbour, @NotNull Direction towardsDoor)
    {
        // Up and down never connect, since centring only moves doors horizontally.
        if (!towardsDoor.getAxis().isHorizontal())
        {
            return false;
        }

        // True only when the direction runs across the door rather than along its facing: a
        // centred door facing NORTH (axis Z) connects toward EAST or WEST but not toward NORTH or
        // SOUTH.
        return isCentred(neighbour)
            && neighbour.getValue(BlockStateProperties.HORIZONTAL_FACING).getAxis() != towardsDoor.getAxis();
    }

    @NotNull
    public static InteractionResult toggle(
        @NotNull Level level,
        @NotNull BlockPos clickedPos,
        @NotNull BlockState clickedState,
        @NotNull Player player
    )
    {
        if (!supportsCentring(clickedState))
        {
            return InteractionResult.PASS;
        }

        // The lower half is the reference for both the block entity lookup and the flag value,
        // whichever half was clicked.
        BlockPos lowerPos = clickedState.getValue(DoorBlock.HALF) == DoubleBlockHalf.UPPER
            ? clickedPos.below()
            : clickedPos;

        BlockEntity blockEntity = level.getBlockEntity(lowerPos);
        // Doors whose block entity carries factory settings are left alone, and the click passes
        // on to other handling.
        if (blockEntity instanceof SlidingDoorBlockEntity slidingDoor && slidingDoor.factorySettings() != null)
        {
            return InteractionResult.PASS;
        }

        if (blockEntity instanceof RotatingDoorBlockEntity rotatingDoor && rotatingDoor.factorySettings() != null)
        {
            return InteractionResult.PASS;
        }

        // The client reports success without changing anything; only the server performs the
        // change.
        if (level.isClientSide())
        {
            return InteractionResult.SUCCESS;
        }

        BlockPos upperPos = lowerPos.above();
        BlockState lower = level.getBlockState(lowerPos);
        BlockState upper = level.getBlockState(upperPos);

        // Both halves must still be this block, each in its expected half; a broken or mismatched
        // pair passes instead of flipping one half alone.
        if (lower.getBlock() != clickedState.getBlock()
            || upper.getBlock() != clickedState.getBlock()
            || lower.getValue(DoorBlock.HALF) != DoubleBlockHalf.LOWER
            || upper.getValue(DoorBlock.HALF) != DoubleBlockHalf.UPPER
            || !supportsCentring(lower)
            || !supportsCentring(upper))
        {
            return InteractionResult.PASS;
        }

        // The new value comes from the lower half and is written to both, so the two halves end up
        // matching.
        boolean centred = !lower.getValue(CENTRED);
        level.setBlock(lowerPos, lower.setValue(CENTRED, centred), Block.UPDATE_CLIENTS);
        level.setBlock(upperPos, upper.setValue(CENTRED, centred), Block.UPDATE_CLIENTS);
        // UPDATE_CLIENTS only syncs to clients without notifying neighbours, so neighbour updates
        // are sent explicitly afterwards for both positions.
        level.updateNeighborsAt(lowerPos, lower.getBlock());
        level.updateNeighborsAt(upperPos, upper.getBlock());
        player.sendOverlayMessage(Component.translatable(
            centred
                ? "message.malisisdoorsreborn.door_placement.centred"
                : "message.malisisdoorsreborn.door_placement.standard"
        ));

        level.playSound(
            null,
            lowerPos,
            SoundEvents.LEVER_CLICK,
            SoundSource.BLOCKS,
            0.35F,
            1.35F
        );

        return InteractionResult.CONSUME;
    }
}
