package dev.callazo.malisisdoorsreborn.client.render.ladder;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.callazo.malisisdoorsreborn.client.render.MdrTexturedBoxes;
import dev.callazo.malisisdoorsreborn.client.render.door.CustomDoorBreakingOverlay;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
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
        // The north-built ladder turns as a south-built model facing the other way, so it lies
        // against the side opposite its facing: south for NORTH, north for SOUTH, west for EAST.
        MdrTexturedBoxes.applyFacing(poseStack, facing.getOpposite());
        submitBoxes(poseStack, collector, LADDER_TEXTURE, packedLight, packedOverlay, LADDER_BOXES);
        poseStack.popPose();
    }

    public static void renderBreaking(Direction facing, PoseStack poseStack, SubmitNodeCollector collector,
                                      int packedLight, int packedOverlay) {
        poseStack.pushPose();
        MdrTexturedBoxes.applyFacing(poseStack, facing.getOpposite());
        CustomDoorBreakingOverlay.renderRawBreakingBox(poseStack, collector, packedLight, packedOverlay, LADDER_BOUNDS);
        poseStack.popPose();
    }

    /**
     * The ladder item shows one ladder block facing north.
     */
    public static void submitLadderItem(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay) {
        submitBoxes(poseStack, collector, LADDER_TEXTURE, light, overlay, LADDER_BOXES);
    }

    public static void submitHandleItem(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay) {
        submitBoxes(poseStack, collector, HANDLE_TEXTURE, light, overlay, HANDLE_BOXES);
    }

    private static void submitBoxes(PoseStack poseStack, SubmitNodeCollector collector, Identifier texture,
                                    int packedLight, int packedOverlay, List<AABB> boxes) {
        MdrTexturedBoxes.submitBoxes(poseStack, collector, RenderTypes.cutoutMovingBlock(),
                MdrTexturedBoxes.blockSprite(texture), 255, packedLight, packedOverlay, boxes);
    }
}
