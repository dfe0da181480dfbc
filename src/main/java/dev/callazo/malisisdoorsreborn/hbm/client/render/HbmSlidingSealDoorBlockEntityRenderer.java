package dev.callazo.malisisdoorsreborn.hbm.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.callazo.malisisdoorsreborn.hbm.block.HbmSlidingSealDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmSlidingSealDoorBlockEntity;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.NotNull;

/**
 * Draws the 1 x 2 HBM sliding seal door from its root block entity: a single panel that slides
 * its whole width toward the facing's counter-clockwise side as the door opens, as
 * HbmSlidingSealDoorBlock's collision does.
 *
 * <p>The model is laid out for SOUTH relative to the root: x 0..1 (the counter-clockwise side is
 * +x), y 0..2 and z 0..1. No resource provides the model, so the panel is a blank box carrying the
 * skin's texture.</p>
 */
public class HbmSlidingSealDoorBlockEntityRenderer extends HbmDoorBlockEntityRenderer<
        HbmSlidingSealDoorBlockEntity, HbmDoorBlockEntityRenderer.HbmDoorRenderState> {
    private static final AABB PANEL = new AABB(0.0, 0.0, 0.0, 1.0, 2.0, 1.0);

    public HbmSlidingSealDoorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        super(HbmSlidingSealDoorBlock.class, HbmDoorRenderState::new);
    }

    @Override
    public @NotNull AABB getRenderBoundingBox(@NotNull HbmSlidingSealDoorBlockEntity be) {
        BlockPos pos = be.getBlockPos();
        // One block to either side of the root, where the open panel lies, and the two rows.
        return new AABB(pos.getX() - 1, pos.getY(), pos.getZ() - 1,
                pos.getX() + 2, pos.getY() + 2, pos.getZ() + 2);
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
        // The sliding seal door has a single skin, so every index wraps to 0 like the block entity's.
        TextureAtlasSprite sprite = skinSprite("hbm_sliding_seal_door", 1, skinIndex);
        // Fully open, the panel has left the door's column for the one beside it.
        poseStack.pushPose();
        poseStack.translate(Math.clamp(progress, 0f, 1f), 0.0, 0.0);
        submitBoxes(poseStack, collector, sprite, light, overlay, List.of(PANEL));
        poseStack.popPose();
    }
}
