/*
 * A two-block curtain built on vanilla DoorBlock, where the lower half owns the block entity and
 * all state-changing logic. Clicks and redstone changes on either half are redirected to the lower
 * position. There, OPEN and POWERED are flipped on both halves together, a matching neighbouring
 * curtain can be opened through MdrDoubleDoorHelper, and the descriptor's sound is played. The
 * block model is not drawn. On the client, the lower block entity's animation progress decides
 * whether the outline shows at all, while collision and non-client shapes follow the settled OPEN
 * value. Shapes are 3-pixel-thick boxes chosen from facing, hinge side and half.
 */
package dev.callazo.malisisdoorsreborn.block.curtain;

import dev.callazo.malisisdoorsreborn.blockentity.curtain.CurtainBlockEntity;
import dev.callazo.malisisdoorsreborn.common.MdrDoubleDoorHelper;
import dev.callazo.malisisdoorsreborn.curtain.CurtainDescriptor;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockSetTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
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
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CurtainBlock extends DoorBlock implements EntityBlock {
    /**
     * Tolerance for treating the animation as settled: progress within 0.0001 of 0 or 1 counts as
     * finished in shouldHideSelectionOutline.
     */
    private static final float ANIMATION_EPSILON = 0.0001F;

    /**
     * Closed shapes are full-size 3-pixel slabs against one face; facing north puts the slab at z
     * 13 to 16.
     */
    private static final VoxelShape CLOSED_NORTH = Block.box(0.0D, 0.0D, 13.0D, 16.0D, 16.0D, 16.0D);
    private static final VoxelShape CLOSED_SOUTH = Block.box(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 3.0D);
    private static final VoxelShape CLOSED_EAST = Block.box(0.0D, 0.0D, 0.0D, 3.0D, 16.0D, 16.0D);
    private static final VoxelShape CLOSED_WEST = Block.box(13.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);

    /**
     * Open shapes shrink the slab to a 3 by 3 pixel column in one corner of the closed slab,
     * picked by facing and hinge in getOpenShape.
     */
    private static final VoxelShape OPEN_NORTH_LEFT = Block.box(13.0D, 0.0D, 13.0D, 16.0D, 16.0D, 16.0D);
    private static final VoxelShape OPEN_NORTH_RIGHT = Block.box(0.0D, 0.0D, 13.0D, 3.0D, 16.0D, 16.0D);
    private static final VoxelShape OPEN_SOUTH_LEFT = Block.box(0.0D, 0.0D, 0.0D, 3.0D, 16.0D, 3.0D);
    private static final VoxelShape OPEN_SOUTH_RIGHT = Block.box(13.0D, 0.0D, 0.0D, 16.0D, 16.0D, 3.0D);
    private static final VoxelShape OPEN_EAST_LEFT = Block.box(0.0D, 0.0D, 0.0D, 3.0D, 16.0D, 3.0D);
    private static final VoxelShape OPEN_EAST_RIGHT = Block.box(0.0D, 0.0D, 13.0D, 3.0D, 16.0D, 16.0D);
    private static final VoxelShape OPEN_WEST_LEFT = Block.box(13.0D, 0.0D, 13.0D, 16.0D, 16.0D, 16.0D);
    private static final VoxelShape OPEN_WEST_RIGHT = Block.box(13.0D, 0.0D, 0.0D, 16.0D, 16.0D, 3.0D);

    /**
     * These boxes equal the closed slabs; getSelectionShape unions one onto the upper half's open
     * outline, so that outline spans the block's full width.
     */
    private static final VoxelShape TOP_CAP_NORTH = Block.box(0.0D, 0.0D, 13.0D, 16.0D, 16.0D, 16.0D);
    private static final VoxelShape TOP_CAP_SOUTH = Block.box(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 3.0D);
    private static final VoxelShape TOP_CAP_EAST = Block.box(0.0D, 0.0D, 0.0D, 3.0D, 16.0D, 16.0D);
    private static final VoxelShape TOP_CAP_WEST = Block.box(13.0D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);

    /**
     * Supplies the open and close sounds played by setCurtainOpen.
     */
    private final CurtainDescriptor descriptor;

    public CurtainBlock(CurtainDescriptor descriptor, BlockBehaviour.Properties properties) {
        // The same block set type is passed to DoorBlock for every curtain, whatever the
        // descriptor.
        super(MdrBlockSetTypes.WOOD, properties);
        this.descriptor = descriptor;
    }

    public CurtainDescriptor descriptor() {
        return descriptor;
    }

    @Override
    public @NotNull RenderShape getRenderShape(@NotNull BlockState state) {
        // The block model is not drawn; only the shapes below make the block selectable and solid.
        return RenderShape.INVISIBLE;
    }

    @Override
    public @NotNull InteractionResult useWithoutItem(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos,
                                                     @NotNull Player player, @NotNull BlockHitResult hit) {
        // The client reports success without touching state; the server performs the toggle.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        // Either half redirects to the lower half, and the toggle is based on the lower half's
        // OPEN value.
        BlockPos lowerPos = normaliseLowerPos(state, pos);
        BlockState lower = level.getBlockState(lowerPos);
        if (lower.getBlock() instanceof CurtainBlock block) {
            block.setCurtainOpen(level, lowerPos, !lower.getValue(BlockStateProperties.OPEN), player, true);
            return InteractionResult.CONSUME;
        }

        // PASS when the lower position no longer holds a curtain, for example a half left without
        // its partner.
        return InteractionResult.PASS;
    }

    @Override
    public void onPlace(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos,
                        @NotNull BlockState oldState, boolean isMoving) {
        // Runs only on the server and only when a curtain block newly appears at pos, not when an
        // existing curtain merely changes state; this avoids re-syncing on every OPEN or POWERED
        // write.
        if (level.isClientSide() || state.getBlock() == oldState.getBlock()) {
            return;
        }

        super.onPlace(state, level, pos, oldState, isMoving);

        BlockPos lowerPos = normaliseLowerPos(state, pos);
        BlockState lower = level.getBlockState(lowerPos);
        if (!(lower.getBlock() instanceof CurtainBlock block)) {
            return;
        }

        BlockPos upperPos = lowerPos.above();
        // A signal at either half powers the whole curtain.
        boolean powered = level.hasNeighborSignal(lowerPos) || level.hasNeighborSignal(upperPos);
        boolean wasPowered = lower.getValue(BlockStateProperties.POWERED);
        boolean wasOpen = lower.getValue(BlockStateProperties.OPEN);

        // POWERED and OPEN are synced separately and each only when it differs, so a state already
        // matching the signal costs no block writes.
        if (powered != wasPowered) {
            block.setCurtainPowered(level, lowerPos, powered);
        }
        if (powered != wasOpen) {
            block.setCurtainOpen(level, lowerPos, powered, null, true);
        }
    }

    /**
     * Unlike onPlace, this only acts when the power level actually changed, so a curtain opened by
     * hand stays open while the signal stays steady.
     */
    @Override
    public void neighborChanged(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos,
                                @NotNull Block neighborBlock, @Nullable Orientation orientation, boolean isMoving) {
        if (level.isClientSide()) {
            return;
        }

        BlockPos lowerPos = normaliseLowerPos(state, pos);
        BlockState lower = level.getBlockState(lowerPos);
        if (!(lower.getBlock() instanceof CurtainBlock block)) {
            return;
        }

        BlockPos upperPos = lowerPos.above();
        boolean powered = level.hasNeighborSignal(lowerPos) || level.hasNeighborSignal(upperPos);
        boolean wasPowered = lower.getValue(BlockStateProperties.POWERED);
        boolean wasOpen = lower.getValue(BlockStateProperties.OPEN);
        if (powered == wasPowered) {
            return;
        }

        block.setCurtainPowered(level, lowerPos, powered);
        // A change in the signal moves the curtain only when OPEN disagrees with the new level.
        if (powered != wasOpen) {
            block.setCurtainOpen(level, lowerPos, powered, null, true);
        }
    }

    public void setCurtainOpen(@NotNull Level level, @NotNull BlockPos lowerPos, boolean open,
                               @Nullable Entity actor, boolean keepPowered) {
        // The public entry always allows the call to spread to a paired curtain.
        setCurtainOpen(level, lowerPos, open, actor, keepPowered, true);
    }

    /**
     * Applies the change to both halves, then to a partner curtain. updateDoubleDoor is false for
     * the partner's call, so pairing goes at most one level deep.
     */
    private void setCurtainOpen(@NotNull Level level, @NotNull BlockPos lowerPos, boolean open,
                                @Nullable Entity actor, boolean keepPowered, boolean updateDoubleDoor) {
        BlockPos upperPos = lowerPos.above();
        BlockState lower = level.getBlockState(lowerPos);
        BlockState upper = level.getBlockState(upperPos);
        // Both halves must be curtains; otherwise the call has no effect.
        if (!(lower.getBlock() instanceof CurtainBlock) || !(upper.getBlock() instanceof CurtainBlock)) {
            return;
        }
        // Already in the requested state: no writes, sound or game event.
        if (lower.getValue(BlockStateProperties.OPEN) == open) {
            return;
        }

        // The partner search is given the lower state from before this change.
        BlockPos pairedPos = updateDoubleDoor
                ? MdrDoubleDoorHelper.findMatchingLowerDoor(level, lowerPos, lower, CurtainBlock::isMatchingDoubleDoor)
                : null;

        lower = lower.setValue(BlockStateProperties.OPEN, open);
        upper = upper.setValue(BlockStateProperties.OPEN, open);
        // With keepPowered false, POWERED simply follows the new open value. With true, it is
        // recomputed from the actual signal on either half, so a hand toggle cannot leave POWERED
        // out of step with redstone.
        if (!keepPowered) {
            lower = lower.setValue(BlockStateProperties.POWERED, open);
            upper = upper.setValue(BlockStateProperties.POWERED, open);
        } else {
            boolean actualPowered = level.hasNeighborSignal(lowerPos) || level.hasNeighborSignal(upperPos);
            lower = lower.setValue(BlockStateProperties.POWERED, actualPowered);
            upper = upper.setValue(BlockStateProperties.POWERED, actualPowered);
        }

        level.setBlock(lowerPos, lower, 3);
        level.setBlock(upperPos, upper, 3);
        // Checks that the partner position still holds a curtain after this curtain's writes, then
        // toggles it without further pairing.
        if (pairedPos != null && level.getBlockState(pairedPos).getBlock() instanceof CurtainBlock pairedCurtain) {
            pairedCurtain.setCurtainOpen(level, pairedPos, open, actor, keepPowered, false);
        }

        // The sound and game event come once per curtain, so a paired toggle plays two sounds.
        SoundEvent sound = open ? descriptor.openSound() : descriptor.closeSound();
        level.playSound(null, lowerPos, sound, SoundSource.BLOCKS, 1.0F, 1.0F);
        level.gameEvent(actor, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, lowerPos);
    }

    // Curtains add no extra condition of their own for double-door pairing.
    private static boolean isMatchingDoubleDoor(BlockState source, BlockState candidate) {
        return true;
    }

    /**
     * Writes POWERED on both halves without touching OPEN. It skips only when both halves already
     * match, so a single half that differs is corrected.
     */
    private void setCurtainPowered(Level level, BlockPos lowerPos, boolean powered) {
        BlockPos upperPos = lowerPos.above();
        BlockState lower = level.getBlockState(lowerPos);
        BlockState upper = level.getBlockState(upperPos);
        if (!(lower.getBlock() instanceof CurtainBlock) || !(upper.getBlock() instanceof CurtainBlock)) {
            return;
        }
        if (lower.getValue(BlockStateProperties.POWERED) == powered
                && upper.getValue(BlockStateProperties.POWERED) == powered) {
            return;
        }

        level.setBlock(lowerPos, lower.setValue(BlockStateProperties.POWERED, powered), 3);
        level.setBlock(upperPos, upper.setValue(BlockStateProperties.POWERED, powered), 3);
    }

    private static BlockPos normaliseLowerPos(BlockState state, BlockPos pos) {
        // The lower partner of an upper half is directly below it.
        return state.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER ? pos : pos.below();
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(@NotNull BlockPos pos, @NotNull BlockState state) {
        // Only the lower half gets a block entity, which getClientOpen reads for animation
        // progress.
        if (state.getValue(DoorBlock.HALF) != DoubleBlockHalf.LOWER) {
            return null;
        }
        return new CurtainBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(@NotNull Level level,
                                                                            @NotNull BlockState state,
                                                                            @NotNull BlockEntityType<T> type) {
        if (state.getValue(DoorBlock.HALF) != DoubleBlockHalf.LOWER) {
            return null;
        }
        // Only the curtain block entity type is ticked, and only on the client; the server gets no
        // ticker.
        if (type != MdrBlockEntities.CURTAIN.get()) {
            return null;
        }

        if (level.isClientSide()) {
            return (lvl, pos, st, be) -> CurtainBlockEntity.tickClient(
                    lvl, pos, st, (CurtainBlockEntity) be
            );
        }
        return null;
    }

    @Override
    public @NotNull VoxelShape getShape(@NotNull BlockState state, @NotNull BlockGetter level,
                                        @NotNull BlockPos pos, @NotNull CollisionContext ctx) {
        // Only a client-side Level uses animation progress. Server levels and getters that are not
        // a Level get the settled shape.
        if (level instanceof Level lvl && lvl.isClientSide()) {
            float open = getClientOpen(level, pos, state);
            if (shouldHideSelectionOutline(state, open)) {
                return Shapes.empty();
            }
            return getSelectionShape(state);
        }
        return getSettledShape(state);
    }

    @Override
    public @NotNull VoxelShape getCollisionShape(@NotNull BlockState state, @NotNull BlockGetter level,
                                                 @NotNull BlockPos pos, @NotNull CollisionContext ctx) {
        // Collision ignores animation and follows OPEN as soon as it changes.
        return getSettledShape(state);
    }

    @Override
    public @NotNull VoxelShape getInteractionShape(@NotNull BlockState state, @NotNull BlockGetter level,
                                                   @NotNull BlockPos pos) {
        // Uses the same client-aware outline as getShape, with an empty context since none is
        // given.
        return getShape(state, level, pos, CollisionContext.empty());
    }

    private static VoxelShape getSettledShape(BlockState state) {
        // A state without OPEN is treated as closed.
        boolean open = state.hasProperty(BlockStateProperties.OPEN) && state.getValue(BlockStateProperties.OPEN);
        if (!open) {
            return getClosedShape(state.getValue(BlockStateProperties.HORIZONTAL_FACING));
        }

        boolean hingeLeft = state.getValue(BlockStateProperties.DOOR_HINGE) == DoorHingeSide.LEFT;
        return getOpenShape(state.getValue(BlockStateProperties.HORIZONTAL_FACING), hingeLeft);
    }

    private static VoxelShape getSelectionShape(BlockState state) {
        boolean open = state.hasProperty(BlockStateProperties.OPEN) && state.getValue(BlockStateProperties.OPEN);
        if (!open) {
            return getClosedShape(state.getValue(BlockStateProperties.HORIZONTAL_FACING));
        }

        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        boolean hingeLeft = state.getValue(BlockStateProperties.DOOR_HINGE) == DoorHingeSide.LEFT;
        VoxelShape openShape = getOpenShape(facing, hingeLeft);
        // The lower half returns the plain open column; only the upper half gets the cap added.
        if (state.getValue(DoorBlock.HALF) != DoubleBlockHalf.UPPER) {
            return openShape;
        }

        return Shapes.or(openShape, getOpenTopCapShape(facing));
    }

    private static VoxelShape getClosedShape(Direction facing) {
        return switch (facing) {
            case SOUTH -> CLOSED_SOUTH;
            case EAST -> CLOSED_EAST;
            case WEST -> CLOSED_WEST;
            // The default branch covers NORTH and any other direction.
            default -> CLOSED_NORTH;
        };
    }

    private static VoxelShape getOpenShape(Direction facing, boolean hingeLeft) {
        return switch (facing) {
            // Hinge side lands in different corners per facing. North with a left hinge gives x 0
            // to 3; south with a left hinge gives x 13 to 16; east and west with a left hinge give
            // z 0 to 3 and z 13 to 16.
            case SOUTH -> hingeLeft ? OPEN_SOUTH_RIGHT : OPEN_SOUTH_LEFT;
            case EAST -> hingeLeft ? OPEN_EAST_LEFT : OPEN_EAST_RIGHT;
            case WEST -> hingeLeft ? OPEN_WEST_LEFT : OPEN_WEST_RIGHT;
            default -> hingeLeft ? OPEN_NORTH_RIGHT : OPEN_NORTH_LEFT;
        };
    }

    private static VoxelShape getOpenTopCapShape(Direction facing) {
        return switch (facing) {
            case SOUTH -> TOP_CAP_SOUTH;
            case EAST -> TOP_CAP_EAST;
            case WEST -> TOP_CAP_WEST;
            default -> TOP_CAP_NORTH;
        };
    }

    private static boolean shouldHideSelectionOutline(BlockState state, float openProgress) {
        // States without OPEN never hide their outline.
        if (!state.hasProperty(BlockStateProperties.OPEN)) {
            return false;
        }

        boolean open = state.getValue(BlockStateProperties.OPEN);
        // Hides the outline while moving. For example, OPEN with progress 0.5 is hidden since 0.5
        // < 0.9999, OPEN at 1.0 shows, and closed at 0.00005 shows.
        return open ? openProgress < 1.0F - ANIMATION_EPSILON : openProgress > ANIMATION_EPSILON;
    }

    private static float getClientOpen(BlockGetter level, BlockPos pos, BlockState state) {
        // Progress comes from the lower half's block entity. Without one, 0 is returned, which
        // hides the outline of an open curtain and shows a closed one.
        BlockPos bePos = state.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER ? pos : pos.below();
        BlockEntity be = level.getBlockEntity(bePos);
        if (be instanceof CurtainBlockEntity curtainBe) {
            return curtainBe.getOpenNoPartial();
        }
        return 0.0F;
    }
}
