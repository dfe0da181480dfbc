/*
 * Draws a fence gate whose two leaves swing, using geometry from the block-state model of a
 * vanilla-style source block named by the gate's descriptor. extractRenderState copies the level,
 * position, state, swing progress and camo state into a render state. submit then either draws the
 * whole baked model, when progress has reached the end set by the OPEN property, or splits the
 * model's quads into left and right halves and turns each half about its own hinge pivot.
 * Camouflage can retexture each quad with per-face layers, taken from an explicit camo state, from
 * matching neighbours or from a fallback sprite. A static breaking-overlay path follows the same
 * still-or-moving choice, using position-derived UVs.
 */
package dev.callazo.malisisdoorsreborn.client.render.fencegate;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.callazo.malisisdoorsreborn.block.fencegate.SwingingFenceGateBlock;
import dev.callazo.malisisdoorsreborn.blockentity.fencegate.SwingingFenceGateBlockEntity;
import dev.callazo.malisisdoorsreborn.client.render.MdrGeometrySubmitter;
import dev.callazo.malisisdoorsreborn.client.render.MdrRenderColours;
import dev.callazo.malisisdoorsreborn.client.render.camo.MdrCamoFaceMaterials;
import dev.callazo.malisisdoorsreborn.client.render.camo.MdrCamoLighting;
import dev.callazo.malisisdoorsreborn.client.render.door.RotatingDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.common.camo.MdrCamoState;
import dev.callazo.malisisdoorsreborn.fencegate.SwingingFenceGateDescriptor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3fc;

/**
 * The class has no instance fields, and every drawing helper is static, so one instance can serve
 * any number of gates.
 */
public final class SwingingFenceGateBlockEntityRenderer
        implements BlockEntityRenderer<SwingingFenceGateBlockEntity, SwingingFenceGateBlockEntityRenderer.SwingingFenceGateRenderState> {
    /**
     * Atlas searched only by fallbackCamoSprite, which looks up the descriptor's texture in it.
     */
    private static final Identifier BLOCK_ATLAS_ID = Identifier.withDefaultNamespace("blocks");
    /**
     * Tolerance for isAtTarget: an open gate counts as still once progress reaches 0.9999, and a
     * closed gate once progress is at or below 0.0001. For example, 0.99995 on an open gate draws
     * the still model rather than two animated leaves.
     */
    private static final float STATIONARY_RENDER_EPSILON = 0.0001F;

    /**
     * Softens vanilla fence-gate shade contrast, per face axis.
     */
    private static final float VANILLA_FENCE_GATE_Z_SHADE_STRENGTH = 0.75F;
    /**
     * A strength of 1.0 makes softenShadeComponent return the shaded value unchanged, so X-facing
     * faces keep full shading. The 0.75 constant is used for every face whose axis is not X, which
     * includes the up and down faces.
     */
    private static final float VANILLA_FENCE_GATE_X_SHADE_STRENGTH = 1.0F;

    /**
     * Which half of the gate a quad belongs to; leafSideFor decides this from the quad's centre in
     * the gate's unturned frame.
     */
    private enum LeafSide {
        LEFT,
        RIGHT
    }

    /**
     * The context is not kept; nothing here depends on per-renderer state.
     */
    public SwingingFenceGateBlockEntityRenderer(BlockEntityRendererProvider.Context ctx) {}

    /**
     * The gate's own cell is grown by one block on every side, giving a 3×3×3 box. A leaf turning
     * about a pivot near the cell edge can reach out past the cell, and this keeps it inside the
     * box.
     */
    @Override
    public @NotNull AABB getRenderBoundingBox(@NotNull SwingingFenceGateBlockEntity be) {
        BlockPos pos = be.getBlockPos();
        return new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1.0, pos.getY() + 1.0, pos.getZ() + 1.0)
                .inflate(1.0);
    }

    /**
     * The returned object is filled by extractRenderState and read by submit.
     */
    @Override
    public @NotNull SwingingFenceGateRenderState createRenderState() {
        return new SwingingFenceGateRenderState();
    }

    /**
     * Copies what submit needs out of the block entity. The super call comes first and handles the
     * inherited fields, such as lightCoords, which submit reads. clear then resets only the fields
     * declared in this class, so each early return below leaves them null. submit takes those
     * nulls to mean there is nothing to draw.
     */
    @Override
    public void extractRenderState(@NotNull SwingingFenceGateBlockEntity be,
            @NotNull SwingingFenceGateRenderState renderState,
            float partialTick,
            @NotNull Vec3 cameraPos,
            @Nullable ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        BlockEntityRenderer.super.extractRenderState(be, renderState, partialTick, cameraPos, crumblingOverlay);
        renderState.clear();

        Level level = be.getLevel();
        if (level == null) {
            return;
        }

        BlockPos pos = be.getBlockPos();
        // The state is read fresh from the level. If the block at this position is no longer a
        // SwingingFenceGateBlock, the render state stays cleared.
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof SwingingFenceGateBlock fenceGateBlock)) {
            return;
        }

        renderState.level = level;
        renderState.pos = pos;
        renderState.state = state;
        renderState.fenceGateBlock = fenceGateBlock;
        // isAtTarget and the leaf maths treat this value as running from 0, fully closed, to 1,
        // fully open. The OPEN property says which end the gate is heading for.
        renderState.progress = be.getSwing(partialTick);
        renderState.camoState = be.camoState();
    }

    @Override
    public void submit(@NotNull SwingingFenceGateRenderState renderState,
            @NotNull PoseStack poseStack,
            @NotNull SubmitNodeCollector collector,
            @NotNull CameraRenderState cameraState) {
        // These fields are null exactly when extractRenderState returned early, either because
        // there was no level or because the block was a different one.
        if (renderState.level == null
                || renderState.pos == null
                || renderState.state == null
                || renderState.fenceGateBlock == null) {
            return;
        }

        Level level = renderState.level;
        BlockPos pos = renderState.pos;
        BlockState state = renderState.state;
        SwingingFenceGateBlock fenceGateBlock = renderState.fenceGateBlock;
        SwingingFenceGateDescriptor descriptor = fenceGateBlock.descriptor();
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        float progress = renderState.progress;
        // Camo data is resolved only for descriptors with camo enabled. A null value sends
        // emitQuad down the plain path, which keeps each quad's own sprite.
        MdrCamoFaceMaterials camoData = descriptor.camo()
                ? camoRenderData(level, pos, state, descriptor, renderState.camoState)
                : null;
        // OPEN is the end the swing is heading for, and progress says how far along it is.
        // isAtTarget combines the two.
        boolean open = state.getValue(BlockStateProperties.OPEN);

        // At rest the ordinary vanilla fence-gate model is drawn; otherwise both leaves are animated.
        if (isAtTarget(open, progress)) {
            renderBakedGateModel(
                    descriptor,
                    state,
                    open,
                    pos,
                    poseStack,
                    collector,
                    renderState.lightCoords,
                    OverlayTexture.NO_OVERLAY,
                    level,
                    camoData
            );
            return;
        }

        // The swing is between ends, so the model is split and each half is drawn turned about its
        // own hinge.
        renderMovingLeaves(
                descriptor,
                state,
                pos,
                facing,
                progress,
                poseStack,
                collector,
                renderState.lightCoords,
                OverlayTexture.NO_OVERLAY,
                level,
                camoData
        );
    }

    /**
     * Static entry for the crumbling overlay. It re-reads the level and the swing itself instead
     * of using a render state, takes light and overlay from the caller and never applies camo. It
     * makes the same still-or-moving choice as submit, so the cracks follow the leaves.
     */
    public static void renderBreakingOverlay(@NotNull SwingingFenceGateBlockEntity be,
            float partialTick,
            @NotNull PoseStack poseStack,
            @NotNull SubmitNodeCollector buffer,
            int packedLight,
            int packedOverlay) {
        Level level = be.getLevel();
        if (level == null) {
            return;
        }

        BlockPos pos = be.getBlockPos();
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof SwingingFenceGateBlock fenceGateBlock)) {
            return;
        }

        SwingingFenceGateDescriptor descriptor = fenceGateBlock.descriptor();
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        float progress = be.getSwing(partialTick);
        boolean open = state.getValue(BlockStateProperties.OPEN);

        // The same test as submit, so the cracks appear on the still model exactly when the gate
        // itself is drawn still.
        if (isAtTarget(open, progress)) {
            renderBakedGateBreakingModel(
                    descriptor,
                    state,
                    open,
                    pos,
                    poseStack,
                    buffer,
                    packedLight,
                    packedOverlay,
                    level
            );
            return;
        }

        renderMovingBreakingLeaves(descriptor, state, pos, facing, progress, poseStack, buffer, packedLight, packedOverlay, level);
    }

    /**
     * Draws cracks over the whole still gate. Parts are collected with the seed the normal pass
     * uses, so any random model variants match. Unculled quads (null direction) go out first, then
     * those of each of the six cull directions, all in one submitted batch.
     */
    private static void renderBakedGateBreakingModel(SwingingFenceGateDescriptor descriptor,
            BlockState state,
            boolean open,
            BlockPos pos,
            PoseStack poseStack,
            SubmitNodeCollector buffer,
            int packedLight,
            int packedOverlay,
            Level level) {
        // collectParts needs a BlockAndTintGetter; for any other level the overlay is skipped.
        if (!(level instanceof BlockAndTintGetter tintLevel)) {
            return;
        }
        BlockState renderState = vanillaStateFor(descriptor, state, open);
        BlockStateModel model = Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(renderState);
        RenderType renderType = RenderTypes.cutoutMovingBlock();
        // getSeed(pos) is the same seed renderBakedGateModel uses, so both passes pick the same
        // model parts.
        long seed = renderState.getSeed(pos);
        List<BlockStateModelPart> parts = new ArrayList<>();
        model.collectParts(tintLevel, pos, renderState, RandomSource.create(seed), parts);
        MdrGeometrySubmitter.submit(buffer, poseStack, renderType, (pose, consumer) -> {
            emitBreakingModelParts(parts, null, pose, consumer, packedLight, packedOverlay);
            for (Direction direction : Direction.values()) {
                emitBreakingModelParts(parts, direction, pose, consumer, packedLight, packedOverlay);
            }
        });
    }

    /**
     * Crack version of renderMovingLeaves. The model choice, pivots and angles are computed the
     * same way, so the overlay lines up with the moving leaves. Only UVs, colour and lighting
     * differ.
     */
    private static void renderMovingBreakingLeaves(SwingingFenceGateDescriptor descriptor,
            BlockState state,
            BlockPos pos,
            Direction facing,
            float progress,
            PoseStack poseStack,
            SubmitNodeCollector buffer,
            int packedLight,
            int packedOverlay,
            Level level) {
        boolean targetOpen = state.getValue(BlockStateProperties.OPEN);
        // How far the gate has moved toward its target: 0 at the starting end, 1 at the target.
        // When closing, progress 0.8 gives 0.2.
        float animationProgress = targetOpen ? progress : 1.0F - progress;
        // Before 35 percent of the travel, the model of the end being left is drawn; from then on,
        // the model of the target. When closing at progress 0.8, animationProgress is 0.2, so
        // movingOpen stays true and the open model is turned.
        boolean useTargetTextureBasis = animationProgress >= 0.35F;
        boolean movingOpen = useTargetTextureBasis ? targetOpen : !targetOpen;
        if (!(level instanceof BlockAndTintGetter tintLevel)) {
            return;
        }
        BlockState movingState = vanillaStateFor(descriptor, state, movingOpen);
        // The same yaw places the pivots here and, in leafSideFor, turns quad centres back into
        // the gate's frame.
        float yRot = renderYaw(facing);
        // Hinges sit 1/16 in from each side at mid-depth in the gate's own frame. They are then
        // turned about the block centre into block space, so they follow the facing.
        Pivot leftPivot = transformPivot(0.0625F, 0.5F, yRot);
        Pivot rightPivot = transformPivot(0.9375F, 0.5F, yRot);
        BlockStateModel model = Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(movingState);
        RenderType renderType = RenderTypes.cutoutMovingBlock();
        long seed = movingState.getSeed(pos);
        List<BlockStateModelPart> parts = new ArrayList<>();
        model.collectParts(tintLevel, pos, movingState, RandomSource.create(seed), parts);

        // Both branches are measured from the drawn model's own pose. The open model turns by
        // -90·(1−p), giving 0 at p=1. The closed model turns by 90·p, giving 0 at p=0. At p=0.35
        // these are 31.5 and −58.5 degrees, 90 degrees apart. The right leaf mirrors the left.
        float leftRotation = movingOpen ? -90.0F * (1.0F - progress) : 90.0F * progress;
        float rightRotation = -leftRotation;

        // Translate, rotate, translate back turns the leaf about its hinge rather than the block
        // origin. The push and pop restore the pose, so the right leaf starts from the untouched
        // pose.
        poseStack.pushPose();
        poseStack.translate(leftPivot.x(), 0.0, leftPivot.z());
        poseStack.rotateDegrees(Axis.YP, leftRotation);
        poseStack.translate(-leftPivot.x(), 0.0, -leftPivot.z());
        // The full parts list is passed to both leaves; each call keeps only the quads leafSideFor
        // gives to that side.
        MdrGeometrySubmitter.submit(buffer, poseStack, renderType, (pose, consumer) -> {
            emitBreakingLeafModelParts(parts, null, LeafSide.LEFT, yRot, pose, consumer, packedLight, packedOverlay);
            for (Direction direction : Direction.values()) {
                emitBreakingLeafModelParts(parts, direction, LeafSide.LEFT, yRot, pose, consumer, packedLight, packedOverlay);
            }
        });
        poseStack.popPose();

        poseStack.pushPose();
        poseStack.translate(rightPivot.x(), 0.0, rightPivot.z());
        poseStack.rotateDegrees(Axis.YP, rightRotation);
        poseStack.translate(-rightPivot.x(), 0.0, -rightPivot.z());
        MdrGeometrySubmitter.submit(buffer, poseStack, renderType, (pose, consumer) -> {
            emitBreakingLeafModelParts(parts, null, LeafSide.RIGHT, yRot, pose, consumer, packedLight, packedOverlay);
            for (Direction direction : Direction.values()) {
                emitBreakingLeafModelParts(parts, direction, LeafSide.RIGHT, yRot, pose, consumer, packedLight, packedOverlay);
            }
        });
        poseStack.popPose();
    }

    /**
     * Always true: a leaf swinging out of its cell can be in view while the block itself is not.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    /**
     * Tests whether progress has reached the end chosen by OPEN, within STATIONARY_RENDER_EPSILON.
     * A closed gate at 0.00005 is at rest, while an open gate at 0.5 is not.
     */
    private static boolean isAtTarget(boolean open, float progress) {
        return open
                ? progress >= 1.0F - STATIONARY_RENDER_EPSILON
                : progress <= STATIONARY_RENDER_EPSILON;
    }

    /**
     * Draws the gate at rest as the source block's model, with OPEN set from the argument.
     * Geometry goes straight to the collector, with per-quad camo and lighting applied in
     * emitQuad.
     */
    private static void renderBakedGateModel(SwingingFenceGateDescriptor descriptor,
            BlockState state,
            boolean open,
            BlockPos pos,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int packedLight,
            int packedOverlay,
            Level level,
            MdrCamoFaceMaterials camoData) {
        BlockState renderState = vanillaStateFor(descriptor, state, open);
        if (!(level instanceof BlockAndTintGetter tintLevel)) {
            return;
        }
        BlockStateModel model = Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(renderState);
        RenderType renderType = RenderTypes.cutoutMovingBlock();
        long seed = renderState.getSeed(pos);
        // Broad-face lighting applies only to a closed gate.
        boolean broadFaceLighting = !open;
        // Faces along this axis get BROAD_FACE camo lighting while broadFaceLighting is set;
        // lightingModeFor makes the choice.
        Direction.Axis broadFaceAxis = broadFaceAxis(state.getValue(BlockStateProperties.HORIZONTAL_FACING));

        List<BlockStateModelPart> parts = new ArrayList<>();
        model.collectParts(tintLevel, pos, renderState, RandomSource.create(seed), parts);
        // The lambda captures the collected parts. Unculled quads are emitted first, then each
        // cull direction in turn, so every quad of the model is sent once.
        collector.submitCustomGeometry(poseStack, renderType, (pose, consumer) -> {
            emitModelParts(parts, null, broadFaceLighting, broadFaceAxis, pos, pose, consumer, packedLight, packedOverlay, level, camoData);
            for (Direction direction : Direction.values()) {
                emitModelParts(parts, direction, broadFaceLighting, broadFaceAxis, pos, pose, consumer, packedLight, packedOverlay, level, camoData);
            }
        });
    }

    /**
     * Draws a gate part way through its swing as two separately turned halves of one model. The
     * model is the open or the closed one depending on how far the swing has gone. Camo, when
     * present, is applied per quad exactly as for the still model.
     */
    private static void renderMovingLeaves(SwingingFenceGateDescriptor descriptor,
            BlockState state,
            BlockPos pos,
            Direction facing,
            float progress,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int packedLight,
            int packedOverlay,
            Level level,
            MdrCamoFaceMaterials camoData) {
        boolean targetOpen = state.getValue(BlockStateProperties.OPEN);
        float animationProgress = targetOpen ? progress : 1.0F - progress;
        boolean useTargetTextureBasis = animationProgress >= 0.35F;
        boolean movingOpen = useTargetTextureBasis ? targetOpen : !targetOpen;
        BlockState movingState = vanillaStateFor(descriptor, state, movingOpen);
        float yRot = renderYaw(facing);
        Pivot leftPivot = transformPivot(0.0625F, 0.5F, yRot);
        Pivot rightPivot = transformPivot(0.9375F, 0.5F, yRot);

        if (!(level instanceof BlockAndTintGetter tintLevel)) {
            return;
        }
        BlockStateModel model = Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(movingState);
        RenderType renderType = RenderTypes.cutoutMovingBlock();
        long seed = movingState.getSeed(pos);
        // Checked case by case, this is true only when the target is open and progress is still at
        // or below 0, so the closed model is drawn unturned. Every leaf that is actually turning
        // uses THIN_EDGE lighting.
        boolean broadFaceLighting = !movingOpen && animationProgress <= 0.0F;
        Direction.Axis broadFaceAxis = broadFaceAxis(facing);

        List<BlockStateModelPart> parts = new ArrayList<>();
        model.collectParts(tintLevel, pos, movingState, RandomSource.create(seed), parts);

        // Same angle rule as in renderMovingBreakingLeaves. For example, opening at p=0.2 uses the
        // closed model turned 18 degrees, while at p=0.5 it uses the open model turned −45
        // degrees.
        float leftRotation = movingOpen ? -90.0F * (1.0F - progress) : 90.0F * progress;
        float rightRotation = -leftRotation;

        poseStack.pushPose();
        poseStack.translate(leftPivot.x(), 0.0, leftPivot.z());
        poseStack.rotateDegrees(Axis.YP, leftRotation);
        poseStack.translate(-leftPivot.x(), 0.0, -leftPivot.z());
        collector.submitCustomGeometry(poseStack, renderType, (pose, consumer) -> {
            emitLeafModelParts(parts, null, LeafSide.LEFT, yRot, broadFaceLighting, broadFaceAxis, pos, pose, consumer, packedLight, packedOverlay, level, camoData);
            for (Direction direction : Direction.values()) {
                emitLeafModelParts(parts, direction, LeafSide.LEFT, yRot, broadFaceLighting, broadFaceAxis, pos, pose, consumer, packedLight, packedOverlay, level, camoData);
            }
        });
        poseStack.popPose();

        poseStack.pushPose();
        poseStack.translate(rightPivot.x(), 0.0, rightPivot.z());
        poseStack.rotateDegrees(Axis.YP, rightRotation);
        poseStack.translate(-rightPivot.x(), 0.0, -rightPivot.z());
        collector.submitCustomGeometry(poseStack, renderType, (pose, consumer) -> {
            emitLeafModelParts(parts, null, LeafSide.RIGHT, yRot, broadFaceLighting, broadFaceAxis, pos, pose, consumer, packedLight, packedOverlay, level, camoData);
            for (Direction direction : Direction.values()) {
                emitLeafModelParts(parts, direction, LeafSide.RIGHT, yRot, broadFaceLighting, broadFaceAxis, pos, pose, consumer, packedLight, packedOverlay, level, camoData);
            }
        });
        poseStack.popPose();
    }

    /**
     * Picks camo materials in order. First comes the explicit camo state, if MdrCamoState accepts
     * it. Next come the two neighbours to the gate's sides, used only when both are valid and
     * their layers match. Last is the descriptor's own texture. For a north-facing gate, the sides
     * are east and west.
     */
    private static MdrCamoFaceMaterials camoRenderData(Level level,
            BlockPos pos,
            BlockState state,
            SwingingFenceGateDescriptor descriptor,
            BlockState explicitCamoState) {
        MdrCamoFaceMaterials explicitCandidate =
                explicitCamoState == null ? null : camoCandidate(explicitCamoState, state, level, pos);
        if (explicitCandidate != null) {
            return explicitCandidate;
        }

        Direction side = state.getValue(BlockStateProperties.HORIZONTAL_FACING).getClockWise();
        BlockPos firstPos = pos.relative(side);
        BlockPos secondPos = pos.relative(side.getOpposite());
        BlockState first = level.getBlockState(firstPos);
        BlockState second = level.getBlockState(secondPos);

        MdrCamoFaceMaterials firstCandidate = camoCandidate(first, state, level, firstPos);
        MdrCamoFaceMaterials secondCandidate = camoCandidate(second, state, level, secondPos);
        // One valid neighbour alone is not enough: camoMaterialsMatch returns false when the
        // second candidate is null, so the fallback is used.
        if (firstCandidate != null && camoMaterialsMatch(firstCandidate, secondCandidate)) {
            return firstCandidate;
        }

        return MdrCamoFaceMaterials.fallback(fallbackCamoSprite(descriptor));
    }

    /**
     * Returns null when MdrCamoState rejects this camo state for the gate. Otherwise it resolves
     * face materials with the cutout moving-block render type, the same one the gate is drawn
     * with. For neighbours, pos is the neighbour's own position.
     */
    private static MdrCamoFaceMaterials camoCandidate(BlockState camoState,
            BlockState gateState,
            Level level,
            BlockPos pos) {
        if (!MdrCamoState.isValidCamoState(camoState, gateState)) {
            return null;
        }
        return MdrCamoFaceMaterials.resolve(level, pos, camoState, RenderTypes.cutoutMovingBlock());
    }

    /**
     * Two candidates match only if their layer lists agree for each of the six directions.
     */
    private static boolean camoMaterialsMatch(MdrCamoFaceMaterials first, MdrCamoFaceMaterials second) {
        if (second == null) {
            return false;
        }
        for (Direction direction : Direction.values()) {
            if (!camoLayersMatch(first.layers(direction), second.layers(direction))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Lists match when they have the same length and each pair, in order, has the same sprite
     * object (compared by reference) and the same colour. A one-layer face never matches a
     * two-layer face.
     */
    private static boolean camoLayersMatch(List<MdrCamoFaceMaterials.Layer> firstLayers,
            List<MdrCamoFaceMaterials.Layer> secondLayers) {
        if (firstLayers.size() != secondLayers.size()) {
            return false;
        }
        for (int i = 0; i < firstLayers.size(); i++) {
            MdrCamoFaceMaterials.Layer first = firstLayers.get(i);
            MdrCamoFaceMaterials.Layer second = secondLayers.get(i);
            if (first.sprite() != second.sprite() || first.colour() != second.colour()) {
                return false;
            }
        }
        return true;
    }

    /**
     * getAtlasOrThrow throws if the block atlas is not registered, rather than returning null.
     */
    private static TextureAtlasSprite fallbackCamoSprite(SwingingFenceGateDescriptor descriptor) {
        return Minecraft.getInstance()
                .getAtlasManager()
                .getAtlasOrThrow(BLOCK_ATLAS_ID)
                .getSprite(descriptor.texture());
    }

    /**
     * Builds a state of the descriptor's source block that copies the gate's facing and POWERED,
     * with OPEN set from the argument. setValue throws if a property is absent, so both blocks
     * need those properties. IN_WALL is copied only when both blocks have it.
     */
    private static BlockState vanillaStateFor(SwingingFenceGateDescriptor descriptor, BlockState state, boolean open) {
        BlockState vanillaState = descriptor.sourceBlock().defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, state.getValue(BlockStateProperties.HORIZONTAL_FACING))
                .setValue(BlockStateProperties.OPEN, open)
                .setValue(BlockStateProperties.POWERED, state.getValue(BlockStateProperties.POWERED));
        if (vanillaState.hasProperty(FenceGateBlock.IN_WALL) && state.hasProperty(FenceGateBlock.IN_WALL)) {
            vanillaState = vanillaState.setValue(FenceGateBlock.IN_WALL, state.getValue(FenceGateBlock.IN_WALL));
        }
        return vanillaState;
    }

    /**
     * Used by both the still and moving paths to decide which quads count as broad faces.
     */
    private static Direction.Axis broadFaceAxis(Direction facing) {
        // The broad faces of a closed gate face along its facing axis.
        return facing.getAxis();
    }

    /**
     * toYRot gives south 0, west 90, north 180 and east 270. With the extra turn, north becomes
     * 360, which behaves like 0 in transformPivot, and south becomes 180. East and west are
     * unchanged.
     */
    private static float renderYaw(Direction facing) {
        float vanillaYaw = facing.toYRot();
        // Z-facing gates are turned a further 180 degrees.
        return facing.getAxis() == Direction.Axis.Z ? vanillaYaw + 180.0F : vanillaYaw;
    }

    /**
     * Turns the point (x, z) about the block centre (0.5, 0.5), in the same sense as Axis.YP, so
     * pivots land where the model's geometry is. For example, the left pivot (0.0625, 0.5) at 90
     * degrees becomes (0.5, 0.9375), and at 180 degrees it becomes (0.9375, 0.5).
     */
    private static Pivot transformPivot(float x, float z, float degrees) {
        double radians = Math.toRadians(degrees);
        double sin = Math.sin(radians);
        double cos = Math.cos(radians);
        double localX = x - 0.5;
        double localZ = z - 0.5;
        double rotatedX = cos * localX + sin * localZ;
        double rotatedZ = -sin * localX + cos * localZ;
        return new Pivot(rotatedX + 0.5, rotatedZ + 0.5);
    }

    /**
     * Emits every quad, across all parts, for one cull direction; null selects the unculled quads.
     */
    private static void emitModelParts(List<BlockStateModelPart> parts,
            @Nullable Direction direction,
            boolean broadFaceLighting,
            Direction.Axis broadFaceAxis,
            BlockPos pos,
            PoseStack.Pose pose,
            VertexConsumer vertexConsumer,
            int packedLight,
            int packedOverlay,
            Level level,
            MdrCamoFaceMaterials camoData) {
        for (BlockStateModelPart part : parts) {
            emitQuads(part.getQuads(direction), broadFaceLighting, broadFaceAxis, pos, pose, vertexConsumer, packedLight, packedOverlay, level, camoData);
        }
    }

    /**
     * An absent or empty list emits nothing.
     */
    private static void emitQuads(List<BakedQuad> quads,
            boolean broadFaceLighting,
            Direction.Axis broadFaceAxis,
            BlockPos pos,
            PoseStack.Pose pose,
            VertexConsumer vertexConsumer,
            int packedLight,
            int packedOverlay,
            Level level,
            MdrCamoFaceMaterials camoData) {
        if (quads == null || quads.isEmpty()) {
            return;
        }
        for (BakedQuad quad : quads) {
            emitQuad(quad, broadFaceLighting, broadFaceAxis, pos, pose, vertexConsumer, packedLight, packedOverlay, level, camoData);
        }
    }

    /**
     * As emitModelParts, but only the quads belonging to the given leaf side reach emitQuad.
     */
    private static void emitLeafModelParts(List<BlockStateModelPart> parts,
            @Nullable Direction direction,
            LeafSide side,
            float yRot,
            boolean broadFaceLighting,
            Direction.Axis broadFaceAxis,
            BlockPos pos,
            PoseStack.Pose pose,
            VertexConsumer vertexConsumer,
            int packedLight,
            int packedOverlay,
            Level level,
            MdrCamoFaceMaterials camoData) {
        for (BlockStateModelPart part : parts) {
            emitLeafQuads(part.getQuads(direction), side, yRot, broadFaceLighting, broadFaceAxis, pos, pose, vertexConsumer, packedLight, packedOverlay, level, camoData);
        }
    }

    private static void emitLeafQuads(List<BakedQuad> quads,
            LeafSide side,
            float yRot,
            boolean broadFaceLighting,
            Direction.Axis broadFaceAxis,
            BlockPos pos,
            PoseStack.Pose pose,
            VertexConsumer vertexConsumer,
            int packedLight,
            int packedOverlay,
            Level level,
            MdrCamoFaceMaterials camoData) {
        if (quads == null || quads.isEmpty()) {
            return;
        }
        for (BakedQuad quad : quads) {
            // Each quad goes to exactly one side, so the two leaf passes together cover the whole
            // model with no quad drawn twice.
            if (leafSideFor(quad, yRot) != side) {
                continue;
            }
            emitQuad(quad, broadFaceLighting, broadFaceAxis, pos, pose, vertexConsumer, packedLight, packedOverlay, level, camoData);
        }
    }

    /**
     * Crack version of emitModelParts: every quad of each part for one cull direction, with no
     * camo or shading.
     */
    private static void emitBreakingModelParts(List<BlockStateModelPart> parts,
            @Nullable Direction direction,
            PoseStack.Pose pose,
            VertexConsumer vertexConsumer,
            int packedLight,
            int packedOverlay) {
        for (BlockStateModelPart part : parts) {
            emitBreakingQuads(part.getQuads(direction), pose, vertexConsumer, packedLight, packedOverlay);
        }
    }

    private static void emitBreakingLeafModelParts(List<BlockStateModelPart> parts,
            @Nullable Direction direction,
            LeafSide side,
            float yRot,
            PoseStack.Pose pose,
            VertexConsumer vertexConsumer,
            int packedLight,
            int packedOverlay) {
        for (BlockStateModelPart part : parts) {
            emitBreakingLeafQuads(part.getQuads(direction), side, yRot, pose, vertexConsumer, packedLight, packedOverlay);
        }
    }

    /**
     * Crack version of emitLeafQuads, using the same leafSideFor split.
     */
    private static void emitBreakingLeafQuads(List<BakedQuad> quads,
            LeafSide side,
            float yRot,
            PoseStack.Pose pose,
            VertexConsumer vertexConsumer,
            int packedLight,
            int packedOverlay) {
        if (quads == null || quads.isEmpty()) {
            return;
        }
        for (BakedQuad quad : quads) {
            if (leafSideFor(quad, yRot) == side) {
                emitBreakingQuad(quad, pose, vertexConsumer, packedLight, packedOverlay);
            }
        }
    }

    private static void emitBreakingQuads(List<BakedQuad> quads,
            PoseStack.Pose pose,
            VertexConsumer vertexConsumer,
            int packedLight,
            int packedOverlay) {
        if (quads == null || quads.isEmpty()) {
            return;
        }
        for (BakedQuad quad : quads) {
            emitBreakingQuad(quad, pose, vertexConsumer, packedLight, packedOverlay);
        }
    }

    /**
     * Ignores the quad's own UVs and derives them from vertex position, so the crack texture spans
     * the block whatever sprite the model uses. A north-face vertex at (0.25, 0.75, z) gets u=0.25
     * and v=0.25. Colour is plain white. Packed light is split into low and high 16 bits, so
     * 0x00F000F0 gives (0xF0, 0xF0).
     */
    private static void emitBreakingQuad(BakedQuad quad,
            PoseStack.Pose pose,
            VertexConsumer vertexConsumer,
            int packedLight,
            int packedOverlay) {
        Direction normal = quad.direction();
        float normalX = normal.getStepX();
        float normalY = normal.getStepY();
        float normalZ = normal.getStepZ();
        for (int i = 0; i < 4; i++) {
            Vector3fc position = quad.position(i);
            float u = breakingU(normal, position.x(), position.z());
            float v = breakingV(normal, position.y(), position.z());
            vertexConsumer.addVertex(
                            pose.pose(),
                            position.x(),
                            position.y(),
                            position.z()
                    )
                    .setColor(255, 255, 255, 255)
                    .setUv(u, v)
                    .setOverlay(packedOverlay)
                    .setUv2(packedLight & 0xFFFF, packedLight >> 16)
                    .setNormal(pose, normalX, normalY, normalZ);
        }
    }

    /**
     * East and west faces lie in the Z–Y plane, so z becomes U; every other face uses x.
     */
    private static float breakingU(@NotNull Direction normal, float x, float z) {
        return switch (normal) {
            case EAST, WEST -> z;
            case UP, DOWN, NORTH, SOUTH -> x;
        };
    }

    /**
     * Up and down faces use z. Side faces use 1−y, so the top of the block is at V 0.
     */
    private static float breakingV(@NotNull Direction normal, float y, float z) {
        return switch (normal) {
            case UP, DOWN -> z;
            case NORTH, SOUTH, EAST, WEST -> 1.0F - y;
        };
    }

    /**
     * Averages the four vertices to find the quad's centre, then turns it back by −yRot into the
     * gate's own frame and splits at x=0.5. For example, at yRot 90, a centre of (0.5, 0.9)
     * unturns to x=0.1, so it is LEFT. A centre at exactly 0.5 counts as RIGHT.
     */
    private static LeafSide leafSideFor(BakedQuad quad, float yRot) {
        float x = 0.0F;
        float z = 0.0F;
        for (int i = 0; i < 4; i++) {
            Vector3fc position = quad.position(i);
            x += position.x();
            z += position.z();
        }
        x *= 0.25F;
        z *= 0.25F;
        Pivot unrotated = transformPivot(x, z, -yRot);
        return unrotated.x() < 0.5 ? LeafSide.LEFT : LeafSide.RIGHT;
    }

    /**
     * Without camo the quad is drawn once with its own sprite. With camo it is drawn once per
     * layer for its face direction, each layer stacking over the last. An empty layer list draws
     * nothing for that face.
     */
    private static void emitQuad(BakedQuad quad,
            boolean broadFaceLighting,
            Direction.Axis broadFaceAxis,
            BlockPos pos,
            PoseStack.Pose pose,
            VertexConsumer vertexConsumer,
            int packedLight,
            int packedOverlay,
            Level level,
            MdrCamoFaceMaterials camoData) {
        if (camoData == null) {
            emitQuadLayer(
                    quad,
                    broadFaceLighting,
                    broadFaceAxis,
                    pos,
                    pose,
                    vertexConsumer,
                    packedLight,
                    packedOverlay,
                    level,
                    null
            );
            return;
        }

        for (MdrCamoFaceMaterials.Layer layer : camoData.layers(quad.direction())) {
            emitQuadLayer(
                    quad,
                    broadFaceLighting,
                    broadFaceAxis,
                    pos,
                    pose,
                    vertexConsumer,
                    packedLight,
                    packedOverlay,
                    level,
                    layer
            );
        }
    }

    /**
     * Writes one quad's four vertices. Without a layer, it keeps the raw UVs, uses a flat colour
     * shaded by direction and the caller's light. With a layer, it remaps the UVs onto the layer
     * sprite and computes colour and light per vertex. Alpha is always 0xFF.
     */
    private static void emitQuadLayer(BakedQuad quad,
            boolean broadFaceLighting,
            Direction.Axis broadFaceAxis,
            BlockPos pos,
            PoseStack.Pose pose,
            VertexConsumer vertexConsumer,
            int packedLight,
            int packedOverlay,
            Level level,
            MdrCamoFaceMaterials.Layer layer) {
        // Only the layer-less path uses this colour. With a layer, softenedFenceGateCamoLight
        // supplies colour for each vertex.
        int flatColour = layer == null
                ? softenedVanillaFenceGateColour(level, quad.direction(), true, 0xFFFFFFFF)
                : 0xFFFFFFFF;
        int red = MdrRenderColours.red(flatColour);
        int green = MdrRenderColours.green(flatColour);
        int blue = MdrRenderColours.blue(flatColour);

        Direction normal = quad.direction();
        float normalX = normal.getStepX();
        float normalY = normal.getStepY();
        float normalZ = normal.getStepZ();

        for (int i = 0; i < 4; i++) {
            Vector3fc position = quad.position(i);
            // The packed value holds U in its high 32 bits and V in its low 32 bits, each stored
            // as raw float bits.
            long packedUv = quad.packedUV(i);
            float rawU = Float.intBitsToFloat((int) (packedUv >>> 32));
            float rawV = Float.intBitsToFloat((int) packedUv);
            float u = layer == null ? rawU : remappedU(quad, layer.sprite(), rawU);
            float v = layer == null ? rawV : remappedV(quad, layer.sprite(), rawV);
            MdrCamoLighting.VertexLight light = layer == null
                    ? null
                    : softenedFenceGateCamoLight(
                            level,
                            pos,
                            quad,
                            layer,
                            broadFaceLighting,
                            broadFaceAxis,
                            position.x(),
                            position.y(),
                            position.z()
                    );

            int vertexRed = light == null ? red : light.red();
            int vertexGreen = light == null ? green : light.green();
            int vertexBlue = light == null ? blue : light.blue();
            // Camo light is computed per vertex. Either way, the block and sky halves are split
            // into low and high 16 bits for setUv2.
            int vertexPackedLight = light == null ? packedLight : light.packedLight();
            vertexConsumer.addVertex(
                            pose.pose(),
                            position.x(),
                            position.y(),
                            position.z()
                    )
                    .setColor(vertexRed, vertexGreen, vertexBlue, 0xFF)
                    .setUv(u, v)
                    .setOverlay(packedOverlay)
                    .setUv2(vertexPackedLight & 0xFFFF, vertexPackedLight >> 16)
                    .setNormal(pose, normalX, normalY, normalZ);
        }
    }

    /**
     * Asks MdrCamoLighting for one vertex's light as a full block, with the layer's colour and the
     * mode from lightingModeFor. It then softens each colour channel by the face axis's strength
     * and keeps the packed light unchanged.
     */
    private static MdrCamoLighting.VertexLight softenedFenceGateCamoLight(
            Level level,
            BlockPos pos,
            BakedQuad quad,
            MdrCamoFaceMaterials.Layer layer,
            boolean broadFaceLighting,
            Direction.Axis broadFaceAxis,
            float x,
            float y,
            float z) {
        MdrCamoLighting.VertexLight light = MdrCamoLighting.vertexLight(
                level,
                pos,
                quad.direction(),
                true,
                layer.colour(),
                MdrCamoLighting.FULL_BLOCK,
                lightingModeFor(quad, broadFaceLighting, broadFaceAxis),
                x,
                y,
                z
        );
        float shadeStrength = vanillaFenceGateShadeStrength(quad.direction());
        return new MdrCamoLighting.VertexLight(
                softenShadeComponent(light.red(), shadeStrength),
                softenShadeComponent(light.green(), shadeStrength),
                softenShadeComponent(light.blue(), shadeStrength),
                light.packedLight()
        );
    }

    /**
     * Shades the colour by face direction through MdrRenderColours, softens each channel and
     * forces alpha to 0xFF.
     */
    private static int softenedVanillaFenceGateColour(Level level, Direction direction, boolean shade, int colour) {
        int shadedColour = MdrRenderColours.shadedColour(level, direction, shade, colour);
        float shadeStrength = vanillaFenceGateShadeStrength(direction);
        int red = softenShadeComponent(MdrRenderColours.red(shadedColour), shadeStrength);
        int green = softenShadeComponent(MdrRenderColours.green(shadedColour), shadeStrength);
        int blue = softenShadeComponent(MdrRenderColours.blue(shadedColour), shadeStrength);
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }

    /**
     * Only X faces get the X strength; north, south, up and down all use the Z strength.
     */
    private static float vanillaFenceGateShadeStrength(Direction direction) {
        return direction.getAxis() == Direction.Axis.X
                ? VANILLA_FENCE_GATE_X_SHADE_STRENGTH
                : VANILLA_FENCE_GATE_Z_SHADE_STRENGTH;
    }

    /**
     * Moves a shaded channel toward 255 by (1 − strength). For example, 204 at strength 0.75 gives
     * 255 − 51·0.75 = 216.75, which rounds to 217. Strength 1 returns the input, clamped to
     * 0..255.
     */
    private static int softenShadeComponent(int component, float shadeStrength) {
        float softened = 255.0F - (255.0F - component) * shadeStrength;
        return Math.max(0, Math.min(255, Math.round(softened)));
    }

    /**
     * BROAD_FACE applies only while broad lighting is enabled and the quad faces along the gate's
     * facing axis. For a north-facing closed gate, that means the north and south quads; the rest
     * get THIN_EDGE.
     */
    private static MdrCamoLighting.LightingMode lightingModeFor(
            BakedQuad quad,
            boolean broadFaceLighting,
            Direction.Axis broadFaceAxis) {
        if (broadFaceLighting && quad.direction().getAxis() == broadFaceAxis) {
            return MdrCamoLighting.LightingMode.BROAD_FACE;
        }
        return MdrCamoLighting.LightingMode.THIN_EDGE;
    }

    /**
     * Remaps the source sprite's texture coordinates onto the selected camouflage sprite.
     */
    private static float remappedU(BakedQuad quad, TextureAtlasSprite target, float u) {
        // Expresses u as a position from 0 to 16 inside the source sprite, so U0 maps to 0, U1 to
        // 16 and the midpoint to 8. atlasU then turns it into the target sprite's atlas
        // coordinate.
        TextureAtlasSprite source = quad.materialInfo().sprite();
        float relative = (u - source.getU0()) / (source.getU1() - source.getU0()) * 16.0F;
        return RotatingDoorBlockEntityRenderer.atlasU(target, relative);
    }

    /**
     * The V counterpart of remappedU, measured between the source sprite's V0 and V1.
     */
    private static float remappedV(BakedQuad quad, TextureAtlasSprite target, float v) {
        TextureAtlasSprite source = quad.materialInfo().sprite();
        float relative = (v - source.getV0()) / (source.getV1() - source.getV0()) * 16.0F;
        return RotatingDoorBlockEntityRenderer.atlasV(target, relative);
    }

    /**
     * A point in block-local units, where 0 to 1 spans the cell on X and Z. It is used for hinge
     * pivots and for quad centres.
     */
    private record Pivot(double x, double z) {}

    /**
     * Carries data from extractRenderState to submit. The outer class reads the private fields
     * directly. A null level, pos, state or block means nothing is drawn.
     */
    public static final class SwingingFenceGateRenderState extends BlockEntityRenderState {
        private Level level;
        private BlockPos pos;
        private BlockState state;
        private SwingingFenceGateBlock fenceGateBlock;
        private float progress;
        private BlockState camoState;

        /**
         * Resets every field declared here; progress returns to 0, the closed end.
         */
        private void clear() {
            level = null;
            pos = null;
            state = null;
            fenceGateBlock = null;
            progress = 0.0F;
            camoState = null;
        }
    }
}
