/*
 * Draws a two-block curtain column from its lower-half block entity. Vertices on the curtain's
 * moving edge are pulled toward the folded side in proportion to the open progress. Extraction
 * checks for a lower half with a matching upper half above it, then copies both states, both
 * positions and the progress into a reused render state. Submission draws each half from that
 * state at a y offset of 0 or 1, always from the state with OPEN forced false. The static
 * renderBreakingHalf path draws only the targeted half, with breaking-overlay UVs computed from
 * vertex positions instead of the model's texture UVs.
 */
package dev.callazo.malisisdoorsreborn.client.render.curtain;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.callazo.malisisdoorsreborn.block.curtain.CurtainBlock;
import dev.callazo.malisisdoorsreborn.blockentity.curtain.CurtainBlockEntity;
import dev.callazo.malisisdoorsreborn.client.render.MdrGeometrySubmitter;
import dev.callazo.malisisdoorsreborn.client.render.door.CustomDoorBreakingOverlay;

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
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import org.joml.Vector3fc;

/**
 * BlockEntityRenderer for both halves of a {@link CurtainBlock} column.
 */
public final class CurtainBlockEntityRenderer
        implements BlockEntityRenderer<CurtainBlockEntity, CurtainBlockEntityRenderer.CurtainRenderState> {
    /**
     * Width the moving edge of the curtain is folded to, measured from the edge it folds toward.
     */
    private static final float FOLDED_WIDTH = 3.0f / 16.0f;

    /**
     * The context is not kept; the renderer has no instance state.
     */
    public CurtainBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    @NotNull
    public AABB getRenderBoundingBox(@NotNull CurtainBlockEntity be) {
        BlockPos pos = be.getBlockPos();

        // Covers the lower block and the block above it, grown by one block on every side; for a
        // block entity at (0,0,0) the box runs from (-1,-1,-1) to (2,3,2).
        return new AABB(
                pos.getX(), pos.getY(), pos.getZ(),
                pos.getX() + 1.0D, pos.getY() + 2.0D, pos.getZ() + 1.0D)
                .inflate(1.0D);
    }

    /**
     * Extraction reads the block entity into a {@link CurtainRenderState};
     * submission then renders from that state using the stored Level.
     */
    @Override
    @NotNull
    public CurtainRenderState createRenderState() {
        return new CurtainRenderState();
    }

    @Override
    public void extractRenderState(@NotNull CurtainBlockEntity be, @NotNull CurtainRenderState renderState,
            float partialTick, @NotNull Vec3 cameraPos,
            @Nullable ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        // When CustomDoorBreakingOverlay says this position should render normally during the
        // vanilla breaking pass, null is passed in place of the crumbling overlay to the default
        // extraction.
        BlockEntityRenderer.super.extractRenderState(be, renderState, partialTick, cameraPos,
                CustomDoorBreakingOverlay.shouldRenderNormalDuringVanillaBreakingPass(crumblingOverlay, be.getBlockPos()) ? null : crumblingOverlay);
        // Cleared before any early return, so a reused state never keeps the previous column's
        // fields; submit then finds nulls and draws nothing.
        renderState.clear();

        Level level = be.getLevel();
        if (level == null) {
            return;
        }
        renderState.level = level;

        BlockPos pos = be.getBlockPos();
        BlockState lower = level.getBlockState(pos);
        // Only a curtain block in its lower half drives the render; an upper-half block entity
        // leaves the state cleared, so the column is not drawn twice.
        if (!(lower.getBlock() instanceof CurtainBlock)) {
            return;
        }
        if (lower.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.LOWER) {
            return;
        }

        BlockPos upperPos = pos.above();
        BlockState upper = level.getBlockState(upperPos);
        // The upper block must be the same block, carry the half property and be UPPER; a
        // half-built or mismatched column is skipped.
        if (upper.getBlock() != lower.getBlock()
                || !upper.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                || upper.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.UPPER) {
            return;
        }

        renderState.lower = lower;
        renderState.upper = upper;
        renderState.lowerPos = pos;
        renderState.upperPos = upperPos;
        // Open progress is interpolated for the partial tick here, so submission needs no access
        // to the block entity.
        renderState.progress = be.getOpen(partialTick);
    }

    @Override
    public void submit(@NotNull CurtainRenderState renderState, @NotNull PoseStack poseStack,
            @NotNull SubmitNodeCollector collector, @NotNull CameraRenderState cameraState) {
        // Any null field means extraction returned early, so there is nothing valid to draw.
        if (renderState.level == null || renderState.lower == null || renderState.upper == null
                || renderState.lowerPos == null || renderState.upperPos == null) {
            return;
        }

        if (renderState.level instanceof BlockAndTintGetter level) {
            // Both halves share the single lightCoords value filled in by the default extraction.
            renderCurtainHalf(level, renderState.lower, renderState.lowerPos, renderState.progress,
                    0.0D, poseStack, collector, renderState.lightCoords);
            renderCurtainHalf(level, renderState.upper, renderState.upperPos, renderState.progress,
                    1.0D, poseStack, collector, renderState.lightCoords);
        }
    }

    public boolean shouldRenderOffScreen() {
        // Returns true, so the column may be drawn even when it is off screen.
        return true;
    }

    /**
     * Renders the targeted curtain half with breaking-texture UVs derived from vertex positions.
     */
    public static void renderBreakingHalf(@NotNull Level level, @NotNull BlockPos lowerPos, @NotNull BlockPos targetPos,
            @NotNull CurtainBlockEntity be, float partialTick, @NotNull PoseStack poseStack,
            @NotNull SubmitNodeCollector buffer, int packedLight, int packedOverlay) {
        // This path gets positions rather than a render state, so it re-reads both halves from the
        // level and repeats the column checks from extraction.
        BlockState lower = level.getBlockState(lowerPos);
        if (!(lower.getBlock() instanceof CurtainBlock)) {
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

        // Only a targetPos equal to the upper position selects the upper half; any other position,
        // lowerPos included, selects the lower half.
        boolean upperTarget = targetPos.equals(upperPos);
        BlockState targetState = upperTarget ? upper : lower;
        BlockPos renderPos = upperTarget ? upperPos : lowerPos;
        double yOff = upperTarget ? 1.0D : 0.0D;

        poseStack.pushPose();
        // The upper half is lifted by one block because its model is built in its own block space
        // from 0 to 1.
        poseStack.translate(0.0D, yOff, 0.0D);
        renderRawBreakingCurtainHalf(level, forceClosed(targetState), renderPos, be.getOpen(partialTick),
                upperTarget, poseStack, buffer, packedLight, packedOverlay);
        poseStack.popPose();
    }

    private static void renderRawBreakingCurtainHalf(Level level, BlockState state, BlockPos pos,
            float progress, boolean upperHalf, PoseStack poseStack, SubmitNodeCollector buffer,
            int packedLight, int packedOverlay) {
        if (!(level instanceof BlockAndTintGetter tintLevel)) {
            return;
        }
        // The seed comes from the state and position, so collectParts picks the same model
        // variants on every frame for this block.
        BlockStateModel model = Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(state);
        RenderType renderType = RenderTypes.cutoutMovingBlock();
        long seed = state.getSeed(pos);
        List<BlockStateModelPart> parts = new ArrayList<>();
        model.collectParts(tintLevel, pos, state, RandomSource.create(seed), parts);
        // Unsided quads (null direction) are emitted first, then the quads culled against each of
        // the six faces.
        MdrGeometrySubmitter.submit(buffer, poseStack, renderType, (pose, vertexConsumer) -> {
            emitRawBreakingModelParts(state, parts, null, progress, upperHalf, pose, vertexConsumer,
                    packedLight, packedOverlay);
            for (Direction direction : Direction.values()) {
                emitRawBreakingModelParts(state, parts, direction, progress, upperHalf, pose, vertexConsumer,
                        packedLight, packedOverlay);
            }
        });
    }

    private static void renderCurtainHalf(BlockAndTintGetter level, BlockState state, BlockPos pos,
            float progress, double yOff, PoseStack poseStack, SubmitNodeCollector collector,
            int packedLight) {
        poseStack.pushPose();
        poseStack.translate(0.0D, yOff, 0.0D);
        // A positive yOff marks the upper half, which switches on the height falloff in
        // deformCurtainVertex.
        renderInWorld(level, forceClosed(state), pos, progress, yOff > 0.0D, poseStack, collector,
                packedLight);
        poseStack.popPose();
    }

    /** Whether the curtain folds toward the max side of its axis, given facing and hinge side. */
    private static boolean foldedToMaxSide(Direction facing, boolean hingeLeft) {
        // SOUTH or WEST with a left hinge folds to max; any other facing folds to max only with a
        // right hinge; e.g. NORTH with a right hinge returns true.
        return switch (facing) {
            case SOUTH, WEST -> hingeLeft;
            default -> !hingeLeft;
        };
    }

    /** Returns the state with OPEN set to false, if it has that property. */
    private static BlockState forceClosed(BlockState state) {
        // The OPEN value changes the block model; forcing it false means the closed model is
        // always the geometry that gets deformed.
        return state.hasProperty(BlockStateProperties.OPEN)
                ? state.setValue(BlockStateProperties.OPEN, false)
                : state;
    }

    private static void renderInWorld(BlockAndTintGetter level, BlockState state, BlockPos pos,
            float progress, boolean upperHalf, PoseStack poseStack, SubmitNodeCollector collector,
            int packedLight) {
        BlockStateModel model = Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(state);
        RenderType renderType = RenderTypes.cutoutMovingBlock();
        long seed = state.getSeed(pos);
        List<BlockStateModelPart> parts = new ArrayList<>();
        model.collectParts(level, pos, state, RandomSource.create(seed), parts);
        // Drawn with NO_OVERLAY; the crumbling texture is applied only through renderBreakingHalf.
        collector.submitCustomGeometry(poseStack, renderType, (pose, vertexConsumer) -> {
            emitModelParts(state, parts, null, progress, upperHalf, pose, vertexConsumer, packedLight,
                    OverlayTexture.NO_OVERLAY);
            for (Direction direction : Direction.values()) {
                emitModelParts(state, parts, direction, progress, upperHalf, pose, vertexConsumer, packedLight,
                        OverlayTexture.NO_OVERLAY);
            }
        });
    }

    private static void emitModelParts(BlockState state, List<BlockStateModelPart> parts,
            @Nullable Direction direction, float progress, boolean upperHalf, PoseStack.Pose pose,
            VertexConsumer vertexConsumer, int packedLight, int packedOverlay) {
        for (BlockStateModelPart part : parts) {
            emitQuads(state, part.getQuads(direction), progress, upperHalf, pose, vertexConsumer,
                    packedLight, packedOverlay);
        }
    }

    private static void emitQuads(BlockState state, List<BakedQuad> quads, float progress,
            boolean upperHalf, PoseStack.Pose pose, VertexConsumer vertexConsumer,
            int packedLight, int packedOverlay) {
        // A part may return null or no quads for a direction; both cases are skipped.
        if (quads == null || quads.isEmpty()) {
            return;
        }
        for (BakedQuad quad : quads) {
            Direction normal = quad.direction();
            float normalX = normal.getStepX();
            float normalY = normal.getStepY();
            float normalZ = normal.getStepZ();

            // Each baked quad has exactly four vertices, indexed 0 to 3.
            for (int i = 0; i < 4; i++) {
                Vector3fc position = quad.position(i);
                float x = position.x();
                float y = position.y();
                float z = position.z();

                // Only the horizontal coordinates may change; y is passed through untouched.
                float[] deformed = deformCurtainVertex(state, x, y, z, progress, upperHalf);
                x = deformed[0];
                // Normals come from the quad's direction and are not recomputed for moved
                // vertices.
                z = deformed[1];

                long packedUv = quad.packedUV(i);
                // The packed UV holds u's float bits in the high 32 bits and v's in the low 32
                // bits.
                float u = Float.intBitsToFloat((int) (packedUv >>> 32));
                float v = Float.intBitsToFloat((int) packedUv);
                // The low 16 bits of packedLight and the bits from 16 up become the two lightmap
                // coordinates.
                vertexConsumer.addVertex(pose.pose(), x, y, z)
                        .setColor(255, 255, 255, 255)
                        .setUv(u, v)
                        .setOverlay(packedOverlay)
                        .setUv2(packedLight & 0xFFFF, packedLight >> 16)
                        .setNormal(pose, normalX, normalY, normalZ);
            }
        }
    }

    private static void emitRawBreakingModelParts(BlockState state, List<BlockStateModelPart> parts,
            @Nullable Direction direction, float progress, boolean upperHalf, PoseStack.Pose pose,
            VertexConsumer vertexConsumer, int packedLight, int packedOverlay) {
        for (BlockStateModelPart part : parts) {
            emitRawBreakingQuads(state, part.getQuads(direction), progress, upperHalf, pose,
                    vertexConsumer, packedLight, packedOverlay);
        }
    }

    private static void emitRawBreakingQuads(BlockState state, List<BakedQuad> quads, float progress,
            boolean upperHalf, PoseStack.Pose pose, VertexConsumer vertexConsumer,
            int packedLight, int packedOverlay) {
        if (quads == null || quads.isEmpty()) {
            return;
        }
        for (BakedQuad quad : quads) {
            Direction normal = quad.direction();
            float normalX = normal.getStepX();
            float normalY = normal.getStepY();
            float normalZ = normal.getStepZ();

            for (int i = 0; i < 4; i++) {
                Vector3fc position = quad.position(i);
                float x = position.x();
                float y = position.y();
                float z = position.z();

                float[] deformed = deformCurtainVertex(state, x, y, z, progress, upperHalf);
                x = deformed[0];
                z = deformed[1];

                // UVs come from block-space position, so the overlay spans exactly one block; a
                // north-face vertex at x 0.25, y 0.75 gets u 0.25, v 0.25.
                float u = breakingU(normal, x, z);
                float v = breakingV(normal, y, z);
                vertexConsumer.addVertex(pose.pose(), x, y, z)
                        .setColor(255, 255, 255, 255)
                        .setUv(u, v)
                        .setOverlay(packedOverlay)
                        .setUv2(packedLight & 0xFFFF, packedLight >> 16)
                        .setNormal(pose, normalX, normalY, normalZ);
            }
        }
    }

    /** Breaking-overlay U coordinate taken from the vertex position on the face's plane. */
    private static float breakingU(@NotNull Direction normal, float x, float z) {
        return switch (normal) {
            // Faces along the z axis or the y axis read u from x; east and west faces, which lie
            // in the z-y plane, read u from z.
            case UP, DOWN, NORTH, SOUTH -> x;
            case WEST, EAST -> z;
        };
    }

    /** Breaking-overlay V coordinate; see {@link #breakingU}. */
    private static float breakingV(@NotNull Direction normal, float y, float z) {
        return switch (normal) {
            case UP, DOWN -> z;
            // Side faces use 1 - y, so v is 0 at the top of the block and 1 at the bottom.
            case NORTH, SOUTH, WEST, EAST -> 1.0F - y;
        };
    }

    /** Transforms a single vertex into folded-curtain space. Returns {@code {x, z}}. */
    private static float[] deformCurtainVertex(BlockState state, float x, float y, float z,
            float progress, boolean upperHalf) {
        // With zero or negative progress, the facing and hinge properties are never read and the
        // vertex is returned unchanged.
        if (progress <= 0.0F) {
            return new float[] {x, z};
        }

        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        boolean hingeLeft = state.getValue(BlockStateProperties.DOOR_HINGE) == DoorHingeSide.LEFT;
        boolean foldToMax = foldedToMaxSide(facing, hingeLeft);

        // A curtain facing NORTH or SOUTH spans the x axis; any other facing spans z.
        boolean axisX = facing == Direction.NORTH || facing == Direction.SOUTH;
        float value = axisX ? x : z;
        // The moving edge is the side opposite the fold target; when folding to max, the edge at 0
        // travels toward 1 - 3/16 = 0.8125.
        float movingEdge = foldToMax ? 0.0F : 1.0F;
        // Only vertices within 0.01 of the moving-edge plane move; the hinge side and everything
        // between stay put, so the cloth stretches across the gap.
        if (Math.abs(value - movingEdge) > 0.01F) {
            return new float[] {x, z};
        }

        float target = foldToMax ? (1.0F - FOLDED_WIDTH) : FOLDED_WIDTH;
        // In the upper half the pull fades with height, reaching zero at the top (y = 1), so the
        // top edge stays anchored; the lower half always gets the full pull.
        float upperInfluence = upperHalf ? (1.0F - y) : 1.0F;
        // The clamp keeps the influence between 0 and 1 for vertices outside the 0 to 1 height
        // range.
        upperInfluence = Math.max(0.0F, Math.min(1.0F, upperInfluence));
        // For example, folding to max with value 0 and progress 0.5 gives 0.40625 in the lower
        // half; at upper-half y 0.75 the influence is 0.25, which gives about 0.1016.
        float moved = value + (target - value) * progress * upperInfluence;

        return axisX ? new float[] {moved, z} : new float[] {x, moved};
    }

    /**
     * Data extracted from the block entity for the submission phase:
     * Level, both half states and positions, and open progress, plus lightCoords inherited from
     * BlockEntityRenderState.
     */
    public static final class CurtainRenderState extends BlockEntityRenderState {
        /**
         * Left null whenever extraction found no valid column; submit tests this field and the
         * four below before drawing.
         */
        private Level level;
        private BlockState lower;
        private BlockState upper;
        private BlockPos lowerPos;
        private BlockPos upperPos;
        private float progress;

        /**
         * Resets only the fields declared here; lightCoords and the other inherited fields are
         * filled by the default extraction.
         */
        private void clear() {
            this.level = null;
            this.lower = null;
            this.upper = null;
            this.lowerPos = null;
            this.upperPos = null;
            this.progress = 0.0F;
        }
    }
}
