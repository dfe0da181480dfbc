/*
 * Draws nothing itself: it passes each forcefield cell whose field is on to
 * MdrTransparentRenderQueue, which draws it later. Each frame, extractRenderState copies the
 * level, position and normal axis into a ForcefieldCellRenderState, and submit reads that state
 * back to queue the cell. The state is cleared at the start of every extraction. A cell with no
 * level, or with its field off, therefore leaves null fields, and submit skips it.
 */
package dev.callazo.malisisdoorsreborn.client.render.forcefield;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.callazo.malisisdoorsreborn.block.forcefield.ForcefieldCellBlock;
import dev.callazo.malisisdoorsreborn.blockentity.forcefield.ForcefieldCellBlockEntity;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Drawing is deferred to {@code MdrTransparentRenderQueue}.
 */
public class ForcefieldCellBlockEntityRenderer
        implements BlockEntityRenderer<ForcefieldCellBlockEntity, ForcefieldCellBlockEntityRenderer.ForcefieldCellRenderState> {
    /**
     * The provider context is never read; the constructor only matches the shape the renderer
     * provider expects.
     */
    public ForcefieldCellBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    // We only use the BE for identity + position; the actual geometry is drawn from the transparent render queue.
    @Override
    public @NotNull AABB getRenderBoundingBox(@NotNull ForcefieldCellBlockEntity be) {
        // Example: a cell at (10, 64, -3) gets a box from (9, 63, -4) to (12, 66, -1).
        BlockPos pos = be.getBlockPos();
        // The cell's block space, expanded by one block on every side.
        return new AABB(pos.getX(), pos.getY(), pos.getZ(),
                pos.getX() + 1.0, pos.getY() + 1.0, pos.getZ() + 1.0)
                .inflate(1.0);
    }

    @Override
    public @NotNull ForcefieldCellRenderState createRenderState() {
        return new ForcefieldCellRenderState();
    }

    @Override
    public void extractRenderState(@NotNull ForcefieldCellBlockEntity cell,
                                   @NotNull ForcefieldCellRenderState renderState,
                                   float partialTick,
                                   @NotNull Vec3 cameraPos,
                                   @Nullable ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        BlockEntityRenderer.super.extractRenderState(cell, renderState, partialTick, cameraPos, crumblingOverlay);
        // Clearing comes before the early return. Without it, a state object filled by an earlier
        // extraction could keep its old values after the field turns off, and submit would still
        // queue the cell.
        renderState.clear();
        Level level = cell.getLevel();
        // The cell still needs its level so that fieldOn can be checked against it.
        if (level == null || !cell.fieldOn(level)) return;
        BlockState state = cell.getBlockState();
        renderState.level = level;
        renderState.pos = cell.getBlockPos();
        // Block states without a NORMAL_AXIS property fall back to the Z axis, so a non-null axis
        // always reaches submit once the field is on.
        renderState.normalAxis = state.hasProperty(ForcefieldCellBlock.NORMAL_AXIS)
                ? state.getValue(ForcefieldCellBlock.NORMAL_AXIS)
                : Direction.Axis.Z;
    }

    @Override
    public void submit(@NotNull ForcefieldCellRenderState renderState,
                       @NotNull PoseStack poseStack,
                       @NotNull SubmitNodeCollector collector,
                       @NotNull CameraRenderState cameraState) {
        // A null field means extraction bailed out. The pose stack and collector are unused
        // because the queued cell is drawn elsewhere.
        if (renderState.level == null || renderState.pos == null || renderState.normalAxis == null) return;
        MdrTransparentRenderQueue.queueForcefieldCell(renderState.pos, renderState.normalAxis);
    }

    /**
     * Per-frame snapshot filled by extractRenderState; its private fields are reachable only from
     * the enclosing renderer.
     */
    public static final class ForcefieldCellRenderState extends BlockEntityRenderState {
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
