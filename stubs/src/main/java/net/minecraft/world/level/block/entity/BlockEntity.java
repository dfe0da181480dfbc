// Stand-in for Minecraft's BlockEntity, written for this mod: data at a block position, saved through ValueOutput/ValueInput and synced.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class BlockEntity {
    private final BlockEntityType<?> type;
    protected Level level;
    protected final BlockPos worldPosition;
    protected boolean remove;
    private BlockState blockState;

    /** As the game does, refuses a state whose block the type does not list. */
    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
        if (!type.isValid(state)) {
            throw new IllegalStateException("Invalid block entity " + type + " state at " + pos + ", got " + state);
        }
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    public boolean isRemoved() {
        return remove;
    }

    public void setRemoved() {
        this.remove = true;
    }

    public void clearRemoved() {
        this.remove = false;
    }

    /**
     * Called by the server level just before this block entity goes with its block (the block was replaced): a
     * Container drops its contents there, as the game does.
     */
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (this instanceof net.minecraft.world.Container container && level != null) {
            for (int slot = 0; slot < container.getContainerSize(); slot++) {
                net.minecraft.world.level.block.Block.popResource(level, pos, container.removeItemNoUpdate(slot));
            }
        }
    }

    /** Marks the data as changed (the level would save it); no client update is sent. */
    public void setChanged() {
        if (level != null) {
            level.blockEntityChanged(worldPosition);
        }
    }

    protected void loadAdditional(ValueInput input) {
    }

    protected void saveAdditional(ValueOutput output) {
    }

    public final void loadWithComponents(ValueInput input) {
        loadAdditional(input);
    }

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        TagValueOutput output = TagValueOutput.createWithoutContext();
        saveAdditional(output);
        return output.buildResult();
    }

    /** The data a client gets when it first sees this block entity; nothing unless a subclass says so. */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return new CompoundTag();
    }

    /** The packet sent when the block is updated; none unless a subclass says so. */
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return null;
    }

    public void handleUpdateTag(ValueInput input) {
        loadWithComponents(input);
    }

    public void onDataPacket(Connection connection, ValueInput input) {
        loadWithComponents(input);
    }

    @Override
    public String toString() {
        return type + "@" + worldPosition.toShortString();
    }
}
