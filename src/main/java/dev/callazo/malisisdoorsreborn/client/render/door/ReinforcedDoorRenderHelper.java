package dev.callazo.malisisdoorsreborn.client.render.door;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.callazo.malisisdoorsreborn.client.render.MdrGeometrySubmitter;
import dev.callazo.malisisdoorsreborn.client.render.MdrRenderColours;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.phys.AABB;

/**
 * Draws the reinforced door: a fixed frame, the leaf with its handles swinging a quarter turn
 * about the hinge corner, and the leaf's window, which goes through the transparent queue.
 *
 * <p>The model is laid out for a SOUTH-facing door relative to its lower block, like the block's
 * shape: the closed leaf lies in z 0..3/16 and both halves together are two blocks tall. No
 * resource provides the model, so the parts are plain boxes carrying the door's textures.</p>
 */
public final class ReinforcedDoorRenderHelper {
    private static final float PX = 1f / 16f;
    /**
     * Must equal the block's slab depth, so the leaf turns onto its open shape.
     */
    private static final float THICKNESS = 3f * PX;

    private static final List<AABB> FRAME_BOXES = List.of(
            new AABB(0.0, 0.0, -2 * PX, PX, 2.0, 5 * PX),
            new AABB(15 * PX, 0.0, -2 * PX, 1.0, 2.0, 5 * PX),
            new AABB(PX, 31 * PX, -2 * PX, 15 * PX, 2.0, 5 * PX)
    );
    /**
     * The leaf around its window opening, x 5..11 and y 20..28 pixels.
     */
    private static final List<AABB> LEAF_BOXES = List.of(
            new AABB(PX, 0.0, 0.0, 15 * PX, 20 * PX, THICKNESS),
            new AABB(PX, 28 * PX, 0.0, 15 * PX, 31 * PX, THICKNESS),
            new AABB(PX, 20 * PX, 0.0, 5 * PX, 28 * PX, THICKNESS),
            new AABB(11 * PX, 20 * PX, 0.0, 15 * PX, 28 * PX, THICKNESS)
    );
    private static final AABB WINDOW = new AABB(5 * PX, 20 * PX, PX, 11 * PX, 28 * PX, 2 * PX);
    /**
     * One handle on each face, near the edge away from a left hinge (which sits at x 1).
     */
    private static final List<AABB> LEFT_HINGE_HANDLES = List.of(
            new AABB(2 * PX, 15 * PX, -1.5 * PX, 5 * PX, 16 * PX, 0.0),
            new AABB(2 * PX, 15 * PX, THICKNESS, 5 * PX, 16 * PX, THICKNESS + 1.5 * PX)
    );
    private static final List<AABB> RIGHT_HINGE_HANDLES = List.of(
            new AABB(11 * PX, 15 * PX, -1.5 * PX, 14 * PX, 16 * PX, 0.0),
            new AABB(11 * PX, 15 * PX, THICKNESS, 14 * PX, 16 * PX, THICKNESS + 1.5 * PX)
    );

    private static final Identifier BLOCK_ATLAS_ID = Identifier.withDefaultNamespace("blocks");
    private static final Identifier DOOR_TEXTURE = Identifier.fromNamespaceAndPath("malisisdoorsreborn", "block/reinforced_door");
    private static final Identifier FRAME_TEXTURE = Identifier.fromNamespaceAndPath("malisisdoorsreborn", "block/reinforced_door_frame");
    private static final Identifier WINDOW_TEXTURE = Identifier.withDefaultNamespace("block/glass");

    private ReinforcedDoorRenderHelper() {
    }

    public static void submitFrame(BlockState lower, PoseStack poseStack, SubmitNodeCollector collector,
                                   int packedLight, int packedOverlay) {
        poseStack.pushPose();
        applyFacing(poseStack, facing(lower));
        submitBoxes(poseStack, collector, RenderTypes.cutoutMovingBlock(), blockSprite(FRAME_TEXTURE), 255,
                packedLight, packedOverlay, FRAME_BOXES);
        poseStack.popPose();
    }

    public static void submitDoorAndHandle(BlockState lower, float swing, PoseStack poseStack,
                                           SubmitNodeCollector collector, int packedLight, int packedOverlay) {
        boolean hingeLeft = hingeLeft(lower);
        poseStack.pushPose();
        applyFacing(poseStack, facing(lower));
        applySwing(poseStack, hingeLeft, swing);
        TextureAtlasSprite sprite = blockSprite(DOOR_TEXTURE);
        submitBoxes(poseStack, collector, RenderTypes.cutoutMovingBlock(), sprite, 255, packedLight, packedOverlay, LEAF_BOXES);
        submitBoxes(poseStack, collector, RenderTypes.cutoutMovingBlock(), sprite, 255, packedLight, packedOverlay,
                hingeLeft ? LEFT_HINGE_HANDLES : RIGHT_HINGE_HANDLES);
        poseStack.popPose();
    }

    /**
     * Draws the window of a queued door at the leaf's pose. The pose stands at the lower block.
     */
    public static void renderQueuedWindow(BlockState state, float openProgress, PoseStack poseStack,
                                          SubmitNodeCollector collector, int packedLight, int packedOverlay) {
        if (!state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                || !state.hasProperty(BlockStateProperties.DOOR_HINGE)) {
            return;
        }
        poseStack.pushPose();
        applyFacing(poseStack, facing(state));
        applySwing(poseStack, hingeLeft(state), openProgress);
        // Requested as the moving-block translucent type, which the transparent queue may swap for
        // its own.
        submitBoxes(poseStack, collector, RenderTypes.translucentMovingBlock(), blockSprite(WINDOW_TEXTURE), 160,
                packedLight, packedOverlay, List.of(WINDOW));
        poseStack.popPose();
    }

    /**
     * Item preview: the closed door with a left hinge, laid out as for SOUTH. First-person views
     * draw the window with the item sheet, others with the moving-block translucent type.
     */
    public static void submitItem(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay,
                                  boolean firstPerson) {
        TextureAtlasSprite sprite = blockSprite(DOOR_TEXTURE);
        submitBoxes(poseStack, collector, RenderTypes.cutoutMovingBlock(), blockSprite(FRAME_TEXTURE), 255,
                light, overlay, FRAME_BOXES);
        submitBoxes(poseStack, collector, RenderTypes.cutoutMovingBlock(), sprite, 255, light, overlay, LEAF_BOXES);
        submitBoxes(poseStack, collector, RenderTypes.cutoutMovingBlock(), sprite, 255, light, overlay, LEFT_HINGE_HANDLES);
        submitBoxes(poseStack, collector,
                firstPerson ? Sheets.translucentBlockItemSheet() : RenderTypes.translucentMovingBlock(),
                blockSprite(WINDOW_TEXTURE), 160, light, overlay, List.of(WINDOW));
    }

    private static Direction facing(BlockState state) {
        return state.getValue(BlockStateProperties.HORIZONTAL_FACING);
    }

    private static boolean hingeLeft(BlockState state) {
        return state.getValue(BlockStateProperties.DOOR_HINGE) == DoorHingeSide.LEFT;
    }

    /**
     * Turns the south-built model about the block's vertical centre line to the door's facing.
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
     * Swings the leaf about the inner corner of its hinge edge: x 1 for a left hinge, turning
     * positively, and x 0 for a right hinge, turning negatively. At swing 1 a left-hinged leaf
     * lies in x 13/16..1, z 3/16..19/16, as the block's open shape does.
     */
    private static void applySwing(PoseStack poseStack, boolean hingeLeft, float swing) {
        float hingeX = hingeLeft ? 1.0f : 0.0f;
        poseStack.translate(hingeX, 0.0, THICKNESS);
        poseStack.rotateDegrees(Axis.YP, (hingeLeft ? 90f : -90f) * swing);
        poseStack.translate(-hingeX, 0.0, -THICKNESS);
    }

    private static void submitBoxes(PoseStack poseStack, SubmitNodeCollector collector, RenderType renderType,
                                    TextureAtlasSprite sprite, int alpha, int packedLight, int packedOverlay,
                                    List<AABB> boxes) {
        MdrGeometrySubmitter.submit(collector, poseStack, renderType, (pose, consumer) -> {
            for (AABB box : boxes) {
                emitBox(pose, consumer, sprite, alpha, packedLight, packedOverlay, box);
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
    private static void emitBox(PoseStack.Pose pose, VertexConsumer consumer, TextureAtlasSprite sprite, int alpha,
                                int packedLight, int packedOverlay, AABB box) {
        float x0 = (float) box.minX;
        float y0 = (float) box.minY;
        float z0 = (float) box.minZ;
        float x1 = (float) box.maxX;
        float y1 = (float) box.maxY;
        float z1 = (float) box.maxZ;
        // Corners run bottom-left, bottom-right, top-right, top-left as seen from outside.
        emitFace(pose, consumer, sprite, alpha, packedLight, packedOverlay, Direction.SOUTH,
                x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
        emitFace(pose, consumer, sprite, alpha, packedLight, packedOverlay, Direction.NORTH,
                x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0);
        emitFace(pose, consumer, sprite, alpha, packedLight, packedOverlay, Direction.EAST,
                x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1);
        emitFace(pose, consumer, sprite, alpha, packedLight, packedOverlay, Direction.WEST,
                x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
        emitFace(pose, consumer, sprite, alpha, packedLight, packedOverlay, Direction.UP,
                x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0);
        emitFace(pose, consumer, sprite, alpha, packedLight, packedOverlay, Direction.DOWN,
                x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
    }

    private static void emitFace(PoseStack.Pose pose, VertexConsumer consumer, TextureAtlasSprite sprite, int alpha,
                                 int packedLight, int packedOverlay, Direction direction,
                                 float ax, float ay, float az, float bx, float by, float bz,
                                 float cx, float cy, float cz, float dx, float dy, float dz) {
        // The helpers get no level, so the fixed face shade is used.
        int shade = Math.round(MdrRenderColours.fallbackShade(direction) * 255f);
        vertex(pose, consumer, alpha, packedLight, packedOverlay, shade, direction, ax, ay, az, sprite.getU0(), sprite.getV1());
        vertex(pose, consumer, alpha, packedLight, packedOverlay, shade, direction, bx, by, bz, sprite.getU1(), sprite.getV1());
        vertex(pose, consumer, alpha, packedLight, packedOverlay, shade, direction, cx, cy, cz, sprite.getU1(), sprite.getV0());
        vertex(pose, consumer, alpha, packedLight, packedOverlay, shade, direction, dx, dy, dz, sprite.getU0(), sprite.getV0());
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer consumer, int alpha, int packedLight,
                               int packedOverlay, int shade, Direction direction,
                               float x, float y, float z, float u, float v) {
        consumer.addVertex(pose.pose(), x, y, z)
                .setColor(shade, shade, shade, alpha)
                .setUv(u, v)
                .setOverlay(packedOverlay)
                .setUv2(packedLight & 0xFFFF, packedLight >> 16)
                .setNormal(pose, direction.getStepX(), direction.getStepY(), direction.getStepZ());
    }
}
