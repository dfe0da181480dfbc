/*
 * Queues each linked forcefield panel whose field is on to MdrTransparentRenderQueue instead of
 * drawing geometry here. extractRenderState first clears the ForcefieldPanelRenderState, then
 * fills in level, position and normal axis only when every condition holds. submit forwards
 * position and axis to the queue only if all three fields were filled.
 */
package dev.callazo.malisisdoorsreborn.client.render.forcefield;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.callazo.malisisdoorsreborn.blockentity.forcefield.ForcefieldPanelBlockEntity;
import dev.callazo.malisisdoorsreborn.client.render.MdrTransparentRenderQueue;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Drawing is deferred to {@code MdrTransparentRenderQueue}.
 */
public class ForcefieldPanelBlockEntityRenderer
        implements BlockEntityRenderer<ForcefieldPanelBlockEntity, ForcefieldPanelBlockEntityRenderer.ForcefieldPanelRenderState> {
    /**
     * The context parameter is unused; it exists only to fit the renderer provider's constructor
     * shape.
     */
    public ForcefieldPanelBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    // We only use the BE for identity + position; the actual geometry is drawn from the transparent render queue.
    @Override
    public @NotNull AABB getRenderBoundingBox(@NotNull ForcefieldPanelBlockEntity be) {
        // Example: a panel at (0, 70, 5) gets a box from (-1, 69, 4) to (2, 72, 7).
        BlockPos pos = be.getBlockPos();
        // The panel's block space, expanded by one block on every side.
        return new AABB(pos.getX(), pos.getY(), pos.getZ(),
                pos.getX() + 1.0, pos.getY() + 1.0, pos.getZ() + 1.0)
                .inflate(1.0);
    }

    @Override
    public @NotNull ForcefieldPanelRenderState createRenderState() {
        return new ForcefieldPanelRenderState();
    }

    @Override
    public void extractRenderState(@NotNull ForcefieldPanelBlockEntity panel,
                                   @NotNull ForcefieldPanelRenderState renderState,
                                   float partialTick,
                                   @NotNull Vec3 cameraPos,
                                   @Nullable ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        BlockEntityRenderer.super.extractRenderState(panel, renderState, partialTick, cameraPos, crumblingOverlay);
        // Resetting first means an unlinked or switched-off panel leaves no stale position or axis
        // for submit to queue.
        renderState.clear();
        Level level = panel.getLevel();
        // A panel needs a level, a link and an active field to be queued; failing any one leaves
        // the state empty.
        if (level == null || !panel.linked() || !panel.fieldOn()) return;
        renderState.level = level;
        renderState.pos = panel.getBlockPos();
        // Unlike the cell renderer, the axis comes from the block entity, with no fallback. A null
        // return leaves the state incomplete, and submit then skips it.
        renderState.normalAxis = panel.normalAxis();
    }

    @Override
    public void submit(@NotNull ForcefieldPanelRenderState renderState,
                       @NotNull PoseStack poseStack,
                       @NotNull SubmitNodeCollector collector,
                       @NotNull CameraRenderState cameraState) {
        // Returns without queuing whenever extraction stopped early or the axis was null.
        if (renderState.level == null || renderState.pos == null || renderState.normalAxis == null) return;
        MdrTransparentRenderQueue.queueForcefieldPanel(renderState.pos, renderState.normalAxis);
    }

    /**
     * Holds one frame's extracted values for submit; only the enclosing renderer can read or clear
     * them.
     */
    public static final class ForcefieldPanelRenderState extends BlockEntityRenderState {
        private Level level;
        private BlockPos pos;
        private Direction.Axis normalAxis;

        private void clear() {
            this.level = null;
            this.pos = null;
            this.normalAxis = null;
        }
    }
}
