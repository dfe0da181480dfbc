package dev.callazo.malisisdoorsreborn.hbm.blockentity;

import dev.callazo.malisisdoorsreborn.hbm.block.HbmSlidingSealDoorBlock;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;
import dev.callazo.malisisdoorsreborn.registry.MdrSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

/**
 * State of an HBM sliding seal door, held by its root cell: the skin, redstone mode, access
 * settings and the opening progress. setOpen writes OPEN to every cell at once and plays the move
 * sound; progress then runs from 0 (closed) to 1 (open) over the opening time on both sides.
 */
public class HbmSlidingSealDoorBlockEntity extends HbmDoorBlockEntity {
    /**
     * Ticks for a full open or close: 40 ticks is 2 seconds at 20 ticks per second.
     */
    private static final int OPENING_TIME_TICKS = 40;
    /**
     * Matches HbmSlidingSealDoorBlock.customDoorSkinCount.
     */
    private static final int SKIN_COUNT = 1;

    public HbmSlidingSealDoorBlockEntity(BlockPos pos, BlockState state) {
        super(MdrBlockEntities.HBM_SLIDING_SEAL_DOOR.get(), pos, state, HbmSlidingSealDoorBlock.SKIN, SKIN_COUNT, OPENING_TIME_TICKS);
    }

    public static void tickClient(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull HbmSlidingSealDoorBlockEntity be) {
        be.tickClientSide(level, pos, state);
    }

    public static void tickServer(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull HbmSlidingSealDoorBlockEntity be) {
        // This door has no sound packet; the server plays its stop sound to nearby players on the
        // tick the door reaches its end.
        if (be.tickServerSide(level, pos, state)) {
            level.playSound(null, pos, MdrSounds.HBM_SLIDING_SEAL_DOOR_STOP.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
            // A signal change that came during the move is read now that the door has stopped.
            state.handleNeighborChanged(level, pos, state.getBlock(), null, false);
        }
    }

    @Override
    protected void startMove(@NotNull Level level, @NotNull BlockState state, boolean open) {
        if (state.getBlock() instanceof HbmSlidingSealDoorBlock doorBlock) {
            doorBlock.setWholeOpen(level, worldPosition, state, open);
        }
        if (!level.isClientSide()) {
            level.playSound(null, worldPosition, MdrSounds.HBM_SLIDING_SEAL_DOOR_MOVE.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
        }
    }
}
