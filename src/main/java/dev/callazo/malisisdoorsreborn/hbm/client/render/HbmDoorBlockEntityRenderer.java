package dev.callazo.malisisdoorsreborn.hbm.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.callazo.malisisdoorsreborn.client.render.MdrTexturedBoxes;
import dev.callazo.malisisdoorsreborn.client.render.door.CustomDoorBreakingOverlay;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmDoorBlockEntity;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the HBM door renderers share: the render state filled from a door's root block entity, the
 * turn from the south-built model to the door's facing, and the skin-textured boxes every part is
 * drawn with. Each door gives its parts, their motion and its skins.
 */
public abstract class HbmDoorBlockEntityRenderer<T extends HbmDoorBlockEntity,
        S extends HbmDoorBlockEntityRenderer.HbmDoorRenderState> implements BlockEntityRenderer<T, S> {
    private final Class<? extends Block> doorBlock;
    private final Supplier<S> renderStateFactory;

    /**
     * @param doorBlock the door's block class; a block entity under any other block draws nothing
     */
    protected HbmDoorBlockEntityRenderer(Class<? extends Block> doorBlock, Supplier<S> renderStateFactory) {
        this.doorBlock = doorBlock;
        this.renderStateFactory = renderStateFactory;
    }

    @Override
    public @NotNull S createRenderState() {
        return renderStateFactory.get();
    }

    @Override
    public void extractRenderState(@NotNull T be, @NotNull S renderState,
                                   float partialTick, @NotNull Vec3 cameraPos,
                                   ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
        // The vanilla crumbling overlay is dropped while the custom breaking overlay draws this
        // door.
        BlockEntityRenderer.super.extractRenderState(be, renderState, partialTick, cameraPos,
                CustomDoorBreakingOverlay.shouldRenderNormalDuringVanillaBreakingPass(
                        crumblingOverlay, be.getBlockPos()) ? null : crumblingOverlay);
        // Cleared first, so an early return leaves nothing for submit to draw.
        renderState.clear();

        BlockState state = be.getBlockState();
        if (be.getLevel() == null || !doorBlock.isInstance(state.getBlock())) {
            return;
        }

        renderState.facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        renderState.progress = be.getProgress(partialTick);
        renderState.skinIndex = be.getSkinIndex();
        extractDoorState(be, state, renderState);
    }

    /**
     * Fills what a door's own render state adds; called only for the door's root.
     */
    protected void extractDoorState(@NotNull T be, @NotNull BlockState state, @NotNull S renderState) {
    }

    @Override
    public void submit(@NotNull S renderState, @NotNull PoseStack poseStack,
                       @NotNull SubmitNodeCollector collector, @NotNull CameraRenderState cameraState) {
        if (renderState.facing == null) {
            return;
        }

        poseStack.pushPose();
        MdrTexturedBoxes.applyFacing(poseStack, renderState.facing);
        submitState(renderState, poseStack, collector);
        poseStack.popPose();
    }

    /**
     * Draws the door as the render state has it, laid out as for SOUTH.
     */
    protected abstract void submitState(@NotNull S renderState, @NotNull PoseStack poseStack,
                                        @NotNull SubmitNodeCollector collector);

    /**
     * The texture of a skin slot, block/DOOR_N; an index outside 0..skinCount-1 wraps like the
     * block entity's. Throws if the block atlas is not registered.
     */
    static TextureAtlasSprite skinSprite(String door, int skinCount, int skinIndex) {
        Identifier texture = Identifier.fromNamespaceAndPath("malisisdoorsreborn",
                "block/" + door + "_" + Math.floorMod(skinIndex, skinCount));
        return MdrTexturedBoxes.blockSprite(texture);
    }

    static void submitBoxes(PoseStack poseStack, SubmitNodeCollector collector,
                            TextureAtlasSprite sprite, int light, int overlay, List<AABB> boxes) {
        MdrTexturedBoxes.submitBoxes(poseStack, collector, RenderTypes.cutoutMovingBlock(), sprite, 255, light, overlay,
                boxes);
    }

    /**
     * Draws the frame, which stands still, and the one part that moves {@code dx, dy} blocks times
     * the progress, clamped to 0..1, as the door opens.
     */
    static void submitFrameAndMovingPart(PoseStack poseStack, SubmitNodeCollector collector,
                                         TextureAtlasSprite sprite, int light, int overlay, List<AABB> frame,
                                         AABB part, double dx, double dy, float progress) {
        submitBoxes(poseStack, collector, sprite, light, overlay, frame);
        float clamped = Math.clamp(progress, 0f, 1f);
        poseStack.pushPose();
        poseStack.translate(clamped * dx, clamped * dy, 0.0);
        submitBoxes(poseStack, collector, sprite, light, overlay, List.of(part));
        poseStack.popPose();
    }

    /**
     * Filled only for a door's root; otherwise every field stays cleared.
     */
    public static class HbmDoorRenderState extends BlockEntityRenderState {
        Direction facing;
        float progress;
        int skinIndex;

        void clear() {
            this.facing = null;
            this.progress = 0f;
            this.skinIndex = 0;
        }
    }
}
