/*
 * Draws two-block sliding doors from the lower half's block entity. It checks that both halves are
 * present, turns the door's slide progress into pose offsets, accordion folds or clipped split
 * panels, and submits the closed block model (or a generated custom model) under those transforms.
 * extractRenderState copies the level, both states and positions, the factory settings and a slide
 * value into SlidingDoorRenderState, and submit reads them back and branches on the effective
 * SlidingDoorMovement. renderQueuedTransparentDoor, renderContraptionSlidingDoor and
 * renderBreakingHalf are static entry points that repeat the validation themselves and draw
 * through the overlay-taking overloads. Split panels are built by clipping baked quads against a
 * box and reusing a model side face as the cut edge.
 */
package dev.callazo.malisisdoorsreborn.client.render.door;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.callazo.malisisdoorsreborn.block.door.SlidingDoorBlock;
import dev.callazo.malisisdoorsreborn.blockentity.door.SlidingDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.client.render.MdrGeometrySubmitter;
import dev.callazo.malisisdoorsreborn.client.render.MdrTransparentRenderQueue;
import dev.callazo.malisisdoorsreborn.client.render.curtain.CurtainDoorRenderHelper;
import dev.callazo.malisisdoorsreborn.door.DoorRenderLayer;
import dev.callazo.malisisdoorsreborn.door.SlidingDoorMovement;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryAppearance;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMaterialProfile;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;

import java.util.ArrayList;
import java.util.Arrays;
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
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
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
import org.joml.Matrix4f;
import org.joml.Vector3fc;

/**
 * Renders sliding doors from the lower half's block entity, drawing both
 * halves with per-half offsets for the current slide progress.
 */
public class SlidingDoorBlockEntityRenderer
    implements BlockEntityRenderer<SlidingDoorBlockEntity, SlidingDoorBlockEntityRenderer.SlidingDoorRenderState> {
    /**
     * Progress threshold. At or below 0.001 a left-right door is drawn as one unsplit half, and
     * split-vertical caps and split breaking boxes are skipped, so a tiny leftover slide value
     * after closing produces no split geometry.
     */
    private static final float RENDER_EPS = 0.001f;
    /**
     * Multiplied by the step of the direction opposite the facing, so this negative value nudges a
     * drawn half 1/1600 block toward the facing side. For facing NORTH the back is SOUTH (stepZ
     * 1), so the half moves by z -0.000625. Accordion halves never get this nudge.
     */
    private static final float DEPTH_BIAS = -0.000625f;
    /**
     * The same kind of nudge, four times larger (-0.0025). The contraption paths use it in place
     * of DEPTH_BIAS for single-panel halves and left-right panels.
     */
    private static final float CREATE_CONTRAPTION_DEPTH_BIAS = -0.0025f;
    /**
     * Width fraction an accordion half keeps when fully folded. applyAccordionFoldTransform scales
     * by 1 - progress * (1 - 0.1875), so progress 1 leaves 0.1875 of the width and progress 0.5
     * leaves 0.59375. This equals the 3/16 slab thickness used by closedBounds.
     */
    private static final float ACCORDION_FOLDED_WIDTH = 0.1875f;

    /**
     * The provider context is not kept. Every render helper below is static and reads models
     * through Minecraft.getInstance().
     */
    public SlidingDoorBlockEntityRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    /**
     * Starts from a 1x2x1 box that covers both halves from the lower position, then inflates it by
     * 1. With a lower half at (10, 64, 10) the result spans (9, 63, 9) to (12, 67, 12).
     */
    @Override
    public @NotNull AABB getRenderBoundingBox(@NotNull SlidingDoorBlockEntity be) {
        BlockPos pos = be.getBlockPos();
        // Cover both door halves plus a one-block margin.
        return new AABB(pos.getX(), pos.getY(), pos.getZ(),
                pos.getX() + 1.0, pos.getY() + 2.0, pos.getZ() + 1.0).inflate(1.0);
    }

    /**
     * A fresh state with null fields. extractRenderState fills it, and submit draws nothing while
     * its core fields are null.
     */
    @Override
    public @NotNull SlidingDoorRenderState createRenderState() {
        return new SlidingDoorRenderState();
    }

    /**
     * Captures everything submit needs for one frame. When
     * CustomDoorBreakingOverlay.shouldRenderNormalDuringVanillaBreakingPass returns true for this
     * position, the crumbling overlay is replaced by null, so the super call records no overlay
     * for that pass.
     */
    @Override
    public void extractRenderState(@NotNull SlidingDoorBlockEntity be,
                                   @NotNull SlidingDoorRenderState renderState,
                                   float partialTick,
                                   @NotNull Vec3 cameraPos,
                                   @Nullable ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        BlockEntityRenderer.super.extractRenderState(be, renderState, partialTick, cameraPos,
                CustomDoorBreakingOverlay.shouldRenderNormalDuringVanillaBreakingPass(crumblingOverlay, be.getBlockPos())
                        ? null
                        : crumblingOverlay);
        // Reset before validation so that values from an earlier extraction never survive one of
        // the early returns below. submit treats the resulting nulls as "draw nothing".
        renderState.clear();

        // A block entity without a level has no neighbouring states to read, so nothing is
        // captured.
        Level level = be.getLevel();
        if (level == null) return;

        BlockPos pos = be.getBlockPos();
        BlockState lower = level.getBlockState(pos);
        // The block entity must sit on the LOWER half of a SlidingDoorBlock. The pattern variable
        // doorBlock then supplies the movement and distance lookups.
        if (!(lower.getBlock() instanceof SlidingDoorBlock doorBlock)
            || lower.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.LOWER) {
            return;
        }

        BlockPos upperPos = pos.above();
        BlockState upper = level.getBlockState(upperPos);
        // The block above must be the same block with DOUBLE_BLOCK_HALF set to UPPER. A
        // half-broken or mismatched door is left with cleared state.
        if (upper.getBlock() != lower.getBlock()
            || !upper.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
            || upper.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.UPPER) {
            return;
        }

        DoorFactorySettings factorySettings = be.factorySettings();
        renderState.level = level;
        renderState.lower = lower;
        renderState.upper = upper;
        renderState.lowerPos = pos;
        renderState.upperPos = upperPos;
        renderState.doorBlock = doorBlock;
        renderState.factorySettings = factorySettings;
        renderState.partialTick = partialTick;
        // The slide is computed here, with this frame's partial tick, and stored. submit
        // recomputes only the movement and distances, from the stored block and settings.
        SlidingDoorMovement movement = doorBlock.getEffectiveMovement(factorySettings);
        renderState.slide = synchronisedSlide(be, level, pos, lower, movement, partialTick);
    }

    /**
     * Turns the stored slide into offsets and branches on movement. Each branch draws the lower
     * half at y 0 and the upper half at y 1, both relative to the pose that the block entity
     * renderer receives for the lower position.
     */
    @Override
    public void submit(@NotNull SlidingDoorRenderState renderState,
                       @NotNull PoseStack poseStack,
                       @NotNull SubmitNodeCollector collector,
                       @NotNull CameraRenderState cameraState) {
        // A null core field means extraction rejected the door. factorySettings may legitimately
        // be null and is not checked.
        if (renderState.level == null || renderState.lower == null || renderState.upper == null
            || renderState.lowerPos == null || renderState.upperPos == null
            || renderState.doorBlock == null) {
            return;
        }

        Level level = renderState.level;
        BlockState lower = renderState.lower;
        BlockState upper = renderState.upper;
        BlockPos pos = renderState.lowerPos;
        BlockPos upperPos = renderState.upperPos;
        SlidingDoorBlock doorBlock = renderState.doorBlock;
        DoorFactorySettings factorySettings = renderState.factorySettings;
        float slide = renderState.slide;

        SlidingDoorMovement movement = doorBlock.getEffectiveMovement(factorySettings);
        double slideDistance = doorBlock.getEffectiveSlideDistance(factorySettings, movement);
        // off is the straight-line travel used by SLIDING_UP and SINGLE_PANEL. For example, slide
        // 0.5 with a slide distance of 0.8 gives off 0.4.
        double off = slide * slideDistance;
        // Doors needing the transparent pass are handed to MdrTransparentRenderQueue with their
        // position, tick and light. Only when usesSplitFactoryTransparentPass also holds does this
        // pass go on to draw the door here as well. renderQueuedTransparentDoor draws such doors
        // inside CustomFactoryDoorRenderer.withDelayedMaterialPass.
        if (shouldQueueTransparentDoor(doorBlock, factorySettings)) {
            MdrTransparentRenderQueue.queueSlidingDoor(pos, renderState.partialTick,
                    renderState.lightCoords, OverlayTexture.NO_OVERLAY);
            if (!usesSplitFactoryTransparentPass(factorySettings)) {
                return;
            }
        }

        // Split-vertical: each half moves vertically by its own distance scaled by slide, and the
        // upper half starts from y 1. exposedFace tells each half which horizontal face may need a
        // cap: the top of the lower half and the bottom of the upper half.
        if (movement == SlidingDoorMovement.SPLIT_VERTICAL) {
            renderSplitUpDownDoorHalf(level, lower, pos, 0.0,
                    doorBlock.getEffectiveSplitVerticalLowerSlideDistance(factorySettings) * slide,
                    0.0, Direction.UP, slide, doorBlock, factorySettings, poseStack, collector,
                    renderState.lightCoords);
            renderSplitUpDownDoorHalf(level, upper, upperPos, 0.0,
                    1.0 + doorBlock.getEffectiveSplitVerticalUpperSlideDistance(factorySettings) * slide,
                    0.0, Direction.DOWN, slide, doorBlock, factorySettings, poseStack, collector,
                    renderState.lightCoords);
            return;
        }
        // Left-right, accordion and curtain doors build their own per-half geometry. Both halves
        // receive the same slide, with base heights 0 and 1.
        if (movement == SlidingDoorMovement.SLIDING_LEFT_RIGHT) {
            renderSlidingLeftRight(level, lower, pos, slide, 0.0, doorBlock, factorySettings,
                    poseStack, collector, renderState.lightCoords);
            renderSlidingLeftRight(level, upper, upperPos, slide, 1.0, doorBlock, factorySettings,
                    poseStack, collector, renderState.lightCoords);
            return;
        }
        if (movement == SlidingDoorMovement.ACCORDION) {
            renderAccordionDoorHalf(level, lower, pos, slide, 0.0, doorBlock, factorySettings,
                    poseStack, collector, renderState.lightCoords);
            renderAccordionDoorHalf(level, upper, upperPos, slide, 1.0, doorBlock, factorySettings,
                    poseStack, collector, renderState.lightCoords);
            return;
        }
        if (movement == SlidingDoorMovement.CURTAIN) {
            // The curtain helper receives a flag marking the upper half: false for the lower call,
            // true for the upper one.
            CurtainDoorRenderHelper.renderDoorHalf(level, lower, pos, slide, 0.0, false,
                    doorBlock, factorySettings, poseStack, collector, renderState.lightCoords);
            CurtainDoorRenderHelper.renderDoorHalf(level, upper, upperPos, slide, 1.0, true,
                    doorBlock, factorySettings, poseStack, collector, renderState.lightCoords);
            return;
        }

        Direction facing = lower.getValue(BlockStateProperties.HORIZONTAL_FACING);
        double xOff = 0;
        // The remaining movements share one offset. SLIDING_UP lifts both halves by off,
        // SINGLE_PANEL moves them sideways, and any other movement leaves them in place.
        double yOff = movement == SlidingDoorMovement.SLIDING_UP ? off : 0;
        double zOff = 0;

        // The panel slides along the facing rotated toward the hinge: counter-clockwise for a LEFT
        // hinge, clockwise otherwise. Facing NORTH with a LEFT hinge gives WEST (stepX -1), so off
        // 0.4 becomes xOff -0.4 and zOff 0.
        if (movement == SlidingDoorMovement.SINGLE_PANEL) {
            DoorHingeSide hinge = lower.getValue(BlockStateProperties.DOOR_HINGE);
            Direction slideDir = hinge == DoorHingeSide.LEFT
                    ? facing.getCounterClockWise()
                    : facing.getClockWise();
            xOff = off * slideDir.getStepX();
            zOff = off * slideDir.getStepZ();
        }

        // Both halves share the same x and z offset, and the upper one adds 1 to y.
        renderDoorHalf(level, lower, pos, xOff, yOff, zOff, doorBlock, factorySettings,
                poseStack, collector, renderState.lightCoords);
        renderDoorHalf(level, upper, upperPos, xOff, yOff + 1.0, zOff, doorBlock, factorySettings,
                poseStack, collector, renderState.lightCoords);
    }

    /**
     * Draws one split-vertical half. The state is forced closed so the model never changes with
     * the OPEN property, and the motion comes only from the translation. The half pushes and pops
     * its own pose, so its offset and depth nudge do not leak into the other half.
     */
    private static void renderSplitUpDownDoorHalf(@NotNull Level level,
                                                  @NotNull BlockState state,
                                                  @NotNull BlockPos pos,
                                                  double xOff,
                                                  double yOff,
                                                  double zOff,
                                                  @NotNull Direction exposedFace,
                                                  float progress,
                                                  @NotNull SlidingDoorBlock doorBlock,
                                                  DoorFactorySettings factorySettings,
                                                  @NotNull PoseStack poseStack,
                                                  @NotNull SubmitNodeCollector collector,
                                                  int packedLight) {
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        Direction back = facing.getOpposite();
        poseStack.pushPose();
        poseStack.translate(xOff, yOff, zOff);
        poseStack.translate(
                DEPTH_BIAS * back.getStepX(),
                0.0,
                DEPTH_BIAS * back.getStepZ()
        );
        // A generated custom model draws itself through CustomFactoryDoorRenderer. Otherwise the
        // block model of the visual state is submitted directly.
        if (usesGeneratedCustomModel(factorySettings)) {
            CustomFactoryDoorRenderer.renderSlidingHalf(level, forceClosed(state), pos,
                    factorySettings, poseStack, collector, packedLight);
        } else {
            BlockState visualState = visualState(forceClosed(state), factorySettings);
            DoorRenderLayer renderLayer = renderLayerFor(doorBlock, factorySettings);
            renderInWorld(level, visualState, pos, renderLayer, poseStack, collector, packedLight);
            // Once the halves have separated, a door with a resolved external appearance gets a
            // flat cap on the face that opened. The cap covers the closed slab footprint at that
            // face's height.
            if (progress > RENDER_EPS && factorySettings != null
                && factorySettings.hasResolvedExternalAppearance()) {
                renderGeneratedExternalSplitUpDownCap(level, visualState, pos, closedBounds(state),
                        exposedFace, renderLayer, poseStack, collector, packedLight);
            }
        }
        poseStack.popPose();
    }

    /**
     * Overlay-taking twin used by renderSlidingDoorGeometry. It applies the same translation,
     * nudge and closed-state drawing, but goes through the overlay-aware renderInWorld and never
     * draws a cap.
     */
    private static void renderSplitUpDownDoorHalf(@NotNull Level level,
                                                  @NotNull BlockState state,
                                                  @NotNull BlockPos pos,
                                                  double xOff,
                                                  double yOff,
                                                  double zOff,
                                                  @NotNull SlidingDoorBlock doorBlock,
                                                  DoorFactorySettings factorySettings,
                                                  @NotNull PoseStack poseStack,
                                                  @NotNull SubmitNodeCollector buffer,
                                                  int packedLight,
                                                  int packedOverlay) {
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        Direction back = facing.getOpposite();
        poseStack.pushPose();
        poseStack.translate(xOff, yOff, zOff);
        poseStack.translate(
                DEPTH_BIAS * back.getStepX(),
                0.0,
                DEPTH_BIAS * back.getStepZ()
        );
        if (usesGeneratedCustomModel(factorySettings)) {
            CustomFactoryDoorRenderer.renderSlidingHalf(level, forceClosed(state), pos,
                    factorySettings, poseStack, buffer, packedLight, packedOverlay);
        } else {
            BlockState visualState = visualState(forceClosed(state), factorySettings);
            DoorRenderLayer renderLayer = renderLayerFor(doorBlock, factorySettings);
            renderInWorld(level, visualState, pos, renderLayer, poseStack, buffer, packedLight,
                    packedOverlay);
        }
        poseStack.popPose();
    }

    /**
     * Always true, so the renderer asks to be drawn even when its block is judged off-screen. Slid
     * panels and lifted halves can be drawn outside the door's own block.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    /**
     * Draws one half of a left-right door as two panels that move apart. A closed door falls back
     * to drawing the whole half unsplit.
     */
    private static void renderSlidingLeftRight(@NotNull Level level,
                                               @NotNull BlockState state,
                                               @NotNull BlockPos pos,
                                               float progress,
                                               double yOff,
                                               @NotNull SlidingDoorBlock doorBlock,
                                               DoorFactorySettings factorySettings,
                                               @NotNull PoseStack poseStack,
                                               @NotNull SubmitNodeCollector collector,
                                               int packedLight) {
        if (progress <= RENDER_EPS) {
            renderDoorHalf(level, state, pos, 0, yOff, 0, doorBlock, factorySettings,
                    poseStack, collector, packedLight);
            return;
        }

        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        // Each panel is half the door wide, so its travel is the full slide distance minus 0.5.
        // For example, distance 1.0 at progress 0.5 gives off 0.25.
        double off = progress * splitPanelSlideDistance(doorBlock.getEffectiveSlideDistance(
                factorySettings,
                SlidingDoorMovement.SLIDING_LEFT_RIGHT));
        // For a north- or south-facing door the width runs along X, otherwise along Z. The offset
        // is applied on that axis only: negative for the min-side panel and positive for the
        // max-side one.
        boolean widthOnX = facing.getAxis() == Direction.Axis.Z;

        // Split the door into two panels that each slide toward their own edge.
        renderSlidingPanel(level, state, pos, splitBounds(state, true), true,
                widthOnX ? -off : 0.0,
                yOff,
                widthOnX ? 0.0 : -off,
                doorBlock, factorySettings, poseStack, collector, packedLight);
        renderSlidingPanel(level, state, pos, splitBounds(state, false), false,
                widthOnX ? off : 0.0,
                yOff,
                widthOnX ? 0.0 : off,
                doorBlock, factorySettings, poseStack, collector, packedLight);
    }

    /**
     * Clamped at 0, so a slide distance of 0.5 or less keeps both panels at the centre. A distance
     * of 1.5 gives 1.0.
     */
    private static double splitPanelSlideDistance(double fullDoorSlideDistance) {
        return Math.max(0.0, fullDoorSlideDistance - 0.5);
    }

    /**
     * Draws one panel. It moves the panel, nudges it toward the facing side, and submits only the
     * part of the closed model that lies inside bounds. For block models, the open cut at the
     * centre can be closed with a face copied from the model's side.
     */
    private static void renderSlidingPanel(@NotNull Level level,
                                           @NotNull BlockState state,
                                           @NotNull BlockPos pos,
                                           @NotNull AABB bounds,
                                           boolean minSidePanel,
                                           double xOff,
                                           double yOff,
                                           double zOff,
                                           @NotNull SlidingDoorBlock doorBlock,
                                           DoorFactorySettings factorySettings,
                                           @NotNull PoseStack poseStack,
                                           @NotNull SubmitNodeCollector collector,
                                           int packedLight) {
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        Direction back = facing.getOpposite();
        poseStack.pushPose();
        poseStack.translate(xOff, yOff, zOff);
        poseStack.translate(
                DEPTH_BIAS * back.getStepX(),
                0.0,
                DEPTH_BIAS * back.getStepZ()
        );
        if (usesGeneratedCustomModel(factorySettings)) {
            CustomFactoryDoorRenderer.renderSlidingSplitHalf(level, forceClosed(state), pos, bounds,
                    factorySettings, poseStack, collector, packedLight);
        } else {
            BlockState visualState = visualState(forceClosed(state), factorySettings);
            DoorRenderLayer renderLayer = renderLayerFor(doorBlock, factorySettings);
            // Clip the block model to this panel's volume.
            renderClippedInWorld(level, visualState, pos, bounds, renderLayer, poseStack, collector,
                    packedLight);
            // Solid cut edges are added when there are no factory settings, when the appearance is
            // a resolved external one, or when the appearance asks for them.
            if (addsSolidCutEdge(factorySettings)) {
                renderReusedSplitEdgeInWorld(level, visualState, pos, bounds, minSidePanel,
                        renderLayer, poseStack, collector, packedLight);
            }
        }
        poseStack.popPose();
    }

    /**
     * Overlay-taking form. It uses the non-contraption setting, so its panels get DEPTH_BIAS.
     */
    private static void renderSlidingLeftRight(@NotNull Level level,
                                               @NotNull BlockState state,
                                               @NotNull BlockPos pos,
                                               float progress,
                                               double yOff,
                                               @NotNull SlidingDoorBlock doorBlock,
                                               DoorFactorySettings factorySettings,
                                               @NotNull PoseStack poseStack,
                                               @NotNull SubmitNodeCollector buffer,
                                               int packedLight,
                                               int packedOverlay) {
        renderSlidingLeftRight(level, state, pos, progress, yOff, doorBlock, factorySettings,
                false, poseStack, buffer, packedLight, packedOverlay);
    }

    /**
     * Splits the half the same way as the collector version, but the depth nudge depends on
     * createContraptionRender and geometry goes through MdrGeometrySubmitter. Contraption calls
     * also build a diagnostic string for debugCreateGeometry.
     */
    private static void renderSlidingLeftRight(@NotNull Level level,
                                               @NotNull BlockState state,
                                               @NotNull BlockPos pos,
                                               float progress,
                                               double yOff,
                                               @NotNull SlidingDoorBlock doorBlock,
                                               DoorFactorySettings factorySettings,
                                               boolean createContraptionRender,
                                               @NotNull PoseStack poseStack,
                                               @NotNull SubmitNodeCollector buffer,
                                               int packedLight,
                                               int packedOverlay) {
        if (progress <= RENDER_EPS) {
            renderDoorHalf(level, state, pos, 0, yOff, 0, doorBlock, factorySettings,
                    poseStack, buffer, packedLight, packedOverlay);
            return;
        }

        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        double baseOff = splitPanelSlideDistance(doorBlock.getEffectiveSlideDistance(
                factorySettings,
                SlidingDoorMovement.SLIDING_LEFT_RIGHT));
        double off = progress * baseOff;
        float depthBias = createContraptionRender ? CREATE_CONTRAPTION_DEPTH_BIAS : DEPTH_BIAS;
        boolean widthOnX = facing.getAxis() == Direction.Axis.Z;
        // The diagnostic string records the offsets and the pose origin that the two panels are
        // about to use.
        if (createContraptionRender) {
            debugCreateGeometry("path=sliding-left-right-panel pos=" + pos
                    + " half=" + (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                        ? state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF)
                        : "?")
                    + " facing=" + facing
                    + " progress=" + progress
                    + " baseOff=" + baseOff
                    + " createDepthBias=" + CREATE_CONTRAPTION_DEPTH_BIAS
                    + " off=" + off
                    + " widthOnX=" + widthOnX
                    + " minPanelOffset=" + debugOffset(widthOnX ? -off : 0.0, yOff, widthOnX ? 0.0 : -off)
                    + " maxPanelOffset=" + debugOffset(widthOnX ? off : 0.0, yOff, widthOnX ? 0.0 : off)
                    + " poseOriginBeforePanels=" + debugPoseOrigin(poseStack));
        }

        renderSlidingPanel(level, state, pos, splitBounds(state, true), true,
                widthOnX ? -off : 0.0,
                yOff,
                widthOnX ? 0.0 : -off,
                depthBias,
                doorBlock, factorySettings, poseStack, buffer, packedLight, packedOverlay);
        renderSlidingPanel(level, state, pos, splitBounds(state, false), false,
                widthOnX ? off : 0.0,
                yOff,
                widthOnX ? 0.0 : off,
                depthBias,
                doorBlock, factorySettings, poseStack, buffer, packedLight, packedOverlay);
    }

    /**
     * Overlay-taking panel draw. It matches the collector version except that the depth nudge
     * comes in as a parameter.
     */
    private static void renderSlidingPanel(@NotNull Level level,
                                           @NotNull BlockState state,
                                           @NotNull BlockPos pos,
                                           @NotNull AABB bounds,
                                           boolean minSidePanel,
                                           double xOff,
                                           double yOff,
                                           double zOff,
                                           float depthBias,
                                           @NotNull SlidingDoorBlock doorBlock,
                                           DoorFactorySettings factorySettings,
                                           @NotNull PoseStack poseStack,
                                           @NotNull SubmitNodeCollector buffer,
                                           int packedLight,
                                           int packedOverlay) {
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        Direction back = facing.getOpposite();
        poseStack.pushPose();
        poseStack.translate(xOff, yOff, zOff);
        poseStack.translate(
                depthBias * back.getStepX(),
                0.0,
                depthBias * back.getStepZ()
        );
        if (usesGeneratedCustomModel(factorySettings)) {
            CustomFactoryDoorRenderer.renderSlidingSplitHalf(level, forceClosed(state), pos, bounds,
                    factorySettings, poseStack, buffer, packedLight, packedOverlay);
        } else {
            BlockState visualState = visualState(forceClosed(state), factorySettings);
            DoorRenderLayer renderLayer = renderLayerFor(doorBlock, factorySettings);
            // Clip the block model to this panel's volume.
            renderClippedInWorld(level, visualState, pos, bounds, renderLayer, poseStack, buffer,
                    packedLight, packedOverlay);
            if (addsSolidCutEdge(factorySettings)) {
                renderReusedSplitEdgeInWorld(level, visualState, pos, bounds, minSidePanel,
                        renderLayer, poseStack, buffer, packedLight, packedOverlay);
            }
        }
        poseStack.popPose();
    }

    /**
     * Halves the closed slab at its centre across its width. Facing NORTH gives bounds x 0..1 and
     * z 0.8125..1, so the min-side panel is x 0..0.5 and the max-side panel is x 0.5..1. EAST or
     * WEST cut on Z instead.
     */
    private static AABB splitBounds(@NotNull BlockState state, boolean minSidePanel) {
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        AABB bounds = closedBounds(state);
        double midX = (bounds.minX + bounds.maxX) * 0.5;
        double midZ = (bounds.minZ + bounds.maxZ) * 0.5;
        return switch (facing) {
            case NORTH, SOUTH -> minSidePanel
                    ? new AABB(bounds.minX, bounds.minY, bounds.minZ, midX, bounds.maxY, bounds.maxZ)
                    : new AABB(midX, bounds.minY, bounds.minZ, bounds.maxX, bounds.maxY, bounds.maxZ);
            case EAST, WEST -> minSidePanel
                    ? new AABB(bounds.minX, bounds.minY, bounds.minZ, bounds.maxX, bounds.maxY, midZ)
                    : new AABB(bounds.minX, bounds.minY, midZ, bounds.maxX, bounds.maxY, bounds.maxZ);
            // Vertical facings keep the whole bounds.
            case UP, DOWN -> bounds;
        };
    }

    /**
     * Works from a block entity rather than stored render state, so it re-reads both halves from
     * the level and repeats extractRenderState's validation. It draws only doors that
     * shouldQueueTransparentDoor accepts.
     */
    public static void renderQueuedTransparentDoor(@NotNull SlidingDoorBlockEntity be,
                                                   float partialTick,
                                                   @NotNull PoseStack poseStack,
                                                   @NotNull SubmitNodeCollector buffer,
                                                   int packedLight,
                                                   int packedOverlay) {
        Level level = be.getLevel();
        if (level == null) return;

        BlockPos pos = be.getBlockPos();
        BlockState lower = level.getBlockState(pos);
        if (!(lower.getBlock() instanceof SlidingDoorBlock doorBlock)
            || lower.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.LOWER) {
            return;
        }

        BlockPos upperPos = pos.above();
        BlockState upper = level.getBlockState(upperPos);
        if (upper.getBlock() != lower.getBlock()
            || !upper.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
            || upper.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.UPPER) {
            return;
        }

        var factorySettings = be.factorySettings();
        if (!shouldQueueTransparentDoor(doorBlock, factorySettings)) return;

        // Split factory doors are drawn inside CustomFactoryDoorRenderer.withDelayedMaterialPass.
        // submit has already drawn them in the normal pass.
        if (usesSplitFactoryTransparentPass(factorySettings)) {
            CustomFactoryDoorRenderer.withDelayedMaterialPass(() -> renderSlidingDoorGeometry(
                    be, level, lower, upper, doorBlock, factorySettings, partialTick,
                    poseStack, buffer, packedLight, packedOverlay));
            return;
        }
        renderSlidingDoorGeometry(be, level, lower, upper, doorBlock, factorySettings,
                partialTick, poseStack, buffer, packedLight, packedOverlay);
    }

    /**
     * Draws a door from a lower state and slide supplied by the caller, with no block entity.
     * Movement, distance and layer are all looked up with null factory settings. Only the upper
     * half is read from the level. SLIDING_UP, SPLIT_VERTICAL and any other movement not handled
     * below draw nothing.
     */
    public static void renderContraptionSlidingDoor(@NotNull Level level,
                                                    @NotNull BlockPos lowerPos,
                                                    @NotNull BlockState lower,
                                                    float slide,
                                                    @NotNull PoseStack poseStack,
                                                    @NotNull SubmitNodeCollector buffer,
                                                    int packedLight,
                                                    int packedOverlay) {
        if (!(lower.getBlock() instanceof SlidingDoorBlock doorBlock)
            || lower.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.LOWER) {
            return;
        }

        BlockPos upperPos = lowerPos.above();
        BlockState upper = level.getBlockState(upperPos);
        if (upper.getBlock() != lower.getBlock()
            || !upper.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
            || upper.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.UPPER) {
            debugCreateGeometry("skip path=sliding-contraption reason=missing-upper"
                    + " lowerPos=" + lowerPos
                    + " lower=" + lower
                    + " upperPos=" + upperPos
                    + " upper=" + upper);
            return;
        }

        SlidingDoorMovement movement = doorBlock.getEffectiveMovement(null);
        double slideDistance = doorBlock.getEffectiveSlideDistance(null, movement);
        debugCreateGeometry("path=sliding-contraption"
                + " lowerPos=" + lowerPos
                + " block=" + lower.getBlock()
                + " movement=" + movement
                + " open=" + (lower.hasProperty(BlockStateProperties.OPEN)
                    ? lower.getValue(BlockStateProperties.OPEN)
                    : "?")
                + " slide=" + slide
                + " slideDistance=" + slideDistance
                + " layer=" + doorBlock.descriptor().renderLayer());

        if (movement == SlidingDoorMovement.SLIDING_LEFT_RIGHT) {
            renderSlidingLeftRight(level, lower, lowerPos, slide, 0.0, doorBlock, null,
                    true, poseStack, buffer, packedLight, packedOverlay);
            renderSlidingLeftRight(level, upper, upperPos, slide, 1.0, doorBlock, null,
                    true, poseStack, buffer, packedLight, packedOverlay);
            return;
        }
        if (movement == SlidingDoorMovement.ACCORDION) {
            renderAccordionDoorHalf(level, lower, lowerPos, slide, 0.0, doorBlock, null,
                    poseStack, buffer, packedLight, packedOverlay);
            renderAccordionDoorHalf(level, upper, upperPos, slide, 1.0, doorBlock, null,
                    poseStack, buffer, packedLight, packedOverlay);
            return;
        }
        if (movement == SlidingDoorMovement.CURTAIN) {
            CurtainDoorRenderHelper.renderDoorHalf(level, lower, lowerPos, slide, 0.0, false,
                    doorBlock, null, poseStack, buffer, packedLight, packedOverlay);
            CurtainDoorRenderHelper.renderDoorHalf(level, upper, upperPos, slide, 1.0, true,
                    doorBlock, null, poseStack, buffer, packedLight, packedOverlay);
            return;
        }
        if (movement != SlidingDoorMovement.SINGLE_PANEL) {
            return;
        }

        Direction facing = lower.getValue(BlockStateProperties.HORIZONTAL_FACING);
        DoorHingeSide hinge = lower.getValue(BlockStateProperties.DOOR_HINGE);
        Direction slideDir = hinge == DoorHingeSide.LEFT
                ? facing.getCounterClockWise()
                : facing.getClockWise();
        // Single-panel offset as in submit, but with the larger contraption nudge. For example,
        // slide 1 and distance 0.8 on a NORTH door with a RIGHT hinge (clockwise is EAST) gives
        // xOff 0.8 and zOff 0.
        double recessedOff = slide * slideDistance;
        double xOff = recessedOff * slideDir.getStepX();
        double zOff = recessedOff * slideDir.getStepZ();
        Direction depthBiasDir = facing.getOpposite();
        double depthBiasX = CREATE_CONTRAPTION_DEPTH_BIAS * depthBiasDir.getStepX();
        double depthBiasZ = CREATE_CONTRAPTION_DEPTH_BIAS * depthBiasDir.getStepZ();
        debugCreateGeometry("path=single-panel-offset"
                + " lowerPos=" + lowerPos
                + " facing=" + facing
                + " hinge=" + hinge
                + " slideDir=" + slideDir
                + " slide=" + slide
                + " slideDistance=" + slideDistance
                + " createDepthBias=" + CREATE_CONTRAPTION_DEPTH_BIAS
                + " recessedOff=" + recessedOff
                + " lowerOffset=" + debugOffset(xOff, 0.0, zOff)
                + " upperOffset=" + debugOffset(xOff, 1.0, zOff)
                + " depthBiasDir=" + depthBiasDir
                + " depthBias=" + debugOffset(depthBiasX, 0.0, depthBiasZ)
                + " closedBounds=" + closedBounds(lower)
                + " poseOriginBeforeHalves=" + debugPoseOrigin(poseStack));
        renderDoorHalf(level, lower, lowerPos, xOff, 0, zOff, CREATE_CONTRAPTION_DEPTH_BIAS, doorBlock, null,
                poseStack, buffer, packedLight, packedOverlay);
        renderDoorHalf(level, upper, upperPos, xOff, 1, zOff, CREATE_CONTRAPTION_DEPTH_BIAS, doorBlock, null,
                poseStack, buffer, packedLight, packedOverlay);
    }

    private static void debugCreateGeometry(String message) {
        // No-op debug hook for Create contraption geometry.
    }

    /**
     * Reads the translation column (m30, m31, m32) of the current pose matrix. Any Throwable
     * yields "?", so building a diagnostic string never throws.
     */
    private static String debugPoseOrigin(PoseStack poseStack) {
        try {
            Matrix4f pose = poseStack.last().pose();
            return "(" + pose.m30() + "," + pose.m31() + "," + pose.m32() + ")";
        } catch (Throwable ignored) {
            return "?";
        }
    }

    /**
     * Formats an offset triple as (x,y,z) for the diagnostic strings.
     */
    private static String debugOffset(double xOff, double yOff, double zOff) {
        return "(" + xOff + "," + yOff + "," + zOff + ")";
    }

    /**
     * Overlay-taking counterpart of submit's branching, which computes the slide itself through
     * synchronisedSlide. Unlike submit, its split-vertical branch draws no caps.
     */
    private static void renderSlidingDoorGeometry(@NotNull SlidingDoorBlockEntity be,
                                                  @NotNull Level level,
                                                  @NotNull BlockState lower,
                                                  @NotNull BlockState upper,
                                                  @NotNull SlidingDoorBlock doorBlock,
                                                  DoorFactorySettings factorySettings,
                                                  float partialTick,
                                                  @NotNull PoseStack poseStack,
                                                  @NotNull SubmitNodeCollector buffer,
                                                  int packedLight,
                                                  int packedOverlay) {
        BlockPos pos = be.getBlockPos();
        BlockPos upperPos = pos.above();
        SlidingDoorMovement movement = doorBlock.getEffectiveMovement(factorySettings);
        float slide = synchronisedSlide(be, level, pos, lower, movement, partialTick);
        double slideDistance = doorBlock.getEffectiveSlideDistance(factorySettings, movement);
        double off = slide * slideDistance;

        if (movement == SlidingDoorMovement.SPLIT_VERTICAL) {
            renderSplitUpDownDoorHalf(level, lower, pos, 0.0,
                    doorBlock.getEffectiveSplitVerticalLowerSlideDistance(factorySettings) * slide,
                    0.0, doorBlock, factorySettings, poseStack, buffer, packedLight, packedOverlay);
            renderSplitUpDownDoorHalf(level, upper, upperPos, 0.0,
                    1.0 + doorBlock.getEffectiveSplitVerticalUpperSlideDistance(factorySettings) * slide,
                    0.0, doorBlock, factorySettings, poseStack, buffer, packedLight, packedOverlay);
            return;
        }
        if (movement == SlidingDoorMovement.SLIDING_LEFT_RIGHT) {
            renderSlidingLeftRight(level, lower, pos, slide, 0.0, doorBlock, factorySettings,
                    poseStack, buffer, packedLight, packedOverlay);
            renderSlidingLeftRight(level, upper, upperPos, slide, 1.0, doorBlock, factorySettings,
                    poseStack, buffer, packedLight, packedOverlay);
            return;
        }
        if (movement == SlidingDoorMovement.ACCORDION) {
            renderAccordionDoorHalf(level, lower, pos, slide, 0.0, doorBlock, factorySettings,
                    poseStack, buffer, packedLight, packedOverlay);
            renderAccordionDoorHalf(level, upper, upperPos, slide, 1.0, doorBlock, factorySettings,
                    poseStack, buffer, packedLight, packedOverlay);
            return;
        }
        if (movement == SlidingDoorMovement.CURTAIN) {
            CurtainDoorRenderHelper.renderDoorHalf(level, lower, pos, slide, 0.0, false,
                    doorBlock, factorySettings, poseStack, buffer, packedLight, packedOverlay);
            CurtainDoorRenderHelper.renderDoorHalf(level, upper, upperPos, slide, 1.0, true,
                    doorBlock, factorySettings, poseStack, buffer, packedLight, packedOverlay);
            return;
        }

        Direction facing = lower.getValue(BlockStateProperties.HORIZONTAL_FACING);
        double xOff = 0;
        double yOff = movement == SlidingDoorMovement.SLIDING_UP ? off : 0;
        double zOff = 0;

        if (movement == SlidingDoorMovement.SINGLE_PANEL) {
            DoorHingeSide hinge = lower.getValue(BlockStateProperties.DOOR_HINGE);
            Direction slideDir = hinge == DoorHingeSide.LEFT
                    ? facing.getCounterClockWise()
                    : facing.getClockWise();
            xOff = off * slideDir.getStepX();
            zOff = off * slideDir.getStepZ();
        }

        renderDoorHalf(level, lower, pos, xOff, yOff, zOff, doorBlock, factorySettings,
                poseStack, buffer, packedLight, packedOverlay);
        renderDoorHalf(level, upper, upperPos, xOff, yOff + 1.0, zOff, doorBlock, factorySettings,
                poseStack, buffer, packedLight, packedOverlay);
    }

    /**
     * Returns the door's own slide, except for SLIDING_UP and SPLIT_VERTICAL doors whose vertical
     * partner has a SlidingDoorBlockEntity. Both leaves then show one progress: the larger slide
     * while either lower state is OPEN, otherwise the smaller. With a local slide of 0.4 and a
     * partner slide of 0.6, that is 0.6 when opening and 0.4 when closing.
     */
    private static float synchronisedSlide(@NotNull SlidingDoorBlockEntity be,
                                           @NotNull Level level,
                                           @NotNull BlockPos lowerPos,
                                           @NotNull BlockState lower,
                                           @NotNull SlidingDoorMovement movement,
                                           float partialTick) {
        float localSlide = be.getSlide(partialTick);
        if (movement != SlidingDoorMovement.SLIDING_UP && movement != SlidingDoorMovement.SPLIT_VERTICAL) {
            return localSlide;
        }

        BlockPos pairedPos = SlidingDoorBlock.findVerticalDoubleDoorForRender(level, lowerPos, lower);
        if (pairedPos != null && level.getBlockEntity(pairedPos) instanceof SlidingDoorBlockEntity pairedBe) {
            float pairedSlide = pairedBe.getSlide(partialTick);
            BlockState pairedLower = level.getBlockState(pairedPos);
            boolean opening = (lower.hasProperty(BlockStateProperties.OPEN)
                    && lower.getValue(BlockStateProperties.OPEN))
                    || (pairedLower.hasProperty(BlockStateProperties.OPEN)
                    && pairedLower.getValue(BlockStateProperties.OPEN));
            return opening ? Math.max(localSlide, pairedSlide) : Math.min(localSlide, pairedSlide);
        }
        return localSlide;
    }

    /**
     * True only for generated custom models without an external texture whose material profile
     * needs the transparent queue. Such doors are drawn both by submit and by the queued path.
     */
    private static boolean usesSplitFactoryTransparentPass(DoorFactorySettings factorySettings) {
        return usesGeneratedCustomModel(factorySettings)
                && !factorySettings.hasExternalTextureAppearance()
                && factorySettings.materialProfile().requiresTransparentQueue();
    }

    /**
     * Without settings, the block descriptor's layer decides. With settings, a resolved external
     * appearance never queues; otherwise a translucent appearance layer, or a material profile
     * that asks for the queue, does.
     */
    private static boolean shouldQueueTransparentDoor(@NotNull SlidingDoorBlock doorBlock,
                                                      DoorFactorySettings factorySettings) {
        if (factorySettings == null) {
            return doorBlock.descriptor().renderLayer() == DoorRenderLayer.TRANSLUCENT;
        }
        return !factorySettings.hasResolvedExternalAppearance()
            && (factorySettings.appearance().renderLayer(false) == DoorRenderLayer.TRANSLUCENT
            || materialProfileRequiresTransparentQueue(factorySettings.materialProfile()));
    }

    /**
     * A null profile counts as not requiring the queue.
     */
    private static boolean materialProfileRequiresTransparentQueue(DoorFactoryMaterialProfile materialProfile) {
        return materialProfile != null && materialProfile.requiresTransparentQueue();
    }

    /**
     * Renders the breaking overlay for one half of a sliding door, offset to
     * follow that half's current slide position.
     *
     * @param lowerPos world position of the door's lower half (the BE's position)
     * @param targetPos world position of the half being cracked (lower for bottom,
     *                  upper for top)
     */
    public static void renderBreakingHalf(@NotNull Level level,
                                          @NotNull BlockPos lowerPos,
                                          @NotNull BlockPos targetPos,
                                          @NotNull SlidingDoorBlockEntity be,
                                          float partialTick,
                                          @NotNull PoseStack poseStack,
                                          @NotNull SubmitNodeCollector buffer,
                                          int packedLight,
                                          int packedOverlay) {
        // Draws only the crack boxes for one half. It uses the block entity's own slide, not the
        // paired value from synchronisedSlide. Any target other than the upper position is treated
        // as the lower half.
        BlockState lower = level.getBlockState(lowerPos);
        if (!(lower.getBlock() instanceof SlidingDoorBlock doorBlock)
            || lower.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.LOWER) {
            return;
        }

        BlockPos upperPos = lowerPos.above();
        BlockState upper = level.getBlockState(upperPos);
        if (upper.getBlock() != lower.getBlock()
            || !upper.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
            || upper.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.UPPER) {
            return;
        }

        DoorFactorySettings factorySettings = be.factorySettings();
        float slide = be.getSlide(partialTick);
        SlidingDoorMovement movement = doorBlock.getEffectiveMovement(factorySettings);
        double slideDistance = doorBlock.getEffectiveSlideDistance(factorySettings, movement);
        double off = slide * slideDistance;

        boolean upperTarget = targetPos.equals(upperPos);
        BlockState state = upperTarget ? upper : lower;
        BlockPos renderPos = upperTarget ? upperPos : lowerPos;
        double yBase = upperTarget ? 1.0 : 0.0;

        // Split-vertical cracks use the same y offsets as the drawn halves, over the whole closed
        // slab.
        if (movement == SlidingDoorMovement.SPLIT_VERTICAL) {
            double yOff = upperTarget
                ? 1.0 + doorBlock.getEffectiveSplitVerticalUpperSlideDistance(factorySettings) * slide
                : doorBlock.getEffectiveSplitVerticalLowerSlideDistance(factorySettings) * slide;
            renderRawBreakingSlidingBox(level, renderPos, closedBounds(state),
                    0.0, yOff, 0.0, poseStack, buffer, packedLight, packedOverlay);
            return;
        }
        // Left-right cracks split into the two panel boxes once the door has moved, matching the
        // drawn panel offsets.
        if (movement == SlidingDoorMovement.SLIDING_LEFT_RIGHT && slide > RENDER_EPS) {
            Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
            double splitOff = slide * splitPanelSlideDistance(doorBlock.getEffectiveSlideDistance(
                    factorySettings,
                    SlidingDoorMovement.SLIDING_LEFT_RIGHT));
            boolean widthOnX = facing.getAxis() == Direction.Axis.Z;
            renderRawBreakingSlidingBox(level, renderPos, splitBounds(state, true),
                    widthOnX ? -splitOff : 0.0,
                    yBase,
                    widthOnX ? 0.0 : -splitOff,
                    poseStack, buffer, packedLight, packedOverlay);
            renderRawBreakingSlidingBox(level, renderPos, splitBounds(state, false),
                    widthOnX ? splitOff : 0.0,
                    yBase,
                    widthOnX ? 0.0 : splitOff,
                    poseStack, buffer, packedLight, packedOverlay);
            return;
        }

        // Every other movement cracks the whole closed slab. SLIDING_UP and SINGLE_PANEL use the
        // same offsets as submit, while accordion and curtain halves get no offset or fold, so
        // their box stays at the closed position.
        Direction facing = lower.getValue(BlockStateProperties.HORIZONTAL_FACING);
        double xOff = 0;
        double yOff = movement == SlidingDoorMovement.SLIDING_UP ? off : 0;
        double zOff = 0;

        if (movement == SlidingDoorMovement.SINGLE_PANEL) {
            DoorHingeSide hinge = lower.getValue(BlockStateProperties.DOOR_HINGE);
            Direction slideDir = hinge == DoorHingeSide.LEFT
                ? facing.getCounterClockWise()
                : facing.getClockWise();
            xOff = off * slideDir.getStepX();
            zOff = off * slideDir.getStepZ();
        }

        renderRawBreakingSlidingBox(level, renderPos, closedBounds(state),
                xOff, yOff + yBase, zOff, poseStack, buffer, packedLight, packedOverlay);
    }

    /**
     * Facing is read from the level at pos, so the state there must have HORIZONTAL_FACING. The
     * box gets the same offset and DEPTH_BIAS nudge as the drawn geometry.
     */
    private static void renderRawBreakingSlidingBox(@NotNull Level level,
                                                    @NotNull BlockPos pos,
                                                    @NotNull AABB bounds,
                                                    double xOff,
                                                    double yOff,
                                                    double zOff,
                                                    @NotNull PoseStack poseStack,
                                                    @NotNull SubmitNodeCollector buffer,
                                                    int packedLight,
                                                    int packedOverlay) {
        Direction facing = level.getBlockState(pos).getValue(BlockStateProperties.HORIZONTAL_FACING);
        Direction back = facing.getOpposite();
        poseStack.pushPose();
        poseStack.translate(xOff, yOff, zOff);
        poseStack.translate(
            DEPTH_BIAS * back.getStepX(),
            0.0,
            DEPTH_BIAS * back.getStepZ()
        );
        CustomDoorBreakingOverlay.renderRawBreakingBox(poseStack, buffer,
            packedLight, packedOverlay, bounds);
        poseStack.popPose();
    }

    /** Bounds of the closed door slab for the state's facing. */
    private static AABB closedBounds(@NotNull BlockState state) {
        // The slab is 3/16 (0.1875) thick and lies against the side opposite the facing. NORTH
        // uses z 0.8125..1, SOUTH z 0..0.1875, EAST x 0..0.1875 and WEST x 0.8125..1. UP and DOWN
        // reuse the NORTH box.
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        return switch (facing) {
            case NORTH, UP, DOWN -> new AABB(0.0, 0.0, 0.8125, 1.0, 1.0, 1.0);
            case SOUTH -> new AABB(0.0, 0.0, 0.0, 1.0, 1.0, 0.1875);
            case EAST -> new AABB(0.0, 0.0, 0.0, 0.1875, 1.0, 1.0);
            case WEST -> new AABB(0.8125, 0.0, 0.0, 1.0, 1.0, 1.0);
        };
    }

    /**
     * Accordion halves are lifted by yOff and squeezed by the fold transform. Unlike the other
     * halves, they get no depth nudge.
     */
    private static void renderAccordionDoorHalf(@NotNull Level level, @NotNull BlockState state, @NotNull BlockPos pos,
                                                float progress, double yOff,
                                                @NotNull SlidingDoorBlock doorBlock, DoorFactorySettings factorySettings,
                                                @NotNull PoseStack poseStack, @NotNull SubmitNodeCollector collector, int packedLight) {
        poseStack.pushPose();
        poseStack.translate(0, yOff, 0);
        applyAccordionFoldTransform(state, progress, poseStack);
        if (usesGeneratedCustomModel(factorySettings)) {
            CustomFactoryDoorRenderer.renderSlidingHalf(level, forceClosed(state), pos,
                factorySettings, poseStack, collector, packedLight);
        } else {
            renderInWorld(level, visualState(forceClosed(state), factorySettings), pos,
                renderLayerFor(doorBlock, factorySettings), poseStack, collector, packedLight);
        }
        poseStack.popPose();
    }

    /**
     * Overlay-taking variant. A generated custom model is drawn by CustomFactoryDoorRenderer;
     * everything else draws through renderInWorld.
     */
    private static void renderAccordionDoorHalf(@NotNull Level level, @NotNull BlockState state, @NotNull BlockPos pos,
                                                float progress, double yOff,
                                                @NotNull SlidingDoorBlock doorBlock, DoorFactorySettings factorySettings,
                                                @NotNull PoseStack poseStack, @NotNull SubmitNodeCollector buffer,
                                                int packedLight, int packedOverlay) {
        // Same lift and squeeze as the collector version, kept inside its own push and pop.
        poseStack.pushPose();
        poseStack.translate(0, yOff, 0);
        applyAccordionFoldTransform(state, progress, poseStack);
        if (usesGeneratedCustomModel(factorySettings)) {
            CustomFactoryDoorRenderer.renderSlidingHalf(level, forceClosed(state), pos,
                factorySettings, poseStack, buffer, packedLight, packedOverlay);
        } else {
            renderInWorld(level, visualState(forceClosed(state), factorySettings), pos,
                    renderLayerFor(doorBlock, factorySettings), poseStack, buffer, packedLight, packedOverlay);
        }
        poseStack.popPose();
    }

    /**
     * Squeezes the half along its width about the edge it folds toward: translate to the anchor,
     * scale, then translate back, so a coordinate x maps to anchor + (x - anchor) * scale. With
     * anchor 1 and progress 1, the span 0..1 becomes 0.8125..1. Progress 0 or below leaves the
     * pose untouched.
     */
    private static void applyAccordionFoldTransform(BlockState state,
                                                    float progress,
                                                    PoseStack poseStack) {
        if (progress <= 0.0f) {
            return;
        }
        float scale = 1.0f - progress * (1.0f - ACCORDION_FOLDED_WIDTH);
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        boolean hingeLeft = state.getValue(BlockStateProperties.DOOR_HINGE) == DoorHingeSide.LEFT;
        // North- and south-facing doors fold along X. Every other facing, including UP and DOWN,
        // folds along Z.
        if (facing == Direction.NORTH || facing == Direction.SOUTH) {
            double anchorX = foldedToMaxSide(facing, hingeLeft) ? 1.0 : 0.0;
            poseStack.translate(anchorX, 0.0, 0.0);
            poseStack.scale(scale, 1.0f, 1.0f);
            poseStack.translate(-anchorX, 0.0, 0.0);
        } else {
            double anchorZ = foldedToMaxSide(facing, hingeLeft) ? 1.0 : 0.0;
            poseStack.translate(0.0, 0.0, anchorZ);
            poseStack.scale(1.0f, 1.0f, scale);
            poseStack.translate(0.0, 0.0, -anchorZ);
        }
    }

    /**
     * Whether the fold anchors at coordinate 1 rather than 0. SOUTH and WEST fold to the max side
     * for a LEFT hinge; every other facing does so for a RIGHT hinge. For example, NORTH with a
     * RIGHT hinge anchors at x 1.
     */
    private static boolean foldedToMaxSide(Direction facing, boolean hingeLeft) {
        return switch (facing) {
            case SOUTH, WEST -> hingeLeft;
            default -> !hingeLeft;
        };
    }

    /**
     * Draws one closed half at the given offset plus the standard DEPTH_BIAS nudge, through the
     * collector path.
     */
    private static void renderDoorHalf(@NotNull Level level, @NotNull BlockState state, @NotNull BlockPos pos,
                                       double xOff, double yOff, double zOff, @NotNull SlidingDoorBlock doorBlock,
                                       DoorFactorySettings factorySettings,
                                       @NotNull PoseStack poseStack, @NotNull SubmitNodeCollector collector, int packedLight) {
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        Direction back = facing.getOpposite();
        poseStack.pushPose();
        poseStack.translate(xOff, yOff, zOff);
        poseStack.translate(
            DEPTH_BIAS * back.getStepX(),
            0.0,
            DEPTH_BIAS * back.getStepZ()
        );
        if (usesGeneratedCustomModel(factorySettings)) {
            CustomFactoryDoorRenderer.renderSlidingHalf(level, forceClosed(state), pos,
                factorySettings, poseStack, collector, packedLight);
        } else {
            renderInWorld(level, visualState(forceClosed(state), factorySettings), pos,
                renderLayerFor(doorBlock, factorySettings), poseStack, collector, packedLight);
        }
        poseStack.popPose();
    }

    /**
     * Overlay-taking form that supplies the standard DEPTH_BIAS.
     */
    private static void renderDoorHalf(@NotNull Level level, @NotNull BlockState state, @NotNull BlockPos pos,
                                       double xOff, double yOff, double zOff, @NotNull SlidingDoorBlock doorBlock,
                                       DoorFactorySettings factorySettings,
                                       @NotNull PoseStack poseStack, @NotNull SubmitNodeCollector buffer,
                                       int packedLight, int packedOverlay) {
        renderDoorHalf(level, state, pos, xOff, yOff, zOff, DEPTH_BIAS, doorBlock, factorySettings,
                poseStack, buffer, packedLight, packedOverlay);
    }

    /**
     * Base overlay-taking draw. The contraption single-panel path passes
     * CREATE_CONTRAPTION_DEPTH_BIAS here.
     */
    private static void renderDoorHalf(@NotNull Level level, @NotNull BlockState state, @NotNull BlockPos pos,
                                       double xOff, double yOff, double zOff, float depthBias,
                                       @NotNull SlidingDoorBlock doorBlock,
                                       DoorFactorySettings factorySettings,
                                       @NotNull PoseStack poseStack, @NotNull SubmitNodeCollector buffer,
                                       int packedLight, int packedOverlay) {
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        Direction back = facing.getOpposite();
        poseStack.pushPose();
        poseStack.translate(xOff, yOff, zOff);
        poseStack.translate(
            depthBias * back.getStepX(),
            0.0,
            depthBias * back.getStepZ()
        );
        if (usesGeneratedCustomModel(factorySettings)) {
            CustomFactoryDoorRenderer.renderSlidingHalf(level, forceClosed(state), pos,
                factorySettings, poseStack, buffer, packedLight, packedOverlay);
        } else {
            renderInWorld(level, visualState(forceClosed(state), factorySettings), pos,
                renderLayerFor(doorBlock, factorySettings), poseStack, buffer, packedLight, packedOverlay);
        }
        poseStack.popPose();
    }

    /**
     * A generated custom model needs CUSTOM appearance and either an external texture appearance
     * or no resolved external appearance. A CUSTOM appearance with a resolved external appearance
     * that is not a texture goes through the block model path instead.
     */
    private static boolean usesGeneratedCustomModel(DoorFactorySettings factorySettings) {
        return factorySettings != null
            && factorySettings.appearance() == DoorFactoryAppearance.CUSTOM
            && (factorySettings.hasExternalTextureAppearance()
            || !factorySettings.hasResolvedExternalAppearance());
    }

    /**
     * Null settings count as needing a solid cut edge, as does any resolved external appearance.
     */
    private static boolean addsSolidCutEdge(DoorFactorySettings factorySettings) {
        return factorySettings == null
            || factorySettings.hasResolvedExternalAppearance()
            || factorySettings.appearance().addsSolidCutEdge();
    }

    /**
     * Collects model parts with a random seeded from state.getSeed(pos), so the same variant is
     * picked every frame at that position. It then submits custom geometry that emits the unculled
     * quads and each face's quads, all clipped to clipBounds. A level that is not a
     * BlockAndTintGetter draws nothing.
     */
    private static void renderClippedInWorld(Level level,
                                             BlockState state,
                                             BlockPos pos,
                                             AABB clipBounds,
                                             DoorRenderLayer renderLayer,
                                             PoseStack poseStack,
                                             SubmitNodeCollector collector,
                                             int packedLight) {
        if (!(level instanceof BlockAndTintGetter tintLevel)) return;

        RenderType renderType = renderTypeFor(renderLayer);
        long seed = state.getSeed(pos);
        List<BlockStateModelPart> parts = new ArrayList<>();
        Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(state)
            .collectParts(tintLevel, pos, state, RandomSource.create(seed), parts);
        collector.submitCustomGeometry(poseStack, renderType, (pose, vertexConsumer) -> {
            emitClippedModelParts(parts, null, clipBounds, pose,
                vertexConsumer, packedLight, OverlayTexture.NO_OVERLAY);
            // Face quads for all six directions are emitted with no neighbour check.
            for (Direction direction : Direction.values()) {
                emitClippedModelParts(parts, direction, clipBounds, pose,
                    vertexConsumer, packedLight, OverlayTexture.NO_OVERLAY);
            }
        });
    }

    /**
     * Fills the open cut at the inner edge of a split panel. The min-side panel borrows the
     * model's EAST (or SOUTH) face and the max-side panel its WEST (or NORTH) face, flattened onto
     * the panel's inner boundary. For a NORTH door, the min-side panel's east face moves from x 1
     * to x 0.5.
     */
    private static void renderReusedSplitEdgeInWorld(Level level,
                                                     BlockState state,
                                                     BlockPos pos,
                                                     AABB splitBounds,
                                                     boolean minSidePanel,
                                                     DoorRenderLayer renderLayer,
                                                     PoseStack poseStack,
                                                     SubmitNodeCollector collector,
                                                     int packedLight) {
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        boolean widthOnX = facing.getAxis() == Direction.Axis.Z;
        Direction sourceDirection;
        int splitAxis;
        float splitPlane;
        if (widthOnX) {
            sourceDirection = minSidePanel ? Direction.EAST : Direction.WEST;
            splitAxis = 0;
            splitPlane = (float) (minSidePanel ? splitBounds.maxX : splitBounds.minX);
        } else {
            sourceDirection = minSidePanel ? Direction.SOUTH : Direction.NORTH;
            splitAxis = 2;
            splitPlane = (float) (minSidePanel ? splitBounds.maxZ : splitBounds.minZ);
        }
        if (!(level instanceof BlockAndTintGetter tintLevel)) return;

        RenderType renderType = renderTypeFor(renderLayer);
        long seed = state.getSeed(pos);
        List<BlockStateModelPart> parts = new ArrayList<>();
        Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(state)
            .collectParts(tintLevel, pos, state, RandomSource.create(seed), parts);
        List<BakedQuad> sideQuads = new ArrayList<>();
        for (BlockStateModelPart part : parts) {
            sideQuads.addAll(part.getQuads(sourceDirection));
        }
        // If no part has culled quads on that side, unculled quads are tried.
        // emitMovedSplitEdgeQuads still keeps only those facing sourceDirection.
        if (sideQuads.isEmpty()) {
            for (BlockStateModelPart part : parts) {
                sideQuads.addAll(part.getQuads(null));
            }
        }
        collector.submitCustomGeometry(poseStack, renderType, (pose, vertexConsumer) ->
            emitMovedSplitEdgeQuads(sideQuads, sourceDirection, splitAxis, splitPlane, splitBounds,
                pose, vertexConsumer, packedLight, OverlayTexture.NO_OVERLAY));
    }

    /**
     * Overlay-taking clip, the same as the collector version but submitted through
     * MdrGeometrySubmitter with the caller's overlay.
     */
    private static void renderClippedInWorld(Level level,
                                             BlockState state,
                                             BlockPos pos,
                                             AABB clipBounds,
                                             DoorRenderLayer renderLayer,
                                             PoseStack poseStack,
                                             SubmitNodeCollector buffer,
                                             int packedLight,
                                             int packedOverlay) {
        if (!(level instanceof BlockAndTintGetter tintLevel)) return;

        RenderType renderType = renderTypeFor(renderLayer);
        long seed = state.getSeed(pos);
        List<BlockStateModelPart> parts = new ArrayList<>();
        Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(state)
            .collectParts(tintLevel, pos, state, RandomSource.create(seed), parts);
        MdrGeometrySubmitter.submit(buffer, poseStack, renderType, (pose, vertexConsumer) -> {
            emitClippedModelParts(parts, null, clipBounds, pose,
                vertexConsumer, packedLight, packedOverlay);
            for (Direction direction : Direction.values()) {
                emitClippedModelParts(parts, direction, clipBounds, pose,
                    vertexConsumer, packedLight, packedOverlay);
            }
        });
    }

    /**
     * Overlay-taking cut-edge twin, submitted through MdrGeometrySubmitter with the caller's
     * overlay.
     */
    private static void renderReusedSplitEdgeInWorld(Level level,
                                                     BlockState state,
                                                     BlockPos pos,
                                                     AABB splitBounds,
                                                     boolean minSidePanel,
                                                     DoorRenderLayer renderLayer,
                                                     PoseStack poseStack,
                                                     SubmitNodeCollector buffer,
                                                     int packedLight,
                                                     int packedOverlay) {
        Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        boolean widthOnX = facing.getAxis() == Direction.Axis.Z;
        Direction sourceDirection;
        int splitAxis;
        float splitPlane;
        if (widthOnX) {
            sourceDirection = minSidePanel ? Direction.EAST : Direction.WEST;
            splitAxis = 0;
            splitPlane = (float) (minSidePanel ? splitBounds.maxX : splitBounds.minX);
        } else {
            sourceDirection = minSidePanel ? Direction.SOUTH : Direction.NORTH;
            splitAxis = 2;
            splitPlane = (float) (minSidePanel ? splitBounds.maxZ : splitBounds.minZ);
        }
        if (!(level instanceof BlockAndTintGetter tintLevel)) return;

        RenderType renderType = renderTypeFor(renderLayer);
        long seed = state.getSeed(pos);
        List<BlockStateModelPart> parts = new ArrayList<>();
        Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(state)
            .collectParts(tintLevel, pos, state, RandomSource.create(seed), parts);
        List<BakedQuad> sideQuads = new ArrayList<>();
        for (BlockStateModelPart part : parts) {
            sideQuads.addAll(part.getQuads(sourceDirection));
        }
        // Fall back to the unculled quads when no part has quads on the source side.
        if (sideQuads.isEmpty()) {
            for (BlockStateModelPart part : parts) {
                sideQuads.addAll(part.getQuads(null));
            }
        }
        MdrGeometrySubmitter.submit(buffer, poseStack, renderType, (pose, vertexConsumer) ->
            emitMovedSplitEdgeQuads(sideQuads, sourceDirection, splitAxis, splitPlane, splitBounds,
                pose, vertexConsumer, packedLight, packedOverlay));
    }

    /**
     * Emits every part's quads for one cull direction, or its unculled quads when direction is
     * null.
     */
    private static void emitClippedModelParts(List<BlockStateModelPart> parts,
                                              @Nullable Direction direction,
                                              AABB clipBounds,
                                              PoseStack.Pose pose,
                                              VertexConsumer vertexConsumer,
                                              int packedLight,
                                              int packedOverlay) {
        for (BlockStateModelPart part : parts) {
            emitClippedQuads(part.getQuads(direction), clipBounds, pose, vertexConsumer, packedLight, packedOverlay);
        }
    }

    /**
     * Null or empty quad lists are skipped.
     */
    private static void emitClippedQuads(List<BakedQuad> quads,
                                         AABB clipBounds,
                                         PoseStack.Pose pose,
                                         VertexConsumer vertexConsumer,
                                         int packedLight,
                                         int packedOverlay) {
        if (quads == null || quads.isEmpty()) return;
        for (BakedQuad quad : quads) {
            emitClippedQuad(quad, clipBounds, pose, vertexConsumer, packedLight, packedOverlay);
        }
    }

    /**
     * Clips one quad against the six faces of clipBounds in turn, in the Sutherland–Hodgman
     * manner, and emits what remains. Fewer than three vertices means the quad lay outside, and
     * nothing is drawn. Four vertices are emitted as a quad; any other count is fanned.
     */
    private static void emitClippedQuad(BakedQuad quad,
                                        AABB clipBounds,
                                        PoseStack.Pose pose,
                                        VertexConsumer vertexConsumer,
                                        int packedLight,
                                        int packedOverlay) {
        ModelVertex[] vertices = readVertices(quad);
        List<ModelVertex> clipped = Arrays.asList(vertices);

        clipped = clipPolygon(clipped, 0, (float) clipBounds.minX, true);
        clipped = clipPolygon(clipped, 0, (float) clipBounds.maxX, false);
        clipped = clipPolygon(clipped, 1, (float) clipBounds.minY, true);
        clipped = clipPolygon(clipped, 1, (float) clipBounds.maxY, false);
        clipped = clipPolygon(clipped, 2, (float) clipBounds.minZ, true);
        clipped = clipPolygon(clipped, 2, (float) clipBounds.maxZ, false);

        if (clipped.size() < 3) return;

        // Every output vertex uses the original quad's face direction as its normal; clipping
        // keeps the polygon in that plane.
        Direction normal = vertices[0].normal();
        float normalX = normal.getStepX();
        float normalY = normal.getStepY();
        float normalZ = normal.getStepZ();
        if (clipped.size() == 4) {
            emitClippedVertex(clipped.get(0), pose, vertexConsumer, packedLight, packedOverlay,
                normalX, normalY, normalZ);
            emitClippedVertex(clipped.get(1), pose, vertexConsumer, packedLight, packedOverlay,
                normalX, normalY, normalZ);
            emitClippedVertex(clipped.get(2), pose, vertexConsumer, packedLight, packedOverlay,
                normalX, normalY, normalZ);
            emitClippedVertex(clipped.get(3), pose, vertexConsumer, packedLight, packedOverlay,
                normalX, normalY, normalZ);
            return;
        }

        // Fan the clipped polygon into degenerate quads (last vertex repeated)
        // so the output stays in quad form.
        for (int i = 1; i < clipped.size() - 1; i++) {
            // A pentagon gives three quads: (0,1,2,2), (0,2,3,3) and (0,3,4,4). A triangle gives
            // one quad.
            emitClippedVertex(clipped.getFirst(), pose, vertexConsumer, packedLight, packedOverlay,
                normalX, normalY, normalZ);
            emitClippedVertex(clipped.get(i), pose, vertexConsumer, packedLight, packedOverlay,
                normalX, normalY, normalZ);
            emitClippedVertex(clipped.get(i + 1), pose, vertexConsumer, packedLight, packedOverlay,
                normalX, normalY, normalZ);
            emitClippedVertex(clipped.get(i + 1), pose, vertexConsumer, packedLight, packedOverlay,
                normalX, normalY, normalZ);
        }
    }

    /**
     * One clipping pass against a single plane on an axis (0 x, 1 y, 2 z), keeping the >= side
     * when keepGreater and the <= side otherwise. Each edge from previous to current, starting
     * with the closing edge from the last vertex, adds the crossing point when the sides differ
     * and adds current when it is inside. A quad with x values 0,1,1,0 clipped to x <= 0.5 yields
     * v0, the v0-v1 midpoint, the v2-v3 midpoint, then v3.
     */
    private static List<ModelVertex> clipPolygon(List<ModelVertex> input,
                                                 int axis,
                                                 float plane,
                                                 boolean keepGreater) {
        if (input.isEmpty()) return input;
        List<ModelVertex> output = new ArrayList<>();
        ModelVertex previous = input.getLast();
        boolean previousInside = insideClipPlane(previous, axis, plane, keepGreater);
        for (ModelVertex current : input) {
            boolean currentInside = insideClipPlane(current, axis, plane, keepGreater);
            if (currentInside != previousInside) {
                output.add(interpolateToPlane(previous, current, axis, plane));
            }
            if (currentInside) {
                output.add(current);
            }
            previous = current;
            previousInside = currentInside;
        }
        return output;
    }

    /**
     * A 1e-5 tolerance keeps vertices that lie on the plane, so a quad on the face of a unit cube
     * passes the 0..1 box unchanged.
     */
    private static boolean insideClipPlane(ModelVertex vertex,
                                           int axis,
                                           float plane,
                                           boolean keepGreater) {
        float value = coordinate(vertex, axis);
        return keepGreater ? value >= plane - 1.0e-5f : value <= plane + 1.0e-5f;
    }

    /**
     * Interpolates position and UV linearly at t = (plane - from) / (to - from); from x 0 to x 1
     * with plane 0.5 gives t 0.5. A near-zero range gives t 0, which returns a copy of from. The
     * normal is taken from from.
     */
    private static ModelVertex interpolateToPlane(ModelVertex from,
                                                  ModelVertex to,
                                                  int axis,
                                                  float plane) {
        float fromValue = coordinate(from, axis);
        float toValue = coordinate(to, axis);
        float range = toValue - fromValue;
        float t = Math.abs(range) < 1.0e-5f ? 0.0f : (plane - fromValue) / range;
        return new ModelVertex(
            lerp(from.x(), to.x(), t),
            lerp(from.y(), to.y(), t),
            lerp(from.z(), to.z(), t),
            lerp(from.u(), to.u(), t),
            lerp(from.v(), to.v(), t),
            from.normal()
        );
    }

    private static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }

    /**
     * Moves each qualifying source face onto the split plane by overwriting its split-axis
     * coordinate. It keeps the face only if all four moved corners stay within splitBounds (1e-3
     * tolerance), then emits it twice: once with the source normal, and once with reversed winding
     * and the opposite normal, so the cut has a face on both sides.
     */
    private static void emitMovedSplitEdgeQuads(List<BakedQuad> quads,
                                                Direction edgeDirection,
                                                int splitAxis,
                                                float splitPlane,
                                                AABB splitBounds,
                                                PoseStack.Pose pose,
                                                VertexConsumer vertexConsumer,
                                                int packedLight,
                                                int packedOverlay) {
        if (quads == null || quads.isEmpty()) return;
        for (BakedQuad quad : quads) {
            ModelVertex[] vertices = readVertices(quad);
            if (!quadCanRepresentSplitEdge(vertices, splitAxis, edgeDirection)) continue;

            float[] xs = new float[4];
            float[] ys = new float[4];
            float[] zs = new float[4];
            boolean inside = true;
            for (int i = 0; i < 4; i++) {
                ModelVertex vertex = vertices[i];
                xs[i] = splitAxis == 0 ? splitPlane : vertex.x();
                ys[i] = vertex.y();
                zs[i] = splitAxis == 2 ? splitPlane : vertex.z();
                inside &= insideSplitEdgeBounds(xs[i], ys[i], zs[i], splitBounds);
            }
            if (!inside) continue;

            emitSplitEdgeQuad(vertices, xs, ys, zs, edgeDirection, false,
                pose, vertexConsumer, packedLight, packedOverlay);
            emitSplitEdgeQuad(vertices, xs, ys, zs, edgeDirection.getOpposite(), true,
                pose, vertexConsumer, packedLight, packedOverlay);
        }
    }

    /**
     * reverse walks the vertices from 3 down to 0, flipping the winding while each position keeps
     * its own UV. Light is split into its low and high 16 bits for setUv2, as Minecraft packs
     * block and sky light.
     */
    private static void emitSplitEdgeQuad(ModelVertex[] vertices,
                                          float[] xs,
                                          float[] ys,
                                          float[] zs,
                                          Direction normal,
                                          boolean reverse,
                                          PoseStack.Pose pose,
                                          VertexConsumer vertexConsumer,
                                          int packedLight,
                                          int packedOverlay) {
        for (int i = 0; i < 4; i++) {
            int vertexIndex = reverse ? 3 - i : i;
            ModelVertex vertex = vertices[vertexIndex];
            vertexConsumer.addVertex(pose.pose(), xs[vertexIndex], ys[vertexIndex], zs[vertexIndex])
                .setColor(0xFF, 0xFF, 0xFF, 0xFF)
                .setUv(vertex.u(), vertex.v())
                .setOverlay(packedOverlay)
                .setUv2(packedLight & 0xFFFF, packedLight >> 16)
                .setNormal(pose, normal.getStepX(), normal.getStepY(), normal.getStepZ());
        }
    }

    /**
     * A source quad qualifies only if it has four vertices, faces edgeDirection, and is flat on
     * the split axis (spread under 1e-3). A slanted or differently facing quad is never flattened
     * onto the cut.
     */
    private static boolean quadCanRepresentSplitEdge(ModelVertex[] vertices,
                                                     int splitAxis,
                                                     Direction edgeDirection) {
        if (vertices == null || vertices.length != 4) return false;
        Direction normal = vertices[0].normal();
        if (normal != edgeDirection) {
            return false;
        }

        // Only faces that lie flat along the split axis can be moved onto the cut.
        return max(vertices, splitAxis) - min(vertices, splitAxis) < 1.0e-3f;
    }

    /**
     * Inclusive box test, widened by 1e-3 on every side.
     */
    private static boolean insideSplitEdgeBounds(float x,
                                                 float y,
                                                 float z,
                                                 AABB splitBounds) {
        return x >= splitBounds.minX - 1.0e-3f && x <= splitBounds.maxX + 1.0e-3f
            && y >= splitBounds.minY - 1.0e-3f && y <= splitBounds.maxY + 1.0e-3f
            && z >= splitBounds.minZ - 1.0e-3f && z <= splitBounds.maxZ + 1.0e-3f;
    }

    /**
     * Draws the cap for a separated split-vertical half: one face-up quad and one face-down quad
     * at the exposed height, covering the x and z span of bounds. UVs run in 1/16 texture units,
     * so a NORTH slab (x 0..1, z 0.8125..1) maps to u 0..16 and v 0..3. Nothing is drawn when no
     * sprite is found.
     */
    private static void renderGeneratedExternalSplitUpDownCap(Level level,
                                                              BlockState state,
                                                              BlockPos pos,
                                                              AABB bounds,
                                                              Direction exposedFace,
                                                              DoorRenderLayer renderLayer,
                                                              PoseStack poseStack,
                                                              SubmitNodeCollector collector,
                                                              int packedLight) {
        RenderType renderType = renderTypeFor(renderLayer);
        TextureAtlasSprite sprite = externalMainSprite(level, state, pos);
        if (sprite == null) return;

        float minX = (float) bounds.minX;
        float maxX = (float) bounds.maxX;
        float minZ = (float) bounds.minZ;
        float maxZ = (float) bounds.maxZ;
        // UP caps sit at the slab's top (maxY) and DOWN caps at its bottom (minY).
        float y = exposedFace == Direction.UP ? (float) bounds.maxY : (float) bounds.minY;

        collector.submitCustomGeometry(poseStack, renderType, (pose, vertexConsumer) -> {
            // Both orientations are always emitted. Only which one comes first depends on
            // exposedFace.
            if (exposedFace == Direction.UP) {
                emitHorizontalCap(sprite, Direction.UP, minX, y, maxZ, maxX, y, maxZ,
                    maxX, y, minZ, minX, y, minZ,
                    0.0f, 0.0f, (maxX - minX) * 16.0f, (maxZ - minZ) * 16.0f,
                    pose, vertexConsumer, packedLight, OverlayTexture.NO_OVERLAY);
                emitHorizontalCap(sprite, Direction.DOWN, minX, y, minZ, maxX, y, minZ,
                    maxX, y, maxZ, minX, y, maxZ,
                    0.0f, 0.0f, (maxX - minX) * 16.0f, (maxZ - minZ) * 16.0f,
                    pose, vertexConsumer, packedLight, OverlayTexture.NO_OVERLAY);
            } else {
                emitHorizontalCap(sprite, Direction.DOWN, minX, y, minZ, maxX, y, minZ,
                    maxX, y, maxZ, minX, y, maxZ,
                    0.0f, 0.0f, (maxX - minX) * 16.0f, (maxZ - minZ) * 16.0f,
                    pose, vertexConsumer, packedLight, OverlayTexture.NO_OVERLAY);
                emitHorizontalCap(sprite, Direction.UP, minX, y, maxZ, maxX, y, maxZ,
                    maxX, y, minZ, minX, y, minZ,
                    0.0f, 0.0f, (maxX - minX) * 16.0f, (maxZ - minZ) * 16.0f,
                    pose, vertexConsumer, packedLight, OverlayTexture.NO_OVERLAY);
            }
        });
    }

    /**
     * Takes the sprite from a part's particle material: the first part with quads on WEST, then
     * EAST, NORTH and SOUTH, then any part with unculled quads. Returns null for a level that is
     * not a BlockAndTintGetter, or for a model with none of those quads.
     */
    private static @Nullable TextureAtlasSprite externalMainSprite(Level level, BlockState state, BlockPos pos) {
        if (!(level instanceof BlockAndTintGetter tintLevel)) return null;

        long seed = state.getSeed(pos);
        List<BlockStateModelPart> parts = new ArrayList<>();
        Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(state)
            .collectParts(tintLevel, pos, state, RandomSource.create(seed), parts);

        Direction[] preferredDirections = {Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH};
        for (Direction direction : preferredDirections) {
            for (BlockStateModelPart part : parts) {
                if (!part.getQuads(direction).isEmpty()) {
                    return part.particleMaterial().sprite();
                }
            }
        }
        for (BlockStateModelPart part : parts) {
            if (!part.getQuads(null).isEmpty()) {
                return part.particleMaterial().sprite();
            }
        }
        return null;
    }

    /**
     * Emits the four corners in the order given, with UV corners (u0,v1), (u1,v1), (u1,v0) and
     * (u0,v0).
     */
    private static void emitHorizontalCap(TextureAtlasSprite sprite,
                                          Direction normal,
                                          float x0, float y0, float z0,
                                          float x1, float y1, float z1,
                                          float x2, float y2, float z2,
                                          float x3, float y3, float z3,
                                          float u0, float v0, float u1, float v1,
                                          PoseStack.Pose pose,
                                          VertexConsumer vertexConsumer,
                                          int packedLight,
                                          int packedOverlay) {
        emitCapVertex(sprite, pose, vertexConsumer, packedLight, packedOverlay,
            normal, x0, y0, z0, u0, v1);
        emitCapVertex(sprite, pose, vertexConsumer, packedLight, packedOverlay,
            normal, x1, y1, z1, u1, v1);
        emitCapVertex(sprite, pose, vertexConsumer, packedLight, packedOverlay,
            normal, x2, y2, z2, u1, v0);
        emitCapVertex(sprite, pose, vertexConsumer, packedLight, packedOverlay,
            normal, x3, y3, z3, u0, v0);
    }

    /**
     * Sprite-local UVs go through RotatingDoorBlockEntityRenderer.atlasU and atlasV before being
     * written. Color is opaque white.
     */
    private static void emitCapVertex(TextureAtlasSprite sprite,
                                      PoseStack.Pose pose,
                                      VertexConsumer vertexConsumer,
                                      int packedLight,
                                      int packedOverlay,
                                      Direction normal,
                                      float x, float y, float z,
                                      float u, float v) {
        vertexConsumer.addVertex(pose.pose(), x, y, z)
            .setColor(0xFF, 0xFF, 0xFF, 0xFF)
            .setUv(RotatingDoorBlockEntityRenderer.atlasU(sprite, u), RotatingDoorBlockEntityRenderer.atlasV(sprite, v))
            .setOverlay(packedOverlay)
            .setUv2(packedLight & 0xFFFF, packedLight >> 16)
            .setNormal(pose, normal.getStepX(), normal.getStepY(), normal.getStepZ());
    }

    /**
     * The UVs read from the baked quad are written unchanged, with opaque white color and the
     * normal shared by the clipped polygon.
     */
    private static void emitClippedVertex(ModelVertex vertex,
                                          PoseStack.Pose pose,
                                          VertexConsumer vertexConsumer,
                                          int packedLight,
                                          int packedOverlay,
                                          float normalX,
                                          float normalY,
                                          float normalZ) {
        vertexConsumer.addVertex(pose.pose(), vertex.x(), vertex.y(), vertex.z())
            .setColor(0xFF, 0xFF, 0xFF, 0xFF)
            .setUv(vertex.u(), vertex.v())
            .setOverlay(packedOverlay)
            .setUv2(packedLight & 0xFFFF, packedLight >> 16)
            .setNormal(pose, normalX, normalY, normalZ);
    }

    /**
     * One corner of a baked quad, carrying the quad's face direction as its normal.
     */
    private record ModelVertex(float x, float y, float z, float u, float v, Direction normal) {
    }

    /**
     * Reads exactly four corners. packedUV holds the bits of u's float in its upper 32 bits and
     * the bits of v's float in its lower 32 bits.
     */
    private static ModelVertex[] readVertices(BakedQuad quad) {
        ModelVertex[] vertices = new ModelVertex[4];
        Direction normal = quad.direction();
        for (int i = 0; i < 4; i++) {
            Vector3fc position = quad.position(i);
            long packedUv = quad.packedUV(i);
            vertices[i] = new ModelVertex(
                position.x(),
                position.y(),
                position.z(),
                Float.intBitsToFloat((int) (packedUv >>> 32)),
                Float.intBitsToFloat((int) packedUv),
                normal
            );
        }
        return vertices;
    }

    /**
     * Smallest coordinate on the axis. It starts at positive infinity so that any finite value
     * replaces it.
     */
    private static float min(ModelVertex[] vertices, int axis) {
        float value = Float.POSITIVE_INFINITY;
        for (ModelVertex vertex : vertices) {
            value = Math.min(value, coordinate(vertex, axis));
        }
        return value;
    }

    /**
     * Largest coordinate on the axis, starting from negative infinity.
     */
    private static float max(ModelVertex[] vertices, int axis) {
        float value = Float.NEGATIVE_INFINITY;
        for (ModelVertex vertex : vertices) {
            value = Math.max(value, coordinate(vertex, axis));
        }
        return value;
    }

    private static float coordinate(ModelVertex vertex, int axis) {
        return coordinate(vertex.x(), vertex.y(), vertex.z(), axis);
    }

    /**
     * Axis 0 is x, 1 is y, and any other value is z.
     */
    private static float coordinate(float x, float y, float z, int axis) {
        return switch (axis) {
            case 0 -> x;
            case 1 -> y;
            default -> z;
        };
    }

    /**
     * Full-block draw for the overlay-taking path. It reuses the clipper with a unit cube, so
     * geometry inside the block passes whole and anything beyond it is trimmed.
     */
    private static void renderInWorld(Level level,
                                      BlockState state,
                                      BlockPos pos,
                                      DoorRenderLayer renderLayer,
                                      PoseStack poseStack,
                                      SubmitNodeCollector buffer,
                                      int packedLight,
                                      int packedOverlay) {
        renderClippedInWorld(level, state, pos, new AABB(0.0, 0.0, 0.0, 1.0, 1.0, 1.0),
            renderLayer, poseStack, buffer, packedLight, packedOverlay);
    }

    /**
     * Collector-path full draw. It submits the collected parts as a block model with no tint
     * layers and no overlay; an empty part list submits nothing.
     */
    private static void renderInWorld(Level level, BlockState state, BlockPos pos,
                                      DoorRenderLayer renderLayer,
                                      PoseStack poseStack, SubmitNodeCollector collector, int packedLight) {
        if (!(level instanceof BlockAndTintGetter tintLevel)) return;
        List<BlockStateModelPart> parts = new ArrayList<>();
        Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(state)
            .collectParts(tintLevel, pos, state, RandomSource.create(state.getSeed(pos)), parts);
        if (parts.isEmpty()) return;
        collector.submitBlockModel(poseStack, renderTypeFor(renderLayer), parts, NO_TINT_LAYERS,
            packedLight, OverlayTexture.NO_OVERLAY, 0);
    }

    /**
     * Drawn models are always the closed variant, and the open look comes from offsets and
     * transforms. States without OPEN are returned as they are.
     */
    private static BlockState forceClosed(BlockState state) {
        return state.hasProperty(BlockStateProperties.OPEN)
            ? state.setValue(BlockStateProperties.OPEN, false)
            : state;
    }

    /**
     * Without settings, the real state is drawn. Otherwise an external visual state, when present,
     * takes precedence over the appearance applied to the state.
     */
    private static BlockState visualState(BlockState state, @Nullable DoorFactorySettings factorySettings) {
        if (factorySettings == null) {
            return state;
        }
        return factorySettings.externalVisualState(state)
            .orElseGet(() -> factorySettings.appearance().applyToState(state, false));
    }

    /**
     * A resolved external appearance always draws as CUTOUT. Otherwise the block descriptor's
     * layer, or the appearance's layer, is used.
     */
    private static DoorRenderLayer renderLayerFor(SlidingDoorBlock doorBlock, @Nullable DoorFactorySettings factorySettings) {
        if (factorySettings != null && factorySettings.hasResolvedExternalAppearance()) {
            return DoorRenderLayer.CUTOUT;
        }
        return factorySettings == null
                ? doorBlock.descriptor().renderLayer()
                : factorySettings.appearance().renderLayer(false);
    }

    /**
     * TRANSLUCENT maps to the translucent moving-block type. Every other layer uses the cutout
     * moving-block type.
     */
    private static RenderType renderTypeFor(DoorRenderLayer renderLayer) {
        return renderLayer == DoorRenderLayer.TRANSLUCENT
            ? RenderTypes.translucentMovingBlock()
            : RenderTypes.cutoutMovingBlock();
    }

    /**
     * Empty tint-layer array passed to submitBlockModel by the collector-path renderInWorld.
     */
    private static final int[] NO_TINT_LAYERS = new int[0];

    /**
     * Per-frame snapshot filled by extractRenderState and read by submit. The light coordinates
     * come from the inherited BlockEntityRenderState. All of its own fields stay null or zero when
     * the door fails validation.
     */
    public static final class SlidingDoorRenderState extends BlockEntityRenderState {
        private Level level;
        private BlockState lower;
        private BlockState upper;
        private BlockPos lowerPos;
        private BlockPos upperPos;
        private SlidingDoorBlock doorBlock;
        /**
         * May be null for doors without factory settings; every helper that receives it accepts
         * null.
         */
        private DoorFactorySettings factorySettings;
        private float slide;
        private float partialTick;

        /**
         * Resets every field, so a rejected door leaves submit nothing to draw.
         */
        private void clear() {
            this.level = null;
            this.lower = null;
            this.upper = null;
            this.lowerPos = null;
            this.upperPos = null;
            this.doorBlock = null;
            this.factorySettings = null;
            this.slide = 0.0f;
            this.partialTick = 0.0f;
        }
    }
}
