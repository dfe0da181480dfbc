package dev.callazo.malisisdoorsreborn.block.door;

import dev.callazo.malisisdoorsreborn.blockentity.door.SlidingDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.door.SlidingDoorDescriptor;
import dev.callazo.malisisdoorsreborn.door.SlidingDoorMovement;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;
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
 * Sliding door that can also stand centred in its block. The CENTRED property is false when
 * placed; the screwdriver's TOGGLE_DOOR_PLACEMENT mode switches it on both halves, and the outline
 * and collision shapes then move by {@link DoorPlacement#shift}. The interaction shape follows,
 * because SlidingDoorBlock takes it from getShape.
 */
public class CentredSlidingDoorBlock extends SlidingDoorBlock {
    public CentredSlidingDoorBlock(SlidingDoorDescriptor descriptor, BlockBehaviour.Properties properties) {
        super(descriptor, properties);
        registerDefaultState(defaultBlockState().setValue(DoorPlacement.CENTRED, false));
    }

    @Override
    protected void createBlockStateDefinition(@NotNull StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(DoorPlacement.CENTRED);
    }

    @Override
    @NotNull
    public VoxelShape getShape(@NotNull BlockState state, @NotNull BlockGetter level,
            @NotNull BlockPos pos, @NotNull CollisionContext ctx) {
        return DoorPlacement.shift(super.getShape(state, level, pos, ctx), state);
    }

    /**
     * SlidingDoorBlock builds most collision shapes from getShape, which is already shifted here.
     * Only accordion and curtain doors collide with fixed shapes of their own, so only theirs are
     * shifted.
     */
    @Override
    @NotNull
    public VoxelShape getCollisionShape(@NotNull BlockState state, @NotNull BlockGetter level,
            @NotNull BlockPos pos, @NotNull CollisionContext ctx) {
        VoxelShape shape = super.getCollisionShape(state, level, pos, ctx);
        DoorFactorySettings settings = level.getBlockEntity(normaliseLowerPos(state, pos)) instanceof SlidingDoorBlockEntity door
                ? door.factorySettings()
                : null;
        SlidingDoorMovement movement = getEffectiveMovement(settings);
        if (movement == SlidingDoorMovement.ACCORDION || movement == SlidingDoorMovement.CURTAIN)
            return DoorPlacement.shift(shape, state);
        return shape;
    }

    /**
     * The placement toggle works on every centred door, also those without access control, which
     * pass every other screwdriver mode.
     */
    @Override
    @NotNull
    public InteractionResult applyHbmScrewdriverMode(@NotNull Level level, @NotNull BlockPos pos,
            @NotNull BlockState state, @NotNull Player player, @NotNull HbmScrewdriverMode mode) {
        if (mode == HbmScrewdriverMode.TOGGLE_DOOR_PLACEMENT)
            return DoorPlacement.toggle(level, pos, state, player);
        return super.applyHbmScrewdriverMode(level, pos, state, player, mode);
    }
}
