package dev.callazo.malisisdoorsreborn.hbm.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.callazo.malisisdoorsreborn.client.render.MdrGeometrySubmitter;
import dev.callazo.malisisdoorsreborn.client.render.MdrRenderColours;
import dev.callazo.malisisdoorsreborn.client.render.door.CustomDoorBreakingOverlay;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmQeContainmentDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmQeContainmentDoorBlockEntity;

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
 * Draws the 3 x 3 HBM QE containment door from its root block entity. The side frames and
 * lintel stand still; the leaf rises 2.25 blocks as the door opens, as
 * HbmQeContainmentDoorBlock's collision does.
 *
 * <p>The model is laid out for SOUTH relative to the root: x -1..2 across the door (the facing's
 * counter-clockwise side is +x), y 0..3 and z 0.5..1, the half on the facing side. No resource
 * provides the model, so every part is a blank box carrying the skin's texture.</p>
 */
public class HbmQeContainmentDoorBlockEntityRenderer implements BlockEntityRenderer<
        HbmQeContainmentDoorBlockEntity, HbmQeContainmentDoorBlockEntityRenderer.HbmQeContainmentDoorRenderState> {
    private static final List<AABB> FRAME_BOXES = List.of(
            new AABB(-1.0, 0.0, 0.5, -0.5, 3.0, 1.0),
            new AABB(1.5, 0.0, 0.5, 2.0, 3.0, 1.0),
            new AABB(-0.5, 2.25, 0.5, 1.5, 3.0, 1.0)
    );
    /**
     * The leaf is thinner than the frame, so it runs inside the lintel when it rises.
     */
    private static final AABB LEAF = new AABB(-0.5, 0.0, 9.0 / 16.0, 1.5, 3.0, 15.0 / 16.0);

    private static final Identifier BLOCK_ATLAS_ID = Identifier.withDefaultNamespace("blocks");

    public HbmQeContainmentDoorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public @NotNull HbmQeContainmentDoorRenderState createRenderState() {
        return new HbmQeContainmentDoorRenderState();
    }

    @Override
    public void extractRenderState(@NotNull HbmQeContainmentDoorBlockEntity be,
                                   @NotNull HbmQeContainmentDoorRenderState renderState,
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
        if (be.getLevel() == null || !(state.getBlock() instanceof HbmQeContainmentDoorBlock)) {
            return;
        }

        renderState.facing = state.getValue(HbmQeContainmentDoorBlock.FACING);
        renderState.progress = be.getProgress(partialTick);
        renderState.skinIndex = be.getSkinIndex();
    }

    @Override
    public @NotNull AABB getRenderBoundingBox(@NotNull HbmQeContainmentDoorBlockEntity be) {
        BlockPos pos = be.getBlockPos();
        // One block to either side of the root, and up to the raised leaf's top at 5.25.
        return new AABB(pos.getX() - 1, pos.getY(), pos.getZ() - 1,
                pos.getX() + 2, pos.getY() + 6, pos.getZ() + 2);
    }

    @Override
    public void submit(@NotNull HbmQeContainmentDoorRenderState renderState, @NotNull PoseStack poseStack,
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
        submitBoxes(poseStack, collector, sprite, light, overlay, FRAME_BOXES);

        // Fully open, the leaf's foot sits at 2.25, level with the lintel's underside.
        poseStack.pushPose();
        poseStack.translate(0.0, Math.clamp(progress, 0f, 1f) * 2.25, 0.0);
        submitBoxes(poseStack, collector, sprite, light, overlay, List.of(LEAF));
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
                "block/hbm_qe_containment_door_" + Math.floorMod(skinIndex, 3));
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
     * Filled only for a QE containment door's root; otherwise every field stays cleared.
     */
    public static final class HbmQeContainmentDoorRenderState extends BlockEntityRenderState {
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
