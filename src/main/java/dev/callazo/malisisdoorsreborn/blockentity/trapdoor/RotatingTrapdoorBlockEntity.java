/*
 * Animates a trapdoor's swing on the client and holds an optional camouflage block state. Each
 * client tick, swing moves toward the block's OPEN property in steps of 1/openingTime, and
 * getSwing interpolates it per frame. The camo state is set on the server through setCamoState or
 * clearCamoState, saved under "Camo", and reaches clients both in the block entity update and
 * through MdrNetwork, where applyCamoStateFromSync stores it. Only the camo state is saved; swing
 * starts at 1 when the block is already open and at 0 otherwise.
 */
package dev.callazo.malisisdoorsreborn.blockentity.trapdoor;

import dev.callazo.malisisdoorsreborn.block.trapdoor.RotatingTrapdoorBlock;
import dev.callazo.malisisdoorsreborn.common.camo.MdrCamoState;
import dev.callazo.malisisdoorsreborn.network.MdrNetwork;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;
import dev.callazo.malisisdoorsreborn.trapdoor.RotatingTrapdoorDescriptor;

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

public class RotatingTrapdoorBlockEntity extends BlockEntity {
    private float swingPrev = 0f;
    /**
     * 0 is fully closed and 1 is fully open; swingPrev holds the value from the previous client
     * tick.
     */
    private float swing = 0f;
    private BlockState camoState = null;

    public RotatingTrapdoorBlockEntity(BlockPos pos, BlockState state) {
        super(MdrBlockEntities.ROTATING_TRAPDOOR.get(), pos, state);
        // An entity created for an open block starts at rest so it does not animate open.
        if (state.hasProperty(BlockStateProperties.OPEN) && state.getValue(BlockStateProperties.OPEN)) {
            swingPrev = 1f;
            swing = 1f;
        }
    }

    public static void tickClient(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state,
            @NotNull RotatingTrapdoorBlockEntity be) {
        // The previous value is stored before stepping so getSwing interpolates across this tick.
        be.swingPrev = be.swing;
        boolean open = state.hasProperty(BlockStateProperties.OPEN) && state.getValue(BlockStateProperties.OPEN);
        float target = open ? 1f : 0f;
        float step = 1f / 6f; // default 6 ticks, will be overridden by descriptor if available
        if (state.getBlock() instanceof RotatingTrapdoorBlock rtb) {
            RotatingTrapdoorDescriptor desc = rtb.descriptor();
            // Math.max keeps the divisor at least 1; for example openingTime 10 gives steps of
            // 0.1, and 0 gives a step of 1 that snaps straight to the target.
            step = 1f / (float) Math.max(1, desc.openingTime());
        }
        // approach stops at the target instead of overshooting it, so swing stays between 0 and 1.
        be.swing = Mth.approach(be.swing, target, step);
    }

    public float getSwing(float partialTick) {
        return Mth.lerp(partialTick, swingPrev, swing);
    }

    public float getSwingNoPartial() {
        return swing;
    }

    // ---- Camo support ----
    @Nullable
    public BlockState camoState() {
        return camoState;
    }

    public void setCamoState(@Nullable BlockState state) {
        updateCamoState(state);
    }

    public void clearCamoState() {
        updateCamoState(null);
    }

    /**
     * This is the client side of the dedicated camo packet, so it only stores the value and
     * updates locally without sending anything further.
     */
    public void applyCamoStateFromSync(@Nullable BlockState state) {
        camoState = state;
        setChanged();
        if (level != null && level.isClientSide()) {
            BlockState s = getBlockState();
            level.sendBlockUpdated(worldPosition, s, s, 3);
        }
    }

    private void updateCamoState(@Nullable BlockState state) {
        camoState = state;
        setChanged();
        // Only the server spreads the change; a client-side call just stores the value.
        if (level != null && !level.isClientSide()) {
            BlockState s = getBlockState();
            // Mark the chunk dirty and push the new state to clients
            level.blockEntityChanged(worldPosition);
            level.sendBlockUpdated(worldPosition, s, s, Block.UPDATE_ALL);
            if (level instanceof ServerLevel serverLevel) {
                // The dedicated packet carries the new state, or null after a clear.
                MdrNetwork.sendCamoTrapdoorSync(serverLevel, worldPosition, state);
            }
        }
    }

    @Override
    protected void saveAdditional(@NotNull ValueOutput output) {
        super.saveAdditional(output);
        // A cleared camo writes no child, and loading a missing child gives null, so clearing
        // survives a save and reload.
        if (camoState != null) {
            MdrCamoState.save(output.child("Camo"), camoState);
        }
    }

    @Override
    protected void loadAdditional(@NotNull ValueInput input) {
        super.loadAdditional(input);
        camoState = input.child("Camo").map(MdrCamoState::load).orElse(null);
    }

    @Override
    public @NotNull CompoundTag getUpdateTag(@NotNull HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    public void handleUpdateTag(@NotNull ValueInput input) {
        // The client reloads the camo state from the full update tag.
        loadAdditional(input);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
