package dev.callazo.malisisdoorsreborn.client.render.hatch;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.callazo.malisisdoorsreborn.blockentity.hatch.RustyHatchBlockEntity;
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
 * Draws the rusty hatch: a fixed rim around the 2 x 2 footprint, and the hatch panel with its
 * wheel. Opening first spins the wheel, then swings the panel a quarter turn about its edge on the
 * support side; closing runs the same way back.
 *
 * <p>The model is laid out for SOUTH relative to the origin block, like the block's shapes: the
 * footprint spans x -1..1 and z 0..2, the closed layer lies at the bottom of the origin block for a
 * bottom hatch (y 0..2/16) and at its top for a top hatch (y 14/16..1). The open panel hangs
 * through the two layers beyond. No resource provides the model, so the parts are plain boxes
 * carrying the hatch's texture.</p>
 */
public final class RustyHatchRenderHelper {
    private static final float PX = 1f / 16f;
    private static final float THICKNESS = 2f * PX;
    /**
     * Share of the progress spent turning the wheel before the panel moves.
     */
    private static final float WHEEL_SHARE = 0.25f;
    private static final float WHEEL_TURN_DEGREES = 360f;
    private static final float PIVOT_Z = 2f * PX;

    private static final Identifier BLOCK_ATLAS_ID = Identifier.withDefaultNamespace("blocks");
    private static final Identifier HATCH_TEXTURE = Identifier.fromNamespaceAndPath("malisisdoorsreborn", "block/rusty_hatch");
    private static final Identifier HANDLE_TEXTURE = Identifier.fromNamespaceAndPath("malisisdoorsreborn", "block/rusty_handle");

    private RustyHatchRenderHelper() {
    }

    public static void submitFrame(Direction facing, boolean top, PoseStack poseStack, SubmitNodeCollector collector,
                                   int packedLight, int packedOverlay) {
        poseStack.pushPose();
        applyFacing(poseStack, facing);
        TextureAtlasSprite sprite = blockSprite(HATCH_TEXTURE);
        List<AABB> rim = rimBoxes(top);
        MdrGeometrySubmitter.submit(collector, poseStack, RenderTypes.cutoutMovingBlock(), (pose, consumer) -> {
            for (AABB box : rim) {
                emitBox(pose, consumer, sprite, packedLight, packedOverlay, box);
            }
        });
        poseStack.popPose();
    }

    public static void submitMovingParts(Direction facing, boolean top, RustyHatchBlockEntity.DoorPhase phase,
                                         float progress, PoseStack poseStack, SubmitNodeCollector collector,
                                         int packedLight, int packedOverlay) {
        float settled = settledProgress(phase, progress);
        poseStack.pushPose();
        applyFacing(poseStack, facing);
        applyPanelSwing(poseStack, top, panelSwing(settled));

        TextureAtlasSprite hatchSprite = blockSprite(HATCH_TEXTURE);
        AABB panel = panelBox(top);
        MdrGeometrySubmitter.submit(collector, poseStack, RenderTypes.cutoutMovingBlock(), (pose, consumer) ->
                emitBox(pose, consumer, hatchSprite, packedLight, packedOverlay, panel));

        // The wheel sits in the middle of the panel, on the side the hatch is opened from, and
        // spins about the panel's normal.
        poseStack.pushPose();
        poseStack.translate(0.0, 0.0, 1.0);
        poseStack.rotateDegrees(Axis.YP, WHEEL_TURN_DEGREES * wheelTurn(settled));
        poseStack.translate(0.0, 0.0, -1.0);
        TextureAtlasSprite handleSprite = blockSprite(HANDLE_TEXTURE);
        List<AABB> wheel = wheelBoxes(top);
        MdrGeometrySubmitter.submit(collector, poseStack, RenderTypes.cutoutMovingBlock(), (pose, consumer) -> {
            for (AABB box : wheel) {
                emitBox(pose, consumer, handleSprite, packedLight, packedOverlay, box);
            }
        });
        poseStack.popPose();

        poseStack.popPose();
    }

    /**
     * Crack boxes over the rim and the panel, at the same pose submit uses.
     */
    public static void renderBreaking(Direction facing, boolean top, RustyHatchBlockEntity.DoorPhase phase,
                                      float progress, PoseStack poseStack, SubmitNodeCollector collector,
                                      int packedLight, int packedOverlay) {
        poseStack.pushPose();
        applyFacing(poseStack, facing);
        for (AABB box : rimBoxes(top)) {
            CustomDoorBreakingOverlay.renderRawBreakingBox(poseStack, collector, packedLight, packedOverlay, box);
        }
        applyPanelSwing(poseStack, top, panelSwing(settledProgress(phase, progress)));
        CustomDoorBreakingOverlay.renderRawBreakingBox(poseStack, collector, packedLight, packedOverlay, panelBox(top));
        poseStack.popPose();
    }

    /**
     * A hatch at rest shows exactly closed or open, whatever its counter interpolates to.
     */
    private static float settledProgress(RustyHatchBlockEntity.DoorPhase phase, float progress) {
        return switch (phase) {
            case CLOSED -> 0f;
            case OPENED -> 1f;
            case OPENING, CLOSING -> progress;
        };
    }

    /**
     * The wheel turns over the first quarter of the progress: 0.125 gives half a turn.
     */
    private static float wheelTurn(float progress) {
        return Math.min(1f, progress / WHEEL_SHARE);
    }

    /**
     * The panel swings over the rest: 0.625 gives half of its quarter turn.
     */
    private static float panelSwing(float progress) {
        return Math.max(0f, (progress - WHEEL_SHARE) / (1f - WHEEL_SHARE));
    }

    private static float layerMinY(boolean top) {
        return top ? 1f - THICKNESS : 0f;
    }

    private static List<AABB> rimBoxes(boolean top) {
        double y0 = layerMinY(top);
        double y1 = y0 + THICKNESS;
        return List.of(
                new AABB(-1.0, y0, 0.0, 1.0, y1, PIVOT_Z),
                new AABB(-1.0, y0, 2.0 - PIVOT_Z, 1.0, y1, 2.0),
                new AABB(-1.0, y0, PIVOT_Z, -1.0 + PIVOT_Z, y1, 2.0 - PIVOT_Z),
                new AABB(1.0 - PIVOT_Z, y0, PIVOT_Z, 1.0, y1, 2.0 - PIVOT_Z)
        );
    }

    /**
     * The panel fills the rim: x -14/16..14/16, z 2/16..30/16.
     */
    private static AABB panelBox(boolean top) {
        double y0 = layerMinY(top);
        return new AABB(-1.0 + PIVOT_Z, y0, PIVOT_Z, 1.0 - PIVOT_Z, y0 + THICKNESS, 2.0 - PIVOT_Z);
    }

    /**
     * A cross of two bars and a hub, on the face away from the swing: above a bottom hatch's
     * panel, below a top hatch's.
     */
    private static List<AABB> wheelBoxes(boolean top) {
        double y0 = top ? layerMinY(true) - PX : THICKNESS;
        double y1 = y0 + PX;
        return List.of(
                new AABB(-6 * PX, y0, 1.0 - PX, 6 * PX, y1, 1.0 + PX),
                new AABB(-PX, y0, 1.0 - 6 * PX, PX, y1, 1.0 + 6 * PX),
                new AABB(-2 * PX, top ? y0 - PX : y0, 1.0 - 2 * PX, 2 * PX, top ? y1 : y1 + PX, 1.0 + 2 * PX)
        );
    }

    /**
     * Swings the panel about the line along X through its support-side edge, at the closed
     * layer's outer face. At swing 1 a bottom hatch's panel hangs in y -1.75..0 and a top hatch's
     * stands in y 1..2.75, both in z 2/16..4/16, as the block's open shape does.
     */
    private static void applyPanelSwing(PoseStack poseStack, boolean top, float swing) {
        float pivotY = top ? 1f : 0f;
        poseStack.translate(0.0, pivotY, PIVOT_Z);
        poseStack.rotateDegrees(Axis.XP, (top ? -90f : 90f) * swing);
        poseStack.translate(0.0, -pivotY, -PIVOT_Z);
    }

    /**
     * Turns the south-built model about the origin block's vertical centre line to the hatch's
     * facing, as the block turns its shapes.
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
