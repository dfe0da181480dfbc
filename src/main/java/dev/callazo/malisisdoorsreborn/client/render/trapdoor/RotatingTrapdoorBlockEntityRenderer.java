/*
 * Draws an animated trapdoor block entity in two stages: extractRenderState captures a snapshot of
 * the level, block, swing progress, swing transform and camouflage state, and submit turns that
 * snapshot into geometry. The swing is worked out from shapes alone: the closed and open static
 * shapes are compared, every box edge is tried as a hinge around the X or Z axis at ±90°, and the
 * best fit plus a leftover sliding correction is kept. Both stages scale the rotation and
 * correction by progress. The closed-state geometry is what gets drawn, either as a
 * camouflage-textured box or as the block's own model quads. Any field left null by extraction
 * makes submit draw nothing.
 */
package dev.callazo.malisisdoorsreborn.client.render.trapdoor;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.callazo.malisisdoorsreborn.block.trapdoor.RotatingTrapdoorBlock;
import dev.callazo.malisisdoorsreborn.blockentity.trapdoor.RotatingTrapdoorBlockEntity;
import dev.callazo.malisisdoorsreborn.client.render.MdrRenderColours;
import dev.callazo.malisisdoorsreborn.client.render.camo.MdrCamoFaceMaterials;
import dev.callazo.malisisdoorsreborn.client.render.camo.MdrCamoLighting;
import dev.callazo.malisisdoorsreborn.client.render.door.RotatingDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.common.camo.MdrCamoState;
import dev.callazo.malisisdoorsreborn.door.DoorRenderLayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3fc;

public final class RotatingTrapdoorBlockEntityRenderer
    implements BlockEntityRenderer<RotatingTrapdoorBlockEntity, RotatingTrapdoorBlockEntityRenderer.RotatingTrapdoorRenderState> {

    // Small vertical offset applied to the rendered trapdoor; its sign flips for top-half trapdoors.
    private static final float DEPTH_BIAS = -0.000625f;

    // Fraction of the directional shading kept when softening vanilla-style trapdoor quads.
    private static final float VANILLA_TRAPDOOR_SHADE_STRENGTH = 0.75f;

    /**
     * Holds no state of its own; everything a frame needs travels in the render state.
     */
    public RotatingTrapdoorBlockEntityRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public @NotNull AABB getRenderBoundingBox(@NotNull RotatingTrapdoorBlockEntity be) {
        // The block's unit cell grown by one block on every side, giving a 3×3×3 region from pos-1
        // to pos+2, so a leaf that swings out of its own cell still falls inside the bounds.
        BlockPos pos = be.getBlockPos();
        return new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1.0, pos.getY() + 1.0, pos.getZ() + 1.0).inflate(1.0);
    }

    @Override
    public @NotNull RotatingTrapdoorRenderState createRenderState() {
        // Starts with every field null, which submit treats as nothing to draw until extraction
        // fills it.
        return new RotatingTrapdoorRenderState();
    }

    @Override
    public void extractRenderState(
        @NotNull RotatingTrapdoorBlockEntity be,
        @NotNull RotatingTrapdoorRenderState renderState,
        float partialTick,
        @NotNull Vec3 cameraPos,
        @Nullable ModelFeatureRenderer.CrumblingOverlay crumblingOverlay
    ) {
        BlockEntityRenderer.super.extractRenderState(be, renderState, partialTick, cameraPos, crumblingOverlay);
        // The state object may be reused, so it is wiped before any early return; otherwise a
        // previous block's level, position and transform could be drawn here.
        renderState.clear();

        Level level = be.getLevel();
        if (level == null) {
            return;
        }

        BlockPos pos = be.getBlockPos();
        // Reads the live state at the position; if the block there is no longer a
        // RotatingTrapdoorBlock, the fields stay null and submit draws nothing.
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof RotatingTrapdoorBlock trapdoorBlock)) {
            return;
        }

        renderState.level = level;
        renderState.pos = pos;
        renderState.state = state;
        renderState.trapdoorBlock = trapdoorBlock;
        // Progress multiplies both the angle and the correction later, so 0 gives the plain closed
        // pose.
        renderState.progress = be.getSwing(partialTick);
        // Recomputed on every extraction from the current closed and open shapes rather than
        // stored on the block entity.
        renderState.transform = swingTransformFor(level, pos, state, trapdoorBlock);
        renderState.camoState = resolveCamoState(level, pos, state, trapdoorBlock, be);
    }

    @Override
    public void submit(
        @NotNull RotatingTrapdoorRenderState renderState,
        @NotNull PoseStack poseStack,
        @NotNull SubmitNodeCollector collector,
        @NotNull CameraRenderState cameraState
    ) {
        // camoState is left out of this check because null there is a normal case that selects the
        // model path.
        if (renderState.level == null || renderState.pos == null || renderState.state == null
            || renderState.trapdoorBlock == null || renderState.transform == null) {
            return;
        }

        Level level = renderState.level;
        BlockPos pos = renderState.pos;
        BlockState state = renderState.state;
        RotatingTrapdoorBlock trapdoorBlock = renderState.trapdoorBlock;
        float progress = renderState.progress;
        SwingTransform transform = renderState.transform;

        // Paired with the pop at the end, so the swing and bias never leak into later renders that
        // share this stack.
        poseStack.pushPose();
        // Pose operations compose so the pivot rotation applied below acts on vertices first and
        // this shift afterwards, the same order candidate uses when it measures the correction
        // after rotating.
        poseStack.translate(
            transform.correctionX() * progress,
            transform.correctionY() * progress,
            transform.correctionZ() * progress
        );
        transform.apply(poseStack, progress);

        // Top-half trapdoors are biased downwards, all others upwards.
        double yBias = Math.abs(DEPTH_BIAS);
        // hasProperty guards blocks without a HALF property, which keep the upward bias.
        if (state.hasProperty(BlockStateProperties.HALF) && state.getValue(BlockStateProperties.HALF) == Half.TOP) {
            yBias = -Math.abs(DEPTH_BIAS);
        }
        poseStack.translate(0.0, yBias, 0.0);

        poseStack.pushPose();
        // The open pose comes only from the transform, so the closed shape is what must be drawn;
        // drawing the open model would rotate an already open leaf.
        BlockState closedState = forceClosed(state);
        if (renderState.camoState != null) {
            // The camouflage box fills exactly the bounds of the closed static shape.
            AABB bounds = trapdoorBlock.getStaticShape(closedState, level, pos, CollisionContext.empty()).bounds();
            renderCamoTrapdoor(level, pos, bounds, renderState.camoState, poseStack, collector, OverlayTexture.NO_OVERLAY);
        } else {
            // The descriptor picks the render layer and whether the softened directional shading
            // is applied.
            renderInWorld(level, closedState, pos, trapdoorBlock.descriptor().renderLayer(),
                trapdoorBlock.descriptor().usesVanillaStyleQuadShading(), poseStack, collector, OverlayTexture.NO_OVERLAY);
        }
        poseStack.popPose();

        poseStack.popPose();
    }

    /**
     * Always returns true.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    private static void renderCamoTrapdoor(
        Level level,
        BlockPos pos,
        AABB bounds,
        BlockState camoState,
        PoseStack poseStack,
        SubmitNodeCollector collector,
        int packedOverlay
    ) {
        // Materials are resolved here, outside the geometry callback, and the lambda captures them
        // along with the bounds narrowed to floats.
        MdrCamoFaceMaterials materials = MdrCamoFaceMaterials.resolve(level, pos, camoState, RenderTypes.cutoutMovingBlock());
        collector.submitCustomGeometry(
            poseStack,
            RenderTypes.cutoutMovingBlock(),
            (pose, vertexConsumer) -> renderCamoBox(level, pos, pose, vertexConsumer, materials, packedOverlay,
                (float) bounds.minX, (float) bounds.minY, (float) bounds.minZ,
                (float) bounds.maxX, (float) bounds.maxY, (float) bounds.maxZ)
        );
    }

    /**
     * Emits a six-sided box. The four side faces, the thin edges of a closed trapdoor, use
     * FULL_U_EDGE_V and THIN_EDGE lighting; the top and bottom use the whole sprite with
     * BROAD_FACE lighting. Each face lists its corners bottom-left, bottom-right, top-right,
     * top-left as seen from outside; for SOUTH at z=maxZ that is (minX,minY), (maxX,minY),
     * (maxX,maxY), (minX,maxY).
     */
    private static void renderCamoBox(
        Level level,
        BlockPos pos,
        PoseStack.Pose pose,
        VertexConsumer vertexConsumer,
        MdrCamoFaceMaterials materials,
        int packedOverlay,
        float minX,
        float minY,
        float minZ,
        float maxX,
        float maxY,
        float maxZ
    ) {
        MdrCamoLighting.Bounds camoBounds = new MdrCamoLighting.Bounds(minX, minY, minZ, maxX, maxY, maxZ);
        emitCamoFace(level, pos, pose, vertexConsumer, materials, packedOverlay, Direction.SOUTH, UvMode.FULL_U_EDGE_V,
            minX, minY, maxZ, maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ, camoBounds, MdrCamoLighting.LightingMode.THIN_EDGE);
        emitCamoFace(level, pos, pose, vertexConsumer, materials, packedOverlay, Direction.NORTH, UvMode.FULL_U_EDGE_V,
            maxX, minY, minZ, minX, minY, minZ, minX, maxY, minZ, maxX, maxY, minZ, camoBounds, MdrCamoLighting.LightingMode.THIN_EDGE);
        emitCamoFace(level, pos, pose, vertexConsumer, materials, packedOverlay, Direction.EAST, UvMode.FULL_U_EDGE_V,
            maxX, minY, maxZ, maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, camoBounds, MdrCamoLighting.LightingMode.THIN_EDGE);
        emitCamoFace(level, pos, pose, vertexConsumer, materials, packedOverlay, Direction.WEST, UvMode.FULL_U_EDGE_V,
            minX, minY, minZ, minX, minY, maxZ, minX, maxY, maxZ, minX, maxY, minZ, camoBounds, MdrCamoLighting.LightingMode.THIN_EDGE);
        emitCamoFace(level, pos, pose, vertexConsumer, materials, packedOverlay, Direction.UP, UvMode.FULL,
            minX, maxY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ, minX, maxY, minZ, camoBounds, MdrCamoLighting.LightingMode.BROAD_FACE);
        emitCamoFace(level, pos, pose, vertexConsumer, materials, packedOverlay, Direction.DOWN, UvMode.FULL,
            minX, minY, minZ, maxX, minY, minZ, maxX, minY, maxZ, minX, minY, maxZ, camoBounds, MdrCamoLighting.LightingMode.BROAD_FACE);
    }

    private static void emitCamoFace(
        Level level,
        BlockPos pos,
        PoseStack.Pose pose,
        VertexConsumer vertexConsumer,
        MdrCamoFaceMaterials materials,
        int packedOverlay,
        Direction direction,
        UvMode uvMode,
        float x1,
        float y1,
        float z1,
        float x2,
        float y2,
        float z2,
        float x3,
        float y3,
        float z3,
        float x4,
        float y4,
        float z4,
        MdrCamoLighting.Bounds bounds,
        MdrCamoLighting.LightingMode lightingMode
    ) {
        // The normal is the face's unit step in block space; setNormal later runs it through the
        // pose so it turns with the swing.
        int normalX = direction.getStepX();
        int normalY = direction.getStepY();
        int normalZ = direction.getStepZ();

        // One full quad is emitted per layer for this face, each with its own sprite UVs and
        // colour; an empty list emits nothing for the face.
        for (MdrCamoFaceMaterials.Layer layer : materials.layers(direction)) {
            float u0 = uvMode.u0(layer);
            float u1 = uvMode.u1(layer);
            float v0 = uvMode.v0(layer);
            float v1 = uvMode.v1(layer);
            int colour = layer.colour();
            // Light and colour are worked out separately at each corner from the box bounds and
            // lighting mode, so shading can vary across the face.
            MdrCamoLighting.VertexLight light1 = MdrCamoLighting.vertexLight(level, pos, direction, true, colour, bounds, lightingMode, x1, y1, z1);
            MdrCamoLighting.VertexLight light2 = MdrCamoLighting.vertexLight(level, pos, direction, true, colour, bounds, lightingMode, x2, y2, z2);
            MdrCamoLighting.VertexLight light3 = MdrCamoLighting.vertexLight(level, pos, direction, true, colour, bounds, lightingMode, x3, y3, z3);
            MdrCamoLighting.VertexLight light4 = MdrCamoLighting.vertexLight(level, pos, direction, true, colour, bounds, lightingMode, x4, y4, z4);

            // Corners 1 and 2 get v1 and corners 3 and 4 get v0, which with the corner order above
            // keeps the texture upright with u0 on the left.
            emitCamoVertex(pose, vertexConsumer, light1.packedLight(), packedOverlay, light1.red(), light1.green(), light1.blue(), normalX, normalY, normalZ, x1, y1, z1, u0, v1);
            emitCamoVertex(pose, vertexConsumer, light2.packedLight(), packedOverlay, light2.red(), light2.green(), light2.blue(), normalX, normalY, normalZ, x2, y2, z2, u1, v1);
            emitCamoVertex(pose, vertexConsumer, light3.packedLight(), packedOverlay, light3.red(), light3.green(), light3.blue(), normalX, normalY, normalZ, x3, y3, z3, u1, v0);
            emitCamoVertex(pose, vertexConsumer, light4.packedLight(), packedOverlay, light4.red(), light4.green(), light4.blue(), normalX, normalY, normalZ, x4, y4, z4, u0, v0);
        }
    }

    private static void emitCamoVertex(
        PoseStack.Pose pose,
        VertexConsumer vertexConsumer,
        int packedLight,
        int packedOverlay,
        int red,
        int green,
        int blue,
        int normalX,
        int normalY,
        int normalZ,
        float x,
        float y,
        float z,
        float u,
        float v
    ) {
        // Alpha is fixed at 255; transparency can only come from the texture.
        vertexConsumer.addVertex(pose, x, y, z)
            .setColor(red, green, blue, 255)
            .setUv(u, v)
            .setOverlay(packedOverlay)
            .setLight(packedLight)
            .setNormal(pose, normalX, normalY, normalZ);
    }

    /**
     * Returns null when the descriptor does not use camouflage. Otherwise a valid stored camo
     * state wins, then the block behind the trapdoor is sampled; if neither passes
     * isValidCamoState the result is null and submit falls back to the model.
     */
    private static BlockState resolveCamoState(
        Level level,
        BlockPos pos,
        BlockState state,
        RotatingTrapdoorBlock trapdoorBlock,
        RotatingTrapdoorBlockEntity be
    ) {
        if (!trapdoorBlock.descriptor().camo()) {
            return null;
        }

        BlockState explicitCamoState = be.camoState();
        if (explicitCamoState != null && MdrCamoState.isValidCamoState(explicitCamoState, state)) {
            return explicitCamoState;
        }

        Direction attachmentSide = attachmentSampleSide(state);
        BlockPos samplePos = pos.relative(attachmentSide);
        BlockState sampleState = level.getBlockState(samplePos);
        return MdrCamoState.isValidCamoState(sampleState, state) ? sampleState : null;
    }

    private static Direction attachmentSampleSide(BlockState state) {
        // Requires HORIZONTAL_FACING, since getValue throws for an absent property; a trapdoor
        // facing north samples the block to its south.
        return state.getValue(BlockStateProperties.HORIZONTAL_FACING).getOpposite();
    }

    /**
     * Example: closed box (0,0,0)-(1,0.1875,1) and open box (0,0,0.8125)-(1,1,1). Pivot y=0, z=1
     * at +90° rotates the closed box to y 0..1, z 1..1.1875, so correctionZ is -0.1875 and
     * distance is 3×0.1875² = 0.10546875. No candidate scores lower; equal later scores do not
     * replace it because the test is strictly less-than, so the leaf turns about that edge and
     * slides back 0.1875.
     */
    private static SwingTransform swingTransformFor(
        Level level,
        BlockPos pos,
        BlockState state,
        RotatingTrapdoorBlock trapdoorBlock
    ) {
        // setValue is called without a hasProperty check, so the state must carry OPEN.
        BlockState closedState = state.setValue(BlockStateProperties.OPEN, false);
        BlockState openState = state.setValue(BlockStateProperties.OPEN, true);
        AABB closedBox = trapdoorBlock.getStaticShape(closedState, level, pos, CollisionContext.empty()).bounds();
        AABB openBox = trapdoorBlock.getStaticShape(openState, level, pos, CollisionContext.empty()).bounds();

        SwingTransform best = null;
        double bestDistance = Double.MAX_VALUE;

        // Try every box edge as a hinge pivot with both swing directions and keep the closest match to the open shape.
        double[] xPivots = pivots(closedBox.minX, closedBox.maxX, openBox.minX, openBox.maxX);
        double[] yPivots = pivots(closedBox.minY, closedBox.maxY, openBox.minY, openBox.maxY);
        double[] zPivots = pivots(closedBox.minZ, closedBox.maxZ, openBox.minZ, openBox.maxZ);
        double[] angles = {90.0, -90.0};

        // Axis X candidates: the hinge line runs along X through each (y, z) pair, so x pivots are
        // not needed here.
        for (double y : yPivots) {
            for (double z : zPivots) {
                for (double angle : angles) {
                    RotatedBounds bounds = rotatedBoundsX(closedBox, y, z, angle);
                    Candidate candidate = candidate(bounds, openBox);
                    if (candidate.distance() < bestDistance) {
                        bestDistance = candidate.distance();
                        best = new SwingTransform(AxisChoice.X, angle, 0.0f, (float) y, (float) z,
                            candidate.correctionX(), candidate.correctionY(), candidate.correctionZ());
                    }
                }
            }
        }

        // Axis Z candidates: the hinge line runs along Z through each (x, y) pair.
        for (double x : xPivots) {
            for (double y : yPivots) {
                for (double angle : angles) {
                    RotatedBounds bounds = rotatedBoundsZ(closedBox, x, y, angle);
                    Candidate candidate = candidate(bounds, openBox);
                    if (candidate.distance() < bestDistance) {
                        bestDistance = candidate.distance();
                        best = new SwingTransform(AxisChoice.Z, angle, (float) x, (float) y, 0.0f,
                            candidate.correctionX(), candidate.correctionY(), candidate.correctionZ());
                    }
                }
            }
        }

        // Falls back to an identity transform with angle 0 if no candidate scored below
        // Double.MAX_VALUE.
        return best == null ? new SwingTransform(AxisChoice.X, 0.0, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f) : best;
    }

    /**
     * Values can repeat (both mins are often 0); repeats are simply scored twice and cannot
     * displace the first equal result.
     */
    private static double[] pivots(double closedMin, double closedMax, double openMin, double openMax) {
        return new double[] {closedMin, closedMax, openMin, openMax};
    }

    /**
     * Each correction is the mean of the min and max offsets, which is the shift from the rotated
     * box's centre to the target's centre along that axis.
     */
    private static Candidate candidate(RotatedBounds rotated, AABB target) {
        float correctionX = (float) (((target.minX - rotated.minX()) + (target.maxX - rotated.maxX())) * 0.5);
        float correctionY = (float) (((target.minY - rotated.minY()) + (target.maxY - rotated.maxY())) * 0.5);
        float correctionZ = (float) (((target.minZ - rotated.minZ()) + (target.maxZ - rotated.maxZ())) * 0.5);

        // Score combines the bounds mismatch with the size of the correction still needed.
        double dMinX = rotated.minX() - target.minX;
        double dMaxX = rotated.maxX() - target.maxX;
        double dMinY = rotated.minY() - target.minY;
        double dMaxY = rotated.maxY() - target.maxY;
        double dMinZ = rotated.minZ() - target.minZ;
        double dMaxZ = rotated.maxZ() - target.maxZ;
        // Adding the squared correction makes a candidate that needs less sliding win when bounds
        // mismatches are otherwise equal.
        double correctionDistance = (correctionX * correctionX) + (correctionY * correctionY) + (correctionZ * correctionZ);
        double distance = (dMinX * dMinX) + (dMaxX * dMaxX) + (dMinY * dMinY) + (dMaxY * dMaxY)
            + (dMinZ * dMinZ) + (dMaxZ * dMaxZ) + correctionDistance;
        return new Candidate(correctionX, correctionY, correctionZ, distance);
    }

    /**
     * Rotates all eight corners about the line parallel to X through (pivotY, pivotZ) and returns
     * their enclosing box; x is unchanged. Positive angles turn +Y toward +Z, the right-handed
     * sense also used by Axis.XP in SwingTransform.apply, so the scored pose is the pose that is
     * drawn.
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
     * Same as rotatedBoundsX but about a line parallel to Z through (pivotX, pivotY); positive
     * angles turn +X toward +Y, matching Axis.ZP, and z is unchanged.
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
     * States without OPEN are returned unchanged.
     */
    private static BlockState forceClosed(BlockState state) {
        return state.hasProperty(BlockStateProperties.OPEN)
            ? state.setValue(BlockStateProperties.OPEN, false)
            : state;
    }

    /**
     * Light is sampled once at the block position and applied to every vertex, so the leaf is lit
     * flat. Unculled quads (null direction) are emitted first, then every direction's quads, with
     * no neighbour culling since the leaf moves out of its cell. An empty part list submits
     * nothing.
     */
    private static void renderInWorld(
        Level level,
        BlockState state,
        BlockPos pos,
        DoorRenderLayer renderLayer,
        boolean shadeQuads,
        PoseStack poseStack,
        SubmitNodeCollector collector,
        int packedOverlay
    ) {
        RenderType renderType = renderTypeFor(renderLayer);
        int packedLight = LightCoordsUtil.getLightCoords(level, pos);
        List<BlockStateModelPart> parts = modelParts(level, pos, state);

        if (parts.isEmpty()) {
            return;
        }

        collector.submitCustomGeometry(
            poseStack,
            renderType,
            (pose, vertexConsumer) -> {
                emitModelParts(level, parts, null, pose, vertexConsumer, packedLight, packedOverlay, shadeQuads);
                for (Direction direction : Direction.values()) {
                    emitModelParts(level, parts, direction, pose, vertexConsumer, packedLight, packedOverlay, shadeQuads);
                }
            }
        );
    }

    private static RenderType renderTypeFor(DoorRenderLayer renderLayer) {
        // Any layer other than TRANSLUCENT is drawn as cutout.
        return renderLayer == DoorRenderLayer.TRANSLUCENT
            ? RenderTypes.translucentMovingBlock()
            : RenderTypes.cutoutMovingBlock();
    }

    private static void emitModelParts(
        Level level,
        List<BlockStateModelPart> parts,
        @Nullable Direction direction,
        PoseStack.Pose pose,
        VertexConsumer vertexConsumer,
        int packedLight,
        int packedOverlay,
        boolean shadeQuads
    ) {
        for (BlockStateModelPart part : parts) {
            emitQuads(level, part.getQuads(direction), pose, vertexConsumer, packedLight, packedOverlay, shadeQuads);
        }
    }

    private static void emitQuads(
        Level level,
        List<BakedQuad> quads,
        PoseStack.Pose pose,
        VertexConsumer vertexConsumer,
        int packedLight,
        int packedOverlay,
        boolean shadeQuads
    ) {
        // A null or empty quad list is skipped.
        if (quads == null || quads.isEmpty()) {
            return;
        }

        for (BakedQuad quad : quads) {
            Direction normal = quad.direction();
            // Shade is taken from the quad's model-space direction, not its rotated one, so a
            // quad's brightness stays fixed while the leaf swings; with shading off the colour is
            // opaque white.
            int flatColour = shadeQuads ? softenedVanillaTrapdoorColour(level, normal, true) : 0xFFFFFFFF;
            int red = MdrRenderColours.red(flatColour);
            int green = MdrRenderColours.green(flatColour);
            int blue = MdrRenderColours.blue(flatColour);
            float normalX = normal.getStepX();
            float normalY = normal.getStepY();
            float normalZ = normal.getStepZ();

            for (int i = 0; i < 4; i++) {
                Vector3fc position = quad.position(i);
                long packedUv = quad.packedUV(i);
                // The packed UV holds u's float bits in the high 32 bits and v's in the low 32.
                float u = Float.intBitsToFloat((int) (packedUv >>> 32));
                float v = Float.intBitsToFloat((int) packedUv);
                vertexConsumer
                    .addVertex(pose.pose(), position.x(), position.y(), position.z())
                    .setColor(red, green, blue, 255)
                    .setUv(u, v)
                    .setOverlay(packedOverlay)
                    .setUv2(packedLight & 0xFFFF, packedLight >> 16)
                    .setNormal(pose, normalX, normalY, normalZ);
            }
        }
    }

    private static List<BlockStateModelPart> modelParts(Level level, BlockPos pos, BlockState state) {
        // A level that is not a BlockAndTintGetter yields no parts, and renderInWorld then draws
        // nothing.
        if (!(level instanceof BlockAndTintGetter tintLevel)) {
            return List.of();
        }

        List<BlockStateModelPart> parts = new ArrayList<>();
        Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(state).collectParts(
            tintLevel,
            pos,
            state,
            RandomSource.create(state.getSeed(pos)),
            parts
        );
        return parts;
    }

    private static int softenedVanillaTrapdoorColour(Level level, Direction direction, boolean shade) {
        // Starts from opaque white shaded for the direction, then pulls each channel back toward
        // 255.
        int shadedColour = MdrRenderColours.shadedColour(level, direction, shade, 0xFFFFFFFF);
        int red = softenShadeComponent(MdrRenderColours.red(shadedColour));
        int green = softenShadeComponent(MdrRenderColours.green(shadedColour));
        int blue = softenShadeComponent(MdrRenderColours.blue(shadedColour));
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }

    private static int softenShadeComponent(int component) {
        // Keeps 75% of the darkening: a channel of 200 becomes 255 - 55×0.75 = 213.75, rounded to
        // 214; 255 stays 255 and 0 becomes 63.75, rounded to 64.
        float softened = 255.0f - ((255.0f - component) * VANILLA_TRAPDOOR_SHADE_STRENGTH);
        return Math.max(0, Math.min(255, Math.round(softened)));
    }

    /**
     * A hinge chosen by swingTransformFor. For axis X pivotX is always 0 and unused; for axis Z
     * pivotZ is always 0 and unused.
     */
    private record SwingTransform(
        AxisChoice axis,
        double angleDegrees,
        float pivotX,
        float pivotY,
        float pivotZ,
        float correctionX,
        float correctionY,
        float correctionZ
    ) {
        /**
         * Moving to the pivot, rotating and moving back turns the pose about the hinge line rather
         * than the origin; progress 0 gives no rotation.
         */
        private void apply(PoseStack poseStack, float progress) {
            if (axis == AxisChoice.X) {
                poseStack.translate(0.0, pivotY, pivotZ);
                poseStack.rotateDegrees(Axis.XP, (float) (angleDegrees * progress));
                poseStack.translate(0.0, -pivotY, -pivotZ);
                return;
            }

            poseStack.translate(pivotX, pivotY, 0.0);
            poseStack.rotateDegrees(Axis.ZP, (float) (angleDegrees * progress));
            poseStack.translate(-pivotX, -pivotY, 0.0);
        }
    }

    /**
     * How a camouflage face picks its texture coordinates: FULL spans the whole sprite, while
     * FULL_U_EDGE_V spans the whole width but only the band between positions 0 and 3 as mapped by
     * RotatingDoorBlockEntityRenderer.atlasV.
     */
    private enum UvMode {
        FULL {
            @Override
            float u0(MdrCamoFaceMaterials.Layer layer) {
                return layer.sprite().getU0();
            }

            @Override
            float u1(MdrCamoFaceMaterials.Layer layer) {
                return layer.sprite().getU1();
            }

            @Override
            float v0(MdrCamoFaceMaterials.Layer layer) {
                return layer.sprite().getV0();
            }

            @Override
            float v1(MdrCamoFaceMaterials.Layer layer) {
                return layer.sprite().getV1();
            }
        },
        FULL_U_EDGE_V {
            @Override
            float u0(MdrCamoFaceMaterials.Layer layer) {
                return layer.sprite().getU0();
            }

            @Override
            float u1(MdrCamoFaceMaterials.Layer layer) {
                return layer.sprite().getU1();
            }

            @Override
            float v0(MdrCamoFaceMaterials.Layer layer) {
                return RotatingDoorBlockEntityRenderer.atlasV(layer.sprite(), 0.0f);
            }

            @Override
            float v1(MdrCamoFaceMaterials.Layer layer) {
                return RotatingDoorBlockEntityRenderer.atlasV(layer.sprite(), 3.0f);
            }
        };

        abstract float u0(MdrCamoFaceMaterials.Layer layer);
        abstract float u1(MdrCamoFaceMaterials.Layer layer);
        abstract float v0(MdrCamoFaceMaterials.Layer layer);
        abstract float v1(MdrCamoFaceMaterials.Layer layer);
    }

    /**
     * Which rotation axis the chosen hinge runs along; swing is only ever tried around X or Z.
     */
    private enum AxisChoice {
        X,
        Z
    }

    /**
     * Enclosing box of rotated corners, kept as doubles so candidate scoring avoids float
     * rounding.
     */
    private record RotatedBounds(
        double minX,
        double maxX,
        double minY,
        double maxY,
        double minZ,
        double maxZ
    ) {
    }

    /**
     * A scored hinge try: the centre-to-centre shift still needed, and its distance, where lower
     * is better.
     */
    private record Candidate(float correctionX, float correctionY, float correctionZ, double distance) {
    }

    /**
     * Bounds start inverted so the first include sets every field; build before any include would
     * give an inverted box, but both callers include eight corners first.
     */
    private static final class BoundsBuilder {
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

    /**
     * Per-frame snapshot filled by extractRenderState and read by submit; clear must run before
     * each fill because the object can be reused.
     */
    public static final class RotatingTrapdoorRenderState extends BlockEntityRenderState {
        private Level level;
        private BlockPos pos;
        private BlockState state;
        private RotatingTrapdoorBlock trapdoorBlock;
        private BlockState camoState;
        private SwingTransform transform;
        /**
         * Zero means the closed pose.
         */
        private float progress;

        private void clear() {
            this.level = null;
            this.pos = null;
            this.state = null;
            this.trapdoorBlock = null;
            this.camoState = null;
            this.transform = null;
            this.progress = 0.0f;
        }
    }
}
