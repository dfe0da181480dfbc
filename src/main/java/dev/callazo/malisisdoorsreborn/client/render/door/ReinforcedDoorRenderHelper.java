package dev.callazo.malisisdoorsreborn.client.render.door;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.callazo.malisisdoorsreborn.client.render.MdrTexturedBoxes;

import java.util.List;

import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.SubmitNodeCollector;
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

    private static final Identifier DOOR_TEXTURE = Identifier.fromNamespaceAndPath("malisisdoorsreborn", "block/reinforced_door");
    private static final Identifier FRAME_TEXTURE = Identifier.fromNamespaceAndPath("malisisdoorsreborn", "block/reinforced_door_frame");
    private static final Identifier WINDOW_TEXTURE = Identifier.withDefaultNamespace("block/glass");

    private ReinforcedDoorRenderHelper() {
    }

    public static void submitFrame(BlockState lower, PoseStack poseStack, SubmitNodeCollector collector,
                                   int packedLight, int packedOverlay) {
        poseStack.pushPose();
        MdrTexturedBoxes.applyFacing(poseStack, facing(lower));
        MdrTexturedBoxes.submitBoxes(poseStack, collector, RenderTypes.cutoutMovingBlock(),
                MdrTexturedBoxes.blockSprite(FRAME_TEXTURE), 255, packedLight, packedOverlay, FRAME_BOXES);
        poseStack.popPose();
    }

    public static void submitDoorAndHandle(BlockState lower, float swing, PoseStack poseStack,
                                           SubmitNodeCollector collector, int packedLight, int packedOverlay) {
        boolean hingeLeft = hingeLeft(lower);
        poseStack.pushPose();
        MdrTexturedBoxes.applyFacing(poseStack, facing(lower));
        applySwing(poseStack, hingeLeft, swing);
        TextureAtlasSprite sprite = MdrTexturedBoxes.blockSprite(DOOR_TEXTURE);
        MdrTexturedBoxes.submitBoxes(poseStack, collector, RenderTypes.cutoutMovingBlock(), sprite, 255,
                packedLight, packedOverlay, LEAF_BOXES);
        MdrTexturedBoxes.submitBoxes(poseStack, collector, RenderTypes.cutoutMovingBlock(), sprite, 255,
                packedLight, packedOverlay, hingeLeft ? LEFT_HINGE_HANDLES : RIGHT_HINGE_HANDLES);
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
        MdrTexturedBoxes.applyFacing(poseStack, facing(state));
        applySwing(poseStack, hingeLeft(state), openProgress);
        // Requested as the moving-block translucent type, which the transparent queue may swap for
        // its own.
        MdrTexturedBoxes.submitBoxes(poseStack, collector, RenderTypes.translucentMovingBlock(),
                MdrTexturedBoxes.blockSprite(WINDOW_TEXTURE), 160, packedLight, packedOverlay, List.of(WINDOW));
        poseStack.popPose();
    }

    /**
     * Item preview: the closed door with a left hinge, laid out as for SOUTH. First-person views
     * draw the window with the item sheet, others with the moving-block translucent type.
     */
    public static void submitItem(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay,
                                  boolean firstPerson) {
        TextureAtlasSprite sprite = MdrTexturedBoxes.blockSprite(DOOR_TEXTURE);
        MdrTexturedBoxes.submitBoxes(poseStack, collector, RenderTypes.cutoutMovingBlock(),
                MdrTexturedBoxes.blockSprite(FRAME_TEXTURE), 255, light, overlay, FRAME_BOXES);
        MdrTexturedBoxes.submitBoxes(poseStack, collector, RenderTypes.cutoutMovingBlock(), sprite, 255,
                light, overlay, LEAF_BOXES);
        MdrTexturedBoxes.submitBoxes(poseStack, collector, RenderTypes.cutoutMovingBlock(), sprite, 255,
                light, overlay, LEFT_HINGE_HANDLES);
        MdrTexturedBoxes.submitBoxes(poseStack, collector,
                firstPerson ? Sheets.translucentBlockItemSheet() : RenderTypes.translucentMovingBlock(),
                MdrTexturedBoxes.blockSprite(WINDOW_TEXTURE), 160, light, overlay, List.of(WINDOW));
    }

    private static Direction facing(BlockState state) {
        return state.getValue(BlockStateProperties.HORIZONTAL_FACING);
    }

    private static boolean hingeLeft(BlockState state) {
        return state.getValue(BlockStateProperties.DOOR_HINGE) == DoorHingeSide.LEFT;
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
}
