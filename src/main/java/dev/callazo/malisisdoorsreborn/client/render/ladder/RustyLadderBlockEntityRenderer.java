/*
 * Draws a rusty ladder block entity by copying only its horizontal facing from the block state
 * into a per-frame render state. Submit then hands that facing to RustyLadderRenderHelper,
 * together with the light the base extraction stored. A state without HORIZONTAL_FACING yields a
 * null facing, and then both submit and the crack overlay draw nothing. The crack overlay is
 * static and reads the facing from the live block state rather than from a render state, using the
 * same lookup so both paths agree on orientation.
 */
package dev.callazo.malisisdoorsreborn.client.render.ladder;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.callazo.malisisdoorsreborn.blockentity.ladder.RustyLadderBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Drives {@link RustyLadderRenderHelper} from the ladder block's facing.
 */
public class RustyLadderBlockEntityRenderer implements BlockEntityRenderer<RustyLadderBlockEntity, RustyLadderBlockEntityRenderer.RustyLadderRenderState> {

    public RustyLadderBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public @NotNull RustyLadderRenderState createRenderState() {
        return new RustyLadderRenderState();
    }

    @Override
    public void extractRenderState(@NotNull RustyLadderBlockEntity be, @NotNull RustyLadderRenderState state,
                                   float partialTick, @NotNull Vec3 cameraPos, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        // The crumbling overlay is passed on unchanged to the base extraction.
        BlockEntityRenderer.super.extractRenderState(be, state, partialTick, cameraPos, breakProgress);
        // Reset after the base call; a null facing makes submit draw nothing.
        state.facing = facing(be.getBlockState());
    }

    @Override
    public void submit(@NotNull RustyLadderRenderState state, @NotNull PoseStack poseStack,
                       @NotNull SubmitNodeCollector collector, @NotNull CameraRenderState cameraState) {
        // A null here comes from a block state without HORIZONTAL_FACING, looked up afresh every
        // frame.
        if (state.facing == null) {
            return;
        }
        // The default no-overlay value is passed, so the ladder gets no overlay tint of its own.
        RustyLadderRenderHelper.submitBlock(state.facing, poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY);
    }

    /**
     * Renders the crack overlay over the ladder. The ladder does not move, so no partial tick is
     * needed.
     */
    public static void renderBreakingOverlay(@NotNull RustyLadderBlockEntity be,
                                             @NotNull PoseStack poseStack,
                                             @NotNull SubmitNodeCollector buffer,
                                             int packedLight,
                                             int packedOverlay) {
        // This is the same lookup extractRenderState uses, so the cracks turn with the drawn
        // ladder.
        Direction facing = facing(be.getBlockState());
        if (facing == null) {
            return;
        }
        RustyLadderRenderHelper.renderBreaking(facing, poseStack, buffer, packedLight, packedOverlay);
    }

    /**
     * Returns null instead of calling getValue on a state that lacks the property, because
     * getValue would throw for a missing property.
     */
    private static @Nullable Direction facing(BlockState state) {
        return state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                ? state.getValue(BlockStateProperties.HORIZONTAL_FACING)
                : null;
    }

    /**
     * Per-frame copy of what submit needs.
     */
    public static final class RustyLadderRenderState extends BlockEntityRenderState {
        /**
         * Null until extractRenderState sets it, and it stays null for a state without the facing
         * property.
         */
        private Direction facing;
    }
}
