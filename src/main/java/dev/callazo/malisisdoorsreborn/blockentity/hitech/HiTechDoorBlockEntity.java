/*
 * Holds a Hi-Tech door's skin index, redstone mode, access level and card level mode, plus a
 * client-only opening progress used for animation. Each setter marks the entity dirty and asks the
 * level to resend the block, and the update tag is the full saved data, which handleUpdateTag
 * reads back through loadShared. Progress is never saved. Instead, tickClient moves it toward the
 * OPEN property, and progress(partialTick) blends the last two ticks for smooth rendering.
 */
package dev.callazo.malisisdoorsreborn.blockentity.hitech;

import dev.callazo.malisisdoorsreborn.access.AccessControlledDoor;
import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode;
import dev.callazo.malisisdoorsreborn.block.hitech.HiTechDoorBlock;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * State for a Hi-Tech door block. Stores the skin, redstone mode, access settings and opening progress.
 */
public class HiTechDoorBlockEntity extends BlockEntity implements AccessControlledDoor {
    /**
     * Value of progress at the start of the latest client tick, kept only as the lower end of the
     * interpolation in progress(partialTick).
     */
    private float progressPrev;
    private float progress;
    private int skinIndex;
    private DoorRedstoneMode redstoneMode = DoorRedstoneMode.DEFAULT;
    private DoorAccessLevel accessLevel = DoorAccessLevel.DEFAULT;
    private AccessCardReaderCardLevelMode cardLevelMode = AccessCardReaderCardLevelMode.defaultValue();

    public HiTechDoorBlockEntity(BlockPos pos, BlockState state) {
        super(MdrBlockEntities.HI_TECH_DOOR.get(), pos, state);
        // The SKIN block state property, when present, seeds the skin before any saved data is
        // loaded.
        this.skinIndex = state.hasProperty(HiTechDoorBlock.SKIN) ? state.getValue(HiTechDoorBlock.SKIN) : 0;

        // Starting at 1 makes a door that is already open show fully open at once instead of
        // playing the opening animation.
        if (state.hasProperty(BlockStateProperties.OPEN) && state.getValue(BlockStateProperties.OPEN)) {
            this.progressPrev = 1.0f;
            this.progress = 1.0f;
        }
    }

    public static void tickClient(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull HiTechDoorBlockEntity be) {
        be.progressPrev = be.progress;
        // Unlike the constructor, this reads OPEN without checking hasProperty, so the ticking
        // state must carry OPEN.
        float target = state.getValue(BlockStateProperties.OPEN) ? 1.0f : 0.0f;
        // Moves 0.025 per tick and stops at the target, so a full swing takes 40 ticks; from 0.99
        // toward 1 it lands on 1.0, not 1.015.
        be.progress = Mth.approach(be.progress, target, 0.025f);
    }

    public float progress(float partialTick) {
        // For example, prev 0.5, progress 0.525 and partialTick 0.4 give 0.51.
        return Mth.lerp(partialTick, progressPrev, progress);
    }

    public int getSkinIndex() {
        return skinIndex;
    }

    public void setSkinIndex(int skinIndex) {
        // floorMod keeps the index in 0..3 even for negative input, e.g. -1 becomes 3 and 4
        // becomes 0, so cycleSkin wraps from 3 back to 0.
        this.skinIndex = Math.floorMod(skinIndex, 4);
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    public int cycleSkin() {
        setSkinIndex(skinIndex + 1);
        return skinIndex;
    }

    public @NotNull DoorRedstoneMode getRedstoneMode() {
        return redstoneMode;
    }

    public void setRedstoneMode(@NotNull DoorRedstoneMode redstoneMode) {
        this.redstoneMode = redstoneMode;
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    public @NotNull DoorRedstoneMode cycleRedstoneMode() {
        setRedstoneMode(redstoneMode.next());
        return redstoneMode;
    }

    @Override
    public @NotNull DoorAccessLevel getAccessLevel() {
        return accessLevel;
    }

    @Override
    public void setAccessLevel(@NotNull DoorAccessLevel accessLevel) {
        this.accessLevel = accessLevel;
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    public @NotNull DoorAccessLevel cycleAccessLevel() {
        // Updates the field directly rather than through setAccessLevel, but with the same dirty
        // marking and resend.
        accessLevel = accessLevel.next();
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
        return accessLevel;
    }

    @Override
    public @NotNull AccessCardReaderCardLevelMode getCardLevelMode() {
        return cardLevelMode;
    }

    @Override
    public void setCardLevelMode(@NotNull AccessCardReaderCardLevelMode cardLevelMode) {
        // An unchanged mode returns early, so cycleCardLevelMode or repeated sets do not dirty the
        // chunk or resend when nothing changed.
        if (this.cardLevelMode == cardLevelMode) {
            return;
        }
        this.cardLevelMode = cardLevelMode;
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    public @NotNull AccessCardReaderCardLevelMode cycleCardLevelMode() {
        AccessCardReaderCardLevelMode next = cardLevelMode.next();
        setCardLevelMode(next);
        return next;
    }

    private void loadShared(@NotNull ValueInput input) {
        // A missing SkinIndex falls back to the block state's SKIN value, and missing mode ints
        // fall back to ordinal 0. accessLevel is read before cardLevelMode because the helper
        // receives it.
        this.skinIndex = Math.floorMod(input.getIntOr("SkinIndex", getBlockState().getValue(HiTechDoorBlock.SKIN)), 4);
        this.redstoneMode = DoorRedstoneMode.fromOrdinal(input.getIntOr("RedstoneMode", 0));
        this.accessLevel = DoorAccessLevel.fromOrdinal(input.getIntOr("AccessLevel", 0));
        this.cardLevelMode = DoorAccessHelper.cardLevelModeFromInput(input, this.accessLevel);
    }

    @Override
    protected void saveAdditional(@NotNull ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("SkinIndex", skinIndex);
        output.putInt("RedstoneMode", redstoneMode.ordinal());
        output.putInt("AccessLevel", accessLevel.ordinal());
        // The card level mode is stored by its serialized name, while the other two modes are
        // stored by ordinal, so reordering those enums would change what saved numbers mean.
        output.putString("CardLevelMode", cardLevelMode.serializedName());
    }

    @Override
    protected void loadAdditional(@NotNull ValueInput input) {
        super.loadAdditional(input);
        loadShared(input);
    }

    @Override
    public @NotNull CompoundTag getUpdateTag(@NotNull HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    public void handleUpdateTag(@NotNull ValueInput input) {
        // Reads only the shared door fields and skips the base class load that loadAdditional
        // performs.
        loadShared(input);
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
