package dev.callazo.malisisdoorsreborn.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.jetbrains.annotations.NotNull;

/**
 * Implemented by custom door controllers that keep their own selected-skin state,
 * both as a block state property and on their block entity.
 */
public interface CustomSkinnedDoorTarget {
    @NotNull
    IntegerProperty customDoorSkinProperty();

    /**
     * Used as a modulus by the helper; values below 1 are treated as 1.
     */
    int customDoorSkinCount();

    /**
     * May include positions that no longer hold this door; the helper skips those.
     */
    @NotNull
    Iterable<BlockPos> customDoorSkinPartPositions(@NotNull BlockPos rootPos, @NotNull BlockState rootState);

    int customDoorEntitySkin(@NotNull BlockEntity blockEntity);

    /**
     * Called only when the reconciled skin differs from the entity's.
     */
    void customDoorSetEntitySkin(@NotNull BlockEntity blockEntity, int skin);
}
