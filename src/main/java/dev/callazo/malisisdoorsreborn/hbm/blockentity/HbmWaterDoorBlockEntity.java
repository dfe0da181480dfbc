package dev.callazo.malisisdoorsreborn.hbm.blockentity;

import dev.callazo.malisisdoorsreborn.hbm.block.HbmWaterDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.network.ClientboundHbmWaterDoorSoundPacket;
import dev.callazo.malisisdoorsreborn.network.MdrNetwork;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

/**
 * State of an HBM water door, held by its root cell: the skin, redstone mode, access settings and
 * the opening progress. setOpen writes OPEN to every cell at once and starts the lever or the
 * swing; progress then runs from 0 (closed) to 1 (open) over the opening time on both sides.
 */
public class HbmWaterDoorBlockEntity extends HbmDoorBlockEntity {
    /**
     * Ticks for a full open or close: 40 ticks is 2 seconds at 20 ticks per second.
     */
    private static final int OPENING_TIME_TICKS = 40;
    /**
     * Matches HbmWaterDoorBlock.customDoorSkinCount.
     */
    private static final int SKIN_COUNT = 2;

    public HbmWaterDoorBlockEntity(BlockPos pos, BlockState state) {
        super(MdrBlockEntities.HBM_WATER_DOOR.get(), pos, state, HbmWaterDoorBlock.SKIN, SKIN_COUNT, OPENING_TIME_TICKS);
    }

    public static void tickClient(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull HbmWaterDoorBlockEntity be) {
        be.tickClientSide(level, pos, state);
    }

    public static void tickServer(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull HbmWaterDoorBlockEntity be) {
        float before = be.progress;
        boolean reachedEnd = be.tickServerSide(level, pos, state);
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // The leaf is shut for half the move (HbmWaterDoorBlock's collision): opening, the lever
        // turns first and the leaf swings from progress 0.5; closing, the leaf swings first and
        // the lever locks it from 0.5 down.
        if (be.open) {
            if (before < 0.5F && be.progress >= 0.5F) {
                MdrNetwork.sendHbmWaterDoorSound(serverLevel, pos, ClientboundHbmWaterDoorSoundPacket.ACTION_MOVE);
            }
            if (reachedEnd) {
                MdrNetwork.sendHbmWaterDoorSound(serverLevel, pos, ClientboundHbmWaterDoorSoundPacket.ACTION_STOP);
            }
        } else if (before > 0.5F && be.progress <= 0.5F) {
            MdrNetwork.sendHbmWaterDoorSound(serverLevel, pos, ClientboundHbmWaterDoorSoundPacket.ACTION_STOP);
            MdrNetwork.sendHbmWaterDoorSound(serverLevel, pos, ClientboundHbmWaterDoorSoundPacket.ACTION_LEVER);
        }
        // A signal change that came during the move is read now that the door has stopped.
        if (reachedEnd) {
            state.handleNeighborChanged(level, pos, state.getBlock(), null, false);
        }
    }

    /**
     * Every cell gets the new OPEN and the first sound plays: opening starts with the lever,
     * closing with the leaf's swing.
     */
    @Override
    protected void startMove(@NotNull Level level, @NotNull BlockState state, boolean open) {
        if (state.getBlock() instanceof HbmWaterDoorBlock doorBlock) {
            doorBlock.setWholeOpen(level, worldPosition, state, open);
        }
        if (level instanceof ServerLevel serverLevel) {
            MdrNetwork.sendHbmWaterDoorSound(serverLevel, worldPosition, open
                    ? ClientboundHbmWaterDoorSoundPacket.ACTION_LEVER
                    : ClientboundHbmWaterDoorSoundPacket.ACTION_MOVE);
        }
    }
}
