/*
 * Tracks a large door's client-side swing from 0 (closed) to 1 (open). Each client tick moves it
 * toward the block state's OPEN value, and getSwing blends the last two ticks for smooth
 * rendering. The constructor seeds both values from OPEN, so a door that loads open does not
 * animate from closed.
 */
package dev.callazo.malisisdoorsreborn.blockentity.door.large;

import dev.callazo.malisisdoorsreborn.block.door.large.LargeDoorBlock;
import dev.callazo.malisisdoorsreborn.door.large.LargeDoorDescriptor;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.jetbrains.annotations.NotNull;

public class LargeDoorBlockEntity extends BlockEntity {
    private float swingPrev = 0f;
    private float swing = 0f;

    public LargeDoorBlockEntity(BlockPos pos, BlockState state) {
        super(MdrBlockEntities.LARGE_DOOR.get(), pos, state);
        if (state.hasProperty(BlockStateProperties.OPEN) && Boolean.TRUE.equals(state.getValue(BlockStateProperties.OPEN))) {
            swingPrev = 1f;
            swing = 1f;
        }
    }

    public static void tickClient(@NotNull Level level, @NotNull BlockPos pos, @NotNull BlockState state, @NotNull LargeDoorBlockEntity be) {
        // The previous value is saved before advancing, so getSwing interpolates across exactly
        // one tick.
        be.swingPrev = be.swing;
        boolean open = state.hasProperty(BlockStateProperties.OPEN) && Boolean.TRUE.equals(state.getValue(BlockStateProperties.OPEN));
        float target = open ? 1f : 0f;
        float step = 0.1f;
        if (state.getBlock() instanceof LargeDoorBlock largeDoorBlock) {
            LargeDoorDescriptor descriptor = largeDoorBlock.descriptor();
            // An opening time of 20 gives a step of 0.05, so a full swing takes 20 ticks. Math.max
            // turns a zero or negative time into a step of 1, which is an instant swing, instead
            // of dividing by zero.
            step = 1f / Math.max(1, descriptor.openingTime());
        }
        be.swing = Mth.approach(be.swing, target, step);
    }

    public float getSwing(float partialTick) {
        // For example, partialTick 0.5 with swingPrev 0.4 and swing 0.5 returns 0.45.
        return Mth.lerp(partialTick, swingPrev, swing);
    }
}
