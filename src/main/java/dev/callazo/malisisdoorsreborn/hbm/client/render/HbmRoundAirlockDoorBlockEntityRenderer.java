package dev.callazo.malisisdoorsreborn.hbm.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.callazo.malisisdoorsreborn.hbm.block.HbmRoundAirlockDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmRoundAirlockDoorBlockEntity;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.NotNull;

/**
 * Draws the 4 x 4 HBM round airlock door from its root block entity. The side columns and the
 * lintel stand still; the two leaves slide apart by 1.5 blocks each as the door opens, as
 * HbmRoundAirlockDoorBlock's collision does.
 *
 * <p>The model is laid out for SOUTH relative to the root: x -1..3 across the door (the facing's
 * counter-clockwise side is +x), y 0..4 and z 6/16..10/16. No resource provides the model, so
 * every part is a blank box carrying the skin's texture.</p>
 */
public class HbmRoundAirlockDoorBlockEntityRenderer extends HbmDoorBlockEntityRenderer<
        HbmRoundAirlockDoorBlockEntity, HbmDoorBlockEntityRenderer.HbmDoorRenderState> {
    private static final float FRAME_MIN_Z = 6f / 16f;
    private static final float FRAME_MAX_Z = 10f / 16f;
    private static final List<AABB> FRAME_BOXES = List.of(
            new AABB(-1.0, 0.0, FRAME_MIN_Z, 0.0, 4.0, FRAME_MAX_Z),
            new AABB(2.0, 0.0, FRAME_MIN_Z, 3.0, 4.0, FRAME_MAX_Z),
            new AABB(0.0, 3.5, FRAME_MIN_Z, 2.0, 4.0, FRAME_MAX_Z)
    );
    /**
     * The leaves overlap by a quarter block on the door's centre line at x 1 when shut, and are
     * thinner than the frame, so they run inside the side columns when they open.
     */
    private static final AABB LEFT_LEAF = new AABB(0.0, 0.0, 7.0 / 16.0, 1.125, 3.5, 9.0 / 16.0);
    private static final AABB RIGHT_LEAF = new AABB(0.875, 0.0, 7.0 / 16.0, 2.0, 3.5, 9.0 / 16.0);

    public HbmRoundAirlockDoorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        super(HbmRoundAirlockDoorBlock.class, HbmDoorRenderState::new);
    }

    @Override
    public @NotNull AABB getRenderBoundingBox(@NotNull HbmRoundAirlockDoorBlockEntity be) {
        BlockPos pos = be.getBlockPos();
        // Three blocks to either side of the root, where the open right leaf ends at 3.5, and the
        // four rows.
        return new AABB(pos.getX() - 3, pos.getY(), pos.getZ() - 3,
                pos.getX() + 4, pos.getY() + 4, pos.getZ() + 4);
    }

    @Override
    protected void submitState(@NotNull HbmDoorRenderState renderState, @NotNull PoseStack poseStack,
                               @NotNull SubmitNodeCollector collector) {
        submitDoor(poseStack, collector, renderState.skinIndex, renderState.progress,
                renderState.lightCoords, OverlayTexture.NO_OVERLAY);
    }

    /**
     * Item preview: the closed door, laid out as for SOUTH. At half size and centred on x 0.5, it
     * fits the item renderer's 3 x 2 extents.
     */
    public static void submitItem(@NotNull PoseStack poseStack, @NotNull SubmitNodeCollector collector,
                                  int light, int overlay, int skinIndex) {
        poseStack.pushPose();
        poseStack.translate(0.5, 0.0, 0.5);
        poseStack.scale(0.5f, 0.5f, 0.5f);
        poseStack.translate(-1.0, 0.0, -0.5);
        submitDoor(poseStack, collector, skinIndex, 0f, light, overlay);
        poseStack.popPose();
    }

    private static void submitDoor(PoseStack poseStack, SubmitNodeCollector collector, int skinIndex,
                                   float progress, int light, int overlay) {
        // One texture per skin slot; an index outside 0..2 wraps like the block entity's.
        TextureAtlasSprite sprite = skinSprite("hbm_round_airlock_door", 3, skinIndex);
        submitBoxes(poseStack, collector, sprite, light, overlay, FRAME_BOXES);

        // Fully open, each leaf has slid 1.5 blocks, into the side column beside it.
        float slide = Math.clamp(progress, 0f, 1f) * 1.5f;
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
