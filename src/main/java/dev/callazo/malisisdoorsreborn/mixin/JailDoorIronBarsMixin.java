/*
 * Adds extra connections to vanilla iron bars by adjusting the state that IronBarsBlock has
 * already computed. Both injections run at RETURN and read vanilla's result from the callback. For
 * each horizontal side where DoorPlacement.ironBarsConnect accepts the neighbour, they replace
 * that result with a copy whose side property is true. mdr$propertyFor maps each side to that
 * property.
 */
package dev.callazo.malisisdoorsreborn.mixin;

import dev.callazo.malisisdoorsreborn.block.door.DoorPlacement;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes iron bars connect to neighbouring blocks accepted by {@link DoorPlacement#ironBarsConnect},
 * both when the bars are placed and when a horizontal neighbour changes. Only ever sets a side to
 * {@code true}; vanilla's own connection result is otherwise kept.
 */
@Mixin(IronBarsBlock.class)
public abstract class JailDoorIronBarsMixin {

    @Inject(method = "getStateForPlacement", at = @At("RETURN"), cancellable = true)
    private void mdr$connectToCentredJailOnPlacement(BlockPlaceContext context,
                                                      CallbackInfoReturnable<BlockState> cir) {
        // At RETURN the callback already holds vanilla's state. It can be null, and then there is
        // nothing to adjust.
        BlockState bars = cir.getReturnValue();
        // The Blocks.IRON_BARS check limits the change to plain iron bars, so other blocks built
        // on IronBarsBlock keep vanilla's result.
        if (bars == null || !bars.is(Blocks.IRON_BARS)) {
            return;
        }
        BlockPos pos = context.getClickedPos();
        // Only the four horizontal sides are visited, so mdr$propertyFor never reaches its
        // throwing branch here. Each setValue returns a new state, so reassigning bars builds up
        // every accepted side.
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockState neighbour = context.getLevel().getBlockState(pos.relative(dir));
            if (DoorPlacement.ironBarsConnect(neighbour, dir)) {
                bars = bars.setValue(mdr$propertyFor(dir), true);
            }
        }
        cir.setReturnValue(bars);
    }

    @Inject(method = "updateShape", at = @At("RETURN"), cancellable = true)
    private void mdr$connectToCentredJailOnUpdate(BlockState state, LevelReader level,
                                                   ScheduledTickAccess scheduledTickAccess,
                                                   BlockPos pos, Direction directionToNeighbour,
                                                   BlockPos neighbourPos, BlockState neighbourState,
                                                   RandomSource random,
                                                   CallbackInfoReturnable<BlockState> cir) {
        // Updates from above or below are ignored. The horizontal check also keeps mdr$propertyFor
        // from throwing.
        if (!state.is(Blocks.IRON_BARS) || !directionToNeighbour.getAxis().isHorizontal()) {
            return;
        }
        if (DoorPlacement.ironBarsConnect(neighbourState, directionToNeighbour)) {
            // Builds on vanilla's returned state rather than the incoming one, so any other change
            // vanilla made is kept.
            BlockState existing = cir.getReturnValue();
            cir.setReturnValue(existing.setValue(mdr$propertyFor(directionToNeighbour), true));
        }
    }

    @Unique
    private static BooleanProperty mdr$propertyFor(Direction direction) {
        return switch (direction) {
            case NORTH -> BlockStateProperties.NORTH;
            case EAST -> BlockStateProperties.EAST;
            case SOUTH -> BlockStateProperties.SOUTH;
            case WEST -> BlockStateProperties.WEST;
            default -> throw new IllegalArgumentException("Expected horizontal direction: " + direction);
        };
    }
}
