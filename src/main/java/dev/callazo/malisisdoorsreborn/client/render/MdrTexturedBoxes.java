package dev.callazo.malisisdoorsreborn.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;
import java.util.function.ToIntFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

/**
 * Plain textured boxes, drawn where no resource provides a door's model: the turn of a model built
 * facing south to the door's facing, sprites of the block atlas, and boxes whose six faces each
 * show one sprite rectangle, shaded per face direction.
 */
public final class MdrTexturedBoxes {
    private static final Identifier BLOCK_ATLAS_ID = Identifier.withDefaultNamespace("blocks");

    private MdrTexturedBoxes() {
    }

    /**
     * Turns a model built facing south about the block's vertical centre line to {@code facing}.
     * Vertical facings fall back to south, so that the switch covers every direction.
     */
    public static void applyFacing(PoseStack poseStack, Direction facing) {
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
     * Throws if the block atlas is not registered.
     */
    public static TextureAtlasSprite blockSprite(Identifier texture) {
        return Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(BLOCK_ATLAS_ID).getSprite(texture);
    }

    /**
     * Submits the boxes as one geometry, each face showing the whole sprite.
     */
    public static void submitBoxes(PoseStack poseStack, SubmitNodeCollector collector, RenderType renderType,
                                   TextureAtlasSprite sprite, int alpha, int packedLight, int packedOverlay,
                                   List<AABB> boxes) {
        MdrGeometrySubmitter.submit(collector, poseStack, renderType, (pose, consumer) -> {
            for (AABB box : boxes) {
                emitBox(pose, consumer, sprite, alpha, packedLight, packedOverlay, box);
            }
        });
    }

    /**
     * Draws the six faces of a box, each showing the whole sprite. No level is at hand for items
     * and contraptions, so the fixed face shade is used.
     */
    public static void emitBox(PoseStack.Pose pose, VertexConsumer consumer, TextureAtlasSprite sprite, int alpha,
                               int packedLight, int packedOverlay, AABB box) {
        emitBox(pose, consumer, sprite.getU0(), sprite.getU1(), sprite.getV0(), sprite.getV1(),
                direction -> Math.round(MdrRenderColours.fallbackShade(direction) * 255f),
                alpha, packedLight, packedOverlay, box);
    }

    /**
     * Draws the six faces of a box with the same UV rectangle on each, every face in the grey
     * level {@code shade} gives for its direction.
     */
    public static void emitBox(PoseStack.Pose pose, VertexConsumer consumer, float u0, float u1, float v0, float v1,
                               ToIntFunction<Direction> shade, int alpha, int packedLight, int packedOverlay,
                               AABB box) {
        float x0 = (float) box.minX;
        float y0 = (float) box.minY;
        float z0 = (float) box.minZ;
        float x1 = (float) box.maxX;
        float y1 = (float) box.maxY;
        float z1 = (float) box.maxZ;
        float[] uv = {u0, u1, v0, v1};
        // Corners run bottom-left, bottom-right, top-right, top-left as seen from outside.
        emitFace(pose, consumer, uv, shade, alpha, packedLight, packedOverlay, Direction.SOUTH,
                x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
        emitFace(pose, consumer, uv, shade, alpha, packedLight, packedOverlay, Direction.NORTH,
                x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0);
        emitFace(pose, consumer, uv, shade, alpha, packedLight, packedOverlay, Direction.EAST,
                x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1);
        emitFace(pose, consumer, uv, shade, alpha, packedLight, packedOverlay, Direction.WEST,
                x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
        emitFace(pose, consumer, uv, shade, alpha, packedLight, packedOverlay, Direction.UP,
                x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0);
        emitFace(pose, consumer, uv, shade, alpha, packedLight, packedOverlay, Direction.DOWN,
                x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
    }

    private static void emitFace(PoseStack.Pose pose, VertexConsumer consumer, float[] uv,
                                 ToIntFunction<Direction> shade, int alpha, int packedLight, int packedOverlay,
                                 Direction direction, float... corners) {
        int grey = shade.applyAsInt(direction);
        float[] us = {uv[0], uv[1], uv[1], uv[0]};
        float[] vs = {uv[3], uv[3], uv[2], uv[2]};
        for (int i = 0; i < 4; i++) {
            // The packed light splits into block light in the low 16 bits and sky light in the high.
            consumer.addVertex(pose.pose(), corners[i * 3], corners[i * 3 + 1], corners[i * 3 + 2])
                    .setColor(grey, grey, grey, alpha)
                    .setUv(us[i], vs[i])
                    .setOverlay(packedOverlay)
                    .setUv2(packedLight & 0xFFFF, packedLight >> 16)
                    .setNormal(pose, direction.getStepX(), direction.getStepY(), direction.getStepZ());
        }
    }
}
