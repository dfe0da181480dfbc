/*
 * Implements a rusty hatch built from twelve block cells (2 wide, 3 tall, 2 deep) that share one
 * origin cell. The origin holds a RustyHatchBlockEntity with the redstone mode, access settings
 * and movement state. Every cell stores FACING, TOP and its grid index in REL_X/REL_Y/REL_Z, so
 * originPos and resolveOrigin can find the origin from any cell, and the interaction, redstone,
 * card and screwdriver handlers all act on that origin's entity. Placement checks every cell in
 * getStateForPlacement, then setPlacedBy writes all members and copies the item's settings to the
 * entity. Shapes come from box lists in hatch-local block units, rotated by facing and clipped to
 * each member; removing any member clears the rest, and members left without an origin turn into
 * air or water.
 */
package dev.callazo.malisisdoorsreborn.block.hatch;

import dev.callazo.malisisdoorsreborn.access.AccessCardDoorTarget;
import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.blockentity.hatch.RustyHatchBlockEntity;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmScrewdriverDoorTarget;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmScrewdriverMode;
import dev.callazo.malisisdoorsreborn.item.RustyHatchBlockItem;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.SoundType;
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
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One block class serves the origin and every other member; only ORIGIN states get a block entity
 * and only they drop the item, so settings are kept in one place.
 */
public final class RustyHatchBlock extends Block implements EntityBlock, SimpleWaterloggedBlock,
        AccessCardDoorTarget, HbmScrewdriverDoorTarget {
    /**
     * Taken from the clicked face; the hatch extends away from the support block, which sits on
     * the opposite side of the origin.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * True when the upper half of a face was clicked; the grid then runs up from the origin's
     * layer (local y 0..2), otherwise down (local y -2..0).
     */
    public static final BooleanProperty TOP = BooleanProperty.create("top");
    /**
     * Set only on the cell at local (0,0,0), the one that owns the block entity.
     */
    public static final BooleanProperty ORIGIN = BooleanProperty.create("origin");
    /**
     * Copied to every member; shapeFor uses the entity's isOpenForShape when an entity is found
     * and falls back to this value otherwise.
     */
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    /**
     * Last redstone level seen for the whole hatch, kept on all members; neighborChanged acts only
     * when the new signal differs from it.
     */
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;
    /**
     * The REL values are the cell's local offset shifted to be non-negative: relX = localX + 1,
     * relZ = localZ, relY = localY on a top hatch and localY + 2 on a bottom one, so the origin is
     * (1,0,0) on top and (1,2,0) below.
     */
    public static final IntegerProperty REL_X = IntegerProperty.create("rel_x", 0, 1);
    public static final IntegerProperty REL_Y = IntegerProperty.create("rel_y", 0, 2);
    public static final IntegerProperty REL_Z = IntegerProperty.create("rel_z", 0, 1);

    /**
     * Updates reach clients but neighbours are not notified, and UPDATE_KNOWN_SHAPE skips
     * neighbour shape updates, so rewriting members does not trigger neighborChanged or
     * updateShape on the other members.
     */
    private static final int UPDATE_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

    public RustyHatchBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default describes the origin of a bottom hatch: with TOP false, REL (1,2,0) is local
        // (0,0,0).
        registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.EAST)
                .setValue(TOP, false)
                .setValue(ORIGIN, true)
                .setValue(OPEN, false)
                .setValue(POWERED, false)
                .setValue(WATERLOGGED, false)
                .setValue(REL_X, 1)
                .setValue(REL_Y, 2)
                .setValue(REL_Z, 0));
    }

    @Override
    protected void createBlockStateDefinition(@NotNull StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, TOP, ORIGIN, OPEN, POWERED, WATERLOGGED, REL_X, REL_Y, REL_Z);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(@NotNull BlockPlaceContext context) {
        // The clicked face becomes FACING, so clicking the top or bottom of a block returns null
        // and placement is refused.
        Direction facing = context.getClickedFace();
        if (!facing.getAxis().isHorizontal()) {
            return null;
        }

        // A click in the upper half of the face makes a top hatch; for example, a hit at y 64.7 on
        // a block at y 64 gives 0.7 > 0.5.
        boolean top = context.getClickLocation().y - context.getClickedPos().getY() > 0.5D;
        ItemStack stack = context.getItemInHand();
        DoorRedstoneMode mode = RustyHatchBlockItem.redstoneModeFromStack(stack);
        // Any access level other than DEFAULT makes the hatch start closed and unpowered, because
        // neighborChanged ignores redstone for such hatches.
        boolean accessControlled = DoorAccessHelper.accessLevelFromStack(stack) != DoorAccessLevel.DEFAULT;
        boolean powered = context.getLevel().hasNeighborSignal(context.getClickedPos());
        // Without access control, modes that open on power start open only if a signal is already
        // present; ALWAYS_IGNORE and CLOSE_WHEN_POWERED always start closed.
        boolean open = accessControlled ? false : switch (mode) {
            case DEFAULT, REDSTONE_ONLY, OPEN_WHEN_POWERED -> powered;
            case ALWAYS_IGNORE, CLOSE_WHEN_POWERED -> false;
        };

        // The origin's REL values encode local (0,0,0): relY is 0 for a top hatch and 2 for a
        // bottom one.
        BlockState state = defaultBlockState()
                .setValue(FACING, facing)
                .setValue(TOP, top)
                .setValue(ORIGIN, true)
                .setValue(OPEN, open)
                .setValue(POWERED, !accessControlled && powered)
                .setValue(WATERLOGGED, context.getLevel().getFluidState(context.getClickedPos()).getType() == Fluids.WATER)
                .setValue(REL_X, 1)
                .setValue(REL_Y, top ? 0 : 2)
                .setValue(REL_Z, 0);

        // This check runs last because it needs FACING and TOP from the built state; returning
        // null cancels the placement.
        return canPlaceWhole(context.getLevel(), context.getClickedPos(), state) ? state : null;
    }

    @Override
    public void setPlacedBy(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state,
                            @Nullable LivingEntity placer, @NotNull ItemStack stack) {
        // Members are written only on the server and reach clients through block updates.
        if (level.isClientSide()) {
            return;
        }
        // placeMembers also rewrites the origin itself, so the origin's waterlogging is recomputed
        // from the world.
        placeMembers(level, pos, state);
        // Settings come from the item stack; the entity is set open only when placement chose an
        // open state, so it matches the OPEN value already written to the members.
        if (level.getBlockEntity(pos) instanceof RustyHatchBlockEntity hatch) {
            hatch.setRedstoneMode(RustyHatchBlockItem.redstoneModeFromStack(stack));
            DoorAccessHelper.applyAccessSettingsFromStack(stack, hatch);
            if (state.getValue(OPEN)) {
                hatch.setOpen(true);
            }
        }
    }

    /**
     * The origin may hold only air or water, the block behind the origin must have a sturdy face
     * toward the hatch, and every other cell must lie within the build height, be replaceable and
     * free of any fluid except water.
     */
    private boolean canPlaceWhole(@NotNull LevelReader level, @NotNull BlockPos origin, @NotNull BlockState originState) {
        // Water is allowed at the origin because the hatch can be waterlogged; any other fluid
        // blocks placement.
        FluidState originFluid = level.getFluidState(origin);
        if (originFluid.getType() != Fluids.EMPTY && originFluid.getType() != Fluids.WATER) {
            return false;
        }

        Direction facing = originState.getValue(FACING);
        // The support block sits behind the origin, opposite FACING, and its face pointing toward
        // the hatch must be sturdy.
        BlockPos supportPos = origin.relative(facing.getOpposite());
        BlockState supportState = level.getBlockState(supportPos);
        if (!supportState.isFaceSturdy(level, supportPos, facing)) {
            return false;
        }

        for (HatchCell cell : cells(originState.getValue(TOP))) {
            BlockPos pos = origin.offset(rotate(cell.localX(), cell.localY(), cell.localZ(), facing));
            // The origin was already checked above, so only the other eleven cells are tested
            // here.
            if (pos.equals(origin)) {
                continue;
            }
            BlockState existing = level.getBlockState(pos);
            FluidState fluid = level.getFluidState(pos);
            // Each other cell must be inside the build height, replaceable, and either dry or
            // holding water.
            if (level.isOutsideBuildHeight(pos) || !existing.canBeReplaced() || fluid.getType() != Fluids.EMPTY && fluid.getType() != Fluids.WATER) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes all twelve member states, the origin included. Each one carries the origin's FACING,
     * TOP, OPEN and POWERED plus its own REL index, so originPos can later find the origin from
     * any cell. Example: for a top hatch facing EAST, local (-1,2,1) rotates to offset (1,2,1) and
     * stores REL (0,2,1).
     */
    private void placeMembers(@NotNull Level level, @NotNull BlockPos origin, @NotNull BlockState originState) {
        Direction facing = originState.getValue(FACING);
        boolean top = originState.getValue(TOP);

        for (HatchCell cell : cells(top)) {
            BlockPos pos = origin.offset(rotate(cell.localX(), cell.localY(), cell.localZ(), facing));
            // Waterlogging is read for each cell before that cell is overwritten.
            boolean waterlogged = level.getFluidState(pos).getType() == Fluids.WATER;
            BlockState memberState = defaultBlockState()
                    .setValue(FACING, facing)
                    .setValue(TOP, top)
                    .setValue(ORIGIN, cell.localX() == 0 && cell.localY() == 0 && cell.localZ() == 0)
                    .setValue(OPEN, originState.getValue(OPEN))
                    .setValue(POWERED, originState.getValue(POWERED))
                    .setValue(WATERLOGGED, waterlogged)
                    .setValue(REL_X, cell.relX())
                    .setValue(REL_Y, cell.relY())
                    .setValue(REL_Z, cell.relZ());
            level.setBlock(pos, memberState, UPDATE_FLAGS);
        }
    }

    /**
     * Sets OPEN on every cell that still holds this block; cells already replaced by something
     * else are skipped, so a partly broken hatch is not rebuilt.
     */
    public void setWholeOpen(@NotNull Level level, @NotNull BlockPos origin, @NotNull BlockState originState, boolean open) {
        Direction facing = originState.getValue(FACING);
        boolean top = originState.getValue(TOP);

        for (HatchCell cell : cells(top)) {
            BlockPos pos = origin.offset(rotate(cell.localX(), cell.localY(), cell.localZ(), facing));
            BlockState state = level.getBlockState(pos);
            if (state.getBlock() == this) {
                level.setBlock(pos, state.setValue(OPEN, open), UPDATE_FLAGS);
            }
        }
    }

    /**
     * Walks the cells the same way as setWholeOpen, but sets POWERED; the origin state passed in
     * supplies the FACING and TOP used to locate the cells.
     */
    public void setWholePowered(@NotNull Level level, @NotNull BlockPos origin, @NotNull BlockState originState, boolean powered) {
        Direction facing = originState.getValue(FACING);
        boolean top = originState.getValue(TOP);

        for (HatchCell cell : cells(top)) {
            BlockPos pos = origin.offset(rotate(cell.localX(), cell.localY(), cell.localZ(), facing));
            BlockState state = level.getBlockState(pos);
            if (state.getBlock() == this) {
                level.setBlock(pos, state.setValue(POWERED, powered), UPDATE_FLAGS);
            }
        }
    }

    @Override
    public @NotNull InteractionResult useWithoutItem(@NotNull BlockState state, @NotNull Level level,
                                                     @NotNull BlockPos pos, @NotNull Player player,
                                                     @NotNull BlockHitResult hit) {
        // Clients report success without acting; the server runs every check against the origin's
        // entity, so clicking any member behaves the same.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        BlockPos origin = resolveOrigin(level, pos, state);
        if (level.getBlockEntity(origin) instanceof RustyHatchBlockEntity hatch) {
            // Access is checked before the redstone-only rule, so a refused player is shown the
            // required level rather than getting no response.
            if (!DoorAccessHelper.canOpen(player, hatch)) {
                DoorAccessHelper.showAccessLevel(player, hatch.getAccessLevel());
                return InteractionResult.CONSUME;
            }
            // CONSUME is returned even when nothing toggles, so the click still counts as handled.
            if (!canManualToggle(hatch)) {
                return InteractionResult.CONSUME;
            }
            hatch.toggle();
            return InteractionResult.CONSUME;
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void neighborChanged(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos,
                                @NotNull Block neighbourBlock, @Nullable Orientation orientation, boolean isMoving) {
        if (level.isClientSide()) {
            return;
        }

        // The signal is gathered from the origin's view of the whole hatch, since the neighbour
        // change may have reached any of the twelve cells.
        BlockPos origin = resolveOrigin(level, pos, state);
        BlockState originState = level.getBlockState(origin);
        if (!(originState.getBlock() instanceof RustyHatchBlock hatchBlock)) {
            return;
        }

        // Access-controlled hatches ignore redstone completely and leave POWERED as it was.
        if (level.getBlockEntity(origin) instanceof RustyHatchBlockEntity hatch) {
            if (hatch.getAccessLevel() != DoorAccessLevel.DEFAULT) {
                return;
            }
        }

        // The hatch counts as powered if any cell has a neighbour signal; only a change from the
        // stored POWERED value is acted on, so repeated updates at a steady signal do nothing.
        boolean powered = hatchBlock.hasHatchSignal(level, origin, originState);
        boolean wasPowered = originState.getValue(POWERED);
        if (powered == wasPowered) {
            return;
        }

        // While the hatch is animating, POWERED is left unchanged. The same edge is therefore seen
        // again when the hatch stops, instead of being lost.
        if (level.getBlockEntity(origin) instanceof RustyHatchBlockEntity be && !be.isMoving()) {
            hatchBlock.setWholePowered(level, origin, originState, powered);
            // Example: an OPEN_WHEN_POWERED hatch is closed and the signal rises, so the target is
            // true and it opens; when the signal later falls, the target stays true and the hatch
            // remains open.
            boolean currentlyOpen = be.isOpenForShape();
            boolean targetOpen = redstoneTarget(be, currentlyOpen, powered);
            if (targetOpen != currentlyOpen) {
                be.setOpen(targetOpen);
            }
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(@NotNull BlockState state, @NotNull ServerLevel level,
                                               @NotNull BlockPos pos, boolean movedByPiston) {
        // Removing any member clears the rest, using the origin worked out from the removed
        // state's REL values; the removed position itself is skipped.
        removeWhole(level, originPos(pos, state), state, pos);
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    @Override
    public @NotNull BlockState playerWillDestroy(@NotNull Level level, @NotNull BlockPos pos,
                                                 @NotNull BlockState state, @NotNull Player player) {
        // Only ORIGIN states drop loot through getDrops, and removeWhole clears the origin with
        // setBlock, which produces no loot. So when a survival player breaks another member, the
        // configured item is dropped here at the origin, with settings copied from its entity.
        // Creative players get no drop.
        if (!level.isClientSide() && !player.isCreative() && !state.getValue(ORIGIN)) {
            BlockPos origin = originPos(pos, state);
            BlockState originState = level.getBlockState(origin);
            // Nothing drops unless the computed origin still holds a hatch origin.
            if (originState.getBlock() == this && originState.getValue(ORIGIN)) {
                ItemStack drop = new ItemStack(this);
                if (level.getBlockEntity(origin) instanceof RustyHatchBlockEntity hatch) {
                    RustyHatchBlockItem.setRedstoneMode(drop, hatch.getRedstoneMode());
                    DoorAccessHelper.copyAccessSettingsToStack(drop, hatch);
                }
                Block.popResource(level, origin, drop);
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    /**
     * Takes FACING and TOP from the origin if it is still this block, otherwise from the removed
     * state; both carry the same values because placeMembers copied them to every member. Each
     * remaining member becomes water if it was waterlogged and air otherwise.
     */
    private void removeWhole(@NotNull Level level, @NotNull BlockPos origin,
                             @NotNull BlockState hitState, @NotNull BlockPos hitPos) {
        BlockState originState = level.getBlockState(origin);
        BlockState referenceState = originState.getBlock() == this ? originState : hitState;
        Direction facing = referenceState.getValue(FACING);
        boolean top = referenceState.getValue(TOP);

        for (HatchCell cell : cells(top)) {
            BlockPos pos = origin.offset(rotate(cell.localX(), cell.localY(), cell.localZ(), facing));
            if (pos.equals(hitPos)) {
                continue;
            }
            BlockState partState = level.getBlockState(pos);
            // Only cells that still hold this block are cleared, so blocks that have taken a
            // cell's place are left untouched.
            if (partState.getBlock() == this) {
                level.setBlock(pos, partState.getValue(WATERLOGGED)
                        ? Blocks.WATER.defaultBlockState()
                        : Blocks.AIR.defaultBlockState(), UPDATE_FLAGS);
            }
        }
    }

    @Override
    protected @NotNull BlockState updateShape(@NotNull BlockState state, @NotNull LevelReader level,
                                              @NotNull ScheduledTickAccess scheduledTickAccess, @NotNull BlockPos currentPos,
                                              @NotNull Direction direction, @NotNull BlockPos neighbourPos,
                                              @NotNull BlockState neighbourState, @NotNull RandomSource random) {
        // Standard waterlogged behaviour: a water tick is scheduled so the water in this cell
        // keeps flowing.
        if (state.getValue(WATERLOGGED)) {
            scheduledTickAccess.scheduleTick(currentPos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        }

        // On the server, a non-origin member whose origin position no longer holds a hatch turns
        // into water or air; the instanceof check skips readers that are not full levels.
        if (level instanceof Level actual && !actual.isClientSide() && !state.getValue(ORIGIN)) {
            BlockPos origin = originPos(currentPos, state);
            if (!(level.getBlockState(origin).getBlock() instanceof RustyHatchBlock)) {
                return state.getValue(WATERLOGGED) ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState();
            }
        }

        return super.updateShape(state, level, scheduledTickAccess, currentPos, direction, neighbourPos,
                neighbourState, random);
    }

    @Override
    protected @NotNull FluidState getFluidState(@NotNull BlockState state) {
        // Waterlogged members report a still water source.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    /**
     * The outline and collision shapes both come from shapeFor, so the highlighted area is the
     * same area that blocks movement.
     */
    @Override
    public @NotNull VoxelShape getShape(@NotNull BlockState state, @NotNull BlockGetter level,
                                        @NotNull BlockPos pos, @NotNull CollisionContext context) {
        return shapeFor(level, pos, state);
    }

    @Override
    public @NotNull VoxelShape getCollisionShape(@NotNull BlockState state, @NotNull BlockGetter level,
                                                 @NotNull BlockPos pos, @NotNull CollisionContext context) {
        return shapeFor(level, pos, state);
    }

    @Override
    public @NotNull VoxelShape getInteractionShape(@NotNull BlockState state, @NotNull BlockGetter level,
                                                   @NotNull BlockPos pos) {
        // The interaction shape ignores any collision context and reuses the outline.
        return getShape(state, level, pos, CollisionContext.empty());
    }

    /**
     * Builds this member's share of the whole hatch shape. FACING and TOP come from the origin
     * state when the origin still holds this block, and from the member's own state otherwise.
     */
    private @NotNull VoxelShape shapeFor(@NotNull BlockGetter level, @NotNull BlockPos pos, @NotNull BlockState state) {
        BlockPos origin = resolveOrigin(level, pos, state);
        BlockState originState = level.getBlockState(origin);
        BlockState reference = originState.getBlock() == this ? originState : state;

        if (level.getBlockEntity(origin) instanceof RustyHatchBlockEntity be) {
            // While the entity reports movement, the member has no shape at all, so nothing
            // collides with or targets the hatch during the animation.
            if (be.isMoving()) {
                return Shapes.empty();
            }
            // When an entity is present, openness comes from isOpenForShape rather than from the
            // OPEN property.
            boolean open = be.isOpenForShape();
            return intersectionShape(pos, origin, reference.getValue(FACING), reference.getValue(TOP), open, true);
        }

        // Without an entity at the resolved origin, the OPEN property decides.
        boolean open = reference.getValue(OPEN);
        return intersectionShape(pos, origin, reference.getValue(FACING), reference.getValue(TOP), open, true);
    }

    /**
     * isLadder and getSoundType both use hasIntegratedLadder, so climbable cells also make ladder
     * sounds.
     */
    @Override
    public boolean isLadder(@NotNull BlockState state, @NotNull LevelReader level, @NotNull BlockPos pos,
                            @NotNull LivingEntity entity) {
        return hasIntegratedLadder(level, pos, state);
    }

    @Override
    public @NotNull SoundType getSoundType(@NotNull BlockState state, @NotNull LevelReader level,
                                           @NotNull BlockPos pos, @Nullable Entity entity) {
        return hasIntegratedLadder(level, pos, state) ? SoundType.LADDER : super.getSoundType(state, level, pos, entity);
    }

    /**
     * Rejects non-hatch states first, because reading the hatch properties from them would throw.
     */
    public static boolean hasIntegratedLadder(@NotNull BlockGetter level, @NotNull BlockPos pos, @NotNull BlockState state) {
        if (!(state.getBlock() instanceof RustyHatchBlock)) {
            return false;
        }
        BlockPos origin = resolveOrigin(level, pos, state);
        BlockState originState = level.getBlockState(origin);
        BlockState reference = originState.getBlock() instanceof RustyHatchBlock ? originState : state;
        return shouldHaveIntegratedLadder(level, origin, reference, pos);
    }

    /**
     * Collects, relative to the origin, the rotated offsets of the cells that should be climbable.
     * At most six can match, since shouldHaveIntegratedLadder rejects the six cells in the column
     * beside the support, and that bound sizes the list. A non-hatch state gives an empty list.
     */
    public static List<BlockPos> integratedLadderOffsets(@NotNull BlockGetter level, @NotNull BlockPos origin,
                                                         @NotNull BlockState originState) {
        List<BlockPos> offsets = new ArrayList<>(6);
        if (!(originState.getBlock() instanceof RustyHatchBlock)) {
            return offsets;
        }

        Direction facing = originState.getValue(FACING);
        for (HatchCell cell : cells(originState.getValue(TOP))) {
            BlockPos offset = rotate(cell.localX(), cell.localY(), cell.localZ(), facing);
            BlockPos pos = origin.offset(offset);
            if (shouldHaveIntegratedLadder(level, origin, originState, pos)) {
                offsets.add(offset);
            }
        }
        return offsets;
    }

    /**
     * A cell is climbable only if it lies in the half of the hatch away from the support wall and
     * the next block in the FACING direction has a sturdy face back toward it. Example: origin
     * (10,64,10) facing EAST; cell (10,65,11) shares the origin's x and is rejected, while cell
     * (11,65,10) is climbable when the block at (12,65,10) has a sturdy west face.
     */
    private static boolean shouldHaveIntegratedLadder(@NotNull BlockGetter level, @NotNull BlockPos origin,
                                                      @NotNull BlockState originState, @NotNull BlockPos pos) {
        Direction facing = originState.getValue(FACING);
        if (pos.getZ() == origin.getZ() && (facing == Direction.NORTH || facing == Direction.SOUTH)) {
            return false;
        }
        if (pos.getX() == origin.getX() && (facing == Direction.WEST || facing == Direction.EAST)) {
            return false;
        }
        BlockPos supportPos = pos.relative(facing);
        BlockState supportState = level.getBlockState(supportPos);
        return supportState.isFaceSturdy(level, supportPos, facing.getOpposite());
    }

    /**
     * Shapes depend on the origin's entity (movement and isOpenForShape), not only on the block
     * state, so they must not be cached per state.
     */
    @Override
    public boolean hasDynamicShape() {
        return true;
    }

    /**
     * INVISIBLE means the block renders no model of its own.
     */
    @Override
    public @NotNull RenderShape getRenderShape(@NotNull BlockState state) {
        return RenderShape.INVISIBLE;
    }

    /**
     * Pick-block copies the origin entity's redstone mode and access settings onto the stack, so
     * the copy places with the same configuration.
     */
    @Override
    public @NotNull ItemStack getCloneItemStack(@NotNull LevelReader level, @NotNull BlockPos pos,
                                                @NotNull BlockState state, boolean includeData,
                                                @NotNull Player player) {
        ItemStack stack = new ItemStack(this);
        BlockPos origin = resolveOrigin(level, pos, state);
        if (level.getBlockEntity(origin) instanceof RustyHatchBlockEntity hatch) {
            RustyHatchBlockItem.setRedstoneMode(stack, hatch.getRedstoneMode());
            DoorAccessHelper.copyAccessSettingsToStack(stack, hatch);
        }
        return stack;
    }

    @Override
    public @NotNull List<ItemStack> getDrops(@NotNull BlockState state, @NotNull LootParams.Builder builder) {
        // Only the origin drops an item; every other member returns nothing, so breaking a hatch
        // yields one item.
        if (!state.getValue(ORIGIN)) {
            return List.of();
        }

        ItemStack drop = new ItemStack(this);
        // If the loot parameters supply the block entity, its settings are copied to the drop;
        // otherwise a plain item drops.
        BlockEntity blockEntity = builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        if (blockEntity instanceof RustyHatchBlockEntity hatch) {
            RustyHatchBlockItem.setRedstoneMode(drop, hatch.getRedstoneMode());
            DoorAccessHelper.copyAccessSettingsToStack(drop, hatch);
        }
        return List.of(drop);
    }

    /**
     * Card use is first offered to DoorAccessHelper, and any result other than PASS ends handling
     * there. Otherwise the card acts like a bare-hand click, with the same access and
     * redstone-only checks. Unlike useWithoutItem, this returns PASS when there is no entity at
     * the origin.
     */
    @Override
    public @NotNull InteractionResult applyAccessCard(@NotNull Level level, @NotNull BlockPos pos,
                                                      @NotNull BlockState state, @NotNull Player player,
                                                      @NotNull ItemStack cardStack) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        BlockPos origin = resolveOrigin(level, pos, state);
        if (level.getBlockEntity(origin) instanceof RustyHatchBlockEntity hatch) {
            InteractionResult accessResult = DoorAccessHelper.handleAccessCardUse(level, origin, player, hatch, cardStack);
            if (accessResult != InteractionResult.PASS) {
                return accessResult;
            }
            if (!DoorAccessHelper.canOpen(player, hatch)) {
                DoorAccessHelper.showAccessLevel(player, hatch.getAccessLevel());
                return InteractionResult.CONSUME;
            }
            if (!canManualToggle(hatch)) {
                return InteractionResult.CONSUME;
            }
            hatch.toggle();
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @Override
    public @NotNull InteractionResult applyHbmScrewdriverMode(@NotNull Level level, @NotNull BlockPos pos,
                                                              @NotNull BlockState state, @NotNull Player player,
                                                              @NotNull HbmScrewdriverMode mode) {
        // Each mode that applies is handled on the origin's entity by the helpers below.
        return switch (mode) {
            case CYCLE_REDSTONE_BEHAVIOUR -> cycleRedstoneModeWithScrewdriver(level, pos, state, player);
            case CYCLE_CARD_LEVELS -> cycleCardLevelModeWithScrewdriver(level, pos, state, player);
            // Skins, pulse duration and door placement do not apply to this hatch.
            case CYCLE_DOOR_SKIN, CYCLE_PULSE_DURATION, TOGGLE_DOOR_PLACEMENT -> InteractionResult.PASS;
        };
    }

    /**
     * Moves the entity to its next redstone mode, shows the mode's name as an overlay message, and
     * plays a quiet lever click at the origin.
     */
    private @NotNull InteractionResult cycleRedstoneModeWithScrewdriver(@NotNull Level level, @NotNull BlockPos pos,
                                                                        @NotNull BlockState state, @NotNull Player player) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        BlockPos origin = resolveOrigin(level, pos, state);
        if (level.getBlockEntity(origin) instanceof RustyHatchBlockEntity hatch) {
            DoorRedstoneMode redstoneMode = hatch.cycleRedstoneMode();
            player.sendOverlayMessage(Component.translatable("tooltip.malisisdoorsreborn.label.redstone",
                    redstoneMode.displayName()));
            level.playSound(null, origin, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.35F, 1.35F);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /**
     * Leaves the cycling and feedback to DoorAccessHelper; returns PASS when no entity is found at
     * the origin.
     */
    private @NotNull InteractionResult cycleCardLevelModeWithScrewdriver(@NotNull Level level, @NotNull BlockPos pos,
                                                                         @NotNull BlockState state, @NotNull Player player) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        BlockPos origin = resolveOrigin(level, pos, state);
        if (level.getBlockEntity(origin) instanceof RustyHatchBlockEntity hatch) {
            DoorAccessHelper.cycleCardLevelMode(level, origin, player, hatch);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /**
     * Once canOpen has passed, access-controlled hatches can always be toggled by hand; other
     * hatches can be toggled only when their mode is not REDSTONE_ONLY.
     */
    private static boolean canManualToggle(@NotNull RustyHatchBlockEntity hatch) {
        return hatch.getAccessLevel() != DoorAccessLevel.DEFAULT
                || hatch.getRedstoneMode() != DoorRedstoneMode.REDSTONE_ONLY;
    }

    /**
     * Turns a signal change into the desired open state. Access-controlled hatches keep their
     * state. DEFAULT and REDSTONE_ONLY follow the signal; OPEN_WHEN_POWERED opens on power and
     * stays open when power drops; CLOSE_WHEN_POWERED closes on power and otherwise keeps its
     * state; ALWAYS_IGNORE never changes. Example: an open CLOSE_WHEN_POWERED hatch that gets
     * power gives !true && true = false.
     */
    private static boolean redstoneTarget(@NotNull RustyHatchBlockEntity hatch, boolean currentlyOpen, boolean powered) {
        if (hatch.getAccessLevel() != DoorAccessLevel.DEFAULT) {
            return currentlyOpen;
        }
        return switch (hatch.getRedstoneMode()) {
            case DEFAULT, REDSTONE_ONLY -> powered;
            case OPEN_WHEN_POWERED -> powered || currentlyOpen;
            case ALWAYS_IGNORE -> currentlyOpen;
            case CLOSE_WHEN_POWERED -> !powered && currentlyOpen;
        };
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(@NotNull BlockPos pos, @NotNull BlockState state) {
        // Only the origin owns an entity; every other member returns null.
        return state.getValue(ORIGIN) ? new RustyHatchBlockEntity(pos, state) : null;
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(@NotNull Level level,
                                                                            @NotNull BlockState state,
                                                                            @NotNull BlockEntityType<T> type) {
        // A ticker is returned only for the rusty hatch entity type, with the client or server
        // logic chosen by side.
        if (type != MdrBlockEntities.RUSTY_HATCH.get()) {
            return null;
        }
        return level.isClientSide()
                ? (lvl, pos, blockState, be) -> RustyHatchBlockEntity.tickClient(lvl, pos, blockState, (RustyHatchBlockEntity) be)
                : (lvl, pos, blockState, be) -> RustyHatchBlockEntity.tickServer(lvl, pos, blockState, (RustyHatchBlockEntity) be);
    }

    @Override
    public void tick(@NotNull BlockState state, @NotNull ServerLevel level, @NotNull BlockPos pos,
                     @NotNull RandomSource random) {
        // A scheduled tick turns a non-origin member into water or air when its origin position no
        // longer holds this block, the same cleanup that updateShape performs.
        if (!state.getValue(ORIGIN) && level.getBlockState(originPos(pos, state)).getBlock() != this) {
            level.setBlock(pos, state.getValue(WATERLOGGED)
                    ? Blocks.WATER.defaultBlockState()
                    : Blocks.AIR.defaultBlockState(), UPDATE_FLAGS);
        }
    }

    /**
     * Outline of the whole hatch relative to the origin block, using the state's own OPEN value.
     */
    public static VoxelShape fullOutlineShape(@NotNull BlockState rootState) {
        return fullOutlineShape(rootState, rootState.getValue(OPEN));
    }

    /**
     * With the origin and member both at ZERO and no clipping, the result covers every cell in
     * origin-local block coordinates and extends beyond the unit cube.
     */
    public static VoxelShape fullOutlineShape(@NotNull BlockState rootState, boolean open) {
        return intersectionShape(BlockPos.ZERO, BlockPos.ZERO, rootState.getValue(FACING), rootState.getValue(TOP),
                open, false);
    }

    /**
     * Converts hatch boxes, given in hatch-local block units, into the part that falls inside one
     * member cell. Each box is rotated and moved to the origin, shifted so that memberPos sits at
     * zero, optionally clipped to the unit cube, and scaled by 16 for Block.box. Boxes that miss
     * the cell are skipped, and the union is optimized once at the end.
     */
    private static VoxelShape intersectionShape(@NotNull BlockPos memberPos, @NotNull BlockPos origin,
                                                @NotNull Direction facing, boolean top, boolean open, boolean clipToMember) {
        List<Box> boxes = open ? openBoxes(top) : closedBoxes(top);
        VoxelShape shape = Shapes.empty();
        for (Box box : boxes) {
            Box world = transformBox(box, origin, facing);
            Box rawLocal = world.offset(-memberPos.getX(), -memberPos.getY(), -memberPos.getZ());
            // Example: a closed bottom hatch facing SOUTH spans x -1..1, z 0..2 from origin O; for
            // the member at O+(-1,0,1) the shifted box is x 0..2, z -1..1, which clips to x 0..1,
            // z 0..1 and becomes Block.box(0,0,0,16,2,16).
            Box local = clipToMember ? rawLocal.clipUnit() : rawLocal;
            if (local == null) {
                continue;
            }
            shape = Shapes.joinUnoptimized(shape, Block.box(
                    local.minX() * 16.0D, local.minY() * 16.0D, local.minZ() * 16.0D,
                    local.maxX() * 16.0D, local.maxY() * 16.0D, local.maxZ() * 16.0D), BooleanOp.OR);
        }
        return shape.optimize();
    }

    /**
     * Closed panel: a one-eighth-block slab over the 2×2 footprint (x -1..1, z 0..2), at the top
     * of the origin's layer for a top hatch (y 0.875..1) and at its bottom otherwise (y 0..0.125).
     */
    private static List<Box> closedBoxes(boolean top) {
        return List.of(
                new Box(-1.000D, top ? 0.875D : 0.000D, 0.000D, 1.000D, top ? 1.000D : 0.125D, 2.000D)
        );
    }

    /**
     * Open panel: a thin upright slab (z 0.125..0.25), inset by f at both x ends, rising 1.75
     * blocks above the origin's layer on a top hatch (y 1..2.75) or hanging 1.75 blocks below it
     * on a bottom one (y -1.75..0).
     */
    private static List<Box> openBoxes(boolean top) {
        double f = 0.125D;
        return List.of(
                new Box(-1.0D + f, top ? 1.0D : -1.75D, f, 1.0D - f, top ? 2.75D : 0.0D, 0.25D)
        );
    }

    /**
     * Rotates all eight corners in the horizontal plane, keeps y, moves them to the origin, and
     * returns their bounding box; for quarter turns this box is exactly the rotated box.
     */
    private static Box transformBox(Box box, BlockPos origin, Direction facing) {
        List<double[]> points = new ArrayList<>();
        for (double x : new double[]{box.minX(), box.maxX()}) {
            for (double y : new double[]{box.minY(), box.maxY()}) {
                for (double z : new double[]{box.minZ(), box.maxZ()}) {
                    double[] rotated = rotateBoxPointLikeOriginal(x, z, facing);
                    points.add(new double[]{origin.getX() + rotated[0], origin.getY() + y, origin.getZ() + rotated[1]});
                }
            }
        }

        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        double maxZ = Double.NEGATIVE_INFINITY;
        for (double[] point : points) {
            minX = Math.min(minX, point[0]);
            minY = Math.min(minY, point[1]);
            minZ = Math.min(minZ, point[2]);
            maxX = Math.max(maxX, point[0]);
            maxY = Math.max(maxY, point[1]);
            maxZ = Math.max(maxZ, point[2]);
        }
        return new Box(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Continuous counterpart of rotate: the added 1.0 accounts for a cell covering [x, x+1], so a
     * box edge lands on the same cells that rotate gives. Example for EAST: the closed box x
     * -1..1, z 0..2 becomes x 0..2, z 0..2, matching cell offsets x 0..1, z 0..1.
     */
    private static double[] rotateBoxPointLikeOriginal(double x, double z, Direction facing) {
        return switch (facing) {
            case EAST -> new double[]{z, 1.0D - x};
            case NORTH -> new double[]{1.0D - x, 1.0D - z};
            case WEST -> new double[]{1.0D - z, x};
            case SOUTH, UP, DOWN -> new double[]{x, z};
        };
    }

    /**
     * Returns true as soon as any of the twelve cells has a neighbour signal.
     */
    private boolean hasHatchSignal(@NotNull Level level, @NotNull BlockPos origin, @NotNull BlockState originState) {
        Direction facing = originState.getValue(FACING);
        boolean top = originState.getValue(TOP);
        for (HatchCell cell : cells(top)) {
            BlockPos pos = origin.offset(rotate(cell.localX(), cell.localY(), cell.localZ(), facing));
            if (level.hasNeighborSignal(pos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the origin computed from the REL values when an entity sits there. Otherwise it tests
     * every position that could be the origin for a cell with this FACING and TOP, and accepts the
     * first one holding this block as an ORIGIN state with the same FACING and TOP and an entity.
     * If none qualifies, the computed position is still returned, so callers must check for an
     * entity themselves.
     */
    private static BlockPos resolveOrigin(@NotNull BlockGetter level, @NotNull BlockPos pos, @NotNull BlockState state) {
        BlockPos storedOrigin = originPos(pos, state);
        if (level.getBlockEntity(storedOrigin) instanceof RustyHatchBlockEntity) {
            return storedOrigin;
        }

        Direction facing = state.getValue(FACING);
        boolean top = state.getValue(TOP);
        for (HatchCell cell : cells(top)) {
            // pos minus a cell's rotated offset is where the origin would be if pos were that
            // cell.
            BlockPos candidateOrigin = pos.subtract(rotate(cell.localX(), cell.localY(), cell.localZ(), facing));
            BlockState candidateState = level.getBlockState(candidateOrigin);
            if (candidateState.getBlock() == state.getBlock()
                    && candidateState.getValue(ORIGIN)
                    && candidateState.getValue(FACING) == facing
                    && candidateState.getValue(TOP) == top
                    && level.getBlockEntity(candidateOrigin) instanceof RustyHatchBlockEntity) {
                return candidateOrigin;
            }
        }

        return storedOrigin;
    }

    /**
     * Rebuilds the origin from the REL values alone. Example: a bottom hatch facing NORTH with REL
     * (0,0,1) is local (-1,-2,1), which rotates to (1,-2,-1), so the origin is pos + (-1,2,1).
     */
    public static BlockPos originPos(@NotNull BlockPos pos, @NotNull BlockState state) {
        if (state.getValue(ORIGIN)) {
            return pos;
        }
        HatchCell cell = cellFromState(state);
        return pos.subtract(rotate(cell.localX(), cell.localY(), cell.localZ(), state.getValue(FACING)));
    }

    /**
     * Turns a local cell offset about the vertical axis for the given facing, with SOUTH as the
     * unrotated frame; FACING is always horizontal, so UP and DOWN exist only to complete the
     * switch.
     */
    private static BlockPos rotate(int x, int y, int z, Direction facing) {
        return switch (facing) {
            case EAST -> new BlockPos(z, y, -x);
            case NORTH -> new BlockPos(-x, y, -z);
            case WEST -> new BlockPos(-z, y, x);
            case SOUTH, UP, DOWN -> new BlockPos(x, y, z);
        };
    }

    /**
     * Lists the twelve cells in local coordinates (x -1..0, z 0..1, and y 0..2 for a top hatch or
     * -2..0 otherwise), each paired with its non-negative REL index; the origin (0,0,0) is
     * included.
     */
    private static List<HatchCell> cells(boolean top) {
        List<HatchCell> cells = new ArrayList<>(12);
        for (int x = -1; x <= 0; x++) {
            for (int z = 0; z <= 1; z++) {
                if (top) {
                    for (int y = 0; y <= 2; y++) {
                        cells.add(new HatchCell(x, y, z, x + 1, y, z));
                    }
                } else {
                    for (int y = -2; y <= 0; y++) {
                        cells.add(new HatchCell(x, y, z, x + 1, y + 2, z));
                    }
                }
            }
        }
        return cells;
    }

    /**
     * Reverses the REL mapping used in cells: localX = relX - 1, and localY = relY on a top hatch
     * or relY - 2 on a bottom one, so a bottom member with REL_Y 0 is local y -2.
     */
    private static HatchCell cellFromState(BlockState state) {
        int relX = state.getValue(REL_X);
        int relY = state.getValue(REL_Y);
        int relZ = state.getValue(REL_Z);
        boolean top = state.getValue(TOP);
        return new HatchCell(relX - 1, top ? relY : relY - 2, relZ, relX, relY, relZ);
    }

    /**
     * True only for a closed hatch cell in the origin's layer, where the closed panel lies (REL_Y
     * 0 on a top hatch, 2 on a bottom one); an open state or any other block gives false.
     */
    public static boolean blocksWeatherMotion(@NotNull BlockState state) {
        if (!(state.getBlock() instanceof RustyHatchBlock) || state.getValue(OPEN)) {
            return false;
        }
        return state.getValue(REL_Y) == (state.getValue(TOP) ? 0 : 2);
    }

    /**
     * Holds a local offset before rotation together with the REL property values stored for that
     * cell.
     */
    private record HatchCell(int localX, int localY, int localZ, int relX, int relY, int relZ) {
    }

    /**
     * Axis-aligned box measured in blocks rather than sixteenths.
     */
    private record Box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        private Box offset(double x, double y, double z) {
            return new Box(minX + x, minY + y, minZ + z, maxX + x, maxY + y, maxZ + z);
        }

        /**
         * Clips the box to the unit cube and returns null when no volume is left, which includes
         * boxes that only touch the cell's faces.
         */
        private @Nullable Box clipUnit() {
            double nx = Math.max(0.0D, minX);
            double ny = Math.max(0.0D, minY);
            double nz = Math.max(0.0D, minZ);
            double xx = Math.min(1.0D, maxX);
            double xy = Math.min(1.0D, maxY);
            double xz = Math.min(1.0D, maxZ);
            if (nx >= xx || ny >= xy || nz >= xz) {
                return null;
            }
            return new Box(nx, ny, nz, xx, xy, xz);
        }
    }
}
