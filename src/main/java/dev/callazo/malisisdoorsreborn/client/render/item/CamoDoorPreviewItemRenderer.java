/*
 * Draws the camo door item as a hand-built box instead of a block model: two stacked slabs 1 block
 * wide and 3/16 deep, each textured with its own sprite from the block atlas. submit looks up both
 * sprites, shrinks and offsets the pose so the two-block door fits the item's unit space, and
 * submits custom geometry whose callback calls renderDoorHalf once per half. renderDoorHalf emits
 * six faces through renderFace, which turns a UV rectangle into four vertices written by
 * renderVertex with a fixed grey level per face direction. Unbaked is the codec-backed factory
 * that bakes a new renderer instance.
 */
package dev.callazo.malisisdoorsreborn.client.render.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.serialization.MapCodec;

import dev.callazo.malisisdoorsreborn.client.render.door.RotatingDoorBlockEntityRenderer;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.special.NoDataSpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public class CamoDoorPreviewItemRenderer implements NoDataSpecialModelRenderer
{
    public static final Identifier TYPE = Identifier.fromNamespaceAndPath("malisisdoorsreborn", "camo_door_preview");

    /**
     * Key of the block atlas; getAtlasOrThrow in blockSprite throws if no atlas is registered
     * under it.
     */
    private static final Identifier BLOCK_ATLAS_ID = Identifier.withDefaultNamespace("blocks");
    private static final Identifier LOWER_TEXTURE = Identifier.parse("malisisdoorsreborn:block/camo_door_lower");
    private static final Identifier UPPER_TEXTURE = Identifier.parse("malisisdoorsreborn:block/camo_door_upper");

    /**
     * Door thickness in block units: 3 of 16 texels, 0.1875. The edge faces use a 3-texel UV strip
     * to match it.
     */
    private static final float DOOR_DEPTH = 3.0F / 16.0F;

    @Override
    public void submit(@NotNull PoseStack poseStack,
                       @NotNull SubmitNodeCollector collector,
                       int packedLight,
                       int packedOverlay,
                       boolean hasFoil,
                       int outlineColor)
    {
        // Both sprites are looked up once per submit call, outside the geometry callback, which
        // then captures them.
        TextureAtlasSprite lowerSprite = blockSprite(LOWER_TEXTURE);
        TextureAtlasSprite upperSprite = blockSprite(UPPER_TEXTURE);

        // Shrink the two-block-tall door to fit into the item's unit space.
        poseStack.pushPose();
        // Worked example: x 0..1 scaled by 0.5 and offset 0.25 becomes 0.25..0.75, which centres
        // the door across the item. y 0..2 becomes 0..1, and the z offset 0.40625 is 6.5/16.
        poseStack.translate(0.25D, 0.0D, 0.40625D);
        poseStack.scale(0.5F, 0.5F, 0.5F);
        // The callback gets a pose and a vertex consumer for the cutout moving-block type. The
        // vertices it emits are in unscaled door space and pass through that pose.
        collector.submitCustomGeometry(poseStack, RenderTypes.cutoutMovingBlock(), (pose, vertexConsumer) ->
        {
            // The lower half spans y 0..1 and the upper half y 1..2, so the two stack into one
            // two-block door before scaling.
            renderDoorHalf(pose, vertexConsumer, lowerSprite, packedLight, packedOverlay, 0.0F, 1.0F);
            renderDoorHalf(pose, vertexConsumer, upperSprite, packedLight, packedOverlay, 1.0F, 2.0F);
        });
        poseStack.popPose();
    }

    @Override
    public void getExtents(@NotNull Consumer<Vector3fc> consumer)
    {
        consumer.accept(new Vector3f(0.25F, 0.0F, 0.40625F));
        consumer.accept(new Vector3f(0.75F, 1.0F, 0.90625F));
    }

    private static TextureAtlasSprite blockSprite(Identifier texture)
    {
        return Minecraft.getInstance().getAtlasManager()
                .getAtlasOrThrow(BLOCK_ATLAS_ID)
                .getSprite(texture);
    }

    /**
     * Emits a closed box from x 0..1, y minY..maxY, z 0..DOOR_DEPTH. The large faces sample the
     * full 16×16 texel area of the sprite. The four thin faces sample a 3-texel strip, so their
     * width matches the door's 3/16 depth.
     */
    private static void renderDoorHalf(PoseStack.Pose pose,
                                       VertexConsumer vertexConsumer,
                                       TextureAtlasSprite sprite,
                                       int packedLight,
                                       int packedOverlay,
                                       float minY,
                                       float maxY)
    {
        float maxZ = DOOR_DEPTH;
        float maxX = 1.0F;

        // South face at z = DOOR_DEPTH. u runs 0→16 with x and v runs 16→0 as y rises, so the
        // bottom of the box gets the bottom of the texture.
        renderFace(pose, vertexConsumer, sprite, packedLight, packedOverlay, Direction.SOUTH,
                   0.0F, minY, maxZ, maxX, minY, maxZ, maxX, maxY, maxZ, 0.0F, maxY, maxZ,
                   0.0F, 16.0F, 16.0F, 0.0F);

        // The corners start at maxX, so the face winds toward -z. u starts at 16 along with them,
        // so each x still maps to the same u as on the south face.
        renderFace(pose, vertexConsumer, sprite, packedLight, packedOverlay, Direction.NORTH,
                   maxX, minY, 0.0F, 0.0F, minY, 0.0F, 0.0F, maxY, 0.0F, maxX, maxY, 0.0F,
                   16.0F, 16.0F, 0.0F, 0.0F);

        // The east and west edges use u 0..3 across the depth and v 16..0 along the height.
        renderFace(pose, vertexConsumer, sprite, packedLight, packedOverlay, Direction.EAST,
                   maxX, minY, maxZ, maxX, minY, 0.0F, maxX, maxY, 0.0F, maxX, maxY, maxZ,
                   0.0F, 16.0F, 3.0F, 0.0F);

        renderFace(pose, vertexConsumer, sprite, packedLight, packedOverlay, Direction.WEST,
                   0.0F, minY, 0.0F, 0.0F, minY, maxZ, 0.0F, maxY, maxZ, 0.0F, maxY, 0.0F,
                   0.0F, 16.0F, 3.0F, 0.0F);

        // The top and bottom both map depth to v 0..3, with z = maxZ at v = 3, and map x to u
        // 0..16.
        renderFace(pose, vertexConsumer, sprite, packedLight, packedOverlay, Direction.UP,
                   0.0F, maxY, maxZ, maxX, maxY, maxZ, maxX, maxY, 0.0F, 0.0F, maxY, 0.0F,
                   0.0F, 3.0F, 16.0F, 0.0F);

        renderFace(pose, vertexConsumer, sprite, packedLight, packedOverlay, Direction.DOWN,
                   0.0F, minY, 0.0F, maxX, minY, 0.0F, maxX, minY, maxZ, 0.0F, minY, maxZ,
                   0.0F, 0.0F, 16.0F, 3.0F);
    }

    /**
     * Each UV pair goes to a fixed corner: corner 0 gets (u0,v0), corner 1 (u1,v0), corner 2
     * (u1,v1) and corner 3 (u0,v1). The caller therefore sets the texture's orientation by the
     * order in which it lists the corners.
     */
    private static void renderFace(PoseStack.Pose pose,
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
                                   float v1)
    {
        int shade = shadeColour(direction);
        // The normal is the unit step of the direction. For example, UP gives (0,1,0).
        int normalX = direction.getStepX();
        int normalY = direction.getStepY();
        int normalZ = direction.getStepZ();

        // The UV arguments are on a 0–16 scale and go through the RotatingDoorBlockEntityRenderer
        // atlasU/atlasV helpers, together with the sprite, before they are written.
        renderVertex(pose, vertexConsumer, packedLight, packedOverlay, shade, normalX, normalY, normalZ, x0, y0, z0, RotatingDoorBlockEntityRenderer.atlasU(sprite, u0), RotatingDoorBlockEntityRenderer.atlasV(sprite, v0));
        renderVertex(pose, vertexConsumer, packedLight, packedOverlay, shade, normalX, normalY, normalZ, x1, y1, z1, RotatingDoorBlockEntityRenderer.atlasU(sprite, u1), RotatingDoorBlockEntityRenderer.atlasV(sprite, v0));
        renderVertex(pose, vertexConsumer, packedLight, packedOverlay, shade, normalX, normalY, normalZ, x2, y2, z2, RotatingDoorBlockEntityRenderer.atlasU(sprite, u1), RotatingDoorBlockEntityRenderer.atlasV(sprite, v1));
        renderVertex(pose, vertexConsumer, packedLight, packedOverlay, shade, normalX, normalY, normalZ, x3, y3, z3, RotatingDoorBlockEntityRenderer.atlasU(sprite, u0), RotatingDoorBlockEntityRenderer.atlasV(sprite, v1));
    }

    private static void renderVertex(PoseStack.Pose pose,
                                     VertexConsumer vertexConsumer,
                                     int packedLight,
                                     int packedOverlay,
                                     int shade,
                                     int normalX,
                                     int normalY,
                                     int normalZ,
                                     float x,
                                     float y,
                                     float z,
                                     float u,
                                     float v)
    {
        // The colour is an opaque grey, so it only darkens each face. The packed light is split
        // into its low and high 16 bits; for example, 0x00F000F0 gives (240, 240).
        vertexConsumer.addVertex(pose.pose(), x, y, z)
                .setColor(shade, shade, shade, 255)
                .setUv(u, v)
                .setOverlay(packedOverlay)
                .setUv2(packedLight & 0xFFFF, packedLight >> 16)
                .setNormal(pose, normalX, normalY, normalZ);
    }

    private static int shadeColour(Direction direction)
    {
        // Fixed brightness per face: DOWN is round(127.5) = 128, NORTH and SOUTH are 204, EAST and
        // WEST are 153, and UP is 255.
        return switch(direction)
                {
                    case DOWN -> Math.round(255.0F * 0.5F);
                    case UP -> 255;
                    case NORTH, SOUTH -> Math.round(255.0F * 0.8F);
                    case EAST, WEST -> Math.round(255.0F * 0.6F);
                };
    }

    /**
     * MapCodec.unit gives a codec with no fields, so every decode yields the same Unbaked
     * instance. bake ignores the context and returns a new renderer on each call.
     */
    public record Unbaked() implements SpecialModelRenderer.Unbaked<Void>
    {
        public static final MapCodec<Unbaked> MAP_CODEC = MapCodec.unit(new Unbaked());

        @Override
        public @NotNull MapCodec<Unbaked> type()
        {
            return MAP_CODEC;
        }

        @Override
        public @NotNull SpecialModelRenderer<Void> bake(@NotNull SpecialModelRenderer.BakingContext context)
        {
            return new CamoDoorPreviewItemRenderer();
        }
    }
}
