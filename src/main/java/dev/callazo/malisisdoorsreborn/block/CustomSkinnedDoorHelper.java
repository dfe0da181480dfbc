/*
 * Keeps a custom door's selected skin consistent across the root block state, its block entity
 * and, on the server, the part positions the target lists. Both skin values are first wrapped into
 * 0 to skinCount-1. The state value then wins unless it is 0 while the entity value is not. The
 * block entity is corrected on either side, but block states are only rewritten on the server and
 * only when the root state carries the skin property.
 */
package dev.callazo.malisisdoorsreborn.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shared reconciliation hook for configurable custom-door skins. A non-zero
 * skin on the root state wins, otherwise the block entity's skin is used; the
 * result is written back to the block entity and, on the server, to all
 * matching parts.
 */
public final class CustomSkinnedDoorHelper {
    private CustomSkinnedDoorHelper() {}

    public static void reconcile(@NotNull Level level,
                                 @NotNull BlockPos rootPos,
                                 @NotNull BlockState rootState,
                                 @Nullable BlockEntity blockEntity) {
        // Nothing happens unless the root block implements the skin contract and a block entity
        // exists.
        if (!(rootState.getBlock() instanceof CustomSkinnedDoorTarget target) || blockEntity == null) {
            return;
        }

        // A count of 0 or below becomes 1, so floorMod never divides by zero; every skin then
        // wraps to 0.
        int skinCount = Math.max(1, target.customDoorSkinCount());
        IntegerProperty skinProperty = target.customDoorSkinProperty();
        // floorMod keeps stored negatives in range; for example, -1 with 4 skins becomes 3.
        int entitySkin = Math.floorMod(target.customDoorEntitySkin(blockEntity), skinCount);
        int stateSkin = rootState.hasProperty(skinProperty)
                ? Math.floorMod(rootState.getValue(skinProperty), skinCount)
                : entitySkin;
        // With state 0 and entity 2 the result is 2; with state 1 and entity 2 the result is 1,
        // the state winning.
        int reconciledSkin = stateSkin == 0 && entitySkin != 0 ? entitySkin : stateSkin;

        if (entitySkin != reconciledSkin) {
            target.customDoorSetEntitySkin(blockEntity, reconciledSkin);
        }

        if (level.isClientSide() || !rootState.hasProperty(skinProperty)) {
            return;
        }

        for (BlockPos partPos : target.customDoorSkinPartPositions(rootPos, rootState)) {
            BlockState partState = level.getBlockState(partPos);
            // Skips parts now holding another block, parts lacking the property, and parts already
            // showing the skin. Only differing parts get a setBlock with flag 3, which notifies
            // neighbours and sends the change to clients.
            if (partState.getBlock() != rootState.getBlock()
                    || !partState.hasProperty(skinProperty)
                    || partState.getValue(skinProperty) == reconciledSkin) {
                continue;
            }

            level.setBlock(partPos, partState.setValue(skinProperty, reconciledSkin), 3);
        }
    }
}
