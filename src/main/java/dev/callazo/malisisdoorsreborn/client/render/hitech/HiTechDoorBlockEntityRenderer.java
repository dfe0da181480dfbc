package dev.callazo.malisisdoorsreborn.client.render.hitech;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.callazo.malisisdoorsreborn.block.hitech.HiTechDoorBlock;
import dev.callazo.malisisdoorsreborn.blockentity.hitech.HiTechDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.client.render.MdrTexturedBoxes;
import dev.callazo.malisisdoorsreborn.client.render.MdrTransparentRenderQueue;
import dev.callazo.malisisdoorsreborn.client.render.door.CustomDoorBreakingOverlay;

import java.util.List;

import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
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
 * BlockEntityRenderer for the 3 x 2 hi-tech door. Only the root block entity draws. The frame
 * stands still while the two leaves slide apart by the block entity's progress; the opaque parts
 * are drawn here and the leaves' windows go through {@link MdrTransparentRenderQueue}.
 *
 * <p>The model is laid out for SOUTH relative to the root, centred on the root's middle like the
 * block's shape: x -1..2, y 0..2 and z 6/16..10/16. No resource provides the model, so the parts
 * are plain boxes carrying the skin's texture.</p>
 */
public class HiTechDoorBlockEntityRenderer
        implements BlockEntityRenderer<HiTechDoorBlockEntity, HiTechDoorBlockEntityRenderer.HiTechDoorRenderState>
{
    private static final float FRAME_MIN_Z = 6f / 16f;
    private static final float FRAME_MAX_Z = 10f / 16f;
    /**
     * The leaves are thinner than the frame, so they run inside it when they slide.
     */
    private static final float LEAF_MIN_Z = 7f / 16f;
    private static final float LEAF_MAX_Z = 9f / 16f;
    private static final float LEAF_HEIGHT = 1.75f;
    /**
     * Each leaf is one block wide and slides one block outward when fully open.
     */
    private static final float SLIDE_DISTANCE = 1.0f;
    private static final float LEFT_LEAF_MIN_X = -0.5f;
    private static final float RIGHT_LEAF_MIN_X = 0.5f;
    /**
     * Window opening in leaf-local X (0..1) and door Y.
     */
    private static final float WINDOW_MIN_X = 0.25f;
    private static final float WINDOW_MAX_X = 0.75f;
    private static final float WINDOW_MIN_Y = 1.0f;
    private static final float WINDOW_MAX_Y = 1.5f;

    private static final List<AABB> FRAME_BOXES = List.of(
            new AABB(-1.0, 0.0, FRAME_MIN_Z, -0.5, 2.0, FRAME_MAX_Z),
            new AABB(1.5, 0.0, FRAME_MIN_Z, 2.0, 2.0, FRAME_MAX_Z),
            new AABB(-0.5, LEAF_HEIGHT, FRAME_MIN_Z, 1.5, 2.0, FRAME_MAX_Z)
    );
    /**
     * The opaque parts of one leaf in leaf-local X: everything around its window.
     */
    private static final List<AABB> LEAF_OPAQUE_BOXES = List.of(
            new AABB(0.0, 0.0, LEAF_MIN_Z, 1.0, WINDOW_MIN_Y, LEAF_MAX_Z),
            new AABB(0.0, WINDOW_MAX_Y, LEAF_MIN_Z, 1.0, LEAF_HEIGHT, LEAF_MAX_Z),
            new AABB(0.0, WINDOW_MIN_Y, LEAF_MIN_Z, WINDOW_MIN_X, WINDOW_MAX_Y, LEAF_MAX_Z),
            new AABB(WINDOW_MAX_X, WINDOW_MIN_Y, LEAF_MIN_Z, 1.0, WINDOW_MAX_Y, LEAF_MAX_Z)
    );
    private static final AABB LEAF_GLASS = new AABB(WINDOW_MIN_X, WINDOW_MIN_Y, 7.5 / 16.0,
            WINDOW_MAX_X, WINDOW_MAX_Y, 8.5 / 16.0);
    private static final AABB LEAF_BOUNDS = new AABB(0.0, 0.0, LEAF_MIN_Z, 1.0, LEAF_HEIGHT, LEAF_MAX_Z);

    private static final Identifier GLASS_TEXTURE = Identifier.withDefaultNamespace("block/glass");

    public HiTechDoorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public @NotNull HiTechDoorRenderState createRenderState() {
        return new HiTechDoorRenderState();
    }

    @Override
    public void extractRenderState(
        @NotNull HiTechDoorBlockEntity be,
        @NotNull HiTechDoorRenderState renderState,
        float partialTick,
        @NotNull Vec3 cameraPos,
        ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay
    ) {
        // The vanilla crumbling overlay is dropped while the custom breaking overlay draws this
        // door.
        BlockEntityRenderer.super.extractRenderState(
                be,
                renderState,
                partialTick,
                cameraPos,
                CustomDoorBreakingOverlay.shouldRenderNormalDuringVanillaBreakingPass(
                        crumblingOverlay,
                        be.getBlockPos()
                ) ? null : crumblingOverlay
        );
        // Cleared first, so an early return leaves nothing for submit to draw.
        renderState.clear();

        BlockState state = be.getBlockState();
        if (be.getLevel() == null || !isRoot(state)) {
            return;
        }

        renderState.pos = be.getBlockPos();
        renderState.facing = state.getValue(HiTechDoorBlock.FACING);
        // The block entity's skin is the one the player chose; the state's SKIN only seeds it.
        renderState.skinIndex = be.getSkinIndex();
        renderState.progress = be.progress(partialTick);
    }

    @Override
    public boolean shouldRenderOffScreen() {
        return true;
    }

    @Override
    public @NotNull AABB getRenderBoundingBox(@NotNull HiTechDoorBlockEntity be) {
        BlockPos pos = be.getBlockPos();
        // The open leaves reach a block and a half beside the door's outer cells.
        return new AABB(
                pos.getX() - 2.0, pos.getY(), pos.getZ() - 2.0,
                pos.getX() + 3.0, pos.getY() + 2.0, pos.getZ() + 3.0
        ).inflate(1.0);
    }

    @Override
    public void submit(
        @NotNull HiTechDoorRenderState renderState,
        @NotNull PoseStack poseStack,
        @NotNull SubmitNodeCollector collector,
        @NotNull CameraRenderState cameraState
    ) {
        if (renderState.pos == null || renderState.facing == null) {
            return;
        }

        poseStack.pushPose();
        MdrTexturedBoxes.applyFacing(poseStack, renderState.facing);
        submitOpaque(poseStack, collector, RenderTypes.cutoutMovingBlock(), renderState.skinIndex,
                renderState.progress, renderState.lightCoords, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
        // The windows are drawn later, sorted with the other translucent geometry.
        MdrTransparentRenderQueue.queueHiTechDoorGlass(renderState.pos, renderState.progress,
                renderState.lightCoords, OverlayTexture.NO_OVERLAY);
    }

    /**
     * Draws the windows of a queued door. The pose is already at the root block; the state gives
     * the facing.
     */
    public static void renderQueuedGlass(
        @NotNull BlockState state,
        float progress,
        @NotNull PoseStack poseStack,
        @NotNull SubmitNodeCollector collector,
        int packedLight,
        int packedOverlay
    ) {
        renderGlass(state, progress, poseStack, collector, packedLight, packedOverlay);
    }

    /**
     * Windows of a door carried by a Create contraption, drawn from the transparent queue with the
     * contraption's captured pose.
     */
    public static void renderContraptionHiTechDoorGlass(
        @NotNull BlockState state,
        float progress,
        @NotNull PoseStack poseStack,
        @NotNull SubmitNodeCollector collector,
        int packedLight,
        int packedOverlay
    ) {
        renderGlass(state, progress, poseStack, collector, packedLight, packedOverlay);
    }

    /**
     * Opaque parts of a door carried by a Create contraption. There is no block entity, so the
     * skin comes from the state.
     */
    public static void renderContraptionHiTechDoorOpaque(
        @NotNull BlockState state,
        float progress,
        @NotNull PoseStack poseStack,
        @NotNull SubmitNodeCollector collector,
        int packedLight,
        int packedOverlay
    ) {
        if (!isRoot(state)) {
            return;
        }
        poseStack.pushPose();
        MdrTexturedBoxes.applyFacing(poseStack, state.getValue(HiTechDoorBlock.FACING));
        submitOpaque(poseStack, collector, RenderTypes.cutoutMovingBlock(), state.getValue(HiTechDoorBlock.SKIN),
                progress, packedLight, packedOverlay);
        poseStack.popPose();
    }

    /**
     * Item preview: the closed door, laid out as for SOUTH, with its windows. First-person views
     * draw the windows with the item sheet, others with the moving-block translucent type.
     */
    public static void submitItem(
        @NotNull PoseStack poseStack,
        @NotNull SubmitNodeCollector collector,
        int light,
        int overlay,
        boolean firstPerson,
        int skinIndex
    ) {
        submitOpaque(poseStack, collector, RenderTypes.cutoutMovingBlock(), skinIndex, 0f, light, overlay);
        submitGlass(poseStack, collector,
                firstPerson ? Sheets.translucentBlockItemSheet() : RenderTypes.translucentMovingBlock(),
                0f, light, overlay);
    }

    public static void renderBreakingOverlay(
        @NotNull HiTechDoorBlockEntity be,
        float partialTick,
        @NotNull PoseStack poseStack,
        @NotNull SubmitNodeCollector collector,
        int packedLight,
        int packedOverlay
    ) {
        BlockState state = be.getBlockState();
        if (!isRoot(state)) {
            return;
        }

        float progress = be.progress(partialTick);
        // Repeats the transforms of submit, so the cracks lie on the drawn frame and leaves.
        poseStack.pushPose();
        MdrTexturedBoxes.applyFacing(poseStack, state.getValue(HiTechDoorBlock.FACING));
        for (AABB box : FRAME_BOXES) {
            CustomDoorBreakingOverlay.renderRawBreakingBox(poseStack, collector, packedLight, packedOverlay, box);
        }
        for (boolean left : new boolean[] {true, false}) {
            poseStack.pushPose();
            applyLeafOffset(poseStack, left, progress);
            CustomDoorBreakingOverlay.renderRawBreakingBox(poseStack, collector, packedLight, packedOverlay, LEAF_BOUNDS);
            poseStack.popPose();
        }
        poseStack.popPose();
    }

    private static boolean isRoot(BlockState state) {
        return state.getBlock() instanceof HiTechDoorBlock
                && state.getValue(HiTechDoorBlock.PART) == HiTechDoorBlock.HiTechDoorPart.ROOT;
    }

    private static void renderGlass(BlockState state, float progress, PoseStack poseStack,
                                    SubmitNodeCollector collector, int packedLight, int packedOverlay) {
        if (!isRoot(state)) {
            return;
        }
        poseStack.pushPose();
        MdrTexturedBoxes.applyFacing(poseStack, state.getValue(HiTechDoorBlock.FACING));
        // Requested as the moving-block translucent type, which the transparent queue may swap for
        // its own.
        submitGlass(poseStack, collector, RenderTypes.translucentMovingBlock(), progress, packedLight, packedOverlay);
        poseStack.popPose();
    }

    private static void submitOpaque(PoseStack poseStack, SubmitNodeCollector collector, RenderType renderType,
                                     int skinIndex, float progress, int packedLight, int packedOverlay) {
        TextureAtlasSprite sprite = MdrTexturedBoxes.blockSprite(skinTexture(skinIndex));
        MdrTexturedBoxes.submitBoxes(poseStack, collector, renderType, sprite, 255, packedLight, packedOverlay,
                FRAME_BOXES);
        for (boolean left : new boolean[] {true, false}) {
            poseStack.pushPose();
            applyLeafOffset(poseStack, left, progress);
            MdrTexturedBoxes.submitBoxes(poseStack, collector, renderType, sprite, 255, packedLight, packedOverlay,
                    LEAF_OPAQUE_BOXES);
            poseStack.popPose();
        }
    }

    private static void submitGlass(PoseStack poseStack, SubmitNodeCollector collector, RenderType renderType,
                                    float progress, int packedLight, int packedOverlay) {
        TextureAtlasSprite sprite = MdrTexturedBoxes.blockSprite(GLASS_TEXTURE);
        for (boolean left : new boolean[] {true, false}) {
            poseStack.pushPose();
            applyLeafOffset(poseStack, left, progress);
            MdrTexturedBoxes.submitBoxes(poseStack, collector, renderType, sprite, 160, packedLight, packedOverlay,
                    List.of(LEAF_GLASS));
            poseStack.popPose();
        }
    }

    /**
     * Moves leaf-local X to the leaf's closed place and slides it outward: the left leaf toward
     * -X and the right toward +X. At progress 0.5 each leaf has moved half a block.
     */
    private static void applyLeafOffset(PoseStack poseStack, boolean left, float progress) {
        float slide = SLIDE_DISTANCE * progress;
        poseStack.translate(left ? LEFT_LEAF_MIN_X - slide : RIGHT_LEAF_MIN_X + slide, 0.0, 0.0);
    }

    /**
     * One texture per skin slot; an index outside 0..3 wraps like the block entity's.
     */
    private static Identifier skinTexture(int skinIndex) {
        return Identifier.fromNamespaceAndPath("malisisdoorsreborn",
                "block/hitech_door_" + Math.floorMod(skinIndex, 4));
    }

    /**
     * Filled only for the root of a hi-tech door; otherwise every field stays cleared.
     */
    public static final class HiTechDoorRenderState extends BlockEntityRenderState {
        private BlockPos pos;
        private Direction facing;
        private int skinIndex;
        private float progress;

        private void clear() {
            this.pos = null;
            this.facing = null;
            this.skinIndex = 0;
            this.progress = 0f;
        }
    }
}
