package dev.callazo.malisisdoorsreborn.hbm.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.callazo.malisisdoorsreborn.hbm.block.HbmFireDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmFireDoorBlockEntity;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.NotNull;

/**
 * Draws the 4 x 3 HBM fire door from its root block entity. The posts and lintel stand still;
 * the panel between the posts rises 2.75 blocks as the door opens, as HbmFireDoorBlock's
 * collision does. The vehicle door has the same frame and panel, drawn by the same code.
 *
 * <p>The model is laid out for SOUTH relative to the root: x -2..2 across the door (the facing's
 * counter-clockwise side is +x), y 0..3 and z 5/16..11/16. No resource provides the model, so
 * every part is a blank box carrying the skin's texture.</p>
 */
public class HbmFireDoorBlockEntityRenderer extends HbmDoorBlockEntityRenderer<
        HbmFireDoorBlockEntity, HbmDoorBlockEntityRenderer.HbmDoorRenderState> {
    private static final float FRAME_MIN_Z = 5f / 16f;
    private static final float FRAME_MAX_Z = 11f / 16f;
    private static final List<AABB> FRAME_BOXES = List.of(
            new AABB(-2.0, 0.0, FRAME_MIN_Z, -1.0, 3.0, FRAME_MAX_Z),
            new AABB(1.0, 0.0, FRAME_MIN_Z, 2.0, 3.0, FRAME_MAX_Z),
            new AABB(-1.0, 2.75, FRAME_MIN_Z, 1.0, 3.0, FRAME_MAX_Z)
    );
    /**
     * The panel is thinner than the frame, so it runs inside the lintel when it rises.
     */
    private static final AABB PANEL = new AABB(-1.0, 0.0, 6.0 / 16.0, 1.0, 3.0, 10.0 / 16.0);

    public HbmFireDoorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        super(HbmFireDoorBlock.class, HbmDoorRenderState::new);
    }

    @Override
    public @NotNull AABB getRenderBoundingBox(@NotNull HbmFireDoorBlockEntity be) {
        return renderBounds(be.getBlockPos());
    }

    /**
     * Two blocks to either side of the root, and up to the raised panel's top at 5.75.
     */
    static AABB renderBounds(BlockPos pos) {
        return new AABB(pos.getX() - 2, pos.getY(), pos.getZ() - 2,
                pos.getX() + 3, pos.getY() + 6, pos.getZ() + 3);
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
        submitFrameAndPanel(poseStack, collector, skinSprite("hbm_fire_door", 5, skinIndex), progress, light,
                overlay);
    }

    static void submitFrameAndPanel(PoseStack poseStack, SubmitNodeCollector collector, TextureAtlasSprite sprite,
                                    float progress, int light, int overlay) {
        // Fully open, the panel's foot sits at 2.75, a quarter block below the lintel's top.
        submitFrameAndMovingPart(poseStack, collector, sprite, light, overlay, FRAME_BOXES, PANEL, 0.0, 2.75, progress);
    }
}
