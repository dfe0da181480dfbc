/*
 * Runs a two-block rotating door whose lower half holds a RotatingDoorBlockEntity carrying factory
 * settings, access level, redstone mode and camo state. Clicks, access cards, digicodes and
 * screwdrivers all map the clicked half to the lower position and pass a chain of access,
 * hand-lock, manual-toggle and keycode checks before setDoorOpen rewrites both halves and mirrors
 * the change onto a matching paired door. Redstone goes through onPlace and neighborChanged, which
 * read power from both halves, sync POWERED and pick an open target per redstone mode. Collision
 * and selection shapes depend on the descriptor, the stored movement and, on the client, the swing
 * progress. Item stacks carry settings out through getCloneItemStack and getDrops and back in
 * through getStateForPlacement and setPlacedBy.
 */
package dev.callazo.malisisdoorsreborn.block.door;

import dev.callazo.malisisdoorsreborn.access.AccessCardDoorTarget;
import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.blockentity.door.RotatingDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;
import dev.callazo.malisisdoorsreborn.common.MdrDoubleDoorHelper;
import dev.callazo.malisisdoorsreborn.common.MdrProximityHelper;
import dev.callazo.malisisdoorsreborn.common.MdrRedstoneBehaviour;
import dev.callazo.malisisdoorsreborn.common.camo.MdrCamoState;
import dev.callazo.malisisdoorsreborn.door.RotatingDoorDescriptor;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryAppearance;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMovement;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmScrewdriverDoorTarget;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmScrewdriverMode;
import dev.callazo.malisisdoorsreborn.item.BunkerDoorBlockItem;
import dev.callazo.malisisdoorsreborn.item.ReinforcedDoorBlockItem;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;
import dev.callazo.malisisdoorsreborn.registry.MdrSounds;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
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
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Rotating door block shared across {@link RotatingDoorDescriptor}s.
 *
 * <p>Right-click toggles the door and redstone can open and close it; a
 * matching paired door follows the toggle.
 */
public class RotatingDoorBlock extends DoorBlock implements EntityBlock, AccessCardDoorTarget, HbmScrewdriverDoorTarget {

    /**
     * Tolerance on the 0..1 swing fraction used by shouldHideSelectionOutline; an open door whose
     * swing reads 0.99995 counts as finished because it is above 1 - 1.0E-4 = 0.9999.
     */
    private static final float ANIMATION_EPSILON = 1.0E-4f;

    /**
     * Compared by identity (==) against the descriptor constants to choose reinforced, bunker and
     * forcefield behaviour; also supplies the block set type, default sounds, fallback redstone
     * behaviour and the camo flag.
     */
    private final RotatingDoorDescriptor descriptor;

    public RotatingDoorBlock(
            final RotatingDoorDescriptor descriptor,
            final BlockBehaviour.Properties properties) {
        // DoorBlock takes its block set type from the descriptor.
        super(descriptor.blockSetType(), properties);
        this.descriptor = descriptor;
    }

    /**
     * True only for the reinforced and bunker descriptors; it gates the per-door redstone mode in
     * canManualToggle, redstoneTarget and setPlacedBy, so every other descriptor simply follows
     * the power signal.
     */
    private boolean supportsRedstoneBehaviour() {
        return descriptor == RotatingDoorDescriptor.REINFORCED_DOOR || descriptor == RotatingDoorDescriptor.BUNKER_DOOR;
    }

    /**
     * Matches the same two descriptors; it gates access levels, stack-driven placement state,
     * custom drops, access cards and the screwdriver modes.
     */
    private boolean supportsAccessControl() {
        return descriptor == RotatingDoorDescriptor.REINFORCED_DOOR || descriptor == RotatingDoorDescriptor.BUNKER_DOOR;
    }

    /**
     * Exposed so the static camo helper can read the camo flag of whatever door block sits at the
     * lower position.
     */
    public RotatingDoorDescriptor descriptor() {
        return descriptor;
    }

    @Override
    public @NotNull RenderShape getRenderShape(final @NotNull BlockState state) {
        // The block model itself is invisible; the door is drawn separately.
        return RenderShape.INVISIBLE;
    }

    @Override
    public @Nullable BlockState getStateForPlacement(final @NotNull BlockPlaceContext context) {
        // The vanilla placement state is returned unchanged for descriptors without access
        // control, and null means placement is refused.
        BlockState state = super.getStateForPlacement(context);
        if (state == null || !supportsAccessControl()) {
            return state;
        }

        ItemStack stack = context.getItemInHand();
        // Any non-default access level stored on the item makes the door start closed and
        // unpowered whatever the signal; onPlace and neighborChanged then skip such doors, so
        // redstone never moves it.
        boolean accessLocked = DoorAccessHelper.accessLevelFromStack(stack) != DoorAccessLevel.DEFAULT;
        if (accessLocked) {
            return state.setValue(BlockStateProperties.OPEN, Boolean.FALSE)
                    .setValue(BlockStateProperties.POWERED, Boolean.FALSE);
        }

        // The clicked position is where the lower half goes, so hasDoorSignal checks it and the
        // block above, the future upper half.
        DoorRedstoneMode mode = redstoneModeFromStack(stack);
        BlockPos lowerPos = context.getClickedPos();
        boolean powered = hasDoorSignal(context.getLevel(), lowerPos);
        // A REDSTONE_ONLY door placed beside a lit lever starts open and powered; a
        // CLOSE_WHEN_POWERED door placed there starts closed yet still records POWERED true.
        boolean open = switch (mode) {
            case DEFAULT, REDSTONE_ONLY, OPEN_WHEN_POWERED -> powered;
            case ALWAYS_IGNORE, CLOSE_WHEN_POWERED -> false;
        };
        return state.setValue(BlockStateProperties.OPEN, open)
                .setValue(BlockStateProperties.POWERED, powered);
    }

    @Override
    public @NotNull InteractionResult useWithoutItem(
            final @NotNull BlockState state,
            final @NotNull Level level,
            final @NotNull BlockPos pos,
            final @NotNull Player player,
            final @NotNull BlockHitResult hit) {
        // Normalise to lower half — redirect upper-half clicks to lower
        BlockPos lowerPos = normaliseLowerPos(state, pos);

        // The client reports success without checking anything; every gate below runs on the
        // server alone.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        BlockState lower = level.getBlockState(lowerPos);
        // The lower position may no longer hold a rotating door if a half is missing, and then the
        // click passes.
        if (lower.getBlock() instanceof RotatingDoorBlock doorBlock) {
            // The gates run in a fixed order: access refusal shows the required level and consumes
            // the click; the hand-opening lock can be lifted only by a non-default access level
            // the player satisfies; a REDSTONE_ONLY door consumes without moving; a closed keycode
            // door consumes without moving.
            if (doorBlock.supportsAccessControl()
                    && level.getBlockEntity(lowerPos) instanceof RotatingDoorBlockEntity accessDoor
                    && !DoorAccessHelper.canOpen(player, accessDoor)) {
                DoorAccessHelper.showAccessLevel(player, accessDoor.getAccessLevel());
                return InteractionResult.CONSUME;
            }
            // Hand opening is blocked by the redstone behaviour itself or by a live signal at this
            // door or its pair when the behaviour locks hands under redstone.
            if (!isHandOpeningAllowed(level, lowerPos)) {
                if (doorBlock.supportsAccessControl()
                        && level.getBlockEntity(lowerPos) instanceof RotatingDoorBlockEntity accessDoor
                        && accessDoor.getAccessLevel() != DoorAccessLevel.DEFAULT
                        && DoorAccessHelper.canOpen(player, accessDoor)) {
                    // A permitted access level overrides the hand-opening lock.
                } else {
                    // PASS rather than CONSUME leaves the click unhandled by the door, so other
                    // interaction handling can still take it.
                    return InteractionResult.PASS;
                }
            }
            // Consumed so the click is spent even though a redstone-only door stays put.
            if (!doorBlock.canManualToggle(level, lowerPos)) {
                return InteractionResult.CONSUME;
            }
            // A keycode door opens only through tryOpenWithDigicode, but an open keycode door can
            // still be closed by hand.
            if (!lower.getValue(BlockStateProperties.OPEN) && doorBlock.hasKeycode(level, lowerPos)) {
                return InteractionResult.CONSUME;
            }
            // The player is credited with the game event and the paired door is toggled too.
            doorBlock.setDoorOpen(level, lowerPos, !lower.getValue(BlockStateProperties.OPEN), player, true);
            return InteractionResult.CONSUME;
        }

        return InteractionResult.PASS;
    }

    /**
     * Static entry point for camo edits; the caller must pass an already normalised lower position
     * because the block entity lives only there. An empty hand clears the camo, a stack
     * MdrCamoState can turn into a state sets it, and any other stack returns PASS so normal item
     * use goes on. On the client it returns CONSUME before touching the block entity, so both
     * sides report the same result while only the server writes.
     */
    public static InteractionResult tryUpdateCamoState(
            final @NotNull BlockState hitState,
            final @NotNull Level level,
            final @NotNull BlockPos lowerPos,
            final @NotNull Player player,
            final @NotNull InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        BlockState lowerState = level.getBlockState(lowerPos);
        // Non-camo descriptors and positions that are not rotating doors leave the interaction
        // untouched.
        if (!(lowerState.getBlock() instanceof RotatingDoorBlock doorBlock) || !doorBlock.descriptor().camo()) {
            return InteractionResult.PASS;
        }
        if (stack.isEmpty()) {
            if (level.isClientSide()) {
                return InteractionResult.CONSUME;
            }
            if (level.getBlockEntity(lowerPos) instanceof RotatingDoorBlockEntity door) {
                door.clearCamoState();
                return InteractionResult.CONSUME;
            }
            return InteractionResult.PASS;
        }
        // The hit state is passed along with the stack, so the state MdrCamoState derives can
        // depend on which block was clicked.
        BlockState camoState = MdrCamoState.stateFromStack(stack, hitState);
        if (camoState == null) {
            return InteractionResult.PASS;
        }
        if (level.isClientSide()) {
            return InteractionResult.CONSUME;
        }
        if (level.getBlockEntity(lowerPos) instanceof RotatingDoorBlockEntity door) {
            door.setCamoState(camoState);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /**
     * Hook read by onPlace when another block replaces this door: the default false makes the door
     * resync its open state to redstone, and a subclass returning true keeps the old open state
     * during a variant swap.
     */
    protected boolean preserveOpenDuringVariantReplacement(final @NotNull BlockState oldState) {
        return false;
    }

    @Override
    public void onPlace(
            final @NotNull BlockState state,
            final @NotNull Level level,
            final @NotNull BlockPos pos,
            final @NotNull BlockState oldState,
            final boolean isMoving) {
        // Redstone sync is server-side only.
        if (level.isClientSide()) return;
        // Skips state changes within the same block, such as the rewrites done by setDoorOpen and
        // setDoorPowered, which would otherwise run this sync again for every toggle; only a fresh
        // placement or a swap from a different block continues.
        if (state.getBlock() == oldState.getBlock()) return;

        super.onPlace(state, level, pos, oldState, isMoving);

        BlockPos lowerPos = normaliseLowerPos(state, pos);
        BlockState lower = level.getBlockState(lowerPos);
        if (lower.getBlock() instanceof RotatingDoorBlock doorBlock) {
            BlockPos upperPos = lowerPos.above();
            // The door counts as powered when either half receives a signal.
            boolean powered = level.hasNeighborSignal(lowerPos) || level.hasNeighborSignal(upperPos);

            // Access-locked doors ignore redstone entirely, keeping the closed, unpowered state
            // set at placement.
            if (doorBlock.supportsAccessControl()
                    && level.getBlockEntity(lowerPos) instanceof RotatingDoorBlockEntity accessDoor
                    && accessDoor.getAccessLevel() != DoorAccessLevel.DEFAULT) {
                return;
            }

            boolean wasPowered = lower.getValue(BlockStateProperties.POWERED);
            boolean wasOpen = lower.getValue(BlockStateProperties.OPEN);
            // POWERED is kept in step with the signal even when redstone is not allowed to move
            // the door.
            if (powered != wasPowered) {
                doorBlock.setDoorPowered(level, lowerPos, powered);
            }

            // Keycode doors and behaviours without redstone opening keep their open state; only
            // POWERED was synced above.
            if (!doorBlock.hasKeycode(level, lowerPos) && doorBlock.redstoneBehaviour(level, lowerPos).redstoneOpeningAllowed()) {
                if (doorBlock.preserveOpenDuringVariantReplacement(oldState)) {
                    return;
                }
                // wasOpen was read before setDoorPowered rewrote the block, so the mode sees the
                // open state from before this update.
                boolean targetOpen = doorBlock.redstoneTarget(level, lowerPos, wasOpen, powered);
                if (targetOpen != wasOpen) {
                    // No actor is credited for redstone-driven moves.
                    doorBlock.setDoorOpen(level, lowerPos, targetOpen, null, true);
                }
            }
        }
    }

    @Override
    public void neighborChanged(
            final @NotNull BlockState state,
            final @NotNull Level level,
            final @NotNull BlockPos pos,
            final @NotNull Block neighborBlock,
            final @Nullable Orientation orientation,
            final boolean isMoving) {
        // Client copies only receive the resulting states from the server.
        if (level.isClientSide()) return;

        BlockPos lowerPos = normaliseLowerPos(state, pos);
        BlockState lower = level.getBlockState(lowerPos);
        if (lower.getBlock() instanceof RotatingDoorBlock doorBlock) {
            BlockPos upperPos = lowerPos.above();
            // Either half can carry the signal, matching onPlace and hasDoorSignal.
            boolean powered = level.hasNeighborSignal(lowerPos) || level.hasNeighborSignal(upperPos);
            boolean wasPowered = lower.getValue(BlockStateProperties.POWERED);
            boolean wasOpen = lower.getValue(BlockStateProperties.OPEN);

            // Non-default access levels make the door deaf to redstone, so POWERED is not updated
            // for it either.
            if (doorBlock.supportsAccessControl()
                    && level.getBlockEntity(lowerPos) instanceof RotatingDoorBlockEntity accessDoor
                    && accessDoor.getAccessLevel() != DoorAccessLevel.DEFAULT) {
                return;
            }
            // Only changes in power act, so a neighbour update with the same signal never
            // re-toggles a door that was opened or closed by hand.
            if (powered == wasPowered) return;
            // POWERED is written before the keycode and behaviour checks, so those doors still
            // track the signal without moving.
            doorBlock.setDoorPowered(level, lowerPos, powered);
            if (doorBlock.hasKeycode(level, lowerPos)
                    || !doorBlock.redstoneBehaviour(level, lowerPos).redstoneOpeningAllowed()) {
                return;
            }
            // With OPEN_WHEN_POWERED, power arriving opens the door and power leaving keeps it
            // open, because the target is powered || wasOpen.
            boolean targetOpen = doorBlock.redstoneTarget(level, lowerPos, wasOpen, powered);
            if (targetOpen != wasOpen) {
                doorBlock.setDoorOpen(level, lowerPos, targetOpen, null, true);
            }
        }
    }

    /**
     * Opens or closes the door at {@code lowerPos}. Fires
     * {@link GameEvent#BLOCK_OPEN} / {@link GameEvent#BLOCK_CLOSE}.
     *
     * @param actor             entity credited with the event (may be {@code null}
     *                          for redstone-driven transitions)
     * @param updateDoubleDoor  whether to mirror the toggle onto a paired
     *                          double-door counterpart of {@code lowerPos}
     */
    public void setDoorOpen(
            final @NotNull Level level,
            final @NotNull BlockPos lowerPos,
            final boolean open,
            final @Nullable Entity actor,
            final boolean updateDoubleDoor) {
        // The state is read again here, so a call for a position that no longer holds a rotating
        // door does nothing.
        BlockState lower = level.getBlockState(lowerPos);
        if (!(lower.getBlock() instanceof RotatingDoorBlock doorBlock)) return;
        // Doing nothing when the door already matches keeps the mirrored call on a paired door
        // from playing a second sound or game event.
        if (lower.getValue(BlockStateProperties.OPEN) == open) return;

        // The sound is resolved from the door's own factory settings before its state changes.
        setDoorOpenSingle(level, lowerPos, open, actor, doorBlock.resolveDoorSound(level, lowerPos, open));

        // Toggle the paired door as well; passing false stops the recursion after one step.
        if (updateDoubleDoor) {
            // Pairing needs the factory settings of both doors to agree, see
            // findMatchingDoubleDoor.
            BlockPos other = findMatchingDoubleDoor(level, lowerPos, lower);
            if (other != null) {
                // Passing false here means the paired door does not look for its own partner, so
                // the toggle stops after one step.
                doorBlock.setDoorOpen(level, other, open, actor, /* updateDoubleDoor */ false);
            }
        }
    }

    /**
     * Writes OPEN to both halves and refreshes POWERED from the live signals, so a hand toggle
     * also corrects a stale POWERED value. It does nothing unless both halves hold this exact
     * block. UPDATE_ALL sends the change to neighbours and clients; the game event names the
     * actor, or none for redstone, and a null sound plays nothing.
     */
    private void setDoorOpenSingle(
            final @NotNull Level level,
            final @NotNull BlockPos lowerPos,
            final boolean open,
            final @Nullable Entity actor,
            final @Nullable SoundEvent sound) {
        BlockPos upperPos = lowerPos.above();
        BlockState lower = level.getBlockState(lowerPos);
        BlockState upper = level.getBlockState(upperPos);
        if (lower.getBlock() != this || upper.getBlock() != this) return;

        lower = lower.setValue(BlockStateProperties.OPEN, open);
        upper = upper.setValue(BlockStateProperties.OPEN, open);
        // Power is read again instead of kept, so the stored POWERED value always reflects the
        // signals at the moment of the toggle.
        boolean powered = level.hasNeighborSignal(lowerPos) || level.hasNeighborSignal(upperPos);
        lower = lower.setValue(BlockStateProperties.POWERED, powered);
        upper = upper.setValue(BlockStateProperties.POWERED, powered);

        // The lower half is written first; its onPlace sees the same block and returns early, so
        // the rewrite does not start a redstone resync.
        level.setBlock(lowerPos, lower, Block.UPDATE_ALL);
        level.setBlock(upperPos, upper, Block.UPDATE_ALL);

        level.gameEvent(actor, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, lowerPos);
        if (sound != null) {
            // A null player in playSound means every nearby player hears it, the actor included.
            level.playSound(null, lowerPos, sound, SoundSource.BLOCKS, 1.0f, 1.0f);
        }
    }

    /**
     * Updates only POWERED on both halves, leaving OPEN alone; like setDoorOpenSingle it does
     * nothing unless both halves hold this block.
     */
    private void setDoorPowered(
            final @NotNull Level level,
            final @NotNull BlockPos lowerPos,
            final boolean powered) {
        BlockPos upperPos = lowerPos.above();
        BlockState lower = level.getBlockState(lowerPos);
        BlockState upper = level.getBlockState(upperPos);
        if (lower.getBlock() != this || upper.getBlock() != this) return;
        level.setBlock(lowerPos, lower.setValue(BlockStateProperties.POWERED, powered),
                Block.UPDATE_ALL);
        level.setBlock(upperPos, upper.setValue(BlockStateProperties.POWERED, powered),
                Block.UPDATE_ALL);
    }

    /**
     * Opens, never closes, the door at either half when the entered string equals the stored
     * keycode. The door must be closed and hand opening must be allowed; a wrong code, a door
     * without a keycode or a door without factory settings does nothing and reports nothing.
     */
    public void tryOpenWithDigicode(
            final @NotNull ServerLevel level,
            final @NotNull BlockPos pos,
            final @NotNull Player player,
            final @NotNull String keycode) {
        BlockState state = level.getBlockState(pos);
        // The block is checked before normaliseLowerPos, which reads the door HALF property and
        // would fail on any other state.
        if (!(state.getBlock() instanceof RotatingDoorBlock)) return;

        BlockPos lowerPos = normaliseLowerPos(state, pos);
        BlockState lower = level.getBlockState(lowerPos);
        if (!(lower.getBlock() instanceof RotatingDoorBlock doorBlock)) return;
        if (lower.getValue(BlockStateProperties.OPEN)) return;
        if (!doorBlock.isHandOpeningAllowed(level, lowerPos)) return;

        DoorFactorySettings settings = factorySettings(level, lowerPos);
        // A keycode is used only when the settings say one is present, so a stored code on a door
        // whose settings have no keycode never opens it.
        if (settings != null && settings.hasKeycode() && settings.keycode().equals(keycode)) {
            doorBlock.setDoorOpen(level, lowerPos, true, player, true);
        }
    }

    /**
     * Hands are refused when the behaviour forbids them; when the behaviour lets redstone lock
     * hands, a signal at this door or at its paired door also refuses them. With two paired doors
     * and a lever only beside the partner, both doors are locked to hands.
     */
    private boolean isHandOpeningAllowed(final Level level, final BlockPos lowerPos) {
        MdrRedstoneBehaviour behaviour = redstoneBehaviour(level, lowerPos);
        if (!behaviour.handOpeningAllowed()) {
            return false;
        }
        return !behaviour.redstoneLocksHandOpening() || !isRedstoneLocked(level, lowerPos);
    }

    /**
     * Doors without factory settings never have a keycode.
     */
    private boolean hasKeycode(final BlockGetter level, final BlockPos lowerPos) {
        DoorFactorySettings settings = factorySettings(level, lowerPos);
        return settings != null && settings.hasKeycode();
    }

    /**
     * Factory settings take priority; without them the descriptor's default behaviour applies.
     */
    private MdrRedstoneBehaviour redstoneBehaviour(final BlockGetter level, final BlockPos lowerPos) {
        DoorFactorySettings settings = factorySettings(level, lowerPos);
        return settings != null ? settings.redstoneBehaviour() : descriptor.redstoneBehaviour();
    }

    /**
     * Checks this door first and only then looks for the pair, which needs a block-entity lookup
     * and a search.
     */
    private boolean isRedstoneLocked(final Level level, final BlockPos lowerPos) {
        if (hasDoorSignal(level, lowerPos)) {
            return true;
        }
        BlockState lower = level.getBlockState(lowerPos);
        BlockPos pairedPos = findMatchingDoubleDoor(level, lowerPos, lower);
        return pairedPos != null && hasDoorSignal(level, pairedPos);
    }

    /**
     * Takes the lower position and tests it and the block above, the two halves.
     */
    private static boolean hasDoorSignal(final Level level, final BlockPos lowerPos) {
        return level.hasNeighborSignal(lowerPos) || level.hasNeighborSignal(lowerPos.above());
    }

    /**
     * Without factory settings the descriptor's open and close sounds are used. With settings the
     * chosen sound family decides: WOOD, IRON and RUSTY have separate open and close events, the
     * other families play one event both ways, and SILENT yields null so setDoorOpenSingle plays
     * nothing. The switch has no default, so a new sound constant will not compile until it is
     * handled here.
     */
    private @Nullable SoundEvent resolveDoorSound(final Level level, final BlockPos lowerPos, final boolean open) {
        DoorFactorySettings settings = factorySettings(level, lowerPos);
        if (settings == null) {
            return open ? descriptor.openSound() : descriptor.closeSound();
        }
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
     * Only the lower half has a block entity, so an upper-half position or a getter without block
     * entities yields null; the block entity may itself return null settings, and every caller
     * handles null.
     */
    private static @Nullable DoorFactorySettings factorySettings(final BlockGetter level, final BlockPos lowerPos) {
        BlockEntity blockEntity = level.getBlockEntity(lowerPos);
        if (blockEntity instanceof RotatingDoorBlockEntity rotatingDoor) {
            return rotatingDoor.factorySettings();
        }
        return null;
    }

    /**
     * Finds the paired lower door for double-door behaviour, or {@code null}
     * when pairing is disabled or the factory settings of the two doors differ.
     */
    private static @Nullable BlockPos findMatchingDoubleDoor(
            final Level level,
            final BlockPos lowerPos,
            final BlockState lower) {
        // The search is skipped when the source door disables pairing.
        if (!allowsDoubleDoorPairing(level, lowerPos)) return null;

        // The helper finds a candidate lower door accepted by isMatchingDoubleDoor, which requires
        // the same block.
        BlockPos pairedPos = MdrDoubleDoorHelper.findMatchingLowerDoor(
                level,
                lowerPos,
                lower,
                RotatingDoorBlock::isMatchingDoubleDoor);
        if (pairedPos == null) {
            return null;
        }
        // A candidate found by position is dropped unless its factory settings agree with the
        // source.
        return hasMatchingFactoryPairingMode(level, lowerPos, pairedPos) ? pairedPos : null;
    }

    private static boolean allowsDoubleDoorPairing(final BlockGetter level, final BlockPos lowerPos) {
        DoorFactorySettings settings = factorySettings(level, lowerPos);
        // Doors without factory settings allow pairing, so plain doors pair by default.
        return settings == null || settings.doubleDoor();
    }

    /**
     * Decides whether two doors may act as one pair. When either lacks settings they pair only if
     * both lack them, since == is true only for two nulls. Otherwise both must enable doubleDoor
     * and share movement, appearance and external appearance id; a CUSTOM appearance without an
     * external appearance must also share the material profile. Two CUSTOM doors with different
     * profiles and no external appearance therefore move independently.
     */
    private static boolean hasMatchingFactoryPairingMode(
            final BlockGetter level,
            final BlockPos sourcePos,
            final BlockPos candidatePos) {
        DoorFactorySettings sourceSettings = factorySettings(level, sourcePos);
        DoorFactorySettings candidateSettings = factorySettings(level, candidatePos);
        if (sourceSettings == null || candidateSettings == null) {
            return sourceSettings == candidateSettings;
        }
        return sourceSettings.doubleDoor()
                && candidateSettings.doubleDoor()
                && sourceSettings.movement() == candidateSettings.movement()
                && sourceSettings.appearance() == candidateSettings.appearance()
                && sourceSettings.externalAppearanceId().equals(candidateSettings.externalAppearanceId())
                && (sourceSettings.appearance() != DoorFactoryAppearance.CUSTOM
                || sourceSettings.hasExternalAppearance()
                || sourceSettings.materialProfile().equals(candidateSettings.materialProfile()));
    }

    private static boolean isMatchingDoubleDoor(final BlockState source, final BlockState candidate) {
        // Compares Block objects, so doors from different descriptor blocks never pair.
        return source.getBlock() == candidate.getBlock();
    }

    /**
     * Normalises a position to the lower half of the door.
     */
    public static BlockPos normaliseLowerPos(final BlockState state, final BlockPos pos) {
        // Needs a state with the door HALF property; getValue throws on states without it, so
        // callers check the block first.
        return state.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER ? pos : pos.below();
    }

    /**
     * Not an override: it returns the forcefield plane or the plain vanilla door shape from
     * super.getShape, skipping the swing-based hiding and factory-movement cases in getShape.
     */
    public @NotNull VoxelShape getStaticShape(
            final @NotNull BlockState state,
            final @NotNull BlockGetter level,
            final @NotNull BlockPos pos,
            final @NotNull CollisionContext ctx) {
        // Forcefield doors use a thin plane centred in the block.
        if (descriptor == RotatingDoorDescriptor.FORCEFIELD_DOOR) {
            return getForcefieldPlaneShape(state);
        }
        return super.getShape(state, level, pos, ctx);
    }

    @Override
    public @NotNull VoxelShape getCollisionShape(
            final @NotNull BlockState state,
            final @NotNull BlockGetter level,
            final @NotNull BlockPos pos,
            final @NotNull CollisionContext ctx) {
        // Reinforced doors always collide with their own slab, open or closed, using the box
        // limited to this half.
        if (descriptor == RotatingDoorDescriptor.REINFORCED_DOOR) {
            return getReinforcedDoorShape(state, /* selection */ false);
        }
        // An open rotating-split door keeps only the upper half's horizontal flap as collision;
        // the lower half is walk-through.
        if (isOpenRotatingSplit(level, state, pos)) {
            return state.getValue(DoorBlock.HALF) == DoubleBlockHalf.UPPER
                    ? getRotatingSplitUpperFlapShape(state, level, pos, ctx)
                    : Shapes.empty();
        }
        // An open forcefield has no collision at all.
        if (isOpenForcefieldDoor(state)) {
            return Shapes.empty();
        }
        // Open doors with spinning, vortex, vanishing, disintegrating or dissolve movement also
        // lose collision.
        if (isOpenInvisibleSelectionMovement(level, state, pos)) {
            return Shapes.empty();
        }
        // A closed forcefield collides with its thin centre plane.
        if (descriptor == RotatingDoorDescriptor.FORCEFIELD_DOOR) {
            return getForcefieldPlaneShape(state);
        }
        // The state's shape comes from a getter without the door: on the client, getShape hides the
        // outline of a door that is mid-swing, which would leave it no collision.
        return super.getCollisionShape(state, EmptyBlockGetter.INSTANCE, pos, ctx);
    }

    @Override
    public @NotNull VoxelShape getShape(
            final @NotNull BlockState state,
            final @NotNull BlockGetter level,
            final @NotNull BlockPos pos,
            final @NotNull CollisionContext ctx) {
        // The reinforced selection box spans both halves; on the client it is hidden until the
        // swing finishes.
        if (descriptor == RotatingDoorDescriptor.REINFORCED_DOOR) {
            if (level instanceof Level lvl && lvl.isClientSide()) {
                float swing = getClientSwing(level, pos, state);
                if (shouldHideSelectionOutline(state, swing)) {
                    return Shapes.empty();
                }
            }
            return getReinforcedDoorShape(state, /* selection */ true);
        }
        if (isOpenRotatingSplit(level, state, pos)) {
            if (level instanceof Level lvl && lvl.isClientSide()) {
                float swing = getClientSwing(level, pos, state);
                if (shouldHideSelectionOutline(state, swing)) {
                    return Shapes.empty();
                }
            }
            // The open upper half outlines its top flap and the lower half outlines a slab of the
            // same thickness at its bottom.
            return state.getValue(DoorBlock.HALF) == DoubleBlockHalf.UPPER
                    ? getRotatingSplitUpperFlapShape(state, level, pos, ctx)
                    : getRotatingSplitLowerSelectionShape(state, level, pos, ctx);
        }
        // An open forcefield still outlines its closed plane, since closedShape returns the plane,
        // so it can be targeted while it has no collision.
        if (isOpenForcefieldDoor(state)) {
            return closedShape(state, level, pos, ctx);
        }
        // Open doors with invisible movements outline their closed shape once the swing has
        // finished, so the door can still be aimed at.
        if (isOpenInvisibleSelectionMovement(level, state, pos)) {
            if (level instanceof Level lvl && lvl.isClientSide()) {
                float swing = getClientSwing(level, pos, state);
                if (shouldHideSelectionOutline(state, swing)) {
                    return Shapes.empty();
                }
            }
            return closedShape(state, level, pos, ctx);
        }
        // Closed forcefield doors keep their thin plane as the selection shape.
        if (descriptor == RotatingDoorDescriptor.FORCEFIELD_DOOR) {
            return getForcefieldPlaneShape(state);
        }
        // Client side: hide the selection outline while the door is mid-swing.
        if (level instanceof Level lvl && lvl.isClientSide()) {
            float swing = getClientSwing(level, pos, state);
            if (shouldHideSelectionOutline(state, swing)) {
                return Shapes.empty();
            }
            return super.getShape(state, level, pos, ctx);
        }
        return super.getShape(state, level, pos, ctx);
    }

    /**
     * Builds the reinforced-door box in block-local space: a thin slab on one
     * face of the block, moved to the hinge and turned 90° around Y when open,
     * then rotated to the door's facing.
     */
    private static VoxelShape getReinforcedDoorShape(BlockState state, boolean selection) {
        boolean upper = state.getValue(DoorBlock.HALF) == DoubleBlockHalf.UPPER;
        // The selection shape spans both halves; the collision shape stays
        // within this half's own block.
        double minY = selection && upper ? -1.0D : 0.0D;
        double maxY = selection && !upper ? 2.0D : 1.0D;
        // Slab depth of 3/16 of a block.
        double f = 3.0D / 16.0D;
        AABB box = new AABB(0.0D, minY, 0.0D, 1.0D, maxY, f);
        if (state.getValue(BlockStateProperties.OPEN)) {
            boolean hingeLeft = state.getValue(BlockStateProperties.DOOR_HINGE) == DoorHingeSide.LEFT;
            // Offset along local-X so it aligns with hinge, then rotate ±90°
            box = box.move(hingeLeft ? f : -f, 0.0D, 0.0D);
            box = rotateReinforcedDoorBox(box, hingeLeft ? -1 : 1);
        }
        // Quarter turns from the SOUTH layout; vertical directions cannot occur for this
        // horizontal property but the switch must cover every constant.
        int facingRotation = switch (state.getValue(BlockStateProperties.HORIZONTAL_FACING)) {
            case SOUTH -> 0;
            case EAST -> 1;
            case NORTH -> 2;
            case WEST -> 3;
            case UP, DOWN -> 0;
        };
        return Shapes.create(rotateReinforcedDoorBox(box, facingRotation));
    }

    /**
     * Turns the box about the block centre (0.5, 0.5) in the XZ plane by whole quarter turns,
     * leaving Y unchanged. Masking with & 3 maps any count into 0..3, so -1 becomes angle 1 and 1
     * becomes angle 3. Only the two corners are turned; the AABB constructor orders each
     * coordinate pair, so swapped minimum and maximum values still give a valid box.
     */
    private static AABB rotateReinforcedDoorBox(AABB box, int quarterTurns) {
        // A multiple of four turns is the identity, including zero.
        if ((quarterTurns & 3) == 0) return box;
        int angle = (-quarterTurns) & 3;
        // Exact cosine and sine for 0°, 90°, 180° and 270°, indexed by angle, so no rounding
        // creeps in.
        int[] cos = {1, 0, -1, 0};
        int[] sin = {0, 1, 0, -1};
        int c = cos[angle];
        int s = sin[angle];
        double minX = box.minX - 0.5D;
        double minZ = box.minZ - 0.5D;
        double maxX = box.maxX - 0.5D;
        double maxZ = box.maxZ - 0.5D;
        double rotatedMinX = minX * c - minZ * s;
        double rotatedMaxX = maxX * c - maxZ * s;
        double rotatedMinZ = minX * s + minZ * c;
        double rotatedMaxZ = maxX * s + maxZ * c;
        return new AABB(
                rotatedMinX + 0.5D, box.minY, rotatedMinZ + 0.5D,
                rotatedMaxX + 0.5D, box.maxY, rotatedMaxZ + 0.5D);
    }

    /**
     * The hasProperty guard keeps states without OPEN from throwing in getValue.
     */
    private boolean isOpenForcefieldDoor(BlockState state) {
        return descriptor == RotatingDoorDescriptor.FORCEFIELD_DOOR
                && state.hasProperty(BlockStateProperties.OPEN)
                && state.getValue(BlockStateProperties.OPEN);
    }

    /**
     * Needs factory settings at the lower half; a getter without block entities yields null
     * settings and hence false.
     */
    private static boolean isOpenRotatingSplit(final BlockGetter level, final BlockState state, final BlockPos pos) {
        if (!state.hasProperty(BlockStateProperties.OPEN) || !state.getValue(BlockStateProperties.OPEN)) {
            return false;
        }
        DoorFactorySettings settings = factorySettings(level, normaliseLowerPos(state, pos));
        return settings != null && settings.movement() == DoorFactoryMovement.ROTATING_SPLIT;
    }

    /**
     * These movement types make an open door non-solid and give it the closed shape as its
     * outline; a closed door or one without settings is never treated this way.
     */
    private static boolean isOpenInvisibleSelectionMovement(final BlockGetter level, final BlockState state, final BlockPos pos) {
        if (!state.hasProperty(BlockStateProperties.OPEN) || !state.getValue(BlockStateProperties.OPEN)) {
            return false;
        }
        DoorFactorySettings settings = factorySettings(level, normaliseLowerPos(state, pos));
        return settings != null && (settings.movement() == DoorFactoryMovement.SPINNING
                || settings.movement() == DoorFactoryMovement.VORTEX
                || settings.movement() == DoorFactoryMovement.VANISHING
                || settings.movement() == DoorFactoryMovement.DISINTEGRATING
                || settings.movement() == DoorFactoryMovement.DISSOLVE);
    }

    private VoxelShape getRotatingSplitLowerSelectionShape(
            final BlockState state,
            final BlockGetter level,
            final BlockPos pos,
            final CollisionContext ctx) {
        return getRotatingSplitOpenFlapShape(state, level, pos, ctx, false);
    }

    private VoxelShape getRotatingSplitUpperFlapShape(
            final BlockState state,
            final BlockGetter level,
            final BlockPos pos,
            final CollisionContext ctx) {
        return getRotatingSplitOpenFlapShape(state, level, pos, ctx, true);
    }

    /**
     * Builds a horizontal slab from the closed shape: its thickness is the closed shape's depth
     * along the facing axis, it spans the whole block along that axis and keeps the closed width
     * across it. With a closed shape 3/16 deep along Z, the upper flap covers y 13/16..1 and the
     * lower one y 0..3/16, both running z 0..1. An empty closed shape gives an empty flap.
     */
    private VoxelShape getRotatingSplitOpenFlapShape(
            final BlockState state,
            final BlockGetter level,
            final BlockPos pos,
            final CollisionContext ctx,
            final boolean upperHalf) {
        VoxelShape closedShape = closedShape(state, level, pos, ctx);
        if (closedShape.isEmpty()) {
            return Shapes.empty();
        }
        AABB bounds = closedShape.bounds();
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        double thickness = facing.getAxis() == Direction.Axis.Z ? bounds.getZsize() : bounds.getXsize();
        double minY = upperHalf ? 1.0D - thickness : 0.0D;
        double maxY = upperHalf ? 1.0D : thickness;
        if (facing.getAxis() == Direction.Axis.Z) {
            return Shapes.box(bounds.minX, minY, 0.0D, bounds.maxX, maxY, 1.0D);
        }
        return Shapes.box(0.0D, minY, bounds.minZ, 1.0D, maxY, bounds.maxZ);
    }

    /**
     * The shape the door has when shut: the forcefield plane, or the vanilla shape for this state
     * with OPEN forced false.
     */
    private VoxelShape closedShape(
            final BlockState state,
            final BlockGetter level,
            final BlockPos pos,
            final CollisionContext ctx) {
        if (descriptor == RotatingDoorDescriptor.FORCEFIELD_DOOR) {
            return getForcefieldPlaneShape(state);
        }
        BlockState closedState = state.hasProperty(BlockStateProperties.OPEN)
                ? state.setValue(BlockStateProperties.OPEN, Boolean.FALSE)
                : state;
        return super.getShape(closedState, level, pos, ctx);
    }

    /**
     * Forcefield doors use a thin flat plane centred in the block and aligned
     * with the facing axis.
     */
    private static VoxelShape getForcefieldPlaneShape(BlockState state) {
        // Half-thickness of 1/32, giving a plane 1/16 thick; for a Z-axis facing it runs z
        // 15/32..17/32 across the full X width.
        double f = 0.03125D;
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        if (facing.getAxis() == Direction.Axis.Z) {
            return Shapes.box(0.0D, 0.0D, 0.5D - f, 1.0D, 1.0D, 0.5D + f);
        }
        return Shapes.box(0.5D - f, 0.0D, 0.0D, 0.5D + f, 1.0D, 1.0D);
    }

    /**
     * Hides the outline while the swing has not yet reached the position
     * matching the door's open state.
     */
    private static boolean shouldHideSelectionOutline(BlockState state, float swing) {
        // States without OPEN are never hidden.
        if (!state.hasProperty(BlockStateProperties.OPEN)) return false;
        boolean open = state.getValue(BlockStateProperties.OPEN);
        // An open door swinging at 0.4 is hidden; a closed door reading 0.00005 is shown because
        // that is below the epsilon.
        return open
                ? swing < 1.0f - ANIMATION_EPSILON
                : swing > ANIMATION_EPSILON;
    }

    /** Returns the swing from the lower half's block entity, or 0/1 from the state if there is none. */
    private static float getClientSwing(BlockGetter level, BlockPos pos, BlockState state) {
        BlockPos bePos = state.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER ? pos : pos.below();
        BlockEntity be = level.getBlockEntity(bePos);
        if (be instanceof RotatingDoorBlockEntity doorBe) {
            // The swing comes from the block entity at the lower half, and getSwingNoPartial
            // supplies the value used here.
            return doorBe.getSwingNoPartial();
        }
        return state.hasProperty(BlockStateProperties.OPEN) && state.getValue(BlockStateProperties.OPEN) ? 1f : 0f;
    }

    @Override
    public @NotNull ItemStack getCloneItemStack(
            final @NotNull LevelReader level,
            final @NotNull BlockPos pos,
            final @NotNull BlockState state,
            final boolean includeData,
            final @NotNull Player player) {
        // The clone stack carries factory settings, a valid camo state, and for access-controlled
        // doors the redstone mode and access settings, so placing it reproduces this door through
        // getStateForPlacement and setPlacedBy.
        ItemStack stack = new ItemStack(this);
        BlockPos lowerPos = normaliseLowerPos(state, pos);
        DoorFactorySettings settings = factorySettings(level, lowerPos);
        if (settings != null) {
            DoorFactorySettings.writeToStack(stack, settings);
        }
        if (descriptor.camo() && level.getBlockEntity(lowerPos) instanceof RotatingDoorBlockEntity door) {
            BlockState camoState = door.camoState();
            BlockState lowerState = level.getBlockState(lowerPos);
            // A stored camo state is copied only if it is still valid for the door's current lower
            // state.
            if (camoState != null && MdrCamoState.isValidCamoState(camoState, lowerState)) {
                MdrCamoState.writeToStack(stack, camoState);
            }
        }
        if (supportsAccessControl()
                && level.getBlockEntity(lowerPos) instanceof RotatingDoorBlockEntity door) {
            setRedstoneMode(stack, door.getRedstoneMode());
            DoorAccessHelper.copyAccessSettingsToStack(stack, door);
        }
        return stack;
    }

    @Override
    public void setPlacedBy(
            final @NotNull Level level,
            final @NotNull BlockPos pos,
            final @NotNull BlockState state,
            final @Nullable LivingEntity placer,
            final @NotNull ItemStack stack) {
        // Server only. Each setting reads the block entity at the lower half again, because the
        // item may have been placed from either half. The settings are stored before the vanilla
        // call places the upper half, whose onPlace redstone sync reads them.
        BlockPos lowerPos = normaliseLowerPos(state, pos);
        // Factory settings are read from the stack only when it has them, so a plain item leaves
        // the block entity's own settings in place.
        if (!level.isClientSide() && DoorFactorySettings.hasFactorySettings(stack)
                && level.getBlockEntity(lowerPos) instanceof RotatingDoorBlockEntity door) {
            door.setFactorySettings(DoorFactorySettings.readFromStack(stack));
        }
        // Reinforced and bunker doors take their redstone mode from the item, where each door type
        // uses its own item helper.
        if (!level.isClientSide() && supportsRedstoneBehaviour()
                && level.getBlockEntity(lowerPos) instanceof RotatingDoorBlockEntity door) {
            door.setRedstoneMode(redstoneModeFromStack(stack));
        }
        // Access settings are applied last of the three, after the redstone mode.
        if (!level.isClientSide() && supportsAccessControl()
                && level.getBlockEntity(lowerPos) instanceof RotatingDoorBlockEntity door) {
            DoorAccessHelper.applyAccessSettingsFromStack(stack, door);
        }
        // The camo state is applied only after this call, and only if it is valid for the lower
        // state.
        super.setPlacedBy(level, pos, state, placer, stack);
        if (level.isClientSide() || !descriptor.camo()) return;
        BlockState camoState = MdrCamoState.readFromStack(stack);
        BlockState lowerState = level.getBlockState(lowerPos);
        if (camoState == null || !MdrCamoState.isValidCamoState(camoState, lowerState)) return;
        if (level.getBlockEntity(lowerPos) instanceof RotatingDoorBlockEntity door) {
            door.setCamoState(camoState);
        }
    }

    @Override
    public @NotNull List<ItemStack> getDrops(
            final @NotNull BlockState state,
            final @NotNull LootParams.Builder builder) {
        // Other descriptors keep the vanilla loot path.
        if (!supportsAccessControl()) return super.getDrops(state, builder);
        // Only the lower half drops an item, so breaking the door yields exactly one.
        if (state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.LOWER) {
            return List.of();
        }
        BlockEntity blockEntity = builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        ItemStack drop = new ItemStack(this);
        // Without a block entity in the loot parameters the drop is a plain item with no redstone
        // mode or access settings.
        if (blockEntity instanceof RotatingDoorBlockEntity door) {
            setRedstoneMode(drop, door.getRedstoneMode());
            DoorAccessHelper.copyAccessSettingsToStack(drop, door);
        }
        return List.of(drop);
    }

    @Override
    public @NotNull InteractionResult applyAccessCard(
            final @NotNull Level level,
            final @NotNull BlockPos pos,
            final @NotNull BlockState state,
            final @NotNull Player player,
            final @NotNull ItemStack cardStack) {
        // Descriptors without access control ignore cards.
        if (!supportsAccessControl()) return InteractionResult.PASS;

        BlockPos lowerPos = normaliseLowerPos(state, pos);
        if (!(level.getBlockEntity(lowerPos) instanceof RotatingDoorBlockEntity door)) {
            return InteractionResult.PASS;
        }

        // Any result other than PASS from the helper ends the interaction with that result; only a
        // PASS goes on to treat the card as a key.
        InteractionResult result = DoorAccessHelper.handleAccessCardUse(level, lowerPos, player, door, cardStack);
        if (result != InteractionResult.PASS) {
            return result;
        }
        // Refusal shows the required level and consumes the use.
        if (!DoorAccessHelper.canOpen(player, door)) {
            DoorAccessHelper.showAccessLevel(player, door.getAccessLevel());
            return InteractionResult.CONSUME;
        }
        // The hand-opening lock applies only to default-level doors; a door with an access level,
        // already passed above, ignores it.
        if (!isHandOpeningAllowed(level, lowerPos) && door.getAccessLevel() == DoorAccessLevel.DEFAULT) {
            return InteractionResult.PASS;
        }

        BlockState lower = level.getBlockState(lowerPos);
        // The remaining gates match a bare-hand click: redstone-only doors do not move and closed
        // keycode doors stay shut.
        if (!canManualToggle(level, lowerPos)) {
            return InteractionResult.CONSUME;
        }
        if (!lower.getValue(BlockStateProperties.OPEN) && hasKeycode(level, lowerPos)) {
            return InteractionResult.CONSUME;
        }
        // The card holder is credited and the paired door follows.
        setDoorOpen(level, lowerPos, !lower.getValue(BlockStateProperties.OPEN), player, true);
        return InteractionResult.CONSUME;
    }

    @Override
    public @NotNull InteractionResult applyHbmScrewdriverMode(
            final @NotNull Level level,
            final @NotNull BlockPos pos,
            final @NotNull BlockState state,
            final @NotNull Player player,
            final @NotNull HbmScrewdriverMode mode) {
        // Only access-controlled doors react; the other modes pass below as well.
        if (!supportsAccessControl()) return InteractionResult.PASS;

        return switch (mode) {
            case CYCLE_REDSTONE_BEHAVIOUR -> cycleRedstoneModeWithScrewdriver(level, pos, state, player);
            case CYCLE_CARD_LEVELS -> cycleCardLevelModeWithScrewdriver(level, pos, state, player);
            case CYCLE_DOOR_SKIN, CYCLE_PULSE_DURATION, TOGGLE_DOOR_PLACEMENT -> InteractionResult.PASS;
        };
    }

    private @NotNull InteractionResult cycleRedstoneModeWithScrewdriver(
            final @NotNull Level level,
            final @NotNull BlockPos pos,
            final @NotNull BlockState state,
            final @NotNull Player player) {
        // The client reports success and leaves all changes to the server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        BlockPos lowerPos = normaliseLowerPos(state, pos);
        if (!(level.getBlockEntity(lowerPos) instanceof RotatingDoorBlockEntity door)) {
            return InteractionResult.PASS;
        }

        // The block entity advances its own mode; the returned mode is the one shown to the
        // player.
        DoorRedstoneMode mode = door.cycleRedstoneMode();
        player.sendOverlayMessage(Component.translatable(
                "tooltip.malisisdoorsreborn.label.redstone",
                mode.displayName()));
        playScrewdriverClick(level, lowerPos);
        return InteractionResult.CONSUME;
    }

    private @NotNull InteractionResult cycleCardLevelModeWithScrewdriver(
            final @NotNull Level level,
            final @NotNull BlockPos pos,
            final @NotNull BlockState state,
            final @NotNull Player player) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        BlockPos lowerPos = normaliseLowerPos(state, pos);
        if (!(level.getBlockEntity(lowerPos) instanceof RotatingDoorBlockEntity door)) {
            return InteractionResult.PASS;
        }

        // The helper handles the feedback for this mode, so no click is played here.
        DoorAccessHelper.cycleCardLevelMode(level, lowerPos, player, door);
        return InteractionResult.CONSUME;
    }

    private static void playScrewdriverClick(final @NotNull Level level, final @NotNull BlockPos pos) {
        // A quieter, higher-pitched lever click: volume 0.35, pitch 1.35.
        level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.35f, 1.35f);
    }

    /**
     * Bunker doors read the mode through the bunker item helper; every other descriptor uses the
     * reinforced item helper.
     */
    private @NotNull DoorRedstoneMode redstoneModeFromStack(final @NotNull ItemStack stack) {
        return descriptor == RotatingDoorDescriptor.BUNKER_DOOR
                ? BunkerDoorBlockItem.redstoneModeFromStack(stack)
                : ReinforcedDoorBlockItem.redstoneModeFromStack(stack);
    }

    private void setRedstoneMode(final @NotNull ItemStack stack, final @NotNull DoorRedstoneMode redstoneMode) {
        if (descriptor == RotatingDoorDescriptor.BUNKER_DOOR) {
            BunkerDoorBlockItem.setRedstoneMode(stack, redstoneMode);
        } else {
            ReinforcedDoorBlockItem.setRedstoneMode(stack, redstoneMode);
        }
    }

    /**
     * Only a REDSTONE_ONLY door with the default access level refuses hand toggles; descriptors
     * without redstone behaviour, doors with an access level, and a missing block entity all allow
     * them.
     */
    private boolean canManualToggle(final @NotNull Level level, final @NotNull BlockPos lowerPos) {
        if (!supportsRedstoneBehaviour()) {
            return true;
        }
        if (level.getBlockEntity(lowerPos) instanceof RotatingDoorBlockEntity door) {
            if (door.getAccessLevel() != DoorAccessLevel.DEFAULT) {
                return true;
            }
            return door.getRedstoneMode() != DoorRedstoneMode.REDSTONE_ONLY;
        }
        return true;
    }

    /**
     * Maps a new power value to the open state, where currentlyOpen is the state before the
     * change. DEFAULT and REDSTONE_ONLY follow the signal; OPEN_WHEN_POWERED opens on power and
     * stays open when it leaves; ALWAYS_IGNORE keeps the current state; CLOSE_WHEN_POWERED closes
     * on power and keeps its state when power leaves. Without per-door modes, or without a block
     * entity, the door follows the signal.
     */
    private boolean redstoneTarget(
            final @NotNull Level level,
            final @NotNull BlockPos lowerPos,
            final boolean currentlyOpen,
            final boolean powered) {
        if (!supportsRedstoneBehaviour()) {
            return powered;
        }
        if (!(level.getBlockEntity(lowerPos) instanceof RotatingDoorBlockEntity door)) {
            return powered;
        }
        return switch (door.getRedstoneMode()) {
            case DEFAULT, REDSTONE_ONLY -> powered;
            case OPEN_WHEN_POWERED -> powered || currentlyOpen;
            case ALWAYS_IGNORE -> currentlyOpen;
            case CLOSE_WHEN_POWERED -> !powered && currentlyOpen;
        };
    }

    /**
     * Depends only on the given block entity's factory settings; a door without settings never
     * detects proximity.
     */
    public boolean isProximityDetectionEnabled(final RotatingDoorBlockEntity blockEntity) {
        DoorFactorySettings settings = blockEntity.factorySettings();
        return settings != null && settings.proximityDetection();
    }

    public boolean isPlayerNearProximitySensor(
            final ServerLevel level,
            final BlockPos lowerPos,
            final BlockState lowerState) {
        // The door's facing and a distance of 2.0 are passed to the proximity helper.
        return MdrProximityHelper.isPlayerNear(
                level,
                lowerPos,
                lowerState.getValue(BlockStateProperties.HORIZONTAL_FACING),
                2.0D);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(final @NotNull BlockPos pos, final @NotNull BlockState state) {
        // Only the lower half carries the block entity; upper-half lookups go to the lower half.
        if (state.getValue(DoorBlock.HALF) != DoubleBlockHalf.LOWER) return null;
        return new RotatingDoorBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            final @NotNull Level level,
            final @NotNull BlockState state,
            final @NotNull BlockEntityType<T> type) {
        // No ticker is returned for the upper half, which never has a block entity.
        if (state.getValue(DoorBlock.HALF) != DoubleBlockHalf.LOWER) return null;
        // The casts below rely on this type check.
        if (type != MdrBlockEntities.ROTATING_DOOR.get()) return null;
        // Client and server use separate tick routines on the same block entity.
        if (level.isClientSide()) {
            return (lvl, pos, st, be) -> RotatingDoorBlockEntity.tickClient(
                    lvl, pos, st, (RotatingDoorBlockEntity) be);
        }
        return (lvl, pos, st, be) -> RotatingDoorBlockEntity.tickServer(
                lvl, pos, st, (RotatingDoorBlockEntity) be);
    }
}
