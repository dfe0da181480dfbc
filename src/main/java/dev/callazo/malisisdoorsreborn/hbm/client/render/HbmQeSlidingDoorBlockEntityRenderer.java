package dev.callazo.malisisdoorsreborn.hbm.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.callazo.malisisdoorsreborn.client.render.MdrGeometrySubmitter;
import dev.callazo.malisisdoorsreborn.client.render.MdrRenderColours;
import dev.callazo.malisisdoorsreborn.client.render.door.CustomDoorBreakingOverlay;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmQeSlidingDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmQeSlidingDoorBlockEntity;

import java.util.List;

import net.minecraft.client.Minecraft;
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
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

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
public class HbmQeSlidingDoorBlockEntityRenderer implements BlockEntityRenderer<
        HbmQeSlidingDoorBlockEntity, HbmQeSlidingDoorBlockEntityRenderer.HbmQeSlidingDoorRenderState> {
    private static final float LEAF_MIN_Z = 6.5f / 16f;
    private static final float LEAF_MAX_Z = 9.5f / 16f;
    /**
     * The left leaf fills the column on the clockwise side, the right one the root's column.
     */
    private static final AABB LEFT_LEAF = new AABB(-1.0, 0.0, LEAF_MIN_Z, 0.0, 2.0, LEAF_MAX_Z);
    private static final AABB RIGHT_LEAF = new AABB(0.0, 0.0, LEAF_MIN_Z, 1.0, 2.0, LEAF_MAX_Z);

    private static final Identifier BLOCK_ATLAS_ID = Identifier.withDefaultNamespace("blocks");

    public HbmQeSlidingDoorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public @NotNull HbmQeSlidingDoorRenderState createRenderState() {
        return new HbmQeSlidingDoorRenderState();
    }

    @Override
    public void extractRenderState(@NotNull HbmQeSlidingDoorBlockEntity be,
                                   @NotNull HbmQeSlidingDoorRenderState renderState,
                                   float partialTick, @NotNull Vec3 cameraPos,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
        // The vanilla crumbling overlay is dropped while the custom breaking overlay draws this
        // door.
        BlockEntityRenderer.super.extractRenderState(be, renderState, partialTick, cameraPos,
                CustomDoorBreakingOverlay.shouldRenderNormalDuringVanillaBreakingPass(
                        crumblingOverlay, be.getBlockPos()) ? null : crumblingOverlay);
        // Cleared first, so an early return leaves nothing for submit to draw.
        renderState.clear();

        BlockState state = be.getBlockState();
        if (be.getLevel() == null || !(state.getBlock() instanceof HbmQeSlidingDoorBlock)) {
            return;
        }

        renderState.facing = state.getValue(HbmQeSlidingDoorBlock.FACING);
        renderState.progress = be.getProgress(partialTick);
        renderState.skinIndex = be.getSkinIndex();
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
    public void submit(@NotNull HbmQeSlidingDoorRenderState renderState, @NotNull PoseStack poseStack,
                       @NotNull SubmitNodeCollector collector, @NotNull CameraRenderState cameraState) {
        if (renderState.facing == null) {
            return;
        }

        poseStack.pushPose();
        applyFacing(poseStack, renderState.facing);
        submitDoor(poseStack, collector, renderState.skinIndex, renderState.progress,
                renderState.lightCoords, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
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
        TextureAtlasSprite sprite = blockSprite(skinTexture(skinIndex));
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

    private static void submitBoxes(PoseStack poseStack, SubmitNodeCollector collector,
                                    TextureAtlasSprite sprite, int light, int overlay, List<AABB> boxes) {
        MdrGeometrySubmitter.submit(collector, poseStack, RenderTypes.cutoutMovingBlock(), (pose, consumer) -> {
            for (AABB box : boxes) {
                emitBox(pose, consumer, sprite, light, overlay, box);
            }
        });
    }

    /**
     * Turns the south-built model about the root's vertical centre line to the door's facing.
     */
    private static void applyFacing(PoseStack poseStack, Direction facing) {
        poseStack.translate(0.5, 0.0, 0.5);
        poseStack.rotateDegrees(Axis.YP, switch (facing) {
            case EAST -> 90f;
            case WEST -> 270f;
            case NORTH -> 180f;
            case SOUTH, UP, DOWN -> 0f;
        });
        poseStack.translate(-0.5, 0.0, -0.5);
    }

    /**
     * One texture per skin slot; an index outside 0..4 wraps like the block entity's.
     */
    private static Identifier skinTexture(int skinIndex) {
        return Identifier.fromNamespaceAndPath("malisisdoorsreborn",
                "block/hbm_qe_sliding_door_" + Math.floorMod(skinIndex, 5));
    }

    /**
     * Throws if the block atlas is not registered.
     */
    private static TextureAtlasSprite blockSprite(Identifier texture) {
        return Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(BLOCK_ATLAS_ID).getSprite(texture);
    }

    /**
     * Draws the six faces of a box, each showing the whole sprite, shaded per face direction.
     * Corners run bottom-left, bottom-right, top-right, top-left as seen from outside.
     */
    private static void emitBox(PoseStack.Pose pose, VertexConsumer consumer, TextureAtlasSprite sprite,
                                int light, int overlay, AABB box) {
        float x0 = (float) box.minX;
        float y0 = (float) box.minY;
        float z0 = (float) box.minZ;
        float x1 = (float) box.maxX;
        float y1 = (float) box.maxY;
        float z1 = (float) box.maxZ;
        emitFace(pose, consumer, sprite, light, overlay, Direction.SOUTH,
                x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
        emitFace(pose, consumer, sprite, light, overlay, Direction.NORTH,
                x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0);
        emitFace(pose, consumer, sprite, light, overlay, Direction.EAST,
                x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1);
        emitFace(pose, consumer, sprite, light, overlay, Direction.WEST,
                x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
        emitFace(pose, consumer, sprite, light, overlay, Direction.UP,
                x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0);
        emitFace(pose, consumer, sprite, light, overlay, Direction.DOWN,
                x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
    }

    private static void emitFace(PoseStack.Pose pose, VertexConsumer consumer, TextureAtlasSprite sprite,
                                 int light, int overlay, Direction direction, float... corners) {
        // No level is at hand for items, so the fixed face shade is used.
        int shade = Math.round(MdrRenderColours.fallbackShade(direction) * 255f);
        float[] us = {sprite.getU0(), sprite.getU1(), sprite.getU1(), sprite.getU0()};
        float[] vs = {sprite.getV1(), sprite.getV1(), sprite.getV0(), sprite.getV0()};
        for (int i = 0; i < 4; i++) {
            consumer.addVertex(pose.pose(), corners[i * 3], corners[i * 3 + 1], corners[i * 3 + 2])
                    .setColor(shade, shade, shade, 255)
                    .setUv(us[i], vs[i])
                    .setOverlay(overlay)
                    .setUv2(light & 0xFFFF, light >> 16)
                    .setNormal(pose, direction.getStepX(), direction.getStepY(), direction.getStepZ());
        }
    }

    /**
     * Filled only for a QE sliding door's root; otherwise every field stays cleared.
     */
    public static final class HbmQeSlidingDoorRenderState extends BlockEntityRenderState {
        private Direction facing;
        private float progress;
        private int skinIndex;

        private void clear() {
            this.facing = null;
            this.progress = 0f;
            this.skinIndex = 0;
        }
    }
}
