/*
 * Draws a rotating door's two halves with no animation, and only while the lower half is not open.
 * Both states are forced closed and their static shapes taken with an empty collision context.
 * Each half is then drawn in its own pose push, the upper one lifted one block. renderHalf chooses
 * the camo, generated custom model or standard model path.
 */
package dev.callazo.malisisdoorsreborn.client.render.door;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.callazo.malisisdoorsreborn.block.door.RotatingDoorBlock;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jetbrains.annotations.Nullable;

public final class VanishingDoorRenderHelper {
    private VanishingDoorRenderHelper() {
    }

    public static void render(Level level, BlockPos lowerPos, BlockPos upperPos, BlockState lower, BlockState upper,
                              RotatingDoorBlock doorBlock, DoorFactorySettings factorySettings,
                              @Nullable BlockState lowerCamoState, @Nullable BlockState upperCamoState,
                              PoseStack poseStack, SubmitNodeCollector collector, int packedLight,
                              int packedOverlay) {
        // An open door draws nothing at all, so it disappears at once; a state without an OPEN
        // property is always drawn.
        if (lower.hasProperty(BlockStateProperties.OPEN) && lower.getValue(BlockStateProperties.OPEN)) {
            return;
        }

        // Only the lower state's OPEN value is checked; both states are still forced closed before
        // their shapes and models are taken.
        BlockState closedLower = RotatingDoorBlockEntityRenderer.forceClosed(lower);
        BlockState closedUpper = RotatingDoorBlockEntityRenderer.forceClosed(upper);
        AABB lowerBounds = doorBlock.getStaticShape(closedLower, level, lowerPos, CollisionContext.empty()).bounds();
        AABB upperBounds = doorBlock.getStaticShape(closedUpper, level, upperPos, CollisionContext.empty()).bounds();

        poseStack.pushPose();
        renderHalf(level, lowerPos, closedLower, lowerBounds, doorBlock, factorySettings, lowerCamoState,
                poseStack, collector, packedLight, packedOverlay);
        poseStack.popPose();

        poseStack.pushPose();
        // Shapes and models are block-local, so the upper half needs a one-block lift.
        poseStack.translate(0.0D, 1.0D, 0.0D);
        renderHalf(level, upperPos, closedUpper, upperBounds, doorBlock, factorySettings, upperCamoState,
                poseStack, collector, packedLight, packedOverlay);
        poseStack.popPose();
    }

    /**
     * Same priority as the spinning helper: camo, then generated custom model, then the standard
     * model with the factory visual state and render layer. packedLight is used only on the
     * custom-model path.
     */
    private static void renderHalf(Level level, BlockPos halfPos, BlockState closedState, AABB bounds,
                                   RotatingDoorBlock doorBlock, DoorFactorySettings factorySettings,
                                   @Nullable BlockState camoState, PoseStack poseStack,
                                   SubmitNodeCollector collector, int packedLight, int packedOverlay) {
        if (camoState != null) {
            RotatingDoorBlockEntityRenderer.renderCamoHalf(level, halfPos, bounds, camoState, poseStack,
                    collector, packedOverlay);
        } else if (RotatingDoorBlockEntityRenderer.usesGeneratedCustomModel(factorySettings)) {
            CustomFactoryDoorRenderer.renderRotatingHalf(level, closedState, halfPos, bounds, factorySettings,
                    poseStack, collector, packedLight);
        } else {
            RotatingDoorBlockEntityRenderer.renderHalf(level,
                    RotatingDoorBlockEntityRenderer.visualState(closedState, factorySettings), halfPos,
                    RotatingDoorBlockEntityRenderer.renderLayerFor(doorBlock, factorySettings), poseStack,
                    collector, packedOverlay, false);
        }
    }
}
