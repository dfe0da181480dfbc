package dev.callazo.malisisdoorsreborn.client.render.garagedoor;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.callazo.malisisdoorsreborn.block.garagedoor.GarageDoorBlock;
import dev.callazo.malisisdoorsreborn.blockentity.garagedoor.GarageDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.client.render.MdrGeometrySubmitter;
import dev.callazo.malisisdoorsreborn.client.render.MdrRenderColours;
import dev.callazo.malisisdoorsreborn.client.render.MdrTransparentRenderQueue;

import net.minecraft.client.Minecraft;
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
import net.minecraft.resources.Identifier;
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

    private static final Identifier BLOCK_ATLAS_ID = Identifier.withDefaultNamespace("blocks");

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
        TextureAtlasSprite panelSprite = blockSprite(block.panelTexture());
        boolean transparentTop = hasTransparentTopPanel(block);

        poseStack.pushPose();
        applyFacing(poseStack, renderState.facing);
        for (int i = 0; i < renderState.panels; i++) {
            if (i == 0 && transparentTop) {
                // The windowed top panel is drawn later, sorted with the other translucent
                // geometry.
                continue;
            }
            TextureAtlasSprite sprite = i == 0 ? blockSprite(block.topPanelTexture()) : panelSprite;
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
        applyFacing(poseStack, topState.getValue(GarageDoorBlock.FACING));
        applyPanelPose(poseStack, index, panels, progress);
        // The destroy texture covers each face once, untinted.
        emitBox(poseStack.last(), consumer, 0f, 1f, 0f, 1f, 255, 255, packedLight, packedOverlay, PANEL);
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
        applyFacing(poseStack, state.getValue(GarageDoorBlock.FACING));
        // Requested as the moving-block translucent type, which the queue may swap for its own.
        submitPanel(poseStack, collector, RenderTypes.translucentMovingBlock(), blockSprite(garageDoor.topPanelTexture()),
                0, be.panelCount(), progress, packedLight, packedOverlay);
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
        MdrGeometrySubmitter.submit(collector, poseStack, renderType, (pose, consumer) ->
                emitBox(pose, consumer, sprite.getU0(), sprite.getU1(), sprite.getV0(), sprite.getV1(),
                        -1, 255, packedLight, packedOverlay, PANEL));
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
     * Turns the south-built model about the top panel's vertical centre line to the door's facing,
     * so the building side (-Z when built) lies opposite the facing.
     */
    private static void applyFacing(PoseStack poseStack, Direction facing) {
        poseStack.translate(0.5, 0.0, 0.5);
        poseStack.rotateDegrees(Axis.YP, yawFor(facing));
        poseStack.translate(-0.5, 0.0, -0.5);
    }

    private static float yawFor(Direction facing) {
        return switch (facing) {
            case EAST -> 90f;
            case WEST -> 270f;
            case NORTH -> 180f;
            case SOUTH, UP, DOWN -> 0f;
        };
    }

    /**
     * Throws if the block atlas is not registered.
     */
    private static TextureAtlasSprite blockSprite(Identifier texture) {
        return Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(BLOCK_ATLAS_ID).getSprite(texture);
    }

    /**
     * Draws the six faces of a box with the same UV rectangle on each. A negative shade means the
     * face-direction shade; otherwise every face takes that grey level.
     */
    private static void emitBox(PoseStack.Pose pose, VertexConsumer consumer, float u0, float u1, float v0, float v1,
                                int shade, int alpha, int packedLight, int packedOverlay, AABB box) {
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

    private static void emitFace(PoseStack.Pose pose, VertexConsumer consumer, float[] uv, int shade, int alpha,
                                 int packedLight, int packedOverlay, Direction direction,
                                 float ax, float ay, float az, float bx, float by, float bz,
                                 float cx, float cy, float cz, float dx, float dy, float dz) {
        int grey = shade >= 0 ? shade : Math.round(MdrRenderColours.fallbackShade(direction) * 255f);
        vertex(pose, consumer, grey, alpha, packedLight, packedOverlay, direction, ax, ay, az, uv[0], uv[3]);
        vertex(pose, consumer, grey, alpha, packedLight, packedOverlay, direction, bx, by, bz, uv[1], uv[3]);
        vertex(pose, consumer, grey, alpha, packedLight, packedOverlay, direction, cx, cy, cz, uv[1], uv[2]);
        vertex(pose, consumer, grey, alpha, packedLight, packedOverlay, direction, dx, dy, dz, uv[0], uv[2]);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer consumer, int grey, int alpha, int packedLight,
                               int packedOverlay, Direction direction, float x, float y, float z, float u, float v) {
        consumer.addVertex(pose.pose(), x, y, z)
                .setColor(grey, grey, grey, alpha)
                .setUv(u, v)
                .setOverlay(packedOverlay)
                .setUv2(packedLight & 0xFFFF, packedLight >> 16)
                .setNormal(pose, direction.getStepX(), direction.getStepY(), direction.getStepZ());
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
