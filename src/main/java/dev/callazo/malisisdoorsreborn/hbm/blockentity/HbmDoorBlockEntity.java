package dev.callazo.malisisdoorsreborn.hbm.blockentity;

import dev.callazo.malisisdoorsreborn.access.AccessControlledDoor;
import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode;
import dev.callazo.malisisdoorsreborn.block.CustomSkinnedDoorHelper;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * State of an HBM door, held by its root cell: the skin, redstone mode, access settings and the
 * opening progress. setOpen writes OPEN to every cell at once and starts the move; progress then
 * runs from 0 (closed) to 1 (open) over the opening time on both sides. Each door gives its SKIN
 * property, skin count and opening time, and starts its own move and sounds.
 */
public abstract class HbmDoorBlockEntity extends BlockEntity implements AccessControlledDoor {
    private final IntegerProperty skinProperty;
    private final int skinCount;
    private final int openingTimeTicks;

    private float progressPrev;
    protected float progress;
    /**
     * The direction of the last move: true while opening or open. On the client it follows the
     * root's OPEN.
     */
    protected boolean open;
    /**
     * Not saved, so the skin check runs once after every load.
     */
    private boolean reconciled;
    private int skinIndex;
    private DoorRedstoneMode redstoneMode = DoorRedstoneMode.DEFAULT;
    private DoorAccessLevel accessLevel = DoorAccessLevel.DEFAULT;
    private AccessCardReaderCardLevelMode cardLevelMode = AccessCardReaderCardLevelMode.defaultValue();

    protected HbmDoorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state,
            IntegerProperty skinProperty, int skinCount, int openingTimeTicks) {
        super(type, pos, state);
        this.skinProperty = skinProperty;
        this.skinCount = skinCount;
        this.openingTimeTicks = openingTimeTicks;
        // Starts from the block state's SKIN; a saved SkinIndex replaces it on load.
        this.skinIndex = state.hasProperty(skinProperty) ? state.getValue(skinProperty) : 0;
        // A door loaded or synced already open starts at full progress instead of replaying the
        // opening.
        this.open = state.hasProperty(BlockStateProperties.OPEN) && state.getValue(BlockStateProperties.OPEN);
        this.progress = open ? 1.0F : 0.0F;
        this.progressPrev = progress;
    }

    /**
     * The client tick: follows the OPEN the server wrote to the root and steps the progress.
     */
    protected void tickClientSide(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state) {
        reconcileOnce(level, pos, state);
        this.open = state.getValue(BlockStateProperties.OPEN);
        step();
    }

    /**
     * The server tick: steps the progress and answers true on the tick the door reaches its end,
     * when the door's stop goes out.
     */
    protected boolean tickServerSide(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state) {
        reconcileOnce(level, pos, state);
        boolean wasMoving = isMoving();
        step();
        return wasMoving && !isMoving();
    }

    private void step() {
        progressPrev = progress;
        progress = Mth.approach(progress, open ? 1.0F : 0.0F, 1.0F / openingTimeTicks);
    }

    private void reconcileOnce(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state) {
        if (!reconciled) {
            reconciled = true;
            reconcile(level, pos, state);
        }
    }

    /**
     * Runs once after every load.
     */
    protected void reconcile(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state) {
        CustomSkinnedDoorHelper.reconcile(level, pos, state, this);
    }

    /**
     * Starts moving toward open or closed: every cell gets the new OPEN and the move sound starts.
     */
    public void setOpen(boolean open) {
        this.open = open;
        if (level == null) {
            return;
        }
        startMove(level, level.getBlockState(worldPosition), open);
    }

    /**
     * Writes the new OPEN to every cell of the door at this root and starts its move sound.
     */
    protected abstract void startMove(@NotNull Level level, @NotNull BlockState state, boolean open);

    public boolean isMoving() {
        return progress != (open ? 1.0F : 0.0F);
    }

    public float getProgress(float partialTick) {
        // Blends the last two tick values so rendering between ticks stays smooth.
        return Mth.lerp(partialTick, progressPrev, progress);
    }

    public int getSkinIndex() {
        return skinIndex;
    }

    public void setSkinIndex(int skinIndex) {
        setSkinIndexNoBlockUpdate(skinIndex);
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    /**
     * Stores the skin without a block update; the caller rewrites the cells' SKIN itself.
     */
    public void setSkinIndexNoBlockUpdate(int skinIndex) {
        this.skinIndex = Math.floorMod(skinIndex, skinCount);
        setChanged();
    }

    public int cycleSkin() {
        // Going past the last skin wraps back to 0.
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
        setAccessLevel(accessLevel.next());
        return accessLevel;
    }

    @Override
    public @NotNull AccessCardReaderCardLevelMode getCardLevelMode() {
        return cardLevelMode;
    }

    @Override
    public void setCardLevelMode(@NotNull AccessCardReaderCardLevelMode cardLevelMode) {
        // Setting the same mode again is a no-op, with no save mark and no client update.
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
        // A missing SkinIndex falls back to the state's SKIN value; a stored value out of range
        // is wrapped.
        int stateSkin = getBlockState().hasProperty(skinProperty) ? getBlockState().getValue(skinProperty) : 0;
        this.skinIndex = Math.floorMod(input.getIntOr("SkinIndex", stateSkin), skinCount);
        // Missing keys fall back to ordinal 0.
        this.redstoneMode = DoorRedstoneMode.fromOrdinal(input.getIntOr("RedstoneMode", 0));
        this.accessLevel = DoorAccessLevel.fromOrdinal(input.getIntOr("AccessLevel", 0));
        // Runs after accessLevel is assigned, because the loaded access level is passed in.
        this.cardLevelMode = DoorAccessHelper.cardLevelModeFromInput(input, this.accessLevel);
    }

    @Override
    protected void saveAdditional(@NotNull ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("SkinIndex", skinIndex);
        output.putInt("RedstoneMode", redstoneMode.ordinal());
        output.putInt("AccessLevel", accessLevel.ordinal());
        output.putString("CardLevelMode", cardLevelMode.serializedName());
    }

    @Override
    protected void loadAdditional(@NotNull ValueInput input) {
        super.loadAdditional(input);
        loadShared(input);
    }

    @Override
    public @NotNull CompoundTag getUpdateTag(@NotNull HolderLookup.Provider registries) {
        // The client update carries every field written by saveAdditional.
        return saveWithoutMetadata(registries);
    }

    public void handleUpdateTag(@NotNull ValueInput input) {
        loadShared(input);
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
