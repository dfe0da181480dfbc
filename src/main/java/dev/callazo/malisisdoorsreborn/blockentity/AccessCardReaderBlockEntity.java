/*
 * Stores an access card reader's access level, redstone behaviour, pulse duration and card-level
 * mode, saving them with the world and mirroring them to clients. Every setter and cycle method
 * calls sync, which marks the entity dirty and sends a block update. The packet sent carries the
 * full saved data built by getUpdateTag. saveAdditional writes the four keys, and loadShared reads
 * them for both disk loads and update tags. When an incoming update changes the access level, a
 * further client block update is issued.
 */
package dev.callazo.malisisdoorsreborn.blockentity;

import dev.callazo.malisisdoorsreborn.access.AccessControlledDoor;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode;
import dev.callazo.malisisdoorsreborn.block.AccessCardReaderPulseDuration;
import dev.callazo.malisisdoorsreborn.block.AccessCardReaderRedstoneBehaviour;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.NotNull;

public final class AccessCardReaderBlockEntity extends BlockEntity implements AccessControlledDoor {

    public static final String REDSTONE_BEHAVIOUR_TAG = "RedstoneBehaviour";
    public static final String PULSE_DURATION_TAG = "PulseDuration";
    public static final String CARD_LEVEL_MODE_TAG = "CardLevelMode";

    /**
     * Matches the fallback only if DEFAULT is the first constant, since loadShared reads ordinal 0
     * when the key is missing.
     */
    private DoorAccessLevel accessLevel = DoorAccessLevel.DEFAULT;
    // Redstone/card behaviour settings live on this block entity and are
    // persisted by {@link #saveAdditional}/{@link #loadAdditional}.
    private AccessCardReaderRedstoneBehaviour redstoneBehaviour = AccessCardReaderRedstoneBehaviour.PULSE;
    private AccessCardReaderPulseDuration pulseDuration = AccessCardReaderPulseDuration.defaultValue();
    private AccessCardReaderCardLevelMode cardLevelMode = AccessCardReaderCardLevelMode.defaultValue();

    public AccessCardReaderBlockEntity(BlockPos pos, BlockState state) {
        super(MdrBlockEntities.ACCESS_CARD_READER.get(), pos, state);
    }

    @Override
    public @NotNull DoorAccessLevel getAccessLevel() {
        return this.accessLevel;
    }

    @Override
    public void setAccessLevel(@NotNull DoorAccessLevel level) {
        this.accessLevel = level;
        sync();
    }

    @Override
    public @NotNull DoorAccessLevel cycleAccessLevel() {
        this.accessLevel = this.accessLevel.next();
        sync();
        return this.accessLevel;
    }

    public @NotNull AccessCardReaderRedstoneBehaviour getRedstoneBehaviour() {
        return this.redstoneBehaviour;
    }

    public void setRedstoneBehaviour(@NotNull AccessCardReaderRedstoneBehaviour behaviour) {
        this.redstoneBehaviour = behaviour;
        sync();
    }

    public @NotNull AccessCardReaderRedstoneBehaviour cycleRedstoneBehaviour() {
        this.redstoneBehaviour = this.redstoneBehaviour.next();
        sync();
        return this.redstoneBehaviour;
    }

    public @NotNull AccessCardReaderPulseDuration getPulseDuration() {
        return this.pulseDuration;
    }

    public void setPulseDuration(@NotNull AccessCardReaderPulseDuration duration) {
        this.pulseDuration = duration;
        sync();
    }

    public @NotNull AccessCardReaderPulseDuration cyclePulseDuration() {
        this.pulseDuration = this.pulseDuration.next();
        sync();
        return this.pulseDuration;
    }

    @Override
    public @NotNull AccessCardReaderCardLevelMode getCardLevelMode() {
        return this.cardLevelMode;
    }

    @Override
    public void setCardLevelMode(@NotNull AccessCardReaderCardLevelMode mode) {
        this.cardLevelMode = mode;
        sync();
    }

    @Override
    public @NotNull AccessCardReaderCardLevelMode cycleCardLevelMode() {
        this.cardLevelMode = this.cardLevelMode.next();
        sync();
        return this.cardLevelMode;
    }

    /**
     * setChanged flags the data for saving. sendBlockUpdated with UPDATE_CLIENTS makes the server
     * send getUpdatePacket to watching clients. With no level yet, the value is still stored but
     * nothing is sent.
     */
    private void sync() {
        this.setChanged();
        if (this.level != null) {
            this.level.sendBlockUpdated(this.worldPosition,
                this.getBlockState(), this.getBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
        }
    }

    private void loadShared(@NotNull ValueInput input) {
        // The access level is stored as an ordinal, so reordering DoorAccessLevel constants would
        // remap levels already saved.
        this.accessLevel = DoorAccessLevel.fromOrdinal(input.getIntOr("AccessLevel", 0));
        // The fallback names match the field initialisers, so data saved without these keys loads
        // as the same defaults a new reader has.
        this.redstoneBehaviour = AccessCardReaderRedstoneBehaviour.fromSerializedName(
            input.getStringOr(REDSTONE_BEHAVIOUR_TAG, AccessCardReaderRedstoneBehaviour.PULSE.serializedName()));
        this.pulseDuration = AccessCardReaderPulseDuration.fromSerializedName(
            input.getStringOr(PULSE_DURATION_TAG, AccessCardReaderPulseDuration.defaultValue().serializedName()));
        this.cardLevelMode = AccessCardReaderCardLevelMode.fromSerializedName(
            input.getStringOr(CARD_LEVEL_MODE_TAG, AccessCardReaderCardLevelMode.defaultValue().serializedName()));
    }

    @Override
    protected void saveAdditional(@NotNull ValueOutput output) {
        super.saveAdditional(output);
        // This key must stay identical to the literal read in loadShared, or saved levels fall
        // back to ordinal 0.
        output.putInt("AccessLevel", this.accessLevel.ordinal());
        output.putString(REDSTONE_BEHAVIOUR_TAG, this.redstoneBehaviour.serializedName());
        output.putString(PULSE_DURATION_TAG, this.pulseDuration.serializedName());
        output.putString(CARD_LEVEL_MODE_TAG, this.cardLevelMode.serializedName());
    }

    @Override
    protected void loadAdditional(@NotNull ValueInput input) {
        super.loadAdditional(input);
        this.loadShared(input);
    }

    @Override
    public @NotNull CompoundTag getUpdateTag(@NotNull HolderLookup.Provider registries) {
        // Sends the full saved data, without id or position metadata, so a client receiving the
        // chunk gets all four settings.
        return this.saveWithoutMetadata(registries);
    }

    /**
     * Applies a received update tag through loadShared only, not through loadAdditional. It
     * captures the old access level first so it can tell whether the level changed.
     */
    public void handleUpdateTag(@NotNull ValueInput input) {
        DoorAccessLevel previous = this.accessLevel;
        this.loadShared(input);
        // Only the access level is compared; a change to the other three settings alone triggers
        // no block update here.
        if (this.level != null && this.accessLevel != previous) {
            BlockState state = this.getBlockState();
            this.level.sendBlockUpdated(this.worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet content comes from getUpdateTag, so it carries every persisted setting.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(@NotNull Connection net, @NotNull ValueInput input) {
        DoorAccessLevel previous = this.accessLevel;
        // The old level is captured before super applies the packet data, so the comparison below
        // sees whether that data changed accessLevel.
        super.onDataPacket(net, input);
        if (this.level != null && this.accessLevel != previous) {
            BlockState state = this.getBlockState();
            this.level.sendBlockUpdated(this.worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }
}
