/*
 * Runs a 2-by-2 sliding door made from four cells of this one block. Each cell is tagged with
 * X_PART, Y_PART and PART, so rootPos leads from any cell to the root and partPos leads from the
 * root to each cell. Only the root cell holds a block entity and ticker. Clicks, access cards,
 * screwdriver modes and redstone changes on any cell are sent to the root, checked against the
 * door's access and redstone settings, and passed to that entity as open requests. Shared values
 * (FACING, OPEN, POWERED, SKIN) are copied onto every cell by loops over WIDTH by HEIGHT.
 * getStateForPlacement checks room for all cells before setPlacedBy builds them, and removing one
 * cell tears down the rest.
 */
package dev.callazo.malisisdoorsreborn.hbm.block;

import dev.callazo.malisisdoorsreborn.access.AccessCardDoorTarget;
import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode;
import dev.callazo.malisisdoorsreborn.block.CustomDoorBreakTarget;
import dev.callazo.malisisdoorsreborn.block.CustomSkinnedDoorTarget;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmQeSlidingDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmQeSlidingDoorBlockItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmScrewdriverMode;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;
import dev.callazo.malisisdoorsreborn.registry.MdrBlocks;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;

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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HbmQeSlidingDoorBlock extends Block
        implements EntityBlock, SimpleWaterloggedBlock, CustomDoorBreakTarget, CustomSkinnedDoorTarget,
                HbmScrewdriverDoorTarget, AccessCardDoorTarget {
    /**
     * Set at placement to the opposite of the placing player's horizontal direction; every slab
     * shape below lies against the cell face on this side.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    /**
     * Copied onto every cell; toggles read it from the root, and pathfinding reads it from each
     * cell.
     */
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    /**
     * Holds the last signal seen across all four cells; neighborChanged compares against it so
     * that only a change of signal acts.
     */
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    /**
     * Kept per cell because each cell checks for water at its own position when placed.
     */
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    /**
     * Column of the cell counted from the root along FACING.getClockWise(); 0 is the root column.
     */
    public static final IntegerProperty X_PART = IntegerProperty.create("x", 0, 1);
    /**
     * Row of the cell counted upward from the root; 0 is the bottom row.
     */
    public static final IntegerProperty Y_PART = IntegerProperty.create("y", 0, 1);
    /**
     * Marks the single root cell, which holds the block entity, apart from the other three;
     * isDoorPart checks that it agrees with X_PART and Y_PART.
     */
    public static final EnumProperty<HbmQeSlidingDoorPart> PART = EnumProperty.create(
            "part",
            HbmQeSlidingDoorPart.class
    );
    /**
     * Range 0..4 matches customDoorSkinCount and the floorMod by 5 used when skins are written.
     */
    public static final IntegerProperty SKIN = IntegerProperty.create("skin", 0, 4);

    private static final int ROOT_X_PART = 0;
    private static final int ROOT_Y_PART = 0;
    private static final int WIDTH = 2;
    private static final int HEIGHT = 2;
    /**
     * Tells clients and skips shape updates but leaves out neighbour updates, so rewriting OPEN,
     * POWERED or SKIN on one cell does not call neighborChanged on the door's other cells.
     */
    private static final int STATE_UPDATE_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

    /**
     * The default is a closed, unpowered root cell facing north with skin 0; getStateForPlacement
     * starts from it and overrides the placement values.
     */
    public HbmQeSlidingDoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(OPEN, false)
                .setValue(POWERED, false)
                .setValue(WATERLOGGED, false)
                .setValue(X_PART, ROOT_X_PART)
                .setValue(Y_PART, ROOT_Y_PART)
                .setValue(PART, HbmQeSlidingDoorPart.ROOT)
                .setValue(SKIN, 0));
    }

    /**
     * A root cell only counts as the break root when its door entity is present as well.
     */
    @Override
    public boolean isCustomDoorBreakRoot(@NotNull BlockState rootState, BlockEntity blockEntity) {
        return rootState.getBlock() == this
                && rootState.hasProperty(PART)
                && rootState.getValue(PART) == HbmQeSlidingDoorPart.ROOT
                && blockEntity instanceof HbmQeSlidingDoorBlockEntity;
    }

    @Override
    public BlockPos customDoorBreakRootPos(@NotNull BlockPos pos, @NotNull BlockState state) {
        return rootPos(pos, state);
    }

    /**
     * Takes the full door bounds from the helper, then replaces the thickness axis with the same
     * recessed band recessedDirectionalSlab uses (0.03125 to 0.21875 for north, mirrored to
     * 0.78125 to 0.96875 for south), so the break overlay covers the thin panel and not whole
     * blocks.
     */
    @Override
    public AABB customDoorBreakBounds(
            @NotNull BlockGetter level,
            @NotNull BlockPos rootPos,
            @NotNull BlockState rootState
    ) {
        Direction facing = rootState.getValue(FACING);
        AABB bounds = HbmBreakingOverlayHelper.fullDoorBounds(
                level,
                rootPos,
                facing,
                this,
                WIDTH,
                HEIGHT,
                HbmQeSlidingDoorBlock::partPos
        );
        return switch (facing) {
            case NORTH -> new AABB(
                    bounds.minX,
                    bounds.minY,
                    0.03125,
                    bounds.maxX,
                    bounds.maxY,
                    0.21875
            );
            case SOUTH -> new AABB(
                    bounds.minX,
                    bounds.minY,
                    0.78125,
                    bounds.maxX,
                    bounds.maxY,
                    0.96875
            );
            case WEST -> new AABB(
                    0.03125,
                    bounds.minY,
                    bounds.minZ,
                    0.21875,
                    bounds.maxY,
                    bounds.maxZ
            );
            case EAST -> new AABB(
                    0.78125,
                    bounds.minY,
                    bounds.minZ,
                    0.96875,
                    bounds.maxY,
                    bounds.maxZ
            );
            // FACING only holds horizontal values, so this branch is not reached by states of this
            // block.
            default -> bounds;
        };
    }

    /**
     * Break particles always come from the same default particle block, whatever the skin or the
     * cell hit.
     */
    @Override
    public BlockState customDoorBreakParticleState(
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull BlockState state
    ) {
        return MdrBlocks.HBM_QE_SLIDING_DOOR_PARTICLE_DEFAULT.get().defaultBlockState();
    }

    /**
     * Merges the two skin sources: the root state's SKIN wins unless it is 0 while the entity
     * holds a non-zero skin. For example, state 0 and entity 3 give 3, and state 2 and entity 3
     * give 2.
     */
    private int skinIndexAt(@NotNull BlockGetter level, @NotNull BlockPos rootPos) {
        BlockState rootState = level.getBlockState(rootPos);
        int entitySkin = level.getBlockEntity(rootPos) instanceof HbmQeSlidingDoorBlockEntity door
                ? door.getSkinIndex()
                : 0;
        if (rootState.getBlock() == this && rootState.hasProperty(SKIN)) {
            int stateSkin = rootState.getValue(SKIN);
            return stateSkin == 0 && entitySkin != 0 ? entitySkin : stateSkin;
        }
        // If rootPos does not hold this block, only the entity skin (or 0) is left.
        return entitySkin;
    }

    @Override
    @NotNull
    public IntegerProperty customDoorSkinProperty() {
        return SKIN;
    }

    @Override
    public int customDoorSkinCount() {
        return 5;
    }

    /**
     * Returns the four cells in x-major order (0,0), (0,1), (1,0), (1,1), so the first entry is
     * always the root.
     */
    @Override
    @NotNull
    public Iterable<BlockPos> customDoorSkinPartPositions(
            @NotNull BlockPos rootPos,
            @NotNull BlockState rootState
    ) {
        java.util.List<BlockPos> positions = new java.util.ArrayList<>(WIDTH * HEIGHT);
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
        return blockEntity instanceof HbmQeSlidingDoorBlockEntity doorEntity
                ? doorEntity.getSkinIndex()
                : 0;
    }

    /**
     * Only a door entity takes the skin; any other block entity is left untouched.
     */
    @Override
    public void customDoorSetEntitySkin(@NotNull BlockEntity blockEntity, int skinIndex) {
        if (blockEntity instanceof HbmQeSlidingDoorBlockEntity door) {
            door.setSkinIndexNoBlockUpdate(skinIndex);
        }
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, OPEN, POWERED, WATERLOGGED, X_PART, Y_PART, PART, SKIN);
    }

    /**
     * The cells draw no block model.
     */
    @Override
    @NotNull
    public RenderShape getRenderShape(@NotNull BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos rootPos = context.getClickedPos();
        // For example, a player looking east places a door whose FACING is WEST.
        Direction facing = context.getHorizontalDirection().getOpposite();
        // Returning null cancels the placement when any one of the four cells is blocked.
        if (!canPlaceDoor(level, rootPos, facing, context)) {
            return null;
        }

        return defaultBlockState()
                .setValue(FACING, facing)
                .setValue(POWERED, hasDoorSignal(level, rootPos, facing))
                .setValue(WATERLOGGED, level.getFluidState(rootPos).getType() == Fluids.WATER)
                .setValue(SKIN, HbmQeSlidingDoorBlockItem.skinIndexFromStack(context.getItemInHand()));
    }

    /**
     * A waterlogged cell schedules a water tick on each shape update so the held water keeps
     * flowing as it would in any waterlogged block.
     */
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
            @NotNull RandomSource random
    ) {
        if (state.getValue(WATERLOGGED)) {
            scheduledTickAccess.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }
        return super.updateShape(state, level, scheduledTickAccess, pos, direction, neighbourPos, neighbourState, random);
    }

    @SuppressWarnings("deprecation")
    @Override
    @NotNull
    protected FluidState getFluidState(@NotNull BlockState state) {
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    /**
     * Runs on the server only. It writes all four cells, including the root again, then copies the
     * item's skin, redstone mode, access level and card level mode onto the root entity.
     */
    @Override
    public void setPlacedBy(
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull BlockState state,
            @Nullable LivingEntity placer,
            @NotNull ItemStack stack
    ) {
        if (!level.isClientSide()) {
            int skinIndex = HbmQeSlidingDoorBlockItem.skinIndexFromStack(stack);
            DoorRedstoneMode redstoneMode = HbmQeSlidingDoorBlockItem.redstoneModeFromStack(stack);
            DoorAccessLevel accessLevel = HbmQeSlidingDoorBlockItem.accessLevelFromStack(stack);
            AccessCardReaderCardLevelMode cardLevelMode = DoorAccessHelper.cardLevelModeFromStack(stack);
            placeDoorParts(
                    level,
                    pos,
                    state.getValue(FACING),
                    state.getValue(OPEN),
                    state.getValue(POWERED),
                    skinIndex
            );
            // If no door entity is found at the root, the item's settings are not applied.
            if (level.getBlockEntity(pos) instanceof HbmQeSlidingDoorBlockEntity door) {
                door.setSkinIndex(skinIndex);
                door.setRedstoneMode(redstoneMode);
                door.setAccessLevel(accessLevel);
                door.setCardLevelMode(cardLevelMode);
            }
            // Placed beside a signal, the door starts POWERED, so the updates its own cells send
            // while it is built change nothing; once whole, it follows the signal with the item's
            // settings.
            if (state.getValue(POWERED) && accessLevel == DoorAccessLevel.DEFAULT) {
                applyRedstoneChange(level, pos, true, redstoneMode);
            }
        }
    }

    /**
     * The client returns SUCCESS at once. On the server every path that finds the door returns
     * CONSUME even when nothing toggles (moving, denied, or redstone-only), so the click is not
     * passed on; PASS only when the root is not this door type.
     */
    @Override
    @NotNull
    public InteractionResult useWithoutItem(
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
        BlockState root = level.getBlockState(rootPos);
        if (root.getBlock() instanceof HbmQeSlidingDoorBlock doorBlock) {
            if (isDoorMoving(level, rootPos)) {
                return InteractionResult.CONSUME;
            }
            if (level.getBlockEntity(rootPos) instanceof HbmQeSlidingDoorBlockEntity accessDoor
                    && !DoorAccessHelper.canOpen(player, accessDoor)) {
                DoorAccessHelper.showAccessLevel(player, accessDoor.getAccessLevel());
                return InteractionResult.CONSUME;
            }
            if (!doorBlock.canManualToggle(level, rootPos)) {
                return InteractionResult.CONSUME;
            }
            // The new open value is the inverse of the root's OPEN. setDoorOpen only passes the
            // request to the entity and does not rewrite the cell states.
            doorBlock.setDoorOpen(level, rootPos, !root.getValue(OPEN), player);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /**
     * The card handler acts first, and any result other than PASS ends the call with that result.
     * After a PASS the player's access is checked and the door toggles just as with a bare hand.
     */
    @Override
    @NotNull
    public InteractionResult applyAccessCard(
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull BlockState state,
            @NotNull Player player,
            @NotNull ItemStack cardStack
    ) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (root.getBlock() instanceof HbmQeSlidingDoorBlock doorBlock) {
            if (isDoorMoving(level, rootPos)) {
                return InteractionResult.CONSUME;
            }
            if (level.getBlockEntity(rootPos) instanceof HbmQeSlidingDoorBlockEntity accessDoor) {
                InteractionResult accessResult = DoorAccessHelper.handleAccessCardUse(
                        level,
                        rootPos,
                        player,
                        accessDoor,
                        cardStack
                );
                if (accessResult != InteractionResult.PASS) {
                    return accessResult;
                }
                if (!DoorAccessHelper.canOpen(player, accessDoor)) {
                    DoorAccessHelper.showAccessLevel(player, accessDoor.getAccessLevel());
                    return InteractionResult.CONSUME;
                }
            }
            // When the root has no door entity, the access checks are skipped and only
            // canManualToggle decides.
            if (!doorBlock.canManualToggle(level, rootPos)) {
                return InteractionResult.CONSUME;
            }
            doorBlock.setDoorOpen(level, rootPos, !root.getValue(OPEN), player);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /**
     * Sends each screwdriver mode to its handler. This door has no pulse duration or placement
     * toggle, so those two modes return PASS.
     */
    @Override
    @NotNull
    public InteractionResult applyHbmScrewdriverMode(
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull BlockState state,
            @NotNull Player player,
            @NotNull HbmScrewdriverMode mode
    ) {
        return switch (mode) {
            case CYCLE_DOOR_SKIN -> cycleSkinWithScrewdriver(level, pos, state, player);
            case CYCLE_REDSTONE_BEHAVIOUR -> cycleRedstoneModeWithScrewdriver(level, pos, state, player);
            case CYCLE_PULSE_DURATION -> InteractionResult.PASS;
            case TOGGLE_DOOR_PLACEMENT -> InteractionResult.PASS;
            case CYCLE_CARD_LEVELS -> cycleCardLevelModeWithScrewdriver(level, pos, state, player);
        };
    }

    /**
     * Delegates the card level change to DoorAccessHelper once the target resolves to an idle door
     * root; a moving door consumes the use without a change.
     */
    @NotNull
    private InteractionResult cycleCardLevelModeWithScrewdriver(
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull BlockState state,
            @NotNull Player player
    ) {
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
        if (level.getBlockEntity(rootPos) instanceof HbmQeSlidingDoorBlockEntity door) {
            DoorAccessHelper.cycleCardLevelMode(level, rootPos, player, door);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /**
     * The entity advances its skin and returns the new index. The cells' SKIN states are then
     * rewritten to match, the skin name is shown in the overlay, and the click sound plays.
     */
    @NotNull
    private InteractionResult cycleSkinWithScrewdriver(
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull BlockState state,
            @NotNull Player player
    ) {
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
        if (level.getBlockEntity(rootPos) instanceof HbmQeSlidingDoorBlockEntity door) {
            int skinIndex = door.cycleSkin();
            updateDoorSkin(level, rootPos, root.getValue(FACING), skinIndex);
            player.sendOverlayMessage(Component.translatable(
                    "tooltip.malisisdoorsreborn.label.skin",
                    HbmQeSlidingDoorBlockItem.skinName(skinIndex)
            ));
            playScrewdriverClick(level, rootPos);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /**
     * Only the entity's redstone mode changes here; no cell state holds the mode, so no cells are
     * rewritten.
     */
    @NotNull
    private InteractionResult cycleRedstoneModeWithScrewdriver(
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull BlockState state,
            @NotNull Player player
    ) {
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
        if (level.getBlockEntity(rootPos) instanceof HbmQeSlidingDoorBlockEntity door) {
            DoorRedstoneMode mode = door.cycleRedstoneMode();
            player.sendOverlayMessage(Component.translatable(
                    "tooltip.malisisdoorsreborn.label.redstone",
                    mode.displayName()
            ));
            playScrewdriverClick(level, rootPos);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /**
     * Passing null as the player lets every nearby player hear the click, including the one using
     * the screwdriver. It plays at volume 0.35 and pitch 1.35.
     */
    private static void playScrewdriverClick(@NotNull Level level, @NotNull BlockPos pos) {
        level.playSound(
                null,
                pos,
                SoundEvents.LEVER_CLICK,
                SoundSource.BLOCKS,
                0.35F,
                1.35F
        );
    }

    /**
     * Any cell's neighbour change is judged for the whole door. For example, a lever next to the
     * top-right cell makes hasDoorSignal true; if the root's POWERED is still false, that counts
     * as a rising edge.
     */
    @Override
    public void neighborChanged(
            @NotNull BlockState state,
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull Block neighbourBlock,
            @Nullable Orientation orientation,
            boolean isMoving
    ) {
        if (level.isClientSide()) {
            return;
        }

        BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (root.getBlock() instanceof HbmQeSlidingDoorBlock doorBlock) {
            boolean powered = doorBlock.hasDoorSignal(level, rootPos, root.getValue(FACING));
            boolean wasPowered = root.getValue(POWERED);
            // With no change in signal nothing happens, so repeated neighbour updates do not
            // toggle the door again.
            if (powered == wasPowered) {
                return;
            }

            // While the door is moving, POWERED is left unchanged, so the check when the door stops
            // re-reads the signal.
            if (level.getBlockEntity(rootPos) instanceof HbmQeSlidingDoorBlockEntity door
                    && !door.isMoving()) {
                // A door with an access level leaves POWERED unchanged too, so redstone has no
                // effect on it at all.
                if (door.getAccessLevel() != DoorAccessLevel.DEFAULT) {
                    return;
                }
                // POWERED is written to all cells before the mode acts, so the next neighbour
                // update sees the new signal and stops at the equality check.
                doorBlock.setDoorPowered(level, rootPos, powered);
                doorBlock.applyRedstoneChange(level, rootPos, powered, door.getRedstoneMode());
            }
        }
    }

    /**
     * When the removed cell was the root and its position now holds a barrier, the teardown is put
     * off to a tick check in each other cell. Any other removal tears down the whole door at once.
     */
    @Override
    protected void affectNeighborsAfterRemoval(
            @NotNull BlockState state,
            @NotNull ServerLevel level,
            @NotNull BlockPos pos,
            boolean movedByPiston
    ) {
        if (state.getValue(PART) == HbmQeSlidingDoorPart.ROOT
                && level.getBlockState(pos).is(Blocks.BARRIER)) {
            scheduleRootReplacementCheck(level, pos, state.getValue(FACING));
        } else {
            // removeDoorParts skips cells that are already gone or fail isDoorPart, so the removal
            // cascade stops there.
            removeDoorParts(level, rootPos(pos, state), state.getValue(FACING));
        }
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    /**
     * Only non-root cells act here; scheduleRootReplacementCheck schedules these ticks one tick
     * after the root is replaced by a barrier.
     */
    @Override
    public void tick(
            @NotNull BlockState state,
            @NotNull ServerLevel level,
            @NotNull BlockPos pos,
            @NotNull RandomSource random
    ) {
        if (state.getValue(PART) != HbmQeSlidingDoorPart.PART) {
            return;
        }

        BlockPos rootPos = rootPos(pos, state);
        // With the root's chunk unloaded nothing can be decided, so the check tries again in 20
        // ticks.
        if (!level.isLoaded(rootPos)) {
            level.scheduleTick(pos, this, 20);
            return;
        }

        BlockState root = level.getBlockState(rootPos);
        // The cell removes the door when the root position no longer holds this block, holds a
        // non-root cell, or faces another way.
        if (root.getBlock() != this
                || root.getValue(PART) != HbmQeSlidingDoorPart.ROOT
                || root.getValue(FACING) != state.getValue(FACING)) {
            removeDoorParts(level, rootPos, state.getValue(FACING));
        }
    }

    /**
     * Schedules the one-tick check on each loaded cell that still passes isDoorPart for this root.
     */
    private void scheduleRootReplacementCheck(
            @NotNull Level level,
            @NotNull BlockPos rootPos,
            @NotNull Direction facing
    ) {
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                BlockPos partPos = partPos(rootPos, facing, x, y);
                // The root itself is skipped, and so are cells whose chunk is not loaded.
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
     * True when the cell matches in every respect. For example, the cell at x=1, y=0 must be this
     * block, marked PART, with the same facing, X_PART 1, Y_PART 0, and a rootPos equal to the
     * given root. A cell of a neighbouring door therefore fails.
     */
    private boolean isDoorPart(
            BlockState state,
            BlockPos pos,
            BlockPos rootPos,
            Direction facing,
            int x,
            int y
    ) {
        return state.getBlock() == this
                && state.getValue(PART) == (x == ROOT_X_PART && y == ROOT_Y_PART
                ? HbmQeSlidingDoorPart.ROOT
                : HbmQeSlidingDoorPart.PART)
                && state.getValue(FACING) == facing
                && state.getValue(X_PART) == x
                && state.getValue(Y_PART) == y
                && rootPos(pos, state).equals(rootPos);
    }

    /**
     * When a survival player breaks a non-root cell, the root is destroyed with drops, because
     * getDrops gives an item only for the root. Creative players skip this, so no item drops, and
     * the other cells still go through affectNeighborsAfterRemoval.
     */
    @SuppressWarnings("deprecation")
    @Override
    @NotNull
    public BlockState playerWillDestroy(
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull BlockState state,
            @NotNull Player player
    ) {
        if (!level.isClientSide() && !player.isCreative()) {
            BlockPos rootPos = rootPos(pos, state);
            BlockState root = level.getBlockState(rootPos);
            if (root.getBlock() == this && !pos.equals(rootPos)) {
                level.destroyBlock(rootPos, true, player);
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    /**
     * The picked item carries the root's skin, redstone mode, access level and card level mode.
     * Each value falls back to its default when the root has no door entity.
     */
    @Override
    @NotNull
    public ItemStack getCloneItemStack(
            @NotNull LevelReader level,
            @NotNull BlockPos pos,
            @NotNull BlockState state,
            boolean includeData,
            @NotNull Player player
    ) {
        BlockPos rootPos = rootPos(pos, state);
        DoorRedstoneMode redstoneMode = level.getBlockEntity(rootPos) instanceof HbmQeSlidingDoorBlockEntity redstoneDoor
                ? redstoneDoor.getRedstoneMode()
                : DoorRedstoneMode.DEFAULT;
        DoorAccessLevel accessLevel = level.getBlockEntity(rootPos) instanceof HbmQeSlidingDoorBlockEntity accessDoor
                ? accessDoor.getAccessLevel()
                : DoorAccessLevel.DEFAULT;
        AccessCardReaderCardLevelMode cardLevelMode = level.getBlockEntity(rootPos) instanceof HbmQeSlidingDoorBlockEntity cardDoor
                ? cardDoor.getCardLevelMode()
                : AccessCardReaderCardLevelMode.defaultValue();
        return HbmQeSlidingDoorBlockItem.stackWithSkinRedstoneAccess(
                MdrItems.HBM_QE_SLIDING_DOOR.get(),
                skinIndexAt(level, rootPos),
                redstoneMode,
                accessLevel,
                cardLevelMode
        );
    }

    /**
     * Non-root cells drop nothing, so each door yields one item. The skin follows the same
     * state-over-entity rule as skinIndexAt, but uses the block entity from the loot context.
     */
    @Override
    @NotNull
    public java.util.List<ItemStack> getDrops(
            @NotNull BlockState state,
            @NotNull net.minecraft.world.level.storage.loot.LootParams.Builder builder
    ) {
        if (state.getValue(PART) != HbmQeSlidingDoorPart.ROOT) {
            return java.util.List.of();
        }

        BlockEntity blockEntity = builder.getOptionalParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.BLOCK_ENTITY);
        int entitySkin = blockEntity instanceof HbmQeSlidingDoorBlockEntity doorEntity
                ? doorEntity.getSkinIndex()
                : 0;
        int stateSkin = state.hasProperty(SKIN) ? state.getValue(SKIN) : 0;
        int skinIndex = stateSkin == 0 && entitySkin != 0 ? entitySkin : stateSkin;
        DoorRedstoneMode redstoneMode = blockEntity instanceof HbmQeSlidingDoorBlockEntity redstoneEntity
                ? redstoneEntity.getRedstoneMode()
                : DoorRedstoneMode.DEFAULT;
        DoorAccessLevel accessLevel = blockEntity instanceof HbmQeSlidingDoorBlockEntity accessEntity
                ? accessEntity.getAccessLevel()
                : DoorAccessLevel.DEFAULT;
        AccessCardReaderCardLevelMode cardLevelMode = blockEntity instanceof HbmQeSlidingDoorBlockEntity cardEntity
                ? cardEntity.getCardLevelMode()
                : AccessCardReaderCardLevelMode.defaultValue();
        return java.util.List.of(HbmQeSlidingDoorBlockItem.stackWithSkinRedstoneAccess(
                MdrItems.HBM_QE_SLIDING_DOOR.get(),
                skinIndex,
                redstoneMode,
                accessLevel,
                cardLevelMode
        ));
    }

    /**
     * The outline and hit area from any cell cover the whole door; see centralSelectionShape.
     */
    @Override
    @NotNull
    public VoxelShape getShape(
            @NotNull BlockState state,
            @NotNull BlockGetter level,
            @NotNull BlockPos pos,
            @NotNull CollisionContext context
    ) {
        return centralSelectionShape(state);
    }

    @Override
    @NotNull
    public VoxelShape getInteractionShape(
            @NotNull BlockState state,
            @NotNull BlockGetter level,
            @NotNull BlockPos pos
    ) {
        return centralSelectionShape(state);
    }

    /**
     * Land mobs treat a cell as walkable only while it is OPEN; other kinds of pathfinding keep
     * the default.
     */
    @Override
    protected boolean isPathfindable(@NotNull BlockState state, @NotNull PathComputationType type) {
        if (type == PathComputationType.LAND) {
            return state.getValue(OPEN);
        }
        return super.isPathfindable(state, type);
    }

    /**
     * A cell is a full-thickness slab until usesOpenBounds says it has opened, then only a thin
     * strip on its outer edge.
     */
    @Override
    @NotNull
    public VoxelShape getCollisionShape(
            @NotNull BlockState state,
            @NotNull BlockGetter level,
            @NotNull BlockPos pos,
            @NotNull CollisionContext context
    ) {
        if (!usesOpenBounds(state, level, pos)) {
            return closedShapeForPart(state);
        }

        return retractedSideShape(state);
    }

    /**
     * Joins the recessed slabs of all four cells, offset from the current cell. For example,
     * facing NORTH (across is EAST), from cell x=1, y=1 the offsets are baseX -1 or 0 and baseY -1
     * or 0, so the shape spans x -1..1 and y -1..1 in that cell's local coordinates.
     */
    private VoxelShape centralSelectionShape(@NotNull BlockState state) {
        Direction facing = state.getValue(FACING);
        Direction across = facing.getClockWise();
        int currentX = state.getValue(X_PART);
        int currentY = state.getValue(Y_PART);

        VoxelShape shape = Shapes.empty();
        for (int x = 0; x < WIDTH; x++) {
            int acrossOffset = x - currentX;
            double baseX = across.getStepX() * acrossOffset;
            double baseZ = across.getStepZ() * acrossOffset;
            for (int y = 0; y < HEIGHT; y++) {
                double baseY = y - currentY;
                shape = Shapes.or(shape, recessedDirectionalSlab(facing, baseX, baseY, baseZ));
            }
        }
        return shape;
    }

    /**
     * A 0.1875-thick panel set 0.03125 in from the FACING face. For north it spans z
     * 0.03125..0.21875, matching the band in customDoorBreakBounds.
     */
    private static VoxelShape recessedDirectionalSlab(
            @NotNull Direction facing,
            double baseX,
            double baseY,
            double baseZ
    ) {
        final double recess = 0.03125;
        return switch (facing) {
            case NORTH -> Shapes.box(
                    baseX,
                    baseY,
                    baseZ + recess,
                    baseX + 1.0,
                    baseY + 1.0,
                    baseZ + 0.1875 + recess
            );
            case SOUTH -> Shapes.box(
                    baseX,
                    baseY,
                    baseZ + 0.8125 - recess,
                    baseX + 1.0,
                    baseY + 1.0,
                    baseZ + 1.0 - recess
            );
            case WEST -> Shapes.box(
                    baseX + recess,
                    baseY,
                    baseZ,
                    baseX + 0.1875 + recess,
                    baseY + 1.0,
                    baseZ + 1.0
            );
            case EAST -> Shapes.box(
                    baseX + 0.8125 - recess,
                    baseY,
                    baseZ,
                    baseX + 1.0 - recess,
                    baseY + 1.0,
                    baseZ + 1.0
            );
            // Only reached by non-horizontal facings, which this block's states never have.
            default -> Shapes.block();
        };
    }

    /**
     * The collision slab of a closed cell, built at the cell's own origin.
     */
    private VoxelShape closedShapeForPart(@NotNull BlockState state) {
        return directionalSlab(state.getValue(FACING), 0.0, 0.0, 0.0);
    }

    /**
     * A 0.1875-thick panel lying flush against the FACING face of the cell, with no recess.
     */
    private static VoxelShape directionalSlab(
            @NotNull Direction facing,
            double baseX,
            double baseY,
            double baseZ
    ) {
        return switch (facing) {
            case NORTH -> Shapes.box(
                    baseX,
                    baseY,
                    baseZ,
                    baseX + 1.0,
                    baseY + 1.0,
                    baseZ + 0.1875
            );
            case SOUTH -> Shapes.box(
                    baseX,
                    baseY,
                    baseZ + 0.8125,
                    baseX + 1.0,
                    baseY + 1.0,
                    baseZ + 1.0
            );
            case WEST -> Shapes.box(
                    baseX,
                    baseY,
                    baseZ,
                    baseX + 0.1875,
                    baseY + 1.0,
                    baseZ + 1.0
            );
            case EAST -> Shapes.box(
                    baseX + 0.8125,
                    baseY,
                    baseZ,
                    baseX + 1.0,
                    baseY + 1.0,
                    baseZ + 1.0
            );
            default -> Shapes.block();
        };
    }

    /**
     * Keeps the part of the closed slab inside a 0.125-wide strip on the cell's outer side: away
     * from the other column, so X_PART 0 uses across.getOpposite(). For example, facing NORTH with
     * X_PART 0, the outer side is WEST and the result is x 0..0.125, y 0..1, z 0..0.1875.
     */
    private VoxelShape retractedSideShape(@NotNull BlockState state) {
        Direction across = state.getValue(FACING).getClockWise();
        Direction outerSide = state.getValue(X_PART) == 0 ? across.getOpposite() : across;
        VoxelShape sideStrip = switch (outerSide) {
            case NORTH -> Shapes.box(0.0, 0.0, 0.0, 1.0, 1.0, 0.125);
            case SOUTH -> Shapes.box(0.0, 0.0, 0.875, 1.0, 1.0, 1.0);
            case WEST -> Shapes.box(0.0, 0.0, 0.0, 0.125, 1.0, 1.0);
            case EAST -> Shapes.box(0.875, 0.0, 0.0, 1.0, 1.0, 1.0);
            default -> Shapes.empty();
        };
        return Shapes.joinUnoptimized(closedShapeForPart(state), sideStrip, BooleanOp.AND).optimize();
    }

    /**
     * Scales progress to 0..10 steps; the root column counts as open after one step, and the far
     * column only at ten. For example, progress 0.04 rounds to 0 (both closed), 0.05 rounds to 1
     * (column 0 open), and 0.96 rounds to 10 (both open).
     */
    private boolean usesOpenBounds(
            @NotNull BlockState state,
            @NotNull BlockGetter level,
            @NotNull BlockPos pos
    ) {
        BlockPos rootPos = rootPos(pos, state);
        // A null from the helper falls back to this cell's OPEN value.
        Boolean rootOpen = HbmCollisionHelper.rootOpen(level, rootPos, this);
        boolean opening = rootOpen != null ? rootOpen : state.getValue(OPEN);
        // The fallback of 1 or 0 only applies when the root has no door entity; otherwise the
        // entity's progress decides.
        float progress = level.getBlockEntity(rootPos) instanceof HbmQeSlidingDoorBlockEntity door
                ? door.getProgress(1.0F)
                : opening ? 1.0F : 0.0F;
        int openTicks = Math.max(0, Math.min(10, Math.round(progress * 10.0F)));
        return state.getValue(X_PART) == 0 ? openTicks > 0 : openTicks == 10;
    }

    /**
     * Only the root gets a block entity; the other three cells have none.
     */
    @Override
    @Nullable
    public BlockEntity newBlockEntity(@NotNull BlockPos pos, @NotNull BlockState state) {
        return state.getValue(PART) == HbmQeSlidingDoorPart.ROOT
                ? new HbmQeSlidingDoorBlockEntity(pos, state)
                : null;
    }

    /**
     * Only the root cell of the registered door entity type ticks, on the client and on the server
     * separately.
     */
    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            @NotNull Level level,
            @NotNull BlockState state,
            @NotNull BlockEntityType<T> type
    ) {
        if (type != MdrBlockEntities.HBM_QE_SLIDING_DOOR.get()
                || state.getValue(PART) != HbmQeSlidingDoorPart.ROOT) {
            return null;
        }

        if (level.isClientSide()) {
            return (lvl, pos, st, be) -> HbmQeSlidingDoorBlockEntity.tickClient(
                    lvl,
                    pos,
                    st,
                    (HbmQeSlidingDoorBlockEntity) be
            );
        }

        return (lvl, pos, st, be) -> HbmQeSlidingDoorBlockEntity.tickServer(
                lvl,
                pos,
                st,
                (HbmQeSlidingDoorBlockEntity) be
        );
    }

    /**
     * Checks all four future cells and fails on the first that is outside build height, not
     * replaceable, or holding a fluid other than water.
     */
    private boolean canPlaceDoor(
            LevelAccessor level,
            BlockPos rootPos,
            Direction facing,
            BlockPlaceContext context
    ) {
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                BlockPos partPos = partPos(rootPos, facing, x, y);
                BlockState existing = level.getBlockState(partPos);
                FluidState fluid = level.getFluidState(partPos);
                if (level.isOutsideBuildHeight(partPos) || !existing.canBeReplaced(context)
                        || (fluid.getType() != Fluids.EMPTY && fluid.getType() != Fluids.WATER)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Writes every cell with UPDATE_ALL and the skin reduced by floorMod to 0..4, so -1 becomes 4
     * and 5 becomes 0. Each cell checks for water at its own position before it is overwritten.
     */
    private void placeDoorParts(
            Level level,
            BlockPos rootPos,
            Direction facing,
            boolean open,
            boolean powered,
            int skinIndex
    ) {
        BlockState base = defaultBlockState()
                .setValue(FACING, facing)
                .setValue(OPEN, open)
                .setValue(POWERED, powered)
                .setValue(SKIN, Math.floorMod(skinIndex, 5));
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                HbmQeSlidingDoorPart part = x == ROOT_X_PART && y == ROOT_Y_PART
                        ? HbmQeSlidingDoorPart.ROOT
                        : HbmQeSlidingDoorPart.PART;
                BlockPos partPos = partPos(rootPos, facing, x, y);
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
     * Replaces each matching cell with water if it was waterlogged, else with air. Unloaded cells
     * and cells that fail isDoorPart are left alone.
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
                            Block.UPDATE_ALL
                    );
                }
            }
        }
    }

    /**
     * Rewrites SKIN on every cell that is still this block, with flags that send no neighbour
     * updates.
     */
    private void updateDoorSkin(Level level, BlockPos rootPos, Direction facing, int skinIndex) {
        int normalisedSkin = Math.floorMod(skinIndex, 5);
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                BlockPos partPos = partPos(rootPos, facing, x, y);
                BlockState state = level.getBlockState(partPos);
                if (state.getBlock() == this && state.hasProperty(SKIN)) {
                    level.setBlock(partPos, state.setValue(SKIN, normalisedSkin), STATE_UPDATE_FLAGS);
                }
            }
        }
    }

    /**
     * Doors with an access level can always be toggled by hand here, because the access check
     * happens before this call. Otherwise only REDSTONE_ONLY blocks manual use, and a root without
     * an entity allows it.
     */
    private boolean canManualToggle(@NotNull Level level, @NotNull BlockPos rootPos) {
        if (level.getBlockEntity(rootPos) instanceof HbmQeSlidingDoorBlockEntity door) {
            if (door.getAccessLevel() != DoorAccessLevel.DEFAULT) {
                return true;
            }
            return door.getRedstoneMode() != DoorRedstoneMode.REDSTONE_ONLY;
        }
        return true;
    }

    /**
     * DEFAULT and REDSTONE_ONLY follow the signal both ways. OPEN_WHEN_POWERED only opens, and
     * CLOSE_WHEN_POWERED only closes, on a rising edge. A falling edge does nothing in those two
     * modes.
     */
    private void applyRedstoneChange(
            @NotNull Level level,
            @NotNull BlockPos rootPos,
            boolean powered,
            @NotNull DoorRedstoneMode mode
    ) {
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
     * Reads FACING from the root cell and writes POWERED to every cell, leaving OPEN unchanged.
     */
    private void setDoorPowered(Level level, BlockPos rootPos, boolean powered) {
        updateDoorParts(level, rootPos, level.getBlockState(rootPos).getValue(FACING), powered, null);
    }

    /**
     * Does nothing when the root already has the target OPEN value. Otherwise it passes the
     * request to the entity and emits the open or close game event with the player (null for
     * redstone) as its source. No cell states are written here.
     */
    private void setDoorOpen(Level level, BlockPos rootPos, boolean open, @Nullable Player player) {
        BlockState root = level.getBlockState(rootPos);
        if (root.getValue(OPEN) == open) {
            return;
        }
        if (level.getBlockEntity(rootPos) instanceof HbmQeSlidingDoorBlockEntity door) {
            door.setOpen(open);
            level.gameEvent(player, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, rootPos);
        }
    }

    /**
     * Public entry that writes OPEN to all four cells at once and emits the matching game event
     * with no source; it does nothing when the given root state already matches.
     */
    public void setWholeOpen(Level level, BlockPos rootPos, BlockState rootState, boolean open) {
        if (rootState.getValue(OPEN) == open) {
            return;
        }

        updateDoorParts(level, rootPos, rootState.getValue(FACING), null, open);
        level.gameEvent(null, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, rootPos);
    }

    /**
     * A null argument leaves that property as it is, so one loop serves both the POWERED and OPEN
     * updates; cells no longer of this block are skipped.
     */
    private void updateDoorParts(
            Level level,
            BlockPos rootPos,
            Direction facing,
            @Nullable Boolean powered,
            @Nullable Boolean open
    ) {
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
     * False when the root has no door entity, so actions still proceed for a door missing its
     * entity.
     */
    private static boolean isDoorMoving(Level level, BlockPos rootPos) {
        return level.getBlockEntity(rootPos) instanceof HbmQeSlidingDoorBlockEntity door && door.isMoving();
    }

    /**
     * True if any of the four cells receives a signal; stops at the first hit.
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
     * Undoes the cell's offset. For example, facing NORTH (across is EAST), a cell at (11,65,5)
     * with X_PART 1 and Y_PART 1 steps one block west and one down to reach the root at (10,64,5).
     */
    public static BlockPos rootPos(BlockPos pos, BlockState state) {
        Direction across = state.getValue(FACING).getClockWise();
        int localX = state.getValue(X_PART) - ROOT_X_PART;
        int localY = state.getValue(Y_PART) - ROOT_Y_PART;
        return pos.relative(across, -localX).below(localY);
    }

    /**
     * Inverse of rootPos. For example, facing NORTH with the root at (10,64,5), xPart 1 and yPart
     * 1 give (11,65,5).
     */
    public static BlockPos partPos(BlockPos rootPos, Direction facing, int xPart, int yPart) {
        Direction across = facing.getClockWise();
        int localX = xPart - ROOT_X_PART;
        return rootPos.relative(across, localX).above(yPart - ROOT_Y_PART);
    }

    /**
     * The two values of PART; their serialized names are the strings stored in block states.
     */
    public enum HbmQeSlidingDoorPart implements StringRepresentable {
        ROOT("root"),
        PART("part");

        private final String name;

        HbmQeSlidingDoorPart(final String name) {
            this.name = name;
        }

        @Override
        @NotNull
        public String getSerializedName() {
            return name;
        }
    }
}
