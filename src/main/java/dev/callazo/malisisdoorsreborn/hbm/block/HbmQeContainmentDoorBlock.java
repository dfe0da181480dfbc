/*
 * Builds and runs a three-by-three sliding door from nine cells of this one block: the
 * bottom-middle cell is the root and holds the block entity, and the other eight are plain parts
 * that find the root through their X_PART, Y_PART and FACING values. Placement checks all nine
 * cells, then setPlacedBy writes them and copies the item's skin, redstone mode, access level and
 * card level mode into the entity. Hand use, access cards, screwdriver modes and redstone changes
 * all first map the touched cell to its root through rootPos. They then act through the root's
 * entity, and setWholeOpen writes OPEN back to every cell. Removing any cell clears the whole
 * door, except when the root is swapped for a barrier; then the parts re-check their root on a
 * scheduled tick. Outline and collision shapes are built per cell as offsets from that cell, so
 * each cell describes its share of one door-sized shape.
 */
package dev.callazo.malisisdoorsreborn.hbm.block;

import dev.callazo.malisisdoorsreborn.access.AccessCardDoorTarget;
import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode;
import dev.callazo.malisisdoorsreborn.block.CustomDoorBreakTarget;
import dev.callazo.malisisdoorsreborn.block.CustomSkinnedDoorTarget;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmQeContainmentDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmQeContainmentDoorBlockItem;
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
 * A 3x3 containment door made of one root block, which holds the block entity, and eight part blocks.
 */
public class HbmQeContainmentDoorBlock extends Block
    implements EntityBlock,
               SimpleWaterloggedBlock,
               CustomDoorBreakTarget,
               CustomSkinnedDoorTarget,
               HbmScrewdriverDoorTarget,
               AccessCardDoorTarget {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    /**
     * Column index across the door, 0 to 2; the root sits in the middle column, and partPos places
     * column 0 and column 2 on either side of it.
     */
    public static final IntegerProperty X_PART = IntegerProperty.create("x", 0, 2);
    /**
     * Row index from the bottom, 0 to 2; the root is on row 0, so the door grows upward from the
     * clicked block.
     */
    public static final IntegerProperty Y_PART = IntegerProperty.create("y", 0, 2);
    /**
     * Marks a cell as the single ROOT, which gets the block entity, ticker and drops, or as one of
     * the eight PART cells.
     */
    public static final EnumProperty<HbmQeContainmentDoorPart> PART =
        EnumProperty.create("part", HbmQeContainmentDoorPart.class);
    /**
     * Skin index 0 to 2, kept on every cell so each cell carries the current look;
     * customDoorSkinCount reports the same three values.
     */
    public static final IntegerProperty SKIN = IntegerProperty.create("skin", 0, 2);

    /**
     * Bottom-middle cell: root coordinates are (1, 0), and every offset in rootPos, partPos and
     * the shape code is taken relative to these two constants.
     */
    private static final int ROOT_X_PART = 1;
    private static final int ROOT_Y_PART = 0;

    private static final int WIDTH = 3;
    private static final int HEIGHT = 3;

    /**
     * Sends state changes to clients without neighbour notifications, so rewriting POWERED or OPEN
     * on the nine cells does not set off neighborChanged on the door's own cells again.
     */
    private static final int STATE_UPDATE_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

    public HbmQeContainmentDoorBlock(BlockBehaviour.Properties props) {
        super(props);
        this.registerDefaultState(
            this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(OPEN, false)
                .setValue(POWERED, false)
                .setValue(WATERLOGGED, false)
                .setValue(X_PART, ROOT_X_PART)
                .setValue(Y_PART, ROOT_Y_PART)
                .setValue(PART, HbmQeContainmentDoorPart.ROOT)
                .setValue(SKIN, 0)
        );
    }

    /**
     * Only the real root counts as the break root: it must be this block, carry PART = ROOT and
     * have this door's entity at the same position.
     */
    @Override
    public boolean isCustomDoorBreakRoot(@NotNull BlockState state, BlockEntity blockEntity) {
        return state.getBlock() == this
            && state.hasProperty(PART)
            && state.getValue(PART) == HbmQeContainmentDoorPart.ROOT
            && blockEntity instanceof HbmQeContainmentDoorBlockEntity;
    }

    @Override
    public BlockPos customDoorBreakRootPos(@NotNull BlockPos pos, @NotNull BlockState state) {
        return rootPos(pos, state);
    }

    /**
     * Builds bounds around all nine cells with the shared helper, then reduces them to a
     * directional slab along FACING; the 0.50 matches the half-block depth used by halfDepthShape.
     */
    @Override
    public AABB customDoorBreakBounds(
        @NotNull BlockGetter level,
        @NotNull BlockPos rootPos,
        @NotNull BlockState state
    ) {
        Direction facing = state.getValue(FACING);
        AABB fullDoor =
            HbmBreakingOverlayHelper.fullDoorBounds(level, rootPos, facing, this, WIDTH, HEIGHT, HbmQeContainmentDoorBlock::partPos);
        return HbmBreakingOverlayHelper.directionalSlab(fullDoor, facing, 0.50D);
    }

    @Override
    public BlockState customDoorBreakParticleState(
        @NotNull Level world,
        @NotNull BlockPos pos,
        @NotNull BlockState state
    ) {
        BlockPos rootPos = rootPos(pos, state);
        // floorMod keeps any stored skin inside 0 to 2 before it picks the particle block, so for
        // example 4 gives 1 and -1 gives 2.
        return switch (Math.floorMod(this.skinIndexAt(world, rootPos), 3)) {
            case 1 -> MdrBlocks.HBM_QE_CONTAINMENT_DOOR_PARTICLE_TREFOIL.get().defaultBlockState();
            case 2 -> MdrBlocks.HBM_QE_CONTAINMENT_DOOR_PARTICLE_TREFOIL_YELLOW.get().defaultBlockState();
            default -> MdrBlocks.HBM_QE_CONTAINMENT_DOOR_PARTICLE_DEFAULT.get().defaultBlockState();
        };
    }

    /**
     * Reads the skin from both the root state and the root entity and settles on one value; when
     * the root is missing, only the entity value, or 0, remains.
     */
    private int skinIndexAt(@NotNull BlockGetter level, @NotNull BlockPos rootPos) {
        BlockState rootState = level.getBlockState(rootPos);
        int blockEntitySkinIndex =
            level.getBlockEntity(rootPos) instanceof HbmQeContainmentDoorBlockEntity doorEntity
                ? doorEntity.getSkinIndex()
                : 0;

        if (rootState.getBlock() == this && rootState.hasProperty(SKIN)) {
            int stateSkinIndex = rootState.getValue(SKIN);
            // The state value wins unless it is 0 and the entity holds another value: state 0 with
            // entity 2 gives 2, while state 1 with entity 2 gives 1.
            return stateSkinIndex == 0 && blockEntitySkinIndex != 0
                ? blockEntitySkinIndex
                : stateSkinIndex;
        }

        return blockEntitySkinIndex;
    }

    @Override
    public @NotNull IntegerProperty customDoorSkinProperty() {
        return SKIN;
    }

    @Override
    public int customDoorSkinCount() {
        return 3;
    }

    /**
     * Lists all nine cells, the root included, column by column, so a skin change reaches every
     * cell.
     */
    @Override
    public @NotNull Iterable<BlockPos> customDoorSkinPartPositions(
        @NotNull BlockPos rootPos,
        @NotNull BlockState rootState
    ) {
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
        return blockEntity instanceof HbmQeContainmentDoorBlockEntity doorEntity
            ? doorEntity.getSkinIndex()
            : 0;
    }

    /**
     * Uses the entity setter that sends no block update; the caller is left to write SKIN on the
     * cells.
     */
    @Override
    public void customDoorSetEntitySkin(@NotNull BlockEntity blockEntity, int skinIndex) {
        if (blockEntity instanceof HbmQeContainmentDoorBlockEntity doorEntity) {
            doorEntity.setSkinIndexNoBlockUpdate(skinIndex);
        }
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, OPEN, POWERED, WATERLOGGED, X_PART, Y_PART, PART, SKIN);
    }

    /**
     * No block model is drawn for any cell; the world renders nothing for these states themselves.
     */
    @Override
    public @NotNull RenderShape getRenderShape(@NotNull BlockState state) {
        return RenderShape.INVISIBLE;
    }

    /**
     * Returns null to refuse placement when any of the nine cells fails canPlaceDoor; the state
     * returned here is only the root's, and the other cells are written in setPlacedBy.
     */
    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos rootPos = context.getClickedPos();
        // The door faces the player: if the player looks north, FACING becomes SOUTH.
        Direction facing = context.getHorizontalDirection().getOpposite();
        if (!canPlaceDoor(level, rootPos, facing, context)) {
            return null;
        }

        return this.defaultBlockState()
            .setValue(FACING, facing)
            .setValue(POWERED, hasDoorSignal(level, rootPos, facing))
            .setValue(WATERLOGGED, level.getFluidState(rootPos).getType() == Fluids.WATER)
            .setValue(SKIN, HbmQeContainmentDoorBlockItem.skinIndexFromStack(context.getItemInHand()));
    }

    @Override
    protected @NotNull BlockState updateShape(
        @NotNull BlockState state,
        @NotNull LevelReader level,
        @NotNull ScheduledTickAccess tickAccess,
        @NotNull BlockPos pos,
        @NotNull Direction direction,
        @NotNull BlockPos neighborPos,
        @NotNull BlockState neighborState,
        @NotNull RandomSource random
    ) {
        // A waterlogged cell schedules a water tick, so nearby water keeps flowing around the door
        // as it does around other waterlogged blocks.
        if (state.getValue(WATERLOGGED)) {
            tickAccess.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }
        return super.updateShape(state, level, tickAccess, pos, direction, neighborPos, neighborState, random);
    }

    @Override
    protected @NotNull FluidState getFluidState(@NotNull BlockState state) {
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    /**
     * Runs only on the server, after the root state is in place; it writes all nine cells and then
     * stores the item's settings in the root entity.
     */
    @Override
    public void setPlacedBy(
        @NotNull Level level,
        @NotNull BlockPos pos,
        @NotNull BlockState state,
        @Nullable LivingEntity placer,
        @NotNull ItemStack stack
    ) {
        if (level.isClientSide()) {
            return;
        }

        int skinIndex = HbmQeContainmentDoorBlockItem.skinIndexFromStack(stack);
        DoorRedstoneMode redstoneMode = HbmQeContainmentDoorBlockItem.redstoneModeFromStack(stack);
        DoorAccessLevel accessLevel = HbmQeContainmentDoorBlockItem.accessLevelFromStack(stack);
        AccessCardReaderCardLevelMode cardLevelMode = DoorAccessHelper.cardLevelModeFromStack(stack);
        // Rewrites every cell, the root included, with the root state's FACING, OPEN and POWERED
        // plus the item's skin, giving each cell its X_PART, Y_PART and PART values.
        this.placeDoorParts(
            level,
            pos,
            state.getValue(FACING),
            state.getValue(OPEN),
            state.getValue(POWERED),
            skinIndex
        );
        // The entity is set up after the cells are written, so its redstone mode and access level
        // are present before the redstone step below.
        if (level.getBlockEntity(pos) instanceof HbmQeContainmentDoorBlockEntity doorEntity) {
            doorEntity.setSkinIndex(skinIndex);
            doorEntity.setRedstoneMode(redstoneMode);
            doorEntity.setAccessLevel(accessLevel);
            doorEntity.setCardLevelMode(cardLevelMode);
        }
        // Placed beside a signal, the door starts POWERED, so the updates its own cells send while
        // it is built change nothing; once whole, it follows the signal with the item's settings.
        if (state.getValue(POWERED) && accessLevel == DoorAccessLevel.DEFAULT) {
            applyRedstoneChange(level, pos, true, redstoneMode);
        }
    }

    /**
     * A plain right-click on any cell toggles the whole door from its root; on the server every
     * outcome other than a missing root consumes the click, so a refused toggle is not passed to
     * other handlers.
     */
    @Override
    public @NotNull InteractionResult useWithoutItem(
        @NotNull BlockState state,
        @NotNull Level level,
        @NotNull BlockPos pos,
        @NotNull Player player,
        @NotNull BlockHitResult hit
    ) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        BlockPos rootPos = rootPos(pos, state);
        BlockState rootState = level.getBlockState(rootPos);
        // PASS when the computed root no longer holds this block, for example a stray part left
        // behind.
        if (rootState.getBlock() != this) {
            return InteractionResult.PASS;
        }

        // A door still in motion ignores clicks, so a toggle can't begin halfway through a
        // movement.
        if (isDoorMoving(level, rootPos)) {
            return InteractionResult.CONSUME;
        }

        // The access check runs only when the root entity exists; the player is shown the level
        // needed when refused.
        if (level.getBlockEntity(rootPos) instanceof HbmQeContainmentDoorBlockEntity doorEntity
            && !DoorAccessHelper.canOpen(player, doorEntity)) {
            DoorAccessHelper.showAccessLevel(player, doorEntity.getAccessLevel());
            return InteractionResult.CONSUME;
        }

        if (!canManualToggle(level, rootPos)) {
            return InteractionResult.CONSUME;
        }

        // Requests the opposite of the root's OPEN value; the root state is the one source of
        // truth for all cells.
        setDoorOpen(level, rootPos, !rootState.getValue(OPEN), player);
        return InteractionResult.CONSUME;
    }

    /**
     * Same flow as a hand click, but the card is first given to DoorAccessHelper, which may use
     * it, for example to store or change settings, and end the interaction there.
     */
    @Override
    public @NotNull InteractionResult applyAccessCard(
        @NotNull Level level,
        @NotNull BlockPos pos,
        @NotNull BlockState state,
        @NotNull Player player,
        @NotNull ItemStack stack
    ) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        BlockPos rootPos = rootPos(pos, state);
        BlockState rootState = level.getBlockState(rootPos);
        // Uses the block found at the root, which may be any HbmQeContainmentDoorBlock, so the
        // toggle runs through that block's own methods.
        if (!(rootState.getBlock() instanceof HbmQeContainmentDoorBlock doorBlock)) {
            return InteractionResult.PASS;
        }
        if (isDoorMoving(level, rootPos)) {
            return InteractionResult.CONSUME;
        }
        if (level.getBlockEntity(rootPos) instanceof HbmQeContainmentDoorBlockEntity doorEntity) {
            InteractionResult persistedResult = DoorAccessHelper.handleAccessCardUse(level, rootPos, player, doorEntity, stack);
            // Any result other than PASS means the helper used the card itself, and the door is
            // not toggled.
            if (persistedResult != InteractionResult.PASS) {
                return persistedResult;
            }
            if (!DoorAccessHelper.canOpen(player, doorEntity)) {
                DoorAccessHelper.showAccessLevel(player, doorEntity.getAccessLevel());
                return InteractionResult.CONSUME;
            }
        }
        if (!doorBlock.canManualToggle(level, rootPos)) {
            return InteractionResult.CONSUME;
        }
        doorBlock.setDoorOpen(level, rootPos, !rootState.getValue(OPEN), player);
        return InteractionResult.CONSUME;
    }

    @Override
    public @NotNull InteractionResult applyHbmScrewdriverMode(
        @NotNull Level level,
        @NotNull BlockPos pos,
        @NotNull BlockState state,
        @NotNull Player player,
        @NotNull HbmScrewdriverMode mode
    ) {
        return switch (mode) {
            case CYCLE_DOOR_SKIN -> this.cycleSkinWithScrewdriver(level, pos, state, player);
            case CYCLE_REDSTONE_BEHAVIOUR -> this.cycleRedstoneModeWithScrewdriver(level, pos, state, player);
            // Pulse length and placement switching have no effect on this door, so these modes
            // pass the use on.
            case CYCLE_PULSE_DURATION, TOGGLE_DOOR_PLACEMENT -> InteractionResult.PASS;
            case CYCLE_CARD_LEVELS -> this.cycleCardLevelModeWithScrewdriver(level, pos, state, player);
        };
    }

    /**
     * Server-side screwdriver step that lets DoorAccessHelper cycle and announce the card level
     * mode; a moving door consumes the use without change.
     */
    private @NotNull InteractionResult cycleCardLevelModeWithScrewdriver(
        @NotNull Level level,
        @NotNull BlockPos pos,
        @NotNull BlockState state,
        @NotNull Player player
    ) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        BlockPos rootPos = rootPos(pos, state);
        BlockState rootState = level.getBlockState(rootPos);
        if (rootState.getBlock() != this) {
            return InteractionResult.PASS;
        }
        if (isDoorMoving(level, rootPos)) {
            return InteractionResult.CONSUME;
        }
        if (level.getBlockEntity(rootPos) instanceof HbmQeContainmentDoorBlockEntity doorEntity) {
            DoorAccessHelper.cycleCardLevelMode(level, rootPos, player, doorEntity);
            return InteractionResult.CONSUME;
        }

        return InteractionResult.PASS;
    }

    /**
     * Server-side screwdriver step that advances the entity's skin, copies it to all cells, shows
     * the new skin name and clicks.
     */
    private @NotNull InteractionResult cycleSkinWithScrewdriver(
        @NotNull Level level,
        @NotNull BlockPos pos,
        @NotNull BlockState state,
        @NotNull Player player
    ) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        BlockPos rootPos = rootPos(pos, state);
        BlockState rootState = level.getBlockState(rootPos);
        if (rootState.getBlock() != this) {
            return InteractionResult.PASS;
        }

        if (isDoorMoving(level, rootPos)) {
            return InteractionResult.CONSUME;
        }

        if (level.getBlockEntity(rootPos) instanceof HbmQeContainmentDoorBlockEntity doorEntity) {
            // cycleSkin returns the new index; updateDoorSkin then writes it to every cell,
            // because each cell holds its own SKIN.
            int skinIndex = doorEntity.cycleSkin();
            this.updateDoorSkin(level, rootPos, rootState.getValue(FACING), skinIndex);
            player.sendOverlayMessage(Component.translatable(
                "tooltip.malisisdoorsreborn.label.skin",
                HbmQeContainmentDoorBlockItem.skinName(skinIndex)
            ));
            playScrewdriverClick(level, rootPos);
            return InteractionResult.CONSUME;
        }

        return InteractionResult.PASS;
    }

    /**
     * Server-side screwdriver step that advances the entity's redstone mode and reports it; no
     * cell state changes, since the mode lives only in the entity.
     */
    private @NotNull InteractionResult cycleRedstoneModeWithScrewdriver(
        @NotNull Level level,
        @NotNull BlockPos pos,
        @NotNull BlockState state,
        @NotNull Player player
    ) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        BlockPos rootPos = rootPos(pos, state);
        BlockState rootState = level.getBlockState(rootPos);
        if (rootState.getBlock() != this) {
            return InteractionResult.PASS;
        }

        if (isDoorMoving(level, rootPos)) {
            return InteractionResult.CONSUME;
        }

        if (level.getBlockEntity(rootPos) instanceof HbmQeContainmentDoorBlockEntity doorEntity) {
            DoorRedstoneMode redstoneMode = doorEntity.cycleRedstoneMode();
            player.sendOverlayMessage(Component.translatable(
                "tooltip.malisisdoorsreborn.label.redstone",
                redstoneMode.displayName()
            ));
            playScrewdriverClick(level, rootPos);
            return InteractionResult.CONSUME;
        }

        return InteractionResult.PASS;
    }

    /**
     * Quiet, high-pitched lever click played at the root for every player, since the player
     * argument is null.
     */
    private static void playScrewdriverClick(@NotNull Level level, @NotNull BlockPos pos) {
        level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.35F, 1.35F);
    }

    /**
     * Any cell's neighbour change is handled at the root, so a signal reaching any of the nine
     * cells can move the door.
     */
    @Override
    public void neighborChanged(
        @NotNull BlockState state,
        @NotNull Level level,
        @NotNull BlockPos pos,
        @NotNull Block neighborBlock,
        @Nullable Orientation orientation,
        boolean movedByPiston
    ) {
        if (level.isClientSide()) {
            return;
        }
        BlockPos rootPos = rootPos(pos, state);
        BlockState rootState = level.getBlockState(rootPos);
        if (!(rootState.getBlock() instanceof HbmQeContainmentDoorBlock doorBlock)) {
            return;
        }

        // Signal counts if any of the nine cells receives one; an unchanged POWERED value means
        // there is nothing to do.
        boolean powered = doorBlock.hasDoorSignal(level, rootPos, rootState.getValue(FACING));
        boolean wasPowered = rootState.getValue(POWERED);
        if (powered == wasPowered) {
            return;
        }

        // Redstone changes wait while the door is moving (it checks again when it stops) and are
        // ignored on doors with a non-default access level.
        if (level.getBlockEntity(rootPos) instanceof HbmQeContainmentDoorBlockEntity doorEntity
            && !doorEntity.isMoving()) {
            // A non-default access level leaves POWERED as it was, so every later neighbour change
            // still sees the difference and returns here again.
            if (doorEntity.getAccessLevel() != DoorAccessLevel.DEFAULT) {
                return;
            }
            // POWERED is stored on all cells before the door moves, so the next update compares
            // against the new signal.
            doorBlock.setDoorPowered(level, rootPos, powered);
            doorBlock.applyRedstoneChange(level, rootPos, powered, doorEntity.getRedstoneMode());
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(
        @NotNull BlockState state,
        @NotNull ServerLevel level,
        @NotNull BlockPos pos,
        boolean movedByPiston
    ) {
        // A root replaced by a barrier leaves the parts to re-check their root on a scheduled tick;
        // any other removal takes the whole door down.
        if (state.getValue(PART) == HbmQeContainmentDoorPart.ROOT
            && level.getBlockState(pos).is(Blocks.BARRIER)) {
            // Only parts are scheduled here; their tick decides whether the barrier root still
            // counts as their root.
            this.scheduleRootReplacementCheck(level, pos, state.getValue(FACING));
        } else {
            // Starts from this cell's root, so removing any cell, the root included, clears all
            // nine; cells that already changed fail isDoorPart and are skipped.
            this.removeDoorParts(level, rootPos(pos, state), state.getValue(FACING));
        }
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    /**
     * Scheduled check for part cells: a part whose root is gone, is no longer a ROOT, or faces
     * another way removes the whole door.
     */
    @Override
    public void tick(
        @NotNull BlockState state,
        @NotNull ServerLevel level,
        @NotNull BlockPos pos,
        @NotNull RandomSource random
    ) {
        // The root never runs this check; only PART cells are scheduled by
        // scheduleRootReplacementCheck.
        if (state.getValue(PART) != HbmQeContainmentDoorPart.PART) {
            return;
        }

        BlockPos rootPos = rootPos(pos, state);
        // An unloaded root can't be judged, so the part tries again 20 ticks later and is never
        // removed on missing data.
        if (!level.isLoaded(rootPos)) {
            level.scheduleTick(pos, this, 20);
            return;
        }
        BlockState rootState = level.getBlockState(rootPos);
        // The block test comes first, so PART and FACING are read only from a state of this block.
        if (rootState.getBlock() != this
            || rootState.getValue(PART) != HbmQeContainmentDoorPart.ROOT
            || rootState.getValue(FACING) != state.getValue(FACING)) {
            removeDoorParts(level, rootPos, state.getValue(FACING));
        }
    }

    /**
     * Schedules a one-tick check on each loaded cell that still matches this door, skipping the
     * root cell itself.
     */
    private void scheduleRootReplacementCheck(@NotNull Level level, @NotNull BlockPos rootPos, @NotNull Direction facing) {
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                BlockPos partPos = partPos(rootPos, facing, x, y);
                if (partPos.equals(rootPos)) {
                    continue;
                }

                if (!level.isLoaded(partPos)) {
                    continue;
                }

                BlockState partState = level.getBlockState(partPos);
                if (isDoorPart(partState, partPos, rootPos, facing, x, y)) {
                    level.scheduleTick(partPos, this, 1);
                }
            }
        }
    }

    /**
     * True only when the cell is this block with the role, facing and coordinates expected at (x,
     * y), and its own coordinates lead back to rootPos; a cell of another door that overlaps the
     * grid fails the last test.
     */
    private boolean isDoorPart(
        @NotNull BlockState state,
        @NotNull BlockPos pos,
        @NotNull BlockPos rootPos,
        @NotNull Direction facing,
        int x,
        int y
    ) {
        return state.getBlock() == this
            && state.getValue(PART) == (x == ROOT_X_PART && y == ROOT_Y_PART
                ? HbmQeContainmentDoorPart.ROOT
                : HbmQeContainmentDoorPart.PART)
            && state.getValue(FACING) == facing
            && state.getValue(X_PART) == x
            && state.getValue(Y_PART) == y
            && rootPos(pos, state).equals(rootPos);
    }

    /**
     * In survival, breaking a part on the server destroys the root with drops first, so the door's
     * item always comes from the root; in creative nothing extra happens and the removal clears
     * the other cells without drops.
     */
    @Override
    public @NotNull BlockState playerWillDestroy(
        @NotNull Level level,
        @NotNull BlockPos pos,
        @NotNull BlockState state,
        @NotNull Player player
    ) {
        if (!level.isClientSide() && !player.isCreative()) {
            BlockPos rootPos = rootPos(pos, state);
            BlockState rootState = level.getBlockState(rootPos);
            if (rootState.getBlock() == this && !pos.equals(rootPos)) {
                level.destroyBlock(rootPos, true, player);
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    /**
     * Picked item carries the root's skin, redstone mode, access level and card level mode; each
     * setting falls back to its default when the root entity is missing.
     */
    @Override
    public @NotNull ItemStack getCloneItemStack(
        @NotNull LevelReader level,
        @NotNull BlockPos pos,
        @NotNull BlockState state,
        boolean includeData,
        @NotNull Player player
    ) {
        BlockPos rootPos = rootPos(pos, state);
        DoorRedstoneMode redstoneMode =
            level.getBlockEntity(rootPos) instanceof HbmQeContainmentDoorBlockEntity doorEntity
                ? doorEntity.getRedstoneMode()
                : DoorRedstoneMode.DEFAULT;
        DoorAccessLevel accessLevel =
            level.getBlockEntity(rootPos) instanceof HbmQeContainmentDoorBlockEntity accessDoorEntity
                ? accessDoorEntity.getAccessLevel()
                : DoorAccessLevel.DEFAULT;
        AccessCardReaderCardLevelMode cardLevelMode =
            level.getBlockEntity(rootPos) instanceof HbmQeContainmentDoorBlockEntity cardLevelDoorEntity
                ? cardLevelDoorEntity.getCardLevelMode()
                : AccessCardReaderCardLevelMode.defaultValue();
        return HbmQeContainmentDoorBlockItem.stackWithSkinRedstoneAccess(
            MdrItems.HBM_QE_CONTAINMENT_DOOR.get(),
            skinIndexAt(level, rootPos),
            redstoneMode,
            accessLevel,
            cardLevelMode
        );
    }

    /**
     * Only the root drops the door item; the eight parts drop nothing, so one door yields one
     * item.
     */
    @Override
    public @NotNull List<ItemStack> getDrops(@NotNull BlockState state, @NotNull LootParams.Builder builder) {
        if (state.getValue(PART) != HbmQeContainmentDoorPart.ROOT) {
            return List.of();
        }

        // The entity comes from the loot parameters, as the block is already being removed;
        // without it the entity settings fall back to defaults.
        BlockEntity blockEntity = builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        int blockEntitySkinIndex =
            blockEntity instanceof HbmQeContainmentDoorBlockEntity doorEntity
                ? doorEntity.getSkinIndex()
                : 0;
        int stateSkinIndex = state.hasProperty(SKIN) ? state.getValue(SKIN) : 0;
        // Same choice as skinIndexAt: the state skin wins unless it is 0 while the entity holds a
        // non-zero skin.
        int skinIndex = stateSkinIndex == 0 && blockEntitySkinIndex != 0
            ? blockEntitySkinIndex
            : stateSkinIndex;
        DoorRedstoneMode redstoneMode =
            blockEntity instanceof HbmQeContainmentDoorBlockEntity doorEntity
                ? doorEntity.getRedstoneMode()
                : DoorRedstoneMode.DEFAULT;
        DoorAccessLevel accessLevel =
            blockEntity instanceof HbmQeContainmentDoorBlockEntity accessDoorEntity
                ? accessDoorEntity.getAccessLevel()
                : DoorAccessLevel.DEFAULT;
        AccessCardReaderCardLevelMode cardLevelMode =
            blockEntity instanceof HbmQeContainmentDoorBlockEntity cardLevelDoorEntity
                ? cardLevelDoorEntity.getCardLevelMode()
                : AccessCardReaderCardLevelMode.defaultValue();
        return List.of(HbmQeContainmentDoorBlockItem.stackWithSkinRedstoneAccess(
            MdrItems.HBM_QE_CONTAINMENT_DOOR.get(),
            skinIndex,
            redstoneMode,
            accessLevel,
            cardLevelMode
        ));
    }

    /**
     * Each cell reports the outline of the whole door, so hovering over any cell highlights the
     * full three-by-three slab.
     */
    @Override
    public @NotNull VoxelShape getShape(
        @NotNull BlockState state,
        @NotNull BlockGetter level,
        @NotNull BlockPos pos,
        @NotNull CollisionContext context
    ) {
        return fullDoorShape(state);
    }

    @Override
    public @NotNull VoxelShape getInteractionShape(
        @NotNull BlockState state,
        @NotNull BlockGetter level,
        @NotNull BlockPos pos
    ) {
        return fullDoorShape(state);
    }

    /**
     * Land mobs may path through only while OPEN is set; other path types use the default rule.
     */
    @Override
    protected boolean isPathfindable(@NotNull BlockState state, @NotNull PathComputationType type) {
        return switch (type) {
            case LAND -> state.getValue(OPEN);
            default -> super.isPathfindable(state, type);
        };
    }

    /**
     * Collision follows the root's live movement progress, so the moving panel blocks a different
     * height on each frame.
     */
    @Override
    public @NotNull VoxelShape getCollisionShape(
        @NotNull BlockState state,
        @NotNull BlockGetter level,
        @NotNull BlockPos pos,
        @NotNull CollisionContext context
    ) {
        BlockPos rootPos = rootPos(pos, state);
        Boolean rootOpen = HbmCollisionHelper.rootOpen(level, rootPos, this);
        // With no root value from the helper, the cell falls back to its own OPEN property: fully
        // open or fully closed.
        if (rootOpen == null) {
            return this.collisionShapeForPart(state);
        }
        // Progress is read at partial tick 1.0; without an entity it is 1 for open and 0 for
        // closed.
        float progress = level.getBlockEntity(rootPos) instanceof HbmQeContainmentDoorBlockEntity doorEntity
            ? doorEntity.getProgress(1.0F)
            : (rootOpen ? 1.0F : 0.0F);
        return this.collisionShapeForPart(state, progress);
    }

    /**
     * Unites nine half-depth boxes, each placed at its cell's offset from this cell.
     */
    private VoxelShape fullDoorShape(BlockState state) {
        Direction facing = state.getValue(FACING);
        int localX = state.getValue(X_PART) - ROOT_X_PART;
        int localY = state.getValue(Y_PART) - ROOT_Y_PART;
        VoxelShape shape = Shapes.empty();
        for (int x = 0; x < WIDTH; x++) {
            // Offset of column x from this cell. For example, from column 2 (localX 1), column 0
            // lies at -2 and column 2 at 0.
            int acrossOffset = (x - ROOT_X_PART) - localX;
            for (int y = 0; y < HEIGHT; y++) {
                // Vertical start of row y relative to this cell: from row 1, row 0 starts at -1
                // and row 2 at +1.
                double y1 = (y - ROOT_Y_PART) - localY;
                shape = Shapes.or(shape, halfDepthShape(facing, acrossOffset, y1, y1 + 1.0D));
            }
        }
        return shape;
    }

    /**
     * Treats the door as fully open (progress 1) or fully closed (progress 0) from this cell's
     * OPEN.
     */
    private VoxelShape collisionShapeForPart(BlockState state) {
        return this.collisionShapeForPart(state, state.getValue(OPEN) ? 1.0F : 0.0F);
    }

    /**
     * Builds the collision for one cell from three pieces: the side frame in the outer columns,
     * the fixed lintel in the top row and the sliding panel.
     */
    private VoxelShape collisionShapeForPart(BlockState state, float progress) {
        Direction facing = state.getValue(FACING);
        int xPart = state.getValue(X_PART);
        int localY = state.getValue(Y_PART) - ROOT_Y_PART;
        VoxelShape shape = Shapes.empty();

        if (xPart == 0 || xPart == 2) {
            shape = Shapes.or(shape, sideFrameShape(facing, xPart));
        }
        // Top row keeps a half-depth box from 0.25 to 1, which stays solid even when the panel is
        // fully raised.
        if (localY == 2) {
            shape = Shapes.or(shape, halfDepthShape(facing, 0, 0.25D, 1.0D));
        }

        // The panel's lower edge rises from 0 to 2.25 blocks. At progress 1 that gives starts of
        // 2.25, 1.25 and 0.25 for rows 0, 1 and 2, so only the top row keeps a 0.25 to 1 box. At
        // progress 0.5 the edge is at 1.125: row 0 is clear, row 1 is solid from 0.125 and row 2
        // is solid from 0.
        double movingHeight = Math.clamp(progress, 0.0F, 1.0F) * 2.25D;
        double movingY1 = Math.max(0.0D, movingHeight - localY);
        // A start of 1 or more means the panel has left this cell, so no moving box is added.
        if (movingY1 < 1.0D) {
            shape = Shapes.or(shape, halfDepthShape(facing, 0, movingY1, 1.0D));
        }

        return shape;
    }

    /**
     * Quarter-column frame post in the outer half of a side column, on the same depth half as the
     * door slab.
     */
    private static VoxelShape sideFrameShape(Direction facing, int xPart) {
        // Column 2 takes the minimum-coordinate half; for NORTH, column 2 is west of the root and
        // gets x from 0 to 0.5, while column 0 is east and gets 0.5 to 1.
        boolean minSide = xPart == 2;
        return switch (facing) {
            case NORTH -> minSide
                ? Shapes.box(0.0D, 0.0D, 0.0D, 0.5D, 1.0D, 0.5D)
                : Shapes.box(0.5D, 0.0D, 0.0D, 1.0D, 1.0D, 0.5D);
            case SOUTH -> minSide
                ? Shapes.box(0.5D, 0.0D, 0.5D, 1.0D, 1.0D, 1.0D)
                : Shapes.box(0.0D, 0.0D, 0.5D, 0.5D, 1.0D, 1.0D);
            case WEST -> minSide
                ? Shapes.box(0.0D, 0.0D, 0.5D, 0.5D, 1.0D, 1.0D)
                : Shapes.box(0.0D, 0.0D, 0.0D, 0.5D, 1.0D, 0.5D);
            case EAST -> minSide
                ? Shapes.box(0.5D, 0.0D, 0.0D, 1.0D, 1.0D, 0.5D)
                : Shapes.box(0.5D, 0.0D, 0.5D, 1.0D, 1.0D, 1.0D);
            default -> Shapes.block();
        };
    }

    /**
     * Half-depth box between heights y1 and y2 on the FACING side of the cell; acrossOffset shifts
     * it sideways by whole blocks along the counter-clockwise axis.
     */
    private static VoxelShape halfDepthShape(Direction facing, int acrossOffset, double y1, double y2) {
        Direction across = facing.getCounterClockWise();
        // For NORTH the axis is WEST, whose X step is -1, so an offset of -2 moves the box two
        // blocks east.
        double baseX = across.getStepX() * (double) acrossOffset;
        double baseZ = across.getStepZ() * (double) acrossOffset;
        return switch (facing) {
            case NORTH -> Shapes.box(baseX, y1, baseZ, baseX + 1.0D, y2, baseZ + 0.5D);
            case SOUTH -> Shapes.box(baseX, y1, baseZ + 0.5D, baseX + 1.0D, y2, baseZ + 1.0D);
            case WEST -> Shapes.box(baseX, y1, baseZ, baseX + 0.5D, y2, baseZ + 1.0D);
            case EAST -> Shapes.box(baseX + 0.5D, y1, baseZ, baseX + 1.0D, y2, baseZ + 1.0D);
            default -> Shapes.block();
        };
    }

    /**
     * Only the root gets an entity; the other cells have none and send every lookup to the root.
     */
    @Override
    public @Nullable BlockEntity newBlockEntity(@NotNull BlockPos pos, @NotNull BlockState state) {
        return state.getValue(PART) == HbmQeContainmentDoorPart.ROOT
            ? new HbmQeContainmentDoorBlockEntity(pos, state)
            : null;
    }

    /**
     * A ticker exists only for the root with this door's entity type; client and server each get
     * their own tick routine.
     */
    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(
        @NotNull Level level,
        @NotNull BlockState state,
        @NotNull BlockEntityType<T> type
    ) {
        if (type != MdrBlockEntities.HBM_QE_CONTAINMENT_DOOR.get()
            || state.getValue(PART) != HbmQeContainmentDoorPart.ROOT) {
            return null;
        }

        if (level.isClientSide()) {
            return (tickLevel, pos, tickState, blockEntity) -> HbmQeContainmentDoorBlockEntity.tickClient(
                tickLevel,
                pos,
                tickState,
                (HbmQeContainmentDoorBlockEntity) blockEntity
            );
        }

        return (tickLevel, pos, tickState, blockEntity) -> HbmQeContainmentDoorBlockEntity.tickServer(
            tickLevel,
            pos,
            tickState,
            (HbmQeContainmentDoorBlockEntity) blockEntity
        );
    }

    /**
     * All nine cells must lie within the build height, be replaceable and hold no fluid other than water. If any one fails,
     * placement is refused.
     */
    private boolean canPlaceDoor(LevelAccessor level, BlockPos rootPos, Direction facing, BlockPlaceContext context) {
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                BlockPos partPos = partPos(rootPos, facing, x, y);
                BlockState existing = level.getBlockState(partPos);
                FluidState fluid = level.getFluidState(partPos);
                if (level.isOutsideBuildHeight(partPos) || !existing.canBeReplaced(context)) {
                    return false;
                }
                if (fluid.getType() != Fluids.EMPTY && fluid.getType() != Fluids.WATER) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Writes all nine cells from one base state, adding per-cell waterlogging, coordinates and
     * role; UPDATE_ALL notifies neighbours and clients.
     */
    private void placeDoorParts(
        Level level,
        BlockPos rootPos,
        Direction facing,
        boolean open,
        boolean powered,
        int skinIndex
    ) {
        // The skin is kept within 0 to 2, so an index of 5 becomes 2.
        BlockState base = this.defaultBlockState()
            .setValue(FACING, facing)
            .setValue(OPEN, open)
            .setValue(POWERED, powered)
            .setValue(SKIN, Math.floorMod(skinIndex, 3));
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                HbmQeContainmentDoorPart part = x == ROOT_X_PART && y == ROOT_Y_PART
                    ? HbmQeContainmentDoorPart.ROOT
                    : HbmQeContainmentDoorPart.PART;
                BlockPos partPos = partPos(rootPos, facing, x, y);
                // Waterlogging is read from each cell before it is replaced, so only cells that
                // held water become waterlogged.
                boolean waterlogged = level.getFluidState(partPos).getType() == Fluids.WATER;
                level.setBlock(
                    partPos,
                    base.setValue(WATERLOGGED, waterlogged)
                        .setValue(X_PART, x)
                        .setValue(Y_PART, y)
                        .setValue(PART, part),
                    Block.UPDATE_ALL
                );
            }
        }
    }

    /**
     * Clears each loaded cell that still matches this door; unloaded cells and foreign blocks are
     * left untouched.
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
                    // A waterlogged cell becomes a water source and any other cell becomes air, so
                    // removing the door does not drain water that was there.
                    level.setBlock(
                        partPos,
                        state.getValue(WATERLOGGED)
                            ? Fluids.WATER.defaultFluidState().createLegacyBlock()
                            : Fluids.EMPTY.defaultFluidState().createLegacyBlock(),
                        Block.UPDATE_ALL
                    );
                }
            }
        }
    }

    /**
     * Writes the skin, kept within 0 to 2, to every cell in the grid that is this block, without a
     * facing or coordinate check.
     */
    private void updateDoorSkin(Level level, BlockPos rootPos, Direction facing, int skinIndex) {
        int normalisedSkin = Math.floorMod(skinIndex, 3);
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                BlockPos partPos = partPos(rootPos, facing, x, y);
                BlockState state = level.getBlockState(partPos);
                if (state.getBlock() == this && state.hasProperty(SKIN)) {
                    level.setBlock(partPos, state.setValue(SKIN, normalisedSkin), Block.UPDATE_ALL);
                }
            }
        }
    }

    /**
     * With a non-default access level a hand toggle is always allowed, the access check having run
     * before; otherwise only REDSTONE_ONLY blocks it, and without an entity the toggle is allowed.
     */
    private boolean canManualToggle(@NotNull Level level, @NotNull BlockPos rootPos) {
        if (level.getBlockEntity(rootPos) instanceof HbmQeContainmentDoorBlockEntity doorEntity) {
            if (doorEntity.getAccessLevel() != DoorAccessLevel.DEFAULT) {
                return true;
            }
            return doorEntity.getRedstoneMode() != DoorRedstoneMode.REDSTONE_ONLY;
        }
        return true;
    }

    /**
     * DEFAULT and REDSTONE_ONLY follow the signal both ways. OPEN_WHEN_POWERED and
     * CLOSE_WHEN_POWERED act only when the signal turns on, so losing the signal leaves them as
     * they are; any other mode does nothing.
     */
    private void applyRedstoneChange(@NotNull Level level, @NotNull BlockPos rootPos, boolean powered, @NotNull DoorRedstoneMode redstoneMode) {
        switch (redstoneMode) {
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
            default -> {
            }
        }
    }

    /**
     * Stores the new POWERED value on every cell, using the root's facing to find them.
     */
    private void setDoorPowered(Level level, BlockPos rootPos, boolean powered) {
        updateDoorParts(level, rootPos, level.getBlockState(rootPos).getValue(FACING), powered, null);
    }

    /**
     * Starts a movement through the entity and leaves OPEN on the cells as it is; setWholeOpen is
     * the method here that writes OPEN.
     */
    private void setDoorOpen(Level level, BlockPos rootPos, boolean open, @Nullable Player player) {
        BlockState rootState = level.getBlockState(rootPos);
        // Asking for the state the root already has does nothing and sends no game event.
        if (rootState.getValue(OPEN) == open) {
            return;
        }
        if (level.getBlockEntity(rootPos) instanceof HbmQeContainmentDoorBlockEntity doorEntity) {
            // The game event is sent only when the entity exists and the request was passed to it.
            doorEntity.setOpen(open);
            level.gameEvent(player, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, rootPos);
        }
    }

    /**
     * Public, so the caller can write OPEN to all nine cells at once; the game event has no source
     * entity.
     */
    public void setWholeOpen(Level level, BlockPos rootPos, BlockState rootState, boolean open) {
        if (rootState.getValue(OPEN) == open) {
            return;
        }

        updateDoorParts(level, rootPos, rootState.getValue(FACING), null, open);
        level.gameEvent(null, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, rootPos);
    }

    /**
     * A null argument leaves that property as it is, so one loop serves both POWERED and OPEN
     * updates.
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

    /**
     * A missing entity counts as not moving, so the interaction handlers go on.
     */
    private static boolean isDoorMoving(Level level, BlockPos rootPos) {
        return level.getBlockEntity(rootPos) instanceof HbmQeContainmentDoorBlockEntity doorEntity
            && doorEntity.isMoving();
    }

    /**
     * Stops at the first cell that receives a signal.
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
     * Inverse of partPos: moves back across by the column offset and down by the row. For a NORTH
     * door, the cell at column 2 and row 2 at (9, 66, 10) maps back to the root at (10, 64, 10).
     */
    public static BlockPos rootPos(BlockPos pos, BlockState state) {
        Direction across = state.getValue(FACING).getCounterClockWise();
        int localX = state.getValue(X_PART) - ROOT_X_PART;
        int localY = state.getValue(Y_PART) - ROOT_Y_PART;
        return pos.relative(across, -localX).below(localY);
    }

    /**
     * Column 1 is the root; column 0 lies one block opposite the counter-clockwise direction of
     * FACING, column 2 one block along it, and rows go straight up.
     */
    public static BlockPos partPos(BlockPos rootPos, Direction facing, int xPart, int yPart) {
        Direction across = facing.getCounterClockWise();
        int localX = xPart - ROOT_X_PART;
        return rootPos.relative(across, localX).above(yPart - ROOT_Y_PART);
    }

    /**
     * Names used by the PART property: "root" and "part".
     */
    public enum HbmQeContainmentDoorPart implements StringRepresentable {
        ROOT("root"),
        PART("part");

        private final String name;

        HbmQeContainmentDoorPart(final String name) {
            this.name = name;
        }

        @Override
        public @NotNull String getSerializedName() {
            return this.name;
        }
    }
}
