/*
 * Draws both halves of a rotating door while it breaks apart into voxel cells as progress rises
 * from 0 to 1. render forces both states closed and reads each half's static shape bounds. It then
 * draws the lower half at the current pose and the upper half one block higher, each inside its
 * own push/pop so the translation does not leak. renderHalf builds a DoorDisintegrateMask and uses
 * the first matching path: camouflage state, generated custom model, or the block's visual state
 * through RotatingDoorBlockEntityRenderer.
 */
package dev.callazo.malisisdoorsreborn.client.render.door;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.callazo.malisisdoorsreborn.block.door.RotatingDoorBlock;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jetbrains.annotations.Nullable;

/**
 * Renders rotating door halves disintegrating into isolated voxel cells.
 */
public final class DisintegratingDoorRenderHelper {
    private DisintegratingDoorRenderHelper() {}

    /**
     * progress is the disintegration fraction. At 0.999 or above nothing is drawn; at 0.001 or
     * below each half is drawn whole without a mask.
     */
    public static void render(
            Level level, BlockPos rootPos, BlockPos upperPos,
            BlockState rootState, BlockState upperState,
            RotatingDoorBlock block, DoorFactorySettings factorySettings,
            @Nullable BlockState rootCamoState, @Nullable BlockState upperCamoState,
            float progress, PoseStack poseStack, SubmitNodeCollector buffers,
            int packedLight, int packedOverlay
    ) {
        // Above this threshold the door counts as fully gone, so neither a shape lookup nor a draw
        // happens.
        if (progress >= 0.999F) return;

        // Closed states are used so the shape and the drawn model do not depend on the door's
        // current open state.
        BlockState rootClosed = RotatingDoorBlockEntityRenderer.forceClosed(rootState);
        BlockState upperClosed = RotatingDoorBlockEntityRenderer.forceClosed(upperState);

        // Bounds come from the empty collision context, so they describe the block's static shape,
        // not one tied to an entity.
        AABB rootLocal = block.getStaticShape(rootClosed, level, rootPos, CollisionContext.empty())
                .bounds();
        AABB upperLocal = block.getStaticShape(upperClosed, level, upperPos, CollisionContext.empty())
                .bounds();

        poseStack.pushPose();
        renderHalf(level, rootPos, rootPos, rootClosed, rootLocal, block, factorySettings,
                rootCamoState, false, progress, poseStack, buffers, packedLight, packedOverlay);
        poseStack.popPose();

        poseStack.pushPose();
        // The upper half is drawn one block up in the pose; the mask separately shifts its Y by 1
        // through the upperQuadrant flag.
        poseStack.translate(0.0, 1.0, 0.0);
        renderHalf(level, rootPos, upperPos, upperClosed, upperLocal, block, factorySettings,
                upperCamoState, true, progress, poseStack, buffers, packedLight, packedOverlay);
        poseStack.popPose();
    }

    private static void renderHalf(
            Level level, BlockPos rootPos, BlockPos halfPos,
            BlockState closedState, AABB localBounds,
            RotatingDoorBlock block, DoorFactorySettings factorySettings,
            @Nullable BlockState camoState, boolean upperQuadrant, float progress,
            PoseStack poseStack, SubmitNodeCollector buffers,
            int packedLight, int packedOverlay
    ) {
        if (progress <= 0.001F) {
            renderFullHalf(level, halfPos, closedState, localBounds, block, factorySettings,
                    camoState, poseStack, buffers, packedLight, packedOverlay);
            return;
        }

        // rootPos, not halfPos, seeds the mask, so both halves hash from the same position and the
        // upperQuadrant flag tells them apart.
        DoorDisintegrateMask mask = new DoorDisintegrateMask(rootPos, upperQuadrant, progress);
        // Camouflage takes priority over both model paths.
        if (camoState != null) {
            RotatingDoorBlockEntityRenderer.renderCamoHalfDissolve(level, halfPos,
                    localBounds, camoState, mask, poseStack, buffers, packedOverlay);
            return;
        }

        // Generated custom models use their own dissolve renderer, which takes packedLight rather
        // than packedOverlay.
        if (RotatingDoorBlockEntityRenderer.usesGeneratedCustomModel(factorySettings)) {
            CustomFactoryDoorRenderer.renderRotatingHalfDissolve(level, closedState, halfPos,
                    localBounds, factorySettings, mask, poseStack, buffers, packedLight);
            return;
        }

        // Fallback: the closed state is mapped to its visual state and rendered in the layer
        // chosen for this block and settings.
        BlockState visualState = RotatingDoorBlockEntityRenderer.visualState(closedState, factorySettings);
        RotatingDoorBlockEntityRenderer.renderHalfDissolve(level, visualState, halfPos,
                RotatingDoorBlockEntityRenderer.renderLayerFor(block, factorySettings), mask, poseStack, buffers,
                packedOverlay);
    }

    /**
     * Same three-way choice as renderHalf but without a mask; the final boolean passed to
     * renderHalf is false here.
     */
    private static void renderFullHalf(
            Level level, BlockPos halfPos, BlockState closedState, AABB localBounds,
            RotatingDoorBlock block, DoorFactorySettings factorySettings,
            @Nullable BlockState camoState, PoseStack poseStack, SubmitNodeCollector buffers,
            int packedLight, int packedOverlay
    ) {
        if (camoState != null) {
            RotatingDoorBlockEntityRenderer.renderCamoHalf(level, halfPos, localBounds,
                    camoState, poseStack, buffers, packedOverlay);
            return;
        }

        if (RotatingDoorBlockEntityRenderer.usesGeneratedCustomModel(factorySettings)) {
            CustomFactoryDoorRenderer.renderRotatingHalf(level, closedState, halfPos,
                    localBounds, factorySettings, poseStack, buffers, packedLight);
            return;
        }

        BlockState visualState = RotatingDoorBlockEntityRenderer.visualState(closedState, factorySettings);
        RotatingDoorBlockEntityRenderer.renderHalf(level, visualState, halfPos,
                RotatingDoorBlockEntityRenderer.renderLayerFor(block, factorySettings), poseStack, buffers,
                packedOverlay, false);
    }
}
