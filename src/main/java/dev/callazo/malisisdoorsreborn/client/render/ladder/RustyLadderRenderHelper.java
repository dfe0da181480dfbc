package dev.callazo.malisisdoorsreborn.client.render.ladder;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.callazo.malisisdoorsreborn.client.render.MdrGeometrySubmitter;
import dev.callazo.malisisdoorsreborn.client.render.MdrRenderColours;
import dev.callazo.malisisdoorsreborn.client.render.door.CustomDoorBreakingOverlay;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

/**
 * Draws the rusty ladder, for the ladder block, the ladders built into rusty hatches and the
 * ladder item, and the rusty handle item.
 *
 * <p>A ladder is laid out for NORTH, as a ladder facing north lies against the south side of its
 * block: two rails and four rungs in z 13/16..1. No resource provides the models, so the parts are
 * plain boxes carrying the ladder's and the handle's textures.</p>
 */
public final class RustyLadderRenderHelper {
    private static final float PX = 1f / 16f;

    private static final List<AABB> LADDER_BOXES = List.of(
            new AABB(2 * PX, 0.0, 14 * PX, 4 * PX, 1.0, 1.0),
            new AABB(12 * PX, 0.0, 14 * PX, 14 * PX, 1.0, 1.0),
            new AABB(4 * PX, 2 * PX, 14.5 * PX, 12 * PX, 3 * PX, 15.5 * PX),
            new AABB(4 * PX, 6 * PX, 14.5 * PX, 12 * PX, 7 * PX, 15.5 * PX),
            new AABB(4 * PX, 10 * PX, 14.5 * PX, 12 * PX, 11 * PX, 15.5 * PX),
            new AABB(4 * PX, 14 * PX, 14.5 * PX, 12 * PX, 15 * PX, 15.5 * PX)
    );
    /**
     * The whole slab the ladder stands in, for the crack overlay.
     */
    private static final AABB LADDER_BOUNDS = new AABB(0.0, 0.0, 13 * PX, 1.0, 1.0, 1.0);
    /**
     * The handle item: a wheel standing upright in the middle of the block, two crossed bars and a
     * hub.
     */
    private static final List<AABB> HANDLE_BOXES = List.of(
            new AABB(2 * PX, 7 * PX, 7.5 * PX, 14 * PX, 9 * PX, 8.5 * PX),
            new AABB(7 * PX, 2 * PX, 7.5 * PX, 9 * PX, 14 * PX, 8.5 * PX),
            new AABB(6 * PX, 6 * PX, 6.5 * PX, 10 * PX, 10 * PX, 9.5 * PX)
    );

    private static final Identifier BLOCK_ATLAS_ID = Identifier.withDefaultNamespace("blocks");
    private static final Identifier LADDER_TEXTURE = Identifier.fromNamespaceAndPath("malisisdoorsreborn", "block/rusty_ladder");
    private static final Identifier HANDLE_TEXTURE = Identifier.fromNamespaceAndPath("malisisdoorsreborn", "block/rusty_handle");

    private RustyLadderRenderHelper() {
    }

    /**
     * One ladder block facing {@code facing}, in the block at the current pose.
     */
    public static void submitBlock(Direction facing, PoseStack poseStack, SubmitNodeCollector collector,
                                   int packedLight, int packedOverlay) {
        poseStack.pushPose();
        applyFacing(poseStack, facing);
        submitBoxes(poseStack, collector, blockSprite(LADDER_TEXTURE), packedLight, packedOverlay, LADDER_BOXES);
        poseStack.popPose();
    }

    public static void renderBreaking(Direction facing, PoseStack poseStack, SubmitNodeCollector collector,
                                      int packedLight, int packedOverlay) {
        poseStack.pushPose();
        applyFacing(poseStack, facing);
        CustomDoorBreakingOverlay.renderRawBreakingBox(poseStack, collector, packedLight, packedOverlay, LADDER_BOUNDS);
        poseStack.popPose();
    }

    /**
     * The ladder item shows one ladder block facing north.
     */
    public static void submitLadderItem(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay) {
        submitBoxes(poseStack, collector, blockSprite(LADDER_TEXTURE), light, overlay, LADDER_BOXES);
    }

    public static void submitHandleItem(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay) {
        submitBoxes(poseStack, collector, blockSprite(HANDLE_TEXTURE), light, overlay, HANDLE_BOXES);
    }

    /**
     * Turns the north-built ladder about the block's vertical centre line, so it lies against the
     * side opposite its facing: south for NORTH, north for SOUTH, west for EAST, east for WEST.
     */
    private static void applyFacing(PoseStack poseStack, Direction facing) {
        poseStack.translate(0.5, 0.0, 0.5);
        poseStack.rotateDegrees(Axis.YP, switch (facing) {
            case SOUTH -> 180f;
            case EAST -> 270f;
            case WEST -> 90f;
            case NORTH, UP, DOWN -> 0f;
        });
        poseStack.translate(-0.5, 0.0, -0.5);
    }

    private static void submitBoxes(PoseStack poseStack, SubmitNodeCollector collector, TextureAtlasSprite sprite,
                                    int packedLight, int packedOverlay, List<AABB> boxes) {
        MdrGeometrySubmitter.submit(collector, poseStack, RenderTypes.cutoutMovingBlock(), (pose, consumer) -> {
            for (AABB box : boxes) {
                emitBox(pose, consumer, sprite, packedLight, packedOverlay, box);
            }
        });
    }

    /**
     * Throws if the block atlas is not registered.
     */
    private static TextureAtlasSprite blockSprite(Identifier texture) {
        return Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(BLOCK_ATLAS_ID).getSprite(texture);
    }

    /**
     * Draws the six faces of a box, each showing the whole sprite, shaded per face direction.
     */
    private static void emitBox(PoseStack.Pose pose, VertexConsumer consumer, TextureAtlasSprite sprite,
                                int packedLight, int packedOverlay, AABB box) {
        float x0 = (float) box.minX;
        float y0 = (float) box.minY;
        float z0 = (float) box.minZ;
        float x1 = (float) box.maxX;
        float y1 = (float) box.maxY;
        float z1 = (float) box.maxZ;
        // Corners run bottom-left, bottom-right, top-right, top-left as seen from outside.
        emitFace(pose, consumer, sprite, packedLight, packedOverlay, Direction.SOUTH,
                x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
        emitFace(pose, consumer, sprite, packedLight, packedOverlay, Direction.NORTH,
                x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0);
        emitFace(pose, consumer, sprite, packedLight, packedOverlay, Direction.EAST,
                x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1);
        emitFace(pose, consumer, sprite, packedLight, packedOverlay, Direction.WEST,
                x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
        emitFace(pose, consumer, sprite, packedLight, packedOverlay, Direction.UP,
                x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0);
        emitFace(pose, consumer, sprite, packedLight, packedOverlay, Direction.DOWN,
                x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
    }

    private static void emitFace(PoseStack.Pose pose, VertexConsumer consumer, TextureAtlasSprite sprite,
                                 int packedLight, int packedOverlay, Direction direction,
                                 float ax, float ay, float az, float bx, float by, float bz,
                                 float cx, float cy, float cz, float dx, float dy, float dz) {
        // The helpers get no level, so the fixed face shade is used.
        int shade = Math.round(MdrRenderColours.fallbackShade(direction) * 255f);
        vertex(pose, consumer, packedLight, packedOverlay, shade, direction, ax, ay, az, sprite.getU0(), sprite.getV1());
        vertex(pose, consumer, packedLight, packedOverlay, shade, direction, bx, by, bz, sprite.getU1(), sprite.getV1());
        vertex(pose, consumer, packedLight, packedOverlay, shade, direction, cx, cy, cz, sprite.getU1(), sprite.getV0());
        vertex(pose, consumer, packedLight, packedOverlay, shade, direction, dx, dy, dz, sprite.getU0(), sprite.getV0());
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer consumer, int packedLight, int packedOverlay,
                               int shade, Direction direction, float x, float y, float z, float u, float v) {
        consumer.addVertex(pose.pose(), x, y, z)
                .setColor(shade, shade, shade, 255)
                .setUv(u, v)
                .setOverlay(packedOverlay)
                .setUv2(packedLight & 0xFFFF, packedLight >> 16)
                .setNormal(pose, direction.getStepX(), direction.getStepY(), direction.getStepZ());
    }
}
