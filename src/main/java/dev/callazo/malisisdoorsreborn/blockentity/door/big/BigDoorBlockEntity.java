package dev.callazo.malisisdoorsreborn.blockentity.door.big;

import dev.callazo.malisisdoorsreborn.block.door.big.BigDoorBlock;
import dev.callazo.malisisdoorsreborn.door.big.BigDoorDescriptor;
import dev.callazo.malisisdoorsreborn.door.big.BigDoorFrameMaterial;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link BlockEntity} of a {@link BigDoorBlock}.
 *
 * <p>Holds the frame material the door is rendered with and the {@code swing} float that
 * carries the open/close animation phase, plus the delayed closing sound.
 *
 * <p>Persisted state: {@code frameState}. The swing float is NOT persisted — it is derived
 * from the block state's OPEN property when the BE is created.
 */
public class BigDoorBlockEntity extends BlockEntity {

    /**
     * A missing tag loads as quartz, matching the frameState default.
     */
    private static final String TAG_FRAME = "Frame";

    // ------------------------------------------------------------------
    // Animation state (not persisted).
    // ------------------------------------------------------------------

    /** Cosmetic swing phase, advanced on the client. */
    private float swingPrev = 0.0f;
    private float swing     = 0.0f;

    /** Block state the door frame is rendered with. */
    private net.minecraft.world.level.block.state.BlockState frameState =
        Blocks.QUARTZ_BLOCK.defaultBlockState();
    /**
     * Stays false for a fresh entity until setFrameState or a load. In that state, frameState
     * still returns the quartz default.
     */
    private boolean frameInitialised = false;

    /**
     * Ticks remaining before playing the descriptor's {@code closedSound} after a close transition.
     * {@code -1} while open or idle.
     */
    private int closingSoundTicks = -1;

    public BigDoorBlockEntity(BlockPos pos, BlockState state) {
        super(MdrBlockEntities.BIG_DOOR.get(), pos, state);
        if (state.hasProperty(BlockStateProperties.OPEN)
                && state.getValue(BlockStateProperties.OPEN)) {
            // Seeded from OPEN because swing is not saved, so a reloaded open door is drawn open.
            swingPrev = 1.0f;
            swing     = 1.0f;
        }
    }

    // ------------------------------------------------------------------
    // Tickers — separate static entry points for the client and the server.
    // ------------------------------------------------------------------

    public static void tickClient(@NotNull Level level, @NotNull BlockPos pos,
                                   @NotNull BlockState state, @NotNull BigDoorBlockEntity be) {
        // Copied before stepping so getSwing interpolates between the last two ticks.
        be.swingPrev = be.swing;
        boolean open = state.hasProperty(BlockStateProperties.OPEN)
                && state.getValue(BlockStateProperties.OPEN);
        float target = open ? 1.0f : 0.0f;
        // Per-tick step driven by the door type's authored openingTime; falls back to a fixed
        // step when the block is not a BigDoorBlock.
        float step = 0.05f;
        if (state.getBlock() instanceof BigDoorBlock bigDoorBlock) {
            BigDoorDescriptor descriptor = bigDoorBlock.descriptor();
            // For example, an openingTime of 40 gives a step of 0.025, so a full swing takes 40
            // ticks. Math.max(1, ...) caps the step at 1.
            step = 1.0f / Math.max(1, descriptor.openingTime());
        }
        be.swing = Mth.approach(be.swing, target, step);
    }

    public static void tickServer(@NotNull Level level, @NotNull BlockPos pos,
                                    @NotNull BlockState state, @NotNull BigDoorBlockEntity be) {
        boolean open = state.hasProperty(BlockStateProperties.OPEN)
                && state.getValue(BlockStateProperties.OPEN);
        if (open) {
            // Opening cancels any closing sound still pending.
            be.closingSoundTicks = -1;
            return;
        }
        // -1 means no sound is pending.
        if (be.closingSoundTicks < 0) {
            return;
        }
        // For another block, a pending countdown stays where it is rather than running down.
        if (!(state.getBlock() instanceof BigDoorBlock bigDoorBlock)) {
            return;
        }
        // Count down, then play the closed sound once.
        if (be.closingSoundTicks-- <= 0) {
            be.closingSoundTicks = -1;
            // A null player makes the sound play for everyone nearby.
            level.playSound(null, pos, bigDoorBlock.descriptor().closedSound(), SoundSource.BLOCKS, 1.0f, 1.0f);
        }
    }

    /**
     * Returns the interpolated swing phase in {@code [0, 1]} for the given fractional tick.
     */
    public float getSwing(float partialTick) {
        return Mth.lerp(partialTick, swingPrev, swing);
    }

    // ------------------------------------------------------------------
    // Frame-material accessors
    // ------------------------------------------------------------------

    public net.minecraft.world.level.block.state.BlockState frameState() { return frameState; }
    public boolean frameInitialised() { return frameInitialised; }

    public void setFrameState(@NotNull net.minecraft.world.level.block.state.BlockState frameState) {
        this.frameState = frameState;
        this.frameInitialised = true;
        setChanged();
    }

    public void beginClosing(int ticks) {
        // Negative values are clamped to 0, which plays on the next closed tick.
        this.closingSoundTicks = Math.max(0, ticks);
        setChanged();
    }

    // ------------------------------------------------------------------
    // Persistence
    // ------------------------------------------------------------------

    @Override
    protected void saveAdditional(@NotNull ValueOutput output) {
        super.saveAdditional(output);
        // Only the frame is saved. swing and any pending closing sound are lost on unload.
        output.putString(TAG_FRAME, BigDoorFrameMaterial.frameIdFromState(frameState));
    }

    @Override
    protected void loadAdditional(@NotNull ValueInput input) {
        super.loadAdditional(input);
        frameState = BigDoorFrameMaterial.frameState(
            input.getStringOr(TAG_FRAME, "minecraft:quartz_block"));
        // Set on every load, client sync included, even when the tag was missing and quartz was
        // used.
        frameInitialised = true;
    }

    @Override
    public @NotNull CompoundTag getUpdateTag(@NotNull HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    public void handleUpdateTag(@NotNull ValueInput input) {
        loadAdditional(input);
    }

    @Nullable @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
