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

/**
 * Draws a door that swings half a turn around the outer edge of its hinge side, so that when open
 * it lies folded back beside the frame. Both halves get the same transform, so they move as one
 * panel.
 */
public final class RotateAroundDoorRenderHelper {
    private RotateAroundDoorRenderHelper() {
    }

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
        // Both halves are drawn from their closed states; the pose transform alone supplies the
        // motion.
        BlockState closedLower = RotatingDoorBlockEntityRenderer.forceClosed(lower);
        BlockState closedUpper = RotatingDoorBlockEntityRenderer.forceClosed(upper);
        AABB lowerBounds = doorBlock.getStaticShape(closedLower, level, lowerPos, CollisionContext.empty()).bounds();
        AABB upperBounds = doorBlock.getStaticShape(closedUpper, level, upperPos, CollisionContext.empty()).bounds();
        // Facing and hinge come from the lower half, so both halves turn together.
        Direction facing = lower.getValue(BlockStateProperties.HORIZONTAL_FACING);
        boolean hingeLeft = lower.getValue(BlockStateProperties.DOOR_HINGE) == DoorHingeSide.LEFT;

        poseStack.pushPose();
        applyRotateAroundTransform(poseStack, facing, hingeLeft, progress);
        renderHalf(level, lowerPos, closedLower, lowerBounds, doorBlock, factorySettings, lowerCamoState,
            poseStack, collector, packedLight, packedOverlay);
        poseStack.popPose();

        poseStack.pushPose();
        // The upper half sits one block above the lower; the same transform follows the shift.
        poseStack.translate(0.0, 1.0, 0.0);
        applyRotateAroundTransform(poseStack, facing, hingeLeft, progress);
        renderHalf(level, upperPos, closedUpper, upperBounds, doorBlock, factorySettings, upperCamoState,
            poseStack, collector, packedLight, packedOverlay);
        poseStack.popPose();
    }

    private static void applyRotateAroundTransform(PoseStack poseStack, Direction facing, boolean hingeLeft,
                                                   float progress) {
        // The pivot is the outer corner of the panel on the hinge side: the block edge along
        // local X and the panel's outer face along local Z. At progress 1 the panel has turned
        // 180 degrees and lies flat outside the block, in front of the wall beside the hinge. A
        // left hinge turns negatively and a right hinge positively, as in ROTATE_SLIDE.
        float hingeOffset = hingeLeft ? 0.5F : -0.5F;
        float depthOffset = -0.5F;
        float angle = (hingeLeft ? -180.0F : 180.0F) * progress;
        float facingAngle = facingAngle(facing);

        // Centre the block, turn into the facing-neutral frame, swing about the pivot, then undo
        // the facing and the centring.
        poseStack.translate(0.5, 0.0, 0.5);
        poseStack.rotateDegrees(Axis.YP, facingAngle);
        poseStack.translate(hingeOffset, 0.0, depthOffset);
        poseStack.rotateDegrees(Axis.YP, angle);
        poseStack.translate(-hingeOffset, 0.0, -depthOffset);
        poseStack.rotateDegrees(Axis.YP, -facingAngle);
        poseStack.translate(-0.5, 0.0, -0.5);
    }

    private static float facingAngle(Direction facing) {
        return switch (facing) {
            case NORTH -> 180.0F;
            case WEST -> -90.0F;
            case EAST -> 90.0F;
            // SOUTH and the vertical directions need no turn.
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
        // Camo first, then the generated custom model, then the default door model.
        if (camoState != null) {
            RotatingDoorBlockEntityRenderer.renderCamoHalf(level, pos, bounds, camoState, poseStack, collector, packedOverlay);
            return;
        }
        if (RotatingDoorBlockEntityRenderer.usesGeneratedCustomModel(factorySettings)) {
            CustomFactoryDoorRenderer.renderRotatingHalf(level, closedState, pos, bounds, factorySettings, poseStack, collector, packedLight);
            return;
        }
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
