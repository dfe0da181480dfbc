package dev.callazo.malisisdoorsreborn.hbm.blockentity;

import dev.callazo.malisisdoorsreborn.hbm.block.HbmCargoDoorBlock;
import dev.callazo.malisisdoorsreborn.network.MdrNetwork;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

/**
 * State of an HBM cargo door, held by its root cell: the skin, redstone mode, access settings and
 * the opening progress. setOpen writes OPEN to every cell at once and starts the move; progress
 * then runs from 0 (closed) to 1 (open) over the opening time on both sides.
 */
public class HbmCargoDoorBlockEntity extends HbmDoorBlockEntity {
    /**
     * Ticks for a full open or close: 40 ticks is 2 seconds at 20 ticks per second.
     */
    private static final int OPENING_TIME_TICKS = 40;
    /**
     * Matches HbmCargoDoorBlock.customDoorSkinCount.
     */
    private static final int SKIN_COUNT = 1;

    public HbmCargoDoorBlockEntity(BlockPos pos, BlockState state) {
        super(MdrBlockEntities.HBM_CARGO_DOOR.get(), pos, state, HbmCargoDoorBlock.SKIN, SKIN_COUNT, OPENING_TIME_TICKS);
    }

    public static void tickClient(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull HbmCargoDoorBlockEntity be) {
        be.tickClientSide(level, pos, state);
    }

    public static void tickServer(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull HbmCargoDoorBlockEntity be) {
        // The stop goes out on the tick the door reaches its end.
        if (be.tickServerSide(level, pos, state) && level instanceof ServerLevel serverLevel) {
            MdrNetwork.sendHbmCargoDoorSound(serverLevel, pos, false);
            // A signal change that came during the move is read now that the door has stopped.
            state.handleNeighborChanged(level, pos, state.getBlock(), null, false);
        }
    }

    @Override
    protected void startMove(@NotNull Level level, @NotNull BlockState state, boolean open) {
        if (state.getBlock() instanceof HbmCargoDoorBlock doorBlock) {
            doorBlock.setWholeOpen(level, worldPosition, state, open);
        }
        if (level instanceof ServerLevel serverLevel) {
            MdrNetwork.sendHbmCargoDoorSound(serverLevel, worldPosition, true);
        }
    }

    /**
     * The direction of the move, which HbmCargoDoorBlock's collision needs to time the upper
     * panel: true while opening or open, false while closing or closed.
     */
    public boolean isOpeningOrOpened() {
        return open;
    }
}
