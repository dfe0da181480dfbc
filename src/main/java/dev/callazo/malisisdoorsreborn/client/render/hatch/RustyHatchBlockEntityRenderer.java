/*
 * Renders a rusty hatch block entity in two stages: extractRenderState copies the block state,
 * facing, top flag, door phase, interpolated progress, light and integrated ladder offsets into a
 * RustyHatchRenderState, and submit draws from that snapshot alone. Drawing goes to
 * RustyHatchRenderHelper for the frame and moving parts and to RustyLadderRenderHelper for each
 * integrated ladder. An empty, cleared state makes submit draw nothing. The static
 * renderBreakingOverlay draws crack overlays for the same pieces straight from the block entity,
 * without a render state.
 */
package dev.callazo.malisisdoorsreborn.client.render.hatch;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.callazo.malisisdoorsreborn.block.hatch.RustyHatchBlock;
import dev.callazo.malisisdoorsreborn.blockentity.hatch.RustyHatchBlockEntity;
import dev.callazo.malisisdoorsreborn.client.render.ladder.RustyLadderRenderHelper;

import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Drives {@link RustyHatchRenderHelper} from the hatch's BE state: the static
 * frame, any integrated ladders, and the moving parts animated by
 * {@link RustyHatchBlockEntity#progress(float)}.
 */
public class RustyHatchBlockEntityRenderer implements BlockEntityRenderer<RustyHatchBlockEntity, RustyHatchBlockEntityRenderer.RustyHatchRenderState> {

    public RustyHatchBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public @NotNull AABB getRenderBoundingBox(@NotNull RustyHatchBlockEntity be) {
        // The box spans blocks x-2 to x+3, y-3 to y+3 and z-2 to z+3 around the hatch, so the
        // renderer stays active while the moving parts or ladders are in view. For a hatch at (10,
        // 64, 10) it runs from (8, 61, 8) to (14, 68, 14).
        BlockPos pos = be.getBlockPos();
        return new AABB(
            pos.getX() - 2, pos.getY() - 3, pos.getZ() - 2,
            pos.getX() + 4, pos.getY() + 4, pos.getZ() + 4);
    }

    @Override
    public @NotNull RustyHatchRenderState createRenderState() {
        return new RustyHatchRenderState();
    }

    @Override
    public void extractRenderState(@NotNull RustyHatchBlockEntity be, @NotNull RustyHatchRenderState state,
                                   float partialTick, @NotNull Vec3 cameraPos, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        // Base fields are filled first; lightCoords, read further down, is one of the inherited
        // fields.
        BlockEntityRenderer.super.extractRenderState(be, state, partialTick, cameraPos, breakProgress);
        // Resets every hatch field, so an early return below leaves a state that submit rejects
        // rather than values left from an earlier extraction.
        state.clear();

        Level level = be.getLevel();
        BlockState blockState = be.getBlockState();
        // Without a level or with a different block, the FACING and TOP lookups and the ladder
        // scan cannot run, so the state stays cleared.
        if (level == null || !(blockState.getBlock() instanceof RustyHatchBlock)) {
            return;
        }

        state.state = blockState;
        state.facing = blockState.getValue(RustyHatchBlock.FACING);
        state.top = blockState.getValue(RustyHatchBlock.TOP);
        state.phase = be.phase();
        // partialTick lets the door position be interpolated between ticks instead of stepping
        // once per tick.
        state.progress = be.progress(partialTick);
        state.packedLight = state.lightCoords;
        // Integrated ladders face the opposite way from the hatch.
        state.ladderFacing = state.facing.getOpposite();
        // List.copyOf gives the state its own unmodifiable list, so the later draw does not depend
        // on the list the block returned.
        state.integratedLadderOffsets = List.copyOf(RustyHatchBlock.integratedLadderOffsets(level, be.getBlockPos(), blockState));
    }

    @Override
    public void submit(@NotNull RustyHatchRenderState state, @NotNull PoseStack poseStack,
                       @NotNull SubmitNodeCollector collector, @NotNull CameraRenderState cameraState) {
        // These fields are null only after clear(), that is, when extraction bailed out.
        if (state.state == null || state.facing == null || state.phase == null) {
            return;
        }

        // Parts are submitted in order: the static frame, then the ladders, then the moving parts
        // placed by phase and progress.
        RustyHatchRenderHelper.submitFrame(
            state.facing, state.top, poseStack, collector,
            state.packedLight, OverlayTexture.NO_OVERLAY);
        submitIntegratedLadders(state, poseStack, collector);
        RustyHatchRenderHelper.submitMovingParts(
            state.facing, state.top, state.phase, state.progress, poseStack, collector,
            state.packedLight, OverlayTexture.NO_OVERLAY);
    }

    private static void submitIntegratedLadders(@NotNull RustyHatchRenderState state,
                                                @NotNull PoseStack poseStack,
                                                @NotNull SubmitNodeCollector collector) {
        // An empty offset list means no ladders are attached, so nothing is pushed onto the pose
        // stack.
        if (state.ladderFacing == null || state.integratedLadderOffsets.isEmpty()) {
            return;
        }

        for (BlockPos offset : state.integratedLadderOffsets) {
            // Each offset is relative to the hatch, so the translate is wrapped in push/pop.
            // Without the pop, translations would add up across ladders and carry over into
            // submitMovingParts.
            poseStack.pushPose();
            poseStack.translate(offset.getX(), offset.getY(), offset.getZ());
            RustyLadderRenderHelper.submitBlock(state.ladderFacing, poseStack, collector,
                state.packedLight, OverlayTexture.NO_OVERLAY);
            poseStack.popPose();
        }
    }

    private static void renderIntegratedLadderBreaking(@NotNull RustyHatchBlockEntity be,
                                                       @NotNull BlockState state,
                                                       @NotNull PoseStack poseStack,
                                                       @NotNull SubmitNodeCollector buffer,
                                                       int packedLight,
                                                       int packedOverlay) {
        if (be.getLevel() == null) {
            return;
        }

        // Same facing rule as extractRenderState, worked out here from the block state because no
        // render state exists on this path.
        Direction ladderFacing = state.getValue(RustyHatchBlock.FACING).getOpposite();
        for (BlockPos offset : RustyHatchBlock.integratedLadderOffsets(be.getLevel(), be.getBlockPos(), state)) {
            poseStack.pushPose();
            poseStack.translate(offset.getX(), offset.getY(), offset.getZ());
            RustyLadderRenderHelper.renderBreaking(ladderFacing, poseStack, buffer, packedLight, packedOverlay);
            poseStack.popPose();
        }
    }

    /**
     * Renders the crack overlay for the hatch and its integrated ladders.
     */
    public static void renderBreakingOverlay(@NotNull RustyHatchBlockEntity be,
                                             float partialTick,
                                             @NotNull PoseStack poseStack,
                                             @NotNull SubmitNodeCollector buffer,
                                             int packedLight,
                                             int packedOverlay) {
        BlockState state = be.getBlockState();
        if (!(state.getBlock() instanceof RustyHatchBlock)) {
            return;
        }

        // Ladder cracks come first, then the hatch cracks, using the same phase and interpolated
        // progress as the normal draw.
        renderIntegratedLadderBreaking(be, state, poseStack, buffer, packedLight, packedOverlay);
        RustyHatchRenderHelper.renderBreaking(
            state.getValue(RustyHatchBlock.FACING),
            state.getValue(RustyHatchBlock.TOP),
            be.phase(),
            be.progress(partialTick),
            poseStack, buffer, packedLight, packedOverlay);
    }

    /**
     * Snapshot of everything submit needs, so drawing never reads the block entity or the level.
     */
    public static final class RustyHatchRenderState extends BlockEntityRenderState {
        private BlockState state;
        private Direction facing;
        private boolean top;
        private RustyHatchBlockEntity.DoorPhase phase;
        private float progress;
        private int packedLight;
        private Direction ladderFacing;
        private List<BlockPos> integratedLadderOffsets = List.of();

        /**
         * Restores each field to its declared default; the offsets go back to an empty list rather
         * than null, so submitIntegratedLadders can call isEmpty safely.
         */
        private void clear() {
            this.state = null;
            this.facing = null;
            this.top = false;
            this.phase = null;
            this.progress = 0f;
            this.packedLight = 0;
            this.ladderFacing = null;
            this.integratedLadderOffsets = List.of();
        }
    }
}
