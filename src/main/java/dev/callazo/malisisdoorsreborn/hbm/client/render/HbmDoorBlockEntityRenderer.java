package dev.callazo.malisisdoorsreborn.hbm.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.callazo.malisisdoorsreborn.client.render.MdrGeometrySubmitter;
import dev.callazo.malisisdoorsreborn.client.render.MdrRenderColours;
import dev.callazo.malisisdoorsreborn.client.render.door.CustomDoorBreakingOverlay;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmDoorBlockEntity;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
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
    private static final Identifier BLOCK_ATLAS_ID = Identifier.withDefaultNamespace("blocks");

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
        applyFacing(poseStack, renderState.facing);
        submitState(renderState, poseStack, collector);
        poseStack.popPose();
    }

    /**
     * Draws the door as the render state has it, laid out as for SOUTH.
     */
    protected abstract void submitState(@NotNull S renderState, @NotNull PoseStack poseStack,
                                        @NotNull SubmitNodeCollector collector);

    /**
     * Turns the south-built model about the root's vertical centre line to the door's facing.
     */
    private static void applyFacing(PoseStack poseStack, Direction facing) {
        poseStack.translate(0.5, 0.0, 0.5);
        poseStack.rotateDegrees(Axis.YP, switch (facing) {
            case EAST -> 90f;
            case WEST -> 270f;
            case NORTH -> 180f;
            case SOUTH, UP, DOWN -> 0f;
        });
        poseStack.translate(-0.5, 0.0, -0.5);
    }

    /**
     * The texture of a skin slot, block/DOOR_N; an index outside 0..skinCount-1 wraps like the
     * block entity's. Throws if the block atlas is not registered.
     */
    static TextureAtlasSprite skinSprite(String door, int skinCount, int skinIndex) {
        Identifier texture = Identifier.fromNamespaceAndPath("malisisdoorsreborn",
                "block/" + door + "_" + Math.floorMod(skinIndex, skinCount));
        return Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(BLOCK_ATLAS_ID).getSprite(texture);
    }

    static void submitBoxes(PoseStack poseStack, SubmitNodeCollector collector,
                            TextureAtlasSprite sprite, int light, int overlay, List<AABB> boxes) {
        MdrGeometrySubmitter.submit(collector, poseStack, RenderTypes.cutoutMovingBlock(), (pose, consumer) -> {
            for (AABB box : boxes) {
                emitBox(pose, consumer, sprite, light, overlay, box);
            }
        });
    }

    /**
     * Draws the six faces of a box, each showing the whole sprite, shaded per face direction.
     * Corners run bottom-left, bottom-right, top-right, top-left as seen from outside.
     */
    private static void emitBox(PoseStack.Pose pose, VertexConsumer consumer, TextureAtlasSprite sprite,
                                int light, int overlay, AABB box) {
        float x0 = (float) box.minX;
        float y0 = (float) box.minY;
        float z0 = (float) box.minZ;
        float x1 = (float) box.maxX;
        float y1 = (float) box.maxY;
        float z1 = (float) box.maxZ;
        emitFace(pose, consumer, sprite, light, overlay, Direction.SOUTH,
                x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
        emitFace(pose, consumer, sprite, light, overlay, Direction.NORTH,
                x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0);
        emitFace(pose, consumer, sprite, light, overlay, Direction.EAST,
                x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1);
        emitFace(pose, consumer, sprite, light, overlay, Direction.WEST,
                x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
        emitFace(pose, consumer, sprite, light, overlay, Direction.UP,
                x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0);
        emitFace(pose, consumer, sprite, light, overlay, Direction.DOWN,
                x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
    }

    private static void emitFace(PoseStack.Pose pose, VertexConsumer consumer, TextureAtlasSprite sprite,
                                 int light, int overlay, Direction direction, float... corners) {
        // No level is at hand for items, so the fixed face shade is used.
        int shade = Math.round(MdrRenderColours.fallbackShade(direction) * 255f);
        float[] us = {sprite.getU0(), sprite.getU1(), sprite.getU1(), sprite.getU0()};
        float[] vs = {sprite.getV1(), sprite.getV1(), sprite.getV0(), sprite.getV0()};
        for (int i = 0; i < 4; i++) {
            consumer.addVertex(pose.pose(), corners[i * 3], corners[i * 3 + 1], corners[i * 3 + 2])
                    .setColor(shade, shade, shade, 255)
                    .setUv(us[i], vs[i])
                    .setOverlay(overlay)
                    .setUv2(light & 0xFFFF, light >> 16)
                    .setNormal(pose, direction.getStepX(), direction.getStepY(), direction.getStepZ());
        }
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
