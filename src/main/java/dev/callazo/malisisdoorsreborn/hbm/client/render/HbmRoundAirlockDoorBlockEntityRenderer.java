package dev.callazo.malisisdoorsreborn.hbm.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.callazo.malisisdoorsreborn.client.render.MdrGeometrySubmitter;
import dev.callazo.malisisdoorsreborn.client.render.MdrRenderColours;
import dev.callazo.malisisdoorsreborn.client.render.door.CustomDoorBreakingOverlay;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmRoundAirlockDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmRoundAirlockDoorBlockEntity;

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
 * Draws the 4 x 4 HBM round airlock door from its root block entity. The side columns and the
 * lintel stand still; the two leaves slide apart by 1.5 blocks each as the door opens, as
 * HbmRoundAirlockDoorBlock's collision does.
 *
 * <p>The model is laid out for SOUTH relative to the root: x -1..3 across the door (the facing's
 * counter-clockwise side is +x), y 0..4 and z 6/16..10/16. No resource provides the model, so
 * every part is a blank box carrying the skin's texture.</p>
 */
public class HbmRoundAirlockDoorBlockEntityRenderer implements BlockEntityRenderer<
        HbmRoundAirlockDoorBlockEntity, HbmRoundAirlockDoorBlockEntityRenderer.HbmRoundAirlockDoorRenderState> {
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

    private static final Identifier BLOCK_ATLAS_ID = Identifier.withDefaultNamespace("blocks");

    public HbmRoundAirlockDoorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public @NotNull HbmRoundAirlockDoorRenderState createRenderState() {
        return new HbmRoundAirlockDoorRenderState();
    }

    @Override
    public void extractRenderState(@NotNull HbmRoundAirlockDoorBlockEntity be,
                                   @NotNull HbmRoundAirlockDoorRenderState renderState,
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
        if (be.getLevel() == null || !(state.getBlock() instanceof HbmRoundAirlockDoorBlock)) {
            return;
        }

        renderState.facing = state.getValue(HbmRoundAirlockDoorBlock.FACING);
        renderState.progress = be.getProgress(partialTick);
        renderState.skinIndex = be.getSkinIndex();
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
    public void submit(@NotNull HbmRoundAirlockDoorRenderState renderState, @NotNull PoseStack poseStack,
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
        TextureAtlasSprite sprite = blockSprite(skinTexture(skinIndex));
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
     * One texture per skin slot; an index outside 0..2 wraps like the block entity's.
     */
    private static Identifier skinTexture(int skinIndex) {
        return Identifier.fromNamespaceAndPath("malisisdoorsreborn",
                "block/hbm_round_airlock_door_" + Math.floorMod(skinIndex, 3));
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
     * Filled only for a round airlock door's root; otherwise every field stays cleared.
     */
    public static final class HbmRoundAirlockDoorRenderState extends BlockEntityRenderState {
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
