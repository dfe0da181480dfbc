package dev.callazo.malisisdoorsreborn.hbm.blockentity;

import dev.callazo.malisisdoorsreborn.hbm.block.HbmSlidingBlastDoorBlock;
import dev.callazo.malisisdoorsreborn.network.MdrNetwork;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

/**
 * State of an HBM sliding blast door, held by its root cell: the skin, redstone mode, access
 * settings and the opening progress. setOpen writes OPEN to every cell at once and starts the move;
 * progress then runs from 0 (closed) to 1 (open) over the opening time on both sides.
 */
public class HbmSlidingBlastDoorBlockEntity extends HbmDoorBlockEntity {
    /**
     * Ticks for a full open or close: HbmSlidingBlastDoorBlock maps progress onto a 1200 ms
     * timeline, which is 24 ticks at 20 ticks per second.
     */
    private static final int OPENING_TIME_TICKS = 24;
    /**
     * Matches HbmSlidingBlastDoorBlock.customDoorSkinCount.
     */
    private static final int SKIN_COUNT = 2;

    public HbmSlidingBlastDoorBlockEntity(BlockPos pos, BlockState state) {
        super(MdrBlockEntities.HBM_SLIDING_BLAST_DOOR.get(), pos, state, HbmSlidingBlastDoorBlock.SKIN, SKIN_COUNT, OPENING_TIME_TICKS);
    }

    public static void tickClient(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull HbmSlidingBlastDoorBlockEntity be) {
        be.tickClientSide(level, pos, state);
    }

    public static void tickServer(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull HbmSlidingBlastDoorBlockEntity be) {
        // The stop goes out on the tick the door reaches its end.
        if (be.tickServerSide(level, pos, state) && level instanceof ServerLevel serverLevel) {
            MdrNetwork.sendHbmSlidingBlastDoorSound(serverLevel, pos, false);
            // A signal change that came during the move is read now that the door has stopped.
            state.handleNeighborChanged(level, pos, state.getBlock(), null, false);
        }
    }

    @Override
    protected void startMove(@NotNull Level level, @NotNull BlockState state, boolean open) {
        if (state.getBlock() instanceof HbmSlidingBlastDoorBlock doorBlock) {
            doorBlock.setWholeOpen(level, worldPosition, state, open);
        }
        if (level instanceof ServerLevel serverLevel) {
            MdrNetwork.sendHbmSlidingBlastDoorSound(serverLevel, worldPosition, true);
        }
    }
}
