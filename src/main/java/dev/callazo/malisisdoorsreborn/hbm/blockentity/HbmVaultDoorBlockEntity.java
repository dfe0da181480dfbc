package dev.callazo.malisisdoorsreborn.hbm.blockentity;

import dev.callazo.malisisdoorsreborn.access.AccessControlledDoor;
import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode;
import dev.callazo.malisisdoorsreborn.block.CustomSkinnedDoorHelper;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmVaultDoorBlock;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;
import dev.callazo.malisisdoorsreborn.registry.MdrSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * State of an HBM vault door, held by its root cell: the skin, redstone mode, access settings and
 * the opening progress. setOpen writes OPEN to every cell at once and plays the move sound;
 * progress then runs from 0 (closed) to 1 (open) over the opening time on both sides.
 */
public class HbmVaultDoorBlockEntity extends BlockEntity implements AccessControlledDoor {
    /**
     * Ticks for a full open or close: 40 ticks is 2 seconds at 20 ticks per second.
     */
    private static final int OPENING_TIME_TICKS = 40;
    /**
     * Matches HbmVaultDoorBlock.customDoorSkinCount.
     */
    private static final int SKIN_COUNT = 7;

    private float progressPrev;
    private float progress;
    /**
     * The direction of the last move: true while opening or open. On the client it follows the
     * root's OPEN.
     */
    private boolean open;
    /**
     * Not saved, so the skin check runs once after every load.
     */
    private boolean reconciled;
    private int skinIndex;
    private DoorRedstoneMode redstoneMode = DoorRedstoneMode.DEFAULT;
    private DoorAccessLevel accessLevel = DoorAccessLevel.DEFAULT;
    private AccessCardReaderCardLevelMode cardLevelMode = AccessCardReaderCardLevelMode.defaultValue();

    public HbmVaultDoorBlockEntity(BlockPos pos, BlockState state) {
        super(MdrBlockEntities.HBM_VAULT_DOOR.get(), pos, state);
        // Starts from the block state's SKIN; a saved SkinIndex replaces it on load.
        this.skinIndex = state.hasProperty(HbmVaultDoorBlock.SKIN) ? state.getValue(HbmVaultDoorBlock.SKIN) : 0;
        // A door loaded or synced already open starts at full progress instead of replaying the
        // opening.
        this.open = state.hasProperty(HbmVaultDoorBlock.OPEN) && state.getValue(HbmVaultDoorBlock.OPEN);
        this.progress = open ? 1.0F : 0.0F;
        this.progressPrev = progress;
    }

    public static void tickClient(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull HbmVaultDoorBlockEntity be) {
        be.reconcileOnce(level, pos, state);
        // The client follows the OPEN the server wrote to the root.
        be.open = state.getValue(HbmVaultDoorBlock.OPEN);
        be.step();
    }

    public static void tickServer(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull HbmVaultDoorBlockEntity be) {
        be.reconcileOnce(level, pos, state);
        boolean wasMoving = be.isMoving();
        be.step();
        // This door has no sound packet; the server plays its stop sound to nearby players on the
        // tick the door reaches its end.
        if (wasMoving && !be.isMoving()) {
            level.playSound(null, pos, MdrSounds.HBM_VAULT_DOOR_STOP.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
        }
    }

    private void step() {
        progressPrev = progress;
        progress = Mth.approach(progress, open ? 1.0F : 0.0F, 1.0F / OPENING_TIME_TICKS);
    }

    private void reconcileOnce(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state) {
        if (!reconciled) {
            reconciled = true;
            CustomSkinnedDoorHelper.reconcile(level, pos, state, this);
        }
    }

    /**
     * Starts moving toward open or closed: every cell gets the new OPEN and the move sound starts.
     */
    public void setOpen(boolean open) {
        this.open = open;
        if (level == null) {
            return;
        }
        BlockState state = level.getBlockState(worldPosition);
        if (state.getBlock() instanceof HbmVaultDoorBlock doorBlock) {
            doorBlock.setWholeOpen(level, worldPosition, state, open);
        }
        if (!level.isClientSide()) {
            level.playSound(null, worldPosition, MdrSounds.HBM_VAULT_DOOR_MOVE.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
        }
    }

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
        this.skinIndex = Math.floorMod(skinIndex, SKIN_COUNT);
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
        int stateSkin = getBlockState().hasProperty(HbmVaultDoorBlock.SKIN) ? getBlockState().getValue(HbmVaultDoorBlock.SKIN) : 0;
        this.skinIndex = Math.floorMod(input.getIntOr("SkinIndex", stateSkin), SKIN_COUNT);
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
