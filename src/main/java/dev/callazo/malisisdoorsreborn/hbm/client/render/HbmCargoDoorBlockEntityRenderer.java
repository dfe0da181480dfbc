package dev.callazo.malisisdoorsreborn.hbm.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.callazo.malisisdoorsreborn.hbm.block.HbmCargoDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmCargoDoorBlockEntity;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.NotNull;

/**
 * Draws the 3 x 3 HBM cargo door from its root block entity. The frame stands still; the lower
 * panel rises two blocks as the door opens, and the upper panel follows it once the lower one
 * has cleared a block, as HbmCargoDoorBlock's collision does.
 *
 * <p>The model is laid out for SOUTH relative to the root: x -1..2 across the door (the facing's
 * counter-clockwise side is +x), y 0..3 and z 0.25..0.75. No resource provides the model, so
 * every part is a blank box carrying the skin's texture.</p>
 */
public class HbmCargoDoorBlockEntityRenderer extends HbmDoorBlockEntityRenderer<
        HbmCargoDoorBlockEntity, HbmCargoDoorBlockEntityRenderer.HbmCargoDoorRenderState> {
    private static final List<AABB> FRAME_BOXES = List.of(
            new AABB(-1.0, 0.0, 0.25, -0.5, 3.0, 0.75),
            new AABB(1.5, 0.0, 0.25, 2.0, 3.0, 0.75),
            new AABB(-0.5, 2.25, 0.25, 1.5, 3.0, 0.75)
    );
    /**
     * The panels are thinner than the frame, so they run inside the lintel when they rise.
     */
    private static final AABB LOWER_PANEL = new AABB(-0.5, 0.0, 0.375, 1.5, 2.0, 0.625);
    private static final AABB UPPER_PANEL = new AABB(-0.5, 2.0, 0.375, 1.5, 3.0, 0.625);

    public HbmCargoDoorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        super(HbmCargoDoorBlock.class, HbmCargoDoorRenderState::new);
    }

    @Override
    public @NotNull AABB getRenderBoundingBox(@NotNull HbmCargoDoorBlockEntity be) {
        BlockPos pos = be.getBlockPos();
        // One block to either side of the root, and up to the raised panels' top at 4.
        return new AABB(pos.getX() - 1, pos.getY(), pos.getZ() - 1,
                pos.getX() + 2, pos.getY() + 4, pos.getZ() + 2);
    }

    @Override
    protected void extractDoorState(@NotNull HbmCargoDoorBlockEntity be, @NotNull BlockState state,
                                    @NotNull HbmCargoDoorRenderState renderState) {
        renderState.opening = be.isOpeningOrOpened();
    }

    @Override
    protected void submitState(@NotNull HbmCargoDoorRenderState renderState, @NotNull PoseStack poseStack,
                               @NotNull SubmitNodeCollector collector) {
        submitDoor(poseStack, collector, renderState.skinIndex, renderState.progress, renderState.opening,
                renderState.lightCoords, OverlayTexture.NO_OVERLAY);
    }

    /**
     * Item preview: the closed door, laid out as for SOUTH.
     */
    public static void submitItem(@NotNull PoseStack poseStack, @NotNull SubmitNodeCollector collector,
                                  int light, int overlay, int skinIndex) {
        submitDoor(poseStack, collector, skinIndex, 0f, false, light, overlay);
    }

    private static void submitDoor(PoseStack poseStack, SubmitNodeCollector collector, int skinIndex,
                                   float progress, boolean opening, int light, int overlay) {
        // The cargo door has a single skin, so every index wraps to 0 like the block entity's.
        TextureAtlasSprite sprite = skinSprite("hbm_cargo_door", 1, skinIndex);
        submitBoxes(poseStack, collector, sprite, light, overlay, FRAME_BOXES);

        float clamped = Math.clamp(progress, 0f, 1f);
        poseStack.pushPose();
        poseStack.translate(0.0, clamped * 2.0, 0.0);
        submitBoxes(poseStack, collector, sprite, light, overlay, List.of(LOWER_PANEL));
        poseStack.popPose();

        // Opening, the upper panel waits until progress 0.5 and then rises one block; closing, it
        // stays raised until progress falls below 0.5.
        float upperRaise = opening ? Math.max(0f, clamped * 2f - 1f) : Math.min(1f, clamped * 2f);
        poseStack.pushPose();
        poseStack.translate(0.0, upperRaise, 0.0);
        submitBoxes(poseStack, collector, sprite, light, overlay, List.of(UPPER_PANEL));
        poseStack.popPose();
    }

    /**
     * Filled only for a cargo door's root; otherwise every field stays cleared.
     */
    public static final class HbmCargoDoorRenderState extends HbmDoorRenderState {
        private boolean opening;

        @Override
        void clear() {
            super.clear();
            this.opening = false;
        }
    }
}
