/*
 * Draws a rotating door's two halves shrinking and circling away as progress grows. render takes
 * the closed form of both block states and the bounds of their static shapes, then pushes a
 * separate pose for each half so the lower and upper transforms never affect each other. Each half
 * counter-spins and scales about its own mid-height while orbiting a pivot at the seam between the
 * halves, and renderHalf then chooses the camo, generated custom model or standard door drawing. A
 * matching double-door partner moves the orbit pivot half a block sideways, with the sign set by
 * the hinge side.
 */
package dev.callazo.malisisdoorsreborn.client.render.door;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.callazo.malisisdoorsreborn.block.door.RotatingDoorBlock;
import dev.callazo.malisisdoorsreborn.blockentity.door.RotatingDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.common.MdrDoubleDoorHelper;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryAppearance;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jetbrains.annotations.Nullable;

/**
 * Renders the vortex animation of a rotating door.
 */
public final class VortexDoorRenderHelper {
    private VortexDoorRenderHelper() {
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
        // Both halves are drawn from the states returned by forceClosed, and the static shapes of
        // those states give the bounds passed down to renderHalf.
        BlockState closedLower = RotatingDoorBlockEntityRenderer.forceClosed(lower);
        BlockState closedUpper = RotatingDoorBlockEntityRenderer.forceClosed(upper);

        AABB lowerBounds = doorBlock.getStaticShape(closedLower, level, lowerPos, CollisionContext.empty()).bounds();
        AABB upperBounds = doorBlock.getStaticShape(closedUpper, level, upperPos, CollisionContext.empty()).bounds();

        Direction facing = lower.getValue(BlockStateProperties.HORIZONTAL_FACING);
        boolean hingeLeft = lower.getValue(BlockStateProperties.DOOR_HINGE) == DoorHingeSide.LEFT;
        boolean doubleDoor = hasMatchingDoubleDoor(level, lowerPos, lower, factorySettings);
        // Worked example: a double door with a left hinge gives -0.5 and one with a right hinge
        // gives 0.5. A single door, or a partner that fails any check in hasMatchingDoubleDoor,
        // gives 0.
        float offsetX = doubleDoor ? (hingeLeft ? -0.5F : 0.5F) : 0.0F;

        poseStack.pushPose();
        applyOriginalVortexTransform(poseStack, facing, progress, false, offsetX);
        renderHalf(
            level,
            lowerPos,
            closedLower,
            lowerBounds,
            doorBlock,
            factorySettings,
            lowerCamoState,
            poseStack,
            collector,
            packedLight,
            packedOverlay
        );
        poseStack.popPose();

        poseStack.pushPose();
        // The upper half sits one block higher and uses orbit pivot Y 0, while the lower half uses
        // pivot Y 1. Both halves therefore orbit the same seam height.
        poseStack.translate(0.0, 1.0, 0.0);
        applyOriginalVortexTransform(poseStack, facing, progress, true, offsetX);
        renderHalf(
            level,
            upperPos,
            closedUpper,
            upperBounds,
            doorBlock,
            factorySettings,
            upperCamoState,
            poseStack,
            collector,
            packedLight,
            packedOverlay
        );
        poseStack.popPose();
    }

    private static void applyOriginalVortexTransform(PoseStack poseStack, Direction facing, float progress, boolean upperHalf, float offsetX) {
        // Worked example: progress 0.25 gives an orbit of 180°, a counter-spin of -180° and scale
        // 0.75. Progress 1 gives scale 0 after two full turns.
        float orbitAngle = 720.0F * progress;
        float counterSpinAngle = -720.0F * progress;
        float scale = 1.0F - progress;
        float facingAngle = originalFacingAngle(facing);
        float orbitPivotY = upperHalf ? 0.0F : 1.0F;
        float halfPivotY = 0.5F;

        // Read in reverse order, which is the order applied to vertices: centre on the block's
        // vertical axis, undo the facing, scale and counter-spin about the half's mid-height,
        // orbit about the pivot, then restore the facing and position. Equal and opposite Z
        // rotations cancel in orientation, so each half keeps its upright pose while its centre
        // traces a circle around the pivot.
        poseStack.translate(0.5, 0.0, 0.5);
        poseStack.rotateDegrees(Axis.YP, facingAngle);
        poseStack.translate(offsetX, orbitPivotY, 0.0);
        poseStack.rotateDegrees(Axis.ZP, orbitAngle);
        poseStack.translate(-offsetX, -orbitPivotY, 0.0);
        poseStack.translate(0.0, halfPivotY, 0.0);
        poseStack.rotateDegrees(Axis.ZP, counterSpinAngle);
        poseStack.scale(scale, scale, scale);
        poseStack.translate(0.0, -halfPivotY, 0.0);
        poseStack.rotateDegrees(Axis.YP, -facingAngle);
        poseStack.translate(-0.5, 0.0, -0.5);
    }

    /**
     * Returns true only when this door is set as a double door and findMatchingLowerDoor finds a
     * lower door of the same block. That door's block entity must be a RotatingDoorBlockEntity
     * with non-null settings that also has doubleDoor set. Movement, appearance and external
     * appearance id must be equal. For CUSTOM appearance with no external appearance, the material
     * profiles must match as well.
     */
    private static boolean hasMatchingDoubleDoor(Level level, BlockPos lowerPos, BlockState lower, DoorFactorySettings factorySettings) {
        if (!factorySettings.doubleDoor()) {
            return false;
        }
        BlockPos pairedPos = MdrDoubleDoorHelper.findMatchingLowerDoor(level, lowerPos, lower, (source, candidate) -> source.getBlock() == candidate.getBlock());
        if (pairedPos == null) {
            return false;
        }
        BlockEntity blockEntity = level.getBlockEntity(pairedPos);
        if (!(blockEntity instanceof RotatingDoorBlockEntity pairedDoor)) {
            return false;
        }
        DoorFactorySettings pairedSettings = pairedDoor.factorySettings();
        return pairedSettings != null
            && pairedSettings.doubleDoor()
            && pairedSettings.movement() == factorySettings.movement()
            && pairedSettings.appearance() == factorySettings.appearance()
            && pairedSettings.externalAppearanceId().equals(factorySettings.externalAppearanceId())
            && (factorySettings.appearance() != DoorFactoryAppearance.CUSTOM
            || factorySettings.hasExternalAppearance()
            || pairedSettings.materialProfile().equals(factorySettings.materialProfile()));
    }

    /**
     * The angles are SOUTH 0, WEST -90, EAST 90 and NORTH 180. Any other direction falls to 0.
     */
    private static float originalFacingAngle(Direction facing) {
        return switch (facing) {
            case SOUTH -> 0.0F;
            case WEST -> -90.0F;
            case EAST -> 90.0F;
            case NORTH -> 180.0F;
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
        // Camo takes priority over the generated custom model, and both take priority over the
        // standard renderer. The camo path is not given packedLight.
        if (camoState != null) {
            RotatingDoorBlockEntityRenderer.renderCamoHalf(level, pos, bounds, camoState, poseStack, collector, packedOverlay);
            return;
        }
        if (RotatingDoorBlockEntityRenderer.usesGeneratedCustomModel(factorySettings)) {
            CustomFactoryDoorRenderer.renderRotatingHalf(level, closedState, pos, bounds, factorySettings, poseStack, collector, packedLight);
            return;
        }
        // The standard path draws the visual state derived from the closed state and settings, in
        // the render layer chosen for this block and settings.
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
