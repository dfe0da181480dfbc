package dev.callazo.malisisdoorsreborn.client.render.door.big;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.callazo.malisisdoorsreborn.block.door.big.BigDoorBlock;
import dev.callazo.malisisdoorsreborn.blockentity.door.big.BigDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.client.render.MdrRenderColours;
import dev.callazo.malisisdoorsreborn.client.render.MdrTexturedBoxes;
import dev.callazo.malisisdoorsreborn.client.render.camo.MdrCamoFaceMaterials;
import dev.callazo.malisisdoorsreborn.client.render.door.CustomDoorBreakingOverlay;
import dev.callazo.malisisdoorsreborn.client.render.door.RotatingDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.door.big.BigDoorDescriptor;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * BlockEntityRenderer for the 4 x 5 big door. Only the root block entity draws: the frame (two
 * half-block posts and the top row) in the block state chosen as frame material, and the two
 * leaves swinging about their outer edges by the block entity's swing.
 *
 * <p>The model is laid out for SOUTH relative to the root, like the block's shapes: the closed
 * door spans x 0..4, y 0..5 and z 13/16..1, and an open leaf stands along its post reaching to z
 * -0.5.</p>
 */
public class BigDoorBlockEntityRenderer
        implements BlockEntityRenderer<BigDoorBlockEntity, BigDoorBlockEntityRenderer.BigDoorRenderState>
{
    /**
     * Must match the block's slab thickness, so the drawn door lies on its collision shape.
     */
    private static final float THICKNESS = 3f / 16f;
    private static final float MIN_Z = 1f - THICKNESS;
    private static final float MAX_Z = 1f;
    private static final float LEAF_HEIGHT = 4f;

    private static final List<AABB> FRAME_BOXES = List.of(
            new AABB(0.0, 0.0, MIN_Z, 0.5, 5.0, MAX_Z),
            new AABB(3.5, 0.0, MIN_Z, 4.0, 5.0, MAX_Z),
            new AABB(0.5, LEAF_HEIGHT, MIN_Z, 3.5, 5.0, MAX_Z)
    );
    private static final AABB LEFT_LEAF = new AABB(0.5, 0.0, MIN_Z, 2.0, LEAF_HEIGHT, MAX_Z);
    private static final AABB RIGHT_LEAF = new AABB(2.0, 0.0, MIN_Z, 3.5, LEAF_HEIGHT, MAX_Z);
    /**
     * Each leaf turns about the vertical line through its post's inner edge and the door's outer
     * face. A quarter turn then leaves it inside its post's column, x 0.3125..0.5 and z -0.5..1
     * for the left leaf, matching the open shape.
     */
    private static final float LEFT_HINGE_X = 0.5f;
    private static final float RIGHT_HINGE_X = 3.5f;
    private static final float HINGE_Z = MAX_Z;

    public BigDoorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public @NotNull BigDoorRenderState createRenderState() {
        return new BigDoorRenderState();
    }

    @Override
    public void extractRenderState(
        @NotNull BigDoorBlockEntity be,
        @NotNull BigDoorRenderState renderState,
        float partialTick,
        @NotNull Vec3 cameraPos,
        ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay
    ) {
        // As for the other multi-block doors, the vanilla crumbling overlay is dropped while the
        // custom breaking overlay draws this door.
        BlockEntityRenderer.super.extractRenderState(
                be,
                renderState,
                partialTick,
                cameraPos,
                CustomDoorBreakingOverlay.shouldRenderNormalDuringVanillaBreakingPass(
                        crumblingOverlay,
                        be.getBlockPos()
                ) ? null : crumblingOverlay
        );
        // Cleared before the checks, so an early return leaves nothing for submit to draw.
        renderState.clear();

        Level level = be.getLevel();
        if (level == null) {
            return;
        }
        BlockState state = be.getBlockState();
        if (!(state.getBlock() instanceof BigDoorBlock bigDoorBlock)
                || state.getValue(BigDoorBlock.PART) != BigDoorBlock.BigDoorPart.ROOT) {
            return;
        }

        renderState.level = level;
        renderState.pos = be.getBlockPos();
        renderState.descriptor = bigDoorBlock.descriptor();
        renderState.facing = state.getValue(BigDoorBlock.FACING);
        renderState.progress = be.getSwing(partialTick);
        // Until the frame arrives with the block entity's data, no frame is drawn rather than the
        // quartz default.
        renderState.frameState = be.frameInitialised() ? be.frameState() : null;
    }

    /**
     * The door reaches up to four blocks beyond the root block, so drawing does not depend on the
     * root being on screen.
     */
    @Override
    public boolean shouldRenderOffScreen() {
        return true;
    }

    @Override
    public @NotNull AABB getRenderBoundingBox(@NotNull BigDoorBlockEntity be) {
        BlockPos pos = be.getBlockPos();
        // Covers the door in every facing and swing: four blocks to each side of the root and
        // five up, plus a block of margin.
        return new AABB(
            pos.getX() - 4.0, pos.getY(), pos.getZ() - 4.0,
            pos.getX() + 5.0, pos.getY() + 5.0, pos.getZ() + 5.0
        ).inflate(1.0);
    }

    @Override
    public void submit(
        @NotNull BigDoorRenderState renderState,
        @NotNull PoseStack poseStack,
        @NotNull SubmitNodeCollector collector,
        @NotNull CameraRenderState cameraState
    ) {
        if (renderState.level == null || renderState.pos == null
                || renderState.descriptor == null || renderState.facing == null) {
            return;
        }

        Level level = renderState.level;
        TextureAtlasSprite sprite = MdrTexturedBoxes.blockSprite(renderState.descriptor.texture());
        int packedLight = renderState.lightCoords;
        float progress = renderState.progress;

        poseStack.pushPose();
        MdrTexturedBoxes.applyFacing(poseStack, renderState.facing);

        if (renderState.frameState != null) {
            // The frame takes its faces from the frame block's own model, through the camo
            // materials, and its light from the root position.
            MdrCamoFaceMaterials materials = MdrCamoFaceMaterials.resolve(
                    level, renderState.pos, renderState.frameState, RenderTypes.cutoutMovingBlock());
            BlockPos pos = renderState.pos;
            collector.submitCustomGeometry(poseStack, RenderTypes.cutoutMovingBlock(), (pose, vertexConsumer) -> {
                for (AABB box : FRAME_BOXES) {
                    RotatingDoorBlockEntityRenderer.renderCamoBox(level, pos, pose, vertexConsumer, materials,
                            OverlayTexture.NO_OVERLAY,
                            (float) box.minX, (float) box.minY, (float) box.minZ,
                            (float) box.maxX, (float) box.maxY, (float) box.maxZ);
                }
            });
        }

        // Each leaf takes one half of the door texture. At progress 1 the leaves have turned a
        // quarter each, the left one positively and the right one negatively.
        submitLeaf(level, poseStack, collector, sprite, packedLight, LEFT_LEAF, LEFT_HINGE_X, 90f * progress, 0f, 8f);
        submitLeaf(level, poseStack, collector, sprite, packedLight, RIGHT_LEAF, RIGHT_HINGE_X, -90f * progress, 8f, 16f);

        poseStack.popPose();
    }

    public static void renderBreakingOverlay(
        @NotNull BigDoorBlockEntity be,
        float partialTick,
        @NotNull PoseStack poseStack,
        @NotNull SubmitNodeCollector collector,
        int packedLight,
        int packedOverlay
    ) {
        BlockState state = be.getBlockState();
        if (be.getLevel() == null || !(state.getBlock() instanceof BigDoorBlock)
                || state.getValue(BigDoorBlock.PART) != BigDoorBlock.BigDoorPart.ROOT) {
            return;
        }

        float progress = be.getSwing(partialTick);
        // Repeats the transforms of submit, so the cracks lie on the drawn frame and leaves.
        poseStack.pushPose();
        MdrTexturedBoxes.applyFacing(poseStack, state.getValue(BigDoorBlock.FACING));
        for (AABB box : FRAME_BOXES) {
            CustomDoorBreakingOverlay.renderRawBreakingBox(poseStack, collector, packedLight, packedOverlay, box);
        }
        renderBreakingLeaf(poseStack, collector, packedLight, packedOverlay, LEFT_LEAF, LEFT_HINGE_X, 90f * progress);
        renderBreakingLeaf(poseStack, collector, packedLight, packedOverlay, RIGHT_LEAF, RIGHT_HINGE_X, -90f * progress);
        poseStack.popPose();
    }

    private static void applyHinge(PoseStack poseStack, float hingeX, float rotation) {
        poseStack.translate(hingeX, 0.0, HINGE_Z);
        poseStack.rotateDegrees(Axis.YP, rotation);
        poseStack.translate(-hingeX, 0.0, -HINGE_Z);
    }

    private static void submitLeaf(
            Level level,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            TextureAtlasSprite sprite,
            int packedLight,
            AABB leaf,
            float hingeX,
            float rotation,
            float minU,
            float maxU
    ) {
        poseStack.pushPose();
        applyHinge(poseStack, hingeX, rotation);
        // Each face maps sprite U minU..maxU (0..16 units) across it and the whole sprite height
        // from top to bottom, in one grey level per face direction.
        float u0 = RotatingDoorBlockEntityRenderer.atlasU(sprite, minU);
        float u1 = RotatingDoorBlockEntityRenderer.atlasU(sprite, maxU);
        collector.submitCustomGeometry(poseStack, RenderTypes.cutoutMovingBlock(), (pose, vertexConsumer) ->
                MdrTexturedBoxes.emitBox(pose, vertexConsumer, u0, u1, sprite.getV0(), sprite.getV1(),
                        direction -> MdrRenderColours.red(
                                MdrRenderColours.shadedColour(level, direction, true, 0xFFFFFF)),
                        255, packedLight, OverlayTexture.NO_OVERLAY, leaf));
        poseStack.popPose();
    }

    private static void renderBreakingLeaf(
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int packedLight,
            int packedOverlay,
            AABB leaf,
            float hingeX,
            float rotation
    ) {
        poseStack.pushPose();
        applyHinge(poseStack, hingeX, rotation);
        CustomDoorBreakingOverlay.renderRawBreakingBox(poseStack, collector, packedLight, packedOverlay, leaf);
        poseStack.popPose();
    }

    /**
     * Filled only for the root part of a big door; otherwise every field stays cleared.
     */
    public static final class BigDoorRenderState extends BlockEntityRenderState {
        private Level level;
        private BlockPos pos;
        private BigDoorDescriptor descriptor;
        private Direction facing;
        private float progress;
        private BlockState frameState;

        private void clear() {
            this.level = null;
            this.pos = null;
            this.descriptor = null;
            this.facing = null;
            this.progress = 0f;
            this.frameState = null;
        }
    }
}
