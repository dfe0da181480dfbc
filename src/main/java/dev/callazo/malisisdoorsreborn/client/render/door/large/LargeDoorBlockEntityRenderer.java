/*
 * Draws a three-block-wide, three-block-tall double door from its root block entity, as two panels
 * that swing apart about hinges at their outer edges. extractRenderState copies the level, block
 * state, door descriptor, facing and interpolated swing into a LargeDoorRenderState. submit reads
 * only that state: it turns the pose to the facing, then for each panel turns about the hinge and
 * queues a callback that writes six lit, textured quads. renderBreakingOverlay repeats the same
 * transforms straight from the block entity, so the crack boxes line up with the drawn panels.
 */
package dev.callazo.malisisdoorsreborn.client.render.door.large;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.callazo.malisisdoorsreborn.block.door.large.LargeDoorBlock;
import dev.callazo.malisisdoorsreborn.blockentity.door.large.LargeDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.client.render.MdrRenderColours;
import dev.callazo.malisisdoorsreborn.client.render.door.CustomDoorBreakingOverlay;
import dev.callazo.malisisdoorsreborn.door.large.LargeDoorDescriptor;
import dev.callazo.malisisdoorsreborn.door.large.LargeDoorTextureLayout;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * BlockEntityRenderer for the large door model.
 * <br>
 * <p>Renders the door slab pair at the door's current swing angle. Only the root large door block entity
 * produces geometry.</p>
 * <p>Geometry is submitted directly as custom vertex callbacks so block-style directional face lighting is
 * preserved on the large door's two separate panels.</p>
 */
public class LargeDoorBlockEntityRenderer
        implements BlockEntityRenderer<
            LargeDoorBlockEntity,
            LargeDoorBlockEntityRenderer.LargeDoorRenderState
        >
{

    /**
     * Panel depth in blocks; it equals CLOSED_MAX_Z - CLOSED_MIN_Z (1 - 13/16 = 3/16), so the
     * hinge offsets below land in the middle of the panel's thickness.
     */
    private static final float THICKNESS = 3f / 16f;
    /**
     * Closed panels sit against the far +Z edge of the root's local space, before the facing
     * rotation is applied.
     */
    private static final float CLOSED_MIN_Z = 13f / 16f;
    private static final float CLOSED_MAX_Z = 1f;
    /**
     * Both panels rise three blocks from the root's base.
     */
    private static final float MIN_Y = 0f;
    private static final float MAX_Y = 3f;

    /**
     * The two panels together span x -1 to 2, three blocks centred on the root column, and meet at
     * x 0.5.
     */
    private static final float LEFT_LEAF_MIN_X = -1f;
    private static final float LEFT_LEAF_MAX_X = 0.5f;
    private static final float RIGHT_LEAF_MIN_X = 0.5f;
    private static final float RIGHT_LEAF_MAX_X = 2f;

    /**
     * Sprite U in 0..16 units: the left panel shows the left half of the texture and the right
     * panel the right half, so the pair reads as one picture.
     */
    private static final float LEFT_LEAF_MIN_U = 0f;
    private static final float LEFT_LEAF_MAX_U = 8f;
    private static final float RIGHT_LEAF_MIN_U = 8f;
    private static final float RIGHT_LEAF_MAX_U = 16f;

    /**
     * Hinges sit half a thickness in from each outer edge: left at -1 + 3/32 = -0.90625, right at
     * 2 - 3/32 = 1.90625.
     */
    private static final float LEFT_HINGE_X = LEFT_LEAF_MIN_X + THICKNESS / 2f;
    private static final float RIGHT_HINGE_X = RIGHT_LEAF_MAX_X - THICKNESS / 2f;
    /**
     * 13/16 + 3/32 = 29/32, the mid-depth of the closed panel, so each panel turns about its own
     * edge rather than sweeping around a point beside it.
     */
    private static final float HINGE_Z = CLOSED_MIN_Z + (CLOSED_MAX_Z - CLOSED_MIN_Z) / 2f;

    /**
     * Atlas looked up in blockSprite to resolve the descriptor's texture.
     */
    private static final Identifier BLOCK_ATLAS_ID = Identifier.withDefaultNamespace("blocks");

    /**
     * The context is not kept; the renderer holds no per-instance state, and every value it draws
     * from comes through the render state.
     */
    public LargeDoorBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public @NotNull LargeDoorRenderState createRenderState() {
        return new LargeDoorRenderState();
    }

    /**
     * Runs before submit and decides what will be drawn; every rejected case leaves the state
     * cleared, so submit's null check skips it.
     */
    @Override
    public void extractRenderState(
        @NotNull LargeDoorBlockEntity be,
        @NotNull LargeDoorRenderState renderState,
        float partialTick,
        @NotNull Vec3 cameraPos,
        ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay
    ) {
        // When CustomDoorBreakingOverlay asks for the normal pass during vanilla breaking, the
        // crumbling overlay is withheld so the vanilla crack is not applied here;
        // renderBreakingOverlay draws cracks on the panel boxes instead.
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
        // Cleared before the early returns below, so no field from an earlier extraction survives
        // a rejected one.
        renderState.clear();

        Level level = be.getLevel();
        if (level == null) {
            return;
        }

        BlockState state = be.getBlockState();
        if (!(state.getBlock() instanceof LargeDoorBlock largeDoorBlock)) {
            return;
        }
        // Only the root part yields geometry; the other parts of the door return here with empty
        // state, so the door is drawn once.
        if (state.getValue(LargeDoorBlock.PART) != LargeDoorBlock.LargeDoorPart.ROOT) {
            return;
        }

        renderState.level = level;
        renderState.state = state;
        renderState.descriptor = largeDoorBlock.descriptor();
        renderState.facing = state.getValue(LargeDoorBlock.FACING);
        // Swing at the interpolated tick; submit scales it by 90 degrees, so 0.5 gives a 45 degree
        // turn.
        renderState.progress = be.getSwing(partialTick);
    }

    /**
     * The panels extend well past the root block, so they must still draw when the root block
     * itself is outside the view.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    /**
     * Distance in blocks up to which the door is still rendered.
     */
    public int getViewDistance() {
        return 192;
    }

    @Override
    public @NotNull AABB getRenderBoundingBox(@NotNull LargeDoorBlockEntity be) {
        BlockPos pos = be.getBlockPos();
        return new AABB(
            pos.getX() - 1.0, pos.getY() - 1.0, pos.getZ() - 1.0,
            pos.getX() + 3.0, pos.getY() + 4.0, pos.getZ() + 2.0
        ).inflate(1.0);
    }

    @Override
    public void submit(
        @NotNull LargeDoorRenderState renderState,
        @NotNull PoseStack poseStack,
        @NotNull SubmitNodeCollector collector,
        @NotNull CameraRenderState cameraState
    ) {
        // Any field left null by extractRenderState means this entity was rejected there, so
        // nothing is drawn.
        if (
            renderState.level == null
            || renderState.state == null
            || renderState.descriptor == null
            || renderState.facing == null
        ) {
            return;
        }

        LargeDoorDescriptor descriptor = renderState.descriptor;
        TextureAtlasSprite sprite = blockSprite(descriptor.texture());
        LargeDoorTextureLayout textureLayout = descriptor.textureLayout();
        Level level = renderState.level;
        Direction facing = renderState.facing;
        float progress = renderState.progress;

        // Rotates about the centre of the root column (0.5, 0.5); the panel coordinates are laid
        // out for SOUTH, which yawFor maps to 0.
        poseStack.pushPose();
        poseStack.translate(0.5, 0.0, 0.5);
        poseStack.rotateDegrees(Axis.YP, yawFor(facing));
        poseStack.translate(-0.5, 0.0, -0.5);

        // The left panel turns +90 * progress and the right -90 * progress; with hinges at
        // opposite ends these opposite signs send both panels toward local -Z, so at progress 1
        // each panel stands at right angles to the closed plane.
        submitLeaf(level, poseStack, collector, sprite, renderState.lightCoords, LEFT_LEAF_MIN_X, LEFT_LEAF_MAX_X,
                LEFT_LEAF_MIN_U, LEFT_LEAF_MAX_U, LEFT_HINGE_X,
                90f * progress, true, textureLayout);
        submitLeaf(level, poseStack, collector, sprite, renderState.lightCoords, RIGHT_LEAF_MIN_X, RIGHT_LEAF_MAX_X,
                RIGHT_LEAF_MIN_U, RIGHT_LEAF_MAX_U, RIGHT_HINGE_X,
                -90f * progress, false, textureLayout);

        poseStack.popPose();
    }

    /**
     * Static so the breaking pass can call it without a renderer instance; it repeats the
     * root-only checks and the facing and hinge transforms of submit, but takes light and overlay
     * from the caller.
     */
    public static void renderBreakingOverlay(
        @NotNull LargeDoorBlockEntity be,
        float partialTick,
        @NotNull PoseStack poseStack,
        @NotNull SubmitNodeCollector buffer,
        int packedLight,
        int packedOverlay
    ) {
        Level level = be.getLevel();
        if (level == null) {
            return;
        }
        BlockState state = be.getBlockState();
        if (!(state.getBlock() instanceof LargeDoorBlock)) {
            return;
        }
        if (state.getValue(LargeDoorBlock.PART) != LargeDoorBlock.LargeDoorPart.ROOT) {
            return;
        }

        Direction facing = state.getValue(LargeDoorBlock.FACING);
        float progress = be.getSwing(partialTick);

        poseStack.pushPose();
        poseStack.translate(0.5, 0.0, 0.5);
        poseStack.rotateDegrees(Axis.YP, yawFor(facing));
        poseStack.translate(-0.5, 0.0, -0.5);

        renderBreakingLeaf(poseStack, buffer, packedLight, packedOverlay,
                LEFT_LEAF_MIN_X, LEFT_LEAF_MAX_X, LEFT_HINGE_X, 90f * progress);
        renderBreakingLeaf(poseStack, buffer, packedLight, packedOverlay,
                RIGHT_LEAF_MIN_X, RIGHT_LEAF_MAX_X, RIGHT_HINGE_X, -90f * progress);

        poseStack.popPose();
    }

    /**
     * getAtlasOrThrow throws if the block atlas is not loaded, so this is only reached while
     * rendering.
     */
    private static TextureAtlasSprite blockSprite(Identifier texture) {
        return Minecraft.getInstance()
                .getAtlasManager()
                .getAtlasOrThrow(BLOCK_ATLAS_ID)
                .getSprite(texture);
    }

    /**
     * Pivots about the vertical line through (hingeX, HINGE_Z) by translating there, rotating and
     * translating back, then queues the panel box as custom geometry drawn with the cutout
     * moving-block render type and no damage overlay.
     */
    private static void submitLeaf(
            Level level,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            TextureAtlasSprite sprite,
            int packedLight,
            float minX,
            float maxX,
            float minU,
            float maxU,
            float hingeX,
            float rotation,
            boolean hingeOnMinX,
            LargeDoorTextureLayout textureLayout
    ) {
        poseStack.pushPose();
        poseStack.translate(hingeX, 0.0, HINGE_Z);
        poseStack.rotateDegrees(Axis.YP, rotation);
        poseStack.translate(-hingeX, 0.0, -HINGE_Z);

        collector.submitCustomGeometry(
                poseStack,
                RenderTypes.cutoutMovingBlock(),
                (pose, vertexConsumer) -> renderBox(
                        level,
                        pose,
                        vertexConsumer,
                        sprite,
                        packedLight,
                        OverlayTexture.NO_OVERLAY,
                        minX,
                        MIN_Y,
                        CLOSED_MIN_Z,
                        maxX,
                        MAX_Y,
                        CLOSED_MAX_Z,
                        minU,
                        maxU,
                        hingeOnMinX,
                        textureLayout
                )
        );
        poseStack.popPose();
    }

    /**
     * Same hinge pivot as submitLeaf, but hands the closed panel box to CustomDoorBreakingOverlay
     * instead of writing textured faces.
     */
    private static void renderBreakingLeaf(
            @NotNull PoseStack poseStack,
            @NotNull SubmitNodeCollector buffer,
            int packedLight,
            int packedOverlay,
            float minX,
            float maxX,
            float hingeX,
            float rotation
    ) {
        poseStack.pushPose();
        poseStack.translate(hingeX, 0.0, HINGE_Z);
        poseStack.rotateDegrees(Axis.YP, rotation);
        poseStack.translate(-hingeX, 0.0, -HINGE_Z);
        CustomDoorBreakingOverlay.renderRawBreakingBox(poseStack, buffer, packedLight, packedOverlay,
                new AABB(minX, MIN_Y, CLOSED_MIN_Z, maxX, MAX_Y, CLOSED_MAX_Z));
        poseStack.popPose();
    }

    /**
     * Writes the six faces of one panel box. The front and back always take the leaf's U span of
     * the whole sprite; the four edge faces come from the layout either automatically or from
     * explicit rectangles.
     */
    private static void renderBox(
            Level level,
            PoseStack.Pose pose,
            VertexConsumer vertexConsumer,
            TextureAtlasSprite sprite,
            int packedLight,
            int packedOverlay,
            float minX,
            float minY,
            float minZ,
            float maxX,
            float maxY,
            float maxZ,
            float minU,
            float maxU,
            boolean hingeOnMinX,
            LargeDoorTextureLayout textureLayout
    ) {
        // V runs 16 at minY to 0 at maxY, so the top of the texture is at the top of the door.
        emitFace(level, pose, vertexConsumer, sprite, packedLight, packedOverlay, Direction.SOUTH,
                minX, minY, maxZ, maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ,
                minU, 16f, maxU, 0f);
        // Corners run from maxX to minX with U from maxU to minU, so every x keeps the same U as
        // on the south face and the back shows the picture mirrored through the panel.
        emitFace(level, pose, vertexConsumer, sprite, packedLight, packedOverlay, Direction.NORTH,
                maxX, minY, minZ, minX, minY, minZ, minX, maxY, minZ, maxX, maxY, minZ,
                maxU, 16f, minU, 0f);

        // Automatic edges take thin strips of the main sprite; the explicit rectangles below are
        // skipped.
        if (textureLayout.automaticEdges()) {
            emitAutomaticEdgeFaces(level, pose, vertexConsumer, sprite, packedLight, packedOverlay,
                    minX, minY, minZ, maxX, maxY, maxZ, minU, maxU);
            return;
        }

        LargeDoorTextureLayout.TextureRect top = textureLayout.top();
        LargeDoorTextureLayout.TextureRect bottom = textureLayout.bottom();
        // The left panel (hingeOnMinX) has its hinge edge on the west side at x -1; the right
        // panel has it on the east side at x 2. The meeting edges face each other at x 0.5.
        LargeDoorTextureLayout.TextureRect west = hingeOnMinX ? textureLayout.hingeSide() : textureLayout.meetingSide();
        LargeDoorTextureLayout.TextureRect east = hingeOnMinX ? textureLayout.meetingSide() : textureLayout.hingeSide();

        // Top and bottom take only this leaf's share of the rectangle's width, so the two panels
        // split the strip as they split the front.
        emitFace(level, pose, vertexConsumer, sprite, packedLight, packedOverlay, Direction.UP,
                minX, maxY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ, minX, maxY, minZ,
                leafRectU(textureLayout, top, minU), rectV(textureLayout, top.y()),
                leafRectU(textureLayout, top, maxU), rectV(textureLayout, top.y() + top.height()));
        emitFace(level, pose, vertexConsumer, sprite, packedLight, packedOverlay, Direction.DOWN,
                minX, minY, minZ, maxX, minY, minZ, maxX, minY, maxZ, minX, minY, maxZ,
                leafRectU(textureLayout, bottom, minU), rectV(textureLayout, bottom.y()),
                leafRectU(textureLayout, bottom, maxU), rectV(textureLayout, bottom.y() + bottom.height()));
        // V goes from the rectangle's bottom row at minY to its top row at maxY; U spans the
        // rectangle's width across the panel's depth.
        emitFace(level, pose, vertexConsumer, sprite, packedLight, packedOverlay, Direction.WEST,
                minX, minY, minZ, minX, minY, maxZ, minX, maxY, maxZ, minX, maxY, minZ,
                rectU(textureLayout, west.x()),
                rectV(textureLayout, west.y() + west.height()),
                rectU(textureLayout, west.x() + west.width()),
                rectV(textureLayout, west.y()));
        emitFace(level, pose, vertexConsumer, sprite, packedLight, packedOverlay, Direction.EAST,
                maxX, minY, maxZ, maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ,
                rectU(textureLayout, east.x()),
                rectV(textureLayout, east.y() + east.height()),
                rectU(textureLayout, east.x() + east.width()),
                rectV(textureLayout, east.y()));
    }

    /**
     * Samples edge textures from the panel's own sprite region: the top face from v 0..3 and the
     * bottom from v 13..16, the same 3/16 as the panel's depth, and each side face from a one-unit
     * column at the leaf's outer U edge. For the left leaf (minU 0, maxU 8) the west face uses u
     * 0..1 and the east face u 7..8.
     */
    private static void emitAutomaticEdgeFaces(
            Level level,
            PoseStack.Pose pose,
            VertexConsumer vertexConsumer,
            TextureAtlasSprite sprite,
            int packedLight,
            int packedOverlay,
            float minX,
            float minY,
            float minZ,
            float maxX,
            float maxY,
            float maxZ,
            float minU,
            float maxU
    ) {
        emitFace(level, pose, vertexConsumer, sprite, packedLight, packedOverlay, Direction.UP,
                minX, maxY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ, minX, maxY, minZ,
                minU, 0f, maxU, 3f);
        emitFace(level, pose, vertexConsumer, sprite, packedLight, packedOverlay, Direction.DOWN,
                minX, minY, minZ, maxX, minY, minZ, maxX, minY, maxZ, minX, minY, maxZ,
                minU, 13f, maxU, 16f);

        emitFace(level, pose, vertexConsumer, sprite, packedLight, packedOverlay, Direction.WEST,
                minX, minY, minZ, minX, minY, maxZ, minX, maxY, maxZ, minX, maxY, minZ,
                minU, 16f, minU + 1f, 0f);
        emitFace(level, pose, vertexConsumer, sprite, packedLight, packedOverlay, Direction.EAST,
                maxX, minY, maxZ, maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ,
                maxU - 1f, 16f, maxU, 0f);
    }

    /**
     * Maps a leaf U in 0..16 onto the rectangle's pixel span, then into sprite units; with a rect
     * at x 0 and width 32 on a 64 pixel texture, leafU 8 gives 0 + 32 * 0.5 = 16 pixels, which
     * rectU turns into 4.
     */
    private static float leafRectU(LargeDoorTextureLayout textureLayout, LargeDoorTextureLayout.TextureRect rect,
                                   float leafU) {
        return rectU(textureLayout, rect.x() + (rect.width() * (leafU / 16f)));
    }

    /**
     * Pixel column to 0..16 sprite units relative to the layout's texture width; x 24 of 64 gives
     * 6.
     */
    private static float rectU(LargeDoorTextureLayout textureLayout, float x) {
        return x * 16f / textureLayout.textureWidth();
    }

    /**
     * Same scaling as rectU, against the layout's texture height.
     */
    private static float rectV(LargeDoorTextureLayout textureLayout, float y) {
        return y * 16f / textureLayout.textureHeight();
    }

    /**
     * Emits one quad in the given corner order, pairing the corners with (u0,v0), (u1,v0), (u1,v1)
     * and (u0,v1). The shade and normal come from the passed direction and are the same for all
     * four corners, which keeps flat block-style face lighting per panel face.
     */
    private static void emitFace(
            Level level,
            PoseStack.Pose pose,
            VertexConsumer vertexConsumer,
            TextureAtlasSprite sprite,
            int packedLight,
            int packedOverlay,
            Direction direction,
            float x0,
            float y0,
            float z0,
            float x1,
            float y1,
            float z1,
            float x2,
            float y2,
            float z2,
            float x3,
            float y3,
            float z3,
            float u0,
            float v0,
            float u1,
            float v1
    ) {
        // MdrRenderColours gives a 0..1 brightness for the face direction; it is turned into an
        // 8-bit grey here and written into each corner's colour.
        int shade = shadeColour(MdrRenderColours.shade(level, direction, true));
        org.joml.Matrix4f poseMatrix = pose.pose();
        float normalX = direction.getStepX();
        float normalY = direction.getStepY();
        float normalZ = direction.getStepZ();
        vertex(vertexConsumer, pose, poseMatrix, packedLight, packedOverlay, shade, x0, y0, z0,
                spriteU(sprite, u0), spriteV(sprite, v0), normalX, normalY, normalZ);
        vertex(vertexConsumer, pose, poseMatrix, packedLight, packedOverlay, shade, x1, y1, z1,
                spriteU(sprite, u1), spriteV(sprite, v0), normalX, normalY, normalZ);
        vertex(vertexConsumer, pose, poseMatrix, packedLight, packedOverlay, shade, x2, y2, z2,
                spriteU(sprite, u1), spriteV(sprite, v1), normalX, normalY, normalZ);
        vertex(vertexConsumer, pose, poseMatrix, packedLight, packedOverlay, shade, x3, y3, z3,
                spriteU(sprite, u0), spriteV(sprite, v1), normalX, normalY, normalZ);
    }

    /**
     * The normal goes through the Pose so it follows the facing and hinge rotations, while the
     * position uses its matrix.
     */
    private static void vertex(
            VertexConsumer vertexConsumer,
            PoseStack.Pose poseStackPose,
            org.joml.Matrix4f pose,
            int packedLight,
            int packedOverlay,
            int shade,
            float x,
            float y,
            float z,
            float u,
            float v,
            float normalX,
            float normalY,
            float normalZ
    ) {
        vertexConsumer.addVertex(pose, x, y, z)
                .setColor(shade, shade, shade, 255)
                .setUv(u, v)
                .setOverlay(packedOverlay)
                .setUv2(packedLight & 0xFFFF, packedLight >> 16)
                .setNormal(poseStackPose, normalX, normalY, normalZ);
    }

    /**
     * Maps 0..16 onto the sprite's region of the atlas; u 8 lands halfway between getU0 and getU1.
     */
    private static float spriteU(TextureAtlasSprite sprite, float u) {
        return sprite.getU0() + ((sprite.getU1() - sprite.getU0()) * (u / 16f));
    }

    private static float spriteV(TextureAtlasSprite sprite, float v) {
        return sprite.getV0() + ((sprite.getV1() - sprite.getV0()) * (v / 16f));
    }

    /**
     * Clamps to 0..255 so an out-of-range shade cannot overflow a colour channel; 0.8 gives
     * round(204.0) = 204, and 1.2 gives 255.
     */
    private static int shadeColour(float shade) {
        return Math.max(0, Math.min(255, Math.round(shade * 255f)));
    }

    /**
     * Yaw about +Y that carries the SOUTH-laid geometry onto the facing; UP and DOWN fall back to
     * no rotation so every constant of the switch is covered.
     */
    private static float yawFor(Direction facing) {
        return switch (facing) {
            case EAST -> 90f;
            case SOUTH -> 0f;
            case WEST -> 270f;
            case NORTH -> 180f;
            case UP, DOWN -> 0f;
        };
    }

    /**
     * Per-frame copy of what submit needs, filled by extractRenderState; null fields mark an
     * entity that must not be drawn.
     */
    public static final class LargeDoorRenderState extends BlockEntityRenderState {
        private Level level;
        private BlockState state;
        private LargeDoorDescriptor descriptor;
        private Direction facing;
        private float progress;

        /**
         * Returns every field to its empty value, with progress at 0, so a rejected entity leaves
         * nothing for submit to draw.
         */
        private void clear() {
            this.level = null;
            this.state = null;
            this.descriptor = null;
            this.facing = null;
            this.progress = 0f;
        }
    }
}
