/*
 * Draws both halves of a door that first swings a quarter turn about its hinge and then slides
 * sideways, each half drawn in its closed pose under a transform built from progress. render reads
 * the facing, hinge side and panel thickness from the lower half and its closed bounds, then for
 * each half pushes a pose, applies the same swing-and-slide transform and passes the half to
 * renderHalf; the upper half is lifted one block first. renderHalf chooses between a camouflage
 * state, a generated custom model and the regular door model. Each half's pose is pushed and
 * popped, so neither transform leaks into the other half or into the caller.
 */
package dev.callazo.malisisdoorsreborn.client.render.door;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.callazo.malisisdoorsreborn.block.door.RotatingDoorBlock;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jetbrains.annotations.Nullable;

public final class RotateSlideDoorRenderHelper {
    private RotateSlideDoorRenderHelper() {}

    /**
     * Progress 0 leaves the identity pose and 1 gives the full quarter turn plus the full slide.
     * Bounds come from the block's static shape with an empty collision context, taken on the
     * forced-closed states.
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
        boolean hingeLeft = lower.getValue(BlockStateProperties.DOOR_HINGE) == DoorHingeSide.LEFT;
        // Thickness is the extent of the lower bounds along the facing axis, for example 0.1875
        // for a three-pixel panel facing north. It sets both the hinge pivot and the slide
        // distance, and the lower value is reused for the upper half.
        float thickness = (float) (facing.getAxis() == Direction.Axis.Z ? lowerBounds.getZsize() : lowerBounds.getXsize());

        poseStack.pushPose();
        applyOriginalRotateSlideTransform(poseStack, facing, hingeLeft, thickness, progress);
        renderHalf(level, lowerPos, closedLower, lowerBounds, doorBlock, factorySettings, lowerCamoState,
            poseStack, collector, packedLight, packedOverlay);
        poseStack.popPose();

        poseStack.pushPose();
        // Lifting by one block puts the upper half's pivot and slide at the same local offsets as
        // the lower half's.
        poseStack.translate(0.0, 1.0, 0.0);
        applyOriginalRotateSlideTransform(poseStack, facing, hingeLeft, thickness, progress);
        renderHalf(level, upperPos, closedUpper, upperBounds, doorBlock, factorySettings, upperCamoState,
            poseStack, collector, packedLight, packedOverlay);
        poseStack.popPose();
    }

    /**
     * Splits progress into two phases: rotateProgress runs 0 to 1 while progress runs 0 to 0.5,
     * and slideProgress runs 0 to 1 while progress runs 0.5 to 1. Worked case with a left hinge,
     * thickness 0.1875 and progress 0.75: angle = -90, slide = 0.8125 × 0.5 = 0.40625, and
     * hingeOffset = 0.5 - 0.09375 = 0.40625.
     */
    private static void applyOriginalRotateSlideTransform(PoseStack poseStack, Direction facing, boolean hingeLeft, float thickness, float progress) {
        float rotateProgress = Math.min(progress * 2.0F, 1.0F);
        float slideProgress = Math.max(progress * 2.0F - 1.0F, 0.0F);
        float hingeOffset = hingeLeft ? 0.5F - thickness * 0.5F : -0.5F + thickness * 0.5F;
        float depthOffset = -0.5F + thickness * 0.5F;
        float angle = (hingeLeft ? -90.0F : 90.0F) * rotateProgress;
        float slide = (hingeLeft ? 1.0F - thickness : -1.0F + thickness) * slideProgress;
        float facingAngle = originalFacingAngle(facing);

        // Read from the last call upward, a vertex is moved to the block centre, turned into a
        // facing-independent frame, slid along that frame's x, swung about the hinge line at
        // (hingeOffset, depthOffset), turned back to the facing and returned to block coordinates.
        poseStack.translate(0.5, 0.0, 0.5);
        poseStack.rotateDegrees(Axis.YP, facingAngle);
        poseStack.translate(hingeOffset, 0.0, depthOffset);
        poseStack.rotateDegrees(Axis.YP, angle);
        poseStack.translate(-hingeOffset, 0.0, -depthOffset);
        poseStack.translate(slide, 0.0, 0.0);
        poseStack.rotateDegrees(Axis.YP, -facingAngle);
        poseStack.translate(-0.5, 0.0, -0.5);
    }

    /**
     * Gives the yaw of the local frame. SOUTH, and any value not listed, falls to 0.
     */
    private static float originalFacingAngle(Direction facing) {
        return switch (facing) {
            case NORTH -> 180.0F;
            case WEST -> -90.0F;
            case EAST -> 90.0F;
            default -> 0.0F;
        };
    }

    private static void renderHalf(
        Level level,
        BlockPos pos,
        BlockState closedState,
        AABB bounds,
        RotatingDoorBlock doorBlock,
        DoorFactorySettings factorySettings,
        @Nullable BlockState camoState,
        PoseStack poseStack,
        SubmitNodeCollector collector,
        int packedLight,
        int packedOverlay
    ) {
        // A camouflage state takes priority over both model paths and is drawn inside the half's
        // closed bounds.
        if (camoState != null) {
            RotatingDoorBlockEntityRenderer.renderCamoHalf(level, pos, bounds, camoState, poseStack, collector, packedOverlay);
            return;
        }

        // Factory doors with a generated model go to their own renderer, which is the only path
        // here that receives packedLight.
        if (RotatingDoorBlockEntityRenderer.usesGeneratedCustomModel(factorySettings)) {
            CustomFactoryDoorRenderer.renderRotatingHalf(level, closedState, pos, bounds, factorySettings, poseStack, collector, packedLight);
            return;
        }

    // The model is always drawn in its closed state; the motion comes from the pose transform.
    RotatingDoorBlockEntityRenderer.renderHalf(
        level,
          RotatingDoorBlockEntityRenderer.visualState(closedState, factorySettings),
            pos,
            RotatingDoorBlockEntityRenderer.renderLayerFor(doorBlock, factorySettings),
            poseStack,
            collector,
            packedOverlay,
            false
        );
    }
}
