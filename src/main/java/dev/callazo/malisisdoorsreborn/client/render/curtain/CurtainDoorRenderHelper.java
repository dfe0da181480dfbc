/*
 * Renders one half of a sliding curtain door in the world, along one of three paths. A generated
 * custom model is handed to CustomFactoryDoorRenderer. An airlock appearance uses one of four
 * standalone models, chosen by half and hinge. All other doors use the block-state model of a
 * computed visual state. On the two local paths, each vertex is rotated if needed, then bent by
 * deformCurtainVertex so the free edge slides toward the folded side as progress rises. The
 * standalone models must be registered through registerStandaloneModels before they can be fetched
 * lazily into the static cache. Each render step has two overloads: one submits straight to the
 * collector with no overlay, the other goes through MdrGeometrySubmitter with a caller-given
 * overlay.
 */
package dev.callazo.malisisdoorsreborn.client.render.curtain;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.callazo.malisisdoorsreborn.block.door.SlidingDoorBlock;
import dev.callazo.malisisdoorsreborn.client.render.MdrGeometrySubmitter;
import dev.callazo.malisisdoorsreborn.client.render.door.CustomFactoryDoorRenderer;
import dev.callazo.malisisdoorsreborn.door.DoorRenderLayer;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryAppearance;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3fc;

/**
 * Static-only helper: the private constructor blocks instances, and all shared state lives in the
 * static model cache below.
 */
public final class CurtainDoorRenderHelper {
    /**
     * At full progress, the free edge ends this far (3/16 = 0.1875 of a block) from the folded
     * side, so the target is either 0.1875 or 0.8125.
     */
    private static final float CURTAIN_FOLDED_WIDTH = 3f / 16f;

    /**
     * Each path builds both the standalone key name and the model location under the
     * malisisdoorsreborn block folder, so one string keeps registration and lookup paired.
     */
    private static final String AIRLOCK_CURTAIN_BOTTOM_LEFT_PATH = "airlock_door_curtain_bottom_left";
    private static final String AIRLOCK_CURTAIN_BOTTOM_RIGHT_PATH = "airlock_door_curtain_bottom_right";
    private static final String AIRLOCK_CURTAIN_TOP_LEFT_PATH = "airlock_door_curtain_top_left";
    private static final String AIRLOCK_CURTAIN_TOP_RIGHT_PATH = "airlock_door_curtain_top_right";

    /**
     * The keys are static so that the same instances are used at registration and at lookup in the
     * model manager.
     */
    private static final StandaloneModelKey<QuadCollection> AIRLOCK_CURTAIN_BOTTOM_LEFT =
            standaloneKey(AIRLOCK_CURTAIN_BOTTOM_LEFT_PATH);
    private static final StandaloneModelKey<QuadCollection> AIRLOCK_CURTAIN_BOTTOM_RIGHT =
            standaloneKey(AIRLOCK_CURTAIN_BOTTOM_RIGHT_PATH);
    private static final StandaloneModelKey<QuadCollection> AIRLOCK_CURTAIN_TOP_LEFT =
            standaloneKey(AIRLOCK_CURTAIN_TOP_LEFT_PATH);
    private static final StandaloneModelKey<QuadCollection> AIRLOCK_CURTAIN_TOP_RIGHT =
            standaloneKey(AIRLOCK_CURTAIN_TOP_RIGHT_PATH);

    /**
     * Cache filled by ensureStandaloneModelsLoaded. A field stays null if the manager returns
     * null, and renderCurtainStandaloneModelInWorld then draws nothing for that half.
     */
    private static QuadCollection airlockCurtainBottomLeftModel;
    private static QuadCollection airlockCurtainBottomRightModel;
    private static QuadCollection airlockCurtainTopLeftModel;
    private static QuadCollection airlockCurtainTopRightModel;

    private CurtainDoorRenderHelper() {
    }

    /**
     * Must run from the standalone-model registration event. Each key is bound to a quad
     * collection loaded from the matching location, which is what later lets standaloneModel find
     * the baked quads.
     */
    public static void registerStandaloneModels(ModelEvent.RegisterStandalone event) {
        event.register(AIRLOCK_CURTAIN_BOTTOM_LEFT,
                SimpleUnbakedStandaloneModel.quadCollection(modelLocation(AIRLOCK_CURTAIN_BOTTOM_LEFT_PATH)));
        event.register(AIRLOCK_CURTAIN_BOTTOM_RIGHT,
                SimpleUnbakedStandaloneModel.quadCollection(modelLocation(AIRLOCK_CURTAIN_BOTTOM_RIGHT_PATH)));
        event.register(AIRLOCK_CURTAIN_TOP_LEFT,
                SimpleUnbakedStandaloneModel.quadCollection(modelLocation(AIRLOCK_CURTAIN_TOP_LEFT_PATH)));
        event.register(AIRLOCK_CURTAIN_TOP_RIGHT,
                SimpleUnbakedStandaloneModel.quadCollection(modelLocation(AIRLOCK_CURTAIN_TOP_RIGHT_PATH)));
    }

    /**
     * Translates the pose vertically by yOff, picks a render path from the factory settings, then
     * restores the pose. Null settings always take the plain block-model path. Every path receives
     * the state forced closed, so the motion comes only from progress and never from the block's
     * open model variant.
     */
    public static void renderDoorHalf(@NotNull Level level,
                                      @NotNull BlockState state,
                                      @NotNull BlockPos pos,
                                      float progress,
                                      double yOff,
                                      boolean upperHalf,
                                      @NotNull SlidingDoorBlock doorBlock,
                                      DoorFactorySettings factorySettings,
                                      @NotNull PoseStack poseStack,
                                      @NotNull SubmitNodeCollector collector,
                                      int packedLight) {
        // The push/pop pair keeps the yOff translation from leaking into the caller's pose stack.
        poseStack.pushPose();
        poseStack.translate(0.0, yOff, 0.0);
        if (usesGeneratedCustomModel(factorySettings)) {
            CustomFactoryDoorRenderer.renderCurtainSlidingHalf(level, forceClosed(state), pos, factorySettings,
                    progress, upperHalf, poseStack, collector, packedLight);
        } else if (usesAirlockCurtainModel(factorySettings)) {
            // The airlock model is picked from the raw state's half and hinge, while the visual
            // state drives rotation and folding. The true flag rotates the model from east to the
            // state's facing.
            renderCurtainStandaloneModelInWorld(visualState(forceClosed(state), factorySettings), airlockCurtainModel(state), pos,
                    progress, upperHalf, renderLayerFor(doorBlock, factorySettings), true, poseStack, collector, packedLight);
        } else {
            renderCurtainInWorld(level, visualState(forceClosed(state), factorySettings), pos, progress, upperHalf,
                    renderLayerFor(doorBlock, factorySettings), poseStack, collector, packedLight);
        }
        poseStack.popPose();
    }

    /**
     * Same dispatch as the overload above, but the caller's overlay is carried through, and
     * geometry reaches the buffer via MdrGeometrySubmitter instead of submitCustomGeometry.
     */
    public static void renderDoorHalf(@NotNull Level level,
                                      @NotNull BlockState state,
                                      @NotNull BlockPos pos,
                                      float progress,
                                      double yOff,
                                      boolean upperHalf,
                                      @NotNull SlidingDoorBlock doorBlock,
                                      DoorFactorySettings factorySettings,
                                      @NotNull PoseStack poseStack,
                                      @NotNull SubmitNodeCollector buffer,
                                      int packedLight,
                                      int packedOverlay) {
        poseStack.pushPose();
        poseStack.translate(0.0, yOff, 0.0);
        if (usesGeneratedCustomModel(factorySettings)) {
            CustomFactoryDoorRenderer.renderCurtainSlidingHalf(level, forceClosed(state), pos, factorySettings,
                    progress, upperHalf, poseStack, buffer, packedLight, packedOverlay);
        } else if (usesAirlockCurtainModel(factorySettings)) {
            renderCurtainStandaloneModelInWorld(visualState(forceClosed(state), factorySettings), airlockCurtainModel(state), pos,
                    progress, upperHalf, renderLayerFor(doorBlock, factorySettings), true, poseStack, buffer,
                    packedLight, packedOverlay);
        } else {
            renderCurtainInWorld(level, visualState(forceClosed(state), factorySettings), pos, progress, upperHalf,
                    renderLayerFor(doorBlock, factorySettings), poseStack, buffer, packedLight, packedOverlay);
        }
        poseStack.popPose();
    }

    /**
     * True only for a CUSTOM appearance that either has an external texture or has no resolved
     * external appearance. For example, CUSTOM with a resolved external appearance but no texture
     * returns false and falls to the block-model path, which then uses the external visual state.
     */
    private static boolean usesGeneratedCustomModel(DoorFactorySettings factorySettings) {
        return factorySettings != null
                && factorySettings.appearance() == DoorFactoryAppearance.CUSTOM
                && (factorySettings.hasExternalTextureAppearance() || !factorySettings.hasResolvedExternalAppearance());
    }

    private static boolean usesAirlockCurtainModel(DoorFactorySettings factorySettings) {
        return factorySettings != null && factorySettings.appearance() == DoorFactoryAppearance.AIRLOCK;
    }

    /**
     * Upper half with a right hinge gives the top-right model, and lower half with a left hinge
     * gives bottom-left. The state must carry both the half and hinge properties, since getValue
     * throws for an absent property.
     */
    private static QuadCollection airlockCurtainModel(BlockState state) {
        ensureStandaloneModelsLoaded();
        boolean upper = state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER;
        boolean right = state.getValue(BlockStateProperties.DOOR_HINGE) == DoorHingeSide.RIGHT;
        if (upper) {
            return right ? airlockCurtainTopRightModel : airlockCurtainTopLeftModel;
        }
        return right ? airlockCurtainBottomRightModel : airlockCurtainBottomLeftModel;
    }

    private static void ensureStandaloneModelsLoaded() {
        // The models are fetched lazily on first use. If any of the four is still null, or the
        // models were reloaded since, all four are fetched again on the next call.
        if (airlockCurtainBottomLeftModel != null
                && airlockCurtainBottomLeftModel == standaloneModel(AIRLOCK_CURTAIN_BOTTOM_LEFT)
                && airlockCurtainBottomRightModel != null
                && airlockCurtainTopLeftModel != null
                && airlockCurtainTopRightModel != null) {
            return;
        }
        // All four are refetched together, so they always come from the same model set.
        airlockCurtainBottomLeftModel = standaloneModel(AIRLOCK_CURTAIN_BOTTOM_LEFT);
        airlockCurtainBottomRightModel = standaloneModel(AIRLOCK_CURTAIN_BOTTOM_RIGHT);
        airlockCurtainTopLeftModel = standaloneModel(AIRLOCK_CURTAIN_TOP_LEFT);
        airlockCurtainTopRightModel = standaloneModel(AIRLOCK_CURTAIN_TOP_RIGHT);
    }

    private static StandaloneModelKey<QuadCollection> standaloneKey(String path) {
        // The key's name string matches the location built by modelLocation for the same path.
        return new StandaloneModelKey<>(() -> "malisisdoorsreborn:block/" + path);
    }

    private static Identifier modelLocation(String path) {
        return Identifier.fromNamespaceAndPath("malisisdoorsreborn", "block/" + path);
    }

    private static QuadCollection standaloneModel(StandaloneModelKey<QuadCollection> key) {
        return Minecraft.getInstance().getModelManager().getStandaloneModel(key);
    }

    /**
     * States without an OPEN property pass through unchanged.
     */
    private static BlockState forceClosed(BlockState state) {
        return state.hasProperty(BlockStateProperties.OPEN)
                ? state.setValue(BlockStateProperties.OPEN, false)
                : state;
    }

    /**
     * Prefers an external visual state from the settings. Otherwise the appearance is applied to
     * the state with false. With null settings the state is returned as given.
     */
    private static BlockState visualState(BlockState state, DoorFactorySettings factorySettings) {
        if (factorySettings == null) {
            return state;
        }

        return factorySettings.externalVisualState(state)
                .orElseGet(() -> factorySettings.appearance().applyToState(state, false));
    }

    /**
     * Without settings, the block descriptor decides the layer. A resolved external appearance
     * always renders as cutout. Otherwise the appearance chooses, with false as its flag.
     */
    private static DoorRenderLayer renderLayerFor(SlidingDoorBlock doorBlock, DoorFactorySettings factorySettings) {
        if (factorySettings == null) {
            return doorBlock.descriptor().renderLayer();
        }

        return factorySettings.hasResolvedExternalAppearance()
                ? DoorRenderLayer.CUTOUT
                : factorySettings.appearance().renderLayer(false);
    }

    private static void renderCurtainInWorld(Level level,
                                             BlockState state,
                                             BlockPos pos,
                                             float progress,
                                             boolean upperHalf,
                                             DoorRenderLayer renderLayer,
                                             PoseStack poseStack,
                                             SubmitNodeCollector collector,
                                             int packedLight) {
        // Levels that cannot supply tint and model data draw nothing at all, rather than falling
        // back to another path.
        if (!(level instanceof BlockAndTintGetter tintLevel)) {
            return;
        }

        // The model is looked up for the visual state, so an external or appearance-driven state
        // shows its own model instead of the placed block's.
        BlockStateModel model = Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(state);
        renderCurtainModelInWorld(tintLevel, state, model, pos, progress, upperHalf, renderLayer, false, poseStack,
                collector, packedLight);
    }

    private static void renderCurtainInWorld(Level level,
                                             BlockState state,
                                             BlockPos pos,
                                             float progress,
                                             boolean upperHalf,
                                             DoorRenderLayer renderLayer,
                                             PoseStack poseStack,
                                             SubmitNodeCollector buffer,
                                             int packedLight,
                                             int packedOverlay) {
        if (!(level instanceof BlockAndTintGetter tintLevel)) {
            return;
        }

        BlockStateModel model = Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(state);
        renderCurtainModelInWorld(tintLevel, state, model, pos, progress, upperHalf, renderLayer, false, poseStack,
                buffer, packedLight, packedOverlay);
    }

    /**
     * Collects the model parts once, seeded from state.getSeed(pos), so random model variants
     * match those the placed block would show. The list is captured by the geometry callback,
     * which may run after this method returns.
     */
    private static void renderCurtainModelInWorld(BlockAndTintGetter level,
                                                  BlockState state,
                                                  BlockStateModel model,
                                                  BlockPos pos,
                                                  float progress,
                                                  boolean upperHalf,
                                                  DoorRenderLayer renderLayer,
                                                  boolean rotateFromEast,
                                                  PoseStack poseStack,
                                                  SubmitNodeCollector collector,
                                                  int packedLight) {
        RenderType renderType = renderTypeFor(renderLayer);
        long seed = state.getSeed(pos);
        List<BlockStateModelPart> parts = new ArrayList<>();
        model.collectParts(level, pos, state, RandomSource.create(seed), parts);
        collector.submitCustomGeometry(poseStack, renderType, (pose, vertexConsumer) -> {
            emitCurtainModelParts(state, parts, null, progress, upperHalf, rotateFromEast, pose, vertexConsumer,
                    packedLight, OverlayTexture.NO_OVERLAY);
            // Faces for all six directions are emitted with no neighbour culling, after the
            // unculled quads from the null direction, so every face of the moving curtain is
            // drawn.
            for (Direction direction : Direction.values()) {
                emitCurtainModelParts(state, parts, direction, progress, upperHalf, rotateFromEast, pose,
                        vertexConsumer, packedLight, OverlayTexture.NO_OVERLAY);
            }
        });
    }

    /**
     * Same part collection as the overload above. Quads carry the caller's overlay and are
     * submitted through MdrGeometrySubmitter.
     */
    private static void renderCurtainModelInWorld(BlockAndTintGetter level,
                                                  BlockState state,
                                                  BlockStateModel model,
                                                  BlockPos pos,
                                                  float progress,
                                                  boolean upperHalf,
                                                  DoorRenderLayer renderLayer,
                                                  boolean rotateFromEast,
                                                  PoseStack poseStack,
                                                  SubmitNodeCollector buffer,
                                                  int packedLight,
                                                  int packedOverlay) {
        RenderType renderType = renderTypeFor(renderLayer);
        long seed = state.getSeed(pos);
        List<BlockStateModelPart> parts = new ArrayList<>();
        model.collectParts(level, pos, state, RandomSource.create(seed), parts);
        MdrGeometrySubmitter.submit(buffer, poseStack, renderType, (pose, vertexConsumer) -> {
            emitCurtainModelParts(state, parts, null, progress, upperHalf, rotateFromEast, pose, vertexConsumer,
                    packedLight, packedOverlay);
            for (Direction direction : Direction.values()) {
                emitCurtainModelParts(state, parts, direction, progress, upperHalf, rotateFromEast, pose,
                        vertexConsumer, packedLight, packedOverlay);
            }
        });
    }

    private static void renderCurtainStandaloneModelInWorld(BlockState state,
                                                            QuadCollection model,
                                                            BlockPos pos,
                                                            float progress,
                                                            boolean upperHalf,
                                                            DoorRenderLayer renderLayer,
                                                            boolean rotateFromEast,
                                                            PoseStack poseStack,
                                                            SubmitNodeCollector collector,
                                                            int packedLight) {
        // A model left null by the cache makes this half invisible for this frame instead of
        // failing.
        if (model == null) {
            return;
        }

        RenderType renderType = renderTypeFor(renderLayer);
        // getAll yields every quad of the standalone model regardless of face, so there is no
        // per-direction pass here.
        collector.submitCustomGeometry(poseStack, renderType,
                (pose, vertexConsumer) -> emitCurtainQuads(state, model.getAll(), progress, upperHalf, rotateFromEast,
                        pose, vertexConsumer, packedLight, OverlayTexture.NO_OVERLAY));
    }

    private static void renderCurtainStandaloneModelInWorld(BlockState state,
                                                            QuadCollection model,
                                                            BlockPos pos,
                                                            float progress,
                                                            boolean upperHalf,
                                                            DoorRenderLayer renderLayer,
                                                            boolean rotateFromEast,
                                                            PoseStack poseStack,
                                                            SubmitNodeCollector buffer,
                                                            int packedLight,
                                                            int packedOverlay) {
        if (model == null) {
            return;
        }

        RenderType renderType = renderTypeFor(renderLayer);
        // Same as the overload above, with the caller's overlay passed through.
        MdrGeometrySubmitter.submit(buffer, poseStack, renderType,
                (pose, vertexConsumer) -> emitCurtainQuads(state, model.getAll(), progress, upperHalf, rotateFromEast,
                        pose, vertexConsumer, packedLight, packedOverlay));
    }

    private static void emitCurtainModelParts(BlockState state,
                                              List<BlockStateModelPart> parts,
                                              @Nullable Direction direction,
                                              float progress,
                                              boolean upperHalf,
                                              boolean rotateFromEast,
                                              PoseStack.Pose pose,
                                              VertexConsumer vertexConsumer,
                                              int packedLight,
                                              int packedOverlay) {
        // Each part contributes its quads for the one requested direction; null selects the quads
        // with no cull face.
        for (BlockStateModelPart part : parts) {
            emitCurtainQuads(state, part.getQuads(direction), progress, upperHalf, rotateFromEast, pose,
                    vertexConsumer, packedLight, packedOverlay);
        }
    }

    private static void emitCurtainQuads(BlockState state,
                                         List<BakedQuad> quads,
                                         float progress,
                                         boolean upperHalf,
                                         boolean rotateFromEast,
                                         PoseStack.Pose pose,
                                         VertexConsumer vertexConsumer,
                                         int packedLight,
                                         int packedOverlay) {
        // A part with no quads for a direction is common, and it simply adds nothing.
        if (quads == null || quads.isEmpty()) {
            return;
        }

        for (BakedQuad quad : quads) {
            // The normal comes from the quad's face direction, not from its deformed geometry, so
            // a stretched face keeps its flat, axis-aligned normal.
            Direction normal = quad.direction();
            float normalX = normal.getStepX();
            float normalY = normal.getStepY();
            float normalZ = normal.getStepZ();
            // The normal is rotated with the same facing mapping as the positions, so lighting
            // stays consistent with the turned geometry.
            if (rotateFromEast) {
                float[] rotatedNormal = rotateFromEastNormal(state, normalX, normalZ);
                normalX = rotatedNormal[0];
                normalZ = rotatedNormal[1];
            }
            // Each baked quad has exactly four vertices, read by index.
            for (int i = 0; i < 4; i++) {
                Vector3fc position = quad.position(i);
                float x = position.x();
                float y = position.y();
                float z = position.z();
                if (rotateFromEast) {
                    float[] rotated = rotateFromEastFacing(state, x, z);
                    x = rotated[0];
                    z = rotated[1];
                }
                // Deformation runs after rotation, so the fold is worked out in the door's final
                // block space. Only x and z change; y is kept.
                float[] deformed = deformCurtainVertex(state, x, y, z, progress, upperHalf);
                x = deformed[0];
                z = deformed[1];
                // The packed UV holds the float bits of u in the high 32 bits and of v in the low
                // 32 bits.
                long packedUv = quad.packedUV(i);
                float u = Float.intBitsToFloat((int) (packedUv >>> 32));
                float v = Float.intBitsToFloat((int) packedUv);
                // A white color applies no tint. Packed light is split into its low and high 16
                // bits for the light-map coordinates.
                vertexConsumer.addVertex(pose.pose(), x, y, z)
                        .setColor(255, 255, 255, 255)
                        .setUv(u, v)
                        .setOverlay(packedOverlay)
                        .setUv2(packedLight & 0xFFFF, packedLight >> 16)
                        .setNormal(pose, normalX, normalY, normalZ);
            }
        }
    }

    /**
     * Rotates a point about the block's vertical centre line, with east as identity. For SOUTH,
     * the east-edge point (1, 0.5) maps to (0.5, 1) on the south edge; for NORTH, it maps to (0.5,
     * 0) on the north edge; WEST is a half turn.
     */
    private static float[] rotateFromEastFacing(BlockState state, float x, float z) {
        return switch (state.getValue(BlockStateProperties.HORIZONTAL_FACING)) {
            case SOUTH -> new float[] {1.0f - z, x};
            case WEST -> new float[] {1.0f - x, 1.0f - z};
            case NORTH -> new float[] {z, 1.0f - x};
            default -> new float[] {x, z};
        };
    }

    /**
     * Same turns as rotateFromEastFacing but without the 1.0 offsets, since normals are
     * directions. An east normal (1, 0) becomes (0, 1) for SOUTH and (0, -1) for NORTH.
     */
    private static float[] rotateFromEastNormal(BlockState state, float normalX, float normalZ) {
        return switch (state.getValue(BlockStateProperties.HORIZONTAL_FACING)) {
            case SOUTH -> new float[] {-normalZ, normalX};
            case WEST -> new float[] {-normalX, -normalZ};
            case NORTH -> new float[] {normalZ, -normalX};
            default -> new float[] {normalX, normalZ};
        };
    }

    // Pulls vertices on the free edge towards the folded side; in the upper half the pull fades out towards the top.
    private static float[] deformCurtainVertex(BlockState state,
                                               float x,
                                               float y,
                                               float z,
                                               float progress,
                                               boolean upperHalf) {
        // Zero or negative progress leaves every vertex where the model put it.
        if (progress <= 0.0f) {
            return new float[] {x, z};
        }

        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        boolean hingeLeft = state.getValue(BlockStateProperties.DOOR_HINGE) == DoorHingeSide.LEFT;
        boolean foldToMax = foldedToMaxSide(facing, hingeLeft);
        // NORTH and SOUTH doors span the x axis, while EAST and WEST doors span z, so only that
        // coordinate is bent.
        boolean axisX = facing == Direction.NORTH || facing == Direction.SOUTH;
        float value = axisX ? x : z;
        // The moving edge is the side opposite the fold: folding toward max moves the edge at 0
        // toward 0.8125, and folding toward min moves the edge at 1 toward 0.1875.
        float movingEdge = foldToMax ? 0.0f : 1.0f;
        // Only vertices within 0.01 of the moving edge shift. The others stay fixed, so quads that
        // span the width stretch instead of sliding.
        if (Math.abs(value - movingEdge) > 0.01f) {
            return new float[] {x, z};
        }

        float target = foldToMax ? 1.0f - CURTAIN_FOLDED_WIDTH : CURTAIN_FOLDED_WIDTH;
        // In the upper half, influence is 1 - y: full at the bottom, none at y = 1, with clamping
        // for vertices outside 0 to 1. For example, folding toward max with value 0, progress 0.5
        // and y 0.5 gives 0 + 0.8125 * 0.5 * 0.5 = 0.203125.
        float upperInfluence = upperHalf ? 1.0f - y : 1.0f;
        float influence = Math.max(0.0f, Math.min(1.0f, upperInfluence));
        float moved = value + (target - value) * progress * influence;
        return axisX ? new float[] {moved, z} : new float[] {x, moved};
    }

    /**
     * SOUTH and WEST doors fold toward the max coordinate when hinged left. All other facings fold
     * toward max when hinged right.
     */
    private static boolean foldedToMaxSide(Direction facing, boolean hingeLeft) {
        return switch (facing) {
            case SOUTH, WEST -> hingeLeft;
            default -> !hingeLeft;
        };
    }

    /**
     * TRANSLUCENT maps to the translucent moving-block type; every other layer, including CUTOUT,
     * maps to the cutout moving-block type.
     */
    private static RenderType renderTypeFor(DoorRenderLayer renderLayer) {
        return renderLayer == DoorRenderLayer.TRANSLUCENT ? RenderTypes.translucentMovingBlock() : RenderTypes.cutoutMovingBlock();
    }
}
