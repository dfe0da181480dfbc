/*
 * Builds a three-by-three door from nine block states of this block: one ROOT at the bottom centre
 * and eight CHILD cells, each storing its column (-1..1) and row (0..2) relative to the root.
 * Placement checks all nine cells first, and setPlacedBy then writes them. Use, redstone and
 * removal map a clicked or changed cell back to the root through rootPos and act on the whole grid
 * through partPos, so those two mappings must stay exact inverses. OPEN and POWERED are kept equal
 * on all nine cells by rewriting every cell together. Shapes come from door-wide boxes that are
 * rotated for the facing, then shifted and optionally clipped into each cell.
 */
package dev.callazo.malisisdoorsreborn.block.door.large;

import dev.callazo.malisisdoorsreborn.blockentity.door.large.LargeDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.door.large.LargeDoorDescriptor;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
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
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LargeDoorBlock extends Block implements EntityBlock, SimpleWaterloggedBlock {

    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    /**
     * Stores the column plus X_PART_STORAGE_OFFSET, because the property's range is 0..2 while
     * columns run -1..1; read it only through decodeLocalXPart. Y_PART is the row above the root
     * and needs no offset.
     */
    public static final IntegerProperty X_PART = IntegerProperty.create("x", 0, 2);
    public static final IntegerProperty Y_PART = IntegerProperty.create("y", 0, 2);
    /**
     * Separates the single ROOT cell, which gets the block entity and whose OPEN/POWERED values
     * are read when toggling, from the eight CHILD cells.
     */
    public static final EnumProperty<LargeDoorPart> PART = EnumProperty.create("part", LargeDoorPart.class);

    private static final int WIDTH = 3;
    private static final int HEIGHT = 3;
    /**
     * The root is bottom centre, so columns -1 and 1 extend to either side along lateralDirection
     * and rows 1 and 2 stack above it.
     */
    private static final int ROOT_LOCAL_X_PART = 0;
    private static final int ROOT_LOCAL_Y_PART = 0;
    private static final int MIN_LOCAL_X_PART = -1;
    private static final int MAX_LOCAL_X_PART = 1;
    private static final int X_PART_STORAGE_OFFSET = 1;

    /**
     * Panel depth of 3/16 block, used for the closed slab and for each open leaf in boxes.
     */
    private static final double THICKNESS = 3.0D / 16.0D;
    /**
     * Set only while replaceVariant swaps the nine parts. Each swap fires
     * affectNeighborsAfterRemoval for the old state, and without this flag that would tear down
     * the rest of the door mid-swap. It also blocks a nested replaceVariant on the same thread,
     * and CopperLargeDoorLightningMixin leaves the swap's own writes alone while it is set.
     */
    public static final ThreadLocal<Boolean> REPLACING_VARIANT = ThreadLocal.withInitial(() -> false);

    /**
     * Supplies whether hand opening is allowed and the open and close sounds played by
     * setDoorOpen.
     */
    private final LargeDoorDescriptor descriptor;

    public LargeDoorBlock(LargeDoorDescriptor descriptor, BlockBehaviour.Properties properties) {
        super(properties);
        this.descriptor = descriptor;
        // The default state describes the root cell; encodeLocalXPart(0) stores 1.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(OPEN, false)
                .setValue(POWERED, false)
                .setValue(WATERLOGGED, false)
                .setValue(X_PART, encodeLocalXPart(ROOT_LOCAL_X_PART))
                .setValue(Y_PART, ROOT_LOCAL_Y_PART)
                .setValue(PART, LargeDoorPart.ROOT));
    }

    public LargeDoorDescriptor descriptor() {
        return descriptor;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, OPEN, POWERED, WATERLOGGED, X_PART, Y_PART, PART);
    }

    @Override
    public @NotNull RenderShape getRenderShape(@NotNull BlockState state) {
        // The block's own model is not drawn; the root's block entity, which ticks on the client
        // through getTicker, is the only per-door object this class creates.
        return RenderShape.INVISIBLE;
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos rootPos = context.getClickedPos();
        // Facing is the opposite of the player's horizontal look, so the door faces the placer.
        Direction facing = context.getHorizontalDirection().getOpposite();
        // Returning null cancels placement when any of the nine cells is blocked, so a partial
        // door is never started.
        if (!canPlaceDoor(level, rootPos, facing, context)) {
            return null;
        }
        // Only the root cell is placed here; the other eight are written in setPlacedBy.
        // Waterlogging is taken from the clicked cell.
        return defaultBlockState()
                .setValue(FACING, facing)
                .setValue(WATERLOGGED, level.getFluidState(rootPos).getType() == Fluids.WATER)
                .setValue(X_PART, encodeLocalXPart(ROOT_LOCAL_X_PART))
                .setValue(Y_PART, ROOT_LOCAL_Y_PART)
                .setValue(PART, LargeDoorPart.ROOT);
    }

    @Override
    protected @NotNull BlockState updateShape(@NotNull BlockState state,
                                              @NotNull LevelReader level,
                                              @NotNull ScheduledTickAccess scheduledTickAccess,
                                              @NotNull BlockPos pos,
                                              @NotNull Direction direction,
                                              @NotNull BlockPos neighbourPos,
                                              @NotNull BlockState neighbourState,
                                              @NotNull RandomSource random) {
        // A waterlogged cell schedules a water tick so the contained water keeps spreading after
        // neighbour changes.
        if (state.getValue(WATERLOGGED)) {
            scheduledTickAccess.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }
        return super.updateShape(state, level, scheduledTickAccess, pos, direction, neighbourPos, neighbourState, random);
    }

    @Override
    protected @NotNull FluidState getFluidState(@NotNull BlockState state) {
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    public void setPlacedBy(@NotNull Level level,
                            @NotNull BlockPos pos,
                            @NotNull BlockState state,
                            @Nullable LivingEntity placer,
                            @NotNull ItemStack stack) {
        // Only the server writes the other cells; clients receive them as block updates.
        if (level.isClientSide()) {
            return;
        }
        Direction facing = state.getValue(FACING);
        // Rewrites the root as well, with the OPEN and POWERED values it was placed with.
        placeDoorParts(level, pos, facing, state.getValue(OPEN), state.getValue(POWERED));
    }

    @Override
    public @NotNull InteractionResult useWithoutItem(@NotNull BlockState state,
                                                     @NotNull Level level,
                                                     @NotNull BlockPos pos,
                                                     @NotNull Player player,
                                                     @NotNull BlockHitResult hit) {
        // When the descriptor disallows hand opening, PASS lets the interaction fall through
        // without toggling.
        if (!descriptor.handOpeningAllowed()) {
            return InteractionResult.PASS;
        }
        // The client reports success without changing anything; the toggle happens on the server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // Any cell can be clicked, so the root is resolved and re-read; if it is no longer a
        // LargeDoorBlock nothing happens.
        BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (!(root.getBlock() instanceof LargeDoorBlock doorBlock)) {
            return InteractionResult.PASS;
        }
        // keepPowered true recomputes POWERED from the current signal, so opening by hand while
        // unpowered leaves POWERED false and a later rising signal still counts as a change.
        doorBlock.setDoorOpen(level, rootPos, !root.getValue(OPEN), player, true);
        return InteractionResult.CONSUME;
    }

    @Override
    public void neighborChanged(@NotNull BlockState state,
                                @NotNull Level level,
                                @NotNull BlockPos pos,
                                @NotNull Block neighbourBlock,
                                @Nullable Orientation orientation,
                                boolean isMoving) {
        if (level.isClientSide()) {
            return;
        }
        BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (!(root.getBlock() instanceof LargeDoorBlock doorBlock)) {
            return;
        }
        // The signal is checked across all nine cells, so power reaching any cell of the grid
        // counts, not only the cell whose neighbour changed.
        boolean powered = doorBlock.hasDoorSignal(level, rootPos, root.getValue(FACING));
        boolean wasPowered = root.getValue(POWERED);
        boolean wasOpen = root.getValue(OPEN);
        // Only changes in power act; a steady signal leaves a hand-toggled door as the player left
        // it.
        if (powered == wasPowered) {
            return;
        }
        doorBlock.setDoorPowered(level, rootPos, powered);
        // The door moves only if its state differs from the new power: e.g. opened by hand (OPEN
        // true, POWERED false) and then powered, POWERED becomes true but OPEN is already true, so
        // no second toggle or sound.
        if (powered != wasOpen) {
            doorBlock.setDoorOpen(level, rootPos, powered, null, true);
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(@NotNull BlockState state,
                                               @NotNull ServerLevel level,
                                               @NotNull BlockPos pos,
                                               boolean movedByPiston) {
        // During replaceVariant each swap removes an old state; neither teardown nor the root
        // check may run then.
        if (REPLACING_VARIANT.get()) {
            return;
        }
        // When the root is replaced by a barrier, the children are not cleared at once: each gets
        // a tick one game tick later, and tick removes them only if the root has not returned as a
        // matching root by then. Any other removal of any cell clears the whole door.
        if (state.getValue(PART) == LargeDoorPart.ROOT && level.getBlockState(pos).is(Blocks.BARRIER)) {
            scheduleRootReplacementCheck(level, pos, state.getValue(FACING));
        } else {
            // removeDoorParts clears cells with UPDATE_ALL, which re-enters this method for each
            // cleared state; its isDoorPart check skips cells already cleared, which bounds the
            // recursion.
            removeDoorParts(level, rootPos(pos, state), state.getValue(FACING));
        }
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    @Override
    public void tick(@NotNull BlockState state,
                     @NotNull ServerLevel level,
                     @NotNull BlockPos pos,
                     @NotNull RandomSource random) {
        // Only children check their root; the root has nothing to look up.
        if (state.getValue(PART) != LargeDoorPart.CHILD) {
            return;
        }
        BlockPos rootPos = rootPos(pos, state);
        // An unloaded root is retried every 20 ticks rather than treated as missing, so a door cut
        // by a chunk border is not torn down.
        if (!level.isLoaded(rootPos)) {
            level.scheduleTick(pos, this, 20);
            return;
        }
        BlockState root = level.getBlockState(rootPos);
        // A root of this same block with matching facing keeps the child; anything else (e.g. the
        // barrier from affectNeighborsAfterRemoval) clears the door.
        if (root.getBlock() == this
                && root.getValue(PART) == LargeDoorPart.ROOT
                && root.getValue(FACING) == state.getValue(FACING)) {
            return;
        }
        removeDoorParts(level, rootPos, state.getValue(FACING));
    }

    /**
     * Schedules a one-tick check on each loaded cell that is still a matching child of this root;
     * the root cell itself is skipped because it now holds another block.
     */
    private void scheduleRootReplacementCheck(@NotNull Level level, @NotNull BlockPos rootPos, @NotNull Direction facing) {
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = MIN_LOCAL_X_PART; x <= MAX_LOCAL_X_PART; x++) {
                BlockPos partPos = partPos(rootPos, facing, x, y);
                if (partPos.equals(rootPos) || !level.isLoaded(partPos)) {
                    continue;
                }
                BlockState part = level.getBlockState(partPos);
                if (!isDoorPart(part, partPos, rootPos, facing, x, y)) {
                    continue;
                }
                level.scheduleTick(partPos, this, 1);
            }
        }
    }

    /**
     * Requires a full identity match: same block, the ROOT or CHILD kind expected at (x, y), same
     * facing, same stored column and row, and stored offsets leading back to rootPos. Blocks of
     * this class belonging to a different door at the same position are therefore left alone.
     */
    private boolean isDoorPart(BlockState state, BlockPos pos, BlockPos rootPos, Direction facing, int x, int y) {
        return state.getBlock() == this
                && state.getValue(PART) == (x == ROOT_LOCAL_X_PART && y == ROOT_LOCAL_Y_PART ? LargeDoorPart.ROOT : LargeDoorPart.CHILD)
                && state.getValue(FACING) == facing
                && decodeLocalXPart(state) == x
                && state.getValue(Y_PART) == y
                && rootPos(pos, state).equals(rootPos);
    }

    @Override
    public @NotNull BlockState playerWillDestroy(@NotNull Level level,
                                                 @NotNull BlockPos pos,
                                                 @NotNull BlockState state,
                                                 @NotNull Player player) {
        // A non-creative player breaking a child pops one door item at the root position, as long
        // as the root is still a root of this block. The break then clears the whole door through
        // affectNeighborsAfterRemoval. Breaking the root itself is not handled here.
        if (!level.isClientSide() && !player.isCreative() && state.getValue(PART) != LargeDoorPart.ROOT) {
            BlockPos rootPos = rootPos(pos, state);
            BlockState root = level.getBlockState(rootPos);
            if (root.getBlock() == this && root.getValue(PART) == LargeDoorPart.ROOT) {
                popResource(level, rootPos, new ItemStack(this));
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    public @NotNull VoxelShape getShape(@NotNull BlockState state,
                                        @NotNull BlockGetter level,
                                        @NotNull BlockPos pos,
                                        @NotNull CollisionContext context) {
        // While closed, the outline is not clipped, so every cell's outline is the whole 3x3 panel
        // shifted to that cell and the selection covers the full door from any part; while open,
        // it is clipped to the cell.
        boolean open = state.getValue(OPEN);
        return shapeForPart(state, open, open);
    }

    @Override
    protected boolean isPathfindable(@NotNull BlockState state, @NotNull PathComputationType type) {
        // Land mobs treat the door as passable only while it is open.
        if (type == PathComputationType.LAND) {
            return state.getValue(OPEN);
        }
        return super.isPathfindable(state, type);
    }

    @Override
    public @NotNull VoxelShape getCollisionShape(@NotNull BlockState state,
                                                 @NotNull BlockGetter level,
                                                 @NotNull BlockPos pos,
                                                 @NotNull CollisionContext context) {
        // Collision is always clipped, so each cell collides only with the slice of the panel
        // inside it.
        return shapeForPart(state, state.getValue(OPEN), true);
    }

    /**
     * Unclipped shape relative to the given state's own cell; passing the root state yields the
     * whole door measured from the root.
     */
    public static VoxelShape fullOutlineShape(BlockState rootState) {
        return shapeForPart(rootState, rootState.getValue(OPEN), false);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(@NotNull BlockPos pos, @NotNull BlockState state) {
        // Only the root gets a block entity; children return null.
        return state.getValue(PART) == LargeDoorPart.ROOT ? new LargeDoorBlockEntity(pos, state) : null;
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(@NotNull Level level,
                                                                            @NotNull BlockState state,
                                                                            @NotNull BlockEntityType<T> type) {
        // A ticker exists only for the LARGE_DOOR type and only on the client; the server has
        // none.
        if (type != MdrBlockEntities.LARGE_DOOR.get()) {
            return null;
        }
        if (level.isClientSide()) {
            return (lvl, pos, st, be) -> LargeDoorBlockEntity.tickClient(lvl, pos, st, (LargeDoorBlockEntity) be);
        }
        return null;
    }

    /**
     * rootPos must already be the root; nothing is resolved here. Nothing happens if that position
     * is not a LargeDoorBlock or is already in the requested state, so repeated calls do not
     * replay the sound or game event.
     */
    public void setDoorOpen(@NotNull Level level,
                            @NotNull BlockPos rootPos,
                            boolean open,
                            @Nullable Entity actor,
                            boolean keepPowered) {
        BlockState root = level.getBlockState(rootPos);
        if (!(root.getBlock() instanceof LargeDoorBlock)) {
            return;
        }
        if (root.getValue(OPEN) == open) {
            return;
        }
        Direction facing = root.getValue(FACING);
        // With keepPowered false, POWERED follows open: opening sets it true and closing sets it
        // false.
        boolean powered = keepPowered ? hasDoorSignal(level, rootPos, facing) : open;
        updateDoorParts(level, rootPos, facing, open, powered);
        level.gameEvent(actor, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, rootPos);
        SoundEvent sound = open ? descriptor.openSound() : descriptor.closeSound();
        // A null player makes the sound go to every nearby player, the actor included.
        level.playSound(null, rootPos, sound, SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    /**
     * Changes POWERED on all nine cells while keeping OPEN, with no sound or game event.
     */
    private void setDoorPowered(Level level, BlockPos rootPos, boolean powered) {
        BlockState root = level.getBlockState(rootPos);
        if (!(root.getBlock() instanceof LargeDoorBlock)) {
            return;
        }
        if (root.getValue(POWERED) == powered) {
            return;
        }
        updateDoorParts(level, rootPos, root.getValue(FACING), root.getValue(OPEN), powered);
    }

    /**
     * Each of the nine cells must be within build height, replaceable in this placement context,
     * and hold no fluid other than water; water is allowed because cells become waterlogged.
     */
    private static boolean canPlaceDoor(Level level, BlockPos rootPos, Direction facing, BlockPlaceContext context) {
        for (int localYPart = 0; localYPart < HEIGHT; localYPart++) {
            for (int localXPart = MIN_LOCAL_X_PART; localXPart <= MAX_LOCAL_X_PART; localXPart++) {
                BlockPos partPos = partPos(rootPos, facing, localXPart, localYPart);
                BlockState existing = level.getBlockState(partPos);
                FluidState fluid = level.getFluidState(partPos);
                if (level.isOutsideBuildHeight(partPos)
                        || !existing.canBeReplaced(context)
                        || (fluid.getType() != Fluids.EMPTY && fluid.getType() != Fluids.WATER)) {
                    return false;
                }
            }
        }
        return true;
    }

    private void placeDoorParts(Level level, BlockPos rootPos, Direction facing, boolean open, boolean powered) {
        updateDoorParts(level, rootPos, facing, open, powered);
    }

    /**
     * Rewrites all nine cells from scratch, bottom row first and columns -1 to 1. A cell that is
     * already a waterlogged door part reports water through getFluidState, so its waterlogging
     * survives the rewrite.
     */
    private void updateDoorParts(Level level, BlockPos rootPos, Direction facing, boolean open, boolean powered) {
        for (int localYPart = 0; localYPart < HEIGHT; localYPart++) {
            for (int localXPart = MIN_LOCAL_X_PART; localXPart <= MAX_LOCAL_X_PART; localXPart++) {
                BlockPos partPos = partPos(rootPos, facing, localXPart, localYPart);
                boolean waterlogged = level.getFluidState(partPos).getType() == Fluids.WATER;
                LargeDoorPart part = isRootPart(localXPart, localYPart) ? LargeDoorPart.ROOT : LargeDoorPart.CHILD;
                BlockState state = defaultBlockState()
                        .setValue(FACING, facing)
                        .setValue(OPEN, open)
                        .setValue(POWERED, powered)
                        .setValue(WATERLOGGED, waterlogged)
                        .setValue(X_PART, encodeLocalXPart(localXPart))
                        .setValue(Y_PART, localYPart)
                        .setValue(PART, part);
                level.setBlock(partPos, state, Block.UPDATE_ALL);
            }
        }
    }

    /**
     * Clears only cells that still match this door; unloaded cells are skipped when the accessor
     * is a Level. Waterlogged cells become water, the rest air.
     */
    private void removeDoorParts(LevelAccessor level, BlockPos rootPos, Direction facing) {
        for (int localYPart = 0; localYPart < HEIGHT; localYPart++) {
            for (int localXPart = MIN_LOCAL_X_PART; localXPart <= MAX_LOCAL_X_PART; localXPart++) {
                BlockPos partPos = partPos(rootPos, facing, localXPart, localYPart);
                if (level instanceof Level world && !world.isLoaded(partPos)) {
                    continue;
                }
                BlockState partState = level.getBlockState(partPos);
                if (!isDoorPart(partState, partPos, rootPos, facing, localXPart, localYPart)) {
                    continue;
                }
                level.setBlock(partPos, partState.getValue(WATERLOGGED) ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }

    /**
     * Returns false without writing anything when on the client, when already inside a swap, when
     * the root is not a copper root, or when any cell is unloaded or not the matching copper part.
     * Every check finishes before the first write, so a failed check never leaves a half-swapped
     * door.
     */
    public static boolean replaceVariant(Level level, BlockPos rootPos, LargeDoorBlock target) {
        if (level.isClientSide() || REPLACING_VARIANT.get()) {
            return false;
        }
        BlockState root = level.getBlockState(rootPos);
        if (!(root.getBlock() instanceof CopperLargeDoorBlock) || root.getValue(PART) != LargeDoorPart.ROOT) {
            return false;
        }
        Direction facing = root.getValue(FACING);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = MIN_LOCAL_X_PART; x <= MAX_LOCAL_X_PART; x++) {
                BlockPos partPos = partPos(rootPos, facing, x, y);
                if (!level.isLoaded(partPos)) {
                    return false;
                }
                BlockState part = level.getBlockState(partPos);
                if (!(part.getBlock() instanceof CopperLargeDoorBlock)
                        || part.getValue(FACING) != facing
                        || part.getValue(X_PART) != encodeLocalXPart(x)
                        || part.getValue(Y_PART) != y
                        || part.getValue(PART) != (isRootPart(x, y) ? LargeDoorPart.ROOT : LargeDoorPart.CHILD)) {
                    return false;
                }
            }
        }
        REPLACING_VARIANT.set(true);
        try {
            for (int y = 0; y < HEIGHT; y++) {
                for (int x = MIN_LOCAL_X_PART; x <= MAX_LOCAL_X_PART; x++) {
                    BlockPos partPos = partPos(rootPos, facing, x, y);
                    // OPEN and POWERED come from the root for every cell; waterlogging is kept per
                    // cell.
                    BlockState replacement = target.defaultBlockState()
                            .setValue(FACING, facing)
                            .setValue(OPEN, root.getValue(OPEN))
                            .setValue(POWERED, root.getValue(POWERED))
                            .setValue(WATERLOGGED, level.getBlockState(partPos).getValue(WATERLOGGED))
                            .setValue(X_PART, encodeLocalXPart(x))
                            .setValue(Y_PART, y)
                            .setValue(PART, isRootPart(x, y) ? LargeDoorPart.ROOT : LargeDoorPart.CHILD);
                    // Clients see each new state, but no neighbour updates are sent per cell; a
                    // single neighbour update at the root follows after the loop.
                    level.setBlock(partPos, replacement, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                }
            }
        } finally {
            // remove() restores the initial false even if the loop throws, so the thread is not
            // left suppressing teardown.
            REPLACING_VARIANT.remove();
        }
        level.updateNeighborsAt(rootPos, target);
        return true;
    }

    /**
     * True when any of the nine cells receives redstone power.
     */
    private boolean hasDoorSignal(Level level, BlockPos rootPos, Direction facing) {
        for (int localYPart = 0; localYPart < HEIGHT; localYPart++) {
            for (int localXPart = MIN_LOCAL_X_PART; localXPart <= MAX_LOCAL_X_PART; localXPart++) {
                if (level.hasNeighborSignal(partPos(rootPos, facing, localXPart, localYPart))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Inverse of partPos: e.g. facing NORTH (lateral EAST), stored X_PART 2 (column 1) and Y_PART
     * 2 give a root one block west and two blocks down, and partPos(root, NORTH, 1, 2) returns to
     * pos.
     */
    public static BlockPos rootPos(BlockPos pos, BlockState state) {
        return pos.relative(lateralDirection(state.getValue(FACING)), -decodeLocalXPart(state)).below(state.getValue(Y_PART));
    }

    /**
     * Moves up by the row, then sideways along lateralDirection by the column.
     */
    private static BlockPos partPos(BlockPos rootPos, Direction facing, int localXPart, int localYPart) {
        return rootPos.above(localYPart).relative(lateralDirection(facing), localXPart);
    }

    private static boolean isRootPart(int localXPart, int localYPart) {
        return localXPart == ROOT_LOCAL_X_PART && localYPart == ROOT_LOCAL_Y_PART;
    }

    private static int encodeLocalXPart(int localXPart) {
        return localXPart + X_PART_STORAGE_OFFSET;
    }

    private static int decodeLocalXPart(BlockState state) {
        return state.getValue(X_PART) - X_PART_STORAGE_OFFSET;
    }

    /**
     * Columns run clockwise from the facing: NORTH gives EAST, SOUTH gives WEST.
     */
    private static Direction lateralDirection(Direction facing) {
        return facing.getClockWise();
    }

    /**
     * Unions the door's boxes after each is converted into this cell's coordinates, joining
     * unoptimized and optimizing once at the end.
     */
    private static VoxelShape shapeForPart(BlockState state, boolean open, boolean clipToPart) {
        int localXPart = decodeLocalXPart(state);
        int localYPart = state.getValue(Y_PART);
        Direction facing = state.getValue(FACING);
        VoxelShape shape = Shapes.empty();
        for (Aabb box : boxes(open)) {
            shape = Shapes.joinUnoptimized(shape, partShape(box, facing, localXPart, localYPart, clipToPart), BooleanOp.OR);
        }
        return shape.optimize();
    }

    /**
     * Boxes in door space for a yaw of 0, with the root cell spanning 0..1. Closed: one slab 3
     * blocks wide (x -1..2), 3 high, at z 13/16..1. Open: two leaves 3/16 wide at the outer edges
     * x -1 and x 2, running z from -0.5 to 1, half a block past the root cell's low-z side.
     */
    private static List<Aabb> boxes(boolean open) {
        if (!open) {
            return List.of(new Aabb(-1.0D, 0.0D, 1.0D - THICKNESS, 2.0D, 3.0D, 1.0D));
        }
        return List.of(
                new Aabb(-1.0D, 0.0D, -0.5D, -1.0D + THICKNESS, 3.0D, 1.0D),
                new Aabb(2.0D - THICKNESS, 0.0D, -0.5D, 2.0D, 3.0D, 1.0D));
    }

    /**
     * Example, facing SOUTH (lateral WEST, stepX -1): column 1 lies one block west, offsetX is -1,
     * and the closed slab x -1..2 becomes 0..3, clipped to 0..1; column -1 gives -2..1, clipped to
     * 0..1. Rows shift down, so row 2 sees y -2..1. A clipped box with no volume is empty, e.g.
     * the open leaf x -1..-13/16 in the root cell.
     */
    private static VoxelShape partShape(Aabb box, Direction facing, int localXPart, int localYPart, boolean clipToPart) {
        Aabb rotated = rotateBox(box, facing);
        Direction side = lateralDirection(facing);
        double partOffsetX = side.getStepX() * localXPart;
        double partOffsetZ = side.getStepZ() * localXPart;
        double rawMinX = rotated.minX() - partOffsetX;
        double rawMinY = rotated.minY() - localYPart;
        double rawMinZ = rotated.minZ() - partOffsetZ;
        double rawMaxX = rotated.maxX() - partOffsetX;
        double rawMaxY = rotated.maxY() - localYPart;
        double rawMaxZ = rotated.maxZ() - partOffsetZ;
        double minX = clipToPart ? Math.max(0.0D, rawMinX) : rawMinX;
        double minY = clipToPart ? Math.max(0.0D, rawMinY) : rawMinY;
        double minZ = clipToPart ? Math.max(0.0D, rawMinZ) : rawMinZ;
        double maxX = clipToPart ? Math.min(1.0D, rawMaxX) : rawMaxX;
        double maxY = clipToPart ? Math.min(1.0D, rawMaxY) : rawMaxY;
        double maxZ = clipToPart ? Math.min(1.0D, rawMaxZ) : rawMaxZ;
        if (minX >= maxX || minY >= maxY || minZ >= maxZ) {
            return Shapes.empty();
        }
        return Shapes.box(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Rotates the four horizontal corners about the cell centre (0.5, 0.5) by the facing's yaw and
     * returns their bounding box; y is unchanged. Example, NORTH (180°): x becomes 1-x and z
     * becomes 1-z, so the closed slab stays x -1..2 and moves from z 13/16..1 to z 0..3/16.
     */
    private static Aabb rotateBox(Aabb box, Direction facing) {
        double radians = Math.toRadians(yawFor(facing));
        double sin = Math.sin(radians);
        double cos = Math.cos(radians);
        double[] xs = {box.minX(), box.maxX()};
        double[] zs = {box.minZ(), box.maxZ()};
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE;
        double maxZ = -Double.MAX_VALUE;
        for (double x : xs) {
            for (double z : zs) {
                double localX = x - 0.5D;
                double localZ = z - 0.5D;
                double rotatedX = 0.5D + localX * cos + localZ * sin;
                double rotatedZ = 0.5D + (-localX * sin) + localZ * cos;
                minX = Math.min(minX, rotatedX);
                maxX = Math.max(maxX, rotatedX);
                minZ = Math.min(minZ, rotatedZ);
                maxZ = Math.max(maxZ, rotatedZ);
            }
        }
        return new Aabb(minX, box.minY(), minZ, maxX, box.maxY(), maxZ);
    }

    /**
     * SOUTH's yaw of 0 leaves boxes as written; UP and DOWN only complete the switch and get the
     * same identity rotation.
     */
    private static float yawFor(Direction facing) {
        return switch (facing) {
            case NORTH -> 180.0F;
            case EAST -> 90.0F;
            case SOUTH, UP, DOWN -> 0.0F;
            case WEST -> 270.0F;
        };
    }

    /**
     * The serialized names are the PART values written in block state strings.
     */
    public enum LargeDoorPart implements StringRepresentable {
        ROOT("root"),
        CHILD("child");

        private final String name;

        LargeDoorPart(final String name) {
            this.name = name;
        }

        @Override
        public @NotNull String getSerializedName() {
            return name;
        }
    }

    /**
     * A box in door space whose coordinates may lie outside the unit cube, since it spans the
     * whole door before partShape shifts and clips it.
     */
    private record Aabb(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {}
}
