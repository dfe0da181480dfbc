/*
 * Runs a two-block sliding door whose lower half alone holds a block entity carrying factory
 * settings, redstone mode and access level, with a built-in descriptor supplying defaults wherever
 * those settings are absent. Hand use, access cards, digicodes and redstone all end in
 * setDoorOpen, which writes matching OPEN and POWERED values to both halves and then, once, to a
 * matched double-door partner. Pairing combines a neighbour search by MdrDoubleDoorHelper with
 * descriptor and factory-setting comparisons. Selection and collision shapes are built from the
 * closed door shape moved by the slide progress: the block entity's animated value on the client,
 * or 0/1 from OPEN elsewhere.
 */
package dev.callazo.malisisdoorsreborn.block.door;

import dev.callazo.malisisdoorsreborn.access.AccessCardDoorTarget;
import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.blockentity.door.SlidingDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;
import dev.callazo.malisisdoorsreborn.common.MdrDoubleDoorHelper;
import dev.callazo.malisisdoorsreborn.common.MdrProximityHelper;
import dev.callazo.malisisdoorsreborn.common.MdrRedstoneBehaviour;
import dev.callazo.malisisdoorsreborn.door.SlidingDoorDescriptor;
import dev.callazo.malisisdoorsreborn.door.SlidingDoorMovement;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryAppearance;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmScrewdriverDoorTarget;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmScrewdriverMode;
import dev.callazo.malisisdoorsreborn.item.RedstoneSlidingDoorBlockItem;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import dev.callazo.malisisdoorsreborn.registry.MdrSounds;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SlidingDoorBlock extends DoorBlock implements EntityBlock, AccessCardDoorTarget, HbmScrewdriverDoorTarget {
    /**
     * Slide progress within this margin of 0 or 1 is treated as fully closed or fully open, so the
     * shape code compares against it instead of testing exact float values.
     */
    private static final float ANIMATION_EPSILON = 0.0001f;
    /**
     * Block.box takes sixteenths of a block, so each closed accordion shape is a full-height slab
     * 3 pixels thick against the facing side; for example NORTH covers z 13..16 across the whole
     * width.
     */
    private static final VoxelShape ACCORDION_CLOSED_NORTH = Block.box(0, 0, 13, 16, 16, 16);
    private static final VoxelShape ACCORDION_CLOSED_SOUTH = Block.box(0, 0, 0, 16, 16, 3);
    private static final VoxelShape ACCORDION_CLOSED_EAST = Block.box(0, 0, 0, 3, 16, 16);
    private static final VoxelShape ACCORDION_CLOSED_WEST = Block.box(13, 0, 0, 16, 16, 16);

    /**
     * Open accordion shapes are 3x3-pixel full-height posts in one corner of the closed slab;
     * getAccordionOpenShape picks the corner from facing and hinge.
     */
    private static final VoxelShape ACCORDION_OPEN_NORTH_LEFT = Block.box(13, 0, 13, 16, 16, 16);
    private static final VoxelShape ACCORDION_OPEN_NORTH_RIGHT = Block.box(0, 0, 13, 3, 16, 16);
    private static final VoxelShape ACCORDION_OPEN_SOUTH_LEFT = Block.box(0, 0, 0, 3, 16, 3);
    private static final VoxelShape ACCORDION_OPEN_SOUTH_RIGHT = Block.box(13, 0, 0, 16, 16, 3);
    private static final VoxelShape ACCORDION_OPEN_EAST_LEFT = Block.box(0, 0, 0, 3, 16, 3);
    private static final VoxelShape ACCORDION_OPEN_EAST_RIGHT = Block.box(0, 0, 13, 3, 16, 16);
    private static final VoxelShape ACCORDION_OPEN_WEST_LEFT = Block.box(13, 0, 13, 16, 16, 16);
    private static final VoxelShape ACCORDION_OPEN_WEST_RIGHT = Block.box(13, 0, 0, 16, 16, 3);
    /**
     * These boxes equal the closed accordion slabs, so adding one to the open post in
     * getCurtainSelectionShape makes the upper half of an open curtain select as the whole slab.
     */
    private static final VoxelShape CURTAIN_TOP_CAP_NORTH = Block.box(0, 0, 13, 16, 16, 16);
    private static final VoxelShape CURTAIN_TOP_CAP_SOUTH = Block.box(0, 0, 0, 16, 16, 3);
    private static final VoxelShape CURTAIN_TOP_CAP_EAST = Block.box(0, 0, 0, 3, 16, 16);
    private static final VoxelShape CURTAIN_TOP_CAP_WEST = Block.box(13, 0, 0, 16, 16, 16);

    /**
     * Built-in defaults for movement, slide distances, sounds and redstone behaviour, used
     * whenever the lower block entity has no factory settings; which descriptor this is also
     * decides whether redstone modes, access control and proximity detection apply.
     */
    private final SlidingDoorDescriptor descriptor;

    public SlidingDoorBlock(SlidingDoorDescriptor descriptor, BlockBehaviour.Properties properties) {
        super(descriptor.blockSetType(), properties);
        this.descriptor = descriptor;
    }

    public SlidingDoorDescriptor descriptor() {
        return descriptor;
    }

    /**
     * Factory settings override the descriptor's movement. The switch has no default branch, so
     * every factory movement must be listed for it to compile; the ten non-sliding movements all
     * resolve to SINGLE_PANEL for shape purposes.
     */
    public SlidingDoorMovement getEffectiveMovement(@Nullable DoorFactorySettings settings) {
        if (settings == null)
            return descriptor.movement();
        return switch (settings.movement()) {
            case SLIDING_UP -> SlidingDoorMovement.SLIDING_UP;
            case SLIDING_UP_DOWN -> SlidingDoorMovement.SPLIT_VERTICAL;
            case SLIDING_LEFT_RIGHT -> SlidingDoorMovement.SLIDING_LEFT_RIGHT;
            case ACCORDION -> SlidingDoorMovement.ACCORDION;
            case CURTAIN -> SlidingDoorMovement.CURTAIN;
            case ROTATING, ROTATING_SPLIT, ROTATE_SLIDE, ROTATE_AROUND, SPINNING, VORTEX, VANISHING, DISINTEGRATING,
                    DISSOLVE, SLIDING_SIDEWAYS -> SlidingDoorMovement.SINGLE_PANEL;
        };
    }

    /**
     * With factory settings the distance depends only on the resolved movement, giving 1.8125
     * blocks for SLIDING_UP and 0.8125 (13/16) for every other movement; the descriptor's distance
     * is used only when settings are null.
     */
    public double getEffectiveSlideDistance(@Nullable DoorFactorySettings settings, SlidingDoorMovement movement) {
        if (settings == null)
            return descriptor.slideDistance();
        return switch (movement) {
            case SLIDING_UP -> 1.8125;
            case SPLIT_VERTICAL -> 0.8125;
            default -> 0.8125;
        };
    }

    /**
     * Factory doors split vertically move their upper half up by 0.8125; without settings the
     * descriptor's main slide distance doubles as the upper distance.
     */
    public double getEffectiveSplitVerticalUpperSlideDistance(@Nullable DoorFactorySettings settings) {
        return settings == null ? getSplitVerticalUpperSlideDistance()
                : 0.8125;
    }

    /**
     * The value is negative, meaning downward. Example with settings: a closed lower shape
     * reaching y 1.0 leaves a strip up to 1.0 - 0.8125 = 0.1875 in getSplitVerticalSelectionShape.
     */
    public double getEffectiveSplitVerticalLowerSlideDistance(@Nullable DoorFactorySettings settings) {
        return settings == null ? getSplitVerticalLowerSlideDistance()
                : -0.8125;
    }

    public double getSplitVerticalUpperSlideDistance() {
        return descriptor.slideDistance();
    }

    public double getSplitVerticalLowerSlideDistance() {
        return descriptor.splitVerticalLowerSlideDistance();
    }

    /**
     * INVISIBLE means no static block model is drawn for either half.
     */
    @Override
    @NotNull
    public RenderShape getRenderShape(@NotNull BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    @Nullable
    @SuppressWarnings("deprecation")
    public BlockState getStateForPlacement(@NotNull BlockPlaceContext context) {
        // The vanilla placement state is the starting point; a null state (door cannot be placed)
        // is passed on, and doors without access control keep the vanilla state as it is.
        BlockState state = super.getStateForPlacement(context);
        if (state == null || !supportsAccessControl())
            return state;

        ItemStack stack = context.getItemInHand();
        // A stack carrying a non-default access level places the door closed and unpowered, in
        // line with onPlace and neighborChanged, which skip redstone handling for such doors.
        if (DoorAccessHelper.accessLevelFromStack(stack) != DoorAccessLevel.DEFAULT)
            return state
                    .setValue(BlockStateProperties.OPEN, false)
                    .setValue(BlockStateProperties.POWERED, false);

        // Otherwise the initial OPEN follows the stack's redstone mode: with the clicked position
        // or the block above powered, DEFAULT, REDSTONE_ONLY and OPEN_WHEN_POWERED place it open,
        // while ALWAYS_IGNORE and CLOSE_WHEN_POWERED place it closed; POWERED records the real
        // signal in both cases.
        DoorRedstoneMode mode = RedstoneSlidingDoorBlockItem.redstoneModeFromStack(stack);
        boolean powered = hasDoorSignal(context.getLevel(), context.getClickedPos());
        boolean open = switch (mode) {
            case DEFAULT, REDSTONE_ONLY, OPEN_WHEN_POWERED -> powered;
            case ALWAYS_IGNORE, CLOSE_WHEN_POWERED -> false;
        };
        return state
                .setValue(BlockStateProperties.OPEN, open)
                .setValue(BlockStateProperties.POWERED, powered);
    }

    @Override
    @NotNull
    public InteractionResult useWithoutItem(@NotNull BlockState state, @NotNull Level level,
            @NotNull BlockPos pos, @NotNull Player player, @NotNull BlockHitResult hit) {
        // Either half may be clicked; every check and write below works on the lower half, where
        // the block entity and settings live.
        BlockPos lowerPos = normaliseLowerPos(state, pos);

        // The client answers SUCCESS without deciding anything; the toggle itself happens on the
        // server, whose block updates then reach the client.
        if (level.isClientSide())
            return InteractionResult.SUCCESS;

        BlockState lower = level.getBlockState(lowerPos);
        if (lower.getBlock() instanceof SlidingDoorBlock door) {
            // A player the access level rejects is shown the required level and the click is
            // consumed, so no other handling happens.
            if (door.supportsAccessControl()
                    && level.getBlockEntity(lowerPos) instanceof SlidingDoorBlockEntity accessDoor
                    && !DoorAccessHelper.canOpen(player, accessDoor)) {
                DoorAccessHelper.showAccessLevel(player, accessDoor.getAccessLevel());
                return InteractionResult.CONSUME;
            }
            // Hand use is passed on when the redstone behaviour forbids it or redstone currently
            // locks it, unless the door has a non-default access level that this player satisfies.
            if (!isHandOpeningAllowed(level, lowerPos) && !door.isAuthorisedAccessUse(player, level, lowerPos))
                return InteractionResult.PASS;
            // REDSTONE_ONLY doors of the redstone-capable descriptors swallow the click without
            // toggling.
            if (!door.canManualToggle(level, lowerPos))
                return InteractionResult.CONSUME;
            // A closed door with a keycode can only be opened through tryOpenWithDigicode; by hand
            // it can still be closed.
            if (!lower.getValue(BlockStateProperties.OPEN) && door.hasKeycode(level, lowerPos))
                return InteractionResult.CONSUME;

            // Toggles both halves and, through the double-door step in setDoorOpen, the matched
            // partner too.
            door.setDoorOpen(level, lowerPos, !lower.getValue(BlockStateProperties.OPEN), player, true);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPlace(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos,
            @NotNull BlockState oldState, boolean isMoving) {
        // Redstone sync runs on the server only; clients receive the resulting states.
        if (level.isClientSide())
            return;

        // setDoorOpen and setDoorPowered rewrite this block with new property values, which calls
        // onPlace again with an old state of the same block; returning here keeps those writes
        // from re-running the redstone sync.
        if (state.getBlock() == oldState.getBlock())
            return;

        // Only a real placement or replacement by a different block reaches the vanilla onPlace
        // handling.
        super.onPlace(state, level, pos, oldState, isMoving);

        BlockPos lowerPos = normaliseLowerPos(state, pos);
        BlockState lower = level.getBlockState(lowerPos);
        // When the lower half is placed first, its upper half is not there yet, so setDoorPowered
        // and setDoorOpen (which need both halves) write nothing; the sync takes effect when the
        // upper half's own onPlace runs.
        if (!(lower.getBlock() instanceof SlidingDoorBlock door))
            return;

        BlockPos upperPos = lowerPos.above();
        // A signal reaching either half powers the whole door.
        boolean powered = level.hasNeighborSignal(lowerPos) || level.hasNeighborSignal(upperPos);
        // Doors with a non-default access level skip redstone entirely, so not even POWERED is
        // updated for them.
        if (door.supportsAccessControl()
                && level.getBlockEntity(lowerPos) instanceof SlidingDoorBlockEntity accessDoor
                && accessDoor.getAccessLevel() != DoorAccessLevel.DEFAULT)
            return;

        // Both values are read before any write, so the open target below is computed from the
        // state as it stood before this sync.
        boolean wasPowered = lower.getValue(BlockStateProperties.POWERED);
        boolean wasOpen = lower.getValue(BlockStateProperties.OPEN);
        if (powered != wasPowered)
            door.setDoorPowered(level, lowerPos, powered);
        // A keycode, or a behaviour that disallows redstone opening, stops here after POWERED has
        // already been recorded.
        if (door.hasKeycode(level, lowerPos)
                || !door.redstoneBehaviour(level, lowerPos).redstoneOpeningAllowed())
            return;

        // Example: a REDSTONE_ONLY door placed next to an active signal has wasOpen false and
        // powered true, so the target is true and the door opens together with its partner.
        boolean targetOpen = door.redstoneTarget(level, lowerPos, wasOpen, powered);
        if (targetOpen != wasOpen)
            door.setDoorOpen(level, lowerPos, targetOpen, null, true);
    }

    @Override
    public void neighborChanged(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos,
            @NotNull Block neighborBlock, @Nullable Orientation orientation, boolean isMoving) {
        if (level.isClientSide())
            return;

        // Either half can receive the update; the door is handled from its lower half.
        BlockPos lowerPos = normaliseLowerPos(state, pos);
        BlockState lower = level.getBlockState(lowerPos);
        if (!(lower.getBlock() instanceof SlidingDoorBlock door))
            return;

        BlockPos upperPos = lowerPos.above();
        // The combined signal of both halves is compared with the stored POWERED value.
        boolean powered = level.hasNeighborSignal(lowerPos) || level.hasNeighborSignal(upperPos);
        boolean wasPowered = lower.getValue(BlockStateProperties.POWERED);
        boolean wasOpen = lower.getValue(BlockStateProperties.OPEN);
        // Same access-level exemption as onPlace, checked before POWERED is touched.
        if (door.supportsAccessControl()
                && level.getBlockEntity(lowerPos) instanceof SlidingDoorBlockEntity accessDoor
                && accessDoor.getAccessLevel() != DoorAccessLevel.DEFAULT)
            return;
        // Only a change of the combined signal acts, so repeated updates at an unchanged power
        // level leave a hand-toggled door alone.
        if (powered == wasPowered)
            return;

        door.setDoorPowered(level, lowerPos, powered);
        // A keycode or a behaviour without redstone opening keeps the door where it is; only
        // POWERED follows the signal.
        if (door.hasKeycode(level, lowerPos)
                || !door.redstoneBehaviour(level, lowerPos).redstoneOpeningAllowed())
            return;

        // Example: at power loss an open REDSTONE_ONLY door gets target false and closes, while an
        // open OPEN_WHEN_POWERED door keeps target true and stays open.
        boolean targetOpen = door.redstoneTarget(level, lowerPos, wasOpen, powered);
        if (targetOpen != wasOpen)
            door.setDoorOpen(level, lowerPos, targetOpen, null, true);
    }

    /**
     * Vanilla doors treat OPEN as the whole door. For sliding sections we deliberately update both halves so
     * right-click/redstone/digicode all move the complete door instead of only the interacted half.
     */
    @SuppressWarnings("deprecation")
    public void setDoorOpen(@NotNull Level level, @NotNull BlockPos lowerPos, boolean open, @Nullable Entity actor,
            boolean updateDoubleDoor) {
        // lowerPos must be the lower half. Nothing happens when it holds no sliding door.
        BlockState lower = level.getBlockState(lowerPos);
        if (!(lower.getBlock() instanceof SlidingDoorBlock door))
            return;

        // An unchanged OPEN value returns early, so no sound or game event repeats and a partner
        // already in the target state is not touched again.
        if (lower.getValue(BlockStateProperties.OPEN) == open)
            return;

        // The sound is resolved by the door found at lowerPos from its own factory settings;
        // setDoorOpenSingle then writes only when both halves are this block.
        setDoorOpenSingle(level, lowerPos, open, actor, door.resolveDoorSound(level, lowerPos, open));
        if (!updateDoubleDoor)
            return;

        // The partner call passes false, so the partner does not search for its own partner and
        // the recursion stops after one step.
        BlockPos other = findMatchingDoubleDoor(level, lowerPos, lower);
        if (other != null)
            door.setDoorOpen(level, other, open, actor, false);
    }

    @SuppressWarnings("deprecation")
    private void setDoorOpenSingle(@NotNull Level level, @NotNull BlockPos lowerPos, boolean open,
            @Nullable Entity actor, @Nullable SoundEvent sound) {
        // Both halves get the same OPEN value and a freshly read POWERED value, keeping the two
        // block states in step.
        BlockPos upperPos = lowerPos.above();
        BlockState lower = level.getBlockState(lowerPos);
        BlockState upper = level.getBlockState(upperPos);
        // When either half is missing or belongs to another block, nothing is written, so the door
        // is never left half updated.
        if (lower.getBlock() != this || upper.getBlock() != this)
            return;

        lower = lower.setValue(BlockStateProperties.OPEN, open);
        upper = upper.setValue(BlockStateProperties.OPEN, open);
        boolean powered = level.hasNeighborSignal(lowerPos) || level.hasNeighborSignal(upperPos);
        lower = lower.setValue(BlockStateProperties.POWERED, powered);
        upper = upper.setValue(BlockStateProperties.POWERED, powered);

        // Flag 3 combines Block.UPDATE_NEIGHBORS and Block.UPDATE_CLIENTS, so neighbours are
        // notified and clients receive the new states.
        level.setBlock(lowerPos, lower, 3);
        level.setBlock(upperPos, upper, 3);
        // The game event is attributed to the actor, which is null when redstone moved the door.
        level.gameEvent(actor, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, lowerPos);

        // A null sound, such as the SILENT factory choice, plays nothing; the null player argument
        // sends the sound to every nearby player, the actor included.
        if (sound != null)
            level.playSound(null, lowerPos, sound, SoundSource.BLOCKS, 1.0f, 1.0f);
    }

    @SuppressWarnings("deprecation")
    private void setDoorPowered(@NotNull Level level, @NotNull BlockPos lowerPos, boolean powered) {
        // Writes POWERED on both halves and leaves OPEN as it is; like setDoorOpenSingle it does
        // nothing unless both halves are this block.
        BlockPos upperPos = lowerPos.above();
        BlockState lower = level.getBlockState(lowerPos);
        BlockState upper = level.getBlockState(upperPos);
        if (lower.getBlock() != this || upper.getBlock() != this)
            return;

        level.setBlock(lowerPos, lower.setValue(BlockStateProperties.POWERED, powered), 3);
        level.setBlock(upperPos, upper.setValue(BlockStateProperties.POWERED, powered), 3);
    }

    /**
     * Digicodes open the whole door, including its double-door pair, when the keycode matches.
     */
    @SuppressWarnings("deprecation")
    public void tryOpenWithDigicode(@NotNull ServerLevel level, @NotNull BlockPos pos,
            @NotNull Player player, @NotNull String keycode) {
        // pos may be either half of the door.
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof SlidingDoorBlock))
            return;

        BlockPos lowerPos = normaliseLowerPos(state, pos);
        BlockState lower = level.getBlockState(lowerPos);
        if (!(lower.getBlock() instanceof SlidingDoorBlock door))
            return;
        // Only opens: an already open door is left alone, so a code never closes a door.
        if (lower.getValue(BlockStateProperties.OPEN))
            return;
        // The same redstone lock that applies to hand use applies here.
        if (!door.isHandOpeningAllowed(level, lowerPos))
            return;

        // Only doors with factory settings carry a keycode; without settings or without a keycode
        // the door never opens this way, and the match is exact string equality.
        DoorFactorySettings settings = factorySettings(level, lowerPos);
        if (settings == null || !settings.hasKeycode() || !settings.keycode().equals(keycode))
            return;

        door.setDoorOpen(level, lowerPos, true, player, true);
    }

    /**
     * Factory settings decide when present; without them only AIRLOCK_DOOR uses proximity
     * detection.
     */
    public boolean isProximityDetectionEnabled(SlidingDoorBlockEntity blockEntity) {
        DoorFactorySettings settings = blockEntity.factorySettings();
        return settings != null ? settings.proximityDetection() : descriptor == SlidingDoorDescriptor.AIRLOCK_DOOR;
    }

    /**
     * The door's facing and a range of 2.0 are handed to MdrProximityHelper, which decides what
     * counts as near.
     */
    public boolean isPlayerNearProximitySensor(ServerLevel level, BlockPos lowerPos, BlockState lowerState) {
        Direction facing = lowerState.getValue(BlockStateProperties.HORIZONTAL_FACING);
        return MdrProximityHelper.isPlayerNear(level, lowerPos, facing, 2.0);
    }

    /**
     * False for doors without factory settings, which cannot hold a keycode.
     */
    private boolean hasKeycode(BlockGetter level, BlockPos lowerPos) {
        DoorFactorySettings settings = factorySettings(level, lowerPos);
        return settings != null && settings.hasKeycode();
    }

    /**
     * Factory settings win over the descriptor's redstone behaviour.
     */
    public MdrRedstoneBehaviour redstoneBehaviour(BlockGetter level, BlockPos lowerPos) {
        DoorFactorySettings settings = factorySettings(level, lowerPos);
        return settings != null ? settings.redstoneBehaviour() : descriptor.redstoneBehaviour();
    }

    /**
     * Same test as isDoorOrPairPowered: a signal on either half of this door or of its matched
     * partner.
     */
    public boolean isHeldOpenByRedstone(Level level, BlockPos lowerPos) {
        return isDoorOrPairPowered(level, lowerPos);
    }

    /**
     * The partner lookup only runs when this door has no signal of its own.
     */
    public boolean isDoorOrPairPowered(Level level, BlockPos lowerPos) {
        if (hasDoorSignal(level, lowerPos))
            return true;

        BlockState lower = level.getBlockState(lowerPos);
        BlockPos pairedPos = findMatchingDoubleDoor(level, lowerPos, lower);
        return pairedPos != null && hasDoorSignal(level, pairedPos);
    }

    /**
     * Takes the lower position and checks it and the block above, so a signal to either half
     * counts.
     */
    private static boolean hasDoorSignal(Level level, BlockPos lowerPos) {
        return level.hasNeighborSignal(lowerPos)
                || level.hasNeighborSignal(lowerPos.above());
    }

    /**
     * Refused outright when the behaviour forbids hand opening; otherwise, when redstone locks
     * hand opening, refused while this door or its partner is powered. Example: an unpowered door
     * whose partner is powered is locked under such a behaviour.
     */
    private boolean isHandOpeningAllowed(Level level, BlockPos lowerPos) {
        MdrRedstoneBehaviour behaviour = redstoneBehaviour(level, lowerPos);
        if (!behaviour.handOpeningAllowed())
            return false;
        return !behaviour.redstoneLocksHandOpening() || !isRedstoneLocked(level, lowerPos);
    }

    /**
     * Locked when this door or its matched double-door partner receives a signal on either half.
     */
    private boolean isRedstoneLocked(Level level, BlockPos lowerPos) {
        if (hasDoorSignal(level, lowerPos))
            return true;

        BlockState lower = level.getBlockState(lowerPos);
        BlockPos pairedPos = findMatchingDoubleDoor(level, lowerPos, lower);
        return pairedPos != null && hasDoorSignal(level, pairedPos);
    }

    /**
     * Without settings the descriptor's open or close sound is used. With settings, WOOD, IRON and
     * RUSTY have separate opening and closing sounds, the other choices play one sound both ways,
     * and SILENT gives null so no sound plays.
     */
    @Nullable
    private SoundEvent resolveDoorSound(Level level, BlockPos lowerPos, boolean open) {
        DoorFactorySettings settings = factorySettings(level, lowerPos);
        if (settings == null)
            return open ? descriptor.openSound() : descriptor.closeSound();
        return switch (settings.sound()) {
            case WOOD -> open ? SoundEvents.WOODEN_DOOR_OPEN : SoundEvents.WOODEN_DOOR_CLOSE;
            case IRON -> open ? SoundEvents.IRON_DOOR_OPEN : SoundEvents.IRON_DOOR_CLOSE;
            case PNEUMATIC -> MdrSounds.PNEUMATIC_DOOR.get();
            case BLAST -> MdrSounds.BLAST_DOOR.get();
            case SLIDING -> MdrSounds.SLIDING_DOOR.get();
            case JAIL -> MdrSounds.JAIL_DOOR.get();
            case BOSTWICK_GATE -> MdrSounds.BOSTWICK_GATE.get();
            case SHOJI -> MdrSounds.SHOJI_DOOR.get();
            case CURTAIN -> MdrSounds.CURTAIN.get();
            case RUSTY -> open ? MdrSounds.RUSTY_DOOR_OPENING.get() : MdrSounds.RUSTY_DOOR_CLOSING.get();
            case GARAGE -> MdrSounds.GARAGE_DOOR.get();
            case CREAKING -> MdrSounds.CREAKING_DOOR.get();
            case SEALED -> MdrSounds.SEALED.get();
            case SILENT -> null;
        };
    }

    /**
     * Only the lower half has a block entity (see newBlockEntity), so callers pass the lower
     * position; any other position gives null, which callers read as using the descriptor's
     * defaults.
     */
    @Nullable
    private static DoorFactorySettings factorySettings(BlockGetter level, BlockPos lowerPos) {
        BlockEntity blockEntity = level.getBlockEntity(lowerPos);
        if (blockEntity instanceof SlidingDoorBlockEntity slidingDoor)
            return slidingDoor.factorySettings();
        return null;
    }

    /**
     * Finds the lower half of the paired door of a double door, if pairing is allowed and the factory settings of
     * both doors match.
     */
    @SuppressWarnings("deprecation")
    @Nullable
    private static BlockPos findMatchingDoubleDoor(Level level, BlockPos lowerPos, BlockState lower) {
        // Pairing is off when this door's factory settings disable double doors; doors without
        // settings allow it.
        if (!allowsDoubleDoorPairing(level, lowerPos))
            return null;

        // Only vertical sliders use hinge-agnostic pairing; other movements keep strict hinge pairing.
        MdrDoubleDoorHelper.PairingMode pairingMode = usesHingeAgnosticDoubleDoorPairing(level, lowerPos, lower)
                ? MdrDoubleDoorHelper.PairingMode.RELAXED_HORIZONTAL
                : MdrDoubleDoorHelper.PairingMode.STRICT_HINGE;
        // MdrDoubleDoorHelper searches the neighbours; the predicate compares descriptor movements
        // only, so the factory-level comparison still follows.
        BlockPos pairedPos = MdrDoubleDoorHelper.findMatchingLowerDoor(
                level,
                lowerPos,
                lower,
                SlidingDoorBlock::isMatchingDoubleDoor,
                pairingMode);
        if (pairedPos == null)
            return null;
        // Example: two factory doors with the same movement and appearance where one has
        // doubleDoor off fail here, so neither toggles the other.
        return hasMatchingFactoryPairingMode(level, lowerPos, pairedPos) ? pairedPos : null;
    }

    /**
     * Render-side lookup of the neighbouring door of a vertical double slider.
     */
    @SuppressWarnings("deprecation")
    @Nullable
    public static BlockPos findVerticalDoubleDoorForRender(Level level, BlockPos lowerPos, BlockState lower) {
        // Only doors whose resolved movement is SLIDING_UP or SPLIT_VERTICAL get a render partner.
        if (!usesHingeAgnosticDoubleDoorPairing(level, lowerPos, lower))
            return null;
        if (!allowsDoubleDoorPairing(level, lowerPos))
            return null;

        // Try the side given by the hinge first, then the opposite side.
        Direction preferredSide = lower.getValue(BlockStateProperties.DOOR_HINGE) == DoorHingeSide.LEFT
                ? lower.getValue(BlockStateProperties.HORIZONTAL_FACING).getClockWise()
                : lower.getValue(BlockStateProperties.HORIZONTAL_FACING).getCounterClockWise();
        // Example: facing NORTH with a LEFT hinge looks EAST first, then WEST; a RIGHT hinge
        // reverses that order.
        BlockPos preferred = findVerticalRenderCandidate(level, lowerPos, lower, preferredSide);
        if (preferred != null)
            return preferred;
        return findVerticalRenderCandidate(level, lowerPos, lower, preferredSide.getOpposite());
    }

    @Nullable
    private static BlockPos findVerticalRenderCandidate(Level level, BlockPos lowerPos, BlockState source, Direction side) {
        // The candidate must be the very same block, a lower half with the same facing and an
        // upper half of that block above it, and must then pass the descriptor and factory-setting
        // checks.
        BlockPos candidatePos = lowerPos.relative(side);
        BlockState candidate = level.getBlockState(candidatePos);
        if (candidate.getBlock() != source.getBlock())
            return null;
        if (!candidate.hasProperty(DoorBlock.HALF) || candidate.getValue(DoorBlock.HALF) != DoubleBlockHalf.LOWER)
            return null;
        if (!candidate.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                || candidate.getValue(BlockStateProperties.HORIZONTAL_FACING) != source.getValue(BlockStateProperties.HORIZONTAL_FACING))
            return null;
        BlockState candidateUpper = level.getBlockState(candidatePos.above());
        if (candidateUpper.getBlock() != source.getBlock())
            return null;
        if (!candidateUpper.hasProperty(DoorBlock.HALF) || candidateUpper.getValue(DoorBlock.HALF) != DoubleBlockHalf.UPPER)
            return null;
        if (!isMatchingDoubleDoor(source, candidate))
            return null;
        // Factory settings are compared last, after every cheaper block-state test has passed.
        return hasMatchingFactoryPairingMode(level, lowerPos, candidatePos) ? candidatePos : null;
    }

    /**
     * Movement is resolved from this door's own settings; blocks that are not sliding doors return
     * false.
     */
    private static boolean usesHingeAgnosticDoubleDoorPairing(BlockGetter level, BlockPos lowerPos, BlockState lower) {
        if (!(lower.getBlock() instanceof SlidingDoorBlock door))
            return false;

        DoorFactorySettings settings = factorySettings(level, lowerPos);
        SlidingDoorMovement movement = door.getEffectiveMovement(settings);
        return movement == SlidingDoorMovement.SLIDING_UP
                || movement == SlidingDoorMovement.SPLIT_VERTICAL;
    }

    /**
     * No settings means pairing is allowed; with settings the doubleDoor flag decides.
     */
    private static boolean allowsDoubleDoorPairing(BlockGetter level, BlockPos lowerPos) {
        DoorFactorySettings settings = factorySettings(level, lowerPos);
        return settings == null || settings.doubleDoor();
    }

    /**
     * Both doors must agree on the factory side before they act as one door, so mismatched factory
     * doors next to each other stay independent.
     */
    private static boolean hasMatchingFactoryPairingMode(BlockGetter level, BlockPos sourcePos, BlockPos candidatePos) {
        DoorFactorySettings sourceSettings = factorySettings(level, sourcePos);
        DoorFactorySettings candidateSettings = factorySettings(level, candidatePos);
        // True only when both settings are null; exactly one null never matches.
        if (sourceSettings == null || candidateSettings == null)
            return sourceSettings == candidateSettings;

        // Otherwise both must enable doubleDoor and agree on factory movement, appearance and
        // external appearance id.
        if (!sourceSettings.doubleDoor() || !candidateSettings.doubleDoor())
            return false;
        if (sourceSettings.movement() != candidateSettings.movement())
            return false;
        if (sourceSettings.appearance() != candidateSettings.appearance())
            return false;
        if (!sourceSettings.externalAppearanceId().equals(candidateSettings.externalAppearanceId()))
            return false;
        // A CUSTOM appearance without an external appearance must also share the material profile;
        // other appearances match here.
        return sourceSettings.appearance() != DoorFactoryAppearance.CUSTOM
                || sourceSettings.hasExternalAppearance()
                || sourceSettings.materialProfile().equals(candidateSettings.materialProfile());
    }

    /**
     * Compares descriptor movements only, so different descriptors with the same movement match;
     * factory overrides are compared by hasMatchingFactoryPairingMode.
     */
    private static boolean isMatchingDoubleDoor(BlockState source, BlockState candidate) {
        if (!(source.getBlock() instanceof SlidingDoorBlock sourceDoor)
                || !(candidate.getBlock() instanceof SlidingDoorBlock candidateDoor))
            return false;
        return sourceDoor.descriptor.movement() == candidateDoor.descriptor.movement();
    }

    /**
     * Maps an upper half to the block below; the state must have the HALF property.
     */
    public static BlockPos normaliseLowerPos(BlockState state, BlockPos pos) {
        return state.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER ? pos : pos.below();
    }

    @Override
    @NotNull
    public VoxelShape getShape(@NotNull BlockState state, @NotNull BlockGetter level,
            @NotNull BlockPos pos, @NotNull CollisionContext ctx) {
        // In Create contraption worlds only the supported horizontal movements get a moved shape;
        // the others keep the vanilla door shape.
        if (isCreateContraptionWorld(level)) {
            // Settings are read at the lower half whichever half is being shaped.
            DoorFactorySettings settings = factorySettings(level, normaliseLowerPos(state, pos));
            SlidingDoorMovement movement = getEffectiveMovement(settings);
            if (!isCreateSupportedHorizontalMovement(movement))
                return super.getShape(state, level, pos, ctx);

            // Outside a client level the slide is 1 or 0 from OPEN; a client level reads the block
            // entity's animated slide.
            float slide = getSlideForShape(level, pos, state);
            VoxelShape base = super.getShape(forceClosed(state), level, pos, ctx);
            double slideDistance = getEffectiveSlideDistance(settings, movement);
            // The accordion returns its settled shape even inside a contraption; base and distance
            // are only used by the moving cases below.
            if (movement == SlidingDoorMovement.ACCORDION)
                return getAccordionSettledShape(state);
            if (movement == SlidingDoorMovement.SLIDING_LEFT_RIGHT)
                return getSlidingLeftRightSelectionShape(state, base, slideDistance, slide);

            // Example: SINGLE_PANEL with factory settings at slide 0.5 gives off = 0.5 * 0.8125 =
            // 0.40625; facing NORTH with a LEFT hinge slides WEST, so the closed slab moves
            // -0.40625 along x.
            double off = slide * slideDistance;
            Direction slideDir = getSlideDirection(state);
            return base.move(off * slideDir.getStepX(), 0, off * slideDir.getStepZ());
        }

        // On the client the outline follows the slide progress stored in the lower block entity.
        if (level instanceof Level lvl && lvl.isClientSide()) {
            float slide = getClientSlide(level, pos, state);
            // No outline while the door is between states; past this point slide is at most the
            // epsilon with the door closed, or at least 1 minus the epsilon with it open.
            if (shouldHideSelectionOutline(state, slide))
                return Shapes.empty();
            DoorFactorySettings settings = factorySettings(level, normaliseLowerPos(state, pos));
            SlidingDoorMovement movement = getEffectiveMovement(settings);
            // Accordion and curtain outlines depend only on OPEN and hinge, never on slide
            // progress.
            if (movement == SlidingDoorMovement.ACCORDION)
                return getAccordionSettledShape(state);
            if (movement == SlidingDoorMovement.CURTAIN)
                return getCurtainSelectionShape(state);

            // A settled closed door gets the vanilla closed shape.
            if (slide <= ANIMATION_EPSILON)
                return super.getShape(forceClosed(state), level, pos, ctx);

            // Start from the closed door shape and move it by the current slide progress.
            VoxelShape base = super.getShape(forceClosed(state), level, pos, ctx);
            double slideDistance = getEffectiveSlideDistance(settings, movement);
            // Example with factory settings: the upper half selects y 0.8125..2.8125 and the lower
            // half selects nothing.
            if (movement == SlidingDoorMovement.SLIDING_UP) {
                return getSlidingUpSelectionShape(state, base, slideDistance);
            }
            // The two halves use separate distances: the upper moves up, the lower keeps a
            // shortened strip.
            if (movement == SlidingDoorMovement.SPLIT_VERTICAL) {
                return getSplitVerticalSelectionShape(state, base,
                        getEffectiveSplitVerticalUpperSlideDistance(settings),
                        getEffectiveSplitVerticalLowerSlideDistance(settings));
            }
            if (movement == SlidingDoorMovement.SLIDING_LEFT_RIGHT)
                return getSlidingLeftRightSelectionShape(state, base, slideDistance, slide);

            // Any remaining movement slides the closed slab sideways by slide times the distance,
            // in the direction given by getSlideDirection.
            double off = slide * slideDistance;
            Direction slideDir = getSlideDirection(state);
            return base.move(off * slideDir.getStepX(), 0, off * slideDir.getStepZ());
        }
        // On the server and for getters that are not client levels, the vanilla door shape for the
        // current state is returned with no sliding offset.
        return super.getShape(state, level, pos, ctx);
    }

    @Override
    @NotNull
    public VoxelShape getCollisionShape(@NotNull BlockState state, @NotNull BlockGetter level,
            @NotNull BlockPos pos, @NotNull CollisionContext ctx) {
        // Collision shapes also serve the server, where the slide is 0 or 1 from OPEN, so server
        // collision jumps straight between closed and open.
        DoorFactorySettings settings = factorySettings(level, normaliseLowerPos(state, pos));
        SlidingDoorMovement movement = getEffectiveMovement(settings);
        // Accordion and curtain collide with their settled shapes straight from OPEN, without any
        // animation.
        if (movement == SlidingDoorMovement.ACCORDION)
            return getAccordionSettledShape(state);
        if (movement == SlidingDoorMovement.CURTAIN)
            return getCurtainSettledShape(state);

        float slide = getSlideForShape(level, pos, state);
        // The closed slab comes from a getter without the door: on the client, getShape hides the
        // outline of a door that has slid, which would leave no slab to move.
        VoxelShape base = super.getCollisionShape(forceClosed(state), EmptyBlockGetter.INSTANCE, pos, ctx);
        // A closed door collides with the plain closed slab.
        if (slide <= ANIMATION_EPSILON)
            return base;

        // Example SLIDING_UP with settings at slide 1: off is 1.8125, so each half's slab moves up
        // 1.8125, out of its own block space.
        double off = slide * getEffectiveSlideDistance(settings, movement);
        if (movement == SlidingDoorMovement.SLIDING_UP)
            return base.move(0, off, 0);
        // Split vertical: the lower half stops colliding as soon as it moves, and the upper half
        // moves by the upper distance times slide.
        if (movement == SlidingDoorMovement.SPLIT_VERTICAL) {
            boolean upper = state.getValue(DoorBlock.HALF) == DoubleBlockHalf.UPPER;
            return upper ? base.move(0, getEffectiveSplitVerticalUpperSlideDistance(settings) * slide, 0) : Shapes.empty();
        }
        // Left-right doors have no collision at all once slide passes the epsilon.
        if (movement == SlidingDoorMovement.SLIDING_LEFT_RIGHT) {
            return Shapes.empty();
        }

        // In a Create contraption world the moved slab is returned without clipping.
        if (isCreateContraptionWorld(level) && isCreateSupportedHorizontalMovement(movement)) {
            Direction slideDir = getSlideDirection(state);
            return base.move(off * slideDir.getStepX(), 0, off * slideDir.getStepZ());
        }

        // Elsewhere the moved slab is cut to the unit cube. Example: a 16-pixel-wide slab moved
        // 0.8125 sideways keeps only 0.1875 of its width inside the block, and moved a full block
        // or more it becomes empty.
        Direction slideDir = getSlideDirection(state);
        VoxelShape moved = base.move(off * slideDir.getStepX(), 0, off * slideDir.getStepZ());
        return Shapes.joinUnoptimized(moved, Shapes.block(), BooleanOp.AND).optimize();
    }

    /**
     * Splits the closed door shape into two half panels and moves them apart by the slide progress.
     */
    private VoxelShape getSlidingLeftRightSelectionShape(BlockState state, VoxelShape base,
            double fullDoorSlideDistance, float slide) {
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        // A north/south-facing panel is wide in X, so its halves move along X.
        boolean widthOnX = facing.getAxis() == Direction.Axis.Z;
        // Each half is 0.5 wide and moves max(0, distance - 0.5). Example with 0.8125 at slide 1:
        // off is 0.3125, so the min half spans -0.3125..0.1875 and the max half 0.8125..1.3125.
        double off = slide * splitPanelSlideDistance(fullDoorSlideDistance);

        // The min-side half moves towards negative x or z and the max-side half the opposite way,
        // so they part symmetrically.
        VoxelShape minPanel = clipShape(base, widthOnX, true).move(
                widthOnX ? -off : 0,
                0,
                widthOnX ? 0 : -off);
        VoxelShape maxPanel = clipShape(base, widthOnX, false).move(
                widthOnX ? off : 0,
                0,
                widthOnX ? 0 : off);
        return Shapes.or(minPanel, maxPanel).optimize();
    }

    /**
     * Distances of 0.5 or less give 0, so the halves stay in place.
     */
    private static double splitPanelSlideDistance(double fullDoorSlideDistance) {
        return Math.max(0.0, fullDoorSlideDistance - 0.5);
    }

    /**
     * Each box is split at its own midpoint rather than the midpoint of the whole shape, and
     * pieces without positive size on all three axes are dropped.
     */
    private static VoxelShape clipShape(VoxelShape shape, boolean widthOnX, boolean minSidePanel) {
        VoxelShape clipped = Shapes.empty();
        for (AABB box : shape.toAabbs()) {
            AABB split = splitBox(box, widthOnX, minSidePanel);
            if (split.maxX > split.minX && split.maxY > split.minY && split.maxZ > split.minZ)
                clipped = Shapes.or(clipped, Shapes.create(split));
        }
        return clipped.optimize();
    }

    /**
     * widthOnX splits along x, otherwise along z; the other two axes keep the box's extent.
     */
    private static AABB splitBox(AABB box, boolean widthOnX, boolean minSidePanel) {
        if (widthOnX) {
            double midX = (box.minX + box.maxX) * 0.5;
            return minSidePanel
                    ? new AABB(box.minX, box.minY, box.minZ, midX, box.maxY, box.maxZ)
                    : new AABB(midX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ);
        }

        double midZ = (box.minZ + box.maxZ) * 0.5;
        return minSidePanel
                ? new AABB(box.minX, box.minY, box.minZ, box.maxX, box.maxY, midZ)
                : new AABB(box.minX, box.minY, midZ, box.maxX, box.maxY, box.maxZ);
    }

    /**
     * The empty collision context is passed because this override receives none.
     */
    @Override
    @NotNull
    public VoxelShape getInteractionShape(@NotNull BlockState state, @NotNull BlockGetter level,
            @NotNull BlockPos pos) {
        // Interaction uses the same shape as the selection outline.
        return getShape(state, level, pos, CollisionContext.empty());
    }

    /**
     * A state without OPEN counts as closed.
     */
    private static VoxelShape getAccordionSettledShape(BlockState state) {
        boolean open = state.hasProperty(BlockStateProperties.OPEN)
                && state.getValue(BlockStateProperties.OPEN);
        if (!open)
            return getAccordionClosedShape(state.getValue(BlockStateProperties.HORIZONTAL_FACING));

        // The open shape sits on the side given by the hinge.
        boolean hingeLeft = state.getValue(BlockStateProperties.DOOR_HINGE) == DoorHingeSide.LEFT;
        // Example: facing NORTH with a LEFT hinge gives the post at x 0..3, z 13..16 in pixels.
        return getAccordionOpenShape(state.getValue(BlockStateProperties.HORIZONTAL_FACING), hingeLeft);
    }

    /**
     * Curtains reuse the accordion slab and posts, so their collision equals the accordion's.
     */
    private static VoxelShape getCurtainSettledShape(BlockState state) {
        boolean open = state.hasProperty(BlockStateProperties.OPEN)
                && state.getValue(BlockStateProperties.OPEN);
        if (!open)
            return getAccordionClosedShape(state.getValue(BlockStateProperties.HORIZONTAL_FACING));

        boolean hingeLeft = state.getValue(BlockStateProperties.DOOR_HINGE) == DoorHingeSide.LEFT;
        return getAccordionOpenShape(state.getValue(BlockStateProperties.HORIZONTAL_FACING), hingeLeft);
    }

    /**
     * Only the upper half of an open curtain adds the top cap; every other case keeps the settled
     * shape.
     */
    private static VoxelShape getCurtainSelectionShape(BlockState state) {
        VoxelShape settledShape = getCurtainSettledShape(state);
        boolean open = state.hasProperty(BlockStateProperties.OPEN)
                && state.getValue(BlockStateProperties.OPEN);
        if (!open || state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.UPPER)
            return settledShape;

        return Shapes.or(settledShape, getCurtainTopCapShape(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
    }

    /**
     * The default branch serves NORTH; HORIZONTAL_FACING holds only horizontal directions.
     */
    private static VoxelShape getAccordionClosedShape(Direction facing) {
        return switch (facing) {
            case SOUTH -> ACCORDION_CLOSED_SOUTH;
            case EAST -> ACCORDION_CLOSED_EAST;
            case WEST -> ACCORDION_CLOSED_WEST;
            default -> ACCORDION_CLOSED_NORTH;
        };
    }

    /**
     * Example: SOUTH with a LEFT hinge gives the post at x 13..16, z 0..3 in pixels.
     */
    private static VoxelShape getAccordionOpenShape(Direction facing, boolean hingeLeft) {
        return switch (facing) {
            case SOUTH -> hingeLeft ? ACCORDION_OPEN_SOUTH_RIGHT : ACCORDION_OPEN_SOUTH_LEFT;
            case EAST -> hingeLeft ? ACCORDION_OPEN_EAST_LEFT : ACCORDION_OPEN_EAST_RIGHT;
            case WEST -> hingeLeft ? ACCORDION_OPEN_WEST_LEFT : ACCORDION_OPEN_WEST_RIGHT;
            default -> hingeLeft ? ACCORDION_OPEN_NORTH_RIGHT : ACCORDION_OPEN_NORTH_LEFT;
        };
    }

    /**
     * Same facing choice as getAccordionClosedShape.
     */
    private static VoxelShape getCurtainTopCapShape(Direction facing) {
        return switch (facing) {
            case SOUTH -> CURTAIN_TOP_CAP_SOUTH;
            case EAST -> CURTAIN_TOP_CAP_EAST;
            case WEST -> CURTAIN_TOP_CAP_WEST;
            default -> CURTAIN_TOP_CAP_NORTH;
        };
    }

    /**
     * Only the upper half selects; its box runs from min(slideDistance, 0.8125) to slideDistance +
     * 1 in its own coordinates. Example with 1.8125: y 0.8125..2.8125, keeping the closed
     * outline's width and depth.
     */
    private static VoxelShape getSlidingUpSelectionShape(BlockState state, VoxelShape base, double slideDistance) {
        if (state.getValue(DoorBlock.HALF) != DoubleBlockHalf.UPPER)
            return Shapes.empty();
        if (base.isEmpty())
            return Shapes.empty();

        AABB bounds = base.bounds();
        return Shapes.box(bounds.minX, Math.min(slideDistance, 0.8125),
                bounds.minZ, bounds.maxX, slideDistance + 1.0, bounds.maxZ);
    }

    /**
     * Upper half: a one-block box starting at upperSlideDistance, e.g. 0.8125..1.8125. Lower half:
     * a strip from the bottom to maxY plus lowerSlideDistance, held between 1/16 and 1, so a
     * distance of -1 leaves 1/16 rather than nothing.
     */
    private static VoxelShape getSplitVerticalSelectionShape(
            BlockState state,
            VoxelShape base,
            double upperSlideDistance,
            double lowerSlideDistance) {
        if (base.isEmpty())
            return Shapes.empty();

        AABB bounds = base.bounds();
        if (state.getValue(DoorBlock.HALF) == DoubleBlockHalf.UPPER)
            return Shapes.box(bounds.minX, upperSlideDistance, bounds.minZ,
                    bounds.maxX, upperSlideDistance + 1.0, bounds.maxZ);

        double stripHeight = Math.max(1.0 / 16.0, Math.min(1.0, bounds.maxY + lowerSlideDistance));
        return Shapes.box(bounds.minX, bounds.minY, bounds.minZ,
                bounds.maxX, stripHeight, bounds.maxZ);
    }

    /**
     * Movements given a moved shape inside a Create contraption world; the others keep the vanilla
     * shape there.
     */
    private static boolean isCreateSupportedHorizontalMovement(SlidingDoorMovement movement) {
        return movement == SlidingDoorMovement.ACCORDION
                || movement == SlidingDoorMovement.SINGLE_PANEL
                || movement == SlidingDoorMovement.SLIDING_LEFT_RIGHT;
    }

    /**
     * Compares fully qualified names while walking up the superclass chain, so subclasses of that
     * world class count as well.
     */
    private static boolean isCreateContraptionWorld(BlockGetter level) {
        // Create's class is optional for compile-time purposes, so avoid importing Create types into this block.
        for (Class<?> type = level.getClass(); type != null; type = type.getSuperclass()) {
            if ("com.simibubi.create.content.contraptions.ContraptionWorld".equals(type.getName()))
                return true;
        }
        return false;
    }

    /**
     * True while the animation has not yet reached the state's OPEN value: open with slide below 1
     * minus the epsilon, or closed with slide above the epsilon.
     */
    private static boolean shouldHideSelectionOutline(BlockState state, float slide) {
        if (!state.hasProperty(BlockStateProperties.OPEN))
            return false;

        boolean open = state.getValue(BlockStateProperties.OPEN);
        return open ? slide < 1.0f - ANIMATION_EPSILON : slide > ANIMATION_EPSILON;
    }

    /**
     * Example: facing NORTH gives WEST for a LEFT hinge and EAST for a RIGHT hinge.
     */
    private static Direction getSlideDirection(BlockState state) {
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        DoorHingeSide hinge = state.getValue(BlockStateProperties.DOOR_HINGE);
        return hinge == DoorHingeSide.LEFT ? facing.getCounterClockWise() : facing.getClockWise();
    }

    /**
     * The closed state is what every moving shape starts from, whatever the current OPEN value.
     */
    private static BlockState forceClosed(BlockState state) {
        return state.hasProperty(BlockStateProperties.OPEN)
                ? state.setValue(BlockStateProperties.OPEN, false)
                : state;
    }

    /**
     * Reads the slide from the lower block entity, and treats the door as closed (0) when that
     * block entity is absent.
     */
    private static float getClientSlide(BlockGetter level, BlockPos pos, BlockState state) {
        BlockPos bePos = state.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER ? pos : pos.below();
        BlockEntity be = level.getBlockEntity(bePos);
        if (be instanceof SlidingDoorBlockEntity doorBe)
            return doorBe.getSlideNoPartial();
        return 0.0f;
    }

    /**
     * Only client levels have animated progress; everything else snaps to OPEN.
     */
    private static float getSlideForShape(BlockGetter level, BlockPos pos, BlockState state) {
        if (level instanceof Level lvl && lvl.isClientSide())
            return getClientSlide(level, pos, state);
        return state.hasProperty(BlockStateProperties.OPEN)
                && state.getValue(BlockStateProperties.OPEN) ? 1.0f : 0.0f;
    }

    @Override
    @SuppressWarnings("deprecation")
    @NotNull
    public ItemStack getCloneItemStack(@NotNull LevelReader level, @NotNull BlockPos pos,
            @NotNull BlockState state, boolean includeData, @NotNull Player player) {
        // Both halves return the same stack, since everything copied comes from the lower block
        // entity.
        ItemStack stack = new ItemStack(this);
        BlockPos lowerPos = normaliseLowerPos(state, pos);
        DoorFactorySettings settings = factorySettings(level, lowerPos);
        if (settings != null) {
            DoorFactorySettings.writeToStack(stack, settings);
        }
        // Access-controlled doors also copy redstone mode and access settings, so a picked stack
        // places an equivalent door.
        if (supportsAccessControl()
                && level.getBlockEntity(lowerPos) instanceof SlidingDoorBlockEntity door) {
            RedstoneSlidingDoorBlockItem.setRedstoneMode(stack, door.getRedstoneMode());
            DoorAccessHelper.copyAccessSettingsToStack(stack, door);
        }
        return stack;
    }

    @Override
    public void setPlacedBy(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state,
            @Nullable LivingEntity placer, @NotNull ItemStack stack) {
        // The settings go to the lower block entity, the only one that exists, before the vanilla
        // call places the upper half, whose onPlace redstone sync reads them.
        BlockPos lowerPos = normaliseLowerPos(state, pos);
        // Server only; the stack's data is applied before any redstone sync reads it.
        if (!level.isClientSide() && level.getBlockEntity(lowerPos) instanceof SlidingDoorBlockEntity slidingDoor) {
            if (DoorFactorySettings.hasFactorySettings(stack)) {
                slidingDoor.setFactorySettings(DoorFactorySettings.readFromStack(stack));
            }
            // Only lab and factory descriptors store a redstone mode.
            if (supportsRedstoneBehaviour())
                slidingDoor.setRedstoneMode(RedstoneSlidingDoorBlockItem.redstoneModeFromStack(stack));
            if (supportsAccessControl())
                DoorAccessHelper.applyAccessSettingsFromStack(stack, slidingDoor);
        }
        super.setPlacedBy(level, pos, state, placer, stack);
    }

    @Override
    @NotNull
    public List<ItemStack> getDrops(@NotNull BlockState state, @NotNull LootParams.Builder builder) {
        if (!supportsAccessControl())
            return super.getDrops(state, builder);

        // Access-controlled doors drop one item, from the lower half only, carrying the factory
        // settings, redstone mode and access settings. The laboratory descriptor gives the
        // laboratory item and every other gives the factory item.
        if (state.getValue(DoorBlock.HALF) != DoubleBlockHalf.LOWER)
            return List.of();

        // The block entity comes from the loot context; without it the drop is a plain door item.
        BlockEntity blockEntity = builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        ItemStack stack = new ItemStack(descriptor == SlidingDoorDescriptor.LABORATORY_DOOR
                ? MdrItems.LABORATORY_DOOR.get()
                : MdrItems.FACTORY_DOOR.get());
        if (blockEntity instanceof SlidingDoorBlockEntity door) {
            DoorFactorySettings settings = door.factorySettings();
            if (settings != null)
                DoorFactorySettings.writeToStack(stack, settings);
            RedstoneSlidingDoorBlockItem.setRedstoneMode(stack, door.getRedstoneMode());
            DoorAccessHelper.copyAccessSettingsToStack(stack, door);
        }
        return List.of(stack);
    }

    @Override
    @NotNull
    /**
     * Handles an access card on the door: card handling first, then the door is toggled if the card holder may
     * open it.
     */
    public InteractionResult applyAccessCard(@NotNull Level level, @NotNull BlockPos pos,
            @NotNull BlockState state, @NotNull Player player, @NotNull ItemStack cardStack) {
        // Doors without access control leave the card to other handlers.
        if (!supportsAccessControl())
            return InteractionResult.PASS;

        BlockPos lowerPos = normaliseLowerPos(state, pos);
        if (!(level.getBlockEntity(lowerPos) instanceof SlidingDoorBlockEntity door))
            return InteractionResult.PASS;

        // The helper may handle the card itself; any result other than PASS ends here.
        InteractionResult accessResult = DoorAccessHelper.handleAccessCardUse(level, lowerPos, player, door, cardStack);
        if (accessResult != InteractionResult.PASS)
            return accessResult;

        if (!DoorAccessHelper.canOpen(player, door)) {
            DoorAccessHelper.showAccessLevel(player, door.getAccessLevel());
            return InteractionResult.CONSUME;
        }
        // Default-level doors still obey the hand-opening rules; with a non-default level, passing
        // the card check is enough.
        if (!isHandOpeningAllowed(level, lowerPos) && door.getAccessLevel() == DoorAccessLevel.DEFAULT)
            return InteractionResult.PASS;

        BlockState lower = level.getBlockState(lowerPos);
        // The same REDSTONE_ONLY and keycode rules as hand use follow.
        if (!canManualToggle(level, lowerPos))
            return InteractionResult.CONSUME;
        if (!lower.getValue(BlockStateProperties.OPEN) && hasKeycode(level, lowerPos))
            return InteractionResult.CONSUME;
        setDoorOpen(level, lowerPos, !lower.getValue(BlockStateProperties.OPEN), player, true);
        return InteractionResult.CONSUME;
    }

    @Override
    @NotNull
    /**
     * HBM screwdriver integration: cycles the redstone mode or the card levels; other modes return PASS.
     */
    public InteractionResult applyHbmScrewdriverMode(@NotNull Level level, @NotNull BlockPos pos,
            @NotNull BlockState state, @NotNull Player player, @NotNull HbmScrewdriverMode mode) {
        // Only access-controlled doors react to the screwdriver.
        if (!supportsAccessControl())
            return InteractionResult.PASS;

        // The switch has no default branch, so a new screwdriver mode has to be listed here.
        return switch (mode) {
            case CYCLE_REDSTONE_BEHAVIOUR -> cycleRedstoneModeWithScrewdriver(level, pos, state, player);
            case CYCLE_CARD_LEVELS -> cycleCardLevelModeWithScrewdriver(level, pos, state, player);
            case CYCLE_DOOR_SKIN, CYCLE_PULSE_DURATION, TOGGLE_DOOR_PLACEMENT -> InteractionResult.PASS;
        };
    }

    @NotNull
    private InteractionResult cycleRedstoneModeWithScrewdriver(@NotNull Level level, @NotNull BlockPos pos,
            @NotNull BlockState state, @NotNull Player player) {
        // Returns PASS for descriptors without redstone modes before anything else is checked.
        if (!supportsRedstoneBehaviour())
            return InteractionResult.PASS;
        if (level.isClientSide())
            return InteractionResult.SUCCESS;

        BlockPos lowerPos = normaliseLowerPos(state, pos);
        if (!(level.getBlockEntity(lowerPos) instanceof SlidingDoorBlockEntity door))
            return InteractionResult.PASS;

        // The new mode is announced in the action bar and confirmed by a click sound at the lower
        // half.
        DoorRedstoneMode mode = door.cycleRedstoneMode();
        player.sendOverlayMessage(Component.translatable("tooltip.malisisdoorsreborn.label.redstone", mode.displayName()));
        playScrewdriverClick(level, lowerPos);
        return InteractionResult.CONSUME;
    }

    @NotNull
    private InteractionResult cycleCardLevelModeWithScrewdriver(@NotNull Level level, @NotNull BlockPos pos,
            @NotNull BlockState state, @NotNull Player player) {
        // The client reports success; the cycling happens on the server.
        if (level.isClientSide())
            return InteractionResult.SUCCESS;

        BlockPos lowerPos = normaliseLowerPos(state, pos);
        if (!(level.getBlockEntity(lowerPos) instanceof SlidingDoorBlockEntity door))
            return InteractionResult.PASS;

        // DoorAccessHelper does the cycling and any feedback to the player.
        DoorAccessHelper.cycleCardLevelMode(level, lowerPos, player, door);
        return InteractionResult.CONSUME;
    }

    /**
     * A quiet (0.35), high-pitched (1.35) lever click that every nearby player hears.
     */
    private static void playScrewdriverClick(@NotNull Level level, @NotNull BlockPos pos) {
        level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.35f, 1.35f);
    }

    /**
     * Same descriptors as supportsAccessControl.
     */
    private boolean supportsRedstoneBehaviour() {
        return descriptor == SlidingDoorDescriptor.LABORATORY_DOOR
                || descriptor == SlidingDoorDescriptor.FACTORY_DOOR;
    }

    /**
     * Only REDSTONE_ONLY doors without an access level refuse manual toggling; other descriptors,
     * missing block entities and doors with an access level allow it.
     */
    private boolean canManualToggle(@NotNull Level level, @NotNull BlockPos lowerPos) {
        if (!supportsRedstoneBehaviour())
            return true;
        if (level.getBlockEntity(lowerPos) instanceof SlidingDoorBlockEntity door) {
            if (door.getAccessLevel() != DoorAccessLevel.DEFAULT)
                return true;
            return door.getRedstoneMode() != DoorRedstoneMode.REDSTONE_ONLY;
        }
        return true;
    }

    /**
     * Example with OPEN_WHEN_POWERED: power on opens, power off keeps it open. With
     * CLOSE_WHEN_POWERED: power on closes, power off keeps the current state. ALWAYS_IGNORE never
     * changes it. Other descriptors simply follow power.
     */
    private boolean redstoneTarget(@NotNull Level level, @NotNull BlockPos lowerPos, boolean currentlyOpen,
            boolean powered) {
        if (!supportsRedstoneBehaviour())
            return powered;
        if (level.getBlockEntity(lowerPos) instanceof SlidingDoorBlockEntity door) {
            return switch (door.getRedstoneMode()) {
                case DEFAULT, REDSTONE_ONLY -> powered;
                case OPEN_WHEN_POWERED -> powered || currentlyOpen;
                case ALWAYS_IGNORE -> currentlyOpen;
                case CLOSE_WHEN_POWERED -> !powered && currentlyOpen;
            };
        }
        return powered;
    }

    /**
     * Only lab and factory doors carry access levels, cards and screwdriver handling.
     */
    private boolean supportsAccessControl() {
        return descriptor == SlidingDoorDescriptor.LABORATORY_DOOR
                || descriptor == SlidingDoorDescriptor.FACTORY_DOOR;
    }

    /**
     * True only for a non-default level that the player passes, which lets such players open a
     * door whose redstone behaviour forbids hand use.
     */
    private boolean isAuthorisedAccessUse(@NotNull Player player, @NotNull Level level, @NotNull BlockPos lowerPos) {
        return supportsAccessControl()
                && level.getBlockEntity(lowerPos) instanceof SlidingDoorBlockEntity door
                && door.getAccessLevel() != DoorAccessLevel.DEFAULT
                && DoorAccessHelper.canOpen(player, door);
    }

    /**
     * Only the lower half gets a block entity, so all per-door data lives at the lower position.
     */
    @Override
    @Nullable
    public BlockEntity newBlockEntity(@NotNull BlockPos pos, @NotNull BlockState state) {
        if (state.getValue(DoorBlock.HALF) != DoubleBlockHalf.LOWER)
            return null;
        return new SlidingDoorBlockEntity(pos, state);
    }

    /**
     * Only the lower half ticks; the type check makes the casts in the lambdas match the
     * registered block entity type, and client and server use separate tick methods.
     */
    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(@NotNull Level level,
            @NotNull BlockState state, @NotNull BlockEntityType<T> type) {
        if (state.getValue(DoorBlock.HALF) != DoubleBlockHalf.LOWER)
            return null;
        if (type != MdrBlockEntities.SLIDING_DOOR.get())
            return null;
        return level.isClientSide()
                ? (lvl, pos, st, be) -> SlidingDoorBlockEntity.tickClient(lvl, pos, st, (SlidingDoorBlockEntity) be)
                : (lvl, pos, st, be) -> SlidingDoorBlockEntity.tickServer(lvl, pos, st, (SlidingDoorBlockEntity) be);
    }
}
