/*
 * Saloon-style swinging double doors that open away from whoever or whatever triggers them and
 * ignore redstone. A player clicking or walking into either half, or an explosion that can trigger
 * blocks, is routed to the lower half. The lower half picks a swing direction from the trigger's
 * position relative to the block centre and calls setSaloonOpen. setSaloonOpen writes OPEN and
 * SWING_BACKWARD to both halves and, for the first door only, plays the sound and opens an
 * adjacent mirrored door with the same facing. Only projectiles collide with the panels, an open
 * door has no shape, and only the lower half has the block entity and its ticker.
 */
package dev.callazo.malisisdoorsreborn.block.door;

import dev.callazo.malisisdoorsreborn.blockentity.door.SaloonDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.common.MdrDoubleDoorHelper;
import dev.callazo.malisisdoorsreborn.common.MdrWindChargeHelper;
import dev.callazo.malisisdoorsreborn.door.SaloonDoorDescriptor;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;
import dev.callazo.malisisdoorsreborn.registry.MdrSounds;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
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
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SaloonDoorBlock extends DoorBlock implements EntityBlock
{
    /**
     * Set on both halves together with OPEN; records which way the latest opening swung, as chosen
     * from the trigger's position.
     */
    public static final BooleanProperty SWING_BACKWARD = BooleanProperty.create("swing_backward");

    /**
     * Panels are one pixel thick around the block's centre plane, running from 4 pixels up in the
     * lower half to 12 pixels up in the upper half, which leaves gaps at the bottom and top of the
     * doorway.
     */
    private static final VoxelShape NORTH_SOUTH_LOWER = Block.box(
        0.0D, 4.0D, 7.5D,
        16.0D, 16.0D, 8.5D
    );
    private static final VoxelShape NORTH_SOUTH_UPPER = Block.box(
        0.0D, 0.0D, 7.5D,
        16.0D, 12.0D, 8.5D
    );
    /**
     * The same panels turned for doors whose facing lies on the X axis.
     */
    private static final VoxelShape EAST_WEST_LOWER = Block.box(
        7.5D, 4.0D, 0.0D,
        8.5D, 16.0D, 16.0D
    );
    private static final VoxelShape EAST_WEST_UPPER = Block.box(
        7.5D, 0.0D, 0.0D,
        8.5D, 12.0D, 16.0D
    );

    private final SaloonDoorDescriptor descriptor;

    public SaloonDoorBlock(SaloonDoorDescriptor descriptor, BlockBehaviour.Properties properties)
    {
        super(descriptor.blockSetType(), properties);
        this.descriptor = descriptor;
        // Default is a forward swing; the property itself is added in createBlockStateDefinition,
        // which runs during block construction before this call.
        registerDefaultState(defaultBlockState().setValue(SWING_BACKWARD, false));
    }

    public SaloonDoorDescriptor descriptor()
    {
        return descriptor;
    }

    @Override
    protected void createBlockStateDefinition(@NotNull StateDefinition.Builder<Block, BlockState> builder)
    {
        // The parent adds the standard door properties first, and SWING_BACKWARD is appended to
        // them.
        super.createBlockStateDefinition(builder);
        builder.add(SWING_BACKWARD);
    }

    @Override
    public @NotNull RenderShape getRenderShape(@NotNull BlockState state)
    {
        // Nothing is drawn from the block model for either half.
        return RenderShape.INVISIBLE;
    }

    @Override
    public @Nullable BlockState getStateForPlacement(@NotNull BlockPlaceContext context)
    {
        BlockState state = super.getStateForPlacement(context);
        if (state == null)
        {
            return null;
        }

        // Forces a closed, unpowered door even if the parent's placement read a redstone signal,
        // in line with this block ignoring redstone.
        return state.setValue(BlockStateProperties.OPEN, false)
            .setValue(BlockStateProperties.POWERED, false);
    }

    @Override
    public void onPlace(
        @NotNull BlockState state,
        @NotNull Level level,
        @NotNull BlockPos pos,
        @NotNull BlockState oldState,
        boolean isMoving
    )
    {
        // Saloon doors ignore redstone.
    }

    @Override
    public void neighborChanged(
        @NotNull BlockState state,
        @NotNull Level level,
        @NotNull BlockPos pos,
        @NotNull Block neighbourBlock,
        @Nullable Orientation orientation,
        boolean isMoving
    )
    {
        // Saloon doors ignore redstone.
    }

    @Override
    protected void onExplosionHit(
        @NotNull BlockState state,
        @NotNull ServerLevel level,
        @NotNull BlockPos pos,
        @NotNull Explosion explosion,
        @NotNull BiConsumer<ItemStack, BlockPos> dropConsumer
    )
    {
        // Explosions that cannot trigger blocks get the parent's handling; the opening logic below
        // is only for those that can.
        if (!explosion.canTriggerBlocks())
        {
            super.onExplosionHit(state, level, pos, explosion, dropConsumer);
            return;
        }

        // Works from the lower half whichever half was hit, so both halves of one door resolve to
        // the same position.
        BlockPos lowerPos = normaliseLowerPos(state, pos);

        BlockState lower = level.getBlockState(lowerPos);

        // Stops when the lower position no longer holds this block or the door is already open; an
        // explosion never closes it.
        if (lower.getBlock() != this || lower.getValue(BlockStateProperties.OPEN))
        {
            return;
        }

        // A redstone signal at either half keeps the explosion from opening the door.
        if (level.hasNeighborSignal(lowerPos) || level.hasNeighborSignal(lowerPos.above()))
        {
            return;
        }

        Direction facing = lower.getValue(BlockStateProperties.HORIZONTAL_FACING);
        double x = lowerPos.getX() + 0.5D;
        double z = lowerPos.getZ() + 0.5D;
        // Same rule as isBackwardSwing: backward when the blast lies on the side the door faces.
        // Example: facing NORTH at z=10 gives a centre of 10.5, and a blast at z=9.2 is north of
        // it, so backward is true.
        boolean backward = switch (facing)
        {
            case NORTH -> explosion.center().z < z;
            case SOUTH -> explosion.center().z > z;
            case EAST -> explosion.center().x > x;
            case WEST -> explosion.center().x < x;
            default -> false;
        };

        // A neighbour counts as the pair only when it is the same block; its lower position goes
        // to the claim check together with this door's.
        BlockPos pairedPos = MdrDoubleDoorHelper.findMatchingLowerDoor(
            level,
            lowerPos,
            lower,
            (source, candidate) -> source.getBlock() == candidate.getBlock()
        );

        // When claim returns false, the explosion leaves this door unchanged.
        if (!MdrWindChargeHelper.claim(explosion, lowerPos, pairedPos))
        {
            return;
        }

        // No actor is recorded, and updatePair is true, so a mirrored neighbour opens in the same
        // direction.
        setSaloonOpen(level, lowerPos, true, backward, null, true);
    }

    @Override
    public @NotNull InteractionResult useWithoutItem(
        @NotNull BlockState state,
        @NotNull Level level,
        @NotNull BlockPos pos,
        @NotNull Player player,
        @NotNull BlockHitResult hit
    )
    {
        // Opening happens only on the server; both sides still report the click as handled, even
        // when the door was already open and nothing changed.
        if (!level.isClientSide())
        {
            triggerSaloonSwing(level, state, pos, player);
        }

        return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
    }

    @Override
    protected void entityInside(
        @NotNull BlockState state,
        @NotNull Level level,
        @NotNull BlockPos pos,
        @NotNull Entity entity,
        @NotNull InsideBlockEffectApplier applier,
        boolean intersects
    )
    {
        // Only players push the door open; other entities inside its space do nothing here.
        if (!(entity instanceof Player player))
        {
            return;
        }

        if (level.isClientSide())
        {
            return;
        }

        // This runs on every tick a player stays inside, but triggerSaloonSwing returns early once
        // the door is open, so a closed door opens only once.
        triggerSaloonSwing(level, state, pos, player);
    }

    private void triggerSaloonSwing(
        @NotNull Level level,
        @NotNull BlockState state,
        @NotNull BlockPos pos,
        @NotNull Player player
    )
    {
        BlockPos lowerPos = normaliseLowerPos(state, pos);

        BlockState lower = level.getBlockState(lowerPos);

        // If the lower position no longer holds a saloon door, for example because the halves no
        // longer line up, nothing happens.
        if (!(lower.getBlock() instanceof SaloonDoorBlock doorBlock))
        {
            return;
        }

        if (lower.getValue(BlockStateProperties.OPEN))
        {
            return;
        }

        // The direction is judged from the player's position against the lower block's centre.
        boolean backward = doorBlock.isBackwardSwing(lower, lowerPos, player);
        doorBlock.setSaloonOpen(level, lowerPos, true, backward, player, true);
    }

    /**
     * Sets OPEN and SWING_BACKWARD on both halves at lowerPos, which must be a lower half; if
     * either position holds another block, it returns without change. updatePair marks the first
     * door of a trigger: only then is the sound played and a mirrored neighbour opened. That
     * neighbour is opened with updatePair false, so the chain stops after one step. Closing (open
     * false) touches this door only and plays no sound.
     */
    public void setSaloonOpen(
        @NotNull Level level,
        @NotNull BlockPos lowerPos,
        boolean open,
        boolean backward,
        @Nullable Entity actor,
        boolean updatePair
    )
    {
        BlockPos upperPos = lowerPos.above();
        BlockState lower = level.getBlockState(lowerPos);

        BlockState upper = level.getBlockState(upperPos);

        if (!(lower.getBlock() instanceof SaloonDoorBlock) || !(upper.getBlock() instanceof SaloonDoorBlock))
        {
            return;
        }

        lower = lower.setValue(BlockStateProperties.OPEN, open).setValue(SWING_BACKWARD, backward);
        upper = upper.setValue(BlockStateProperties.OPEN, open).setValue(SWING_BACKWARD, backward);
        // UPDATE_ALL both syncs clients and notifies neighbours for each half.
        level.setBlock(lowerPos, lower, Block.UPDATE_ALL);
        level.setBlock(upperPos, upper, Block.UPDATE_ALL);

        if (open && updatePair)
        {
            level.playSound(null, lowerPos, MdrSounds.SALOON.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
        }

        // A game event is emitted on every call, including the paired neighbour's, with a null
        // actor for explosions.
        level.gameEvent(actor, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, lowerPos);

        if (updatePair && open)
        {
            // lower already carries the new state here, but its facing and hinge are unchanged,
            // and those are all the neighbour checks read.
            openMatchingHalf(level, lowerPos, lower, backward, actor);
        }
    }

    private void openMatchingHalf(
        @NotNull Level level,
        @NotNull BlockPos lowerPos,
        @NotNull BlockState lower,
        boolean backward,
        @Nullable Entity actor
    )
    {
        Direction facing = lower.getValue(BlockStateProperties.HORIZONTAL_FACING);
        // Both sides are tried because the mirrored leaf can sit on either; for example, a door
        // facing NORTH checks its east and west neighbours.
        Direction firstSide = facing.getClockWise();
        Direction secondSide = facing.getCounterClockWise();
        tryOpenNeighbour(level, lowerPos.relative(firstSide), lower, backward, actor);
        tryOpenNeighbour(level, lowerPos.relative(secondSide), lower, backward, actor);
    }

    private void tryOpenNeighbour(
        @NotNull Level level,
        @NotNull BlockPos neighbourPos,
        @NotNull BlockState source,
        boolean backward,
        @Nullable Entity actor
    )
    {
        BlockState neighbour = level.getBlockState(neighbourPos);
        // Each check below rejects a non-matching neighbour: it must be the same block, a lower
        // half, face the same way, have the opposite hinge (the mirrored leaf of a double door)
        // and still be closed.
        if (neighbour.getBlock() != source.getBlock())
        {
            return;
        }
        if (neighbour.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.LOWER)
        {
            return;
        }
        if (neighbour.getValue(BlockStateProperties.HORIZONTAL_FACING) != source.getValue(BlockStateProperties.HORIZONTAL_FACING))
        {
            return;
        }
        if (neighbour.getValue(BlockStateProperties.DOOR_HINGE) == source.getValue(BlockStateProperties.DOOR_HINGE))
        {
            return;
        }
        if (neighbour.getValue(BlockStateProperties.OPEN))
        {
            return;
        }

        // Passing updatePair false opens the neighbour without sound or a further search, so two
        // doors never pass calls back and forth.
        setSaloonOpen(level, neighbourPos, true, backward, actor, false);
    }

    /**
     * Backward is true when the entity stands on the side the door faces, measured from the
     * block's centre. Example: a door facing EAST at x=4 has centreX 4.5; a player at x=5.2 is
     * east of it, so the swing is backward.
     */
    private boolean isBackwardSwing(BlockState state, BlockPos pos, Entity entity)
    {
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);

        double centreX = pos.getX() + 0.5D;

        double centreZ = pos.getZ() + 0.5D;

        return switch (facing)
        {
            case NORTH -> entity.getZ() < centreZ;

            case SOUTH -> entity.getZ() > centreZ;

            case EAST -> entity.getX() > centreX;

            case WEST -> entity.getX() < centreX;

            // HORIZONTAL_FACING only holds horizontal directions, so this branch only keeps the
            // switch exhaustive.
            default -> false;
        };
    }

    private static BlockPos normaliseLowerPos(BlockState state, BlockPos pos)
    {
        // Upper halves map to the block below, so callers always act on the lower half.
        return state.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER ? pos : pos.below();
    }

    @Override
    public @NotNull VoxelShape getShape(
        @NotNull BlockState state,
        @NotNull BlockGetter level,
        @NotNull BlockPos pos,
        @NotNull CollisionContext context
    )
    {
        // An open door has no outline, so it cannot be targeted or clicked until it closes again.
        if (state.getValue(BlockStateProperties.OPEN))
        {
            return Shapes.empty();
        }
        return getClosedShape(state);
    }

    public static @NotNull VoxelShape getClosedShape(@NotNull BlockState state)
    {
        // The facing axis picks the panel's orientation, and the half picks which vertical slice
        // of the panel this block holds.
        boolean lower = state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER;
        boolean xAxis = state.getValue(BlockStateProperties.HORIZONTAL_FACING).getAxis() == Direction.Axis.X;
        if (xAxis)
        {
            return lower ? EAST_WEST_LOWER : EAST_WEST_UPPER;
        }
        return lower ? NORTH_SOUTH_LOWER : NORTH_SOUTH_UPPER;
    }

    @Override
    public @NotNull VoxelShape getCollisionShape(
        @NotNull BlockState state,
        @NotNull BlockGetter level,
        @NotNull BlockPos pos,
        @NotNull CollisionContext context
    )
    {
        // Projectiles are stopped by the closed panel even while the door is open, since
        // getClosedShape ignores OPEN; every other entity, and contexts without an entity, pass
        // through.
        if (context instanceof EntityCollisionContext entityContext && entityContext.getEntity() instanceof Projectile)
        {
            return getClosedShape(state);
        }

        return Shapes.empty();
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(@NotNull BlockPos pos, @NotNull BlockState state)
    {
        // Only the lower half carries a block entity, which matches the triggers resolving to the
        // lower position before acting.
        if (state.getValue(DoorBlock.HALF) != DoubleBlockHalf.LOWER)
        {
            return null;
        }

        return new SaloonDoorBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
        @NotNull Level level,
        @NotNull BlockState state,
        @NotNull BlockEntityType<T> type
    )
    {
        // Upper halves have no block entity, so they get no ticker either.
        if (state.getValue(DoorBlock.HALF) != DoubleBlockHalf.LOWER)
        {
            return null;
        }

        // The type check guarantees that the casts in the tickers below succeed.
        if (type != MdrBlockEntities.SALOON_DOOR.get())
        {
            return null;
        }

        // Client and server ticks are separate methods on the block entity, chosen once here by
        // side.
        if (level.isClientSide())
        {
            return (lvl, pos, st, be) -> SaloonDoorBlockEntity.tickClient(lvl, pos, st, (SaloonDoorBlockEntity) be);
        }

        return (lvl, pos, st, be) -> SaloonDoorBlockEntity.tickServer(lvl, pos, st, (SaloonDoorBlockEntity) be);
    }
}
