/*
 * Builds axis-aligned boxes, in coordinates relative to a door's root block, for drawing the
 * outline of a multi-block door. fullDoorBounds walks the width-by-height grid of part positions
 * given by the caller's PartPosResolver and merges one unit cube for each position that still
 * holds the door block. centredSlab and directionalSlab then narrow a box to a depth range along
 * the facing axis. The class keeps no state.
 */
package dev.callazo.malisisdoorsreborn.hbm.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.NotNull;

public final class HbmBreakingOverlayHelper {
    /**
     * Single-block cube returned when no grid position holds the door block.
     */
    private static final AABB DEFAULT_BOUNDS = new AABB(0, 0, 0, 1, 1, 1);

    private HbmBreakingOverlayHelper() {}

    public static AABB fullDoorBounds(
            @NotNull BlockGetter level,
            @NotNull BlockPos rootPos,
            @NotNull Direction facing,
            @NotNull Block block,
            int width,
            int height,
            @NotNull PartPosResolver partPosResolver) {
        AABB bounds = null;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // x steps across the door's width and y steps up its height; the resolver alone
                // decides how these map onto world positions for the given facing.
                BlockPos partPos = partPosResolver.resolve(rootPos, facing, x, y);
                BlockState partState = level.getBlockState(partPos);
                // Parts already replaced by another block are skipped, so a partly broken door
                // gets a smaller box.
                if (partState.getBlock() != block) continue;

                // The offset from the root places the cube in the root's local space: a part at
                // root plus (1, 2, 0) gives the cube (1, 2, 0) to (2, 3, 1).
                double minX = partPos.getX() - rootPos.getX();
                double minY = partPos.getY() - rootPos.getY();
                double minZ = partPos.getZ() - rootPos.getZ();
                AABB partBounds = new AABB(minX, minY, minZ, minX + 1, minY + 1, minZ + 1);
                // The first match seeds the box, and minmax grows it to cover each later cube.
                bounds = bounds == null ? partBounds : bounds.minmax(partBounds);
            }
        }
        return bounds == null ? DEFAULT_BOUNDS : bounds;
    }

    public static AABB fullBounds(double width, double height, double depth) {
        return new AABB(0, 0, 0, width, height, depth);
    }

    public static AABB centredSlab(
            @NotNull AABB bounds,
            @NotNull Direction facing,
            double minDepth,
            double maxDepth) {
        // North and south facings narrow Z; every other facing, including up and down, narrows X.
        return facing.getAxis() == Direction.Axis.Z
                ? new AABB(bounds.minX, bounds.minY, minDepth, bounds.maxX, bounds.maxY, maxDepth)
                : new AABB(minDepth, bounds.minY, bounds.minZ, maxDepth, bounds.maxY, bounds.maxZ);
    }

    public static AABB directionalSlab(
            @NotNull AABB bounds,
            @NotNull Direction facing,
            double thickness) {
        // The slab sits flush against the facing side of the unit block, not against the given
        // box: with thickness 0.1875, SOUTH gives Z from 0.8125 to 1. UP and DOWN return the box
        // unchanged.
        return switch (facing) {
            case NORTH -> new AABB(bounds.minX, bounds.minY, 0, bounds.maxX, bounds.maxY, thickness);
            case SOUTH -> new AABB(bounds.minX, bounds.minY, 1 - thickness, bounds.maxX, bounds.maxY, 1);
            case WEST -> new AABB(0, bounds.minY, bounds.minZ, thickness, bounds.maxY, bounds.maxZ);
            case EAST -> new AABB(1 - thickness, bounds.minY, bounds.minZ, 1, bounds.maxY, bounds.maxZ);
            default -> bounds;
        };
    }

    @FunctionalInterface
    public interface PartPosResolver {
        BlockPos resolve(BlockPos rootPos, Direction facing, int x, int y);
    }
}
