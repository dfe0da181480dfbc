package dev.callazo.malisisdoorsreborn.block.door;

import dev.callazo.malisisdoorsreborn.door.RotatingDoorDescriptor;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmScrewdriverMode;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;

/**
 * Rotating door that can also stand centred in its block. The CENTRED property is false when
 * placed; the screwdriver's TOGGLE_DOOR_PLACEMENT mode switches it on both halves, and the shapes
 * then move by {@link DoorPlacement#shift}, so the door, its swing, its outline and its collision
 * follow.
 */
public class CentredRotatingDoorBlock extends RotatingDoorBlock {
    public CentredRotatingDoorBlock(RotatingDoorDescriptor descriptor, BlockBehaviour.Properties properties) {
        super(descriptor, properties);
        registerDefaultState(defaultBlockState().setValue(DoorPlacement.CENTRED, false));
    }

    @Override
    protected void createBlockStateDefinition(@NotNull StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(DoorPlacement.CENTRED);
    }

    /**
     * The renderers take the door's closed and open boxes, and so its hinge, from here.
     */
    @Override
    public @NotNull VoxelShape getStaticShape(
            @NotNull BlockState state,
            @NotNull BlockGetter level,
            @NotNull BlockPos pos,
            @NotNull CollisionContext ctx) {
        return DoorPlacement.shift(super.getStaticShape(state, level, pos, ctx), state);
    }

    /**
     * The collision shape needs no override: for these doors RotatingDoorBlock takes it from
     * getShape, which is shifted here.
     */
    @Override
    public @NotNull VoxelShape getShape(
            @NotNull BlockState state,
            @NotNull BlockGetter level,
            @NotNull BlockPos pos,
            @NotNull CollisionContext ctx) {
        return DoorPlacement.shift(super.getShape(state, level, pos, ctx), state);
    }

    /**
     * The placement toggle works on every centred door, also those without access control, which
     * pass every other screwdriver mode.
     */
    @Override
    public @NotNull InteractionResult applyHbmScrewdriverMode(
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull BlockState state,
            @NotNull Player player,
            @NotNull HbmScrewdriverMode mode) {
        if (mode == HbmScrewdriverMode.TOGGLE_DOOR_PLACEMENT) {
            return DoorPlacement.toggle(level, pos, state, player);
        }
        return super.applyHbmScrewdriverMode(level, pos, state, player, mode);
    }
}
