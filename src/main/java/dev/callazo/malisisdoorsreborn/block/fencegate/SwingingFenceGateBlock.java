/*
 * A fence gate block that opens and closes by hand use, redstone and placement, with every change
 * going through setGateOpen, which writes OPEN and POWERED, emits a game event and plays the
 * descriptor's sound. The block model itself is not rendered. A per-gate block entity can hold a
 * camouflage block state: it is set or cleared from the held item via tryUpdateCamoState, copied
 * from the placing stack in setPlacedBy, and written back onto pick-block stacks in
 * getCloneItemStack. Only clients tick that block entity, and its swing value decides whether the
 * selection shape is hidden while the gate moves.
 */
package dev.callazo.malisisdoorsreborn.block.fencegate;

import dev.callazo.malisisdoorsreborn.blockentity.fencegate.SwingingFenceGateBlockEntity;
import dev.callazo.malisisdoorsreborn.common.camo.MdrCamoState;
import dev.callazo.malisisdoorsreborn.fencegate.SwingingFenceGateDescriptor;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.RenderShape;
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

public class SwingingFenceGateBlock extends FenceGateBlock implements EntityBlock {
    /**
     * Tolerance for shouldHideSelectionOutline: an open gate counts as settled once swing reaches
     * 0.9999, and a closed gate once swing drops to 0.0001 or below.
     */
    private static final float ANIMATION_EPSILON = 1.0E-4F;
    /**
     * Supplies the wood type to the vanilla gate, decides whether hand opening and camouflage are
     * enabled, and chooses the open and close sounds.
     */
    private final SwingingFenceGateDescriptor descriptor;

    public SwingingFenceGateBlock(SwingingFenceGateDescriptor descriptor, BlockBehaviour.Properties properties) {
        super(descriptor.woodType(), properties);
        this.descriptor = descriptor;
    }

    public SwingingFenceGateDescriptor descriptor() {
        return this.descriptor;
    }

    /**
     * INVISIBLE keeps the normal block-model pass from drawing this block at all.
     */
    public @NotNull RenderShape getRenderShape(@NotNull BlockState state) {
        return RenderShape.INVISIBLE;
    }

    /**
     * Returning PASS when hand opening is disabled lets other use handling run. The client only
     * reports SUCCESS and changes nothing; the server toggles OPEN.
     */
    public @NotNull InteractionResult useWithoutItem(@NotNull BlockState state,
                                                     @NotNull Level level,
                                                     @NotNull BlockPos pos,
                                                     @NotNull Player player,
                                                     @NotNull BlockHitResult hit) {
        if (!this.descriptor.handOpeningAllowed()) {
            return InteractionResult.PASS;
        }

        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        boolean opening = !state.getValue(BlockStateProperties.OPEN);
        BlockState updated = state;
        // When opening, a gate that faces toward the player is turned to face the player's
        // direction. Example: player facing north, gate FACING south, so FACING becomes north
        // before OPEN is set.
        if (opening) {
            Direction playerFacing = player.getDirection();
            if (updated.getValue(FenceGateBlock.FACING) == playerFacing.getOpposite()) {
                updated = updated.setValue(FenceGateBlock.FACING, playerFacing);
            }
        }

        // keepPowered is true, so POWERED is reset to the real neighbour signal rather than forced
        // to match the new open state.
        this.setGateOpen(level, pos, updated, opening, player, true);
        return InteractionResult.CONSUME;
    }

    /**
     * A static helper, not an override, so it runs only where something calls it. An empty hand
     * clears the camouflage; otherwise the stack must convert to a state through
     * MdrCamoState.stateFromStack, or PASS is returned. Clients return CONSUME before touching the
     * block entity; only the server stores the change.
     */
    public static InteractionResult tryUpdateCamoState(@NotNull BlockState state,
                                                        @NotNull Level level,
                                                        @NotNull BlockPos pos,
                                                        @NotNull Player player,
                                                        @NotNull InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // PASS for any block that is not this gate type or whose descriptor disables camouflage,
        // so a held item falls through to normal handling.
        if (!(state.getBlock() instanceof SwingingFenceGateBlock gate) || !gate.descriptor.camo()) {
            return InteractionResult.PASS;
        }

        if (stack.isEmpty()) {
            if (level.isClientSide()) {
                return InteractionResult.CONSUME;
            }
            if (level.getBlockEntity(pos) instanceof SwingingFenceGateBlockEntity fenceGate) {
                fenceGate.clearCamoState();
                return InteractionResult.CONSUME;
            }
            return InteractionResult.PASS;
        }

        BlockState camoState = MdrCamoState.stateFromStack(stack, state);
        if (camoState == null) {
            return InteractionResult.PASS;
        }

        if (level.isClientSide()) {
            return InteractionResult.CONSUME;
        }

        if (level.getBlockEntity(pos) instanceof SwingingFenceGateBlockEntity fenceGate) {
            fenceGate.setCamoState(camoState);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @Override
    public void onPlace(@NotNull BlockState state,
                        @NotNull Level level,
                        @NotNull BlockPos pos,
                        @NotNull BlockState oldState,
                        boolean isMoving) {
        if (level.isClientSide()) {
            return;
        }
        // Skipping same-block replacements keeps the setBlock calls below and in setGateOpen,
        // which only change state, from re-running this placement logic.
        if (state.getBlock() == oldState.getBlock()) {
            return;
        }
        super.onPlace(state, level, pos, oldState, isMoving);

        // POWERED is synced first, then OPEN is moved to match power. Example: placed beside an
        // active lever, powered is true, POWERED was false and gets set, OPEN was false, so
        // setGateOpen opens it. The state is re-read because setBlock may have replaced it.
        boolean powered = level.hasNeighborSignal(pos);
        if (powered != state.getValue(FenceGateBlock.POWERED)) {
            level.setBlock(pos, state.setValue(FenceGateBlock.POWERED, powered), Block.UPDATE_ALL);
        }

        boolean open = state.getValue(FenceGateBlock.OPEN);
        if (powered != open) {
            this.setGateOpen(level, pos, level.getBlockState(pos), powered, null, true);
        }
    }

    /**
     * Reacts only to edges of the redstone signal, so a gate opened by hand stays open while power
     * stays steady. Example: OPEN true, POWERED false, signal turns on: POWERED becomes true, OPEN
     * already matches, nothing moves; when the signal later turns off, the gate closes.
     */
    public void neighborChanged(@NotNull BlockState state,
                                @NotNull Level level,
                                @NotNull BlockPos pos,
                                @NotNull net.minecraft.world.level.block.Block neighborBlock,
                                @Nullable Orientation orientation,
                                boolean isMoving) {
        if (level.isClientSide()) {
            return;
        }

        boolean powered = level.hasNeighborSignal(pos);
        boolean wasPowered = state.getValue(FenceGateBlock.POWERED);
        boolean wasOpen = state.getValue(FenceGateBlock.OPEN);
        if (powered == wasPowered) {
            return;
        }

        level.setBlock(pos, state.setValue(FenceGateBlock.POWERED, powered), Block.UPDATE_ALL);
        if (powered != wasOpen) {
            this.setGateOpen(level, pos, level.getBlockState(pos), powered, null, true);
        }
    }

    /**
     * Shared open/close path for hand use, placement and redstone. It does nothing if the block is
     * not a SwingingFenceGateBlock or is already in the requested state, so no event or sound
     * repeats. With keepPowered false, POWERED is set equal to open instead of the real signal.
     */
    public void setGateOpen(@NotNull Level level,
                            @NotNull BlockPos pos,
                            @NotNull BlockState state,
                            boolean open,
                            @Nullable Entity actor,
                            boolean keepPowered) {
        if (!(state.getBlock() instanceof SwingingFenceGateBlock)) {
            return;
        }
        if (state.getValue(FenceGateBlock.OPEN) == open) {
            return;
        }

        BlockState updated = state.setValue(FenceGateBlock.OPEN, open);
        if (keepPowered) {
            updated = updated.setValue(FenceGateBlock.POWERED, level.hasNeighborSignal(pos));
        } else {
            updated = updated.setValue(FenceGateBlock.POWERED, open);
        }
        level.setBlock(pos, updated, Block.UPDATE_ALL);
        // actor is null for redstone-driven changes, so the game event has no source entity.
        level.gameEvent(actor, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, pos);

        SoundEvent sound = open ? this.descriptor.openSound() : this.descriptor.closeSound();
        // A null player argument plays the sound to every nearby player, the actor included.
        level.playSound(null, pos, sound, SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    /**
     * Runs only on the server and only when camouflage is enabled; a camouflage state read from
     * the item is applied only if MdrCamoState accepts it for this gate state and the block entity
     * exists.
     */
    @Override
    public void setPlacedBy(@NotNull Level level,
                            @NotNull BlockPos pos,
                            @NotNull BlockState state,
                            @Nullable LivingEntity placer,
                            @NotNull ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (level.isClientSide() || !this.descriptor.camo()) {
            return;
        }

        BlockState camoState = MdrCamoState.readFromStack(stack);
        if (camoState != null && MdrCamoState.isValidCamoState(camoState, state)
                && level.getBlockEntity(pos) instanceof SwingingFenceGateBlockEntity fenceGate) {
            fenceGate.setCamoState(camoState);
        }
    }

    /**
     * Pick-block gives a plain gate item, plus the stored camouflage when camouflage is enabled
     * and the stored state is still valid; placing that stack restores it through setPlacedBy.
     */
    public @NotNull ItemStack getCloneItemStack(@NotNull LevelReader level,
                                                 @NotNull BlockPos pos,
                                                 @NotNull BlockState state,
                                                 boolean includeData,
                                                 @NotNull Player player) {
        ItemStack stack = new ItemStack(this);
        if (!this.descriptor.camo() || !(level.getBlockEntity(pos) instanceof SwingingFenceGateBlockEntity fenceGate)) {
            return stack;
        }

        BlockState camoState = fenceGate.camoState();
        if (camoState != null && MdrCamoState.isValidCamoState(camoState, state)) {
            MdrCamoState.writeToStack(stack, camoState);
        }
        return stack;
    }

    public @Nullable BlockEntity newBlockEntity(@NotNull BlockPos pos, @NotNull BlockState state) {
        return new SwingingFenceGateBlockEntity(pos, state);
    }

    /**
     * Only clients get a ticker, which drives tickClient for this block entity type; on the server
     * the block entity has no ticker.
     */
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(@NotNull Level level,
                                                                             @NotNull BlockState state,
                                                                             @NotNull BlockEntityType<T> type) {
        if (type != MdrBlockEntities.SWINGING_FENCE_GATE.get()) {
            return null;
        }
        if (level.isClientSide()) {
            return (tickLevel, tickPos, tickState, tickEntity) ->
                    SwingingFenceGateBlockEntity.tickClient(
                            tickLevel,
                            tickPos,
                            tickState,
                            (SwingingFenceGateBlockEntity) tickEntity);
        }
        return null;
    }

    @Override
    public @NotNull VoxelShape getShape(@NotNull BlockState state,
                                        @NotNull BlockGetter level,
                                        @NotNull BlockPos pos,
                                        @NotNull CollisionContext ctx) {
        // On the client, hide the block outline while the gate is still swinging, so the
        // selection box never disagrees with the animated panel.
        if (level instanceof Level clientLevel && clientLevel.isClientSide()) {
            // With no block entity, swing reads 0, so an open gate keeps its outline hidden and a
            // closed one shows it.
            float swing = getClientSwing(level, pos);
            if (shouldHideSelectionOutline(state, swing)) {
                return Shapes.empty();
            }
        }
        return super.getShape(state, level, pos, ctx);
    }

    /**
     * Reuses getShape with an empty collision context, so the interaction shape disappears under
     * the same client-side swinging conditions.
     */
    public @NotNull VoxelShape getInteractionShape(@NotNull BlockState state,
                                                   @NotNull BlockGetter level,
                                                   @NotNull BlockPos pos) {
        return this.getShape(state, level, pos, CollisionContext.empty());
    }

    /**
     * States without OPEN are never hidden. Example: OPEN true with swing 0.5 gives 0.5 < 0.9999,
     * so hidden; OPEN false with swing 0.00005 is not above 0.0001, so the outline shows.
     */
    private static boolean shouldHideSelectionOutline(BlockState state, float swing) {
        if (!state.hasProperty(BlockStateProperties.OPEN)) {
            return false;
        }
        boolean open = state.getValue(BlockStateProperties.OPEN);
        return open ? swing < 1.0F - ANIMATION_EPSILON : swing > ANIMATION_EPSILON;
    }

    private static float getClientSwing(BlockGetter level, BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof SwingingFenceGateBlockEntity fenceGate) {
            return fenceGate.getSwingNoPartial();
        }
        return 0.0F;
    }
}
