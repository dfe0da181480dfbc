// Stand-in for Minecraft's SubmitNodeStorage, written for this mod: records every submission instead of drawing it.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.Direction;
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
        CountingConsumer consumer = new CountingConsumer();
        renderer.render(pose, consumer);
        int perPrimitive = renderType == RenderTypes.lines() ? 2 : 4;
        submissions.add(new Submission("custom_geometry", order, renderType, translation(pose), rotation(pose),
                0, consumer.vertices / perPrimitive, consumer.vertices));
    }

    @Override
    public void submitBlockModel(PoseStack poseStack, RenderType renderType, List<BlockStateModelPart> parts,
            int[] tintLayers, int lightCoords, int overlayCoords, int outlineColor) {
        PoseStack.Pose pose = poseStack.last();
        int quads = 0;
        for (BlockStateModelPart part : parts) {
            quads += part.getQuads(null).size();
            for (Direction direction : Direction.values()) {
                quads += part.getQuads(direction).size();
            }
        }
        submissions.add(new Submission("block_model", order, renderType, translation(pose), rotation(pose),
                parts.size(), quads, quads * 4));
    }

    private static Vector3f translation(PoseStack.Pose pose) {
        return pose.pose().getTranslation(new Vector3f());
    }

    /** The pose's rotation as X, Y, Z Euler angles in degrees. */
    private static Vector3f rotation(PoseStack.Pose pose) {
        Vector3f angles = pose.pose().getNormalizedRotation(new Quaternionf()).getEulerAnglesXYZ(new Vector3f());
        return new Vector3f((float) Math.toDegrees(angles.x), (float) Math.toDegrees(angles.y),
                (float) Math.toDegrees(angles.z));
    }

    /** One recorded submission: its kind, order, render type, pose and size. */
    public record Submission(String kind, int order, RenderType renderType, Vector3f translation,
            Vector3f rotationDegrees, int parts, int primitives, int vertices) {
        @Override
        public String toString() {
            return String.format(java.util.Locale.ROOT,
                    "%s %s order=%d at (%.3f, %.3f, %.3f) rot (%.1f, %.1f, %.1f) parts=%d primitives=%d vertices=%d",
                    kind, renderType, order, translation.x, translation.y, translation.z,
                    rotationDegrees.x, rotationDegrees.y, rotationDegrees.z, parts, primitives, vertices);
        }
    }

    /** Counts the vertices written to it. */
    private static final class CountingConsumer implements VertexConsumer {
        private int vertices;

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            vertices++;
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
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
