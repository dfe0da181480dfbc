package dev.callazo.malisisdoorsreborn.blockentity.fencegate;

import dev.callazo.malisisdoorsreborn.block.fencegate.SwingingFenceGateBlock;
import dev.callazo.malisisdoorsreborn.common.camo.MdrCamoState;
import dev.callazo.malisisdoorsreborn.fencegate.SwingingFenceGateDescriptor;
import dev.callazo.malisisdoorsreborn.network.MdrNetwork;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Block entity for swinging fence gates.
 *
 * <p>Tracks the animated swing progress and an optional camouflage block
 * state that is saved and synchronized with clients.</p>
 */
public class SwingingFenceGateBlockEntity extends BlockEntity {

    /**
     * Both values run from 0 (closed) to 1 (fully open). swingPrev holds the previous tick's value
     * so rendering can interpolate between ticks.
     */
    private float swingPrev = 0f;
    private float swing = 0f;
    private BlockState camoState = null;

    public SwingingFenceGateBlockEntity(BlockPos pos, BlockState state) {
        super(MdrBlockEntities.SWINGING_FENCE_GATE.get(), pos, state);
        // A gate created in an open state starts fully open instead of swinging open from closed.
        // A state without OPEN counts as closed.
        if (state.hasProperty(BlockStateProperties.OPEN) && state.getValue(BlockStateProperties.OPEN)) {
            swingPrev = 1f;
            swing = 1f;
        }
    }

    /**
     * Advances the client-side swing interpolation toward the block state's open
     * state.
     */
    public static void tickClient(@NotNull Level level,
                                  @NotNull BlockPos pos,
                                  @NotNull BlockState state,
                                  @NotNull SwingingFenceGateBlockEntity be) {
        // The value is copied before stepping so getSwing can blend last tick's value with this
        // tick's.
        be.swingPrev = be.swing;

        boolean open = state.hasProperty(BlockStateProperties.OPEN) && state.getValue(BlockStateProperties.OPEN);
        float target = open ? 1f : 0f;
        // This default of a six-tick swing is used when the block is not a SwingingFenceGateBlock.
        float step = 1f / 6f;

        if (state.getBlock() instanceof SwingingFenceGateBlock swingBlock) {
            SwingingFenceGateDescriptor desc = swingBlock.descriptor();
            // The clamp keeps a zero or negative opening time from dividing by zero. For example,
            // openingTime 8 gives a step of 0.125, so a full swing takes 8 ticks.
            int frames = Math.max(1, desc.openingTime());
            step = 1f / frames;
        }

        // approach never passes the target, so swing stays within 0..1.
        be.swing = Mth.approach(be.swing, target, step);
    }

    /**
     * Returns the interpolated swing value for the current partial tick.
     *
     * @param partialTick the current render partial tick
     * @return the smoothed swing value in the range 0..1
     */
    public float getSwing(float partialTick) {
        return Mth.lerp(partialTick, swingPrev, swing);
    }

    /**
     * Returns the raw swing value without partial-tick interpolation.
     *
     * @return the current swing value in the range 0..1
     */
    public float getSwingNoPartial() {
        return swing;
    }

    /**
     * Returns the current camouflage block state, or {@code null} when the gate is unmasked.
     *
     * @return the stored camouflage state
     */
    @Nullable
    public BlockState camoState() {
        return camoState;
    }

    /**
     * Stores a new camouflage block state and synchronizes the change with clients.
     *
     * @param camoState the camouflage state to store, or {@code null} to clear it
     */
    public void setCamoState(@Nullable BlockState camoState) {
        updateCamoState(camoState);
    }

    /**
     * Removes the current camouflage state from the block entity.
     */
    public void clearCamoState() {
        updateCamoState(null);
    }

    /**
     * Applies a camouflage state received from server synchronization.
     *
     * @param camoState the authoritative camouflage state from the server
     */
    public void applyCamoStateFromSync(@Nullable BlockState camoState) {
        this.camoState = camoState;
        setChanged();
        // Only the client redraws here. The server-side path is updateCamoState.
        if (level != null && level.isClientSide()) {
            BlockState blockState = getBlockState();
            level.sendBlockUpdated(worldPosition, blockState, blockState, Block.UPDATE_ALL);
        }
    }

    private void updateCamoState(@Nullable BlockState newCamoState) {
        camoState = newCamoState;
        setChanged();
        // Client-side calls change only the local field. The server marks the block entity, sends
        // a block update and also sends a dedicated camo sync packet.
        if (level != null && !level.isClientSide()) {
            BlockState blockState = getBlockState();
            level.blockEntityChanged(worldPosition);
            level.sendBlockUpdated(worldPosition, blockState, blockState, Block.UPDATE_ALL);
            if (level instanceof ServerLevel serverLevel) {
                MdrNetwork.sendCamoFenceGateSync(serverLevel, worldPosition, newCamoState);
            }
        }
    }

    @Override
    protected void saveAdditional(@NotNull ValueOutput output) {
        super.saveAdditional(output);
        // A null camo writes no Camo child. loadAdditional reads a missing child back as null, so
        // a cleared camo stays cleared after save and load.
        if (camoState != null) {
            MdrCamoState.save(output.child("Camo"), camoState);
        }
    }

    @Override
    protected void loadAdditional(@NotNull ValueInput input) {
        super.loadAdditional(input);
        // The field is always overwritten, so an update tag without Camo also clears a camo held
        // by the client.
        camoState = input.child("Camo").map(MdrCamoState::load).orElse(null);
    }

    @NotNull
    @Override
    public CompoundTag getUpdateTag(@NotNull HolderLookup.Provider registries) {
        // The full saved data is used as the update tag, so clients receive the camo when the
        // chunk loads.
        return saveWithoutMetadata(registries);
    }

    @Override
    public void handleUpdateTag(@NotNull ValueInput input) {
        loadAdditional(input);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
