/*
 * Stores transparent door draws so they can be submitted on a later pass. queueSlidingDoor and
 * queueHiTechDoorGlass add a request to one static list, along with its centre, light and overlay.
 * drainQueuedRequests hands the current batch to the caller and empties the list, while clear
 * drops the batch without rendering it. At render time each request builds a one-entry pose stack
 * from the render-time pose and its stored pose, then calls the matching static contraption method
 * on SlidingDoorBlockEntityRenderer or HiTechDoorBlockEntityRenderer. hasQueuedRequests lets a
 * caller skip the pass when nothing is waiting.
 */
package dev.callazo.malisisdoorsreborn.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.callazo.malisisdoorsreborn.client.render.door.SlidingDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.client.render.hitech.HiTechDoorBlockEntityRenderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

// Each queued request keeps a copy of the pose captured when it was queued; on
// render that pose is multiplied onto the pose stack passed in at that point.
/**
 * Deferred collector for transparent geometry that must be submitted later.
 */
public final class MdrCreateTransparentRenderQueue
{
    private MdrCreateTransparentRenderQueue()
    {
    }

    /**
     * Static and shared by every caller. Entries stay here until drainQueuedRequests or clear
     * removes them.
     */
    private static final List<CreateTransparentRenderRequest> QUEUED = new ArrayList<>();

    private static void debugCreateQueue(String message)
    {
    }

    public static void queueSlidingDoor(
            @NotNull Level level,
            @NotNull BlockPos lowerPos,
            @NotNull BlockState lower,
            float slide,
            @NotNull Vec3 centre,
            @NotNull Matrix4f worldPose,
            @NotNull Matrix3f worldNormal,
            int packedLight,
            int packedOverlay)
    {
        // lowerPos.immutable() fixes the position so a mutable BlockPos the caller reuses cannot
        // move the queued door. The Level and BlockState are kept by reference.
        QUEUED.add(new SlidingDoorRequest(level, lowerPos.immutable(), lower, slide,
                centre, worldPose, worldNormal, packedLight, packedOverlay));
        debugCreateQueue("queue-transparent path=sliding lowerPos=" + lowerPos
                + " block=" + lower.getBlock()
                + " open=" + (lower.hasProperty(BlockStateProperties.OPEN)
                        ? lower.getValue(BlockStateProperties.OPEN) : "?")
                + " slide=" + slide
                + " centre=" + centre
                + " queueSize=" + QUEUED.size());
    }

    public static void queueHiTechDoorGlass(
            @NotNull BlockState state,
            float progress,
            @NotNull Vec3 centre,
            @NotNull Matrix4f worldPose,
            @NotNull Matrix3f worldNormal,
            int packedLight,
            int packedOverlay)
    {
        // Unlike the sliding door path, no level or position is stored; the glass is redrawn from
        // the block state and progress alone.
        QUEUED.add(new HiTechDoorGlassRequest(state, progress, centre,
                worldPose, worldNormal, packedLight, packedOverlay));
        debugCreateQueue("queue-transparent path=hitech-glass block=" + state.getBlock()
                + " progress=" + progress
                + " centre=" + centre
                + " queueSize=" + QUEUED.size());
    }

    public static boolean hasQueuedRequests()
    {
        return !QUEUED.isEmpty();
    }

    public static void clear()
    {
        QUEUED.clear();
    }

    @NotNull
    public static List<CreateTransparentRenderRequest> drainQueuedRequests()
    {
        // The empty case returns List.of(), which cannot be modified, while a non-empty drain
        // returns a new ArrayList. Whether the result can be changed therefore depends on whether
        // anything was queued.
        if (QUEUED.isEmpty()) {
            return List.of();
        }
        // Copying before clearing gives the caller a snapshot. Requests queued while that batch
        // renders go into the emptied list and wait for the next drain.
        List<CreateTransparentRenderRequest> requests = new ArrayList<>(QUEUED);
        debugCreateQueue("drain-transparent count=" + requests.size());
        QUEUED.clear();
        return requests;
    }

    /**
     * Builds a PoseStack whose single top entry is overwritten with the given matrices. The
     * renderer sees them as its starting transform and has nothing to pop.
     */
    @NotNull
    private static PoseStack restoredPoseStack(@NotNull Matrix4f pose,
                                               @NotNull Matrix3f normal)
    {
        PoseStack poseStack = new PoseStack();
        poseStack.last().pose().set(pose);
        poseStack.last().normal().set(normal);
        return poseStack;
    }

    /**
     * distanceSqr measures from the centre given at queue time to a camera point, which gives a
     * caller a value to sort transparent draws by. render draws the request into the collector.
     */
    public interface CreateTransparentRenderRequest
    {
        double distanceSqr(@NotNull Vec3 camera);

        void render(@NotNull PoseStack worldPoseStack, @NotNull SubmitNodeCollector buffer);
    }

    /**
     * Holds the centre, light and overlay that both request kinds share. It also fixes render to
     * one order: first build the pose stack with renderPoseStack, then pass it to renderGeometry.
     */
    private abstract static class AbstractCreateTransparentRenderRequest
            implements CreateTransparentRenderRequest
    {
        private final Vec3 centre;
        private final int packedLight;
        private final int packedOverlay;

        private AbstractCreateTransparentRenderRequest(@NotNull Vec3 centre,
                                                       int packedLight,
                                                       int packedOverlay)
        {
            this.centre = centre;
            this.packedLight = packedLight;
            this.packedOverlay = packedOverlay;
        }

        @Override
        public double distanceSqr(@NotNull Vec3 camera)
        {
            // Squared distance avoids a square root and sorts in the same order as the true
            // distance.
            return centre.distanceToSqr(camera);
        }

        @Override
        public void render(@NotNull PoseStack worldPoseStack,
                           @NotNull SubmitNodeCollector buffer)
        {
            debugCreateQueue("render-transparent path=" + debugPath()
                    + " centre=" + centre
                    + " packedLight=" + packedLight
                    + " packedOverlay=" + packedOverlay);
            // The light and overlay used here are the values captured at queue time, not values
            // read at render time.
            renderGeometry(renderPoseStack(worldPoseStack), buffer);
        }

        @NotNull
        protected abstract PoseStack renderPoseStack(@NotNull PoseStack worldPoseStack);

        protected abstract void renderGeometry(@NotNull PoseStack poseStack,
                                               @NotNull SubmitNodeCollector buffer);

        protected abstract String debugPath();

        protected int packedLight()
        {
            return packedLight;
        }

        protected int packedOverlay()
        {
            return packedOverlay;
        }
    }

    /**
     * Carries what renderContraptionSlidingDoor needs to redraw one sliding door: its level, the
     * position and state of its lower half, and the slide amount.
     */
    private static final class SlidingDoorRequest extends AbstractCreateTransparentRenderRequest
    {
        private final Matrix4f worldPose;
        private final Matrix3f worldNormal;
        private final Level level;
        private final BlockPos lowerPos;
        private final BlockState lower;
        private final float slide;

        private SlidingDoorRequest(@NotNull Level level,
                                   @NotNull BlockPos lowerPos,
                                   @NotNull BlockState lower,
                                   float slide,
                                   @NotNull Vec3 centre,
                                   @NotNull Matrix4f worldPose,
                                   @NotNull Matrix3f worldNormal,
                                   int packedLight,
                                   int packedOverlay)
        {
            super(centre, packedLight, packedOverlay);
            this.worldPose = new Matrix4f(worldPose);
            this.worldNormal = new Matrix3f(worldNormal);
            this.level = level;
            this.lowerPos = lowerPos;
            this.lower = lower;
            this.slide = slide;
        }

        @Override
        @NotNull
        protected PoseStack renderPoseStack(@NotNull PoseStack worldPoseStack)
        {
            // JOML's mul computes this * argument, so the render-time pose is applied outside the
            // queued pose. If the stack passed in is identity, the result equals the queued pose.
            // Working on a copy leaves the caller's stack entry unchanged.
            Matrix4f pose = new Matrix4f(worldPoseStack.last().pose()).mul(worldPose);
            // The normal matrix is combined the same way, so lighting normals follow the same
            // transform as the vertices.
            Matrix3f normal = new Matrix3f(worldPoseStack.last().normal()).mul(worldNormal);
            return restoredPoseStack(pose, normal);
        }

        @Override
        protected void renderGeometry(@NotNull PoseStack poseStack,
                                      @NotNull SubmitNodeCollector buffer)
        {
            SlidingDoorBlockEntityRenderer.renderContraptionSlidingDoor(
                    level, lowerPos, lower, slide, poseStack, buffer,
                    packedLight(), packedOverlay());
        }

        @Override
        protected String debugPath()
        {
            return "sliding-transparent lowerPos=" + lowerPos
                    + " block=" + lower.getBlock() + " slide=" + slide;
        }
    }

    /**
     * Uses the same pose handling as SlidingDoorRequest but draws only the hi-tech door glass,
     * from a block state and an opening progress.
     */
    private static final class HiTechDoorGlassRequest extends AbstractCreateTransparentRenderRequest
    {
        private final BlockState state;
        private final float progress;
        private final Matrix4f worldPose;
        private final Matrix3f worldNormal;

        private HiTechDoorGlassRequest(@NotNull BlockState state,
                                       float progress,
                                       @NotNull Vec3 centre,
                                       @NotNull Matrix4f worldPose,
                                       @NotNull Matrix3f worldNormal,
                                       int packedLight,
                                       int packedOverlay)
        {
            super(centre, packedLight, packedOverlay);
            this.state = state;
            this.progress = progress;
            this.worldPose = new Matrix4f(worldPose);
            this.worldNormal = new Matrix3f(worldNormal);
        }

        @Override
        @NotNull
        protected PoseStack renderPoseStack(@NotNull PoseStack worldPoseStack)
        {
            Matrix4f pose = new Matrix4f(worldPoseStack.last().pose()).mul(worldPose);
            Matrix3f normal = new Matrix3f(worldPoseStack.last().normal()).mul(worldNormal);
            return restoredPoseStack(pose, normal);
        }

        @Override
        protected void renderGeometry(@NotNull PoseStack poseStack,
                                      @NotNull SubmitNodeCollector buffer)
        {
            HiTechDoorBlockEntityRenderer.renderContraptionHiTechDoorGlass(
                    state, progress, poseStack, buffer,
                    packedLight(), packedOverlay());
        }

        @Override
        protected String debugPath()
        {
            return "hitech-glass block=" + state.getBlock() + " progress=" + progress;
        }
    }
}
