package dev.callazo.malisisdoorsreborn.client.render.trapdoor;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.callazo.malisisdoorsreborn.block.trapdoor.SlidingTrapdoorBlock;
import dev.callazo.malisisdoorsreborn.blockentity.trapdoor.SlidingTrapdoorBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Draws a sliding trapdoor's closed-state model, shifted away from its facing by the block
 * entity's slide progress times the descriptor's slide distance, the same offset the block's
 * shapes use.
 */
public final class SlidingTrapdoorBlockEntityRenderer
    implements BlockEntityRenderer<SlidingTrapdoorBlockEntity, SlidingTrapdoorBlockEntityRenderer.SlidingTrapdoorRenderState> {

    public SlidingTrapdoorBlockEntityRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public @NotNull AABB getRenderBoundingBox(@NotNull SlidingTrapdoorBlockEntity be) {
        BlockPos pos = be.getBlockPos();
        // The pane slides up to one block sideways, so the block grown by one on every side keeps
        // it from being culled while it is out of its own cell.
        return new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1.0, pos.getY() + 1.0, pos.getZ() + 1.0).inflate(1.0);
    }

    @Override
    public @NotNull SlidingTrapdoorRenderState createRenderState() {
        return new SlidingTrapdoorRenderState();
    }

    @Override
    public void extractRenderState(
        @NotNull SlidingTrapdoorBlockEntity be,
        @NotNull SlidingTrapdoorRenderState renderState,
        float partialTick,
        @NotNull Vec3 cameraPos,
        @Nullable ModelFeatureRenderer.CrumblingOverlay crumblingOverlay
    ) {
        BlockEntityRenderer.super.extractRenderState(be, renderState, partialTick, cameraPos, crumblingOverlay);
        // Render states are reused, so an early return below leaves the nulls that make submit
        // draw nothing.
        renderState.clear();

        Level level = be.getLevel();
        if (level == null) {
            return;
        }

        BlockPos pos = be.getBlockPos();
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof SlidingTrapdoorBlock trapdoorBlock)) {
            return;
        }

        // Panels slide away from the direction they face, as the block's shapes do. For example,
        // a slide of 0.5 with a distance of 0.8125 moves the pane 0.40625 blocks.
        Direction slideDir = state.getValue(BlockStateProperties.HORIZONTAL_FACING).getOpposite();
        float offset = be.getSlide(partialTick) * trapdoorBlock.descriptor().slideDistance();

        renderState.level = level;
        renderState.pos = pos;
        // Always the closed model: the open look comes only from the offset.
        renderState.closedState = state.hasProperty(BlockStateProperties.OPEN)
            ? state.setValue(BlockStateProperties.OPEN, false)
            : state;
        renderState.offsetX = offset * slideDir.getStepX();
        renderState.offsetZ = offset * slideDir.getStepZ();
    }

    @Override
    public void submit(
        @NotNull SlidingTrapdoorRenderState renderState,
        @NotNull PoseStack poseStack,
        @NotNull SubmitNodeCollector collector,
        @NotNull CameraRenderState cameraState
    ) {
        if (renderState.level == null || renderState.pos == null || renderState.closedState == null) {
            return;
        }

        List<BlockStateModelPart> parts = modelParts(renderState.level, renderState.pos, renderState.closedState);
        // No parts, including when the level is not a BlockAndTintGetter, means nothing is
        // submitted.
        if (parts.isEmpty()) {
            return;
        }

        poseStack.pushPose();
        poseStack.translate(renderState.offsetX, 0.0, renderState.offsetZ);
        // Trapdoor models carry no tint layers.
        collector.submitBlockModel(poseStack, RenderTypes.cutoutMovingBlock(), parts,
            new int[0], renderState.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }

    /**
     * The sliding pane can reach outside its block, so it is not skipped when the block itself is
     * out of view.
     */
    @Override
    public boolean shouldRenderOffScreen() {
        return true;
    }

    private static List<BlockStateModelPart> modelParts(Level level, BlockPos pos, BlockState state) {
        if (!(level instanceof BlockAndTintGetter tintLevel)) {
            return List.of();
        }

        List<BlockStateModelPart> parts = new ArrayList<>();
        // Seeded from the position, so the same variant is picked every frame.
        Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(state).collectParts(
            tintLevel,
            pos,
            state,
            RandomSource.create(state.getSeed(pos)),
            parts
        );
        return parts;
    }

    /**
     * Written by extractRenderState and read by submit; clear() resets every field so a reused
     * instance carries nothing over.
     */
    public static final class SlidingTrapdoorRenderState extends BlockEntityRenderState {
        private Level level;
        private BlockPos pos;
        private BlockState closedState;
        private float offsetX;
        private float offsetZ;

        private void clear() {
            this.level = null;
            this.pos = null;
            this.closedState = null;
            this.offsetX = 0.0f;
            this.offsetZ = 0.0f;
        }
    }
}
