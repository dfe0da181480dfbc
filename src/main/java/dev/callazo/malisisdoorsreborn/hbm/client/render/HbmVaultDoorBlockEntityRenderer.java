package dev.callazo.malisisdoorsreborn.hbm.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.callazo.malisisdoorsreborn.hbm.block.HbmVaultDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmVaultDoorBlockEntity;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.NotNull;

/**
 * Draws the 3 x 3 HBM vault door from its root block entity. The side columns and the top row
 * stand still; the plug filling the opening rolls one block across, into the column on the
 * facing's counter-clockwise side, as HbmVaultDoorBlock's collision does.
 *
 * <p>The model is laid out for SOUTH relative to the root: x -1..2 across the door (the facing's
 * counter-clockwise side is +x), y 0..3 and z 5/16..11/16. No resource provides the model, so
 * every part is a blank box carrying the skin's texture.</p>
 */
public class HbmVaultDoorBlockEntityRenderer extends HbmDoorBlockEntityRenderer<
        HbmVaultDoorBlockEntity, HbmDoorBlockEntityRenderer.HbmDoorRenderState> {
    private static final float FRAME_MIN_Z = 5f / 16f;
    private static final float FRAME_MAX_Z = 11f / 16f;
    private static final List<AABB> FRAME_BOXES = List.of(
            new AABB(-1.0, 0.0, FRAME_MIN_Z, 0.0, 3.0, FRAME_MAX_Z),
            new AABB(1.0, 0.0, FRAME_MIN_Z, 2.0, 3.0, FRAME_MAX_Z),
            new AABB(0.0, 2.0, FRAME_MIN_Z, 1.0, 3.0, FRAME_MAX_Z)
    );
    /**
     * The plug stands proud of the frame on both faces.
     */
    private static final AABB PLUG = new AABB(0.0, 0.0, 4.0 / 16.0, 1.0, 2.0, 12.0 / 16.0);

    public HbmVaultDoorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        super(HbmVaultDoorBlock.class, HbmDoorRenderState::new);
    }

    @Override
    public @NotNull AABB getRenderBoundingBox(@NotNull HbmVaultDoorBlockEntity be) {
        BlockPos pos = be.getBlockPos();
        // One block to either side of the root and the door's three rows; the open plug stays
        // inside them.
        return new AABB(pos.getX() - 1, pos.getY(), pos.getZ() - 1,
                pos.getX() + 2, pos.getY() + 3, pos.getZ() + 2);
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
        // One texture per skin slot; an index outside 0..6 wraps like the block entity's.
        TextureAtlasSprite sprite = skinSprite("hbm_vault_door", 7, skinIndex);
        // At progress 0.25 the plug covers x 0.25..1.25, as the block's collision has it.
        submitFrameAndMovingPart(poseStack, collector, sprite, light, overlay, FRAME_BOXES, PLUG, 1.0, 0.0, progress);
    }
}
