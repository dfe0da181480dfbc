/*
 * Holds a door's swing fraction for client rendering, along with server-side state that opens or
 * closes the door on its own. It also holds per-door settings that are saved and sent to clients.
 * On the server, the lower half takes one of two exclusive paths each tick: a proximity scan while
 * the door block reports detection enabled, otherwise a factory auto-close countdown. The client
 * ticker steps the swing toward OPEN at the rate chosen by animationStep. Most setters mark the
 * entity changed and send a block update whose payload is the full save data, which the client
 * reads back through loadAdditional.
 */
package dev.callazo.malisisdoorsreborn.blockentity.door;

import dev.callazo.malisisdoorsreborn.access.AccessControlledDoor;
import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode;
import dev.callazo.malisisdoorsreborn.block.door.RotatingDoorBlock;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;
import dev.callazo.malisisdoorsreborn.common.camo.MdrCamoState;
import dev.callazo.malisisdoorsreborn.door.RotatingDoorDescriptor;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;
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
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Block entity serving two roles depending on the side:
 * <ul>
 *   <li>Client: drives the swing animation of {@link RotatingDoorBlock}, following the
 *       {@code OPEN} blockstate.</li>
 *   <li>Server: proximity-sensor scan, or a countdown auto-close timer set by the door factory via
 *       {@link #setFactorySettings(DoorFactorySettings)}; works whether a player, redstone, or
 *       another block opens the door.</li>
 * </ul>
 */
public class RotatingDoorBlockEntity extends BlockEntity implements AccessControlledDoor {

    /**
     * Previous and current swing fraction in [0, 1]; only the lower-half entity advances them.
     */
    private float swingPrev = 0f;
    private float swing = 0f;
    /**
     * Null for doors without factory settings; when set, its opening time overrides the
     * descriptor's in animationStep and its auto-close time drives tickFactoryAutoClose.
     */
    private DoorFactorySettings factorySettings = null;
    private DoorRedstoneMode redstoneMode = DoorRedstoneMode.DEFAULT;
    private DoorAccessLevel accessLevel = DoorAccessLevel.DEFAULT;
    private AccessCardReaderCardLevelMode cardLevelMode = AccessCardReaderCardLevelMode.defaultValue();
    private net.minecraft.world.level.block.state.BlockState camoState = null;
    /**
     * Counts down to the next proximity scan; it is reset to 5 while proximity is off and on load,
     * so scanning starts five ticks after detection turns on.
     */
    private int ticksUntilProximityScan = 5;
    /**
     * Idle time seen by proximity scans while the door is open, in steps of 5; reaching 20
     * requests a close.
     */
    private int noPlayerTicks = 0;
    /**
     * Consecutive open, unpowered ticks counted by the factory auto-close.
     */
    private int autoCloseTicks = 0;

    public RotatingDoorBlockEntity(BlockPos pos, BlockState state) {
        super(MdrBlockEntities.ROTATING_DOOR.get(), pos, state);
        // Seeding both values from OPEN lets a door that loads open render open at once instead of
        // swinging from closed.
        if (state.hasProperty(BlockStateProperties.OPEN) && state.getValue(BlockStateProperties.OPEN)) {
            swingPrev = 1f;
            swing = 1f;
        }
    }

    /** Client ticker: animates the door swing toward the OPEN blockstate. */
    @SuppressWarnings("unused")
    public static void tickClient(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull RotatingDoorBlockEntity be) {
        if (state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.LOWER) {
            return;
        }
        if (!(state.getBlock() instanceof RotatingDoorBlock)) {
            return;
        }
        // Copying before the step means getSwing interpolates across exactly one tick.
        be.swingPrev = be.swing;

        boolean open = state.hasProperty(BlockStateProperties.OPEN) && state.getValue(BlockStateProperties.OPEN);
        float target = open ? 1f : 0f;

        float step = be.animationStep(state, open);

        be.swing = Mth.approach(be.swing, target, step);
    }

    /** Server ticker: factory-placed auto-close countdown and proximity-sensor scan. */
    @SuppressWarnings("unused")
    public static void tickServer(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull RotatingDoorBlockEntity be) {
        // Returns unless running on a ServerLevel, which the open and close calls below take.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        if (state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.LOWER) {
            return;
        }

        if (!(state.getBlock() instanceof RotatingDoorBlock doorBlock)) {
            return;
        }

        // While proximity is on, the factory countdown is held at zero so it does not fire once
        // proximity turns off.
        boolean proximityEnabled = doorBlock.isProximityDetectionEnabled(be);
        if (proximityEnabled) {
            be.autoCloseTicks = 0;
            be.tickProximity(serverLevel, pos, state, doorBlock);
            return;
        }

        // Resetting the proximity counters gives a fresh five-tick wait and a clean idle count
        // when detection is switched back on.
        be.ticksUntilProximityScan = 5;
        be.noPlayerTicks = 0;
        be.tickFactoryAutoClose(serverLevel, pos, state, doorBlock);

    }

    private void tickProximity(ServerLevel level, BlockPos pos, BlockState state, RotatingDoorBlock doorBlock) {
        boolean powered = state.hasProperty(BlockStateProperties.POWERED)
                && state.getValue(BlockStateProperties.POWERED);

        // Power is checked every tick, ahead of the scan throttle: it requests an open and clears
        // the idle count.
        if (powered) {
            noPlayerTicks = 0;
            doorBlock.setDoorOpen(level, pos, true, null, true);
            return;
        }

        // Pre-decrement from 5 returns on four ticks and scans on the fifth, then re-arms.
        if (--ticksUntilProximityScan > 0) {
            return;
        }
        ticksUntilProximityScan = 5;

        boolean playerNear = doorBlock.isPlayerNearProximitySensor(level, pos, state);
        boolean open = state.getValue(BlockStateProperties.OPEN);

        if (playerNear) {
            noPlayerTicks = 0;
            if (!open) {
                doorBlock.setDoorOpen(level, pos, true, null, true);
            }
            return;
        }

        // Each empty scan adds the 5 ticks since the last one: 5, 10, 15, 20, so the fourth
        // consecutive empty scan requests a close about 20 ticks after players leave.
        if (open) {
            noPlayerTicks += 5;
            if (noPlayerTicks >= 20) {
                noPlayerTicks = 0;
                doorBlock.setDoorOpen(level, pos, false, null, true);
            }
        } else {
            // A closed door has nothing to time, so the idle count restarts.
            noPlayerTicks = 0;
        }
    }

    private void tickFactoryAutoClose(ServerLevel level, BlockPos pos, BlockState state, RotatingDoorBlock doorBlock) {
        // A missing factory setting or a zero or negative time disables the countdown.
        if (factorySettings == null || factorySettings.autoCloseTimeTicks() <= 0) {
            autoCloseTicks = 0;
            return;
        }

        boolean open = state.hasProperty(BlockStateProperties.OPEN)
                && state.getValue(BlockStateProperties.OPEN);
        boolean powered = state.hasProperty(BlockStateProperties.POWERED)
                && state.getValue(BlockStateProperties.POWERED);

        // A closed or powered door restarts the count, so only continuous open, unpowered time is
        // measured.
        if (!open || powered) {
            autoCloseTicks = 0;
            return;
        }

        autoCloseTicks++;
        // With autoCloseTimeTicks 100, the close request goes out on the 100th such tick, and the
        // count restarts.
        if (autoCloseTicks >= factorySettings.autoCloseTimeTicks()) {
            autoCloseTicks = 0;
            doorBlock.setDoorOpen(level, pos, false, null, true);
        }
    }

    /**
     * Rate per tick, chosen in order from the factory opening time, the descriptor's opening time,
     * then a fallback of one sixth. Math.max turns a zero or negative time into a one-tick sweep.
     */
    private float animationStep(@NotNull BlockState state, boolean opening) {
        if (factorySettings != null) {
            return 1f / Math.max(1, factorySettings.openingTimeTicks());
        }
        if (state.getBlock() instanceof RotatingDoorBlock doorBlock) {
            int time = doorBlock.descriptor().openingTime();
            // Reinforced doors close more slowly than they open.
            if (!opening && doorBlock.descriptor() == RotatingDoorDescriptor.REINFORCED_DOOR) {
                // A 70-tick close moves about 0.0143 per tick; opening still uses the descriptor
                // time.
                time = 70;
            }
            return 1f / Math.max(1, time);
        }
        return 0.16666667f;
    }

    /** Returns the factory settings for this door, or {@code null} for non-factory doors. */
    public DoorFactorySettings factorySettings() {
        return factorySettings;
    }

    /**
     * Sets the factory settings, resets the auto-close countdown, and on the server
     * sends a block update so clients pick up the change.
     */
    public void setFactorySettings(DoorFactorySettings factorySettings) {
        this.factorySettings = factorySettings;
        // Restarting the count means a new time limit is measured from zero rather than from ticks
        // already spent.
        autoCloseTicks = 0;
        setChanged();
        if (level != null && !level.isClientSide()) {
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, 3);
        }
    }

    /**
     * With swingPrev 0.2, swing 0.3 and partialTick 0.25 this returns 0.225.
     */
    public float getSwing(float partialTick) {
        return Mth.lerp(partialTick, swingPrev, swing);
    }

    public float getSwingNoPartial() {
        return swing;
    }

    /** Returns the redstone control mode for this door. */
    @NotNull
    public DoorRedstoneMode getRedstoneMode() {
        return redstoneMode;
    }

    /**
     * Sets the redstone control mode for this door, marks the block entity dirty,
     * and schedules a render update so clients pick up the change.
     */
    public void setRedstoneMode(@NotNull DoorRedstoneMode redstoneMode) {
        this.redstoneMode = redstoneMode;
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    /** Advances to the next redstone mode in the cycle and returns it. */
    @NotNull
    public DoorRedstoneMode cycleRedstoneMode() {
        setRedstoneMode(redstoneMode.next());
        return redstoneMode;
    }

    /** Returns the camouflage source state, or {@code null} when this door is not camouflaged. */
    @Nullable
    public BlockState camoState() {
        return camoState;
    }

    /** Sets the camouflage source state and announces the change to clients and render data. */
    public void setCamoState(@Nullable BlockState camoState) {
        updateCamoState(camoState);
    }

    /** Removes camouflage and announces the change to clients and render data. */
    public void clearCamoState() {
        updateCamoState(null);
    }

    /**
     * Applies a camouflage state received from the server; on the client this
     * also schedules a render update.
     */
    public void applyCamoStateFromSync(@Nullable BlockState camoState) {
        // Unlike updateCamoState, this sends no network sync and no server-side update, so
        // applying received data does not trigger another sync.
        this.camoState = camoState;
        setChanged();
        if (level != null && level.isClientSide()) {
            var state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, 3);
        }
    }

    private void updateCamoState(@Nullable BlockState camoState) {
        this.camoState = camoState;
        setChanged();
        if (level != null && !level.isClientSide()) {
            var state = getBlockState();
            // The block update carries the camo state in the full update tag, and MdrNetwork sends
            // it again as a separate camo message.
            level.blockEntityChanged(worldPosition);
            level.sendBlockUpdated(worldPosition, state, state, 3);
            if (level instanceof ServerLevel serverLevel) {
                MdrNetwork.sendCamoDoorSync(serverLevel, worldPosition, camoState);
            }
        }
    }

    @Override
    @NotNull
    public DoorAccessLevel getAccessLevel() {
        return accessLevel;
    }

    @Override
    public void setAccessLevel(@NotNull DoorAccessLevel accessLevel) {
        this.accessLevel = accessLevel;
        setChanged();
        if (level != null && !level.isClientSide()) {
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, 3);
        }
    }

    @Override
    @NotNull
    public DoorAccessLevel cycleAccessLevel() {
        this.accessLevel = accessLevel.next();
        setChanged();
        if (level != null && !level.isClientSide()) {
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, 3);
        }
        return accessLevel;
    }

    @Override
    @NotNull
    public AccessCardReaderCardLevelMode getCardLevelMode() {
        return cardLevelMode;
    }

    @Override
    public void setCardLevelMode(@NotNull AccessCardReaderCardLevelMode cardLevelMode) {
        // An unchanged mode returns early, skipping the dirty mark and the block update.
        if (this.cardLevelMode == cardLevelMode) {
            return;
        }
        this.cardLevelMode = cardLevelMode;
        setChanged();
        if (level != null && !level.isClientSide()) {
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, 3);
        }
    }

    @Override
    @NotNull
    public AccessCardReaderCardLevelMode cycleCardLevelMode() {
        AccessCardReaderCardLevelMode next = cardLevelMode.next();
        setCardLevelMode(next);
        return next;
    }

    @Override
    protected void saveAdditional(@NotNull ValueOutput output) {
        super.saveAdditional(output);
        // Enums are stored by ordinal, so reordering the constants of DoorRedstoneMode or
        // DoorAccessLevel changes what saved doors load as.
        output.putInt("RedstoneMode", redstoneMode.ordinal());
        // Written only when not DEFAULT; on load a missing key is read as ordinal 0.
        if (accessLevel != DoorAccessLevel.DEFAULT) {
            output.putInt("AccessLevel", accessLevel.ordinal());
        }
        // Written when either value differs from its default; otherwise loading lets
        // DoorAccessHelper derive the mode from the input and the access level.
        if (accessLevel != DoorAccessLevel.DEFAULT
                || cardLevelMode != AccessCardReaderCardLevelMode.defaultValue()) {
            output.putString("CardLevelMode", cardLevelMode.serializedName());
        }
        if (factorySettings != null) {
            factorySettings.save(output.child("DoorFactory"));
        }
        if (camoState != null) {
            MdrCamoState.save(output.child("Camo"), camoState);
        }
    }

    @Override
    protected void loadAdditional(@NotNull ValueInput input) {
        super.loadAdditional(input);
        redstoneMode = DoorRedstoneMode.fromOrdinal(input.getIntOr("RedstoneMode", DoorRedstoneMode.DEFAULT.ordinal()));
        accessLevel = DoorAccessLevel.fromOrdinal(input.getIntOr("AccessLevel", 0));
        cardLevelMode = DoorAccessHelper.cardLevelModeFromInput(input, accessLevel);
        // Missing child tags load as null, so a door saved without factory settings or camo comes
        // back without them.
        factorySettings = input.child("DoorFactory").map(DoorFactorySettings::load).orElse(null);
        camoState = input.child("Camo").map(MdrCamoState::load).orElse(null);
        // The counters are not saved, so loading or receiving client data restarts any running
        // countdown.
        ticksUntilProximityScan = 5;
        noPlayerTicks = 0;
        autoCloseTicks = 0;
    }

    @Override
    @NotNull
    public CompoundTag getUpdateTag(@NotNull HolderLookup.Provider registries) {
        // The update tag is the whole save data, so clients get every setting written in
        // saveAdditional; handleUpdateTag applies it with the same loadAdditional.
        return saveWithoutMetadata(registries);
    }

    @Override
    public void handleUpdateTag(@NotNull ValueInput input) {
        loadAdditional(input);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // ClientboundBlockEntityDataPacket.create takes its payload from getUpdateTag, so each
        // sendBlockUpdated call delivers the same full data.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
