package dev.callazo.malisisdoorsreborn.hbm.blockentity;

import dev.callazo.malisisdoorsreborn.hbm.block.HbmRoundAirlockDoorBlock;
import dev.callazo.malisisdoorsreborn.network.MdrNetwork;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

/**
 * State of an HBM round airlock door, held by its root cell: the skin, redstone mode, access
 * settings and the opening progress. setOpen writes OPEN to every cell at once and starts the move;
 * progress then runs from 0 (closed) to 1 (open) over the opening time on both sides.
 */
public class HbmRoundAirlockDoorBlockEntity extends HbmDoorBlockEntity {
    /**
     * Ticks for a full open or close: 40 ticks is 2 seconds at 20 ticks per second.
     */
    private static final int OPENING_TIME_TICKS = 40;
    /**
     * Matches HbmRoundAirlockDoorBlock.customDoorSkinCount.
     */
    private static final int SKIN_COUNT = 3;

    public HbmRoundAirlockDoorBlockEntity(BlockPos pos, BlockState state) {
        super(MdrBlockEntities.HBM_ROUND_AIRLOCK_DOOR.get(), pos, state, HbmRoundAirlockDoorBlock.SKIN, SKIN_COUNT, OPENING_TIME_TICKS);
    }

    public static void tickClient(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull HbmRoundAirlockDoorBlockEntity be) {
        be.tickClientSide(level, pos, state);
    }

    public static void tickServer(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull HbmRoundAirlockDoorBlockEntity be) {
        // The stop goes out on the tick the door reaches its end.
        if (be.tickServerSide(level, pos, state) && level instanceof ServerLevel serverLevel) {
            MdrNetwork.sendHbmRoundAirlockDoorSound(serverLevel, pos, false);
            // A signal change that came during the move is read now that the door has stopped.
            state.handleNeighborChanged(level, pos, state.getBlock(), null, false);
        }
    }

    @Override
    protected void startMove(@NotNull Level level, @NotNull BlockState state, boolean open) {
        if (state.getBlock() instanceof HbmRoundAirlockDoorBlock doorBlock) {
            doorBlock.setWholeOpen(level, worldPosition, state, open);
        }
        if (level instanceof ServerLevel serverLevel) {
            MdrNetwork.sendHbmRoundAirlockDoorSound(serverLevel, worldPosition, true);
        }
    }

    /**
     * Also runs the footprint check once after every load.
     */
    @Override
    protected void reconcile(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state) {
        // Clears the cells an older, larger footprint left outside the 4x4 grid. It does nothing on
        // the client.
        if (state.getBlock() instanceof HbmRoundAirlockDoorBlock doorBlock) {
            doorBlock.reconcileLegacyFootprint(level, pos, state);
        }
        super.reconcile(level, pos, state);
    }
}
