/*
 * Runs a garage door panel through four phases, with progress from 0 when closed to 1 when open.
 * startOpening and startClosing only set the phase; on the server tickServer advances progress,
 * but only on a TOP panel, and at either end settles the phase and calls GarageDoorBlock to stop
 * the sound and, when closing, finish the column. Interrupted movement snaps to the nearer end.
 * tickClient moves toward the same end from the synced phase, so the server's phase changes, sent
 * through block updates and the full-save update tag, drive the animation. The entity also keeps
 * the last control game time and last neighbour and button signals for callers to compare against.
 */
package dev.callazo.malisisdoorsreborn.blockentity.garagedoor;

import dev.callazo.malisisdoorsreborn.block.garagedoor.GarageDoorBlock;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.NotNull;

/**
 * Movement state for a garage door panel.
 *
 * <p>On the server only a panel whose {@code TOP} property is set advances the
 * movement; its duration scales with the number of matching panels stacked
 * below it. A moving panel without {@code TOP} snaps to the nearest end
 * state.</p>
 */
public final class GarageDoorBlockEntity extends BlockEntity {

    /**
     * Phases are saved by ordinal, so reordering these constants would change what existing saves
     * load as.
     */
    public enum DoorPhase {
        CLOSED,
        OPENING,
        OPENED,
        CLOSING
    }

    /**
     * Ticks per panel: a three-panel column takes 3 × 10 = 30 ticks, a step of 1/30 per tick.
     */
    public static final int PANEL_OPENING_TIME_TICKS = 10;

    private DoorPhase phase = DoorPhase.CLOSED;
    /**
     * Long.MIN_VALUE ensures no real game time counts as already handled before the first mark.
     */
    private long lastGarageControlGameTime = Long.MIN_VALUE;
    /**
     * The initialised flags tell apart "no signal recorded yet" from a recorded false signal.
     */
    private boolean garageNeighbourSignalInitialised = false;
    private boolean lastGarageNeighbourSignal = false;
    private boolean garageButtonSignalInitialised = false;
    private boolean lastGarageButtonSignal = false;
    private float progressPrev = 0f;
    private float progress = 0f;

    public GarageDoorBlockEntity(BlockPos pos, BlockState state) {
        super(MdrBlockEntities.GARAGE_DOOR.get(), pos, state);
        // A new entity starts fully open only when the state is both OPEN and POWERED; otherwise
        // it starts CLOSED at 0.
        if (state.hasProperty(GarageDoorBlock.OPEN) && state.hasProperty(GarageDoorBlock.POWERED) && state.getValue(GarageDoorBlock.OPEN) && state.getValue(GarageDoorBlock.POWERED)) {
            phase = DoorPhase.OPENED;
            progress = 1f;
            progressPrev = 1f;
        }
    }

    public static void tickClient(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull GarageDoorBlockEntity be) {
        be.progressPrev = be.progress;
        int panels = Math.max(1, be.panelCount());
        float step = 1f / Math.max(1, panels * PANEL_OPENING_TIME_TICKS);
        float target = switch (be.phase) {
            case CLOSED, CLOSING -> 0f;
            case OPENING, OPENED -> 1f;
        };
        be.progress = Mth.approach(be.progress, target, step);
        // Settled phases override the approach result so the client sits exactly at the end value,
        // with no interpolation between ticks.
        if (be.phase == DoorPhase.OPENED) {
            be.progress = 1f;
            be.progressPrev = 1f;
        } else if (be.phase == DoorPhase.CLOSED) {
            be.progress = 0f;
            be.progressPrev = 0f;
        }
    }

    public static void tickServer(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull GarageDoorBlockEntity be) {
        if (be.phase != DoorPhase.OPENING && be.phase != DoorPhase.CLOSING) {
            return;
        }
        // A non-top panel never drives movement; if it is found moving, its sound is force-stopped
        // and it snaps to the nearer end.
        if (!state.hasProperty(GarageDoorBlock.TOP) || !state.getValue(GarageDoorBlock.TOP)) {
            GarageDoorBlock.forceStopGarageDoorSound(level, pos, state);
            be.finishInterruptedMovement();
            return;
        }

        int panels = Math.max(1, be.panelCount());
        float step = 1f / Math.max(1, panels * PANEL_OPENING_TIME_TICKS);
        be.progressPrev = be.progress;
        be.progress = Mth.approach(be.progress, be.phase == DoorPhase.OPENING ? 1f : 0f, step);
        // The thresholds absorb float rounding from repeated 1/n steps, so reaching the end is
        // detected even if progress lands slightly short of 1 or above 0.
        if (be.phase == DoorPhase.OPENING && be.progress >= 0.999f) {
            be.setPhase(DoorPhase.OPENED);
            be.progress = 1f;
            be.progressPrev = 1f;
            GarageDoorBlock.stopGarageDoorSound(level, pos);
        } else if (be.phase == DoorPhase.CLOSING && be.progress <= 0.001f) {
            be.setPhase(DoorPhase.CLOSED);
            be.progress = 0f;
            be.progressPrev = 0f;
            // Only closing calls finishClosingColumn; opening just stops the sound.
            GarageDoorBlock.finishClosingColumn(level, pos);
            GarageDoorBlock.stopGarageDoorSound(level, pos);
        }
    }

    public void startOpening() {
        if (phase == DoorPhase.OPENING || phase == DoorPhase.OPENED) {
            return;
        }
        // From CLOSED progress restarts at 0; from CLOSING it is kept, so a reversed door
        // continues from where it is.
        if (phase == DoorPhase.CLOSED) {
            progress = 0f;
            progressPrev = 0f;
        }
        setPhase(DoorPhase.OPENING);
    }

    public void startClosing() {
        if (phase == DoorPhase.CLOSING || phase == DoorPhase.CLOSED) {
            return;
        }
        // From OPENED progress restarts at 1; from OPENING it is kept, so reversing mid-move
        // starts from the current position.
        if (phase == DoorPhase.OPENED) {
            progress = 1f;
            progressPrev = 1f;
        }
        setPhase(DoorPhase.CLOSING);
    }

    public DoorPhase phase() {
        return phase;
    }

    public boolean isMoving() {
        return phase == DoorPhase.OPENING || phase == DoorPhase.CLOSING;
    }

    /**
     * Returns true when markGarageControlHandled was called with the same game time, letting
     * callers handle only one control per tick.
     */
    public boolean garageControlHandledAt(long gameTime) {
        return lastGarageControlGameTime == gameTime;
    }

    public void markGarageControlHandled(long gameTime) {
        lastGarageControlGameTime = gameTime;
    }

    public boolean garageNeighbourSignalInitialised() {
        return garageNeighbourSignalInitialised;
    }

    public boolean lastGarageNeighbourSignal() {
        return lastGarageNeighbourSignal;
    }

    public void setGarageNeighbourSignal(boolean signal) {
        garageNeighbourSignalInitialised = true;
        lastGarageNeighbourSignal = signal;
        setChanged();
    }

    public boolean garageButtonSignalInitialised() {
        return garageButtonSignalInitialised;
    }

    public boolean lastGarageButtonSignal() {
        return lastGarageButtonSignal;
    }

    public void setGarageButtonSignal(boolean signal) {
        garageButtonSignalInitialised = true;
        lastGarageButtonSignal = signal;
        setChanged();
    }

    /**
     * The game calls this just before it removes this block entity with its panel. Only a column
     * that is still moving has a sound to end.
     */
    @Override
    public void preRemoveSideEffects(@NotNull BlockPos pos, @NotNull BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (isMoving()) {
            GarageDoorBlock.forceStopGarageDoorSound(getLevel(), pos, state);
        }
    }

    public void finishInterruptedMovement() {
        // Rounds to the nearer end: 0.6 becomes OPENED with progress 1, 0.4 becomes CLOSED with
        // progress 0, and exactly 0.5 counts as open.
        setPhase(progress >= 0.5f ? DoorPhase.OPENED : DoorPhase.CLOSED);
        progress = phase == DoorPhase.OPENED ? 1f : 0f;
        progressPrev = progress;
    }

    public float progress(float partialTick) {
        return Mth.lerp(partialTick, progressPrev, progress);
    }

    private void setPhase(DoorPhase phase) {
        // Setting the current phase again returns early, so there is no save mark or client
        // update.
        if (this.phase == phase) {
            return;
        }
        this.phase = phase;
        setChanged();
        Level level = getLevel();
        if (level != null && !level.isClientSide()) {
            BlockState state = getBlockState();
            // UPDATE_CLIENTS only notifies clients, which then receive the new phase through
            // getUpdatePacket.
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Counts the panels with the same block and facing from this top panel
     * downwards, up to ten; returns 1 for non-top panels.
     */
    public int panelCount() {
        Level level = getLevel();
        if (level == null) {
            return 1;
        }
        BlockState state = getBlockState();
        // A panel of another block or without TOP reports 1, giving a one-panel speed.
        if (!(state.getBlock() instanceof GarageDoorBlock) || !state.getValue(GarageDoorBlock.TOP)) {
            return 1;
        }
        int count = 0;
        BlockPos cursor = worldPosition;
        // The walk starts at this panel itself and stops at the first panel of another block or
        // facing; the cap of 10 keeps the step at 1/100 or larger.
        for (int i = 0; i < 10; i++) {
            BlockState candidate = level.getBlockState(cursor);
            if (candidate.getBlock() != state.getBlock()
                    || candidate.getValue(GarageDoorBlock.FACING) != state.getValue(GarageDoorBlock.FACING)) {
                break;
            }
            count++;
            cursor = cursor.below();
        }
        return Math.max(1, count);
    }

    @Override
    protected void loadAdditional(@NotNull ValueInput input) {
        super.loadAdditional(input);
        // A stored ordinal below 0 loads as CLOSED and one above 3 loads as CLOSING, instead of
        // failing the array lookup.
        int phaseId = Mth.clamp(input.getIntOr("Phase", 0), 0, DoorPhase.values().length - 1);
        phase = DoorPhase.values()[phaseId];
        progress = input.getFloatOr("Progress", 0f);
        // progressPrev is matched to progress so a load or sync does not interpolate from an old
        // value.
        progressPrev = progress;
        garageNeighbourSignalInitialised = input.getBooleanOr("GarageNeighbourSignalInitialised", false);
        lastGarageNeighbourSignal = input.getBooleanOr("LastGarageNeighbourSignal", false);
        garageButtonSignalInitialised = input.getBooleanOr("GarageButtonSignalInitialised", false);
        lastGarageButtonSignal = input.getBooleanOr("LastGarageButtonSignal", false);
    }

    @Override
    protected void saveAdditional(@NotNull ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("Phase", phase.ordinal());
        output.putFloat("Progress", progress);
        output.putBoolean("GarageNeighbourSignalInitialised", garageNeighbourSignalInitialised);
        output.putBoolean("LastGarageNeighbourSignal", lastGarageNeighbourSignal);
        output.putBoolean("GarageButtonSignalInitialised", garageButtonSignalInitialised);
        output.putBoolean("LastGarageButtonSignal", lastGarageButtonSignal);
    }

    @Override
    @NotNull
    public CompoundTag getUpdateTag(@NotNull HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    public void handleUpdateTag(@NotNull ValueInput input) {
        // Reusing loadAdditional gives the client the server's phase and progress, which
        // tickClient then follows.
        loadAdditional(input);
    }

    @Override
    @NotNull
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
