/*
 * Draws the two halves of a rotating door while they spin and shrink away as progress goes from 0
 * to 1. Both halves are forced closed, and their static shapes are taken with an empty collision
 * context. Each half then gets its own pose push: the upper half is lifted one block, and the same
 * spin-and-scale transform is applied about that half's own centre. renderHalf picks the camo,
 * generated custom model or standard model path, delegating to RotatingDoorBlockEntityRenderer or
 * CustomFactoryDoorRenderer.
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

public final class SpinningDoorRenderHelper {
    private SpinningDoorRenderHelper() {
    }

    public static void render(Level level, BlockPos lowerPos, BlockPos upperPos, BlockState lower, BlockState upper,
                              RotatingDoorBlock doorBlock, DoorFactorySettings factorySettings,
                              @Nullable BlockState lowerCamoState, @Nullable BlockState upperCamoState,
                              float progress, PoseStack poseStack, SubmitNodeCollector collector,
                              int packedLight, int packedOverlay) {
        // Closed states are used for both shapes and models, so the transform alone shows the
        // animation.
        BlockState closedLower = RotatingDoorBlockEntityRenderer.forceClosed(lower);
        BlockState closedUpper = RotatingDoorBlockEntityRenderer.forceClosed(upper);
        AABB lowerBounds = doorBlock.getStaticShape(closedLower, level, lowerPos, CollisionContext.empty()).bounds();
        AABB upperBounds = doorBlock.getStaticShape(closedUpper, level, upperPos, CollisionContext.empty()).bounds();
        Direction facing = lower.getValue(BlockStateProperties.HORIZONTAL_FACING);
        boolean hingeLeft = lower.getValue(BlockStateProperties.DOOR_HINGE) == DoorHingeSide.LEFT;

        poseStack.pushPose();
        // Applied to each half separately, so each spins about the middle of its own block rather
        // than about the middle of the whole door.
        applyOriginalSpinningTransform(poseStack, facing, hingeLeft, progress);
        renderHalf(level, lowerPos, closedLower, lowerBounds, doorBlock, factorySettings, lowerCamoState,
                poseStack, collector, packedLight, packedOverlay);
        poseStack.popPose();

        poseStack.pushPose();
        poseStack.translate(0.0D, 1.0D, 0.0D);
        applyOriginalSpinningTransform(poseStack, facing, hingeLeft, progress);
        renderHalf(level, upperPos, closedUpper, upperBounds, doorBlock, factorySettings, upperCamoState,
                poseStack, collector, packedLight, packedOverlay);
        poseStack.popPose();
    }

    // Spins the half two full turns around the facing-relative Z axis while shrinking it to nothing
    private static void applyOriginalSpinningTransform(PoseStack poseStack, Direction facing,
                                                       boolean hingeLeft, float progress) {
        // The hinge side picks the spin direction. At progress 0.25 the angle is 720 * 0.75 = 540
        // and the scale is 0.75. At progress 1 the angle is 0 and the scale is 0, so the half
        // collapses to a point. At progress 0 the two full turns look the same as no turn.
        float originalAngle = hingeLeft ? 720.0F : -720.0F;
        float angle = originalAngle * (1.0F - progress);
        float scale = 1.0F - progress;
        float pivotY = 0.5F;
        float facingAngle = originalFacingAngle(facing);

        // Move to the block centre and turn into the facing's frame, so the Z spin is relative to
        // the facing. Lift to mid-height, spin and scale there, then undo each step in reverse so
        // block-local model coordinates still line up. Scaling therefore shrinks toward (0.5, 0.5,
        // 0.5) of the half.
        poseStack.translate(0.5D, 0.0D, 0.5D);
        poseStack.rotateDegrees(Axis.YP, facingAngle);
        poseStack.translate(0.0D, pivotY, 0.0D);
        poseStack.rotateDegrees(Axis.ZP, angle);
        poseStack.scale(scale, scale, scale);
        poseStack.translate(0.0D, -pivotY, 0.0D);
        poseStack.rotateDegrees(Axis.YP, -facingAngle);
        poseStack.translate(-0.5D, 0.0D, -0.5D);
    }

    private static float originalFacingAngle(Direction facing) {
        // SOUTH, and any non-horizontal value, falls to the default of 0.
        return switch (facing) {
            case NORTH -> 180.0F;
            case WEST -> -90.0F;
            case EAST -> 90.0F;
            default -> 0.0F;
        };
    }

    /**
     * Priority order: a camo state first, then a generated custom model, otherwise the standard
     * model with the factory visual state and render layer. packedLight reaches only the
     * custom-model path; the camo and standard paths are given the pose and overlay but not this
     * light value.
     */
    private static void renderHalf(Level level, BlockPos pos, BlockState closedState, AABB bounds,
                                   RotatingDoorBlock doorBlock, DoorFactorySettings factorySettings,
                                   @Nullable BlockState camoState, PoseStack poseStack,
                                   SubmitNodeCollector collector, int packedLight, int packedOverlay) {
        if (camoState != null) {
            RotatingDoorBlockEntityRenderer.renderCamoHalf(level, pos, bounds, camoState, poseStack,
                    collector, packedOverlay);
        } else if (RotatingDoorBlockEntityRenderer.usesGeneratedCustomModel(factorySettings)) {
            CustomFactoryDoorRenderer.renderRotatingHalf(level, closedState, pos, bounds, factorySettings,
                    poseStack, collector, packedLight);
        } else {
            RotatingDoorBlockEntityRenderer.renderHalf(level,
                    RotatingDoorBlockEntityRenderer.visualState(closedState, factorySettings), pos,
                    RotatingDoorBlockEntityRenderer.renderLayerFor(doorBlock, factorySettings), poseStack,
                    collector, packedOverlay, false);
        }
    }
}
