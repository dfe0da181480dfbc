package dev.callazo.malisisdoorsreborn.client.render.hatch;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.callazo.malisisdoorsreborn.blockentity.hatch.RustyHatchBlockEntity;
import dev.callazo.malisisdoorsreborn.client.render.MdrTexturedBoxes;
import dev.callazo.malisisdoorsreborn.client.render.door.CustomDoorBreakingOverlay;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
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

    private static final Identifier HATCH_TEXTURE = Identifier.fromNamespaceAndPath("malisisdoorsreborn", "block/rusty_hatch");
    private static final Identifier HANDLE_TEXTURE = Identifier.fromNamespaceAndPath("malisisdoorsreborn", "block/rusty_handle");

    private RustyHatchRenderHelper() {
    }

    public static void submitFrame(Direction facing, boolean top, PoseStack poseStack, SubmitNodeCollector collector,
                                   int packedLight, int packedOverlay) {
        poseStack.pushPose();
        MdrTexturedBoxes.applyFacing(poseStack, facing);
        MdrTexturedBoxes.submitBoxes(poseStack, collector, RenderTypes.cutoutMovingBlock(),
                MdrTexturedBoxes.blockSprite(HATCH_TEXTURE), 255, packedLight, packedOverlay, rimBoxes(top));
        poseStack.popPose();
    }

    public static void submitMovingParts(Direction facing, boolean top, RustyHatchBlockEntity.DoorPhase phase,
                                         float progress, PoseStack poseStack, SubmitNodeCollector collector,
                                         int packedLight, int packedOverlay) {
        float settled = settledProgress(phase, progress);
        poseStack.pushPose();
        MdrTexturedBoxes.applyFacing(poseStack, facing);
        applyPanelSwing(poseStack, top, panelSwing(settled));

        MdrTexturedBoxes.submitBoxes(poseStack, collector, RenderTypes.cutoutMovingBlock(),
                MdrTexturedBoxes.blockSprite(HATCH_TEXTURE), 255, packedLight, packedOverlay, List.of(panelBox(top)));

        // The wheel sits in the middle of the panel, on the side the hatch is opened from, and
        // spins about the panel's normal.
        poseStack.pushPose();
        poseStack.translate(0.0, 0.0, 1.0);
        poseStack.rotateDegrees(Axis.YP, WHEEL_TURN_DEGREES * wheelTurn(settled));
        poseStack.translate(0.0, 0.0, -1.0);
        MdrTexturedBoxes.submitBoxes(poseStack, collector, RenderTypes.cutoutMovingBlock(),
                MdrTexturedBoxes.blockSprite(HANDLE_TEXTURE), 255, packedLight, packedOverlay, wheelBoxes(top));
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
        MdrTexturedBoxes.applyFacing(poseStack, facing);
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
}
