/*
 * Holds the per-door state of a two-block sliding door and advances it every tick: a 0-to-1 slide
 * fraction for rendering, plus redstone, access and card-level settings and optional factory
 * settings. On the client, tickClient (or tickContraptionClient for an externally driven pose)
 * moves the slide fraction toward the OPEN target. On the server, tickServer runs on the lower
 * half only and chooses one of two closing strategies: a throttled player-proximity scan with a
 * close delay, or a factory auto-close timer. Any setting change marks the entity dirty and pushes
 * a block update, and the full saved data doubles as the client sync payload.
 */
package dev.callazo.malisisdoorsreborn.blockentity.door;

import dev.callazo.malisisdoorsreborn.access.AccessControlledDoor;
import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode;
import dev.callazo.malisisdoorsreborn.block.door.SlidingDoorBlock;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;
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
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Block entity for the elevator-style {@link SlidingDoorBlock} kind.
 *
 * <p>Drives the cosmetic {@link #slide pocket-slide interpolation} of the door, holds the
 * redstone mode, access settings and optional factory-door settings, and hosts the
 * proximity-detection scan cadence (see below).
 *
 * <p><b>Proximity scan</b>: only LOWER halves whose
 * {@link SlidingDoorBlock#isProximityDetectionEnabled proximity detection is enabled} are scanned;
 * other doors run the factory auto-close timer instead. The cadence is
 * {@link #PROXIMITY_SCAN_INTERVAL_TICKS}; the close hysteresis is
 * {@link #PROXIMITY_CLOSE_LINGER_TICKS}.
 */
public class SlidingDoorBlockEntity extends BlockEntity implements AccessControlledDoor {

    /** Ticks between proximity scans. */
    private static final int PROXIMITY_SCAN_INTERVAL_TICKS = 5;
    /** Ticks with no player in range before the elevator auto-closes (hysteresis). */
    private static final int PROXIMITY_CLOSE_LINGER_TICKS = 20;

    // ------------------------------------------------------------------
    // Render state
    // ------------------------------------------------------------------

    private float slidePrev = 0.0f;
    /**
     * Slide fraction from 0 (closed) to 1 (open). slidePrev keeps the previous tick's value so
     * getSlide can interpolate between frames.
     */
    private float slide     = 0.0f;

    // ------------------------------------------------------------------
    // Door settings and server-side counters — the factory settings, the proximity
    // hysteresis counter, the scan timer and the auto-close timer. The counters are
    // reset on load.
    // ------------------------------------------------------------------

    private DoorFactorySettings factorySettings = null;

    /**
     * These default values stand whenever the saved data lacks a key, and they decide which keys
     * saveAdditional writes.
     */
    private DoorRedstoneMode redstoneMode = DoorRedstoneMode.DEFAULT;
    private DoorAccessLevel accessLevel = DoorAccessLevel.DEFAULT;
    private AccessCardReaderCardLevelMode cardLevelMode = AccessCardReaderCardLevelMode.defaultValue();
    /**
     * Countdown to the next proximity scan. It starts full, so the first scan happens on the fifth
     * proximity tick.
     */
    private int ticksUntilProximityScan = PROXIMITY_SCAN_INTERVAL_TICKS;
    /**
     * Ticks counted with the door open and no player seen, added in steps of one scan interval
     * rather than per tick.
     */
    private int noPlayerTicks = 0;
    /**
     * Consecutive ticks the door has stayed open and unpowered while the factory auto-close timer
     * is active.
     */
    private int autoCloseTicks = 0;

    public SlidingDoorBlockEntity(BlockPos pos, BlockState state) {
        super(MdrBlockEntities.SLIDING_DOOR.get(), pos, state);
        // Starting the slide at 1 for an already-open door stops a freshly created entity from
        // animating open from a closed pose.
        if (state.hasProperty(BlockStateProperties.OPEN)
                && state.getValue(BlockStateProperties.OPEN)) {
            slidePrev = 1.0f;
            slide     = 1.0f;
        }
    }

    // ------------------------------------------------------------------
    // Tickers — separate static entry points for the client and the server.
    // ------------------------------------------------------------------

    public static void tickClient(@NotNull Level level, @NotNull BlockPos pos,
                                   @NotNull BlockState state,
                                   @NotNull SlidingDoorBlockEntity be) {
        // Both halves hold a BE, but only the lower half drives the animation.
        if (state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.LOWER) {
            return;
        }
        // A state whose block is not a SlidingDoorBlock has no descriptor, so the animation is
        // left frozen.
        if (!(state.getBlock() instanceof SlidingDoorBlock doorBlock)) {
            return;
        }
        // Saving the old value before stepping lets getSlide blend the last two ticks.
        be.slidePrev = be.slide;
        boolean open = state.hasProperty(BlockStateProperties.OPEN)
                && state.getValue(BlockStateProperties.OPEN);
        // Step example: openingTimeTicks 10 gives 0.1 per tick, so a full slide takes 10 ticks.
        // Math.max turns 0 or a negative time into a step of 1, which makes the slide instant.
        float target = open ? 1.0f : 0.0f;
        // Per-tick step driven by the factory or descriptor opening time.
        float step = (be.factorySettings != null)
                ? 1.0f / Math.max(1, be.factorySettings.openingTimeTicks())
                : 1.0f / Math.max(1, doorBlock.descriptor().openingTime());
        be.slide = Mth.approach(be.slide, target, step);
    }

    /**
     * Advances the cosmetic pocket-slide animation for an externally-stepped pose
     * using the sliding door's authored opening time.
     */
    public void tickContraptionClient(boolean open) {
        slidePrev = slide;
        float target = open ? 1.0f : 0.0f;
        // Fallback used only when the block is not a SlidingDoorBlock: 1/20 = 0.05 per tick, a
        // one-second slide.
        int openingTimeTicks = 20;
        float step;
        BlockState state = getBlockState();
        // The target comes from the open argument rather than the block state, while the step
        // follows the same rule as tickClient.
        if (state.getBlock() instanceof SlidingDoorBlock doorBlock) {
            step = (factorySettings != null)
                    ? 1.0f / Math.max(1, factorySettings.openingTimeTicks())
                    : 1.0f / Math.max(1, doorBlock.descriptor().openingTime());
        } else {
            step = 1.0f / Math.max(1, openingTimeTicks);
        }
        slide = Mth.approach(slide, target, step);
    }

    public static void tickServer(@NotNull Level level, @NotNull BlockPos pos,
                                    @NotNull BlockState state,
                                    @NotNull SlidingDoorBlockEntity be) {
        // The proximity scan and the door toggling need a ServerLevel, so a client-side call does
        // nothing.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        if (state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.LOWER) {
            return;
        }
        if (!(state.getBlock() instanceof SlidingDoorBlock doorBlock)) {
            return;
        }
        boolean proximityEnabled = doorBlock.isProximityDetectionEnabled(be);
        // Elevators can opt into player proximity; otherwise the factory auto-close timer runs.
        if (proximityEnabled) {
            // Resetting the counters of the inactive strategy means a switch between proximity and
            // auto-close always starts from a clean count.
            be.autoCloseTicks = 0;
            be.tickProximity(serverLevel, pos, state, doorBlock);
        } else {
            be.ticksUntilProximityScan = PROXIMITY_SCAN_INTERVAL_TICKS;
            be.noPlayerTicks = 0;
            be.tickFactoryAutoClose(serverLevel, pos, state, doorBlock);
        }
    }

    /**
     * Proximity-triggered open/close via the door's proximity sensors. While redstone holds
     * the door open it stays open; otherwise it opens when a player is near a sensor and
     * closes after {@link #PROXIMITY_CLOSE_LINGER_TICKS} ticks without one.
     *
     * <p>The player detection cost is gated by the {@link #PROXIMITY_SCAN_INTERVAL_TICKS}
     * cadence.
     */
    private void tickProximity(ServerLevel level, BlockPos pos,
                                BlockState state, SlidingDoorBlock doorBlock) {
        // Redstone takes priority: while it holds the door open, the scan countdown is not
        // decremented and the close counter stays at zero.
        boolean powered = doorBlock.isHeldOpenByRedstone(level, pos);
        if (powered) {
            noPlayerTicks = 0;
            doorBlock.setDoorOpen(level, pos, true, null, true);
            return;
        }
        // Only scan for players every few ticks.
        if (--ticksUntilProximityScan > 0) {
            return;
        }
        ticksUntilProximityScan = PROXIMITY_SCAN_INTERVAL_TICKS;
        boolean playerNear = doorBlock.isPlayerNearProximitySensor(level, pos, state);
        boolean open = state.getValue(BlockStateProperties.OPEN);
        if (playerNear) {
            noPlayerTicks = 0;
            if (!open) {
                doorBlock.setDoorOpen(level, pos, true, null, true);
            }
        } else if (open) {
            // Each empty scan adds 5. With a delay of 20, the fourth consecutive empty scan closes
            // the door, about one second after the player left.
            noPlayerTicks += PROXIMITY_SCAN_INTERVAL_TICKS;
            if (noPlayerTicks >= PROXIMITY_CLOSE_LINGER_TICKS) {
                noPlayerTicks = 0;
                doorBlock.setDoorOpen(level, pos, false, null, true);
            }
        } else {
            // A closed door with no player nearby clears any partial count, so a later close delay
            // always starts from zero.
            noPlayerTicks = 0;
        }
    }

    private void tickFactoryAutoClose(ServerLevel level, BlockPos pos,
                                      BlockState state, SlidingDoorBlock doorBlock) {
        // With no factory settings, or a non-positive auto-close time, auto-close is off and the
        // counter stays at zero.
        if (factorySettings == null || factorySettings.autoCloseTimeTicks() <= 0) {
            autoCloseTicks = 0;
            return;
        }

        boolean open = state.hasProperty(BlockStateProperties.OPEN)
                && state.getValue(BlockStateProperties.OPEN);
        boolean powered = state.hasProperty(BlockStateProperties.POWERED)
                && state.getValue(BlockStateProperties.POWERED);
        // A closed or powered door restarts the count, so only an unbroken run of open, unpowered
        // ticks can close it.
        if (!open || powered) {
            autoCloseTicks = 0;
            return;
        }

        // Example: with autoCloseTimeTicks 100, the door closes on the 100th consecutive
        // qualifying tick and the counter returns to 0.
        autoCloseTicks++;
        if (autoCloseTicks >= factorySettings.autoCloseTimeTicks()) {
            autoCloseTicks = 0;
            doorBlock.setDoorOpen(level, pos, false, null, true);
        }
    }

    // ------------------------------------------------------------------
    // Factory settings
    // ------------------------------------------------------------------

    public @Nullable DoorFactorySettings factorySettings() {
        return factorySettings;
    }

    /**
     * Replacing the settings restarts the auto-close count. The block update carries the new
     * opening time to clients, which use it for the slide step.
     */
    public void setFactorySettings(@Nullable DoorFactorySettings factorySettings) {
        this.factorySettings = factorySettings;
        this.autoCloseTicks = 0;
        setChanged();
        if (level != null && !level.isClientSide()) {
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_ALL);
        }
    }

    // ------------------------------------------------------------------
    // Render-side read API.
    // ------------------------------------------------------------------

    public float getSlide(float partialTick) {
        // Example: with slidePrev 0.2, slide 0.3 and partialTick 0.5, the result is 0.25.
        return Mth.lerp(partialTick, slidePrev, slide);
    }

    public float getSlideNoPartial() {
        return slide;
    }

    // ------------------------------------------------------------------
    // Redstone mode
    // ------------------------------------------------------------------

    public @NotNull DoorRedstoneMode getRedstoneMode() {
        return redstoneMode;
    }

    /**
     * Unlike the access setters, this one sends the block update whenever a level is set, not only
     * on the server.
     */
    public void setRedstoneMode(@NotNull DoorRedstoneMode mode) {
        this.redstoneMode = mode;
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * Goes through setRedstoneMode, so cycling also marks the entity dirty and syncs it.
     */
    public @NotNull DoorRedstoneMode cycleRedstoneMode() {
        DoorRedstoneMode next = redstoneMode.next();
        setRedstoneMode(next);
        return next;
    }

    @Override
    public @NotNull DoorAccessLevel getAccessLevel() {
        return accessLevel;
    }

    @Override
    public void setAccessLevel(@NotNull DoorAccessLevel level) {
        this.accessLevel = level;
        setChanged();
        if (this.level != null && !this.level.isClientSide()) {
            BlockState state = getBlockState();
            this.level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_ALL);
        }
    }

    @Override
    public @NotNull DoorAccessLevel cycleAccessLevel() {
        // Advances inline instead of calling setAccessLevel, but has the same effect: it marks the
        // entity dirty and, on the server, sends a block update.
        accessLevel = accessLevel.next();
        setChanged();
        if (level != null && !level.isClientSide()) {
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_ALL);
        }
        return accessLevel;
    }

    @Override
    public @NotNull AccessCardReaderCardLevelMode getCardLevelMode() {
        return cardLevelMode;
    }

    @Override
    public void setCardLevelMode(@NotNull AccessCardReaderCardLevelMode mode) {
        // Setting the current mode again returns early, which skips both the dirty mark and the
        // block update.
        if (this.cardLevelMode == mode) {
            return;
        }
        this.cardLevelMode = mode;
        setChanged();
        if (level != null && !level.isClientSide()) {
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_ALL);
        }
    }

    @Override
    public @NotNull AccessCardReaderCardLevelMode cycleCardLevelMode() {
        AccessCardReaderCardLevelMode next = cardLevelMode.next();
        setCardLevelMode(next);
        return next;
    }

    // ------------------------------------------------------------------
    // Persistence
    // ------------------------------------------------------------------

    @Override
    protected void saveAdditional(@NotNull ValueOutput output) {
        super.saveAdditional(output);
        // The redstone mode is always saved as an ordinal. The access level is written only when
        // it is not the default, and the card mode is written by serialized name whenever either
        // value is not the default.
        output.putInt("RedstoneMode", redstoneMode.ordinal());
        if (accessLevel != DoorAccessLevel.DEFAULT) {
            output.putInt("AccessLevel", accessLevel.ordinal());
        }
        if (accessLevel != DoorAccessLevel.DEFAULT
                || cardLevelMode != AccessCardReaderCardLevelMode.defaultValue()) {
            output.putString("CardLevelMode", cardLevelMode.serializedName());
        }
        if (factorySettings != null) {
            factorySettings.save(output.child("DoorFactory"));
        }
    }

    @Override
    protected void loadAdditional(@NotNull ValueInput input) {
        super.loadAdditional(input);
        // A missing RedstoneMode key falls back to the ordinal of the default mode. A missing
        // AccessLevel key falls back to ordinal 0.
        redstoneMode = DoorRedstoneMode.fromOrdinal(input.getIntOr("RedstoneMode", DoorRedstoneMode.DEFAULT.ordinal()));
        accessLevel = DoorAccessLevel.fromOrdinal(input.getIntOr("AccessLevel", 0));
        // The helper receives the access level that was just loaded, so accessLevel must be
        // assigned before this line.
        cardLevelMode = DoorAccessHelper.cardLevelModeFromInput(input, accessLevel);
        // When no DoorFactory child is present, the settings become null, so both the slide timing
        // and auto-close fall back to descriptor behaviour.
        factorySettings = input.child("DoorFactory")
                .map(DoorFactorySettings::load)
                .orElse(null);
        // The timers are runtime-only and are never saved, so every load starts them fresh.
        ticksUntilProximityScan = PROXIMITY_SCAN_INTERVAL_TICKS;
        noPlayerTicks = 0;
        autoCloseTicks = 0;
    }

    @Override
    public @NotNull CompoundTag getUpdateTag(@NotNull HolderLookup.Provider registries) {
        // The client receives the same fields as the saved data, including factory settings, so
        // client-side slide timing matches the server.
        return saveWithoutMetadata(registries);
    }

    @Override
    public void handleUpdateTag(@NotNull ValueInput input) {
        // Client sync reuses the load path, which also resets the client's copies of the server
        // counters.
        loadAdditional(input);
    }

    @Nullable @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so every sendBlockUpdated from the setters
        // delivers the full set of settings.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
