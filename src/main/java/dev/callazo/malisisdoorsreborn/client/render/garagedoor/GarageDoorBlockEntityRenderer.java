package dev.callazo.malisisdoorsreborn.client.render.garagedoor;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.callazo.malisisdoorsreborn.block.garagedoor.GarageDoorBlock;
import dev.callazo.malisisdoorsreborn.blockentity.garagedoor.GarageDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.client.render.MdrTexturedBoxes;
import dev.callazo.malisisdoorsreborn.client.render.MdrTransparentRenderQueue;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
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
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Draws a whole garage door column from its top panel's block entity; the other panels' block
 * entities draw nothing.
 *
 * <p>The panels run on a track: up the door opening, then level into the building, away from the
 * side the door faces. At progress 1 every panel lies flat above the opening. The model is laid
 * out for SOUTH relative to the top panel, whose closed panel spans x 0..1, y 0..1 and z
 * 7/16..9/16 like the block's shape; panel i (0 for the top one) starts i blocks lower.</p>
 */
public class GarageDoorBlockEntityRenderer
        implements BlockEntityRenderer<GarageDoorBlockEntity, GarageDoorBlockEntityRenderer.GarageDoorRenderState>
{
    /**
     * One panel in its own frame: one block wide, one block along the track, 2 pixels thick about
     * the track line.
     */
    private static final AABB PANEL = new AABB(0.0, 0.0, -1.0 / 16.0, 1.0, 1.0, 1.0 / 16.0);
    /**
     * The track runs in the middle of the block along Z, where the closed panels stand.
     */
    private static final double TRACK_Z = 0.5;
    /**
     * The column never holds more than ten panels, so the open door never reaches further in.
     */
    private static final int MAX_PANELS = 10;

    public GarageDoorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public @NotNull GarageDoorRenderState createRenderState() {
        return new GarageDoorRenderState();
    }

    @Override
    public void extractRenderState(
        @NotNull GarageDoorBlockEntity be,
        @NotNull GarageDoorRenderState renderState,
        float partialTick,
        @NotNull Vec3 cameraPos,
        ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay
    ) {
        BlockEntityRenderer.super.extractRenderState(be, renderState, partialTick, cameraPos, crumblingOverlay);
        // Cleared first, so an early return leaves nothing for submit to draw.
        renderState.clear();

        Level level = be.getLevel();
        BlockState state = be.getBlockState();
        if (level == null || !(state.getBlock() instanceof GarageDoorBlock garageDoor)
                || !state.getValue(GarageDoorBlock.TOP)) {
            return;
        }

        int panels = be.panelCount();
        float progress = be.progress(partialTick);
        BlockPos topPos = be.getBlockPos();
        int[] panelLights = new int[panels];
        for (int i = 0; i < panels; i++) {
            // A rising panel takes the light of the cell it has risen into; once above the
            // opening it keeps the top cell's light.
            panelLights[i] = lightAt(level, topPos.below(i), Math.min(i, (int) (progress * panels)));
        }

        renderState.pos = topPos;
        renderState.block = garageDoor;
        renderState.facing = state.getValue(GarageDoorBlock.FACING);
        renderState.panels = panels;
        renderState.progress = progress;
        renderState.panelLights = panelLights;
    }

    @Override
    public boolean shouldRenderOffScreen() {
        return true;
    }

    @Override
    public @NotNull AABB getRenderBoundingBox(@NotNull GarageDoorBlockEntity be) {
        BlockPos pos = be.getBlockPos();
        // The column hangs up to nine blocks below the top panel, and the open door lies up to ten
        // blocks inside the building, whichever way it faces.
        return new AABB(
                pos.getX() - MAX_PANELS, pos.getY() - MAX_PANELS, pos.getZ() - MAX_PANELS,
                pos.getX() + MAX_PANELS + 1, pos.getY() + 2, pos.getZ() + MAX_PANELS + 1
        );
    }

    @Override
    public void submit(
        @NotNull GarageDoorRenderState renderState,
        @NotNull PoseStack poseStack,
        @NotNull SubmitNodeCollector collector,
        @NotNull CameraRenderState cameraState
    ) {
        if (renderState.pos == null || renderState.block == null || renderState.facing == null) {
            return;
        }

        GarageDoorBlock block = renderState.block;
        TextureAtlasSprite panelSprite = MdrTexturedBoxes.blockSprite(block.panelTexture());
        boolean transparentTop = hasTransparentTopPanel(block);

        poseStack.pushPose();
        MdrTexturedBoxes.applyFacing(poseStack, renderState.facing);
        for (int i = 0; i < renderState.panels; i++) {
            if (i == 0 && transparentTop) {
                // The windowed top panel is drawn later, sorted with the other translucent
                // geometry.
                continue;
            }
            TextureAtlasSprite sprite = i == 0
                    ? MdrTexturedBoxes.blockSprite(block.topPanelTexture())
                    : panelSprite;
            submitPanel(poseStack, collector, RenderTypes.cutoutMovingBlock(), sprite, i, renderState.panels,
                    renderState.progress, renderState.panelLights[i], OverlayTexture.NO_OVERLAY);
        }
        poseStack.popPose();

        if (transparentTop) {
            MdrTransparentRenderQueue.queueGarageTopPanel(renderState.pos, renderState.progress, OverlayTexture.NO_OVERLAY);
        }
    }

    /**
     * A top panel with a texture of its own carries the door's windows, so it is drawn
     * translucent; a door whose top panel reuses the panel texture has none.
     */
    public static boolean hasTransparentTopPanel(@NotNull GarageDoorBlock block) {
        return !block.topPanelTexture().equals(block.panelTexture());
    }

    /**
     * Packed light of the cell {@code offset} blocks above the panel's own cell.
     */
    public static int packedLightForPanel(@NotNull ClientLevel level, @NotNull BlockPos panelPos, int offset) {
        return lightAt(level, panelPos, offset);
    }

    /**
     * Writes the crumbling box of the panel being broken, at its current place on the track,
     * straight into {@code consumer}. The pose stands at the top panel; a panel outside the
     * column draws nothing.
     */
    public static void renderGarageDoorDestroyColumn(
        @NotNull ClientLevel level,
        @NotNull BlockPos topPos,
        @NotNull BlockState topState,
        int panels,
        float progress,
        @NotNull PoseStack poseStack,
        @NotNull VertexConsumer consumer,
        int packedLight,
        int packedOverlay,
        @NotNull BlockPos breakingPanelPos
    ) {
        if (!(topState.getBlock() instanceof GarageDoorBlock)) {
            return;
        }
        int index = topPos.getY() - breakingPanelPos.getY();
        if (index < 0 || index >= panels) {
            return;
        }

        poseStack.pushPose();
        MdrTexturedBoxes.applyFacing(poseStack, topState.getValue(GarageDoorBlock.FACING));
        applyPanelPose(poseStack, index, panels, progress);
        // The destroy texture covers each face once, untinted.
        MdrTexturedBoxes.emitBox(poseStack.last(), consumer, 0f, 1f, 0f, 1f, direction -> 255, 255,
                packedLight, packedOverlay, PANEL);
        poseStack.popPose();
    }

    /**
     * Draws the windowed top panel from the transparent queue. The pose stands at the top panel.
     */
    public static void renderQueuedTransparentTopPanel(
        @NotNull GarageDoorBlockEntity be,
        float progress,
        @NotNull PoseStack poseStack,
        @NotNull SubmitNodeCollector collector,
        int packedOverlay
    ) {
        Level level = be.getLevel();
        BlockState state = be.getBlockState();
        if (level == null || !(state.getBlock() instanceof GarageDoorBlock garageDoor)) {
            return;
        }

        // The queue keeps no light, so the top cell's light is read now.
        int packedLight = lightAt(level, be.getBlockPos(), 0);
        poseStack.pushPose();
        MdrTexturedBoxes.applyFacing(poseStack, state.getValue(GarageDoorBlock.FACING));
        // Requested as the moving-block translucent type, which the queue may swap for its own.
        submitPanel(poseStack, collector, RenderTypes.translucentMovingBlock(),
                MdrTexturedBoxes.blockSprite(garageDoor.topPanelTexture()), 0, be.panelCount(), progress,
                packedLight, packedOverlay);
        poseStack.popPose();
    }

    private static int lightAt(Level level, BlockPos panelPos, int offset) {
        return LightCoordsUtil.getLightCoords(level, panelPos.above(offset));
    }

    private static void submitPanel(PoseStack poseStack, SubmitNodeCollector collector, RenderType renderType,
                                    TextureAtlasSprite sprite, int index, int panels, float progress,
                                    int packedLight, int packedOverlay) {
        poseStack.pushPose();
        applyPanelPose(poseStack, index, panels, progress);
        MdrTexturedBoxes.submitBoxes(poseStack, collector, renderType, sprite, 255, packedLight, packedOverlay,
                List.of(PANEL));
        poseStack.popPose();
    }

    /**
     * Places panel {@code index} on the track. The door travels {@code progress × panels} blocks
     * along it; a panel's lower edge starts {@code index} blocks below the top panel's. The track
     * rises to the top panel's upper edge (y 1), then runs level toward -Z, into the building.
     * The panel spans the chord between its lower and upper edge points, so in the bend it leans
     * between upright and flat.
     */
    private static void applyPanelPose(PoseStack poseStack, int index, int panels, float progress) {
        float travel = progress * panels - index;
        double[] lower = trackPoint(travel);
        double[] upper = trackPoint(travel + 1.0f);
        // The lean from upright toward -Z: 0 while rising, 90 degrees once level.
        float lean = (float) Math.toDegrees(Math.atan2(upper[1] - lower[1], upper[0] - lower[0]));
        poseStack.translate(0.0, lower[0], TRACK_Z - lower[1]);
        // A negative turn about X tips the panel's upward axis toward -Z.
        poseStack.rotateDegrees(Axis.XP, -lean);
    }

    /**
     * The point at distance {@code s} along the track from the top panel's lower edge, as
     * {height, depth into the building}. For example, s -2 is 2 blocks below it, s 1.5 is half a
     * block in at y 1.
     */
    private static double[] trackPoint(float s) {
        if (s <= 1.0f) {
            return new double[] {s, 0.0};
        }
        return new double[] {1.0, s - 1.0};
    }

    /**
     * Filled only for the top panel of a column; otherwise every field stays cleared.
     */
    public static final class GarageDoorRenderState extends BlockEntityRenderState {
        private BlockPos pos;
        private GarageDoorBlock block;
        private Direction facing;
        private int panels;
        private float progress;
        private int[] panelLights = new int[0];

        private void clear() {
            this.pos = null;
            this.block = null;
            this.facing = null;
            this.panels = 0;
            this.progress = 0f;
            this.panelLights = new int[0];
        }
    }
}
