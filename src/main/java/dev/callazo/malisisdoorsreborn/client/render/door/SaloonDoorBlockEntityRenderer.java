/*
 * Draws a two-block saloon door as one swinging panel, driven by the block entity at its lower
 * half. Each frame, extractRenderState checks that the lower and upper halves form a valid pair.
 * It then copies the level, lower state, position, block and interpolated swing progress into the
 * render state. submit rotates the pose about a hinge pivot taken from the closed shape and draws
 * the closed lower state's model. renderBreakingHalf repeats the same pair check and rotation, so
 * the crack box on either half follows the swinging panel.
 */
package dev.callazo.malisisdoorsreborn.client.render.door;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.callazo.malisisdoorsreborn.block.door.SaloonDoorBlock;
import dev.callazo.malisisdoorsreborn.blockentity.door.SaloonDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.door.DoorRenderLayer;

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
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SaloonDoorBlockEntityRenderer
        implements BlockEntityRenderer<SaloonDoorBlockEntity, SaloonDoorBlockEntityRenderer.SaloonDoorRenderState> {
    /**
     * Shared empty array passed as the tint-layer argument of submitBlockModel, so no array is
     * allocated per frame.
     */
    private static final int[] NO_TINT_LAYERS = new int[0];

    /**
     * The context is ignored; the renderer keeps no per-instance state, and all per-frame data
     * lives in SaloonDoorRenderState.
     */
    public SaloonDoorBlockEntityRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public @NotNull AABB getRenderBoundingBox(@NotNull SaloonDoorBlockEntity be) {
        // The box covers both halves (1 x 2 x 1) grown by one block on every side, so a panel
        // swung past its own column is still inside it. For a door at (10, 64, 10) this gives (9,
        // 63, 9) to (12, 67, 12).
        BlockPos pos = be.getBlockPos();
        return new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 2, pos.getZ() + 1).inflate(1.0D);
    }

    @Override
    public @NotNull SaloonDoorRenderState createRenderState() {
        return new SaloonDoorRenderState();
    }

    @Override
    public void extractRenderState(@NotNull SaloonDoorBlockEntity be, @NotNull SaloonDoorRenderState renderState,
                                   float partialTick, @NotNull Vec3 cameraPos, @Nullable ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        // When CustomDoorBreakingOverlay says this pass should draw the door normally, the base
        // extraction is given null instead of the crumbling overlay.
        BlockEntityRenderer.super.extractRenderState(be, renderState, partialTick, cameraPos,
                CustomDoorBreakingOverlay.shouldRenderNormalDuringVanillaBreakingPass(crumblingOverlay, be.getBlockPos()) ? null : crumblingOverlay);
        // Cleared after the base call so data from an earlier frame can't survive an early return
        // below; submit reads any null field as "draw nothing".
        renderState.clear();

        Level level = be.getLevel();
        if (level == null) {
            return;
        }

        BlockPos pos = be.getBlockPos();
        BlockState lower = level.getBlockState(pos);
        // Extraction stops unless the state here is a saloon door's lower half; only the lower
        // half's block entity produces a drawable state.
        if (!(lower.getBlock() instanceof SaloonDoorBlock doorBlock)) {
            return;
        }
        if (lower.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.LOWER) {
            return;
        }

        BlockPos upperPos = pos.above();
        BlockState upper = level.getBlockState(upperPos);
        // A half-broken or mismatched pair (upper missing, a different block, or not marked UPPER)
        // is not drawn at all.
        if (upper.getBlock() != lower.getBlock()
                || !upper.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                || upper.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.UPPER) {
            return;
        }

        renderState.level = level;
        renderState.lower = lower;
        renderState.lowerPos = pos;
        renderState.doorBlock = doorBlock;
        // Sampled with partialTick so the swing moves smoothly between ticks; angleFor clamps it
        // to 0..1.
        renderState.progress = be.getSwing(partialTick);
    }

    @Override
    public void submit(@NotNull SaloonDoorRenderState renderState, @NotNull PoseStack poseStack,
                       @NotNull SubmitNodeCollector collector, @NotNull CameraRenderState cameraState) {
        // Any null field means extraction returned early for this frame.
        if (renderState.level == null || renderState.lower == null || renderState.lowerPos == null || renderState.doorBlock == null) {
            return;
        }

        Level level = renderState.level;
        BlockState lower = renderState.lower;
        BlockPos pos = renderState.lowerPos;
        SaloonDoorBlock doorBlock = renderState.doorBlock;
        // The pivot comes from the closed shape, so the hinge line stays fixed however far the
        // panel has swung.
        Pivot pivot = pivotFor(SaloonDoorBlock.getClosedShape(lower).bounds(), lower);
        float angle = angleFor(renderState.progress, lower);

        poseStack.pushPose();
        // Translate to the pivot, rotate about +Y, then translate back: this turns the panel about
        // a vertical line through the hinge.
        poseStack.translate(pivot.x(), 0.0D, pivot.z());
        poseStack.rotateDegrees(Axis.YP, angle);
        poseStack.translate(-pivot.x(), 0.0D, -pivot.z());

        // The state is forced closed so the model drawn is the closed panel and all of the swing
        // comes from the pose rotation.
        renderPanel(level, forceClosed(lower), pos, doorBlock.descriptor().renderLayer(), poseStack, collector, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }

    /**
     * Keeps the door drawn when its block is outside the view, which a swung panel can be.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    /**
     * Draws the crack box for whichever half targetPos names, under the same hinge rotation as
     * submit. Any targetPos other than the upper position is treated as the lower half. The pair
     * is re-checked here because this method reads the level directly rather than a render state.
     */
    public static void renderBreakingHalf(@NotNull Level level, @NotNull BlockPos lowerPos, @NotNull BlockPos targetPos,
                                          @NotNull SaloonDoorBlockEntity be, float partialTick, @NotNull PoseStack poseStack,
                                          @NotNull SubmitNodeCollector buffer, int packedLight, int packedOverlay) {
        BlockState lower = level.getBlockState(lowerPos);
        if (!(lower.getBlock() instanceof SaloonDoorBlock)) {
            return;
        }
        if (lower.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.LOWER) {
            return;
        }

        BlockPos upperPos = lowerPos.above();
        BlockState upper = level.getBlockState(upperPos);
        if (upper.getBlock() != lower.getBlock()
                || !upper.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                || upper.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.UPPER) {
            return;
        }

        boolean upperTarget = targetPos.equals(upperPos);
        BlockState targetState = forceClosed(upperTarget ? upper : lower);
        // The crack box uses the target half's closed bounds, while the pivot and angle always
        // come from the lower state so both halves turn together.
        AABB bounds = SaloonDoorBlock.getClosedShape(targetState).bounds();
        float progress = be.getSwing(partialTick);
        Pivot pivot = pivotFor(SaloonDoorBlock.getClosedShape(lower).bounds(), lower);
        float angle = angleFor(progress, lower);

        poseStack.pushPose();
        poseStack.translate(pivot.x(), 0.0D, pivot.z());
        poseStack.rotateDegrees(Axis.YP, angle);
        poseStack.translate(-pivot.x(), 0.0D, -pivot.z());
        // Inner push: the upper half's bounds are block-local, so they are lifted one block. A Y
        // shift commutes with the rotation about +Y.
        poseStack.pushPose();
        if (upperTarget) {
            poseStack.translate(0.0D, 1.0D, 0.0D);
        }
        CustomDoorBreakingOverlay.renderRawBreakingBox(poseStack, buffer, packedLight, packedOverlay, bounds);
        poseStack.popPose();
        poseStack.popPose();
    }

    /**
     * Maps progress to a Y rotation in degrees through four cosine-eased segments. Example:
     * progress 0.375 gives scaled 1.5, segment 1, local 0.5, eased 0.5, value lerp(0.5, 1, -0.5) =
     * 0.25, so the result is -22.5 for a right hinge swinging forward. A left hinge and
     * SWING_BACKWARD each flip the sign, so when both are set they cancel.
     */
    private static float angleFor(float progress, BlockState state) {
        float clamped = Mth.clamp(progress, 0.0F, 1.0F);
        // Swing keyframes (fractions of 90 degrees), cosine-eased between each pair
        float[] keys = {0.0F, 1.0F, -0.5F, 0.25F, 0.0F};
        float scaled = clamped * 4.0F;
        // Capped at 3 so that progress 1.0 (scaled 4) stays in the last segment with local 1,
        // eased 1 and value keys[4] = 0, rather than indexing past the array.
        int segment = Math.min(3, (int) scaled);
        float local = scaled - segment;
        float eased = (1.0F - Mth.cos(local * (float) Math.PI)) * 0.5F;
        float value = Mth.lerp(eased, keys[segment], keys[segment + 1]);
        if (state.getValue(BlockStateProperties.DOOR_HINGE) == DoorHingeSide.LEFT) {
            value = -value;
        }
        if (state.getValue(SaloonDoorBlock.SWING_BACKWARD)) {
            value = -value;
        }
        return -90.0F * value;
    }

    /**
     * Puts the hinge at one end of the panel's longer horizontal side, centred on its thickness; a
     * square footprint counts as X-major. For an X-major box, facing NORTH with a left hinge uses
     * minX and every other case flips, so a box with z 0.8..1 gives a pivot z of 0.9.
     */
    private static Pivot pivotFor(AABB box, BlockState state) {
        boolean xMajor = box.getXsize() >= box.getZsize();
        boolean left = state.getValue(BlockStateProperties.DOOR_HINGE) == DoorHingeSide.LEFT;
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        if (xMajor) {
            boolean hingeAtMinX = facing == Direction.NORTH ? left : !left;
            return new Pivot((float) (hingeAtMinX ? box.minX : box.maxX), (float) ((box.minZ + box.maxZ) * 0.5D));
        }

        // Z-major panels use the same rule with EAST as the unflipped facing.
        boolean hingeAtMinZ = facing == Direction.EAST ? left : !left;
        return new Pivot((float) ((box.minX + box.maxX) * 0.5D), (float) (hingeAtMinZ ? box.minZ : box.maxZ));
    }

    private static BlockState forceClosed(BlockState state) {
        // A state without an OPEN property is returned unchanged.
        return state.hasProperty(BlockStateProperties.OPEN) ? state.setValue(BlockStateProperties.OPEN, false) : state;
    }

    /**
     * Collects the model parts for the state at pos and submits them with the light at pos. The
     * random source is seeded from state.getSeed(pos), so any random variant choice stays the same
     * from frame to frame. Nothing is drawn when the level is not a BlockAndTintGetter or the
     * model yields no parts.
     */
    private static void renderPanel(Level level, BlockState state, BlockPos pos, DoorRenderLayer renderLayer,
                                    PoseStack poseStack, SubmitNodeCollector collector, int packedOverlay) {
        if (!(level instanceof BlockAndTintGetter tintLevel)) {
            return;
        }

        List<BlockStateModelPart> parts = new ArrayList<>();
        Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(state)
                .collectParts(tintLevel, pos, state, RandomSource.create(state.getSeed(pos)), parts);
        if (parts.isEmpty()) {
            return;
        }

        int packedLight = LightCoordsUtil.getLightCoords(level, pos);
        collector.submitBlockModel(poseStack, renderTypeFor(renderLayer), parts, NO_TINT_LAYERS, packedLight, packedOverlay, 0);
    }

    private static RenderType renderTypeFor(DoorRenderLayer renderLayer) {
        // Only TRANSLUCENT selects the translucent moving-block type; every other layer falls back
        // to cutout.
        return renderLayer == DoorRenderLayer.TRANSLUCENT
                ? RenderTypes.translucentMovingBlock()
                : RenderTypes.cutoutMovingBlock();
    }

    /**
     * Pivot in block-local X/Z; Y is not needed because the rotation axis is vertical.
     */
    private record Pivot(float x, float z) {
    }

    /**
     * Carries data from extractRenderState to submit; clear() resets every field, and a null field
     * tells submit to skip the frame.
     */
    public static final class SaloonDoorRenderState extends BlockEntityRenderState {
        private Level level;
        private BlockState lower;
        private BlockPos lowerPos;
        private SaloonDoorBlock doorBlock;
        private float progress;

        private void clear() {
            this.level = null;
            this.lower = null;
            this.lowerPos = null;
            this.doorBlock = null;
            this.progress = 0.0F;
        }
    }
}
