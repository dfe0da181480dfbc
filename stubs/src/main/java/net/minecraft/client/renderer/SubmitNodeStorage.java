// Stand-in for Minecraft's SubmitNodeStorage, written for this mod: records every submission instead of drawing it.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class SubmitNodeStorage implements SubmitNodeCollector {
    private final List<Submission> submissions;
    private final int order;

    public SubmitNodeStorage() {
        this(new ArrayList<>(), 0);
    }

    private SubmitNodeStorage(List<Submission> submissions, int order) {
        this.submissions = submissions;
        this.order = order;
    }

    /** What was submitted, in submission order (shared with every order(n) view). */
    public List<Submission> submissions() {
        return submissions;
    }

    @Override
    public SubmitNodeCollector order(int order) {
        return new SubmitNodeStorage(submissions, order);
    }

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        PoseStack.Pose pose = poseStack.last().copy();
        CountingConsumer consumer = new CountingConsumer(renderType.atlas() == null ? null
                : Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(renderType.atlas()));
        renderer.render(pose, consumer);
        int perPrimitive = renderType == RenderTypes.lines() ? 2 : 4;
        submissions.add(new Submission("custom_geometry", order, renderType, translation(pose), rotation(pose),
                0, consumer.vertices / perPrimitive, consumer.vertices, consumer.min, consumer.max, List.copyOf(consumer.sprites)));
    }

    @Override
    public void submitBlockModel(PoseStack poseStack, RenderType renderType, List<BlockStateModelPart> parts,
            int[] tintLayers, int lightCoords, int overlayCoords, int outlineColor) {
        PoseStack.Pose pose = poseStack.last();
        CountingConsumer consumer = new CountingConsumer(null);
        for (BlockStateModelPart part : parts) {
            List<BakedQuad> quads = new ArrayList<>(part.getQuads(null));
            for (Direction direction : Direction.values()) {
                quads.addAll(part.getQuads(direction));
            }
            quads.forEach(quad -> {
                for (int i = 0; i < 4; i++) {
                    consumer.addVertex(pose, quad.position(i).x(), quad.position(i).y(), quad.position(i).z());
                }
                consumer.sprites.add(quad.materialInfo().sprite().toString());
            });
        }
        submissions.add(new Submission("block_model", order, renderType, translation(pose), rotation(pose),
                parts.size(), consumer.vertices / 4, consumer.vertices, consumer.min, consumer.max, List.copyOf(consumer.sprites)));
    }

    private static Vector3f translation(PoseStack.Pose pose) {
        return pose.pose().getTranslation(new Vector3f());
    }

    /** The pose's rotation as X, Y, Z Euler angles in degrees, its scale taken out (each axis column normalised). */
    private static Vector3f rotation(PoseStack.Pose pose) {
        Vector3f angles = pose.pose().getUnnormalizedRotation(new Quaternionf()).getEulerAnglesXYZ(new Vector3f());
        return new Vector3f((float) Math.toDegrees(angles.x), (float) Math.toDegrees(angles.y),
                (float) Math.toDegrees(angles.z));
    }

    /**
     * One recorded submission: its kind, order, render type, pose and size, the box its vertices
     * span after the pose (camera-relative in the world; empty, min above max, when it wrote none),
     * and what it was drawn with: the sprites of its quads, or of the render type's atlas its UVs
     * fall in ("no sprite" for UVs outside every sprite), in the order first drawn.
     */
    public record Submission(String kind, int order, RenderType renderType, Vector3f translation,
            Vector3f rotationDegrees, int parts, int primitives, int vertices, Vector3f min, Vector3f max,
            List<String> drawnWith) {
        @Override
        public String toString() {
            return String.format(java.util.Locale.ROOT,
                    "%s %s order=%d at (%.3f, %.3f, %.3f) rot (%.1f, %.1f, %.1f) parts=%d primitives=%d vertices=%d",
                    kind, renderType, order, translation.x, translation.y, translation.z,
                    rotationDegrees.x, rotationDegrees.y, rotationDegrees.z, parts, primitives, vertices)
                    + (vertices == 0 ? "" : String.format(java.util.Locale.ROOT, " within (%.3f, %.3f, %.3f)..(%.3f, %.3f, %.3f)",
                    min.x, min.y, min.z, max.x, max.y, max.z))
                    + (drawnWith.isEmpty() ? "" : " with " + String.join(", ", drawnWith));
        }
    }

    /** Counts the vertices written to it and the box they span, and names the atlas sprites their UVs fall in. */
    private static final class CountingConsumer implements VertexConsumer {
        private final @Nullable TextureAtlas atlas;
        private final Set<String> sprites = new LinkedHashSet<>();
        private int vertices;
        private final Vector3f min = new Vector3f(Float.POSITIVE_INFINITY);
        private final Vector3f max = new Vector3f(Float.NEGATIVE_INFINITY);

        private CountingConsumer(@Nullable TextureAtlas atlas) {
            this.atlas = atlas;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            vertices++;
            min.min(new Vector3f(x, y, z));
            max.max(new Vector3f(x, y, z));
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            if (atlas != null) {
                TextureAtlasSprite sprite = atlas.spriteAt(u, v);
                sprites.add(sprite == null ? "no sprite" : sprite.toString());
            }
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }

        @Override
        public VertexConsumer setLineWidth(float width) {
            return this;
        }
    }
}
