package dev.callazo.malisisdoorsreborn.block.doorfactory;

import com.mojang.serialization.MapCodec;

import dev.callazo.malisisdoorsreborn.blockentity.doorfactory.DoorFactoryBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The door factory workbench. Its block entity holds the five factory slots and the last used
 * settings, and is the menu provider of the factory screen. The block entity is a Container, so the
 * game drops the slots' contents when the block is removed.
 */
public class DoorFactoryBlock extends BaseEntityBlock {
    public static final MapCodec<DoorFactoryBlock> CODEC = simpleCodec(DoorFactoryBlock::new);

    public DoorFactoryBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected @NotNull MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public @NotNull InteractionResult useWithoutItem(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos,
                                                     @NotNull Player player, @NotNull BlockHitResult hit) {
        // The client only reports success; the server opens the menu.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (level.getBlockEntity(pos) instanceof DoorFactoryBlockEntity doorFactory) {
            // The client menu reads the block position first and then the settings, in this
            // order, to find the block entity and start from its saved settings.
            player.openMenu(doorFactory, buffer -> {
                buffer.writeBlockPos(pos);
                doorFactory.settings().encode(buffer);
            });
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(@NotNull BlockPos pos, @NotNull BlockState state) {
        return new DoorFactoryBlockEntity(pos, state);
    }
}
