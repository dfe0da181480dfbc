/*
 * Runs a three-by-three door made of nine block cells that stand one block across in a row
 * relative to FACING, with the root cell at the bottom middle and the only block entity on the
 * root. Each cell records its grid coordinates, and rootPos and partPos convert between a cell and
 * the root, so every handler first resolves the root and acts on the whole door from there.
 * Placement checks and fills all nine cells, copying skin, redstone, access and card settings from
 * the item into the root entity. Player, card, screwdriver and redstone input go through the root
 * entity, and removing any cell clears the rest. Shapes are built per cell from the whole door
 * and, for collision, from the entity's opening progress.
 */
package dev.callazo.malisisdoorsreborn.hbm.block;

import dev.callazo.malisisdoorsreborn.access.AccessCardDoorTarget;
import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode;
import dev.callazo.malisisdoorsreborn.block.CustomDoorBreakTarget;
import dev.callazo.malisisdoorsreborn.block.CustomSkinnedDoorTarget;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmCargoDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmCargoDoorBlockItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmScrewdriverMode;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;
import dev.callazo.malisisdoorsreborn.registry.MdrBlocks;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.pathfinder.PathComputationType;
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
 * Block for every cell of the door; only the cell whose PART is ROOT carries a block entity, a
 * ticker and drops.
 */
public class HbmCargoDoorBlock extends Block implements EntityBlock, SimpleWaterloggedBlock, CustomDoorBreakTarget,
        CustomSkinnedDoorTarget, HbmScrewdriverDoorTarget, AccessCardDoorTarget {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    /**
     * Column of a cell within the door, 0 to 2 along the counter-clockwise side of FACING; the
     * root sits in column 1.
     */
    public static final IntegerProperty X_PART = IntegerProperty.create("x", 0, 2);
    /**
     * Row of a cell within the door, counted upward from the bottom row at 0.
     */
    public static final IntegerProperty Y_PART = IntegerProperty.create("y", 0, 2);
    public static final EnumProperty<HbmCargoDoorPart> PART = EnumProperty.create("part", HbmCargoDoorPart.class);
    public static final IntegerProperty SKIN = IntegerProperty.create("skin", 0, 1);

    /**
     * Grid coordinates of the root cell, bottom middle; rootPos, partPos and isDoorPart all
     * measure from here.
     */
    private static final int ROOT_X_PART = 1;
    private static final int ROOT_Y_PART = 0;
    private static final int WIDTH = 3;
    private static final int HEIGHT = 3;
    /**
     * Block.UPDATE_CLIENTS (2) plus Block.UPDATE_KNOWN_SHAPE (16): cells are synced to clients
     * without the neighbour-notify flag, so rewriting the door's own cells does not raise
     * neighborChanged on them.
     */
    private static final int STATE_UPDATE_FLAGS = 18;

    public HbmCargoDoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(OPEN, false)
                .setValue(POWERED, false)
                .setValue(WATERLOGGED, false)
                .setValue(X_PART, ROOT_X_PART)
                .setValue(Y_PART, ROOT_Y_PART)
                .setValue(PART, HbmCargoDoorPart.ROOT)
                .setValue(SKIN, 0));
    }

    @Override
    public boolean isCustomDoorBreakRoot(@NotNull BlockState rootState, BlockEntity blockEntity) {
        // True only for the root state of this block whose block entity is the door entity, so
        // break handling is anchored on one cell.
        return rootState.getBlock() == this
                && rootState.hasProperty(PART)
                && rootState.getValue(PART) == HbmCargoDoorPart.ROOT
                && blockEntity instanceof HbmCargoDoorBlockEntity;
    }

    @Override
    public BlockPos customDoorBreakRootPos(@NotNull BlockPos pos, @NotNull BlockState state) {
        return rootPos(pos, state);
    }

    @Override
    public AABB customDoorBreakBounds(@NotNull BlockGetter level, @NotNull BlockPos rootPos, @NotNull BlockState rootState) {
        Direction facing = rootState.getValue(FACING);
        // Takes the bounds of all nine cells and passes them to directionalSlab with 0.25 toward
        // FACING.
        AABB bounds = HbmBreakingOverlayHelper.fullDoorBounds(level, rootPos, facing, this, WIDTH, HEIGHT, HbmCargoDoorBlock::partPos);
        return HbmBreakingOverlayHelper.directionalSlab(bounds, facing, 0.25);
    }

    @Override
    public BlockState customDoorBreakParticleState(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state) {
        // The same particle block state is returned for every cell and position.
        return MdrBlocks.HBM_CARGO_DOOR_PARTICLE_DEFAULT.get().defaultBlockState();
    }

    /**
     * Resolves the door's skin from the root: the state's SKIN wins unless it is 0 while the
     * entity holds a non-zero index, in which case the entity's value is used. Example: state 0
     * and entity 1 gives 1; state 1 and entity 0 gives 1. A root that is not this block falls back
     * to the entity value, or 0 without an entity.
     */
    private int skinIndexAt(@NotNull BlockGetter level, @NotNull BlockPos rootPos) {
        BlockState rootState = level.getBlockState(rootPos);
        int entitySkin = level.getBlockEntity(rootPos) instanceof HbmCargoDoorBlockEntity door ? door.getSkinIndex() : 0;
        if (rootState.getBlock() == this && rootState.hasProperty(SKIN)) {
            int stateSkin = rootState.getValue(SKIN);
            return stateSkin == 0 && entitySkin != 0 ? entitySkin : stateSkin;
        }
        return entitySkin;
    }

    @Override
    @NotNull
    public IntegerProperty customDoorSkinProperty() {
        return SKIN;
    }

    @Override
    public int customDoorSkinCount() {
        return 1;
    }

    @Override
    @NotNull
    public Iterable<BlockPos> customDoorSkinPartPositions(@NotNull BlockPos rootPos,
            @NotNull BlockState rootState) {
        // Lists all nine cells, column by column, each going up its three rows, so a skin change
        // reaches every cell including the root.
        List<BlockPos> positions = new ArrayList<>(WIDTH * HEIGHT);
        Direction facing = rootState.getValue(FACING);
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                positions.add(partPos(rootPos, facing, x, y));
            }
        }
        return positions;
    }

    @Override
    public int customDoorEntitySkin(@NotNull BlockEntity blockEntity) {
        return blockEntity instanceof HbmCargoDoorBlockEntity doorEntity ? doorEntity.getSkinIndex() : 0;
    }

    @Override
    public void customDoorSetEntitySkin(@NotNull BlockEntity blockEntity, int skinIndex) {
        if (blockEntity instanceof HbmCargoDoorBlockEntity door) {
            door.setSkinIndexNoBlockUpdate(skinIndex);
        }
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, OPEN, POWERED, WATERLOGGED, X_PART, Y_PART, PART, SKIN);
    }

    @Override
    @NotNull
    public RenderShape getRenderShape(@NotNull BlockState state) {
        // Cells draw no block model; their look comes from elsewhere.
        return RenderShape.INVISIBLE;
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos rootPos = context.getClickedPos();
        // The door faces back toward the player who places it.
        Direction facing = context.getHorizontalDirection().getOpposite();
        // Returns null when any of the nine cells is blocked, which cancels the placement before
        // anything is written.
        if (!canPlaceDoor(level, rootPos, facing, context)) {
            return null;
        }
        return defaultBlockState()
                .setValue(FACING, facing)
                .setValue(POWERED, hasDoorSignal(level, rootPos, facing))
                .setValue(WATERLOGGED, level.getFluidState(rootPos).getType() == Fluids.WATER)
                .setValue(SKIN, HbmCargoDoorBlockItem.skinIndexFromStack(context.getItemInHand()));
    }

    @Override
    @NotNull
    protected BlockState updateShape(
            @NotNull BlockState state,
            @NotNull LevelReader level,
            @NotNull ScheduledTickAccess scheduledTickAccess,
            @NotNull BlockPos pos,
            @NotNull Direction direction,
            @NotNull BlockPos neighbourPos,
            @NotNull BlockState neighbourState,
            @NotNull RandomSource random) {
        // A waterlogged cell schedules a water tick on every shape update so the water around it
        // keeps flowing.
        if (state.getValue(WATERLOGGED)) {
            scheduledTickAccess.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }
        return super.updateShape(state, level, scheduledTickAccess, pos, direction, neighbourPos, neighbourState, random);
    }

    @Override
    @NotNull
    protected FluidState getFluidState(@NotNull BlockState state) {
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    public void setPlacedBy(
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull BlockState state,
            @Nullable LivingEntity placer,
            @NotNull ItemStack stack) {
        // Only the server builds the door; clients receive the cells as block updates.
        if (level.isClientSide()) {
            return;
        }
        int skinIndex = HbmCargoDoorBlockItem.skinIndexFromStack(stack);
        DoorRedstoneMode redstoneMode = HbmCargoDoorBlockItem.redstoneModeFromStack(stack);
        DoorAccessLevel accessLevel = HbmCargoDoorBlockItem.accessLevelFromStack(stack);
        AccessCardReaderCardLevelMode cardLevelMode = DoorAccessHelper.cardLevelModeFromStack(stack);
        // All nine cells are written first with the same facing, open and powered values as the
        // placed root; the item's settings are then written to the root entity.
        placeDoorParts(level, pos, state.getValue(FACING), state.getValue(OPEN), state.getValue(POWERED), skinIndex);
        if (level.getBlockEntity(pos) instanceof HbmCargoDoorBlockEntity door) {
            door.setSkinIndex(skinIndex);
            door.setRedstoneMode(redstoneMode);
            door.setAccessLevel(accessLevel);
            door.setCardLevelMode(cardLevelMode);
        }
        // Placed beside a signal, the door starts POWERED, so the updates its own cells send while
        // it is built change nothing; once whole, it follows the signal with the item's settings.
        if (state.getValue(POWERED) && accessLevel == DoorAccessLevel.DEFAULT) {
            applyRedstoneChange(level, pos, true, redstoneMode);
        }
    }

    @Override
    @NotNull
    public InteractionResult useWithoutItem(
            @NotNull BlockState state,
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull Player player,
            @NotNull BlockHitResult hit) {
        // Clients report success at once; the toggle is decided only on the server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        // Any cell can be used; the action is redirected to the root cell, and PASS is returned
        // when that position no longer holds this block.
        BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (root.getBlock() != this) {
            return InteractionResult.PASS;
        }

        // A door in motion swallows the click without changing anything.
        if (isDoorMoving(level, rootPos)) {
            return InteractionResult.CONSUME;
        }

        // A door with an access level refuses a bare hand and shows the required level instead.
        if (level.getBlockEntity(rootPos) instanceof HbmCargoDoorBlockEntity accessDoor
                && !DoorAccessHelper.canOpen(player, accessDoor)) {
            DoorAccessHelper.showAccessLevel(player, accessDoor.getAccessLevel());
            return InteractionResult.CONSUME;
        }

        if (!canManualToggle(level, rootPos)) {
            return InteractionResult.CONSUME;
        }

        // Asks the root entity to move toward the opposite of the root's current OPEN value.
        setDoorOpen(level, rootPos, !root.getValue(OPEN), player);
        return InteractionResult.CONSUME;
    }

    @Override
    @NotNull
    public InteractionResult applyAccessCard(
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull BlockState state,
            @NotNull Player player,
            @NotNull ItemStack cardStack) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        // Pattern-matches the root's block so that toggling goes through the block instance found
        // at the root.
        if (!(root.getBlock() instanceof HbmCargoDoorBlock doorBlock)) {
            return InteractionResult.PASS;
        }

        if (isDoorMoving(level, rootPos)) {
            return InteractionResult.CONSUME;
        }

        if (level.getBlockEntity(rootPos) instanceof HbmCargoDoorBlockEntity accessDoor) {
            // The card helper gets first say; any result other than PASS from it is returned as is
            // and nothing else runs.
            InteractionResult accessResult = DoorAccessHelper.handleAccessCardUse(
                    level,
                    rootPos,
                    player,
                    accessDoor,
                    cardStack);
            if (accessResult != InteractionResult.PASS) {
                return accessResult;
            }

            // When the helper passes, the player must still meet the door's access level before
            // the card opens it.
            if (!DoorAccessHelper.canOpen(player, accessDoor)) {
                DoorAccessHelper.showAccessLevel(player, accessDoor.getAccessLevel());
                return InteractionResult.CONSUME;
            }
        }

        if (!doorBlock.canManualToggle(level, rootPos)) {
            return InteractionResult.CONSUME;
        }

        doorBlock.setDoorOpen(level, rootPos, !root.getValue(OPEN), player);
        return InteractionResult.CONSUME;
    }

    @Override
    @NotNull
    public InteractionResult applyHbmScrewdriverMode(
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull BlockState state,
            @NotNull Player player,
            @NotNull HbmScrewdriverMode mode) {
        // Skin, pulse-duration and placement modes return PASS so the screwdriver's other handling
        // applies; only redstone behaviour and card levels are handled here.
        return switch (mode) {
            case CYCLE_DOOR_SKIN,
                    CYCLE_PULSE_DURATION,
                    TOGGLE_DOOR_PLACEMENT -> InteractionResult.PASS;
            case CYCLE_REDSTONE_BEHAVIOUR -> cycleRedstoneModeWithScrewdriver(level, pos, state, player);
            case CYCLE_CARD_LEVELS -> cycleCardLevelModeWithScrewdriver(level, pos, state, player);
        };
    }

    /**
     * Server-only: resolves the root, refuses while the door moves and lets the access helper
     * cycle the card level mode on the root entity.
     */
    @NotNull
    private InteractionResult cycleCardLevelModeWithScrewdriver(
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull BlockState state,
            @NotNull Player player) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (root.getBlock() != this) {
            return InteractionResult.PASS;
        }

        if (isDoorMoving(level, rootPos)) {
            return InteractionResult.CONSUME;
        }

        if (level.getBlockEntity(rootPos) instanceof HbmCargoDoorBlockEntity door) {
            DoorAccessHelper.cycleCardLevelMode(level, rootPos, player, door);
            return InteractionResult.CONSUME;
        }

        return InteractionResult.PASS;
    }

    /**
     * Server-only: cycles the root entity's redstone mode, then shows the new mode in the overlay
     * and plays a click; a missing root or entity gives PASS.
     */
    @NotNull
    private InteractionResult cycleRedstoneModeWithScrewdriver(
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull BlockState state,
            @NotNull Player player) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (root.getBlock() != this) {
            return InteractionResult.PASS;
        }

        if (isDoorMoving(level, rootPos)) {
            return InteractionResult.CONSUME;
        }

        if (level.getBlockEntity(rootPos) instanceof HbmCargoDoorBlockEntity door) {
            DoorRedstoneMode mode = door.cycleRedstoneMode();
            player.sendOverlayMessage(Component.translatable(
                    "tooltip.malisisdoorsreborn.label.redstone",
                    mode.displayName()));
            playScrewdriverClick(level, rootPos);
            return InteractionResult.CONSUME;
        }

        return InteractionResult.PASS;
    }

    private static void playScrewdriverClick(@NotNull Level level, @NotNull BlockPos pos) {
        // A null player sends the click to every nearby listener, including the one using the
        // screwdriver.
        level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.35F, 1.35F);
    }

    @Override
    public void neighborChanged(
            @NotNull BlockState state,
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull Block neighbourBlock,
            @Nullable Orientation orientation,
            boolean isMoving) {
        if (level.isClientSide()) {
            return;
        }

        // Every cell reacts, but the signal is checked over all nine cells and compared with the
        // root's POWERED, so only a real edge of the whole door gets past the next check.
        BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (!(root.getBlock() instanceof HbmCargoDoorBlock doorBlock)) {
            return;
        }

        boolean powered = doorBlock.hasDoorSignal(level, rootPos, root.getValue(FACING));
        boolean wasPowered = root.getValue(POWERED);
        if (powered == wasPowered) {
            return;
        }

        // While the door is moving, or when an access level is set, POWERED is left unchanged. The
        // check when the door stops therefore still sees the edge and can act on it.
        if (level.getBlockEntity(rootPos) instanceof HbmCargoDoorBlockEntity door && !door.isMoving()) {
            if (door.getAccessLevel() != DoorAccessLevel.DEFAULT) {
                return;
            }
            // POWERED is written to every cell before the redstone mode decides whether the door
            // moves.
            doorBlock.setDoorPowered(level, rootPos, powered);
            doorBlock.applyRedstoneChange(level, rootPos, powered, door.getRedstoneMode());
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(
            @NotNull BlockState state,
            @NotNull ServerLevel level,
            @NotNull BlockPos pos,
            boolean movedByPiston) {
        // When the root has been replaced by a barrier, the other cells are not cleared at once;
        // each gets a one-tick check that clears them unless a matching root is back by then.
        if (state.getValue(PART) == HbmCargoDoorPart.ROOT
                && level.getBlockState(pos).is(Blocks.BARRIER)) {
            scheduleRootReplacementCheck(level, pos, state.getValue(FACING));
        } else {
            // Any other removal clears every cell of the same door, whichever cell was removed.
            removeDoorParts(level, rootPos(pos, state), state.getValue(FACING));
        }
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    @Override
    public void tick(
            @NotNull BlockState state,
            @NotNull ServerLevel level,
            @NotNull BlockPos pos,
            @NotNull RandomSource random) {
        // Only non-root cells run this check; it is the one scheduled by
        // scheduleRootReplacementCheck.
        if (state.getValue(PART) != HbmCargoDoorPart.PART) {
            return;
        }

        BlockPos rootPos = rootPos(pos, state);
        if (!level.isLoaded(rootPos)) {
            // If the root's chunk is not loaded, the check is retried 20 ticks later rather than
            // judging a root it cannot read.
            level.scheduleTick(pos, this, 20);
            return;
        }

        BlockState root = level.getBlockState(rootPos);
        // The cells are cleared when the root position no longer holds this block as a ROOT with
        // the same facing.
        if (root.getBlock() != this
                || root.getValue(PART) != HbmCargoDoorPart.ROOT
                || root.getValue(FACING) != state.getValue(FACING)) {
            removeDoorParts(level, rootPos, state.getValue(FACING));
        }
    }

    private void scheduleRootReplacementCheck(@NotNull Level level, @NotNull BlockPos rootPos, @NotNull Direction facing) {
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                BlockPos partPos = partPos(rootPos, facing, x, y);
                // Skips the root itself and cells in unloaded chunks; only cells that still belong
                // to this door get the tick.
                if (partPos.equals(rootPos) || !level.isLoaded(partPos)) {
                    continue;
                }
                BlockState part = level.getBlockState(partPos);
                if (isDoorPart(part, partPos, rootPos, facing, x, y)) {
                    level.scheduleTick(partPos, this, 1);
                }
            }
        }
    }

    /**
     * A state counts as a cell of the given door only if it is this block, has ROOT exactly at the
     * root grid position and PART elsewhere, matches facing and grid coordinates, and maps back to
     * the same root. This keeps an adjacent door's cells from being cleared or ticked.
     */
    private boolean isDoorPart(BlockState state, BlockPos pos, BlockPos rootPos, Direction facing, int x, int y) {
        return state.getBlock() == this
                && state.getValue(PART) == (x == ROOT_X_PART && y == ROOT_Y_PART
                ? HbmCargoDoorPart.ROOT
                : HbmCargoDoorPart.PART)
                && state.getValue(FACING) == facing
                && state.getValue(X_PART) == x
                && state.getValue(Y_PART) == y
                && rootPos(pos, state).equals(rootPos);
    }

    @Override
    @NotNull
    public BlockState playerWillDestroy(
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull BlockState state,
            @NotNull Player player) {
        // Survival breaking of a non-root cell destroys the root with drops, since only the root
        // yields the item; removing the root then clears the other cells. In creative no item is
        // wanted, and clearing is left to the removal hook.
        if (!level.isClientSide() && !player.isCreative()) {
            BlockPos rootPos = rootPos(pos, state);
            BlockState root = level.getBlockState(rootPos);
            if (root.getBlock() == this && !pos.equals(rootPos)) {
                level.destroyBlock(rootPos, true, player);
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    @NotNull
    public ItemStack getCloneItemStack(
            @NotNull LevelReader level,
            @NotNull BlockPos pos,
            @NotNull BlockState state,
            boolean includeData,
            @NotNull Player player) {
        // Whichever cell is picked, the item is built from the root entity's redstone mode, access
        // level and card mode and the skin from skinIndexAt; each falls back to its default when
        // the root has no door entity.
        BlockPos rootPos = rootPos(pos, state);
        DoorRedstoneMode redstoneMode = level.getBlockEntity(rootPos) instanceof HbmCargoDoorBlockEntity redstoneDoor
                ? redstoneDoor.getRedstoneMode()
                : DoorRedstoneMode.DEFAULT;
        DoorAccessLevel accessLevel = level.getBlockEntity(rootPos) instanceof HbmCargoDoorBlockEntity accessDoor
                ? accessDoor.getAccessLevel()
                : DoorAccessLevel.DEFAULT;
        AccessCardReaderCardLevelMode cardLevelMode = level.getBlockEntity(rootPos) instanceof HbmCargoDoorBlockEntity cardDoor
                ? cardDoor.getCardLevelMode()
                : AccessCardReaderCardLevelMode.defaultValue();
        return HbmCargoDoorBlockItem.stackWithSkinRedstoneAccess(
                MdrItems.HBM_CARGO_DOOR.get(),
                skinIndexAt(level, rootPos),
                redstoneMode,
                accessLevel,
                cardLevelMode);
    }

    @Override
    @NotNull
    public List<ItemStack> getDrops(@NotNull BlockState state, @NotNull LootParams.Builder builder) {
        // Non-root cells drop nothing, so a broken door yields exactly one item.
        if (state.getValue(PART) != HbmCargoDoorPart.ROOT) {
            return List.of();
        }
        BlockEntity blockEntity = builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        int entitySkin = blockEntity instanceof HbmCargoDoorBlockEntity skinDoor ? skinDoor.getSkinIndex() : 0;
        int stateSkin = state.hasProperty(SKIN) ? state.getValue(SKIN) : 0;
        // Same skin rule as skinIndexAt, using the block entity from the loot context rather than
        // the level.
        int skinIndex = stateSkin == 0 && entitySkin != 0 ? entitySkin : stateSkin;
        DoorRedstoneMode redstoneMode = blockEntity instanceof HbmCargoDoorBlockEntity redstoneDoor
                ? redstoneDoor.getRedstoneMode()
                : DoorRedstoneMode.DEFAULT;
        DoorAccessLevel accessLevel = blockEntity instanceof HbmCargoDoorBlockEntity accessDoor
                ? accessDoor.getAccessLevel()
                : DoorAccessLevel.DEFAULT;
        AccessCardReaderCardLevelMode cardLevelMode = blockEntity instanceof HbmCargoDoorBlockEntity cardDoor
                ? cardDoor.getCardLevelMode()
                : AccessCardReaderCardLevelMode.defaultValue();
        return List.of(HbmCargoDoorBlockItem.stackWithSkinRedstoneAccess(
                MdrItems.HBM_CARGO_DOOR.get(),
                skinIndex,
                redstoneMode,
                accessLevel,
                cardLevelMode));
    }

    @Override
    @NotNull
    public VoxelShape getShape(
            @NotNull BlockState state,
            @NotNull BlockGetter level,
            @NotNull BlockPos pos,
            @NotNull CollisionContext context) {
        // Outline and interaction use the whole door's outline from every cell, so pointing at any
        // cell highlights and targets the full door.
        return fullDoorShape(state);
    }

    @Override
    @NotNull
    public VoxelShape getInteractionShape(
            @NotNull BlockState state,
            @NotNull BlockGetter level,
            @NotNull BlockPos pos) {
        return fullDoorShape(state);
    }

    @Override
    protected boolean isPathfindable(@NotNull BlockState state, @NotNull PathComputationType type) {
        // Land mobs path through only when the door is open.
        if (type == PathComputationType.LAND) {
            return state.getValue(OPEN);
        }
        return super.isPathfindable(state, type);
    }

    @Override
    @NotNull
    public VoxelShape getCollisionShape(
            @NotNull BlockState state,
            @NotNull BlockGetter level,
            @NotNull BlockPos pos,
            @NotNull CollisionContext context) {
        BlockPos rootPos = rootPos(pos, state);
        // A null result means the root could not be used, and the cell's own OPEN flag decides its
        // shape.
        Boolean rootOpen = HbmCollisionHelper.rootOpen(level, rootPos, this);
        if (rootOpen == null) {
            return collisionShapeForPart(state);
        }

        if (level.getBlockEntity(rootPos) instanceof HbmCargoDoorBlockEntity door) {
            // With a root entity, collision follows the live animation progress and direction, so
            // the panels block space as they move.
            return collisionShapeForPart(state, door.getProgress(1.0F), door.isOpeningOrOpened());
        }

        // Without an entity, the door is treated as fully open (progress 1) or fully closed (0).
        return collisionShapeForPart(state, rootOpen ? 1.0F : 0.0F, rootOpen);
    }

    /**
     * Builds all nine cell slabs in coordinates relative to this cell, so the shape reaches
     * outside its own block. Example for NORTH: in cell x=0 (one east of the root), the slab for
     * cell x=2 gets acrossOffset 2, which along WEST is baseX -2, so it spans x -2 to -1.
     */
    private VoxelShape fullDoorShape(BlockState state) {
        Direction facing = state.getValue(FACING);
        int localX = state.getValue(X_PART) - ROOT_X_PART;
        int localY = state.getValue(Y_PART) - ROOT_Y_PART;
        VoxelShape shape = Shapes.empty();
        for (int x = 0; x < WIDTH; x++) {
            int otherLocalX = x - ROOT_X_PART;
            int acrossOffset = otherLocalX - localX;
            for (int y = 0; y < HEIGHT; y++) {
                double y1 = y - localY;
                shape = Shapes.or(shape, halfDepthShape(facing, acrossOffset, y1, y1 + 1.0));
            }
        }
        return shape;
    }

    private VoxelShape collisionShapeForPart(BlockState state) {
        // Uses 1 for open and 0 for closed, with the direction taken from the same flag.
        return collisionShapeForPart(state, state.getValue(OPEN) ? 1.0F : 0.0F, state.getValue(OPEN));
    }

    // The lower panel rises by up to two blocks; the upper panel follows it once it has cleared one block.
    private VoxelShape collisionShapeForPart(BlockState state, float progress, boolean opening) {
        // Progress 0 is closed and 1 is fully open.
        Direction facing = state.getValue(FACING);
        int xPart = state.getValue(X_PART);
        int localY = state.getValue(Y_PART) - ROOT_Y_PART;

        VoxelShape shape = Shapes.empty();
        double clamped = Math.max(0.0, Math.min(1.0, progress));
        // The outer half of each side column blocks until the door is fully open.
        if (clamped < 1.0 && (xPart == 0 || xPart == 2)) {
            shape = Shapes.or(shape, sideFrameShape(facing, xPart));
        }
        // The top row always keeps a lintel from 0.25 to 1 of its height.
        if (localY == HEIGHT - 1) {
            shape = Shapes.or(shape, halfDepthShape(facing, 0, 0.25, 1.0));
        }
        double bottomRaise = clamped * 2.0;
        // Opening, the upper panel starts at progress 0.5; closing, it is back in place only once
        // progress falls to 0.5. Example opening at 0.75: bottomRaise 1.5, topRaise 0.5.
        double topRaise = opening ? Math.max(0.0, clamped * 2.0 - 1.0) : Math.min(1.0, clamped * 2.0);

        // The lower panel spans door heights bottomRaise to bottomRaise+2, clipped to this cell's
        // row and made cell-relative. Example at progress 0.75: row 2 gets 0 to 1, while row 0
        // gets botMin 1.5 over botMax 1, so no slab.
        double botMin = Math.max(0.0, bottomRaise - localY);
        double botMax = Math.min(1.0, bottomRaise + (WIDTH - 1) - localY);
        if (botMin < botMax) {
            shape = Shapes.or(shape, halfDepthShape(facing, 0, botMin, botMax));
        }

        // The upper panel spans heights 2+topRaise to 3+topRaise; at full opening it sits at 3 to
        // 4, above the door, and every row gets none of it.
        double topMin = Math.max(0.0, (HEIGHT - 1) + topRaise - localY);
        double topMax = Math.min(1.0, HEIGHT + topRaise - localY);
        if (topMin < topMax) {
            shape = Shapes.or(shape, halfDepthShape(facing, 0, topMin, topMax));
        }
        return shape;
    }

    private static VoxelShape sideFrameShape(Direction facing, int xPart) {
        // Column 2 lies on the counter-clockwise side of FACING. Each case boxes that column's
        // outer half, on the FACING side of the cell's depth.
        boolean minSide = xPart == 2;
        return switch (facing) {
            case NORTH -> minSide ? Shapes.box(0, 0, 0, 0.5, 1, 0.5) : Shapes.box(0.5, 0, 0, 1, 1, 0.5);
            case SOUTH -> minSide ? Shapes.box(0.5, 0, 0.5, 1, 1, 1) : Shapes.box(0, 0, 0.5, 0.5, 1, 1);
            case WEST -> minSide ? Shapes.box(0, 0, 0.5, 0.5, 1, 1) : Shapes.box(0, 0, 0, 0.5, 1, 0.5);
            case EAST -> minSide ? Shapes.box(0.5, 0, 0, 1, 1, 0.5) : Shapes.box(0.5, 0, 0.5, 1, 1, 1);
            default -> Shapes.block();
        };
    }

    /**
     * A slab one block wide and a quarter block thick, centred in the cell's depth (0.375 to
     * 0.625), moved acrossOffset blocks along the counter-clockwise side of facing and spanning
     * heights y1 to y2.
     */
    private static VoxelShape halfDepthShape(Direction facing, int acrossOffset, double y1, double y2) {
        Direction across = facing.getCounterClockWise();
        double baseX = across.getStepX() * acrossOffset;
        double baseZ = across.getStepZ() * acrossOffset;
        return switch (facing) {
            case NORTH, SOUTH -> Shapes.box(baseX, y1, baseZ + 0.375, baseX + 1.0, y2, baseZ + 0.625);
            case WEST, EAST -> Shapes.box(baseX + 0.375, y1, baseZ, baseX + 0.625, y2, baseZ + 1.0);
            default -> Shapes.block();
        };
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(@NotNull BlockPos pos, @NotNull BlockState state) {
        // Only the root gets a block entity; other cells reach it through rootPos.
        return state.getValue(PART) == HbmCargoDoorPart.ROOT ? new HbmCargoDoorBlockEntity(pos, state) : null;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            @NotNull Level level,
            @NotNull BlockState state,
            @NotNull BlockEntityType<T> type) {
        // Tickers are given only to the root's door entity, with client and server paths split.
        if (type != MdrBlockEntities.HBM_CARGO_DOOR.get() || state.getValue(PART) != HbmCargoDoorPart.ROOT) {
            return null;
        }
        if (level.isClientSide()) {
            return (lvl, pos, st, be) -> HbmCargoDoorBlockEntity.tickClient(lvl, pos, st, (HbmCargoDoorBlockEntity) be);
        }
        return (lvl, pos, st, be) -> HbmCargoDoorBlockEntity.tickServer(lvl, pos, st, (HbmCargoDoorBlockEntity) be);
    }

    private boolean canPlaceDoor(LevelAccessor level, BlockPos rootPos, Direction facing, BlockPlaceContext context) {
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                BlockPos partPos = partPos(rootPos, facing, x, y);
                BlockState existing = level.getBlockState(partPos);
                FluidState fluid = level.getFluidState(partPos);
                // Each cell must be inside build height and replaceable, and may hold only water
                // or no fluid; one failing cell blocks the whole door.
                if (level.isOutsideBuildHeight(partPos)
                        || !existing.canBeReplaced(context)
                        || (fluid.getType() != Fluids.EMPTY && fluid.getType() != Fluids.WATER)) {
                    return false;
                }
            }
        }
        return true;
    }

    private void placeDoorParts(Level level, BlockPos rootPos, Direction facing, boolean open, boolean powered, int skinIndex) {
        BlockState base = defaultBlockState()
                .setValue(FACING, facing)
                .setValue(OPEN, open)
                .setValue(POWERED, powered)
                .setValue(SKIN, Math.floorMod(skinIndex, 1));
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                HbmCargoDoorPart part = x == ROOT_X_PART && y == ROOT_Y_PART
                        ? HbmCargoDoorPart.ROOT
                        : HbmCargoDoorPart.PART;
                BlockPos partPos = partPos(rootPos, facing, x, y);
                // Each cell picks up the water already at its own position, so cells can differ in
                // WATERLOGGED.
                boolean waterlogged = level.getFluidState(partPos).getType() == Fluids.WATER;
                level.setBlock(
                        partPos,
                        base.setValue(WATERLOGGED, waterlogged)
                                .setValue(X_PART, x)
                                .setValue(Y_PART, y)
                                .setValue(PART, part),
                        Block.UPDATE_ALL);
            }
        }
    }

    /**
     * Clears each loaded cell that still belongs to this door, leaving a water source where it was
     * waterlogged and air otherwise; foreign blocks in the grid are not touched.
     */
    private void removeDoorParts(Level level, BlockPos rootPos, Direction facing) {
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                BlockPos partPos = partPos(rootPos, facing, x, y);
                if (!level.isLoaded(partPos)) {
                    continue;
                }
                BlockState state = level.getBlockState(partPos);
                if (isDoorPart(state, partPos, rootPos, facing, x, y)) {
                    level.setBlock(
                            partPos,
                            state.getValue(WATERLOGGED)
                                    ? Fluids.WATER.defaultFluidState().createLegacyBlock()
                                    : Fluids.EMPTY.defaultFluidState().createLegacyBlock(),
                            Block.UPDATE_ALL);
                }
            }
        }
    }

    /**
     * With an access level set, hand use is allowed here because the card check runs earlier;
     * otherwise REDSTONE_ONLY forbids hand toggling. A root without the entity allows it.
     */
    private boolean canManualToggle(@NotNull Level level, @NotNull BlockPos rootPos) {
        if (level.getBlockEntity(rootPos) instanceof HbmCargoDoorBlockEntity door) {
            if (door.getAccessLevel() != DoorAccessLevel.DEFAULT) {
                return true;
            }
            return door.getRedstoneMode() != DoorRedstoneMode.REDSTONE_ONLY;
        }
        return true;
    }

    private void applyRedstoneChange(
            @NotNull Level level,
            @NotNull BlockPos rootPos,
            boolean powered,
            @NotNull DoorRedstoneMode mode) {
        // DEFAULT and REDSTONE_ONLY follow the signal both ways; OPEN_WHEN_POWERED and
        // CLOSE_WHEN_POWERED act only on a rising edge and ignore a falling one.
        switch (mode) {
            case DEFAULT, REDSTONE_ONLY -> setDoorOpen(level, rootPos, powered, null);
            case OPEN_WHEN_POWERED -> {
                if (powered) {
                    setDoorOpen(level, rootPos, true, null);
                }
            }
            case CLOSE_WHEN_POWERED -> {
                if (powered) {
                    setDoorOpen(level, rootPos, false, null);
                }
            }
        }
    }

    /**
     * Changes only POWERED on every cell; OPEN stays as it is.
     */
    private void setDoorPowered(Level level, BlockPos rootPos, boolean powered) {
        updateDoorParts(level, rootPos, level.getBlockState(rootPos).getValue(FACING), powered, null);
    }

    /**
     * Does nothing when the root already shows the wanted OPEN value, and otherwise hands the move
     * to the root entity; it does not write OPEN to the cells itself.
     */
    private void setDoorOpen(Level level, BlockPos rootPos, boolean open, @Nullable Player player) {
        BlockState root = level.getBlockState(rootPos);
        if (root.getValue(OPEN) == open) {
            return;
        }
        if (level.getBlockEntity(rootPos) instanceof HbmCargoDoorBlockEntity door) {
            door.setOpen(open);
            level.gameEvent(player, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, rootPos);
        }
    }

    /**
     * Writes OPEN on every cell at once, leaving POWERED as it is, and emits the matching open or
     * close game event with no player; it returns early when the root already has that value.
     */
    public void setWholeOpen(Level level, BlockPos rootPos, BlockState rootState, boolean open) {
        if (rootState.getValue(OPEN) == open) {
            return;
        }
        updateDoorParts(level, rootPos, rootState.getValue(FACING), null, open);
        level.gameEvent(null, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, rootPos);
    }

    /**
     * A null powered or open leaves that property unchanged; grid positions no longer holding this
     * block are skipped.
     */
    private void updateDoorParts(Level level, BlockPos rootPos, Direction facing, @Nullable Boolean powered, @Nullable Boolean open) {
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                BlockPos partPos = partPos(rootPos, facing, x, y);
                BlockState state = level.getBlockState(partPos);
                if (state.getBlock() != this) {
                    continue;
                }
                if (powered != null) {
                    state = state.setValue(POWERED, powered);
                }
                if (open != null) {
                    state = state.setValue(OPEN, open);
                }
                level.setBlock(partPos, state, STATE_UPDATE_FLAGS);
            }
        }
    }

    private static boolean isDoorMoving(Level level, BlockPos rootPos) {
        return level.getBlockEntity(rootPos) instanceof HbmCargoDoorBlockEntity door && door.isMoving();
    }

    /**
     * True as soon as any of the nine cells has a neighbour signal.
     */
    private boolean hasDoorSignal(Level level, BlockPos rootPos, Direction facing) {
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                if (level.hasNeighborSignal(partPos(rootPos, facing, x, y))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Steps back from a cell to the root by its grid offset. Example for NORTH (counter-clockwise
     * side WEST): cell x=2, y=2 has localX 1 and localY 2, so it moves one block east and two
     * down.
     */
    public static BlockPos rootPos(BlockPos pos, BlockState state) {
        Direction across = state.getValue(FACING).getCounterClockWise();
        int localX = state.getValue(X_PART) - ROOT_X_PART;
        int localY = state.getValue(Y_PART) - ROOT_Y_PART;
        return pos.relative(across, -localX).below(localY);
    }

    /**
     * Inverse of rootPos. Example for NORTH: xPart 0 gives localX -1, one block east of the root;
     * xPart 2 gives one block west; yPart 2 is two blocks up.
     */
    public static BlockPos partPos(BlockPos rootPos, Direction facing, int xPart, int yPart) {
        Direction across = facing.getCounterClockWise();
        int localX = xPart - ROOT_X_PART;
        return rootPos.relative(across, localX).above(yPart - ROOT_Y_PART);
    }

    /**
     * Marks which cell is the root; the serialized names are the values stored in the PART block
     * state property.
     */
    public enum HbmCargoDoorPart implements StringRepresentable {
        ROOT("root"),
        PART("part");

        private final String name;

        HbmCargoDoorPart(final String name) {
            this.name = name;
        }

        @Override
        @NotNull
        public String getSerializedName() {
            return name;
        }
    }
}
