/*
 * Keeps the live state of one sliding trapdoor panel. On the client it eases a slide value from 0
 * (closed) to 1 (open) toward the block's OPEN property. On the server it drives proximity
 * opening: while powered it holds the panel open, and otherwise it asks the block every 5 ticks
 * whether a player is near, opening at once or closing after 20 ticks with nobody near. It also
 * stores a redstone mode, an access level and a card level mode, which are saved to NBT and sent
 * to clients through the block entity update tag and packet.
 */
package dev.callazo.malisisdoorsreborn.blockentity.trapdoor;

import dev.callazo.malisisdoorsreborn.access.AccessControlledDoor;
import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode;
import dev.callazo.malisisdoorsreborn.block.trapdoor.SlidingTrapdoorBlock;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;
import dev.callazo.malisisdoorsreborn.trapdoor.SlidingTrapdoorDescriptor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SlidingTrapdoorBlockEntity extends BlockEntity implements AccessControlledDoor {
    /**
     * Slide positions for the previous and current tick; getSlide interpolates between the two for
     * smooth rendering.
     */
    private float slidePrev = 0f;
    private float slide = 0f;
    /**
     * Countdown to the next proximity scan; it is reset to 5 whenever a scan runs or scanning is
     * bypassed.
     */
    private int ticksUntilProximityScan = 5;

    /**
     * Used to track how long the door has remained open with no players nearby,
     * so the auto-close timer can be respected.
     * Cleared when a player reappears before the timer expires.
     */
    private int noPlayerTicks = 0;

    /**
     * Redstone behaviour for this panel. Defaults to {@link DoorRedstoneMode#DEFAULT}.
     */
    private DoorRedstoneMode redstoneMode = DoorRedstoneMode.DEFAULT;

    /**
     * Per-door access policy; only meaningful when this is the Sliding Trapdoor.
     */
    private DoorAccessLevel accessLevel = DoorAccessLevel.DEFAULT;
    /**
     * Card level mode is only persisted when it or the access level differs from its default.
     */
    private AccessCardReaderCardLevelMode cardLevelMode = AccessCardReaderCardLevelMode.defaultValue();

    public SlidingTrapdoorBlockEntity(BlockPos pos, BlockState state) {
        super(MdrBlockEntities.SLIDING_TRAPDOOR.get(), pos, state);

        // A panel created in an open state starts fully slid, so it does not animate from closed
        // when loaded.
        if (state.hasProperty(BlockStateProperties.OPEN)
                && state.getValue(BlockStateProperties.OPEN)) {
            this.slidePrev = 1f;
            this.slide     = 1f;
        }
    }

    /* ---------- tick functions ---------- */

    public static void tickClient(@NotNull Level level,
                                  @NotNull BlockPos pos,
                                  @NotNull BlockState state,
                                  @NotNull SlidingTrapdoorBlockEntity be) {

        // Records the previous value before advancing, which is what getSlide interpolates from.
        be.slidePrev = be.slide;

        boolean open   = state.hasProperty(BlockStateProperties.OPEN)
                && state.getValue(BlockStateProperties.OPEN);
        float target   = open ? 1f : 0f;

        // With no descriptor the panel takes 10 ticks to move; otherwise it takes openingTime
        // ticks, e.g. openingTime 20 gives a step of 0.05. Math.max stops a zero or negative time
        // from dividing by zero.
        float step = 0.1f;
        if (state.getBlock() instanceof SlidingTrapdoorBlock sliding) {
            SlidingTrapdoorDescriptor descriptor = sliding.descriptor();
            step = 1f / Math.max(1, descriptor.openingTime());
        }

        // Mth.approach moves by at most step and stops exactly at the target without overshooting.
        be.slide = Mth.approach(be.slide, target, step);
    }

    public static void tickServer(@NotNull Level level,
                                  @NotNull BlockPos pos,
                                  @NotNull BlockState state,
                                  @NotNull SlidingTrapdoorBlockEntity be) {

        if (!(level instanceof ServerLevel serverLevel))
            return;

        if (!(state.getBlock() instanceof SlidingTrapdoorBlock sliding))
            return;

        // Sliding Trapdoors with a non-default access level act as pure access
        // gates: proximity detection and the redstone override are skipped.
        if (sliding.descriptor() == SlidingTrapdoorDescriptor.SLIDING_TRAPDOOR
                && be.accessLevel != DoorAccessLevel.DEFAULT) {
            be.ticksUntilProximityScan = 5;
            be.noPlayerTicks = 0;
            return;
        }

        // Clearing both counters means a panel whose detection is switched back on starts a full
        // 5-tick countdown with a fresh close timer.
        if (!sliding.isProximityDetectionEnabled()) {
            be.ticksUntilProximityScan = 5;
            be.noPlayerTicks = 0;
            return;
        }

        boolean powered = state.hasProperty(BlockStateProperties.POWERED)
                && state.getValue(BlockStateProperties.POWERED);

        // Power keeps the panel open on every tick without scanning, and it clears the close timer
        // so it restarts only after power is lost.
        if (powered) {
            be.noPlayerTicks = 0;
            sliding.setTrapdoorOpen(serverLevel, pos, state, true, null, true);
            return;
        }

        // Pre-decrement from 5 makes the scan run on every fifth call.
        if (--be.ticksUntilProximityScan > 0)
            return;

        be.ticksUntilProximityScan = 5;

        boolean playerNear = sliding.isPlayerNearProximitySensor(serverLevel, pos, state);
        boolean open       = state.getValue(BlockStateProperties.OPEN);

        if (playerNear) {
            be.noPlayerTicks = 0;
            if (!open) {
                sliding.setTrapdoorOpen(serverLevel, pos, state, true, null, true);
            }
        } else if (open) {
            // Each scan stands for 5 ticks, so four empty scans in a row (20 ticks) close the
            // panel.
            be.noPlayerTicks += 5;
            if (be.noPlayerTicks >= 20) {
                be.noPlayerTicks = 0;
                sliding.setTrapdoorOpen(serverLevel, pos, serverLevel.getBlockState(pos), false, null, true);
            }
        } else {
            // Closed with nobody near, so any partial close timer is dropped.
            be.noPlayerTicks = 0;
        }
    }

    /* ---------- client accessors ---------- */

    public float getSlide(float partial) { return Mth.lerp(partial, slidePrev, slide); }

    /**
     * Raw current-tick slide, for callers that need no partial-tick interpolation.
     */
    public float getSlideNoPartial() { return slide; }

    /* ---------- redstone behaviour ---------- */

    public @NotNull DoorRedstoneMode getRedstoneMode() { return redstoneMode; }

    /**
     * Unlike the access setters, this marks the entity dirty and sends an update with flag 3 even
     * when the value is unchanged and even on the client.
     */
    public void setRedstoneMode(@NotNull DoorRedstoneMode redstoneMode) {
        this.redstoneMode = redstoneMode;
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    /** Advances the redstone mode by one and returns the new value. */
    public @NotNull DoorRedstoneMode cycleRedstoneMode() {
        setRedstoneMode(redstoneMode.next());
        return redstoneMode;
    }

    @Override
    public @NotNull DoorAccessLevel getAccessLevel() { return accessLevel; }

    @Override
    public void setAccessLevel(@NotNull DoorAccessLevel accessLevel) {
        // Returning on an equal value avoids a needless dirty mark and client update.
        if (this.accessLevel == accessLevel) {
            return;
        }
        this.accessLevel = accessLevel;
        setChanged();
        // Only the server sends the update, with flag 2, which notifies clients so they receive
        // the new policy.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
    }

    @Override
    public @NotNull DoorAccessLevel cycleAccessLevel() {
        DoorAccessLevel next = accessLevel.next();
        setAccessLevel(next);
        return next;
    }

    @Override
    public @NotNull AccessCardReaderCardLevelMode getCardLevelMode() {
        return cardLevelMode;
    }

    @Override
    public void setCardLevelMode(@NotNull AccessCardReaderCardLevelMode cardLevelMode) {
        if (this.cardLevelMode == cardLevelMode) {
            return;
        }
        this.cardLevelMode = cardLevelMode;
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
    }

    @Override
    public @NotNull AccessCardReaderCardLevelMode cycleCardLevelMode() {
        AccessCardReaderCardLevelMode next = cardLevelMode.next();
        setCardLevelMode(next);
        return next;
    }

    /* ---------- persistence + sync ---------- */

    @Override
    protected void saveAdditional(@NotNull ValueOutput output) {
        super.saveAdditional(output);
        // Redstone mode is always written as its ordinal, while the access level is written only
        // when it is not DEFAULT, so an absent key reads back as ordinal 0.
        output.putInt("RedstoneMode", redstoneMode.ordinal());
        if (accessLevel != DoorAccessLevel.DEFAULT) {
            output.putInt("AccessLevel", accessLevel.ordinal());
        }
        // Card level mode is stored by its serialized name rather than its ordinal.
        if (accessLevel != DoorAccessLevel.DEFAULT || cardLevelMode != AccessCardReaderCardLevelMode.defaultValue()) {
            output.putString("CardLevelMode", cardLevelMode.serializedName());
        }
    }

    @Override
    protected void loadAdditional(@NotNull ValueInput input) {
        super.loadAdditional(input);
        redstoneMode = DoorRedstoneMode.fromOrdinal(
                input.getIntOr("RedstoneMode", DoorRedstoneMode.DEFAULT.ordinal())
        );
        accessLevel = DoorAccessLevel.fromOrdinal(input.getIntOr("AccessLevel", 0));
        // The helper decodes the card level mode with the access level that has just been loaded,
        // so the access level has to be read first.
        cardLevelMode = DoorAccessHelper.cardLevelModeFromInput(input, accessLevel);
        // Timers are not saved, so loading restarts the scan countdown and the close timer.
        ticksUntilProximityScan = 5;
        noPlayerTicks = 0;
    }

    @Override
    public @NotNull CompoundTag getUpdateTag(@NotNull HolderLookup.Provider registries) {
        // The update tag is the full saved data, so chunk sync carries all three modes to clients.
        return saveWithoutMetadata(registries);
    }

    @Override
    public void handleUpdateTag(@NotNull ValueInput input) {
        // Client sync reuses loadAdditional, which also resets the timers there.
        loadAdditional(input);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so a block update sends the same data as chunk
        // sync.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
