package dev.callazo.malisisdoorsreborn.hbm.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.callazo.malisisdoorsreborn.hbm.block.HbmQeSlidingDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmQeSlidingDoorBlockEntity;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.NotNull;

/**
 * Draws the 2 x 2 HBM QE sliding door from its root block entity: two leaves that slide apart,
 * each into a 2/16 strip at the outer edge of its column, as HbmQeSlidingDoorBlock's open
 * shape does.
 *
 * <p>The model is laid out for SOUTH relative to the root: x -1..1 across the door, the root's
 * column at 0..1 and the other column on the facing's clockwise side (-x), y 0..2 and a 3/16
 * slab centred in z. No resource provides the model, so every part is a blank box carrying the
 * skin's texture.</p>
 */
public class HbmQeSlidingDoorBlockEntityRenderer extends HbmDoorBlockEntityRenderer<
        HbmQeSlidingDoorBlockEntity, HbmDoorBlockEntityRenderer.HbmDoorRenderState> {
    private static final float LEAF_MIN_Z = 6.5f / 16f;
    private static final float LEAF_MAX_Z = 9.5f / 16f;
    /**
     * The left leaf fills the column on the clockwise side, the right one the root's column.
     */
    private static final AABB LEFT_LEAF = new AABB(-1.0, 0.0, LEAF_MIN_Z, 0.0, 2.0, LEAF_MAX_Z);
    private static final AABB RIGHT_LEAF = new AABB(0.0, 0.0, LEAF_MIN_Z, 1.0, 2.0, LEAF_MAX_Z);

    public HbmQeSlidingDoorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        super(HbmQeSlidingDoorBlock.class, HbmDoorRenderState::new);
    }

    @Override
    public @NotNull AABB getRenderBoundingBox(@NotNull HbmQeSlidingDoorBlockEntity be) {
        BlockPos pos = be.getBlockPos();
        // Two blocks to either side of the root, where the open leaves reach, and the door's two
        // rows.
        return new AABB(pos.getX() - 2, pos.getY(), pos.getZ() - 2,
                pos.getX() + 3, pos.getY() + 2, pos.getZ() + 3);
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
        // One texture per skin slot; an index outside 0..4 wraps like the block entity's.
        TextureAtlasSprite sprite = skinSprite("hbm_qe_sliding_door", 5, skinIndex);
        // Each leaf slides outward until only its 2/16 edge is left in its own column.
        float slide = Math.clamp(progress, 0f, 1f) * (14f / 16f);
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
