/*
 * A block entity with no state or behaviour of its own, created with the rusty ladder type from
 * MdrBlockEntities.
 */
package dev.callazo.malisisdoorsreborn.blockentity.ladder;

import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

public class RustyLadderBlockEntity extends BlockEntity {

    public RustyLadderBlockEntity(@NotNull BlockPos pos, @NotNull BlockState state) {
        super(MdrBlockEntities.RUSTY_LADDER.get(), pos, state);
    }
}
