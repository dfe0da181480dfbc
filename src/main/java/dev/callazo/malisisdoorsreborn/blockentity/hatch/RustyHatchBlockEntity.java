/*
 * Runs a hatch through four motion phases, counting ticks up to 60 while opening and down from 70
 * while closing, with the same logic on client and server. setOpen or toggle starts a motion only
 * from a resting phase, and tickProgress ends it by setting OPENED or CLOSED. On the server the
 * block's open state is set at the start of opening but only at the end of closing. Each change
 * goes through markForSync, whose server-side update sends the full saved data, which the client
 * reloads in handleUpdateTag. The entity also stores a redstone mode, an access level and a card
 * level mode.
 */
package dev.callazo.malisisdoorsreborn.blockentity.hatch;

import dev.callazo.malisisdoorsreborn.access.AccessControlledDoor;
import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode;
import dev.callazo.malisisdoorsreborn.block.hatch.RustyHatchBlock;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;
import dev.callazo.malisisdoorsreborn.registry.MdrSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.NotNull;

public final class RustyHatchBlockEntity extends BlockEntity implements AccessControlledDoor {
    /**
     * progress divides by the duration that matches the phase, so a closing hatch takes 70 ticks
     * and an opening one takes 60.
     */
    public static final int OPENING_TIME_TICKS = 60;
    public static final int CLOSING_TIME_TICKS = 70;

    /** The motion phase of a hatch. */
    public enum DoorPhase { CLOSED, OPENING, OPENED, CLOSING }

    private DoorPhase phase;
    /**
     * Counts up from 0 to 60 while opening, rests at 60 when opened, and counts down from 70 to 0
     * while closing.
     */
    private int ticks;
    /**
     * Holds ticks as it was before the latest tick so progress can interpolate within a frame; in
     * resting phases it equals ticks.
     */
    private int previousTicks;
    private DoorRedstoneMode redstoneMode = DoorRedstoneMode.DEFAULT;
    private DoorAccessLevel accessLevel = DoorAccessLevel.DEFAULT;
    private AccessCardReaderCardLevelMode cardLevelMode = AccessCardReaderCardLevelMode.defaultValue();

    public RustyHatchBlockEntity(@NotNull BlockPos pos, @NotNull BlockState state) {
        super(MdrBlockEntities.RUSTY_HATCH.get(), pos, state);

        this.phase = DoorPhase.CLOSED;
        this.ticks = 0;
        this.previousTicks = 0;

        // An entity created for a block that is already open starts at rest fully opened, so
        // progress returns 60/60 = 1 and no opening is replayed.
        if (state.hasProperty(RustyHatchBlock.OPEN) && state.getValue(RustyHatchBlock.OPEN)) {
            this.phase = DoorPhase.OPENED;
            this.ticks = OPENING_TIME_TICKS;
            this.previousTicks = OPENING_TIME_TICKS;
        }
    }

    /**
     * Running the same tick on the client lets the animation advance between server syncs.
     */
    public static void tickClient(@NotNull Level level,
                                  @NotNull BlockPos pos,
                                  @NotNull BlockState state,
                                  @NotNull RustyHatchBlockEntity be) {
        be.tickProgress(level, pos, state);
    }

    public static void tickServer(@NotNull Level level,
                                  @NotNull BlockPos pos,
                                  @NotNull BlockState state,
                                  @NotNull RustyHatchBlockEntity be) {
        be.tickProgress(level, pos, state);
    }

    private void tickProgress(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state) {
        // This is copied before ticks changes, so the renderer interpolates across exactly this
        // tick.
        previousTicks = ticks;

        if (phase == DoorPhase.OPENING) {
            // The cap stops the count at 60; for example 59 becomes 60 and the phase becomes
            // OPENED on this same tick.
            ticks = Math.min(OPENING_TIME_TICKS, ticks + 1);
            if (ticks == OPENING_TIME_TICKS) {
                phase = DoorPhase.OPENED;
                // Only the server writes the block state; clients receive it through the block
                // update.
                if (!level.isClientSide()) {
                    setWholeOpen(level, pos, state, true);
                }
            }
            // A sync is sent on every moving tick, so clients are corrected toward the server
            // count.
            markForSync(level, pos, state);
            return;
        }

        if (phase == DoorPhase.CLOSING) {
            // The count goes down from 70; at 0 the phase becomes CLOSED and the server clears the
            // block's open state, which stayed set for the whole closing motion.
            ticks = Math.max(0, ticks - 1);
            if (ticks == 0) {
                phase = DoorPhase.CLOSED;
                if (!level.isClientSide()) {
                    setWholeOpen(level, pos, state, false);
                }
            }
            markForSync(level, pos, state);
        }
    }

    /** Toggles the hatch between its closed and opened states. */
    public void toggle() {
        // While OPENING or CLOSING neither branch matches, so a toggle during motion does nothing.
        if (phase == DoorPhase.CLOSED) {
            setOpen(true);
        } else if (phase == DoorPhase.OPENED) {
            setOpen(false);
        }
    }

    /**
     * Starts opening a closed hatch or closing an opened one.
     * Any other request, including any request while the hatch is moving, is ignored.
     */
    public void setOpen(boolean open) {
        Level level = getLevel();
        // An entity with no level is not placed yet, so the request is dropped.
        if (level == null) {
            return;
        }
        BlockState state = getBlockState();
        // Guards against a block that is no longer a hatch before its state is read or changed.
        if (!(state.getBlock() instanceof RustyHatchBlock)) {
            return;
        }

        // Opening starts from the closed rest value of ticks 0, and the block's open state is set
        // at once rather than at the end.
        if (open && phase == DoorPhase.CLOSED) {
            phase = DoorPhase.OPENING;
            if (!level.isClientSide()) {
                setWholeOpen(level, getBlockPos(), state, true);
            }
            playSound(level, true);
        } else if (!open && phase == DoorPhase.OPENED) {
            // Both counters jump to 70 so closing counts down over 70 ticks; progress goes from
            // 60/60 to 70/70, both 1, so there is no visible jump, and setting previousTicks
            // avoids interpolating from 60 to 70.
            ticks = CLOSING_TIME_TICKS;
            previousTicks = CLOSING_TIME_TICKS;
            phase = DoorPhase.CLOSING;
            playSound(level, false);
        } else {
            // Ignored requests skip the sync and the sound.
            return;
        }

        markForSync(level, getBlockPos(), state);
    }

    private void playSound(@NotNull Level level, boolean opening) {
        SoundEvent sound = opening ? MdrSounds.RUSTY_HATCH_OPEN.get() : MdrSounds.RUSTY_HATCH_CLOSE.get();
        level.playSound(null, getBlockPos(), sound, SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    /** Returns the current motion phase. */
    public DoorPhase phase() {
        return phase;
    }

    /**
     * State used for the block shape.
     * True while open or opening; false while closed or closing.
     */
    public boolean isOpenForShape() {
        return phase == DoorPhase.OPENING || phase == DoorPhase.OPENED;
    }

    /** Returns true while the hatch is opening or closing. */
    public boolean isMoving() {
        return phase == DoorPhase.OPENING || phase == DoorPhase.CLOSING;
    }

    @NotNull
    public DoorRedstoneMode getRedstoneMode() {
        return redstoneMode;
    }

    public void setRedstoneMode(@NotNull DoorRedstoneMode redstoneMode) {
        this.redstoneMode = redstoneMode;
        setChanged();
        if (level != null) {
            // UPDATE_ALL also notifies neighbours, unlike markForSync, and the update is sent even
            // when the mode is unchanged.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @NotNull
    public DoorRedstoneMode cycleRedstoneMode() {
        setRedstoneMode(redstoneMode.next());
        return redstoneMode;
    }

    /** Interpolates the animation progress between the previous and current tick values. */
    public float progress(float partialTick) {
        // Example: opening with previousTicks 30, ticks 31 and partialTick 0.5 gives 30.5/60 ≈
        // 0.508; closing with 35 and 34 gives 34.5/70 ≈ 0.493.
        int duration = phase == DoorPhase.CLOSING ? CLOSING_TIME_TICKS : OPENING_TIME_TICKS;
        return Mth.clamp(Mth.lerp(partialTick, previousTicks, ticks) / duration, 0.0F, 1.0F);
    }

    /** Returns true if this block entity belongs to the top part of the hatch. */
    public boolean isTop() {
        BlockState state = getBlockState();
        return state.hasProperty(RustyHatchBlock.TOP) && state.getValue(RustyHatchBlock.TOP);
    }

    private void setWholeOpen(@NotNull Level level,
                              @NotNull BlockPos pos,
                              @NotNull BlockState state,
                              boolean open) {
        // Opening calls this before the phase leaves OPENING, so isMoving is true and the
        // neighbour check is skipped; each completion calls it after OPENED or CLOSED is set, so
        // the check runs.
        if (state.getBlock() instanceof RustyHatchBlock hatchBlock) {
            hatchBlock.setWholeOpen(level, pos, state, open);
            // A power change that came while the hatch moved is read once it has stopped.
            if (!isMoving()) {
                hatchBlock.neighborChanged(state, level, pos, hatchBlock, null, false);
            }
        }
    }

    @Override
    @NotNull
    public DoorAccessLevel getAccessLevel() {
        return accessLevel;
    }

    @Override
    public void setAccessLevel(@NotNull DoorAccessLevel accessLevel) {
        // Skipping unchanged values avoids marking the entity dirty and sending an update for
        // nothing.
        if (this.accessLevel == accessLevel) {
            return;
        }
        this.accessLevel = accessLevel;
        Level level = getLevel();
        if (level != null) {
            markForSync(level, getBlockPos(), getBlockState());
        }
    }

    @Override
    @NotNull
    public DoorAccessLevel cycleAccessLevel() {
        DoorAccessLevel next = accessLevel.next();
        setAccessLevel(next);
        return next;
    }

    @Override
    @NotNull
    public AccessCardReaderCardLevelMode getCardLevelMode() {
        return cardLevelMode;
    }

    @Override
    public void setCardLevelMode(@NotNull AccessCardReaderCardLevelMode cardLevelMode) {
        if (this.cardLevelMode == cardLevelMode) {
            return;
        }
        this.cardLevelMode = cardLevelMode;
        Level level = getLevel();
        if (level != null) {
            markForSync(level, getBlockPos(), getBlockState());
        }
    }

    @Override
    @NotNull
    public AccessCardReaderCardLevelMode cycleCardLevelMode() {
        AccessCardReaderCardLevelMode next = cardLevelMode.next();
        setCardLevelMode(next);
        return next;
    }

    private void markForSync(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state) {
        // UPDATE_CLIENTS only resends the block to clients and does not notify neighbours.
        setChanged();
        if (!level.isClientSide()) {
            level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void loadAdditional(@NotNull ValueInput input) {
        super.loadAdditional(input);
        // A missing key falls back to the default mode's ordinal.
        this.redstoneMode = DoorRedstoneMode.fromOrdinal(input.getIntOr("RedstoneMode",
                DoorRedstoneMode.DEFAULT.ordinal()));

        int phaseId = input.getIntOr("Phase", DoorPhase.CLOSED.ordinal());
        // The stored ordinal is clamped before indexing; for example 7 becomes 3, CLOSING, instead
        // of throwing.
        phaseId = Mth.clamp(phaseId, 0, DoorPhase.values().length - 1);
        this.phase = DoorPhase.values()[phaseId];

        // The tick range depends on the loaded phase; for example Ticks 70 with phase OPENING is
        // clamped to 60.
        int maxTicks = phase == DoorPhase.CLOSING ? CLOSING_TIME_TICKS : OPENING_TIME_TICKS;
        this.ticks = Mth.clamp(input.getIntOr("Ticks", 0), 0, maxTicks);
        // Equal counters mean the first frame after a load or sync does not interpolate from a
        // stale value.
        this.previousTicks = ticks;
        this.accessLevel = DoorAccessLevel.fromOrdinal(input.getIntOr("AccessLevel", 0));
        // The card level mode is read by DoorAccessHelper, which is also given the access level
        // just loaded.
        this.cardLevelMode = DoorAccessHelper.cardLevelModeFromInput(input, accessLevel);
    }

    @Override
    protected void saveAdditional(@NotNull ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("RedstoneMode", redstoneMode.ordinal());
        output.putInt("Phase", phase.ordinal());
        output.putInt("Ticks", ticks);
        // AccessLevel is written only when it is not the default, and a missing key loads as
        // ordinal 0.
        if (accessLevel != DoorAccessLevel.DEFAULT) {
            output.putInt("AccessLevel", accessLevel.ordinal());
        }
        // The card mode is written whenever either the access level or the mode itself differs
        // from its default.
        if (accessLevel != DoorAccessLevel.DEFAULT
                || cardLevelMode != AccessCardReaderCardLevelMode.defaultValue()) {
            output.putString("CardLevelMode", cardLevelMode.serializedName());
        }
    }

    @Override
    @NotNull
    public CompoundTag getUpdateTag(@NotNull HolderLookup.Provider registries) {
        // The update tag is the full saved data, so clients see phase, ticks and settings when the
        // chunk is sent.
        return saveWithoutMetadata(registries);
    }

    @Override
    @NotNull
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void handleUpdateTag(@NotNull ValueInput input) {
        // Each sync overwrites the client's phase and ticks with the server's values.
        loadAdditional(input);
    }
}
