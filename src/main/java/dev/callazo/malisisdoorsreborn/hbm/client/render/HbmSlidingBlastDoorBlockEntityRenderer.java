package dev.callazo.malisisdoorsreborn.hbm.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.callazo.malisisdoorsreborn.hbm.block.HbmSlidingBlastDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmSlidingBlastDoorBlockEntity;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.NotNull;

/**
 * Draws the 7 x 4 HBM sliding blast door from its root block entity. The side columns and the
 * lintel stand still; the two leaves slide apart by 2.125 blocks each as the door opens, as
 * HbmSlidingBlastDoorBlock's collision does (here at an even pace).
 *
 * <p>The model is laid out for SOUTH relative to the root: x -3..4 across the door (the facing's
 * counter-clockwise side is +x), y 0..4 and z 6/16..10/16. No resource provides the model, so
 * every part is a blank box carrying the skin's texture.</p>
 */
public class HbmSlidingBlastDoorBlockEntityRenderer extends HbmDoorBlockEntityRenderer<
        HbmSlidingBlastDoorBlockEntity, HbmDoorBlockEntityRenderer.HbmDoorRenderState> {
    private static final float FRAME_MIN_Z = 6f / 16f;
    private static final float FRAME_MAX_Z = 10f / 16f;
    private static final List<AABB> FRAME_BOXES = List.of(
            new AABB(-3.0, 0.0, FRAME_MIN_Z, -2.0, 4.0, FRAME_MAX_Z),
            new AABB(3.0, 0.0, FRAME_MIN_Z, 4.0, 4.0, FRAME_MAX_Z),
            new AABB(-2.0, 3.5, FRAME_MIN_Z, 3.0, 4.0, FRAME_MAX_Z)
    );
    /**
     * Shut, the leaves overlap on x 0.375..0.5; they are thinner than the frame, so they run inside
     * the side columns when they open.
     */
    private static final AABB LEFT_LEAF = new AABB(-2.0, 0.0, 7.0 / 16.0, 0.5, 3.5, 9.0 / 16.0);
    private static final AABB RIGHT_LEAF = new AABB(0.375, 0.0, 7.0 / 16.0, 3.0, 3.5, 9.0 / 16.0);

    public HbmSlidingBlastDoorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        super(HbmSlidingBlastDoorBlock.class, HbmDoorRenderState::new);
    }

    @Override
    public @NotNull AABB getRenderBoundingBox(@NotNull HbmSlidingBlastDoorBlockEntity be) {
        BlockPos pos = be.getBlockPos();
        // Five blocks to either side of the root, where the open right leaf ends at 5.125, and the
        // four rows.
        return new AABB(pos.getX() - 5, pos.getY(), pos.getZ() - 5,
                pos.getX() + 6, pos.getY() + 4, pos.getZ() + 6);
    }

    @Override
    protected void submitState(@NotNull HbmDoorRenderState renderState, @NotNull PoseStack poseStack,
                               @NotNull SubmitNodeCollector collector) {
        submitDoor(poseStack, collector, renderState.skinIndex, renderState.progress,
                renderState.lightCoords, OverlayTexture.NO_OVERLAY);
    }

    /**
     * Item preview: the closed door, laid out as for SOUTH. Scaled by 3/7 about x 0.5, the 7-block
     * door fits the item renderer's 3 x 2 extents.
     */
    public static void submitItem(@NotNull PoseStack poseStack, @NotNull SubmitNodeCollector collector,
                                  int light, int overlay, int skinIndex) {
        poseStack.pushPose();
        poseStack.translate(0.5, 0.0, 0.5);
        poseStack.scale((3f / 7f), (3f / 7f), (3f / 7f));
        poseStack.translate(-0.5, 0.0, -0.5);
        submitDoor(poseStack, collector, skinIndex, 0f, light, overlay);
        poseStack.popPose();
    }

    private static void submitDoor(PoseStack poseStack, SubmitNodeCollector collector, int skinIndex,
                                   float progress, int light, int overlay) {
        // One texture per skin slot; an index outside 0..1 wraps like the block entity's.
        TextureAtlasSprite sprite = skinSprite("hbm_sliding_blast_door", 2, skinIndex);
        submitBoxes(poseStack, collector, sprite, light, overlay, FRAME_BOXES);

        // Fully open, each leaf has slid 2.125 blocks, into the side column beside it.
        float slide = Math.clamp(progress, 0f, 1f) * 2.125f;
        poseStack.pushPose();
        poseStack.translate(-slide, 0.0, 0.0);
        submitBoxes(poseStack, collector, sprite, light, overlay, List.of(LEFT_LEAF));
        poseStack.popPose();

        poseStack.pushPose();
        poseStack.translate(slide, 0.0, 0.0);
        submitBoxes(poseStack, collector, sprite, light, overlay, List.of(RIGHT_LEAF));
        poseStack.popPose();
    }
}
