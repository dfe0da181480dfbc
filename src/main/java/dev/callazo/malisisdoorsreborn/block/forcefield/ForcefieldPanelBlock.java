/*
 * A block that acts as a full solid cube while LINKED is false. Once linked, it draws no model and
 * its shape shrinks to a one-pixel slab centred in the block, turned by the block entity's normal
 * axis. When linked, the outline always uses that slab, but collision uses it only while the block
 * entity reports the field on. Use, neighbour changes, player breaking and removal pass the
 * position to ForcefieldLinkerSupport, which does the toggling, power refresh and deactivation.
 * These calls are made only for linked panels and only off the client.
 */
package dev.callazo.malisisdoorsreborn.block.forcefield;

import com.mojang.serialization.MapCodec;

import dev.callazo.malisisdoorsreborn.blockentity.forcefield.ForcefieldPanelBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ForcefieldPanelBlock extends BaseEntityBlock {
    public static final MapCodec<ForcefieldPanelBlock> CODEC = simpleCodec(ForcefieldPanelBlock::new);

    /**
     * Defaults to false in the constructor. Flipping it switches the render shape, outline,
     * collision and whether use is handled at all.
     */
    public static final BooleanProperty LINKED = BooleanProperty.create("linked");

    private static final VoxelShape PANEL_SHAPE = Shapes.block();
    /**
     * Coordinates are in pixels from 0 to 16. Each field is 1 pixel thick and centred on 8 along
     * its axis, so FIELD_X spans x 7.5 to 8.5 and forms a wall facing the X axis.
     */
    private static final VoxelShape FIELD_X = box(7.5, 0.0, 0.0, 8.5, 16.0, 16.0);
    private static final VoxelShape FIELD_Y = box(0.0, 7.5, 0.0, 16.0, 8.5, 16.0);
    private static final VoxelShape FIELD_Z = box(0.0, 0.0, 7.5, 16.0, 16.0, 8.5);

    public ForcefieldPanelBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LINKED, false));
    }

    @Override
    protected @NotNull MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(@NotNull StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LINKED);
    }

    @Override
    public @NotNull RenderShape getRenderShape(@NotNull BlockState state) {
        // Linked panels render no block model, only unlinked ones draw the normal model.
        return state.getValue(LINKED) ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    @Override
    public @NotNull VoxelShape getShape(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos, @NotNull CollisionContext context) {
        if (!state.getValue(LINKED)) {
            return PANEL_SHAPE;
        }

        // The outline uses the slab whether or not the field is on, so a linked panel can still be
        // targeted with its field off.
        return fieldShape(level, pos);
    }

    @Override
    public @NotNull VoxelShape getCollisionShape(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos, @NotNull CollisionContext context) {
        if (!state.getValue(LINKED)) {
            return PANEL_SHAPE;
        }

        // Solid only while the block entity says the field is on. A missing or different block
        // entity gives no collision.
        if (level.getBlockEntity(pos) instanceof ForcefieldPanelBlockEntity panel && panel.fieldOn()) {
            return fieldShape(level, pos);
        }

        return Shapes.empty();
    }

    @Override
    public @NotNull InteractionResult useWithoutItem(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos, @NotNull Player player, @NotNull BlockHitResult hit) {
        // Unlinked panels pass, so the interaction falls through to other handling.
        if (!state.getValue(LINKED)) {
            return InteractionResult.PASS;
        }

        // The client only reports success; the actual toggle happens on the server.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        ForcefieldLinkerSupport.toggleFrom(level, pos);
        return InteractionResult.CONSUME;
    }

    @Override
    public void neighborChanged(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos, @NotNull Block neighbourBlock, @Nullable Orientation orientation, boolean isMoving) {
        if (!level.isClientSide() && state.getValue(LINKED)) {
            ForcefieldLinkerSupport.refreshPoweredState(level, pos);
        }
    }

    @Override
    public @NotNull BlockState playerWillDestroy(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull Player player) {
        // Covers removal by a player before the block is gone; affectNeighborsAfterRemoval below
        // handles removal by any means on the server.
        if (!level.isClientSide() && state.getValue(LINKED)) {
            ForcefieldLinkerSupport.deactivateFrom(level, pos, true);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected void affectNeighborsAfterRemoval(@NotNull BlockState state, @NotNull ServerLevel level, @NotNull BlockPos pos, boolean movedByPiston) {
        if (state.getValue(LINKED)) {
            ForcefieldLinkerSupport.deactivateFrom(level, pos, true);
        }
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(@NotNull BlockPos pos, @NotNull BlockState state) {
        return new ForcefieldPanelBlockEntity(pos, state);
    }

    /**
     * Falls back to FIELD_Z when the position holds no panel block entity, so a linked state is
     * never left without a shape.
     */
    private static VoxelShape fieldShape(@NotNull BlockGetter level, @NotNull BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof ForcefieldPanelBlockEntity panel) {
            return shapeFor(panel.normalAxis());
        }
        return FIELD_Z;
    }

    /** Picks the field shape for the given normal axis. */
    public static VoxelShape shapeFor(@NotNull Direction.Axis axis) {
        // The switch covers all three axes, so every axis maps to one of the centred slabs.
        return switch (axis) {
            case X -> FIELD_X;
            case Y -> FIELD_Y;
            case Z -> FIELD_Z;
        };
    }
}
