/*
 * Draws an animated, translucent cyan forcefield as flat, double-sided quads, both for door blocks
 * in the world and for item previews. Each public entry point picks a sprite from a 50-frame
 * texture cycle and works out the bounds of the field. It then submits geometry whose callback
 * calls renderPlane, which orients the plane by the thinnest axis of the bounds and writes
 * vertices through emitFace and emitVertex. The two door render methods take the closed-state door
 * shape, so the field sits where the closed panel would be, and they draw nothing once the door is
 * open and its progress has reached 1. Texture identifiers are built once when the class loads,
 * but sprites are looked up in the block atlas on every call.
 */
package dev.callazo.malisisdoorsreborn.client.render.door;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.callazo.malisisdoorsreborn.block.door.RotatingDoorBlock;
import dev.callazo.malisisdoorsreborn.client.render.MdrGeometrySubmitter;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class ForcefieldDoorRenderHelper {

    /**
     * Sets both the size of the texture array and the modulus used to pick the current frame.
     */
    private static final int FRAME_COUNT = 50;
    private static final Identifier[] FORCEFIELD_TEXTURES = buildForcefieldTextures();
    private static final Identifier BLOCK_ATLAS_ID = Identifier.withDefaultNamespace("blocks");
    /**
     * Becomes a vertex alpha of Math.round(0.48 * 255) = round(122.4) = 122.
     */
    private static final float FIELD_ALPHA = 0.48F;
    /**
     * Each face is pushed this far off the centre plane, so the front and back faces sit 0.002
     * apart instead of at the same depth.
     */
    private static final float FIELD_EPS = 0.001F;
    /**
     * An open door keeps its field drawn until openProgress reaches this value.
     */
    private static final float OFF_VISUAL_DELAY_PROGRESS = 1.0F;
    private static final int FULL_BRIGHT_LIGHT = 240 << 16 | 240;

    private ForcefieldDoorRenderHelper() {
    }

    /**
     * Builds the identifiers malisisdoorsreborn:block/forcefield/forcefield00 through
     * forcefield49, in frame order.
     */
    private static Identifier[] buildForcefieldTextures() {
        Identifier[] textures = new Identifier[FRAME_COUNT];
        for (int i = 0; i < FRAME_COUNT; i++) {
            textures[i] = Identifier.fromNamespaceAndPath("malisisdoorsreborn",
                    "block/forcefield/forcefield" + frameSuffix(i));
        }
        return textures;
    }

    private static String frameSuffix(int frame) {
        // Pads to two digits, so 7 gives "07" and 12 gives "12". Frames of 100 or more would give
        // three digits.
        return (frame < 10 ? "0" : "") + frame;
    }

    // Animation frame advances once per game tick.
    private static Identifier currentTexture(Level level) {
        // The long game time is cast to int and then wrapped with floorMod, so the index stays in
        // 0..49 even if the cast turns negative. For example, game time 123 gives frame 23.
        int frame = Math.floorMod((int) level.getGameTime(), FRAME_COUNT);
        return FORCEFIELD_TEXTURES[frame];
    }

    private static Identifier firstTexture() {
        return FORCEFIELD_TEXTURES[0];
    }

    /**
     * Previews always use the first frame, drawn as two stacked unit planes, y 0..1 and 1..2,
     * before scaling.
     */
    public static void renderItemPreview(PoseStack poseStack, SubmitNodeCollector collector, int packedOverlay, boolean firstPerson) {
        renderPreviewPlane(poseStack, collector, packedOverlay, firstPerson, 0.0D, 1.0D);
        renderPreviewPlane(poseStack, collector, packedOverlay, firstPerson, 1.0D, 1.0D);
    }

    private static void renderPreviewPlane(PoseStack poseStack, SubmitNodeCollector collector, int packedOverlay, boolean firstPerson, double yOffset, double height) {
        TextureAtlasSprite sprite = blockSprite(firstTexture());
        poseStack.pushPose();
        // Translating and then halving maps the two-block-tall plane to x 0.25..0.75 and y 0..1.
        // Its z of 0.5 lands at 13/32 + 0.25 = 0.65625.
        poseStack.translate(0.25D, 0.0D, 13.0D / 32.0D);
        poseStack.scale(0.5F, 0.5F, 0.5F);
        // First-person rendering uses the translucent item sheet. Other views use the translucent
        // moving-block type.
        collector.submitCustomGeometry(poseStack,
                firstPerson ? Sheets.translucentBlockItemSheet() : RenderTypes.translucentMovingBlock(),
                (pose, vertexConsumer) -> renderPlane(pose, vertexConsumer, sprite, packedOverlay, new net.minecraft.world.phys.AABB(0.0D, yOffset, 0.5D, 1.0D, yOffset + height, 0.5D)));
        poseStack.popPose();
    }

    /**
     * This overload sends its geometry through MdrGeometrySubmitter. The overload below submits
     * straight to the collector.
     */
    public static void render(Level level, BlockPos lowerPos, BlockState lower, RotatingDoorBlock doorBlock, float openProgress,
                              PoseStack poseStack, SubmitNodeCollector buffer, int packedOverlay) {
        // A closed door, or an open door whose animation is not yet finished, still shows the
        // field.
        if (lower.hasProperty(BlockStateProperties.OPEN) && lower.getValue(BlockStateProperties.OPEN) && openProgress >= OFF_VISUAL_DELAY_PROGRESS) {
            return;
        }

        // Clearing OPEN and POWERED makes getStaticShape return the closed panel, so the field
        // does not follow the swinging door.
        BlockState closedLower = forceClosed(lower);
        net.minecraft.world.phys.AABB lowerBounds = doorBlock.getStaticShape(closedLower, level, lowerPos, net.minecraft.world.phys.shapes.CollisionContext.empty()).bounds();
        // Only the X and Z extents of the closed shape are kept. Each half is stretched to a full
        // unit height: the lower half covers y 0..1 and the upper half y 1..2.
        net.minecraft.world.phys.AABB lowerTileBounds = new net.minecraft.world.phys.AABB(lowerBounds.minX, 0.0D, lowerBounds.minZ, lowerBounds.maxX, 1.0D, lowerBounds.maxZ);
        net.minecraft.world.phys.AABB upperTileBounds = new net.minecraft.world.phys.AABB(lowerBounds.minX, 1.0D, lowerBounds.minZ, lowerBounds.maxX, 2.0D, lowerBounds.maxZ);
        // The sprite is resolved before the lambda runs, so both halves draw the same frame.
        TextureAtlasSprite sprite = blockSprite(currentTexture(level));
        poseStack.pushPose();
        MdrGeometrySubmitter.submit(buffer, poseStack, RenderTypes.translucentMovingBlock(), (pose, vertexConsumer) -> {
            renderPlane(pose, vertexConsumer, sprite, packedOverlay, lowerTileBounds);
            renderPlane(pose, vertexConsumer, sprite, packedOverlay, upperTileBounds);
        });
        poseStack.popPose();
    }

    /**
     * Works like the overload above but submits directly to the collector. The packedLight it
     * receives is not passed on, because vertices use a fixed lightmap value.
     */
    public static void render(Level level, BlockPos lowerPos, BlockState lower, RotatingDoorBlock doorBlock, float openProgress,
                              PoseStack poseStack, SubmitNodeCollector collector, int packedLight, int packedOverlay) {
        if (lower.hasProperty(BlockStateProperties.OPEN) && lower.getValue(BlockStateProperties.OPEN) && openProgress >= OFF_VISUAL_DELAY_PROGRESS) {
            return;
        }

        BlockState closedLower = forceClosed(lower);
        net.minecraft.world.phys.AABB lowerBounds = doorBlock.getStaticShape(closedLower, level, lowerPos, net.minecraft.world.phys.shapes.CollisionContext.empty()).bounds();
        net.minecraft.world.phys.AABB lowerTileBounds = new net.minecraft.world.phys.AABB(lowerBounds.minX, 0.0D, lowerBounds.minZ, lowerBounds.maxX, 1.0D, lowerBounds.maxZ);
        net.minecraft.world.phys.AABB upperTileBounds = new net.minecraft.world.phys.AABB(lowerBounds.minX, 1.0D, lowerBounds.minZ, lowerBounds.maxX, 2.0D, lowerBounds.maxZ);
        TextureAtlasSprite sprite = blockSprite(currentTexture(level));
        poseStack.pushPose();
        collector.submitCustomGeometry(poseStack, RenderTypes.translucentMovingBlock(), (pose, vertexConsumer) -> {
            renderPlane(pose, vertexConsumer, sprite, packedOverlay, lowerTileBounds);
            renderPlane(pose, vertexConsumer, sprite, packedOverlay, upperTileBounds);
        });
        poseStack.popPose();
    }

    /**
     * Draws one unit-cell plane through the cell centre, perpendicular to normalAxis. Unlike the
     * door methods, it has no open-state check.
     */
    public static void renderSingleCell(Level level, Direction.Axis normalAxis,
                                        PoseStack poseStack, SubmitNodeCollector buffer, int packedOverlay) {
        TextureAtlasSprite sprite = blockSprite(currentTexture(level));
        poseStack.pushPose();
        MdrGeometrySubmitter.submit(buffer, poseStack, RenderTypes.translucentMovingBlock(), (pose, vertexConsumer) ->
                renderPlane(pose, vertexConsumer, sprite, packedOverlay, cellBounds(normalAxis)));
        poseStack.popPose();
    }

    private static net.minecraft.world.phys.AABB cellBounds(Direction.Axis normalAxis) {
        return switch (normalAxis) {
            // Zero width in X means renderPlane does not take its Z-facing branch (0 is not
            // greater than 1), so the plane faces along X at x = 0.5.
            case X -> new net.minecraft.world.phys.AABB(0.5D, 0.0D, 0.0D, 0.5D, 1.0D, 1.0D);
            // Zero height sends renderPlane into its horizontal branch at y = 0.5.
            case Y -> new net.minecraft.world.phys.AABB(0.0D, 0.5D, 0.0D, 1.0D, 0.5D, 1.0D);
            case Z -> new net.minecraft.world.phys.AABB(0.0D, 0.0D, 0.5D, 1.0D, 1.0D, 0.5D);
        };
    }

    private static TextureAtlasSprite blockSprite(Identifier texture) {
        // getAtlasOrThrow throws if the block atlas is not registered.
        return Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(BLOCK_ATLAS_ID).getSprite(texture);
    }

    // Draws a double-sided plane through the middle of the bounds, across its thinnest axis.
    private static void renderPlane(PoseStack.Pose pose, VertexConsumer vertexConsumer, TextureAtlasSprite sprite, int packedOverlay, net.minecraft.world.phys.AABB bounds) {
        // Takes UV corners for texel coordinates 0 and 16 through RotatingDoorBlockEntityRenderer,
        // so every quad shows the whole frame.
        float minU = RotatingDoorBlockEntityRenderer.atlasU(sprite, 0.0F);
        float maxU = RotatingDoorBlockEntityRenderer.atlasU(sprite, 16.0F);
        float minV = RotatingDoorBlockEntityRenderer.atlasV(sprite, 0.0F);
        float maxV = RotatingDoorBlockEntityRenderer.atlasV(sprite, 16.0F);
        float minY = (float) bounds.minY;
        float maxY = (float) bounds.maxY;
        // Bounds thinner than 0.0001 in Y are drawn as an upward face and a downward face, each
        // FIELD_EPS from the middle height.
        if (bounds.maxY - bounds.minY < 0.0001D) {
            float minX = (float) bounds.minX;
            float maxX = (float) bounds.maxX;
            float minZ = (float) bounds.minZ;
            float maxZ = (float) bounds.maxZ;
            float y = (float) ((bounds.minY + bounds.maxY) * 0.5D);
            float topY = y + FIELD_EPS;
            float bottomY = y - FIELD_EPS;
            emitFace(pose, vertexConsumer, minX, topY, maxZ, maxX, topY, maxZ, maxX, topY, minZ, minX, topY, minZ,
                    minU, maxU, minV, maxV, 0.0F, 1.0F, 0.0F, packedOverlay);
            emitFace(pose, vertexConsumer, minX, bottomY, minZ, maxX, bottomY, minZ, maxX, bottomY, maxZ, minX, bottomY, maxZ,
                    minU, maxU, minV, maxV, 0.0F, -1.0F, 0.0F, packedOverlay);
            return;
        }
        // A box wider in X than in Z gets a plane facing along Z. For example, a door shape 1 wide
        // and 3/16 deep gives 1 > 0.1875, so the plane goes through the centre z. Square
        // footprints fall through to the X-facing branch.
        boolean northSouthPlane = bounds.maxX - bounds.minX > bounds.maxZ - bounds.minZ;
        if (northSouthPlane) {
            float minX = (float) bounds.minX;
            float maxX = (float) bounds.maxX;
            float z = (float) ((bounds.minZ + bounds.maxZ) * 0.5D);
            float frontZ = z + FIELD_EPS;
            float backZ = z - FIELD_EPS;
            emitFace(pose, vertexConsumer, minX, minY, frontZ, maxX, minY, frontZ, maxX, maxY, frontZ, minX, maxY, frontZ,
                    minU, maxU, minV, maxV, 0.0F, 0.0F, 1.0F, packedOverlay);
            // The back face lists its corners in reverse X order, so its winding faces -Z. Drawing
            // both faces keeps the field visible from either side.
            emitFace(pose, vertexConsumer, maxX, minY, backZ, minX, minY, backZ, minX, maxY, backZ, maxX, maxY, backZ,
                    minU, maxU, minV, maxV, 0.0F, 0.0F, -1.0F, packedOverlay);
        } else {
            float x = (float) ((bounds.minX + bounds.maxX) * 0.5D);
            float minZ = (float) bounds.minZ;
            float maxZ = (float) bounds.maxZ;
            float frontX = x + FIELD_EPS;
            float backX = x - FIELD_EPS;
            // The front face sits at +FIELD_EPS with normal +X. The back face below reverses its Z
            // order so it faces -X.
            emitFace(pose, vertexConsumer, frontX, minY, maxZ, frontX, minY, minZ, frontX, maxY, minZ, frontX, maxY, maxZ,
                    minU, maxU, minV, maxV, 1.0F, 0.0F, 0.0F, packedOverlay);
            emitFace(pose, vertexConsumer, backX, minY, minZ, backX, minY, maxZ, backX, maxY, maxZ, backX, maxY, minZ,
                    minU, maxU, minV, maxV, -1.0F, 0.0F, 0.0F, packedOverlay);
        }
    }

    private static void emitFace(PoseStack.Pose pose, VertexConsumer vertexConsumer,
                                 float x1, float y1, float z1,
                                 float x2, float y2, float z2,
                                 float x3, float y3, float z3,
                                 float x4, float y4, float z4,
                                 float minU, float maxU, float minV, float maxV,
                                 float normalX, float normalY, float normalZ,
                                 int packedOverlay) {
        // The bottom corners take maxV and the top corners take minV, so the sprite appears
        // upright on vertical planes.
        emitVertex(pose, vertexConsumer, x1, y1, z1, minU, maxV, normalX, normalY, normalZ, packedOverlay);
        emitVertex(pose, vertexConsumer, x2, y2, z2, maxU, maxV, normalX, normalY, normalZ, packedOverlay);
        emitVertex(pose, vertexConsumer, x3, y3, z3, maxU, minV, normalX, normalY, normalZ, packedOverlay);
        emitVertex(pose, vertexConsumer, x4, y4, z4, minU, minV, normalX, normalY, normalZ, packedOverlay);
    }

    private static void emitVertex(PoseStack.Pose pose, VertexConsumer vertexConsumer,
                                   float x, float y, float z,
                                   float u, float v,
                                   float normalX, float normalY, float normalZ,
                                   int packedOverlay) {
        vertexConsumer.addVertex(pose.pose(), x, y, z)
                .setColor(0x5C, 0xDC, 0xFF, Math.round(FIELD_ALPHA * 255.0F))
                .setUv(u, v)
                .setOverlay(packedOverlay)
                .setUv2(240, 240)
                .setNormal(pose, normalX, normalY, normalZ);
    }

    /**
     * Returns the state with OPEN and POWERED set to false wherever those properties exist. A
     * state with neither property comes back unchanged.
     */
    private static BlockState forceClosed(BlockState state) {
        BlockState result = state;
        if (result.hasProperty(BlockStateProperties.OPEN)) {
            result = result.setValue(BlockStateProperties.OPEN, false);
        }
        if (result.hasProperty(BlockStateProperties.POWERED)) {
            result = result.setValue(BlockStateProperties.POWERED, false);
        }
        return result;
    }
}
