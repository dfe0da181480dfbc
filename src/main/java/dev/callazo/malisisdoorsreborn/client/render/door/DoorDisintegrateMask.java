/*
 * Hash-based mask that hides a door's voxel cells in scattered order as progress rises. Each cell
 * gets the same result for the same root, half and progress on every frame.
 */
package dev.callazo.malisisdoorsreborn.client.render.door;

import net.minecraft.core.BlockPos;

/**
 * Generates a deterministic voxel disintegration mask for a door half.
 */
final class DoorDisintegrateMask implements DoorVisibilityMask {
    /**
     * Cells are 1/36 of a block, e.g. x = 0.5 falls in cell 18.
     */
    private static final int CELL_SCALE = 36;

    private final BlockPos rootPos;
    private final boolean upperQuadrant;
    private final float progress;

    DoorDisintegrateMask(BlockPos rootPos, boolean upperQuadrant, float progress) {
        this.rootPos = rootPos;
        this.upperQuadrant = upperQuadrant;
        this.progress = clamp(progress);
    }

    @Override
    public boolean visible(float x, float y, float z) {
        if (progress <= 0.001F) return true;
        if (progress >= 0.999F) return false;

        int cellX = quantise(x);
        // The upper half adds 1 to Y so its cells continue above the lower ones, e.g. y = 0.5 on
        // the upper half is cell 54.
        int cellY = quantise(y + (upperQuadrant ? 1.0F : 0.0F));
        int cellZ = quantise(z);

        float cellNoise = noise(cellX, cellY, cellZ);
        // A fixed Y of 11 gives one value per vertical column, blended at 22% with the per-cell
        // value. A cell stays visible while progress is below the result, which lies in [0, 1).
        float sliceNoise = noise(cellX, 11, cellZ);
        float breakPoint = clamp(cellNoise * 0.78F + sliceNoise * 0.22F);

        return progress < breakPoint;
    }

    private static int quantise(float value) {
        return (int) Math.floor(value * CELL_SCALE);
    }

    private float noise(int cellX, int cellY, int cellZ) {
        int seed = rootPos.getX();
        seed = seed * 73428767 ^ rootPos.getY();
        seed = seed * 73428767 ^ rootPos.getZ();
        seed = seed * 73428767 ^ (upperQuadrant ? 0x5bd1e995 : 0x27d4eb2d);
        seed = seed * 73428767 ^ cellX;
        seed = seed * 73428767 ^ cellY;
        seed = seed * 73428767 ^ cellZ;
        seed ^= seed >>> 16;
        seed *= 0x7feb352d;
        seed ^= seed >>> 15;
        seed *= 0x846ca68b;
        seed ^= seed >>> 16;

        // Keeps the low 24 bits and divides by 2^24, giving a value in [0, 1).
        int value = seed & 0x00ff_ffff;
        return value / 16_777_216F;
    }

    private static float clamp(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }
}
