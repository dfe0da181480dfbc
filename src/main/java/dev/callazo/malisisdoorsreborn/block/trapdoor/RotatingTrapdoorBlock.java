/*
 * A trapdoor that draws no block model and stores an optional camouflage block state in its block
 * entity. Its descriptor decides whether hands may open it, whether camo is allowed, and which
 * open and close sounds play. onPlace and neighborChanged keep POWERED equal to the neighbour
 * signal and move the trapdoor open or closed to match, all through setTrapdoorOpen. On the
 * client, the block entity ticks the swing animation, and getShape hides the selection outline
 * until the swing reaches the end position of the state; collision ignores this. The camo state
 * moves between block entity and item stack on pick-block and placement.
 */
package dev.callazo.malisisdoorsreborn.block.trapdoor;

import dev.callazo.malisisdoorsreborn.blockentity.trapdoor.RotatingTrapdoorBlockEntity;
import dev.callazo.malisisdoorsreborn.common.camo.MdrCamoState;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;
import dev.callazo.malisisdoorsreborn.trapdoor.RotatingTrapdoorDescriptor;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RotatingTrapdoorBlock extends TrapDoorBlock implements EntityBlock {
    /**
     * Tolerance for treating the swing as having reached 0 (closed) or 1 (open).
     */
    private static final float ANIMATION_EPSILON = 0.0001F;
    private final RotatingTrapdoorDescriptor descriptor;

    public RotatingTrapdoorBlock(RotatingTrapdoorDescriptor descriptor, BlockBehaviour.Properties properties) {
        super(descriptor.blockSetType(), properties);
        this.descriptor = descriptor;
    }

    public RotatingTrapdoorDescriptor descriptor() {
        return descriptor;
    }

    @Override
    public @NotNull RenderShape getRenderShape(@NotNull BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public @NotNull InteractionResult useWithoutItem(@NotNull BlockState state, @NotNull Level level,
            @NotNull BlockPos pos, @NotNull Player player, @NotNull BlockHitResult hit) {
        // With hand opening disabled, only redstone can move this trapdoor.
        if (!descriptor.handOpeningAllowed()) {
            return InteractionResult.PASS;
        }

        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        // keepPowered is true, so POWERED is recomputed from the real neighbour signal instead of
        // copying the new open value.
        setTrapdoorOpen(level, pos, state, !state.getValue(BlockStateProperties.OPEN), player, true);
        return InteractionResult.CONSUME;
    }

    /**
     * An empty hand clears the camo; any other stack is turned into a camo state by
     * MdrCamoState.stateFromStack. It returns PASS for non-camo trapdoors, stacks that yield no
     * state, or a missing block entity. Once the input is accepted, the client returns CONSUME
     * without touching the block entity.
     */
    public static InteractionResult tryUpdateCamoState(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos, @NotNull Player player, @NotNull InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!(state.getBlock() instanceof RotatingTrapdoorBlock trapdoorBlock) || !trapdoorBlock.descriptor().camo()) {
            return InteractionResult.PASS;
        }

        if (stack.isEmpty()) {
            if (level.isClientSide()) {
                return InteractionResult.CONSUME;
            }
            if (!(level.getBlockEntity(pos) instanceof RotatingTrapdoorBlockEntity trapdoor)) {
                return InteractionResult.PASS;
            }
            trapdoor.clearCamoState();
            return InteractionResult.CONSUME;
        }

        BlockState camoState = MdrCamoState.stateFromStack(stack, state);
        if (camoState == null) {
            return InteractionResult.PASS;
        }

        if (level.isClientSide()) {
            return InteractionResult.CONSUME;
        }
        if (!(level.getBlockEntity(pos) instanceof RotatingTrapdoorBlockEntity trapdoor)) {
            return InteractionResult.PASS;
        }
        trapdoor.setCamoState(camoState);
        return InteractionResult.CONSUME;
    }

    @Override
    public void onPlace(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos,
            @NotNull BlockState oldState, boolean isMoving) {
        if (level.isClientSide()) {
            return;
        }
        // setTrapdoorOpen and the POWERED sync call setBlock with the same block, which calls
        // onPlace again. This guard stops that re-entry from repeating the power sync.
        if (state.getBlock() == oldState.getBlock()) {
            return;
        }

        super.onPlace(state, level, pos, oldState, isMoving);

        boolean powered = level.hasNeighborSignal(pos);
        if (powered != state.getValue(BlockStateProperties.POWERED)) {
            // Flag 3 notifies neighbours and sends the change to clients.
            level.setBlock(pos, state.setValue(BlockStateProperties.POWERED, powered), 3);
        }

        boolean wasOpen = state.getValue(BlockStateProperties.OPEN);
        if (powered != wasOpen) {
            // Reads the state back after the POWERED write. For example, placing the trapdoor
            // closed beside a lit lever gives powered true, POWERED goes false to true, OPEN false
            // differs from true, so it opens.
            setTrapdoorOpen(level, pos, level.getBlockState(pos), powered, null, true);
        }
    }

    public void neighborChanged(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos,
            @NotNull Block neighborBlock, @Nullable Orientation orientation, boolean isMoving) {
        if (level.isClientSide()) {
            return;
        }

        boolean powered = level.hasNeighborSignal(pos);
        boolean wasPowered = state.getValue(BlockStateProperties.POWERED);
        boolean wasOpen = state.getValue(BlockStateProperties.OPEN);
        // Only a change in whether power is present acts; a signal strength change from 5 to 10
        // does nothing. A hand-opened trapdoor that gains power stays open (powered equals
        // wasOpen), then closes when the power drops.
        if (powered == wasPowered) {
            return;
        }

        level.setBlock(pos, state.setValue(BlockStateProperties.POWERED, powered), 3);
        if (powered != wasOpen) {
            setTrapdoorOpen(level, pos, level.getBlockState(pos), powered, null, true);
        }
    }

    public void setTrapdoorOpen(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, boolean open,
            @Nullable Entity actor, boolean keepPowered) {
        if (!(state.getBlock() instanceof RotatingTrapdoorBlock)) {
            return;
        }
        // Already in the requested position, so no state write, game event or sound happens.
        if (state.getValue(BlockStateProperties.OPEN) == open) {
            return;
        }

        BlockState updated = state.setValue(BlockStateProperties.OPEN, open);
        // With keepPowered false, POWERED simply mirrors the new open value; every call in this
        // class passes true.
        if (!keepPowered) {
            updated = updated.setValue(BlockStateProperties.POWERED, open);
        } else {
            updated = updated.setValue(BlockStateProperties.POWERED, level.hasNeighborSignal(pos));
        }

        level.setBlock(pos, updated, 3);
        // The actor is the player for hand use and null for redstone changes.
        level.gameEvent(actor, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, pos);

        SoundEvent sound = open ? descriptor.openSound() : descriptor.closeSound();
        level.playSound(null, pos, sound, SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    @Override
    public @NotNull ItemStack getCloneItemStack(@NotNull LevelReader level, @NotNull BlockPos pos,
            @NotNull BlockState state, boolean includeData, @NotNull Player player) {
        // Pick-block writes the camo onto the copy only if the stored state is still valid for
        // this trapdoor state.
        ItemStack stack = new ItemStack(this);
        if (descriptor.camo() && level.getBlockEntity(pos) instanceof RotatingTrapdoorBlockEntity trapdoor) {
            BlockState camoState = trapdoor.camoState();
            if (camoState != null && MdrCamoState.isValidCamoState(camoState, state)) {
                MdrCamoState.writeToStack(stack, camoState);
            }
        }
        return stack;
    }

    @Override
    public void setPlacedBy(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state,
            @Nullable LivingEntity placer, @NotNull ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The camo is read from the placed stack only on the server, and only for descriptors that
        // allow camo.
        if (level.isClientSide() || !descriptor.camo()) {
            return;
        }
        if (!(level.getBlockEntity(pos) instanceof RotatingTrapdoorBlockEntity trapdoor)) {
            return;
        }
        BlockState camoState = MdrCamoState.readFromStack(stack);
        if (camoState != null && MdrCamoState.isValidCamoState(camoState, state)) {
            trapdoor.setCamoState(camoState);
        }
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(@NotNull BlockPos pos, @NotNull BlockState state) {
        return new RotatingTrapdoorBlockEntity(pos, state);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(@NotNull Level level,
            @NotNull BlockState state, @NotNull BlockEntityType<T> type) {
        // Only the client gets a ticker, for the swing animation; the server has none for this
        // type.
        if (type != MdrBlockEntities.ROTATING_TRAPDOOR.get()) {
            return null;
        }
        if (level.isClientSide()) {
            return (lvl, pos, st, be) -> RotatingTrapdoorBlockEntity.tickClient(lvl, pos, st,
                    (RotatingTrapdoorBlockEntity) be);
        }
        return null;
    }

    /**
     * Returns the vanilla trapdoor shape, bypassing the client-side
     * override in {@link #getShape}.
     */
    public @NotNull VoxelShape getStaticShape(@NotNull BlockState state, @NotNull BlockGetter level,
            @NotNull BlockPos pos, @NotNull CollisionContext ctx) {
        return super.getShape(state, level, pos, ctx);
    }

    @Override
    public @NotNull VoxelShape getShape(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos,
            @NotNull CollisionContext ctx) {
        // The server and any getter that is not a Level get the unchanged vanilla shape.
        if (!(level instanceof Level lvl) || !lvl.isClientSide()) {
            return super.getShape(state, level, pos, ctx);
        }

        float swing = getClientSwing(level, pos);
        // Mid-swing, the outline is empty so it doesn't snap to the end position before the
        // animation arrives.
        if (shouldHideSelectionOutline(state, swing)) {
            return Shapes.empty();
        }

        return super.getShape(state, level, pos, ctx);
    }

    /**
     * Collision keeps the state's shape on both sides: it is taken from a getter without the
     * trapdoor, so the client's hidden outline mid-swing never reaches it.
     */
    @Override
    public @NotNull VoxelShape getCollisionShape(@NotNull BlockState state, @NotNull BlockGetter level,
            @NotNull BlockPos pos, @NotNull CollisionContext ctx) {
        return super.getCollisionShape(state, EmptyBlockGetter.INSTANCE, pos, ctx);
    }

    @Override
    public @NotNull VoxelShape getInteractionShape(@NotNull BlockState state, @NotNull BlockGetter level,
            @NotNull BlockPos pos) {
        // Interaction follows getShape, so on the client it also disappears during a swing.
        return getShape(state, level, pos, CollisionContext.empty());
    }

    private static boolean shouldHideSelectionOutline(BlockState state, float swing) {
        if (!state.hasProperty(BlockStateProperties.OPEN)) {
            return false;
        }

        boolean open = state.getValue(BlockStateProperties.OPEN);
        // Open with swing 0.5 gives 0.5 < 0.9999, so the outline is hidden; at swing 1.0 it shows.
        // Closed with swing 0.00005 shows, and closed with swing 0.3 is hidden.
        return open ? swing < 1.0F - ANIMATION_EPSILON : swing > ANIMATION_EPSILON;
    }

    private static float getClientSwing(BlockGetter level, BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof RotatingTrapdoorBlockEntity be) {
            return be.getSwingNoPartial();
        }
        // A missing block entity reads as fully closed, so an open state then hides its outline
        // and a closed one shows it.
        return 0.0F;
    }
}
