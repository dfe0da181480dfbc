package dev.callazo.malisisdoorsreborn.hbm.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.callazo.malisisdoorsreborn.hbm.block.HbmSecureAccessDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmSecureAccessDoorBlockEntity;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.NotNull;

/**
 * Draws the 3 x 2 HBM secure access door from its root block entity. The side columns stand
 * still; the middle panel rises two blocks as the door opens, as HbmSecureAccessDoorBlock's
 * collision does.
 *
 * <p>The model is laid out for SOUTH relative to the root: x -1..2 across the door (the facing's
 * counter-clockwise side is +x), y 0..2 and z 6/16..10/16. No resource provides the model, so
 * every part is a blank box carrying the skin's texture.</p>
 */
public class HbmSecureAccessDoorBlockEntityRenderer extends HbmDoorBlockEntityRenderer<
        HbmSecureAccessDoorBlockEntity, HbmDoorBlockEntityRenderer.HbmDoorRenderState> {
    private static final float FRAME_MIN_Z = 6f / 16f;
    private static final float FRAME_MAX_Z = 10f / 16f;
    private static final List<AABB> FRAME_BOXES = List.of(
            new AABB(-1.0, 0.0, FRAME_MIN_Z, 0.0, 2.0, FRAME_MAX_Z),
            new AABB(1.0, 0.0, FRAME_MIN_Z, 2.0, 2.0, FRAME_MAX_Z)
    );
    private static final AABB PANEL = new AABB(0.0, 0.0, 6.5 / 16.0, 1.0, 2.0, 9.5 / 16.0);

    public HbmSecureAccessDoorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        super(HbmSecureAccessDoorBlock.class, HbmDoorRenderState::new);
    }

    @Override
    public @NotNull AABB getRenderBoundingBox(@NotNull HbmSecureAccessDoorBlockEntity be) {
        BlockPos pos = be.getBlockPos();
        // One block to either side of the root, and up to the raised panel's top at 4.
        return new AABB(pos.getX() - 1, pos.getY(), pos.getZ() - 1,
                pos.getX() + 2, pos.getY() + 4, pos.getZ() + 2);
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
        // One texture per skin slot; an index outside 0..3 wraps like the block entity's.
        TextureAtlasSprite sprite = skinSprite("hbm_secure_access_door", 4, skinIndex);
        // The panel rises its own height, clearing both rows when fully open.
        submitFrameAndMovingPart(poseStack, collector, sprite, light, overlay, FRAME_BOXES, PANEL, 0.0, 2.0, progress);
    }
}
