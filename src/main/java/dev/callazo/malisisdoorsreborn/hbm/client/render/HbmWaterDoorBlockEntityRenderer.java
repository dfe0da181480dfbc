package dev.callazo.malisisdoorsreborn.hbm.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.callazo.malisisdoorsreborn.hbm.block.HbmWaterDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmWaterDoorBlockEntity;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.NotNull;

/**
 * Draws the 3 x 3 HBM water door from its root block entity. The side frames and lintel stand
 * still. Opening, the lever on the leaf turns over the first half of the progress and the leaf
 * then swings 120 degrees about its hinge; closing runs the same way back, as
 * HbmWaterDoorBlock's collision does (here at an even pace).
 *
 * <p>The model is laid out for SOUTH relative to the root: x -1..2 across the door (the facing's
 * counter-clockwise side is +x), y 0..3 and z 0.5..1, the half on the facing side. No resource
 * provides the model, so every part is a blank box carrying the skin's texture.</p>
 */
public class HbmWaterDoorBlockEntityRenderer extends HbmDoorBlockEntityRenderer<
        HbmWaterDoorBlockEntity, HbmWaterDoorBlockEntityRenderer.HbmWaterDoorRenderState> {
    private static final List<AABB> FRAME_BOXES = List.of(
            new AABB(-1.0, 0.0, 0.5, -0.5, 3.0, 1.0),
            new AABB(1.5, 0.0, 0.5, 2.0, 3.0, 1.0),
            new AABB(-0.5, 2.25, 0.5, 1.5, 3.0, 1.0)
    );
    /**
     * The 2.5-block leaf, its ends set into the side frames when shut.
     */
    private static final AABB LEAF = new AABB(-0.75, 0.0, 9.0 / 16.0, 1.75, 2.25, 15.0 / 16.0);
    /**
     * The lever handle on the leaf's outer face, upright while locked.
     */
    private static final AABB LEVER = new AABB(0.46875, 0.875, 15.0 / 16.0, 0.53125, 1.375, 1.0);
    private static final float LEVER_PIVOT_X = 0.5f;
    private static final float LEVER_PIVOT_Y = 1.125f;
    /**
     * The hinge line sits 1.1875 blocks from the root's centre on the hinge side, halfway through
     * the leaf's depth.
     */
    private static final float HINGE_OFFSET = 1.1875f;
    private static final float HINGE_Z = 0.75f;
    private static final float SWING_DEGREES = 120f;

    public HbmWaterDoorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        super(HbmWaterDoorBlock.class, HbmWaterDoorRenderState::new);
    }

    @Override
    public @NotNull AABB getRenderBoundingBox(@NotNull HbmWaterDoorBlockEntity be) {
        BlockPos pos = be.getBlockPos();
        // Three blocks to either side of the root, where the swung leaf reaches, and the three
        // rows.
        return new AABB(pos.getX() - 3, pos.getY(), pos.getZ() - 3,
                pos.getX() + 4, pos.getY() + 3, pos.getZ() + 4);
    }

    @Override
    protected void extractDoorState(@NotNull HbmWaterDoorBlockEntity be, @NotNull BlockState state,
                                    @NotNull HbmWaterDoorRenderState renderState) {
        renderState.rightHinge = state.getValue(HbmWaterDoorBlock.HINGE) == DoorHingeSide.RIGHT;
    }

    @Override
    protected void submitState(@NotNull HbmWaterDoorRenderState renderState, @NotNull PoseStack poseStack,
                               @NotNull SubmitNodeCollector collector) {
        submitDoor(poseStack, collector, renderState.skinIndex, renderState.progress, renderState.rightHinge,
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
                                   float progress, boolean rightHinge, int light, int overlay) {
        // One texture per skin slot; an index outside 0..1 wraps like the block entity's.
        TextureAtlasSprite sprite = skinSprite("hbm_water_door", 2, skinIndex);
        submitBoxes(poseStack, collector, sprite, light, overlay, FRAME_BOXES);

        float clamped = Math.clamp(progress, 0f, 1f);
        // The lever turns while progress is below 0.5 and the leaf swings above it, whichever way
        // the door moves: progress 0.75 gives a fully turned lever and a half swing.
        float lever = Math.min(1f, clamped * 2f);
        float swing = Math.max(0f, clamped * 2f - 1f);
        float hingeX = 0.5f + (rightHinge ? HINGE_OFFSET : -HINGE_OFFSET);

        poseStack.pushPose();
        // A right-hinged leaf is the mirror image of a left-hinged one; both swing toward -z.
        poseStack.translate(hingeX, 0.0, HINGE_Z);
        poseStack.rotateDegrees(Axis.YP, (rightHinge ? -SWING_DEGREES : SWING_DEGREES) * swing);
        poseStack.translate(-hingeX, 0.0, -HINGE_Z);
        submitBoxes(poseStack, collector, sprite, light, overlay, List.of(LEAF));

        poseStack.pushPose();
        poseStack.translate(LEVER_PIVOT_X, LEVER_PIVOT_Y, 0.0);
        poseStack.rotateDegrees(Axis.ZP, -90f * lever);
        poseStack.translate(-LEVER_PIVOT_X, -LEVER_PIVOT_Y, 0.0);
        submitBoxes(poseStack, collector, sprite, light, overlay, List.of(LEVER));
        poseStack.popPose();

        poseStack.popPose();
    }

    /**
     * Filled only for a water door's root; otherwise every field stays cleared.
     */
    public static final class HbmWaterDoorRenderState extends HbmDoorRenderState {
        private boolean rightHinge;

        @Override
        void clear() {
            super.clear();
            this.rightHinge = false;
        }
    }
}
