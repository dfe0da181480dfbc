/*
 * Links one forcefield cell to a master panel by storing only that panel's position. Whether the
 * field is on is found by looking up the panel in the level on each query. The position is saved
 * as a child tag with X, Y and Z ints. The full saved data is also used as the client update tag
 * and the update packet, so clients learn the same master.
 */
package dev.callazo.malisisdoorsreborn.blockentity.forcefield;

import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lightweight reference kept per forcefield cell. Holds the master position only; all state is derived from
 * the master block entity.
 */
public class ForcefieldCellBlockEntity extends BlockEntity {
    private static final String TAG_MASTER_POS = "MasterPos";

    /**
     * Null until setMasterPos is called or a load finds a MasterPos child; while null, master
     * returns null and fieldOn returns false.
     */
    private BlockPos masterPos;

    public ForcefieldCellBlockEntity(BlockPos pos, BlockState state) {
        super(MdrBlockEntities.FORCEFIELD_CELL.get(), pos, state);
    }

    @Nullable
    public BlockPos masterPos() {
        return masterPos;
    }

    public void setMasterPos(@NotNull BlockPos masterPos) {
        this.masterPos = masterPos;
        setChanged();
        if (level != null) {
            // Old and new state are the same block state, since only block entity data changed;
            // the call makes the level resend this entity's data to clients.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    public boolean fieldOn(@NotNull Level level) {
        ForcefieldPanelBlockEntity master = master(level);
        // False both when no master is linked and when the linked panel reports the field off.
        return master != null && master.fieldOn();
    }

    @Nullable
    public ForcefieldPanelBlockEntity master(@NotNull Level level) {
        // The instanceof pattern turns a stale position into null rather than a cast failure, for
        // example after the panel at masterPos is broken or replaced by another block.
        if (masterPos != null && level.getBlockEntity(masterPos) instanceof ForcefieldPanelBlockEntity master) {
            return master;
        }
        return null;
    }

    @Override
    protected void saveAdditional(@NotNull ValueOutput output) {
        super.saveAdditional(output);
        // With no master, no child tag is written, so a later load sets masterPos back to null.
        putPos(output, TAG_MASTER_POS, masterPos);
    }

    @Override
    protected void loadAdditional(@NotNull ValueInput input) {
        super.loadAdditional(input);
        masterPos = readPos(input, TAG_MASTER_POS);
    }

    @Override
    public @NotNull CompoundTag getUpdateTag(@NotNull HolderLookup.Provider registries) {
        // Sends the full saved data, MasterPos included, so a client's cell can resolve its master
        // too.
        return saveWithoutMetadata(registries);
    }

    public void handleUpdateTag(@NotNull ValueInput input) {
        loadAdditional(input);
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    private static void putPos(@NotNull ValueOutput output, @NotNull String key, @Nullable BlockPos pos) {
        if (pos == null) {
            return;
        }
        ValueOutput posOutput = output.child(key);
        posOutput.putInt("X", pos.getX());
        posOutput.putInt("Y", pos.getY());
        posOutput.putInt("Z", pos.getZ());
    }

    @Nullable
    private static BlockPos readPos(@NotNull ValueInput input, @NotNull String key) {
        // A missing child yields null, but a child missing a coordinate defaults it to 0, e.g. a
        // child holding only X=5 reads as (5, 0, 0).
        return input.child(key)
                .map(pos -> new BlockPos(pos.getIntOr("X", 0), pos.getIntOr("Y", 0), pos.getIntOr("Z", 0)))
                .orElse(null);
    }
}
