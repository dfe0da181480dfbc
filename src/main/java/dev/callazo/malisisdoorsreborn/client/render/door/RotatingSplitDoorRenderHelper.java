/*
 * Draws a door whose two halves split apart: the lower half tips down to lie flat along the bottom
 * of its block and the upper half tips up against the top, each making a quarter turn about a
 * horizontal axis. For each half, render builds a SplitRotation by searching pivot points so that
 * the closed bounds, turned by the full angle and then shifted, land as close as possible to the
 * flat target bounds. applyRotation then scales both the shift and the angle by progress. Each
 * half is drawn in its closed state through renderHalf, which adds a textured cap on the exposed
 * split face once the door has started moving. The records and BoundsBuilder are scratch values
 * for the pivot search and are rebuilt on every call.
 */
package dev.callazo.malisisdoorsreborn.client.render.door;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.callazo.malisisdoorsreborn.block.door.RotatingDoorBlock;
import dev.callazo.malisisdoorsreborn.door.DoorRenderLayer;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jetbrains.annotations.Nullable;

public final class RotatingSplitDoorRenderHelper {
    private RotatingSplitDoorRenderHelper() {}

    /**
     * The pivot search is repeated on every call, because it depends on facing, the closed bounds
     * and progress. The two halves turn through angles of opposite sign, set by lowerRotation and
     * upperRotation.
     */
    public static void render(
        Level level,
        BlockPos lowerPos,
        BlockPos upperPos,
        BlockState lower,
        BlockState upper,
        RotatingDoorBlock doorBlock,
        DoorFactorySettings factorySettings,
        @Nullable BlockState lowerCamoState,
        @Nullable BlockState upperCamoState,
        float progress,
        PoseStack poseStack,
        SubmitNodeCollector collector,
        int packedLight,
        int packedOverlay
    ) {
        BlockState closedLower = RotatingDoorBlockEntityRenderer.forceClosed(lower);
        BlockState closedUpper = RotatingDoorBlockEntityRenderer.forceClosed(upper);
        AABB lowerBounds = doorBlock.getStaticShape(closedLower, level, lowerPos, CollisionContext.empty()).bounds();
        AABB upperBounds = doorBlock.getStaticShape(closedUpper, level, upperPos, CollisionContext.empty()).bounds();
        Direction facing = lower.getValue(BlockStateProperties.HORIZONTAL_FACING);
        SplitRotation lowerRotation = lowerRotation(facing, lowerBounds, progress);
        SplitRotation upperRotation = upperRotation(facing, upperBounds, progress);

        poseStack.pushPose();
        applyRotation(poseStack, lowerRotation);
        // The lower half passes UP and the upper half passes DOWN as the exposed face: these are
        // the faces that meet at the split.
        renderHalf(level, lowerPos, closedLower, lowerBounds, Direction.UP, progress, doorBlock, factorySettings, lowerCamoState,
            poseStack, collector, packedLight, packedOverlay);
        poseStack.popPose();

        poseStack.pushPose();
        // Both halves' bounds are measured inside their own block, so the upper pose must be
        // lifted one block before its rotation is applied.
        poseStack.translate(0.0, 1.0, 0.0);
        applyRotation(poseStack, upperRotation);
        renderHalf(level, upperPos, closedUpper, upperBounds, Direction.DOWN, progress, doorBlock, factorySettings, upperCamoState,
            poseStack, collector, packedLight, packedOverlay);
        poseStack.popPose();
    }

    /**
     * Same priority as the other door helpers: camouflage first, then a generated custom model,
     * then the regular model. Only the regular path can add a split cap.
     */
    private static void renderHalf(
        Level level,
        BlockPos pos,
        BlockState closedState,
        AABB bounds,
        Direction exposedFace,
        float progress,
        RotatingDoorBlock doorBlock,
        DoorFactorySettings factorySettings,
        @Nullable BlockState camoState,
        PoseStack poseStack,
        SubmitNodeCollector collector,
        int packedLight,
        int packedOverlay
    ) {
        if (camoState != null) {
            RotatingDoorBlockEntityRenderer.renderCamoHalf(level, pos, bounds, camoState, poseStack, collector, packedOverlay);
            return;
        }

        if (RotatingDoorBlockEntityRenderer.usesGeneratedCustomModel(factorySettings)) {
            CustomFactoryDoorRenderer.renderRotatingHalf(level, closedState, pos, bounds, factorySettings, poseStack, collector, packedLight);
            return;
        }

    // The model is always drawn in its closed state; the motion comes from the pose transform.
    BlockState visualState = RotatingDoorBlockEntityRenderer.visualState(closedState, factorySettings);
    DoorRenderLayer renderLayer = RotatingDoorBlockEntityRenderer.renderLayerFor(doorBlock, factorySettings);
    RotatingDoorBlockEntityRenderer.renderHalf(
        level,
        visualState,
        pos,
        renderLayer,
        poseStack,
        collector,
        packedOverlay,
        false
    );

    // The cap is skipped while progress is at most 0.001, where the halves have effectively not
    // moved. It also needs factory settings that report a resolved external appearance.
    if (progress > 0.001F && factorySettings != null && factorySettings.hasResolvedExternalAppearance()) {
        renderGeneratedExternalSplitCap(level, visualState, pos, bounds, exposedFace, renderLayer, poseStack,
            collector, packedLight, packedOverlay);
    }
    }

    /**
     * Submits a flat, textured face at the split edge of a half, using the sprite found by
     * externalMainSprite and the render type that matches the door's layer.
     */
    private static void renderGeneratedExternalSplitCap(
        Level level,
        BlockState state,
        BlockPos pos,
        AABB bounds,
        Direction exposedFace,
        DoorRenderLayer renderLayer,
        PoseStack poseStack,
        SubmitNodeCollector collector,
        int packedLight,
        int packedOverlay
    ) {
        RenderType renderType = renderTypeFor(renderLayer);
        // Without a usable sprite no cap is drawn and no geometry is submitted.
        TextureAtlasSprite sprite = externalMainSprite(level, state, pos);
        if (sprite == null) {
            return;
        }

        float minX = (float) bounds.minX;
        float maxX = (float) bounds.maxX;
        float minZ = (float) bounds.minZ;
        float maxZ = (float) bounds.maxZ;
        // The lower half's cap sits at the top of its bounds and the upper half's at the bottom,
        // matching the exposedFace passed in.
        float y = (float) (exposedFace == Direction.UP ? bounds.maxY : bounds.minY);
        // Two quads share the same height, with opposite normals and reversed corner order, so the
        // cap can be seen from above and from below. The branch only changes which of the two is
        // emitted first. UVs are in pixels: bounds 1 wide and 0.1875 deep give u 0 to 16 and v 0
        // to 3.
        collector.submitCustomGeometry(poseStack, renderType, (pose, vertexConsumer) -> {
            if (exposedFace == Direction.UP) {
                emitHorizontalCap(sprite, Direction.UP,
                    minX, y, maxZ,
                    maxX, y, maxZ,
                    maxX, y, minZ,
                    minX, y, minZ,
                    0.0F, 0.0F, (maxX - minX) * 16.0F, (maxZ - minZ) * 16.0F,
                    pose, vertexConsumer, packedLight, packedOverlay);
                emitHorizontalCap(sprite, Direction.DOWN,
                    minX, y, minZ,
                    maxX, y, minZ,
                    maxX, y, maxZ,
                    minX, y, maxZ,
                    0.0F, 0.0F, (maxX - minX) * 16.0F, (maxZ - minZ) * 16.0F,
                    pose, vertexConsumer, packedLight, packedOverlay);
                return;
            }

            emitHorizontalCap(sprite, Direction.DOWN,
                minX, y, minZ,
                maxX, y, minZ,
                maxX, y, maxZ,
                minX, y, maxZ,
                0.0F, 0.0F, (maxX - minX) * 16.0F, (maxZ - minZ) * 16.0F,
                pose, vertexConsumer, packedLight, packedOverlay);
            emitHorizontalCap(sprite, Direction.UP,
                minX, y, maxZ,
                maxX, y, maxZ,
                maxX, y, minZ,
                minX, y, minZ,
                0.0F, 0.0F, (maxX - minX) * 16.0F, (maxZ - minZ) * 16.0F,
                pose, vertexConsumer, packedLight, packedOverlay);
        });
    }

    /**
     * Returns the particle sprite of the first model part that has quads on a side face, or null
     * when none is found or the level is not a BlockAndTintGetter.
     */
    private static TextureAtlasSprite externalMainSprite(Level level, BlockState state, BlockPos pos) {
        if (!(level instanceof BlockAndTintGetter tintLevel)) {
            return null;
        }

        // Seeding the random from the state's seed at this position makes collectParts choose the
        // same parts for this block on every frame.
        long seed = state.getSeed(pos);
        List<BlockStateModelPart> parts = new ArrayList<>();
        Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(state)
            .collectParts(tintLevel, pos, state, RandomSource.create(seed), parts);

        // Side directions are checked in this fixed order, and for each direction the parts in
        // collection order. The first part with any quads on that side supplies its particle
        // sprite, not the sprite of the quad itself.
        Direction[] preferredDirections = {Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH};
        for (Direction direction : preferredDirections) {
            for (BlockStateModelPart part : parts) {
                if (!part.getQuads(direction).isEmpty()) {
                    return part.particleMaterial().sprite();
                }
            }
        }

        // The fallback looks at quads with no cull face, which the loop above does not check.
        for (BlockStateModelPart part : parts) {
            if (!part.getQuads(null).isEmpty()) {
                return part.particleMaterial().sprite();
            }
        }

        return null;
    }

    /**
     * Emits one quad as four vertices in the given order, mapping corner 0 to (u0, v1), corner 1
     * to (u1, v1), corner 2 to (u1, v0) and corner 3 to (u0, v0). Corner order sets which side the
     * face points to.
     */
    private static void emitHorizontalCap(
        TextureAtlasSprite sprite,
        Direction normal,
        float x0,
        float y0,
        float z0,
        float x1,
        float y1,
        float z1,
        float x2,
        float y2,
        float z2,
        float x3,
        float y3,
        float z3,
        float u0,
        float v0,
        float u1,
        float v1,
        PoseStack.Pose pose,
        VertexConsumer vertexConsumer,
        int packedLight,
        int packedOverlay
    ) {
        emitCapVertex(sprite, pose, vertexConsumer, packedLight, packedOverlay, normal, x0, y0, z0, u0, v1);
        emitCapVertex(sprite, pose, vertexConsumer, packedLight, packedOverlay, normal, x1, y1, z1, u1, v1);
        emitCapVertex(sprite, pose, vertexConsumer, packedLight, packedOverlay, normal, x2, y2, z2, u1, v0);
        emitCapVertex(sprite, pose, vertexConsumer, packedLight, packedOverlay, normal, x3, y3, z3, u0, v0);
    }

    private static void emitCapVertex(
        TextureAtlasSprite sprite,
        PoseStack.Pose pose,
        VertexConsumer vertexConsumer,
        int packedLight,
        int packedOverlay,
        Direction normal,
        float x,
        float y,
        float z,
        float u,
        float v
    ) {
        // Vertices are opaque white, so only the sprite colours show. packedLight is split into
        // its low 16 bits (block light) and its high bits (sky light). The normal is passed with
        // the pose so that it turns with the half's rotation.
        vertexConsumer.addVertex(pose.pose(), x, y, z)
            .setColor(255, 255, 255, 255)
            .setUv(RotatingDoorBlockEntityRenderer.atlasU(sprite, u), RotatingDoorBlockEntityRenderer.atlasV(sprite, v))
            .setOverlay(packedOverlay)
            .setUv2(packedLight & 0xFFFF, packedLight >> 16)
            .setNormal(pose, normal.getStepX(), normal.getStepY(), normal.getStepZ());
    }

    /**
     * Only TRANSLUCENT selects the translucent moving-block type; every other layer uses cutout.
     */
    private static RenderType renderTypeFor(DoorRenderLayer renderLayer) {
        return renderLayer == DoorRenderLayer.TRANSLUCENT
            ? RenderTypes.translucentMovingBlock()
            : RenderTypes.cutoutMovingBlock();
    }

    /**
     * The lower half turns by baseAngle and the upper half by its negation, so the two open in
     * opposite directions.
     */
    private static SplitRotation lowerRotation(
        Direction facing,
        AABB bounds,
        float progress
    ) {
        float angle = baseAngle(facing);
        return splitRotation(facing, bounds, false, angle, progress);
    }

    private static SplitRotation upperRotation(
        Direction facing,
        AABB bounds,
        float progress
    ) {
        float angle = -baseAngle(facing);
        return splitRotation(facing, bounds, true, angle, progress);
    }

    /**
     * Doors facing along Z turn about the X axis and the others about the Z axis. In both cases
     * the axis lies across the panel's width.
     */
    private static SplitRotation splitRotation(
        Direction facing,
        AABB closedBounds,
        boolean upperHalf,
        float angle,
        float progress
    ) {
        AABB targetBounds = targetOpenBounds(facing, closedBounds, upperHalf);
        return facing.getAxis() == Direction.Axis.Z
            ? bestXRotation(closedBounds, targetBounds, angle, progress)
            : bestZRotation(closedBounds, targetBounds, angle, progress);
    }

    /**
     * Builds the flat resting box for a fully open half. Worked case: facing NORTH with closed x 0
     * to 1 and z 0.8125 to 1 gives thickness 0.1875. The lower target is then x 0 to 1, y 0 to
     * 0.1875, z 0 to 1, and the upper target spans y 0.8125 to 1.
     */
    private static AABB targetOpenBounds(Direction facing, AABB closedBounds, boolean upperHalf) {
        double thickness = facing.getAxis() == Direction.Axis.Z ? closedBounds.getZsize() : closedBounds.getXsize();
        double minY = upperHalf ? 1.0 - thickness : 0.0;
        double maxY = upperHalf ? 1.0 : thickness;
        if (facing.getAxis() == Direction.Axis.Z) {
            return new AABB(closedBounds.minX, minY, 0.0, closedBounds.maxX, maxY, 1.0);
        }

        return new AABB(0.0, minY, closedBounds.minZ, 1.0, maxY, closedBounds.maxZ);
    }

    /**
     * Tries 4 × 4 pivots in the Y–Z plane, built from the edges of both the closed and the target
     * bounds. Each pivot turns the closed box by the full angle, and the pivot with the lowest
     * candidate distance is kept, together with its correcting shift.
     */
    private static SplitRotation bestXRotation(
        AABB closedBounds,
        AABB targetBounds,
        float angle,
        float progress
    ) {
        SplitRotation best = null;
        double bestDistance = Double.MAX_VALUE;
        for (double pivotY : pivots(closedBounds.minY, closedBounds.maxY, targetBounds.minY, targetBounds.maxY)) {
            for (double pivotZ : pivots(closedBounds.minZ, closedBounds.maxZ, targetBounds.minZ, targetBounds.maxZ)) {
                RotatedBounds rotated = rotatedBoundsX(closedBounds, pivotY, pivotZ, angle);
                Candidate candidate = candidate(rotated, targetBounds);
                // The comparison is strict, so when scores tie the earliest pivot in loop order
                // wins. This happens when a closed edge equals a target edge and the pivot value
                // repeats.
                if (candidate.distance() < bestDistance) {
                    bestDistance = candidate.distance();
                    best = new SplitRotation(true, 0.0F, (float) pivotY, (float) pivotZ, angle,
                        candidate.correctionX(), candidate.correctionY(), candidate.correctionZ(), progress);
                }
            }
        }
        // The zero-pivot, zero-correction rotation is returned only if no candidate scored below
        // Double.MAX_VALUE.
        return best == null ? new SplitRotation(true, 0.0F, 0.0F, 0.0F, angle, 0.0F, 0.0F, 0.0F, progress) : best;
    }

    /**
     * Mirror of bestXRotation in the X–Y plane, for doors that turn about the Z axis.
     */
    private static SplitRotation bestZRotation(
        AABB closedBounds,
        AABB targetBounds,
        float angle,
        float progress
    ) {
        SplitRotation best = null;
        double bestDistance = Double.MAX_VALUE;
        for (double pivotX : pivots(closedBounds.minX, closedBounds.maxX, targetBounds.minX, targetBounds.maxX)) {
            for (double pivotY : pivots(closedBounds.minY, closedBounds.maxY, targetBounds.minY, targetBounds.maxY)) {
                RotatedBounds rotated = rotatedBoundsZ(closedBounds, pivotX, pivotY, angle);
                Candidate candidate = candidate(rotated, targetBounds);
                if (candidate.distance() < bestDistance) {
                    bestDistance = candidate.distance();
                    best = new SplitRotation(false, (float) pivotX, (float) pivotY, 0.0F, angle,
                        candidate.correctionX(), candidate.correctionY(), candidate.correctionZ(), progress);
                }
            }
        }
        return best == null ? new SplitRotation(false, 0.0F, 0.0F, 0.0F, angle, 0.0F, 0.0F, 0.0F, progress) : best;
    }

    /**
     * The values can repeat, for example a lower half whose closed minY and target minY are both
     * 0; the strict comparison in the search absorbs such repeats.
     */
    private static double[] pivots(double closedMin, double closedMax, double targetMin, double targetMax) {
        return new double[] {closedMin, closedMax, targetMin, targetMax};
    }

    /**
     * The correction on each axis is the mean of the min and max gaps, the shift that moves the
     * rotated box's centre onto the target's centre. The score adds the squared face gaps and the
     * squared correction, so it favours pivots that need less shifting. Worked case: a rotated z
     * range of -1 to 0 against a target of 0 to 1, all else matching, gives correctionZ = 1 and
     * distance 1 + 1 + 1 = 3; an exact fit scores 0.
     */
    private static Candidate candidate(RotatedBounds rotated, AABB target) {
        float correctionX = (float) ((target.minX - rotated.minX + (target.maxX - rotated.maxX)) * 0.5);
        float correctionY = (float) ((target.minY - rotated.minY + (target.maxY - rotated.maxY)) * 0.5);
        float correctionZ = (float) ((target.minZ - rotated.minZ + (target.maxZ - rotated.maxZ)) * 0.5);
        double dMinX = rotated.minX - target.minX;
        double dMaxX = rotated.maxX - target.maxX;
        double dMinY = rotated.minY - target.minY;
        double dMaxY = rotated.maxY - target.maxY;
        double dMinZ = rotated.minZ - target.minZ;
        double dMaxZ = rotated.maxZ - target.maxZ;
        double correctionDistance = correctionX * correctionX + correctionY * correctionY + correctionZ * correctionZ;
        double distance = dMinX * dMinX + dMaxX * dMaxX + dMinY * dMinY + dMaxY * dMaxY
            + dMinZ * dMinZ + dMaxZ * dMaxZ + correctionDistance;
        return new Candidate(correctionX, correctionY, correctionZ, distance);
    }

    /**
     * Turns all eight corners about the X-parallel line through (pivotY, pivotZ) and returns their
     * axis-aligned bounds. With an angle of 90, sin is 1 and cos is 0, so a corner 1 above the
     * pivot moves to 1 along +Z from it. X is unchanged.
     */
    private static RotatedBounds rotatedBoundsX(AABB box, double pivotY, double pivotZ, double angleDegrees) {
        double radians = Math.toRadians(angleDegrees);
        double sin = Math.sin(radians);
        double cos = Math.cos(radians);
        double[] xs = {box.minX, box.maxX};
        double[] ys = {box.minY, box.maxY};
        double[] zs = {box.minZ, box.maxZ};
        BoundsBuilder builder = new BoundsBuilder();
        for (double x : xs) {
            for (double y : ys) {
                for (double z : zs) {
                    double localY = y - pivotY;
                    double localZ = z - pivotZ;
                    double rotatedY = pivotY + localY * cos - localZ * sin;
                    double rotatedZ = pivotZ + localY * sin + localZ * cos;
                    builder.include(x, rotatedY, rotatedZ);
                }
            }
        }
        return builder.build();
    }

    /**
     * Same as rotatedBoundsX, but in the X–Y plane about the Z-parallel line through (pivotX,
     * pivotY); Z is unchanged.
     */
    private static RotatedBounds rotatedBoundsZ(AABB box, double pivotX, double pivotY, double angleDegrees) {
        double radians = Math.toRadians(angleDegrees);
        double sin = Math.sin(radians);
        double cos = Math.cos(radians);
        double[] xs = {box.minX, box.maxX};
        double[] ys = {box.minY, box.maxY};
        double[] zs = {box.minZ, box.maxZ};
        BoundsBuilder builder = new BoundsBuilder();
        for (double x : xs) {
            for (double y : ys) {
                for (double z : zs) {
                    double localX = x - pivotX;
                    double localY = y - pivotY;
                    double rotatedX = pivotX + localX * cos - localY * sin;
                    double rotatedY = pivotY + localX * sin + localY * cos;
                    builder.include(rotatedX, rotatedY, z);
                }
            }
        }
        return builder.build();
    }

    /**
     * SOUTH and WEST give +90 degrees and NORTH and EAST give -90. Any other value also falls to
     * -90.
     */
    private static float baseAngle(Direction facing) {
        return switch (facing) {
            case SOUTH, WEST -> 90.0F;
            default -> -90.0F;
        };
    }

    /**
     * The correcting shift and the angle are both scaled linearly by progress, so at 0 the pose is
     * unchanged and at 1 the half lands where the pivot search placed it. Read from the last call
     * upward, the half is rotated about the pivot and then shifted.
     */
    private static void applyRotation(PoseStack poseStack, SplitRotation rotation) {
        poseStack.translate(rotation.correctionX() * rotation.progress(), rotation.correctionY() * rotation.progress(), rotation.correctionZ() * rotation.progress());
        if (rotation.axisX()) {
            poseStack.translate(0.0, rotation.pivotY(), rotation.pivotZ());
            poseStack.rotateDegrees(Axis.XP, rotation.angle() * rotation.progress());
            poseStack.translate(0.0, -rotation.pivotY(), -rotation.pivotZ());
            return;
        }

        poseStack.translate(rotation.pivotX(), rotation.pivotY(), 0.0);
        poseStack.rotateDegrees(Axis.ZP, rotation.angle() * rotation.progress());
        poseStack.translate(-rotation.pivotX(), -rotation.pivotY(), 0.0);
    }

    /**
     * axisX selects rotation about X, using pivotY and pivotZ, or about Z, using pivotX and
     * pivotY; the unused pivot is 0. angle and the corrections are the values for a fully open
     * half.
     */
    private record SplitRotation(boolean axisX, float pivotX, float pivotY, float pivotZ, float angle,
        float correctionX, float correctionY, float correctionZ, float progress) {}

    /**
     * One pivot's score: the centring shift and the distance used to rank pivots.
     */
    private record Candidate(float correctionX, float correctionY, float correctionZ, double distance) {}

    private record RotatedBounds(double minX, double maxX, double minY, double maxY, double minZ, double maxZ) {}

    /**
     * Collects the running bounds of the rotated corners. Each rotation method includes eight
     * corners before calling build, so the starting extremes are always replaced.
     */
    private static final class BoundsBuilder {
        /**
         * Minimums start at the largest double and maximums at its negation, so the first included
         * point sets every bound.
         */
        private double minX = Double.MAX_VALUE;
        private double maxX = -Double.MAX_VALUE;
        private double minY = Double.MAX_VALUE;
        private double maxY = -Double.MAX_VALUE;
        private double minZ = Double.MAX_VALUE;
        private double maxZ = -Double.MAX_VALUE;

        private void include(double x, double y, double z) {
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
            minZ = Math.min(minZ, z);
            maxZ = Math.max(maxZ, z);
        }

        private RotatedBounds build() {
            return new RotatedBounds(minX, maxX, minY, maxY, minZ, maxZ);
        }
    }
}
