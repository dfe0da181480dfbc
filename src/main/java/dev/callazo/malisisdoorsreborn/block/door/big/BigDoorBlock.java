/*
 * A door four blocks wide and five tall made of 20 cells of one block. Each cell's state records
 * its facing, its open, powered and waterlogged flags, its column and row, and whether it is the
 * root. The root sits at column 0, row 0; partPos and rootPos convert between any cell and the
 * root by stepping up and toward the facing's counter-clockwise side, so every multi-cell action
 * starts from the root. Placement checks all 20 cells, then setPlacedBy writes them and stores the
 * item's frame on the root's block entity; hand use and redstone changes rewrite all cells through
 * setDoorOpen and setDoorPowered, and removing one cell clears the rest. Shapes come from
 * door-wide boxes that are rotated to the facing, shifted into each cell and optionally clipped to
 * it.
 */
package dev.callazo.malisisdoorsreborn.block.door.big;

import dev.callazo.malisisdoorsreborn.blockentity.door.big.BigDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.door.big.BigDoorDescriptor;
import dev.callazo.malisisdoorsreborn.door.big.BigDoorFrameMaterial;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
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

/**
 * Only the root cell owns a block entity, which holds the frame state and does the ticking, so
 * code needing it must resolve the root position first.
 */
public class BigDoorBlock extends Block implements EntityBlock, SimpleWaterloggedBlock {

    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    /**
     * Column of this cell within the door, 0 to 3, counted from the root along
     * lateralDirection(FACING); the range must match WIDTH.
     */
    public static final IntegerProperty X_PART = IntegerProperty.create("x", 0, 3);
    /**
     * Row of this cell, 0 at the root's level up to 4 at the top; the range must match HEIGHT.
     */
    public static final IntegerProperty Y_PART = IntegerProperty.create("y", 0, 4);
    /**
     * ROOT marks only the cell at column 0, row 0; every other cell is CHILD.
     */
    public static final EnumProperty<BigDoorPart> PART = EnumProperty.create("part", BigDoorPart.class);
    private static final int WIDTH = 4;
    private static final int HEIGHT = 5;
    private static final int ROOT_LOCAL_X_PART = 0;
    private static final int ROOT_LOCAL_Y_PART = 0;
    private static final int MIN_LOCAL_X_PART = 0;
    private static final int MAX_LOCAL_X_PART = WIDTH - 1;
    /**
     * Depth of the closed panel and of the open door's top lintel, 3/16 of a block.
     */
    private static final double THICKNESS = 3.0D / 16.0D;

    /**
     * Box in door-local block units laid out as for a south-facing door: x runs 0 to WIDTH along
     * the door, y 0 to HEIGHT, z across its depth; rotateBox turns it to the real facing.
     */
    private record Aabb(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {}

    /**
     * Per-door settings read at runtime: whether hands may open it, the time passed to the block
     * entity on closing, and the open and close sounds.
     */
    private final BigDoorDescriptor descriptor;

    public BigDoorBlock(final BigDoorDescriptor descriptor, final BlockBehaviour.Properties properties) {
        super(properties);
        this.descriptor = descriptor;
        // Defaults describe a closed, unpowered, dry root facing north; placement and
        // updateDoorParts overwrite every value.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(OPEN, false)
                .setValue(POWERED, false)
                .setValue(WATERLOGGED, false)
                .setValue(X_PART, ROOT_LOCAL_X_PART)
                .setValue(Y_PART, ROOT_LOCAL_Y_PART)
                .setValue(PART, BigDoorPart.ROOT));
    }

    public BigDoorDescriptor descriptor() {
        return this.descriptor;
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        // All seven properties sit on every cell, so one cell's state is enough to find its root
        // and compute its own shapes.
        builder.add(FACING, OPEN, POWERED, WATERLOGGED, X_PART, Y_PART, PART);
    }

    @Override
    public @NotNull RenderShape getRenderShape(final @NotNull BlockState state) {
        // No cell is drawn as a block model by the chunk renderer.
        return RenderShape.INVISIBLE;
    }

    @Override
    public @Nullable BlockState getStateForPlacement(final BlockPlaceContext context) {
        Level level = context.getLevel();
        BlockPos rootPos = context.getClickedPos();
        // The door faces back toward the placing player.
        Direction facing = context.getHorizontalDirection().getOpposite();
        // Returning null makes the placement fail, so nothing is set when any of the 20 cells is
        // blocked.
        if (!canPlaceDoor(level, rootPos, facing, context)) {
            return null;
        }
        // Only the clicked cell gets this state here; the other 19 cells are written in
        // setPlacedBy.
        return this.defaultBlockState()
                .setValue(FACING, facing)
                .setValue(WATERLOGGED, level.getFluidState(rootPos).getType() == Fluids.WATER)
                .setValue(X_PART, ROOT_LOCAL_X_PART)
                .setValue(Y_PART, ROOT_LOCAL_Y_PART)
                .setValue(PART, BigDoorPart.ROOT);
    }

    @Override
    protected @NotNull BlockState updateShape(final @NotNull BlockState state,
                                             final @NotNull LevelReader level,
                                             final @NotNull ScheduledTickAccess scheduledTickAccess,
                                             final @NotNull BlockPos pos,
                                             final @NotNull Direction direction,
                                             final @NotNull BlockPos neighbourPos,
                                             final @NotNull BlockState neighbourState,
                                             final @NotNull RandomSource random) {
        if (state.getValue(WATERLOGGED)) {
            scheduledTickAccess.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }
        return super.updateShape(state, level, scheduledTickAccess, pos, direction, neighbourPos, neighbourState, random);
    }

    @Override
    protected @NotNull FluidState getFluidState(final @NotNull BlockState state) {
        // Waterlogged cells report a still water source, which updateDoorParts reads back as
        // WATERLOGGED whenever it rewrites the door.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    public void setPlacedBy(final @NotNull Level level,
                            final @NotNull BlockPos pos,
                            final @NotNull BlockState state,
                            final @Nullable LivingEntity placer,
                            final @NotNull ItemStack stack) {
        // Parts and frame are written only on the server; clients receive them through the block
        // updates.
        if (level.isClientSide()) {
            return;
        }
        Direction facing = state.getValue(FACING);
        // Rewrites all 20 cells, this root included, with the placed state's facing and its flags,
        // which are closed and unpowered after placement.
        placeDoorParts(level, pos, facing, state.getValue(OPEN), state.getValue(POWERED));
        // The frame chosen by the item is kept on the root's block entity, and sendBlockUpdated
        // pushes it to clients.
        if (level.getBlockEntity(pos) instanceof BigDoorBlockEntity bigDoor) {
            bigDoor.setFrameState(BigDoorFrameMaterial.frameStateFromStack(stack));
            level.sendBlockUpdated(pos, state, state, Block.UPDATE_ALL);
        }
    }

    @Override
    public @NotNull InteractionResult useWithoutItem(final @NotNull BlockState state,
                                                     final @NotNull Level level,
                                                     final @NotNull BlockPos pos,
                                                     final @NotNull Player player,
                                                     final @NotNull BlockHitResult hit) {
        // When the descriptor forbids hand opening, the click passes on both sides without effect.
        if (!this.descriptor.handOpeningAllowed()) {
            return InteractionResult.PASS;
        }
        if (level.isClientSide()) {
            // The client only reports success; the toggle itself happens on the server.
            return InteractionResult.SUCCESS;
        }
        // Any cell may be clicked, so the click is redirected to the root, whose OPEN decides the
        // new state.
        BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (root.getBlock() instanceof BigDoorBlock doorBlock) {
            // keepPowered true makes the stored POWERED follow the live redstone signal rather
            // than the new open state.
            doorBlock.setDoorOpen(level, rootPos, !root.getValue(OPEN), player, true);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @Override
    public void neighborChanged(final @NotNull BlockState state,
                                final @NotNull Level level,
                                final @NotNull BlockPos pos,
                                final @NotNull Block neighbourBlock,
                                final @Nullable Orientation orientation,
                                final boolean isMoving) {
        if (level.isClientSide()) {
            return;
        }
        // Every cell defers to the root, and the signal is taken over all 20 cells, so power
        // reaching any cell counts for the whole door.
        BlockPos rootPos = rootPos(pos, state);
        BlockState root = level.getBlockState(rootPos);
        if (root.getBlock() instanceof BigDoorBlock doorBlock) {
            boolean powered = doorBlock.hasDoorSignal(level, rootPos, root.getValue(FACING));
            boolean wasPowered = root.getValue(POWERED);
            boolean wasOpen = root.getValue(OPEN);
            // Only a change in signal acts, so a door opened or closed by hand stays that way
            // while the signal is steady.
            if (powered == wasPowered) {
                return;
            }
            doorBlock.setDoorPowered(level, rootPos, powered);
            // A rising signal opens and a falling one closes, unless the door is already there.
            // Example: a door opened by hand then powered only gets POWERED true and stays open;
            // when the signal drops it closes.
            if (powered != wasOpen) {
                doorBlock.setDoorOpen(level, rootPos, powered, null, true);
            }
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(final @NotNull BlockState state,
                                               final @NotNull ServerLevel level,
                                               final @NotNull BlockPos pos,
                                               final boolean movedByPiston) {
        // When the root's cell now holds a barrier, the door is not cleared at once; each child is
        // ticked one tick later and clears the door only if its root is still not a matching root.
        if (state.getValue(PART) == BigDoorPart.ROOT && level.getBlockState(pos).is(Blocks.BARRIER)) {
            this.scheduleRootReplacementCheck(level, pos, state.getValue(FACING));
        } else {
            // Otherwise the whole door is cleared from its root. Each part set to air or water
            // re-enters this method for that part, but cells already cleared no longer match
            // isDoorPart and are skipped.
            BlockPos rootPos = rootPos(pos, state);
            removeDoorParts(level, rootPos, state.getValue(FACING));
        }
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    @Override
    public void tick(final @NotNull BlockState state,
                     final @NotNull ServerLevel level,
                     final @NotNull BlockPos pos,
                     final @NotNull RandomSource random) {
        // Only children act on scheduled ticks, which come from scheduleRootReplacementCheck or
        // the reschedule below.
        if (state.getValue(PART) != BigDoorPart.CHILD) {
            return;
        }
        BlockPos rootPos = rootPos(pos, state);
        // With the root's chunk unloaded nothing can be decided, so the check is retried 20 ticks
        // later.
        if (!level.isLoaded(rootPos)) {
            level.scheduleTick(pos, this, 20);
            return;
        }
        BlockState root = level.getBlockState(rootPos);
        // The door is cleared when the root cell no longer holds this block as a ROOT with the
        // same facing; a restored root leaves the door standing.
        if (root.getBlock() != this || root.getValue(PART) != BigDoorPart.ROOT || root.getValue(FACING) != state.getValue(FACING)) {
            removeDoorParts(level, rootPos, state.getValue(FACING));
        }
    }

    /**
     * Schedules a one-tick check on each loaded cell that still belongs to the door at rootPos,
     * skipping the root's own cell and any unloaded cell.
     */
    private void scheduleRootReplacementCheck(final Level level, final BlockPos rootPos, final Direction facing) {
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x <= MAX_LOCAL_X_PART; x++) {
                BlockPos partPos = partPos(rootPos, facing, x, y);
                if (partPos.equals(rootPos) || !level.isLoaded(partPos)) {
                    continue;
                }
                BlockState part = level.getBlockState(partPos);
                if (this.isDoorPart(part, partPos, rootPos, facing, x, y)) {
                    level.scheduleTick(partPos, this, 1);
                }
            }
        }
    }

    /**
     * Tests whether a state at pos is exactly cell (x, y) of the door rooted at rootPos: same
     * block, ROOT only at (0, 0), same facing and indices, and a computed root equal to rootPos.
     * This keeps removal away from a neighbouring door of the same block whose cells lie in the
     * scanned area.
     */
    private boolean isDoorPart(
            final BlockState state,
            final BlockPos pos,
            final BlockPos rootPos,
            final Direction facing,
            final int x,
            final int y
    ) {
        return state.getBlock() == this
                && state.getValue(PART) == ((x == ROOT_LOCAL_X_PART && y == ROOT_LOCAL_Y_PART) ? BigDoorPart.ROOT : BigDoorPart.CHILD)
                && state.getValue(FACING) == facing
                && state.getValue(X_PART) == x
                && state.getValue(Y_PART) == y
                && rootPos(pos, state).equals(rootPos);
    }

    @Override
    public @NotNull BlockState playerWillDestroy(final @NotNull Level level,
                                                final @NotNull BlockPos pos,
                                                final @NotNull BlockState state,
                                                final @NotNull Player player) {
        // Survival breaking drops the framed item once, at the root, whichever cell is broken; in
        // creative nothing is dropped here.
        if (!level.isClientSide() && !player.isCreative()) {
            BlockPos rootPos = rootPos(pos, state);
            BlockState root = level.getBlockState(rootPos);
            if (root.getBlock() == this && root.getValue(PART) == BigDoorPart.ROOT) {
                popResource(level, rootPos, framedItem(level, rootPos));
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    public @NotNull ItemStack getCloneItemStack(final @NotNull LevelReader level,
                                                final @NotNull BlockPos pos,
                                                final @NotNull BlockState state,
                                                final boolean includeData,
                                                final @NotNull Player player) {
        // Pick-block gives the door item carrying the root's frame, whichever cell is targeted.
        return framedItem(level, rootPos(pos, state));
    }

    @Override
    public @NotNull VoxelShape getShape(final @NotNull BlockState state,
                                        final @NotNull BlockGetter level,
                                        final @NotNull BlockPos pos,
                                        final @NotNull CollisionContext context) {
        // A closed cell reports the whole door's outline unclipped and shifted into its own frame,
        // so one outline covers all 20 cells; an open cell reports only its clipped piece.
        boolean open = state.getValue(OPEN);
        return shapeForPart(state, open, open);
    }

    @Override
    protected boolean isPathfindable(final @NotNull BlockState state, final @NotNull PathComputationType type) {
        // Land mobs may path only through open cells.
        if (type == PathComputationType.LAND) {
            return state.getValue(OPEN);
        }
        return super.isPathfindable(state, type);
    }

    @Override
    public @NotNull VoxelShape getCollisionShape(final @NotNull BlockState state,
                                                 final @NotNull BlockGetter level,
                                                 final @NotNull BlockPos pos,
                                                 final @NotNull CollisionContext context) {
        // Collision is always clipped, so each cell collides only with its own slice of the boxes.
        return shapeForPart(state, state.getValue(OPEN), true);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(final @NotNull BlockPos pos, final @NotNull BlockState state) {
        // Children return null, so only the root gets a block entity.
        return state.getValue(PART) == BigDoorPart.ROOT ? new BigDoorBlockEntity(pos, state) : null;
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            final @NotNull Level level,
            final @NotNull BlockState state,
            final @NotNull BlockEntityType<T> type
    ) {
        // Tickers are attached only for the big door block entity type, with separate client and
        // server ticking.
        if (type != MdrBlockEntities.BIG_DOOR.get()) {
            return null;
        }
        if (level.isClientSide()) {
            return (lvl, pos, st, be) -> BigDoorBlockEntity.tickClient(lvl, pos, st, (BigDoorBlockEntity) be);
        }
        return (lvl, pos, st, be) -> BigDoorBlockEntity.tickServer(lvl, pos, st, (BigDoorBlockEntity) be);
    }

    /**
     * Builds the door's item; when the root has a block entity its frame state is turned into a
     * frame id and written onto the stack, otherwise the plain item is returned.
     */
    public ItemStack framedItem(final BlockGetter level, final BlockPos rootPos) {
        ItemStack stack = new ItemStack(this);
        if (level.getBlockEntity(rootPos) instanceof BigDoorBlockEntity bigDoor) {
            BigDoorFrameMaterial.writeFrameToStack(stack, BigDoorFrameMaterial.frameIdFromState(bigDoor.frameState()));
        }
        return stack;
    }

    /**
     * Sets the open state of the door rooted at rootPos, doing nothing if that cell is not a big
     * door or already has that state. It rewrites all 20 cells, emits BLOCK_OPEN or BLOCK_CLOSE
     * with actor as source (null for redstone), and plays the descriptor's sound to nearby
     * players.
     */
    public void setDoorOpen(
            final @NotNull Level level,
            final @NotNull BlockPos rootPos,
            final boolean open,
            final @Nullable Entity actor,
            final boolean keepPowered
    ) {
        BlockState root = level.getBlockState(rootPos);
        if (!(root.getBlock() instanceof BigDoorBlock)) {
            return;
        }
        if (root.getValue(OPEN) == open) {
            return;
        }

        Direction facing = root.getValue(FACING);
        // With keepPowered the stored POWERED comes from the current signal; without it POWERED is
        // set equal to open.
        boolean powered = keepPowered ? hasDoorSignal(level, rootPos, facing) : open;
        // Closing starts the block entity's closing phase with the descriptor's opening time
        // before the cells are rewritten.
        if (!open && level.getBlockEntity(rootPos) instanceof BigDoorBlockEntity bigDoor) {
            bigDoor.beginClosing(this.descriptor.openingTime());
        }
        updateDoorParts(level, rootPos, facing, open, powered);
        level.gameEvent(actor, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, rootPos);
        level.playSound(
                null,
                rootPos,
                open ? this.descriptor.openSound() : this.descriptor.closeSound(),
                SoundSource.BLOCKS,
                1.0F,
                1.0F
        );
    }

    /**
     * Changes only POWERED on all 20 cells, keeping facing and OPEN from the root; no sound or
     * game event follows.
     */
    private void setDoorPowered(final Level level, final BlockPos rootPos, final boolean powered) {
        BlockState root = level.getBlockState(rootPos);
        if (!(root.getBlock() instanceof BigDoorBlock)) {
            return;
        }
        if (root.getValue(POWERED) == powered) {
            return;
        }
        updateDoorParts(level, rootPos, root.getValue(FACING), root.getValue(OPEN), powered);
    }

    /**
     * Static because it runs before any door exists; it checks the same 20 positions that partPos
     * yields for the chosen facing.
     */
    private static boolean canPlaceDoor(
            final Level level,
            final BlockPos rootPos,
            final Direction facing,
            final BlockPlaceContext context
    ) {
        for (int localYPart = 0; localYPart < HEIGHT; localYPart++) {
            for (int localXPart = 0; localXPart <= MAX_LOCAL_X_PART; localXPart++) {
                BlockPos partPos = partPos(rootPos, facing, localXPart, localYPart);
                BlockState existing = level.getBlockState(partPos);
                FluidState fluid = level.getFluidState(partPos);
                // Every one of the 20 cells must lie within the build height, be replaceable and
                // hold no fluid other than water; one blocked cell rejects the placement.
                if (level.isOutsideBuildHeight(partPos) || !existing.canBeReplaced(context)
                        || fluid.getType() != Fluids.EMPTY && fluid.getType() != Fluids.WATER) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Placing writes the same full set of states as any later update, so it is the first
     * updateDoorParts call.
     */
    private void placeDoorParts(
            final Level level,
            final BlockPos rootPos,
            final Direction facing,
            final boolean open,
            final boolean powered
    ) {
        updateDoorParts(level, rootPos, facing, open, powered);
    }

    /**
     * Writes a fresh state into each of the 20 cells, rows bottom to top and columns outward from
     * the root. WATERLOGGED is read from each cell's current fluid, so a waterlogged part keeps
     * its water across rewrites because getFluidState reports water for it.
     */
    private void updateDoorParts(
            final Level level,
            final BlockPos rootPos,
            final Direction facing,
            final boolean open,
            final boolean powered
    ) {
        for (int localYPart = 0; localYPart < HEIGHT; localYPart++) {
            for (int localXPart = 0; localXPart <= MAX_LOCAL_X_PART; localXPart++) {
                BlockPos partPos = partPos(rootPos, facing, localXPart, localYPart);
                boolean waterlogged = level.getFluidState(partPos).getType() == Fluids.WATER;
                BigDoorPart part = isRootPart(localXPart, localYPart) ? BigDoorPart.ROOT : BigDoorPart.CHILD;
                BlockState state = this.defaultBlockState()
                        .setValue(FACING, facing)
                        .setValue(OPEN, open)
                        .setValue(POWERED, powered)
                        .setValue(WATERLOGGED, waterlogged)
                        .setValue(X_PART, localXPart)
                        .setValue(Y_PART, localYPart)
                        .setValue(PART, part);
                // UPDATE_ALL notifies neighbours and sends the change to clients.
                level.setBlock(partPos, state, Block.UPDATE_ALL);
            }
        }
    }

    /**
     * Replaces each cell that still matches isDoorPart with water if it was waterlogged, else with
     * air; cells that don't match are left alone, and unloaded cells are skipped when level is a
     * Level.
     */
    private void removeDoorParts(final LevelAccessor level, final BlockPos rootPos, final Direction facing) {
        for (int localYPart = 0; localYPart < HEIGHT; localYPart++) {
            for (int localXPart = 0; localXPart <= MAX_LOCAL_X_PART; localXPart++) {
                BlockPos partPos = partPos(rootPos, facing, localXPart, localYPart);
                if (level instanceof Level world && !world.isLoaded(partPos)) {
                    continue;
                }
                BlockState partState = level.getBlockState(partPos);
                if (isDoorPart(partState, partPos, rootPos, facing, localXPart, localYPart)) {
                    level.setBlock(partPos,
                            partState.getValue(WATERLOGGED) ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState(),
                            Block.UPDATE_ALL);
                }
            }
        }
    }

    /**
     * True as soon as any of the 20 cells receives redstone power from a neighbour; false only
     * when none does.
     */
    private boolean hasDoorSignal(final Level level, final BlockPos rootPos, final Direction facing) {
        for (int localYPart = 0; localYPart < HEIGHT; localYPart++) {
            for (int localXPart = 0; localXPart <= MAX_LOCAL_X_PART; localXPart++) {
                if (level.hasNeighborSignal(partPos(rootPos, facing, localXPart, localYPart))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Inverts partPos by stepping X_PART cells against the lateral direction and Y_PART down.
     * Example: a north-facing cell with X_PART 2 and Y_PART 3 at (10, 70, 5) has lateral WEST, so
     * the root is at (12, 67, 5).
     */
    public static BlockPos rootPos(final BlockPos pos, final BlockState state) {
        return pos
                .relative(lateralDirection(state.getValue(FACING)), -state.getValue(X_PART))
                .below(state.getValue(Y_PART));
    }

    /**
     * Treats the state as cell (0, 0) and skips clipping, so the shape spans the whole door
     * measured from the root's position.
     */
    public static VoxelShape fullOutlineShape(final BlockState rootState) {
        BlockState outlineState = rootState.setValue(X_PART, ROOT_LOCAL_X_PART).setValue(Y_PART, ROOT_LOCAL_Y_PART);
        return outlineShapeForPart(outlineState, outlineState.getValue(OPEN), false);
    }

    /**
     * Column x lies x steps along lateralDirection(facing) and row y lies y blocks up. Example:
     * root (0, 64, 0) facing south has lateral EAST, so cell (3, 4) is at (3, 68, 0).
     */
    private static BlockPos partPos(final BlockPos rootPos, final Direction facing, final int localXPart, final int localYPart) {
        return rootPos.above(localYPart).relative(lateralDirection(facing), localXPart);
    }

    private static boolean isRootPart(final int localXPart, final int localYPart) {
        return localXPart == ROOT_LOCAL_X_PART && localYPart == ROOT_LOCAL_Y_PART;
    }

    private static Direction lateralDirection(final Direction facing) {
        // Columns grow toward the counter-clockwise neighbour of the facing; partPos, rootPos and
        // partShape all depend on this one choice.
        return facing.getCounterClockWise();
    }

    private static VoxelShape shapeForPart(final BlockState state, final boolean open, final boolean clipToPart) {
        return shapeForPart(state, boxes(open), clipToPart);
    }

    private static VoxelShape outlineShapeForPart(final BlockState state, final boolean open, final boolean clipToPart) {
        return shapeForPart(state, outlineBoxes(open), clipToPart);
    }

    /**
     * Unions each box's piece for this cell without optimising at each step, then optimises the
     * result once.
     */
    private static VoxelShape shapeForPart(final BlockState state, final List<Aabb> boxes, final boolean clipToPart) {
        int localXPart = state.getValue(X_PART);
        int localYPart = state.getValue(Y_PART);
        Direction facing = state.getValue(FACING);
        VoxelShape shape = Shapes.empty();
        for (Aabb box : boxes) {
            shape = Shapes.joinUnoptimized(shape, partShape(box, facing, localXPart, localYPart, clipToPart), BooleanOp.OR);
        }
        return shape.optimize();
    }

    private static List<Aabb> boxes(final boolean open) {
        // Closed gives one panel over the full 4 by 5 face, THICKNESS deep at the z = 1 side. Open
        // gives two half-block posts four rows tall reaching from z -0.5 to 1, plus a full-width
        // lintel on the top row at panel depth.
        if (!open) {
            return List.of(new Aabb(0.0D, 0.0D, 1.0D - THICKNESS, WIDTH, HEIGHT, 1.0D));
        }
        return List.of(
                new Aabb(0.0D, 0.0D, -0.5D, 0.5D, HEIGHT - 1.0D, 1.0D),
                new Aabb(WIDTH - 0.5D, 0.0D, -0.5D, WIDTH, HEIGHT - 1.0D, 1.0D),
                new Aabb(0.0D, HEIGHT - 1.0D, 1.0D - THICKNESS, WIDTH, HEIGHT, 1.0D)
        );
    }

    private static List<Aabb> outlineBoxes(final boolean open) {
        // Outlines use exactly the boxes of the selection and collision shapes.
        return boxes(open);
    }

    /**
     * Turns one door-wide box into the slice for cell (localXPart, localYPart). Example facing
     * north: the closed panel rotates to x -3 to 1, lateral is WEST, so column 3 adds 3 and gets x
     * 0 to 4, clipped to 0 to 1.
     */
    private static VoxelShape partShape(
            final Aabb box,
            final Direction facing,
            final int localXPart,
            final int localYPart,
            final boolean clipToPart
    ) {
        // localXPart is always [0, 3] (MAX_LOCAL_X_PART = WIDTH - 1).
        Aabb rotated = rotateBox(box, facing);
        // Moving back by the cell's column along the lateral direction and down by its row
        // expresses the box in this cell's own 0 to 1 frame.
        Direction side = lateralDirection(facing);
        double partOffsetX = side.getStepX() * localXPart;
        double partOffsetZ = side.getStepZ() * localXPart;
        double rawMinX = rotated.minX() - partOffsetX;
        double rawMinY = rotated.minY() - localYPart;
        double rawMinZ = rotated.minZ() - partOffsetZ;
        double rawMaxX = rotated.maxX() - partOffsetX;
        double rawMaxY = rotated.maxY() - localYPart;
        double rawMaxZ = rotated.maxZ() - partOffsetZ;
        // Without clipping the shifted box is kept whole, which the closed outline and
        // fullOutlineShape rely on to show the entire door from one cell.
        double minX = clipToPart ? Math.max(0.0D, rawMinX) : rawMinX;
        double minY = clipToPart ? Math.max(0.0D, rawMinY) : rawMinY;
        double minZ = clipToPart ? Math.max(0.0D, rawMinZ) : rawMinZ;
        double maxX = clipToPart ? Math.min(1.0D, rawMaxX) : rawMaxX;
        double maxY = clipToPart ? Math.min(1.0D, rawMaxY) : rawMaxY;
        double maxZ = clipToPart ? Math.min(1.0D, rawMaxZ) : rawMaxZ;
        // Example facing south: the open door's left post at x 0 to 0.5 becomes -1 to -0.5 in
        // column 1 and clips to 0 to 0, so that cell gets no piece of it.
        if (minX >= maxX || minY >= maxY || minZ >= maxZ) {
            return Shapes.empty();
        }
        return Shapes.box(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Rotates a box in quarter turns about the vertical axis through (0.5, 0.5); y is untouched.
     * Only the min and max corners are rotated, then re-sorted, since a turn can swap them.
     */
    private static Aabb rotateBox(final Aabb box, final Direction facing) {
        int angle = rotationCount(facing);
        if (angle == 0) {
            return box;
        }
        // turns is the negated count mod 4: EAST 1 gives 3, NORTH 2 gives 2, WEST 3 gives 1, and
        // sin and cos take the exact values for that many quarter turns. Example NORTH: cos -1 and
        // sin 0, so x becomes 1 - x and z becomes 1 - z, turning the panel's x 0 to 4 into -3 to
        // 1.
        int turns = (-angle) & 3;
        int sin = switch (turns) {
            case 1 -> 1;
            case 3 -> -1;
            default -> 0;
        };
        int cos = switch (turns) {
            case 0 -> 1;
            case 2 -> -1;
            default -> 0;
        };
        double minX = box.minX() - 0.5D;
        double minZ = box.minZ() - 0.5D;
        double maxX = box.maxX() - 0.5D;
        double maxZ = box.maxZ() - 0.5D;
        double rotatedMinX = minX * cos - minZ * sin + 0.5D;
        double rotatedMaxX = maxX * cos - maxZ * sin + 0.5D;
        double rotatedMinZ = minX * sin + minZ * cos + 0.5D;
        double rotatedMaxZ = maxX * sin + maxZ * cos + 0.5D;
        return new Aabb(
                Math.min(rotatedMinX, rotatedMaxX),
                box.minY(),
                Math.min(rotatedMinZ, rotatedMaxZ),
                Math.max(rotatedMinX, rotatedMaxX),
                box.maxY(),
                Math.max(rotatedMinZ, rotatedMaxZ)
        );
    }

    /**
     * Quarter turns away from the south-facing layout of the boxes. UP and DOWN cannot occur
     * because FACING is horizontal; they map to no rotation to keep the switch exhaustive.
     */
    private static int rotationCount(final Direction facing) {
        return switch (facing) {
            case NORTH -> 2;
            case EAST -> 1;
            case WEST -> 3;
            case SOUTH, UP, DOWN -> 0;
        };
    }

    /**
     * Values of the part property; getSerializedName gives the names stored in the block state.
     */
    public enum BigDoorPart implements StringRepresentable {
        ROOT("root"),
        CHILD("child");

        private final String name;

        BigDoorPart(final String name) {
            this.name = name;
        }

        @Override
        public @NotNull String getSerializedName() {
            return this.name;
        }
    }
}
