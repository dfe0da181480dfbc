package dev.callazo.malisisdoorsreborn.hbm.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.callazo.malisisdoorsreborn.hbm.block.HbmQeContainmentDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmQeContainmentDoorBlockEntity;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.NotNull;

/**
 * Draws the 3 x 3 HBM QE containment door from its root block entity. The side frames and
 * lintel stand still; the leaf rises 2.25 blocks as the door opens, as
 * HbmQeContainmentDoorBlock's collision does.
 *
 * <p>The model is laid out for SOUTH relative to the root: x -1..2 across the door (the facing's
 * counter-clockwise side is +x), y 0..3 and z 0.5..1, the half on the facing side. No resource
 * provides the model, so every part is a blank box carrying the skin's texture.</p>
 */
public class HbmQeContainmentDoorBlockEntityRenderer extends HbmDoorBlockEntityRenderer<
        HbmQeContainmentDoorBlockEntity, HbmDoorBlockEntityRenderer.HbmDoorRenderState> {
    private static final List<AABB> FRAME_BOXES = List.of(
            new AABB(-1.0, 0.0, 0.5, -0.5, 3.0, 1.0),
            new AABB(1.5, 0.0, 0.5, 2.0, 3.0, 1.0),
            new AABB(-0.5, 2.25, 0.5, 1.5, 3.0, 1.0)
    );
    /**
     * The leaf is thinner than the frame, so it runs inside the lintel when it rises.
     */
    private static final AABB LEAF = new AABB(-0.5, 0.0, 9.0 / 16.0, 1.5, 3.0, 15.0 / 16.0);

    public HbmQeContainmentDoorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        super(HbmQeContainmentDoorBlock.class, HbmDoorRenderState::new);
    }

    @Override
    public @NotNull AABB getRenderBoundingBox(@NotNull HbmQeContainmentDoorBlockEntity be) {
        BlockPos pos = be.getBlockPos();
        // One block to either side of the root, and up to the raised leaf's top at 5.25.
        return new AABB(pos.getX() - 1, pos.getY(), pos.getZ() - 1,
                pos.getX() + 2, pos.getY() + 6, pos.getZ() + 2);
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
        // One texture per skin slot; an index outside 0..2 wraps like the block entity's.
        TextureAtlasSprite sprite = skinSprite("hbm_qe_containment_door", 3, skinIndex);
        // Fully open, the leaf's foot sits at 2.25, level with the lintel's underside.
        submitFrameAndMovingPart(poseStack, collector, sprite, light, overlay, FRAME_BOXES, LEAF, 0.0, 2.25, progress);
    }
}
