package dev.callazo.malisisdoorsreborn.hbm.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.callazo.malisisdoorsreborn.hbm.block.HbmVehicleDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmVehicleDoorBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.NotNull;

/**
 * Draws the 4 x 3 HBM vehicle door from its root block entity. The posts and lintel stand
 * still; the panel between the posts rises 2.75 blocks as the door opens, as
 * HbmVehicleDoorBlock's collision does. The frame and panel are the fire door's, drawn by
 * {@link HbmFireDoorBlockEntityRenderer}.
 */
public class HbmVehicleDoorBlockEntityRenderer extends HbmDoorBlockEntityRenderer<
        HbmVehicleDoorBlockEntity, HbmDoorBlockEntityRenderer.HbmDoorRenderState> {

    public HbmVehicleDoorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        super(HbmVehicleDoorBlock.class, HbmDoorRenderState::new);
    }

    @Override
    public @NotNull AABB getRenderBoundingBox(@NotNull HbmVehicleDoorBlockEntity be) {
        return HbmFireDoorBlockEntityRenderer.renderBounds(be.getBlockPos());
    }

    @Override
    protected void submitState(@NotNull HbmDoorRenderState renderState, @NotNull PoseStack poseStack,
                               @NotNull SubmitNodeCollector collector) {
        submitDoor(poseStack, collector, renderState.skinIndex, renderState.progress,
                renderState.lightCoords, OverlayTexture.NO_OVERLAY);
    }

    /**
     * Item preview: the closed door, laid out as for SOUTH.
     */
    public static void submitItem(@NotNull PoseStack poseStack, @NotNull SubmitNodeCollector collector,
                                  int light, int overlay, int skinIndex) {
        submitDoor(poseStack, collector, skinIndex, 0f, light, overlay);
    }

    private static void submitDoor(PoseStack poseStack, SubmitNodeCollector collector, int skinIndex,
                                   float progress, int light, int overlay) {
        // The vehicle door has a single skin, so every index wraps to 0 like the block entity's.
        HbmFireDoorBlockEntityRenderer.submitFrameAndPanel(poseStack, collector,
                skinSprite("hbm_vehicle_door", 1, skinIndex), progress, light, overlay);
    }
}
