/*
 * Mask that hides door cells mostly from the top down as progress rises, with small hash noise
 * that roughens the edge. Both halves share one height scale spanning two blocks.
 */
package dev.callazo.malisisdoorsreborn.client.render.door;

import net.minecraft.core.BlockPos;

/**
 * Generates a flowing dissolve mask for a door half.
 *
 * <p>Visibility is biased by height across the whole door, so higher cells vanish first,
 * with a small amount of per-cell noise added on top.
 */
final class DoorDissolveFlowMask implements DoorVisibilityMask {
    private static final int CELL_SCALE = 36;

    private final BlockPos rootPos;
    private final boolean upperQuadrant;
    private final float progress;

    DoorDissolveFlowMask(BlockPos rootPos, boolean upperQuadrant, float progress) {
        this.rootPos = rootPos;
        this.upperQuadrant = upperQuadrant;
        this.progress = clamp(progress);
    }

    @Override
    public boolean visible(float x, float y, float z) {
        if (progress <= 0.001F) return true;
        if (progress >= 0.999F) return false;

        int cellX = quantise(x);
        int cellY = quantise(y + (upperQuadrant ? 1.0F : 0.0F));
        int cellZ = quantise(z);
        // Height across the two-block door scaled to 0..1: 0 at the bottom of the lower half, 0.5
        // at the seam, 1 at the top of the upper half.
        float lowerHalfY = clamp((y + (upperQuadrant ? 1.0F : 0.0F)) * 0.5F);

        float cellNoise = noise(cellX, cellY, cellZ);
        float sliceNoise = noise(cellX, 11, cellZ);
        // Height dominates. At the bottom the break point lies between 0.88 and 1.0, and at the
        // top between 0.06 and 0.18, so the top disappears first.
        float breakPoint = clamp(0.06F + (1.0F - lowerHalfY) * 0.82F + cellNoise * 0.10F + sliceNoise * 0.02F);

        return progress < breakPoint;
    }

    private static int quantise(float value) {
        return (int) Math.floor(value * CELL_SCALE);
    }

    /**
     * Unlike DoorDisintegrateMask, the seed has no half-specific term. The halves still differ
     * because the upper half's cellY is already 36 higher.
     */
    private float noise(int cellX, int cellY, int cellZ) {
        int seed = rootPos.getX();
        seed = seed * 73428767 ^ rootPos.getY();
        seed = seed * 73428767 ^ rootPos.getZ();
        seed = seed * 73428767 ^ cellX;
        seed = seed * 73428767 ^ cellY;
        seed = seed * 73428767 ^ cellZ;
        seed ^= seed >>> 16;
        seed *= 0x7feb352d;
        seed ^= seed >>> 15;
        seed *= 0x846ca68b;
        seed ^= seed >>> 16;

        // Low 24 bits over 2^24 give a value in [0, 1).
        int value = seed & 0x00ff_ffff;
        return value / 16_777_216F;
    }

    private static float clamp(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }
}
