/*
 * Builds Door Factory door halves as textured box geometry and submits it to a SubmitNodeCollector
 * through MdrGeometrySubmitter. The public sliding, split, curtain, rotating, dissolve and item
 * entry points all funnel into the renderHalf overloads. Those overloads resolve the frame, top
 * and bottom materials into sprites, tints and translucency, pick a render type, and submit
 * lambdas that call renderHalfGeometry. That geometry is either one texture-donor box with
 * per-face UVs, or three frame boxes plus an inset panel. Each box is clipped, optionally split
 * into dissolve cells, and written vertex by vertex, with CurtainDeformer moving horizontal
 * coordinates. The thread-local DELAYED_MATERIAL_PASS flag, set by withDelayedMaterialPass,
 * decides which materials shouldRenderCollectorMaterial lets through on the current thread.
 */
package dev.callazo.malisisdoorsreborn.client.render.door;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.callazo.malisisdoorsreborn.client.render.MdrGeometrySubmitter;
import dev.callazo.malisisdoorsreborn.client.render.MdrRenderColours;
import dev.callazo.malisisdoorsreborn.door.DoorRenderLayer;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMaterialProfile;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Renders Door Factory custom doors as box geometry built from the configured frame and panel materials.
 */
public final class CustomFactoryDoorRenderer
{
    /**
     * Two pixels in block units. renderHalfGeometry caps it at 45% of the box width, so narrow
     * boxes get thinner stiles.
     */
    private static final float FRAME_WIDTH = 2.0F / 16.0F;
    /**
     * Fraction of the box depth trimmed from each face of the panel. With a 3/16-deep door the
     * panel spans 0.6 × 3/16 = 1.8/16 in the middle, recessed 0.6/16 from each side of the frame.
     */
    private static final float PANEL_DEPTH_INSET_RATIO = 0.20F;
    /**
     * Width a curtain folds into. foldedValue maps the 0..1 span of the door onto a strip of this
     * width at one edge.
     */
    private static final float CURTAIN_FOLDED_WIDTH = 3.0F / 16.0F;
    /**
     * Lower V bound, in sprite pixels, of the band that texture-donor top and bottom faces sample
     * from when textureDonorEdges is true. Without edges they sample the full 0..16 range.
     */
    private static final float TEXTURE_DONOR_EDGE_V_MIN = 3.0F;
    /**
     * Upper V bound of that band. Interpolating between the two bounds maps the full depth of a
     * face onto three pixel rows.
     */
    private static final float TEXTURE_DONOR_EDGE_V_MAX = 6.0F;
    /**
     * Distance in blocks that texture-donor edge faces are moved toward the box interior. They sit
     * just inside the outline instead of on the same plane as the main faces.
     */
    private static final float TEXTURE_DONOR_GEOMETRY_INSET = 0.001F;
    /**
     * Atlas that blockSprite looks sprites up in. getAtlasOrThrow throws if no atlas is registered
     * under this id.
     */
    private static final Identifier BLOCK_ATLAS_ID = Identifier.withDefaultNamespace("blocks");
    /**
     * Per-thread pass flag. Only withDelayedMaterialPass sets it to TRUE; null or any other value
     * means a normal pass. Keeping it thread-local stops one thread's delayed pass from filtering
     * another thread's rendering.
     */
    private static final ThreadLocal<Boolean> DELAYED_MATERIAL_PASS = new ThreadLocal<>();

    /**
     * Static helpers only, so instances are never created.
     */
    private CustomFactoryDoorRenderer() {}

    /** Runs the action so that only materials needing the transparent queue are submitted. */
    public static void withDelayedMaterialPass(Runnable action)
    {
        // The earlier value is kept so that nested calls restore the outer pass state instead of
        // clearing it.
        Boolean previous = DELAYED_MATERIAL_PASS.get();
        DELAYED_MATERIAL_PASS.set(Boolean.TRUE);
        try
        {
            action.run();
        }
        finally
        {
            // The finally block restores the state even if the action throws. With no outer pass
            // the entry is removed, so the thread keeps no leftover flag; otherwise the outer
            // value goes back.
            if (previous == null)
            {
                DELAYED_MATERIAL_PASS.remove();
            }
            else
            {
                DELAYED_MATERIAL_PASS.set(previous);
            }
        }
    }

    /**
     * Closed-position sliding half. Bounds come from closedBoundsFor, and the path uses NO_OVERLAY
     * and splits transparent materials.
     */
    public static void renderSlidingHalf(Level level, BlockState state, BlockPos pos, DoorFactorySettings settings,
        PoseStack poseStack, SubmitNodeCollector collector, int packedLight)
    {
        renderSlidingHalf(level, state, pos, closedBoundsFor(state), settings, poseStack, collector,
            packedLight);
    }

    /**
     * Same as the closed variant but with caller-supplied bounds, for example a half that has
     * already slid partway.
     */
    public static void renderSlidingHalf(Level level, BlockState state, BlockPos pos, AABB bounds,
        DoorFactorySettings settings, PoseStack poseStack, SubmitNodeCollector collector, int packedLight)
    {
        renderHalf(level, pos, bounds, state, settings, poseStack, collector, packedLight);
    }

    /** Renders a sliding half restricted to the given clip bounds. */
    public static void renderSlidingSplitHalf(Level level, BlockState state, BlockPos pos, AABB clipBounds,
        DoorFactorySettings settings, PoseStack poseStack, SubmitNodeCollector collector, int packedLight)
    {
        // The geometry is built from the closed bounds and every box is intersected with
        // clipBounds. Parts outside the clip are dropped, and the UVs stay those of the unclipped
        // box.
        renderHalf(level, pos, closedBoundsFor(state), state, settings, poseStack, collector, packedLight,
            null, null, clipBounds);
    }

    /**
     * The overlay variants go to the renderHalf overloads that take packedOverlay. Those never
     * split transparent materials outside a delayed pass.
     */
    public static void renderSlidingHalf(Level level, BlockState state, BlockPos pos, DoorFactorySettings settings,
        PoseStack poseStack, SubmitNodeCollector buffer, int packedLight, int packedOverlay)
    {
        renderSlidingHalf(level, state, pos, closedBoundsFor(state), settings, poseStack, buffer, packedLight,
            packedOverlay);
    }

    /**
     * Caller bounds plus an explicit overlay; no deformer and no dissolve mask.
     */
    public static void renderSlidingHalf(Level level, BlockState state, BlockPos pos, AABB bounds,
        DoorFactorySettings settings, PoseStack poseStack, SubmitNodeCollector buffer, int packedLight,
        int packedOverlay)
    {
        renderHalf(level, pos, bounds, state, settings, poseStack, buffer, packedLight, packedOverlay, null, null);
    }

    /**
     * Overlay form of the split half: closed bounds clipped to clipBounds.
     */
    public static void renderSlidingSplitHalf(Level level, BlockState state, BlockPos pos, AABB clipBounds,
        DoorFactorySettings settings, PoseStack poseStack, SubmitNodeCollector buffer, int packedLight,
        int packedOverlay)
    {
        renderHalf(level, pos, closedBoundsFor(state), state, settings, poseStack, buffer, packedLight,
            packedOverlay, null, null, clipBounds);
    }

    /**
     * The curtain half uses closed bounds and a CurtainDeformer. The deformer moves vertices along
     * the door's width axis according to progress and which half is drawn.
     */
    public static void renderCurtainSlidingHalf(Level level, BlockState state, BlockPos pos,
        DoorFactorySettings settings, float progress, boolean upperHalf, PoseStack poseStack,
        SubmitNodeCollector collector, int packedLight)
    {
        renderCurtainHalf(level, pos, closedBoundsFor(state), state, settings, progress, upperHalf, poseStack,
            collector, packedLight);
    }

    /**
     * Overlay form of the curtain half; the deformer is built the same way.
     */
    public static void renderCurtainSlidingHalf(Level level, BlockState state, BlockPos pos,
        DoorFactorySettings settings, float progress, boolean upperHalf, PoseStack poseStack,
        SubmitNodeCollector buffer, int packedLight, int packedOverlay)
    {
        renderCurtainHalf(level, pos, closedBoundsFor(state), state, settings, progress, upperHalf, poseStack,
            buffer, packedLight, packedOverlay);
    }

    /**
     * Takes the same path as a sliding half with caller bounds. Any rotation has to come from the
     * caller's poseStack, because nothing here rotates.
     */
    public static void renderRotatingHalf(Level level, BlockState state, BlockPos pos, AABB bounds,
        DoorFactorySettings settings, PoseStack poseStack, SubmitNodeCollector collector, int packedLight)
    {
        renderHalf(level, pos, bounds, state, settings, poseStack, collector, packedLight);
    }

    /**
     * Overlay form of the rotating half; neither a deformer nor a mask is applied.
     */
    public static void renderRotatingHalf(Level level, BlockState state, BlockPos pos, AABB bounds,
        DoorFactorySettings settings, PoseStack poseStack, SubmitNodeCollector buffer, int packedLight,
        int packedOverlay)
    {
        renderHalf(level, pos, bounds, state, settings, poseStack, buffer, packedLight, packedOverlay, null, null);
    }

    /** Renders a rotating half split into cells, emitting only those the dissolve mask keeps visible. */
    static void renderRotatingHalfDissolve(Level level, BlockState state, BlockPos pos, AABB bounds,
        DoorFactorySettings settings, DoorVisibilityMask dissolveMask, PoseStack poseStack,
        SubmitNodeCollector collector, int packedLight)
    {
        // No deformer is passed. A non-null mask makes renderTypeFor choose cutout for non-donor
        // materials, and every box goes through the dissolve cell emitters.
        renderHalf(level, pos, bounds, state, settings, poseStack, collector, packedLight, null,
            dissolveMask);
    }

    private static void renderCurtainHalf(@Nullable Level level, BlockPos pos, AABB bounds, BlockState doorState,
        DoorFactorySettings settings, float progress, boolean upperHalf, PoseStack poseStack,
        SubmitNodeCollector collector, int packedLight)
    {
        // A new deformer is created per call, so its progress and half are fixed for every vertex
        // this submission emits.
        renderHalf(level, pos, bounds, doorState, settings, poseStack, collector, packedLight,
            new CurtainDeformer(doorState, progress, upperHalf), null);
    }

    private static void renderCurtainHalf(@Nullable Level level, BlockPos pos, AABB bounds, BlockState doorState,
        DoorFactorySettings settings, float progress, boolean upperHalf, PoseStack poseStack,
        SubmitNodeCollector buffer, int packedLight, int packedOverlay)
    {
        // Same construction as the collector-only curtain path, with the caller's overlay carried
        // through.
        renderHalf(level, pos, bounds, doorState, settings, poseStack, buffer, packedLight, packedOverlay,
            new CurtainDeformer(doorState, progress, upperHalf), null);
    }

    /** Render custom door item/icon preview. */
    public static void renderAppearanceItem(DoorFactorySettings settings, boolean rotatingOutput, PoseStack poseStack,
        SubmitNodeCollector collector, int packedLight)
    {
        // Null settings draw nothing.
        if (settings == null)
        {
            return;
        }

        // Both halves share facing and hinge, and only DoubleBlockHalf differs. The external
        // visual state, when present, replaces the appearance-derived state.
        BlockState lowerState = itemPreviewState(settings, rotatingOutput, DoubleBlockHalf.LOWER);
        BlockState upperState = itemPreviewState(settings, rotatingOutput, DoubleBlockHalf.UPPER);
        // An external appearance is always drawn cutout. Otherwise the appearance chooses the
        // layer according to whether the output is rotating.
        DoorRenderLayer renderLayer = settings.hasResolvedExternalAppearance()
            ? DoorRenderLayer.CUTOUT : settings.appearance().renderLayer(rotatingOutput);

        // The translate is applied before the scale, so it is in unscaled units. The scale halves
        // the two-block door to one block tall.
        poseStack.pushPose();
        poseStack.translate(0.25, 0.0, 0.40625);
        poseStack.scale(0.5F, 0.5F, 0.5F);
        // When no world is loaded, minecraft.level is null and modelParts returns an empty list,
        // so renderModelHalf then draws nothing.
        renderModelHalf(Minecraft.getInstance().level, BlockPos.ZERO, lowerState, renderLayer, poseStack, collector,
            packedLight);
        // The inner push keeps the upper half's offset from leaking past the second pop. The 1.0
        // offset is in scaled space, so it moves the upper half 0.5 blocks.
        poseStack.pushPose();
        poseStack.translate(0.0, 1.0, 0.0);
        renderModelHalf(Minecraft.getInstance().level, BlockPos.ZERO.above(), upperState, renderLayer, poseStack,
            collector, packedLight);
        poseStack.popPose();
        poseStack.popPose();
    }

    /**
     * Builds an oak-door state facing south with the preview hinge. If the settings expose an
     * external visual state for it, that wins; otherwise the appearance is applied to the oak-door
     * state.
     */
    private static BlockState itemPreviewState(DoorFactorySettings settings, boolean rotatingOutput,
        DoubleBlockHalf half)
    {
        BlockState previewState = Blocks.OAK_DOOR.defaultBlockState()
            .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH)
            .setValue(BlockStateProperties.DOOR_HINGE, itemPreviewHinge())
            .setValue(DoorBlock.HALF, half);
        return settings.externalVisualState(previewState)
            .orElseGet(() -> settings.appearance().applyToState(previewState, rotatingOutput));
    }

    /**
     * A single hinge choice shared by both preview paths, so the model preview and the box preview
     * mirror the same way.
     */
    private static DoorHingeSide itemPreviewHinge()
    {
        return DoorHingeSide.RIGHT;
    }

    /** Render custom door item/icon preview. */
    public static void renderItem(DoorFactorySettings settings, PoseStack poseStack, SubmitNodeCollector collector,
        int packedLight)
    {
        if (settings == null)
        {
            return;
        }

        // The level may be null here. Material lookup then falls back to the oak-planks sprite
        // with a white tint, because both it and minecraft.level are null.
        Minecraft minecraft = Minecraft.getInstance();
        Level level = minecraft.level;
        BlockPos pos = BlockPos.ZERO;
        // Only facing, hinge and half matter to the box builder. The oak-door block supplies the
        // property set.
        BlockState lowerState = Blocks.OAK_DOOR.defaultBlockState()
            .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH)
            .setValue(BlockStateProperties.DOOR_HINGE, itemPreviewHinge())
            .setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER);
        BlockState upperState = lowerState.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER);

        poseStack.pushPose();
        poseStack.translate(0.25, 0.0, 0.40625);
        poseStack.scale(0.5F, 0.5F, 0.5F);
        // Both boxes are 3/16 deep along Z, matching the SOUTH closed bounds. The upper half is
        // offset through its Y range, not the pose. With splitTransparentMaterials false, a normal
        // pass draws every material in one go.
        renderHalf(level, pos, new AABB(0.0, 0.0, 0.0, 1.0, 1.0, 3.0 / 16.0), lowerState, settings, poseStack,
            collector, packedLight, null, null, null, false);
        // Upper-half box from 1.0 to 2.0, so the frame rail lands at the top edge because
        // doorState is UPPER.
        renderHalf(level, pos, new AABB(0.0, 1.0, 0.0, 1.0, 2.0, 3.0 / 16.0), upperState, settings, poseStack,
            collector, packedLight, null, null, null, false);
        poseStack.popPose();
    }

    /**
     * Shortest form: no deformer, mask or clip, and transparent materials are split out.
     */
    private static void renderHalf(@Nullable Level level, BlockPos pos, AABB bounds, BlockState doorState,
        DoorFactorySettings settings, PoseStack poseStack, SubmitNodeCollector collector, int packedLight)
    {
        renderHalf(level, pos, bounds, doorState, settings, poseStack, collector, packedLight, null, null);
    }

    /**
     * Defaults to no clip and to splitting transparent materials.
     */
    private static void renderHalf(@Nullable Level level, BlockPos pos, AABB bounds, BlockState doorState,
        DoorFactorySettings settings, PoseStack poseStack, SubmitNodeCollector collector, int packedLight,
        @Nullable CurtainDeformer deformer, @Nullable DoorVisibilityMask dissolveMask)
    {
        // Delegates to the full collector form with a null clip and splitting on.
        renderHalf(level, pos, bounds, doorState, settings, poseStack, collector, packedLight, deformer,
            dissolveMask, null, true);
    }

    /**
     * Adds a clip box; transparent-material splitting still defaults to true.
     */
    private static void renderHalf(@Nullable Level level, BlockPos pos, AABB bounds, BlockState doorState,
        DoorFactorySettings settings, PoseStack poseStack, SubmitNodeCollector collector, int packedLight,
        @Nullable CurtainDeformer deformer, @Nullable DoorVisibilityMask dissolveMask, @Nullable AABB clipBounds)
    {
        renderHalf(level, pos, bounds, doorState, settings, poseStack, collector, packedLight, deformer,
            dissolveMask, clipBounds, true);
    }

    /**
     * Full collector path. It resolves materials once, then submits either one texture-donor batch
     * or separate frame and panel batches, each with its own render type.
     */
    private static void renderHalf(@Nullable Level level, BlockPos pos, AABB bounds, BlockState doorState,
        DoorFactorySettings settings, PoseStack poseStack, SubmitNodeCollector collector, int packedLight,
        @Nullable CurtainDeformer deformer, @Nullable DoorVisibilityMask dissolveMask, @Nullable AABB clipBounds,
        boolean splitTransparentMaterials)
    {
        // Null settings or bounds with zero or negative extent on any axis draw nothing, so no
        // degenerate faces are built.
        if (settings == null || bounds.maxX <= bounds.minX || bounds.maxY <= bounds.minY
            || bounds.maxZ <= bounds.minZ)
        {
            return;
        }

        // Frame materials fall back to oak planks and panel materials to glass when the id is
        // blank, unparsable or unregistered.
        DoorFactoryMaterialProfile profile = settings.materialProfile();
        MaterialSprite frameMaterial = materialSprite(level, pos, profile.frame(), Blocks.OAK_PLANKS);
        MaterialSprite top = materialSprite(level, pos, profile.topMaterial(), Blocks.GLASS);
        MaterialSprite bottom = materialSprite(level, pos, profile.bottomMaterial(), Blocks.GLASS);
        // When the external texture appearance is set, the whole half is drawn as one textured
        // slab and the frame/panel split is skipped.
        boolean textureDonor = settings.hasExternalTextureAppearance();
        // A state without the half property counts as lower.
        boolean upper = doorState.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
            && doorState.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER;

        if (textureDonor)
        {
            // The render type follows the half's own material, so a translucent top over an opaque
            // bottom gives the two halves different passes.
            MaterialSprite halfTexture = upper ? top : bottom;
            // Frame and panel flags are both true, but the donor branch of renderHalfGeometry
            // ignores them and builds a single box.
            MdrGeometrySubmitter.submit(collector, poseStack,
                renderTypeFor(halfTexture, dissolveMask, true),
                (pose, vertexConsumer) -> renderHalfGeometry(level, bounds, doorState, true, frameMaterial, top,
                    bottom, pose, vertexConsumer, packedLight, OverlayTexture.NO_OVERLAY, deformer, dissolveMask,
                    clipBounds, true, true));
            return;
        }

        // Frame and panel are submitted separately so each can use its own render type and pass.
        String panelMaterialId = upper ? profile.topMaterial() : profile.bottomMaterial();
        // In a delayed pass only transparent-queue materials pass this check. For example, a
        // transparent frame with an opaque panel draws just the frame there, and just the panel in
        // a normal pass.
        if (shouldRenderCollectorMaterial(profile.frame(), splitTransparentMaterials))
        {
            MdrGeometrySubmitter.submit(collector, poseStack,
                renderTypeFor(frameMaterial, dissolveMask, false),
                (pose, vertexConsumer) -> renderHalfGeometry(level, bounds, doorState, false, frameMaterial,
                    top, bottom, pose, vertexConsumer, packedLight, OverlayTexture.NO_OVERLAY, deformer,
                    dissolveMask, clipBounds, true, false));
        }
        // The panel check uses the id of the half actually drawn, so the upper half looks only at
        // the top material.
        if (shouldRenderCollectorMaterial(panelMaterialId, splitTransparentMaterials))
        {
            MaterialSprite panel = upper ? top : bottom;
            MdrGeometrySubmitter.submit(collector, poseStack,
                renderTypeFor(panel, dissolveMask, false),
                (pose, vertexConsumer) -> renderHalfGeometry(level, bounds, doorState, false, frameMaterial,
                    top, bottom, pose, vertexConsumer, packedLight, OverlayTexture.NO_OVERLAY, deformer,
                    dissolveMask, clipBounds, false, true));
        }
    }

    /**
     * Overlay path without a clip.
     */
    private static void renderHalf(@Nullable Level level, BlockPos pos, AABB bounds, BlockState doorState,
        DoorFactorySettings settings, PoseStack poseStack, SubmitNodeCollector buffer, int packedLight,
        int packedOverlay, @Nullable CurtainDeformer deformer, @Nullable DoorVisibilityMask dissolveMask)
    {
        // Continues with a null clip.
        renderHalf(level, pos, bounds, doorState, settings, poseStack, buffer, packedLight, packedOverlay,
            deformer, dissolveMask, null);
    }

    /**
     * Overlay form of the main path. It mirrors the collector form but carries packedOverlay into
     * every vertex.
     */
    private static void renderHalf(@Nullable Level level, BlockPos pos, AABB bounds, BlockState doorState,
        DoorFactorySettings settings, PoseStack poseStack, SubmitNodeCollector buffer, int packedLight,
        int packedOverlay, @Nullable CurtainDeformer deformer, @Nullable DoorVisibilityMask dissolveMask,
        @Nullable AABB clipBounds)
    {
        // Same early exit for null settings or empty bounds.
        if (settings == null || bounds.maxX <= bounds.minX || bounds.maxY <= bounds.minY
            || bounds.maxZ <= bounds.minZ)
        {
            return;
        }

        DoorFactoryMaterialProfile profile = settings.materialProfile();
        MaterialSprite frameMaterial = materialSprite(level, pos, profile.frame(), Blocks.OAK_PLANKS);
        MaterialSprite top = materialSprite(level, pos, profile.topMaterial(), Blocks.GLASS);
        MaterialSprite bottom = materialSprite(level, pos, profile.bottomMaterial(), Blocks.GLASS);
        boolean textureDonor = settings.hasExternalTextureAppearance();
        boolean upper = doorState.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
            && doorState.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER;

        // Same single-box donor submission, but with the caller's overlay.
        if (textureDonor)
        {
            MaterialSprite halfTexture = upper ? top : bottom;
            MdrGeometrySubmitter.submit(buffer, poseStack,
                renderTypeFor(halfTexture, dissolveMask, true),
                (pose, vertexConsumer) -> renderHalfGeometry(level, bounds, doorState, true, frameMaterial, top,
                    bottom, pose, vertexConsumer, packedLight, packedOverlay, deformer, dissolveMask,
                    clipBounds, true, true));
            return;
        }

        String panelMaterialId = upper ? profile.topMaterial() : profile.bottomMaterial();
        // splitTransparentMaterials is fixed at false here. Outside a delayed pass both batches
        // always draw; inside one, only transparent-queue materials draw.
        if (shouldRenderCollectorMaterial(profile.frame(), false))
        {
            MdrGeometrySubmitter.submit(buffer, poseStack,
                renderTypeFor(frameMaterial, dissolveMask, false),
                (pose, frameConsumer) -> renderHalfGeometry(level, bounds, doorState, false, frameMaterial,
                    top, bottom, pose, frameConsumer, packedLight, packedOverlay, deformer, dissolveMask,
                    clipBounds, true, false));
        }
        if (shouldRenderCollectorMaterial(panelMaterialId, false))
        {
            MaterialSprite panel = upper ? top : bottom;
            MdrGeometrySubmitter.submit(buffer, poseStack,
                renderTypeFor(panel, dissolveMask, false),
                (pose, panelConsumer) -> renderHalfGeometry(level, bounds, doorState, false, frameMaterial,
                    top, bottom, pose, panelConsumer, packedLight, packedOverlay, deformer, dissolveMask,
                    clipBounds, false, true));
        }
    }

    /**
     * Rebuilds the box layout for one submission. renderFrame and renderPanel choose which boxes
     * go into this vertex consumer, so frame and panel can land in different render types.
     */
    private static void renderHalfGeometry(@Nullable Level level, AABB bounds, BlockState doorState,
        boolean externalTextureAppearance, MaterialSprite frameMaterial, MaterialSprite top,
        MaterialSprite bottom, PoseStack.Pose pose, VertexConsumer vertexConsumer, int packedLight,
        int packedOverlay, @Nullable CurtainDeformer deformer, @Nullable DoorVisibilityMask dissolveMask,
        @Nullable AABB clipBounds, boolean renderFrame, boolean renderPanel)
    {
        // Recomputed here from doorState, because the lambdas carry only the state.
        boolean upper = doorState.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
            && doorState.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER;

        // The width axis is the longer horizontal span of the bounds. All later width and depth
        // values are in that rotated frame.
        Geometry geometry = Geometry.from(bounds);
        // Built once per call, so every box in this half shares the same UV mirroring.
        MaterialUvBasis materialUvBasis = MaterialUvBasis.from(doorState, geometry);

        // The donor box spans the full bounds. Its main faces and vertical sides use the half's
        // texture, while its top and bottom faces use the bottom material's sprite.
        if (externalTextureAppearance)
        {
            TextureDonorOrientation orientation = TextureDonorOrientation.from(doorState);
            MaterialSprite halfTexture = upper ? top : bottom;
            renderTextureDonorHalf(level, pose, vertexConsumer, halfTexture, bottom, halfTexture,
                packedLight, packedOverlay, geometry, orientation, (float)bounds.minY,
                (float)bounds.maxY, true, deformer, dissolveMask, clipBounds);
            return;
        }

        // Worked case: SOUTH closed bounds give width 0..1 and depth 0..3/16, so depth is 0.1875,
        // the panel depth is 0.0375..0.15, the frame size is min(0.125, 0.45) = 0.125, and the
        // inner width is 0.125..0.875.
        float minWidth = geometry.minWidth();
        float maxWidth = geometry.maxWidth();
        float minDepth = geometry.minDepth();
        float maxDepth = geometry.maxDepth();
        // The floor keeps the depth positive for the inset arithmetic.
        float depth = Math.max(0.001F, maxDepth - minDepth);
        float panelMinDepth = minDepth + depth * PANEL_DEPTH_INSET_RATIO;
        float panelMaxDepth = maxDepth - depth * PANEL_DEPTH_INSET_RATIO;
        // For a 0.2-wide box, 0.2 × 0.45 = 0.09 is below 0.125, so each stile is 0.09 and the
        // panel gets 0.02. The max with zero keeps the frame size non-negative.
        float frameSize = Math.min(FRAME_WIDTH, Math.max(0.0F, (maxWidth - minWidth) * 0.45F));
        float innerMinWidth = minWidth + frameSize;
        float innerMaxWidth = maxWidth - frameSize;
        float minY = (float)bounds.minY;
        float maxY = (float)bounds.maxY;
        // The lower half gets its rail at minY and the upper half at maxY. A lower half 0..1
        // therefore has a rail at 0..0.125 and a panel at 0.125..1, and an upper half has a panel
        // at 0..0.875 and a rail at 0.875..1.
        float horizontalMinY = upper ? maxY - frameSize : minY;
        float horizontalMaxY = upper ? maxY : minY + frameSize;
        float panelMinY = upper ? minY : minY + frameSize;
        float panelMaxY = upper ? maxY - frameSize : maxY;

        // Two stiles cover only the panel's Y range and the rail covers the rest across the full
        // width, so the three frame boxes do not overlap.
        if (renderFrame)
        {
            renderOrientedBox(level, pose, vertexConsumer, frameMaterial.sprite(), frameMaterial.colour(),
                packedLight, packedOverlay, geometry, materialUvBasis, minWidth, panelMinY, minDepth, minWidth
                    + frameSize, panelMaxY, maxDepth, deformer, dissolveMask, clipBounds);
            renderOrientedBox(level, pose, vertexConsumer, frameMaterial.sprite(), frameMaterial.colour(),
                packedLight, packedOverlay, geometry, materialUvBasis, maxWidth - frameSize, panelMinY, minDepth,
                maxWidth, panelMaxY, maxDepth, deformer, dissolveMask, clipBounds);
            renderOrientedBox(level, pose, vertexConsumer, frameMaterial.sprite(), frameMaterial.colour(),
                packedLight, packedOverlay, geometry, materialUvBasis, minWidth, horizontalMinY, minDepth, maxWidth,
                horizontalMaxY, maxDepth, deformer, dissolveMask, clipBounds);
        }

        // The panel is skipped when any inner extent collapses, for example when the stiles use up
        // the whole width.
        if (renderPanel && innerMaxWidth > innerMinWidth && panelMaxY > panelMinY
            && panelMaxDepth > panelMinDepth)
        {
            MaterialSprite panel = upper ? top : bottom;
            renderOrientedBox(level, pose, vertexConsumer, panel.sprite(), panel.colour(), packedLight, packedOverlay,
                geometry, materialUvBasis, innerMinWidth, panelMinY, panelMinDepth, innerMaxWidth, panelMaxY,
                panelMaxDepth, deformer, dissolveMask, clipBounds);
        }
    }

    /**
     * The closed slab is 3/16 thick against one block face, chosen by facing. A state without
     * facing falls back to the NORTH slab at z 13/16..1.
     */
    private static AABB closedBoundsFor(BlockState doorState)
    {
        Direction facing = doorState.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
            ? doorState.getValue(BlockStateProperties.HORIZONTAL_FACING) : Direction.NORTH;
        return switch (facing)
        {
            case NORTH -> new AABB(0.0, 0.0, 13.0 / 16.0, 1.0, 1.0, 1.0);
            case SOUTH -> new AABB(0.0, 0.0, 0.0, 1.0, 1.0, 3.0 / 16.0);
            case EAST -> new AABB(0.0, 0.0, 0.0, 3.0 / 16.0, 1.0, 1.0);
            case WEST -> new AABB(13.0 / 16.0, 0.0, 0.0, 1.0, 1.0, 1.0);
            default -> new AABB(0.0, 0.0, 13.0 / 16.0, 1.0, 1.0, 1.0);
        };
    }

    /**
     * Draws the block's own model rather than boxes. It needs model parts, so a null or
     * non-BlockAndTintGetter level yields nothing.
     */
    private static void renderModelHalf(@Nullable Level level, BlockPos pos, BlockState state,
        DoorRenderLayer renderLayer, PoseStack poseStack, SubmitNodeCollector collector, int packedLight)
    {
        List<BlockStateModelPart> parts = modelParts(level, pos, state);
        if (parts.isEmpty())
        {
            return;
        }

        // All tint layers of the state are resolved, and the render type comes only from the door
        // render layer.
        collector.submitBlockModel(poseStack, renderTypeFor(renderLayer), parts,
            tintLayers(level, pos, state), packedLight, OverlayTexture.NO_OVERLAY, 0);
    }

    /**
     * Blank, null or special ids return the fallback's default state, and so do ids that fail to
     * parse or are not in the block registry. Any other id gives that block's default state.
     */
    private static BlockState stateFor(String blockId, Block fallback)
    {
        if (blockId == null || blockId.isBlank() || DoorFactoryMaterialProfile.isSpecialMaterial(blockId))
        {
            return fallback.defaultBlockState();
        }
        Identifier id;
        try
        {
            id = Identifier.parse(blockId);
        }
        catch (Exception ignored)
        {
            return fallback.defaultBlockState();
        }
        if (!BuiltInRegistries.BLOCK.containsKey(id))
        {
            return fallback.defaultBlockState();
        }
        return BuiltInRegistries.BLOCK.getValue(id).defaultBlockState();
    }

    /**
     * Looks the texture up in the block atlas. getAtlasOrThrow throws if that atlas is missing.
     */
    private static TextureAtlasSprite blockSprite(Identifier texture)
    {
        return Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(BLOCK_ATLAS_ID).getSprite(texture);
    }

    /**
     * Special material ids bypass the block registry and use a fixed sprite plus a tint block;
     * every other id goes through stateFor.
     */
    private static MaterialSprite materialSprite(@Nullable Level level, BlockPos pos, String materialId, Block fallback)
    {
        if (DoorFactoryMaterialProfile.isSpecialMaterial(materialId))
        {
            return specialMaterialSprite(level, pos, materialId);
        }

        return blockMaterialSprite(level, pos, stateFor(materialId, fallback));
    }

    /**
     * Falls back to minecraft.level when no level is given. With neither level it returns the
     * oak-planks sprite, white and opaque, without reading the model.
     */
    private static MaterialSprite blockMaterialSprite(@Nullable Level level, BlockPos pos, BlockState state)
    {
        Minecraft minecraft = Minecraft.getInstance();
        Level textureLevel = level != null ? level : minecraft.level;
        if (textureLevel == null)
        {
            return new MaterialSprite(state,
                blockSprite(Identifier.parse("minecraft:block/oak_planks")), 0xFFFFFF, false);
        }

        // Takes the particle sprite of the first model part, so a block with different face
        // textures is represented by that one sprite.
        TextureAtlasSprite sprite = particleIcon(textureLevel, pos, state);

        // Tint layer 0 only. A result of -1 means there is no tint source and becomes white
        // 0xFFFFFF.
        int tint = blockTint(minecraft, state, textureLevel, pos, 0);
        int colour = tint == -1 ? 0xFFFFFF : tint;
        // Blocks that cannot occlude count as translucent; glass, for example, then picks the
        // translucent moving-block type.
        return new MaterialSprite(state, sprite, colour, !state.canOcclude());
    }

    /**
     * Special materials are always flagged translucent. Their tint comes from the configured tint
     * block, and with no level it is white.
     */
    private static MaterialSprite specialMaterialSprite(@Nullable Level level, BlockPos pos, String materialId)
    {
        Minecraft minecraft = Minecraft.getInstance();
        Level textureLevel = level != null ? level : minecraft.level;
        BlockState tintState = DoorFactoryMaterialProfile.tintBlock(materialId).defaultBlockState();
        TextureAtlasSprite sprite = blockSprite(DoorFactoryMaterialProfile.spriteLocation(materialId));
        int tint = textureLevel == null ? -1 : blockTint(minecraft, tintState, textureLevel, pos, 0);
        int colour = tint == -1 ? 0xFFFFFF : tint;
        return new MaterialSprite(tintState, sprite, colour, true);
    }

    /**
     * Only TRANSLUCENT maps to the translucent moving-block type; every other layer gets cutout.
     */
    private static net.minecraft.client.renderer.rendertype.RenderType renderTypeFor(DoorRenderLayer renderLayer)
    {
        return renderLayer == DoorRenderLayer.TRANSLUCENT
            ? RenderTypes.translucentMovingBlock()
            : RenderTypes.cutoutMovingBlock();
    }

    /**
     * A dissolve mask forces cutout for generated frame and panel geometry even if the material is
     * translucent. Texture-donor geometry keeps the translucency of its material.
     */
    private static net.minecraft.client.renderer.rendertype.RenderType renderTypeFor(MaterialSprite material,
        @Nullable DoorVisibilityMask dissolveMask, boolean textureDonor)
    {
        if (dissolveMask != null && !textureDonor)
        {
            return RenderTypes.cutoutMovingBlock();
        }
        return material.translucent()
            ? RenderTypes.translucentMovingBlock()
            : RenderTypes.cutoutMovingBlock();
    }

    /**
     * In a delayed pass only transparent-queue materials are drawn. Otherwise everything is drawn
     * when splitting is off, and only non-delayed materials are drawn when splitting is on, so
     * each material ends up in exactly one of the two passes.
     */
    private static boolean shouldRenderCollectorMaterial(String materialId, boolean splitTransparentMaterials)
    {
        boolean delayed = DoorFactoryMaterialProfile.requiresTransparentQueue(materialId);
        if (Boolean.TRUE.equals(DELAYED_MATERIAL_PASS.get()))
        {
            return delayed;
        }
        return !splitTransparentMaterials || !delayed;
    }

    /**
     * Converts the donor box from width and depth back to x and z, then either draws it whole or
     * draws its intersection with clipBounds.
     */
    private static void renderTextureDonorHalf(@Nullable Level level, PoseStack.Pose pose,
        VertexConsumer vertexConsumer, MaterialSprite face, MaterialSprite side, MaterialSprite verticalSide,
        int packedLight, int packedOverlay, Geometry geometry, TextureDonorOrientation orientation,
        float minY, float maxY, boolean textureDonorEdges, @Nullable CurtainDeformer deformer,
        @Nullable DoorVisibilityMask dissolveMask, @Nullable AABB clipBounds)
    {
        // Y comes from the caller rather than the geometry, because Geometry keeps only horizontal
        // extents.
        Box box = geometry.box(geometry.minWidth(), minY, geometry.minDepth(), geometry.maxWidth(), maxY,
            geometry.maxDepth());
        // Without a clip, the source and the drawn box are the same and the UVs cover each face
        // fully.
        if (clipBounds == null)
        {
            renderTextureDonorBox(level, pose, vertexConsumer, face, side, verticalSide, packedLight, packedOverlay,
                geometry, orientation, box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ(),
                textureDonorEdges, deformer, dissolveMask);
            return;
        }

        // Axis-by-axis intersection with the clip box. An empty intersection on any axis draws
        // nothing.
        float clippedMinX = Math.max(box.minX(), (float)clipBounds.minX);
        float clippedMinY = Math.max(box.minY(), (float)clipBounds.minY);
        float clippedMinZ = Math.max(box.minZ(), (float)clipBounds.minZ);
        float clippedMaxX = Math.min(box.maxX(), (float)clipBounds.maxX);
        float clippedMaxY = Math.min(box.maxY(), (float)clipBounds.maxY);
        float clippedMaxZ = Math.min(box.maxZ(), (float)clipBounds.maxZ);
        if (clippedMaxX <= clippedMinX || clippedMaxY <= clippedMinY || clippedMaxZ <= clippedMinZ)
        {
            return;
        }

        // The unclipped source extents are passed along with the clipped box, so a clipped piece
        // keeps the texture coordinates it had within the full box.
        renderTextureDonorBoxClipped(level, pose, vertexConsumer, face, side, verticalSide, packedLight, packedOverlay,
            geometry, orientation, box.minX(), box.minZ(), box.maxX(), box.maxY(), box.maxZ(), clippedMinX,
            clippedMinY, clippedMinZ, clippedMaxX, clippedMaxY, clippedMaxZ, textureDonorEdges, deformer,
            dissolveMask);
    }

    /**
     * Emits six faces, each with a front and a back quad. A mask sends the work to the cell-based
     * dissolve path, using the same box as both source and target.
     */
    private static void renderTextureDonorBox(@Nullable Level level, PoseStack.Pose pose,
        VertexConsumer vertexConsumer, MaterialSprite face, MaterialSprite side, MaterialSprite verticalSide,
        int packedLight, int packedOverlay, Geometry geometry, TextureDonorOrientation orientation,
        float minX, float minY, float minZ, float maxX, float maxY, float maxZ, boolean textureDonorEdges,
        @Nullable CurtainDeformer deformer, @Nullable DoorVisibilityMask dissolveMask)
    {
        if (dissolveMask != null)
        {
            renderTextureDonorBoxDissolve(level, pose, vertexConsumer, face, side, verticalSide, packedLight,
                packedOverlay, geometry, orientation, minX, minZ, maxX, maxY, maxZ, minX, minY, minZ, maxX, maxY,
                maxZ, textureDonorEdges, deformer, dissolveMask);
            return;
        }

        // UV spans in sprite pixels follow the box size. A box 1 block wide by 1 tall gives u
        // 0..16 on the south face and v from 16 at the bottom to 0 at the top.
        float widthPixels = (maxX - minX) * 16.0F;
        float heightPixels = (maxY - minY) * 16.0F;
        float depthPixels = (maxZ - minZ) * 16.0F;
        // South runs u from 0 to the full width and north runs it back from the full width to 0,
        // so the two faces read the texture in opposite directions.
        emitTextureDonorFace(level, pose, vertexConsumer, face, verticalSide, packedLight, packedOverlay, geometry,
            orientation, Direction.SOUTH, minX, minY, maxZ, maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ,
            0.0F, heightPixels, widthPixels, 0.0F, deformer);
        emitTextureDonorFace(level, pose, vertexConsumer, face, verticalSide, packedLight, packedOverlay, geometry,
            orientation, Direction.NORTH, maxX, minY, minZ, minX, minY, minZ, minX, maxY, minZ, maxX, maxY, minZ,
            widthPixels, heightPixels, 0.0F, 0.0F, deformer);
        // Top and bottom faces use the side material and their own UV rules, not the
        // face/verticalSide choice.
        emitTextureDonorHorizontalFace(level, pose, vertexConsumer, side, packedLight, packedOverlay, geometry,
            Direction.UP, minX, maxY, minZ, maxX, maxZ, minX, minZ, maxX, maxZ, textureDonorEdges, deformer);
        emitTextureDonorHorizontalFace(level, pose, vertexConsumer, side, packedLight, packedOverlay, geometry,
            Direction.DOWN, minX, minY, minZ, maxX, maxZ, minX, minZ, maxX, maxZ, textureDonorEdges, deformer);
        // West and east take their u span from the depth in pixels instead of the width.
        emitTextureDonorFace(level, pose, vertexConsumer, face, verticalSide, packedLight, packedOverlay, geometry,
            orientation, Direction.WEST, minX, minY, minZ, minX, minY, maxZ, minX, maxY, maxZ, minX, maxY, minZ,
            0.0F, heightPixels, depthPixels, 0.0F, deformer);
        emitTextureDonorFace(level, pose, vertexConsumer, face, verticalSide, packedLight, packedOverlay, geometry,
            orientation, Direction.EAST, maxX, minY, maxZ, maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ,
            depthPixels, heightPixels, 0.0F, 0.0F, deformer);
    }

    /**
     * Same face layout as the unclipped box, but UVs are offsets from the source box. A clipped
     * piece therefore samples the part of the texture where it lies in the full box.
     */
    private static void renderTextureDonorBoxClipped(@Nullable Level level, PoseStack.Pose pose,
        VertexConsumer vertexConsumer, MaterialSprite face, MaterialSprite side, MaterialSprite verticalSide,
        int packedLight, int packedOverlay, Geometry geometry, TextureDonorOrientation orientation,
        float sourceMinX, float sourceMinZ, float sourceMaxX, float sourceMaxY, float sourceMaxZ,
        float minX, float minY, float minZ, float maxX, float maxY, float maxZ, boolean textureDonorEdges,
        @Nullable CurtainDeformer deformer, @Nullable DoorVisibilityMask dissolveMask)
    {
        if (dissolveMask != null)
        {
            renderTextureDonorBoxDissolve(level, pose, vertexConsumer, face, side, verticalSide, packedLight,
                packedOverlay, geometry, orientation, sourceMinX, sourceMinZ, sourceMaxX, sourceMaxY, sourceMaxZ,
                minX, minY, minZ, maxX, maxY, maxZ, textureDonorEdges, deformer, dissolveMask);
            return;
        }

        // The V values are measured down from the source top in pixels. With the source top at 1.0
        // and the clip at 0.5..1.0, they are 8 at the bottom and 0 at the top.
        float endCapMaxU = (sourceMaxY - minY) * 16.0F;
        float endCapMinU = (sourceMaxY - maxY) * 16.0F;

        // The u offset is taken from the source's minimum X; for example a clip starting 0.25 into
        // the box starts at u = 4.
        emitTextureDonorFace(level, pose, vertexConsumer, face, verticalSide, packedLight, packedOverlay, geometry,
            orientation, Direction.SOUTH, minX, minY, maxZ, maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ,
            (minX - sourceMinX) * 16.0F, endCapMaxU, (maxX - sourceMinX) * 16.0F, endCapMinU, deformer);
        emitTextureDonorFace(level, pose, vertexConsumer, face, verticalSide, packedLight, packedOverlay, geometry,
            orientation, Direction.NORTH, maxX, minY, minZ, minX, minY, minZ, minX, maxY, minZ, maxX, maxY, minZ,
            (maxX - sourceMinX) * 16.0F, endCapMaxU, (minX - sourceMinX) * 16.0F, endCapMinU, deformer);
        emitTextureDonorHorizontalFace(level, pose, vertexConsumer, side, packedLight, packedOverlay, geometry,
            Direction.UP, minX, maxY, minZ, maxX, maxZ, sourceMinX, sourceMinZ, sourceMaxX, sourceMaxZ,
            textureDonorEdges, deformer);
        emitTextureDonorHorizontalFace(level, pose, vertexConsumer, side, packedLight, packedOverlay, geometry,
            Direction.DOWN, minX, minY, minZ, maxX, maxZ, sourceMinX, sourceMinZ, sourceMaxX, sourceMaxZ,
            textureDonorEdges, deformer);
        emitTextureDonorFace(level, pose, vertexConsumer, face, verticalSide, packedLight, packedOverlay, geometry,
            orientation, Direction.WEST, minX, minY, minZ, minX, minY, maxZ, minX, maxY, maxZ, minX, maxY, minZ,
            (minZ - sourceMinZ) * 16.0F, endCapMaxU, (maxZ - sourceMinZ) * 16.0F, endCapMinU, deformer);
        // East measures u from the source's maximum Z, the reverse of west, so the two end faces
        // stay mirror images.
        emitTextureDonorFace(level, pose, vertexConsumer, face, verticalSide, packedLight, packedOverlay, geometry,
            orientation, Direction.EAST, maxX, minY, maxZ, maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ,
            (sourceMaxZ - maxZ) * 16.0F, endCapMaxU, (sourceMaxZ - minZ) * 16.0F, endCapMinU, deformer);
    }

    /**
     * Top and bottom donor faces are emitted twice, as the facing direction and its opposite.
     * First and second Z are swapped between UP and DOWN so each pair winds consistently.
     */
    private static void emitTextureDonorHorizontalFace(@Nullable Level level, PoseStack.Pose pose,
        VertexConsumer vertexConsumer, MaterialSprite side, int packedLight, int packedOverlay, Geometry geometry,
        Direction direction, float minX, float y, float minZ, float maxX, float maxZ, float sourceMinX,
        float sourceMinZ, float sourceMaxX, float sourceMaxZ, boolean textureDonorEdges,
        @Nullable CurtainDeformer deformer)
    {
        boolean up = direction == Direction.UP;
        float firstZ = up ? maxZ : minZ;
        float secondZ = up ? minZ : maxZ;
        float u0;
        float u1;
        float u2;
        float u3;
        float v0;
        float v1;
        float v2;
        float v3;
        // When width runs along X, u is stretched over the full 16 pixels across the source width
        // and v samples the depth band. Otherwise the roles swap, and UP mirrors the fraction.
        if (geometry.widthIsX())
        {
            u0 = widthUv(sourceMinX, sourceMaxX, minX);
            u1 = widthUv(sourceMinX, sourceMaxX, maxX);
            u2 = u1;
            u3 = u0;
            v0 = depthBandUv(textureDonorEdges, sourceMinZ, sourceMaxZ, firstZ);
            v1 = v0;
            v2 = depthBandUv(textureDonorEdges, sourceMinZ, sourceMaxZ, secondZ);
            v3 = v2;
        }
        else
        {
            u0 = depthWidthUv(direction, sourceMinZ, sourceMaxZ, firstZ);
            u1 = u0;
            u2 = depthWidthUv(direction, sourceMinZ, sourceMaxZ, secondZ);
            u3 = u2;
            v0 = crossBandUv(direction, textureDonorEdges, sourceMinX, sourceMaxX, minX);
            v1 = crossBandUv(direction, textureDonorEdges, sourceMinX, sourceMaxX, maxX);
            v2 = v1;
            v3 = v0;
        }

        // With edges on, UP faces drop and DOWN faces rise by the inset, so both sit just inside
        // the box.
        float renderY = textureDonorEdges
            ? y + (direction == Direction.UP ? -TEXTURE_DONOR_GEOMETRY_INSET : TEXTURE_DONOR_GEOMETRY_INSET)
            : y;
        emitFace(level, pose, vertexConsumer, side.sprite(), side.colour(), packedLight, packedOverlay,
            direction, minX, renderY, firstZ, maxX, renderY, firstZ, maxX, renderY, secondZ, minX, renderY,
            secondZ, u0, v0, u1, v1, u2, v2, u3, v3, deformer);
        // The back quad lists the vertices in reverse but keeps each vertex's UV, so the texture
        // looks the same from either side.
        emitFace(level, pose, vertexConsumer, side.sprite(), side.colour(), packedLight, packedOverlay,
            direction.getOpposite(), minX, renderY, secondZ, maxX, renderY, secondZ, maxX, renderY, firstZ,
            minX, renderY, firstZ, u3, v3, u2, v2, u1, v1, u0, v0, deformer);
    }

    /**
     * Normalises to the source width, not the block. With a source of 0..0.5 and a value of 0.25
     * the result is 8 pixels. The divisor floor prevents a zero division.
     */
    private static float widthUv(float sourceMin, float sourceMax, float value)
    {
        return (value - sourceMin) / Math.max(0.0001F, sourceMax - sourceMin) * 16.0F;
    }

    /**
     * Fraction of the source depth scaled to 16 pixels, counted from the far side for UP. For
     * example z at the source minimum gives 16 for UP and 0 for DOWN.
     */
    private static float depthWidthUv(Direction direction, float sourceMinZ, float sourceMaxZ, float z)
    {
        float fraction = (z - sourceMinZ) / Math.max(0.0001F, sourceMaxZ - sourceMinZ);
        return direction == Direction.UP ? (1.0F - fraction) * 16.0F : fraction * 16.0F;
    }

    /**
     * The fraction across the source width lands inside the edge band when edges are on. A
     * fraction of 0.5 gives 3 + 0.5 × 3 = 4.5, or 8 without edges, with UP mirrored.
     */
    private static float crossBandUv(Direction direction, boolean textureDonorEdges, float sourceMinX,
        float sourceMaxX, float x)
    {
        float fraction = (x - sourceMinX) / Math.max(0.0001F, sourceMaxX - sourceMinX);
        float oriented = direction == Direction.UP ? 1.0F - fraction : fraction;
        float min = textureDonorEdges ? TEXTURE_DONOR_EDGE_V_MIN : 0.0F;
        float max = textureDonorEdges ? TEXTURE_DONOR_EDGE_V_MAX : 16.0F;
        return min + oriented * (max - min);
    }

    /**
     * Thin alias, so the depth-band naming used by the horizontal-face code shares topBottomV's
     * maths.
     */
    private static float depthBandUv(boolean textureDonorEdges, float sourceMinZ, float sourceMaxZ, float z)
    {
        return topBottomV(textureDonorEdges, sourceMinZ, sourceMaxZ, z);
    }

    /**
     * A z at the source minimum maps to 3 and one at the maximum to 6 when edges are on; without
     * edges the range is 0..16. The depth floor avoids dividing by zero.
     */
    private static float topBottomV(boolean textureDonorEdges, float sourceMinZ, float sourceMaxZ, float z)
    {
        float depth = Math.max(0.0001F, sourceMaxZ - sourceMinZ);
        float fraction = (z - sourceMinZ) / depth;
        if (!textureDonorEdges)
        {
            return fraction * 16.0F;
        }
        return TEXTURE_DONOR_EDGE_V_MIN
            + fraction * (TEXTURE_DONOR_EDGE_V_MAX - TEXTURE_DONOR_EDGE_V_MIN);
    }

    /**
     * Main faces are the two that face across the width axis. They use the face material and may
     * flip u. All other faces use the side material, are moved inward by the inset along their
     * normal, and keep u as given.
     */
    private static void emitTextureDonorFace(@Nullable Level level, PoseStack.Pose pose,
        VertexConsumer vertexConsumer, MaterialSprite face, MaterialSprite side, int packedLight, int packedOverlay,
        Geometry geometry, TextureDonorOrientation orientation, Direction direction, float x0, float y0, float z0,
        float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3, float u0,
        float v0, float u1, float v1, @Nullable CurtainDeformer deformer)
    {
        boolean mainFace = geometry.widthIsX()
            ? direction == Direction.NORTH || direction == Direction.SOUTH
            : direction == Direction.EAST || direction == Direction.WEST;
        MaterialSprite material = mainFace ? face : side;
        boolean flipU = mainFace && orientation.flipMainUv();
        float faceU0 = flipU ? u1 : u0;
        float faceU1 = flipU ? u0 : u1;
        // WEST moves +X, EAST moves −X, NORTH moves +Z and SOUTH moves −Z, which is always toward
        // the box interior; main faces stay in place.
        float insetX = !mainFace && direction == Direction.WEST ? TEXTURE_DONOR_GEOMETRY_INSET
            : !mainFace && direction == Direction.EAST ? -TEXTURE_DONOR_GEOMETRY_INSET : 0.0F;
        float insetZ = !mainFace && direction == Direction.NORTH ? TEXTURE_DONOR_GEOMETRY_INSET
            : !mainFace && direction == Direction.SOUTH ? -TEXTURE_DONOR_GEOMETRY_INSET : 0.0F;
        emitFace(level, pose, vertexConsumer, material.sprite(), material.colour(), packedLight, packedOverlay,
            direction, x0 + insetX, y0, z0 + insetZ, x1 + insetX, y1, z1 + insetZ,
            x2 + insetX, y2, z2 + insetZ, x3 + insetX, y3, z3 + insetZ,
            faceU0, v0, faceU1, v1, deformer);
        // Reversed winding with the same per-vertex UVs, so thin donor slabs show the texture from
        // behind as well.
        emitFace(level, pose, vertexConsumer, material.sprite(), material.colour(), packedLight, packedOverlay,
            direction.getOpposite(), x3 + insetX, y3, z3 + insetZ, x2 + insetX, y2, z2 + insetZ,
            x1 + insetX, y1, z1 + insetZ, x0 + insetX, y0, z0 + insetZ,
            faceU0, v1, faceU1, v0, deformer);
    }

    /**
     * Splits each face into a grid of cells and keeps those whose centre the mask marks visible.
     * The resolution is 48 cells per block, capped at 48 along width and height and at 8 along
     * depth. For example, a 1 × 1 × 3/16 slab gets 48 × 48 × 8, because round(0.1875 × 48) = 9 is
     * capped to 8.
     */
    private static void renderTextureDonorBoxDissolve(@Nullable Level level, PoseStack.Pose pose,
        VertexConsumer vertexConsumer, MaterialSprite face, MaterialSprite side, MaterialSprite verticalSide,
        int packedLight, int packedOverlay, Geometry geometry, TextureDonorOrientation orientation,
        float sourceMinX, float sourceMinZ, float sourceMaxX, float sourceMaxY, float sourceMaxZ,
        float minX, float minY, float minZ, float maxX, float maxY, float maxZ,
        boolean textureDonorEdges, @Nullable CurtainDeformer deformer, DoorVisibilityMask dissolveMask)
    {
        int xCellLimit = geometry.widthIsX() ? 48 : 8;
        int zCellLimit = geometry.widthIsX() ? 8 : 48;
        int xCells = Math.max(1, Math.min(xCellLimit, Math.round((maxX - minX) * 48.0F)));
        int yCells = Math.max(1, Math.min(48, Math.round((maxY - minY) * 48.0F)));
        int zCells = Math.max(1, Math.min(zCellLimit, Math.round((maxZ - minZ) * 48.0F)));

        // Front and back cells are tested at their own face plane, maxZ or minZ, so the two sides
        // of the slab can dissolve differently.
        for (int x = 0; x < xCells; x++)
        {
            float cellMinX = lerp(minX, maxX, x / (float)xCells);
            float cellMaxX = lerp(minX, maxX, (x + 1) / (float)xCells);
            for (int y = 0; y < yCells; y++)
            {
                float cellMinY = lerp(minY, maxY, y / (float)yCells);
                float cellMaxY = lerp(minY, maxY, (y + 1) / (float)yCells);
                float centreX = (cellMinX + cellMaxX) * 0.5F;
                float centreY = (cellMinY + cellMaxY) * 0.5F;
                if (dissolveMask.visible(centreX, centreY, maxZ))
                {
                    // The cell's UVs are offsets from the source box, so the visible cells
                    // together still form one continuous texture.
                    emitTextureDonorFace(level, pose, vertexConsumer, face, verticalSide, packedLight, packedOverlay,
                        geometry, orientation, Direction.SOUTH, cellMinX, cellMinY, maxZ, cellMaxX, cellMinY, maxZ,
                        cellMaxX, cellMaxY, maxZ, cellMinX, cellMaxY, maxZ,
                        (cellMinX - sourceMinX) * 16.0F, (sourceMaxY - cellMinY) * 16.0F,
                        (cellMaxX - sourceMinX) * 16.0F, (sourceMaxY - cellMaxY) * 16.0F, deformer);
                }
                if (dissolveMask.visible(centreX, centreY, minZ))
                {
                    emitTextureDonorFace(level, pose, vertexConsumer, face, verticalSide, packedLight, packedOverlay,
                        geometry, orientation, Direction.NORTH, cellMaxX, cellMinY, minZ, cellMinX, cellMinY, minZ,
                        cellMinX, cellMaxY, minZ, cellMaxX, cellMaxY, minZ,
                        (cellMaxX - sourceMinX) * 16.0F, (sourceMaxY - cellMinY) * 16.0F,
                        (cellMinX - sourceMinX) * 16.0F, (sourceMaxY - cellMaxY) * 16.0F, deformer);
                }
            }
        }

        // Top and bottom cells span x by z and are tested on the maxY and minY planes
        // respectively.
        for (int x = 0; x < xCells; x++)
        {
            float cellMinX = lerp(minX, maxX, x / (float)xCells);
            float cellMaxX = lerp(minX, maxX, (x + 1) / (float)xCells);
            for (int z = 0; z < zCells; z++)
            {
                float cellMinZ = lerp(minZ, maxZ, z / (float)zCells);
                float cellMaxZ = lerp(minZ, maxZ, (z + 1) / (float)zCells);
                float centreX = (cellMinX + cellMaxX) * 0.5F;
                float centreZ = (cellMinZ + cellMaxZ) * 0.5F;
                if (dissolveMask.visible(centreX, maxY, centreZ))
                {
                    emitTextureDonorHorizontalFace(level, pose, vertexConsumer, side, packedLight, packedOverlay,
                        geometry, Direction.UP, cellMinX, maxY, cellMinZ, cellMaxX, cellMaxZ, sourceMinX, sourceMinZ,
                        sourceMaxX, sourceMaxZ, textureDonorEdges, deformer);
                }
                if (dissolveMask.visible(centreX, minY, centreZ))
                {
                    emitTextureDonorHorizontalFace(level, pose, vertexConsumer, side, packedLight, packedOverlay,
                        geometry, Direction.DOWN, cellMinX, minY, cellMinZ, cellMaxX, cellMaxZ, sourceMinX, sourceMinZ,
                        sourceMaxX, sourceMaxZ, textureDonorEdges, deformer);
                }
            }
        }

        // West and east cells span z by y and are tested on the minX and maxX planes.
        for (int z = 0; z < zCells; z++)
        {
            float cellMinZ = lerp(minZ, maxZ, z / (float)zCells);
            float cellMaxZ = lerp(minZ, maxZ, (z + 1) / (float)zCells);
            for (int y = 0; y < yCells; y++)
            {
                float cellMinY = lerp(minY, maxY, y / (float)yCells);
                float cellMaxY = lerp(minY, maxY, (y + 1) / (float)yCells);
                float centreZ = (cellMinZ + cellMaxZ) * 0.5F;
                float centreY = (cellMinY + cellMaxY) * 0.5F;
                if (dissolveMask.visible(minX, centreY, centreZ))
                {
                    emitTextureDonorFace(level, pose, vertexConsumer, face, verticalSide, packedLight, packedOverlay,
                        geometry, orientation, Direction.WEST, minX, cellMinY, cellMinZ, minX, cellMinY, cellMaxZ,
                        minX, cellMaxY, cellMaxZ, minX, cellMaxY, cellMinZ,
                        (cellMinZ - sourceMinZ) * 16.0F, (sourceMaxY - cellMinY) * 16.0F,
                        (cellMaxZ - sourceMinZ) * 16.0F, (sourceMaxY - cellMaxY) * 16.0F, deformer);
                }
                if (dissolveMask.visible(maxX, centreY, centreZ))
                {
                    emitTextureDonorFace(level, pose, vertexConsumer, face, verticalSide, packedLight, packedOverlay,
                        geometry, orientation, Direction.EAST, maxX, cellMinY, cellMaxZ, maxX, cellMinY, cellMinZ,
                        maxX, cellMaxY, cellMinZ, maxX, cellMaxY, cellMaxZ,
                        (sourceMaxZ - cellMaxZ) * 16.0F, (sourceMaxY - cellMinY) * 16.0F,
                        (sourceMaxZ - cellMinZ) * 16.0F, (sourceMaxY - cellMaxY) * 16.0F, deformer);
                }
            }
        }
    }

    /**
     * Converts a width and depth box to x and z, intersects it with the clip when present, and
     * skips empty results. The unclipped extents are passed on as the UV source.
     */
    private static void renderOrientedBox(@Nullable Level level, PoseStack.Pose pose, VertexConsumer vertexConsumer,
        TextureAtlasSprite sprite, int colour, int packedLight, int packedOverlay, Geometry geometry,
        MaterialUvBasis materialUvBasis, float minWidth, float minY, float minDepth, float maxWidth, float maxY,
        float maxDepth, @Nullable CurtainDeformer deformer, @Nullable DoorVisibilityMask dissolveMask,
        @Nullable AABB clipBounds)
    {
        Box box = geometry.box(minWidth, minY, minDepth, maxWidth, maxY, maxDepth);
        float clippedMinX = clipBounds == null ? box.minX() : Math.max(box.minX(), (float)clipBounds.minX);
        float clippedMinY = clipBounds == null ? box.minY() : Math.max(box.minY(), (float)clipBounds.minY);
        float clippedMinZ = clipBounds == null ? box.minZ() : Math.max(box.minZ(), (float)clipBounds.minZ);
        float clippedMaxX = clipBounds == null ? box.maxX() : Math.min(box.maxX(), (float)clipBounds.maxX);
        float clippedMaxY = clipBounds == null ? box.maxY() : Math.min(box.maxY(), (float)clipBounds.maxY);
        float clippedMaxZ = clipBounds == null ? box.maxZ() : Math.min(box.maxZ(), (float)clipBounds.maxZ);
        if (clippedMaxX <= clippedMinX || clippedMaxY <= clippedMinY || clippedMaxZ <= clippedMinZ)
        {
            return;
        }

        // The source minY is not passed, because every V is measured down from the source top.
        renderBoxClipped(level, pose, vertexConsumer, sprite, colour, packedLight, packedOverlay, materialUvBasis,
            box.minX(), box.minZ(), box.maxX(), box.maxY(), box.maxZ(), clippedMinX, clippedMinY,
            clippedMinZ, clippedMaxX, clippedMaxY, clippedMaxZ, deformer, dissolveMask);
    }

    /**
     * Generated frame or panel box. With a mask it goes to the dissolve emitter, which takes no
     * deformer. Otherwise six single-sided faces are drawn, with UVs from the material basis.
     */
    private static void renderBoxClipped(@Nullable Level level, PoseStack.Pose pose, VertexConsumer vertexConsumer,
        TextureAtlasSprite sprite, int colour, int packedLight, int packedOverlay, MaterialUvBasis materialUvBasis,
        float sourceMinX, float sourceMinZ, float sourceMaxX, float sourceMaxY, float sourceMaxZ,
        float minX, float minY, float minZ, float maxX, float maxY, float maxZ,
        @Nullable CurtainDeformer deformer, @Nullable DoorVisibilityMask dissolveMask)
    {
        if (dissolveMask != null)
        {
            renderBoxDissolve(level, pose, vertexConsumer, sprite, colour, packedLight, packedOverlay,
                materialUvBasis, sourceMinX, sourceMinZ, sourceMaxX, sourceMaxY, sourceMaxZ, minX, minY,
                minZ, maxX, maxY, maxZ, dissolveMask);
            return;
        }

        // Pixel V measured from the source top; the same pair serves the north, south, east and
        // west faces.
        float endCapMaxU = (sourceMaxY - minY) * 16.0F;
        float endCapMinU = (sourceMaxY - maxY) * 16.0F;
        // The top face's U values are precomputed per corner. Through uForWidth they follow x or z
        // depending on the width axis.
        float horizontalMinU0 = materialUvBasis.uForWidth(minX, maxZ, sourceMinX, sourceMinZ, sourceMaxX, sourceMaxZ);
        float horizontalMinU1 = materialUvBasis.uForWidth(maxX, maxZ, sourceMinX, sourceMinZ, sourceMaxX, sourceMaxZ);
        float horizontalMinU2 = materialUvBasis.uForWidth(maxX, minZ, sourceMinX, sourceMinZ, sourceMaxX, sourceMaxZ);
        float horizontalMinU3 = materialUvBasis.uForWidth(minX, minZ, sourceMinX, sourceMinZ, sourceMaxX, sourceMaxZ);
        float sideMinU0 = materialUvBasis.uForZ(minZ, sourceMinZ, sourceMaxZ);
        float sideMinU1 = materialUvBasis.uForZ(maxZ, sourceMinZ, sourceMaxZ);

        // uForX mirrors for SOUTH and WEST facing, so south and north read the material from
        // opposite ends.
        emitFace(level, pose, vertexConsumer, sprite, colour, packedLight, packedOverlay, Direction.SOUTH,
            minX, minY, maxZ, maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ,
            materialUvBasis.uForX(minX, sourceMinX, sourceMaxX), endCapMaxU,
            materialUvBasis.uForX(maxX, sourceMinX, sourceMaxX), endCapMinU, deformer);
        emitFace(level, pose, vertexConsumer, sprite, colour, packedLight, packedOverlay, Direction.NORTH,
            maxX, minY, minZ, minX, minY, minZ, minX, maxY, minZ, maxX, maxY, minZ,
            materialUvBasis.uForX(maxX, sourceMinX, sourceMaxX), endCapMaxU,
            materialUvBasis.uForX(minX, sourceMinX, sourceMaxX), endCapMinU, deformer);
        // The top face measures V back from the source's maximum depth and the bottom face from
        // its minimum, so the two mirror each other.
        emitFace(level, pose, vertexConsumer, sprite, colour, packedLight, packedOverlay, Direction.UP,
            minX, maxY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ, minX, maxY, minZ,
            horizontalMinU0, materialUvBasis.vForDepthFromMax(minX, maxZ, sourceMaxX, sourceMaxZ),
            horizontalMinU1, materialUvBasis.vForDepthFromMax(maxX, maxZ, sourceMaxX, sourceMaxZ),
            horizontalMinU2, materialUvBasis.vForDepthFromMax(maxX, minZ, sourceMaxX, sourceMaxZ),
            horizontalMinU3, materialUvBasis.vForDepthFromMax(minX, minZ, sourceMaxX, sourceMaxZ), deformer);
        emitFace(level, pose, vertexConsumer, sprite, colour, packedLight, packedOverlay, Direction.DOWN,
            minX, minY, minZ, maxX, minY, minZ, maxX, minY, maxZ, minX, minY, maxZ,
            materialUvBasis.uForWidth(minX, minZ, sourceMinX, sourceMinZ, sourceMaxX, sourceMaxZ),
            materialUvBasis.vForDepthFromMin(minX, minZ, sourceMinX, sourceMinZ),
            materialUvBasis.uForWidth(maxX, minZ, sourceMinX, sourceMinZ, sourceMaxX, sourceMaxZ),
            materialUvBasis.vForDepthFromMin(maxX, minZ, sourceMinX, sourceMinZ),
            materialUvBasis.uForWidth(maxX, maxZ, sourceMinX, sourceMinZ, sourceMaxX, sourceMaxZ),
            materialUvBasis.vForDepthFromMin(maxX, maxZ, sourceMinX, sourceMinZ),
            materialUvBasis.uForWidth(minX, maxZ, sourceMinX, sourceMinZ, sourceMaxX, sourceMaxZ),
            materialUvBasis.vForDepthFromMin(minX, maxZ, sourceMinX, sourceMinZ), deformer);
        // West reuses the precomputed side U values; east lists the same Z values in reverse
        // order.
        emitFace(level, pose, vertexConsumer, sprite, colour, packedLight, packedOverlay, Direction.WEST,
            minX, minY, minZ, minX, minY, maxZ, minX, maxY, maxZ, minX, maxY, minZ,
            sideMinU0, endCapMaxU, sideMinU1, endCapMinU, deformer);
        emitFace(level, pose, vertexConsumer, sprite, colour, packedLight, packedOverlay, Direction.EAST,
            maxX, minY, maxZ, maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ,
            materialUvBasis.uForZ(maxZ, sourceMinZ, sourceMaxZ), endCapMaxU,
            materialUvBasis.uForZ(minZ, sourceMinZ, sourceMaxZ), endCapMinU, deformer);
    }

    /**
     * Sends all six faces with four explicit UV pairs each to
     * RotatingDoorBlockEntityRenderer.emitSourceQuadDissolve along with the mask. No curtain
     * deformation is applied on this path.
     */
    private static void renderBoxDissolve(@Nullable Level level, PoseStack.Pose pose,
        VertexConsumer vertexConsumer, TextureAtlasSprite sprite, int colour, int packedLight, int packedOverlay,
        MaterialUvBasis materialUvBasis, float sourceMinX, float sourceMinZ, float sourceMaxX, float sourceMaxY,
        float sourceMaxZ, float minX, float minY, float minZ, float maxX, float maxY, float maxZ,
        DoorVisibilityMask dissolveMask)
    {
        emitGeneratedDissolveFace(level, pose, vertexConsumer, sprite, colour, packedLight, packedOverlay,
            Direction.SOUTH, minX, minY, maxZ, maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ,
            materialUvBasis.uForX(minX, sourceMinX, sourceMaxX), (sourceMaxY - minY) * 16.0F,
            materialUvBasis.uForX(maxX, sourceMinX, sourceMaxX), (sourceMaxY - minY) * 16.0F,
            materialUvBasis.uForX(maxX, sourceMinX, sourceMaxX), (sourceMaxY - maxY) * 16.0F,
            materialUvBasis.uForX(minX, sourceMinX, sourceMaxX), (sourceMaxY - maxY) * 16.0F, dissolveMask);
        emitGeneratedDissolveFace(level, pose, vertexConsumer, sprite, colour, packedLight, packedOverlay,
            Direction.NORTH, maxX, minY, minZ, minX, minY, minZ, minX, maxY, minZ, maxX, maxY, minZ,
            materialUvBasis.uForX(maxX, sourceMinX, sourceMaxX), (sourceMaxY - minY) * 16.0F,
            materialUvBasis.uForX(minX, sourceMinX, sourceMaxX), (sourceMaxY - minY) * 16.0F,
            materialUvBasis.uForX(minX, sourceMinX, sourceMaxX), (sourceMaxY - maxY) * 16.0F,
            materialUvBasis.uForX(maxX, sourceMinX, sourceMaxX), (sourceMaxY - maxY) * 16.0F, dissolveMask);
        emitGeneratedDissolveFace(level, pose, vertexConsumer, sprite, colour, packedLight, packedOverlay,
            Direction.UP, minX, maxY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ, minX, maxY, minZ,
            materialUvBasis.uForWidth(minX, maxZ, sourceMinX, sourceMinZ, sourceMaxX, sourceMaxZ),
            materialUvBasis.vForDepthFromMax(minX, maxZ, sourceMaxX, sourceMaxZ),
            materialUvBasis.uForWidth(maxX, maxZ, sourceMinX, sourceMinZ, sourceMaxX, sourceMaxZ),
            materialUvBasis.vForDepthFromMax(maxX, maxZ, sourceMaxX, sourceMaxZ),
            materialUvBasis.uForWidth(maxX, minZ, sourceMinX, sourceMinZ, sourceMaxX, sourceMaxZ),
            materialUvBasis.vForDepthFromMax(maxX, minZ, sourceMaxX, sourceMaxZ),
            materialUvBasis.uForWidth(minX, minZ, sourceMinX, sourceMinZ, sourceMaxX, sourceMaxZ),
            materialUvBasis.vForDepthFromMax(minX, minZ, sourceMaxX, sourceMaxZ), dissolveMask);
        emitGeneratedDissolveFace(level, pose, vertexConsumer, sprite, colour, packedLight, packedOverlay,
            Direction.DOWN, minX, minY, minZ, maxX, minY, minZ, maxX, minY, maxZ, minX, minY, maxZ,
            materialUvBasis.uForWidth(minX, minZ, sourceMinX, sourceMinZ, sourceMaxX, sourceMaxZ),
            materialUvBasis.vForDepthFromMin(minX, minZ, sourceMinX, sourceMinZ),
            materialUvBasis.uForWidth(maxX, minZ, sourceMinX, sourceMinZ, sourceMaxX, sourceMaxZ),
            materialUvBasis.vForDepthFromMin(maxX, minZ, sourceMinX, sourceMinZ),
            materialUvBasis.uForWidth(maxX, maxZ, sourceMinX, sourceMinZ, sourceMaxX, sourceMaxZ),
            materialUvBasis.vForDepthFromMin(maxX, maxZ, sourceMinX, sourceMinZ),
            materialUvBasis.uForWidth(minX, maxZ, sourceMinX, sourceMinZ, sourceMaxX, sourceMaxZ),
            materialUvBasis.vForDepthFromMin(minX, maxZ, sourceMinX, sourceMinZ), dissolveMask);
        emitGeneratedDissolveFace(level, pose, vertexConsumer, sprite, colour, packedLight, packedOverlay,
            Direction.WEST, minX, minY, minZ, minX, minY, maxZ, minX, maxY, maxZ, minX, maxY, minZ,
            materialUvBasis.uForZ(minZ, sourceMinZ, sourceMaxZ), (sourceMaxY - minY) * 16.0F,
            materialUvBasis.uForZ(maxZ, sourceMinZ, sourceMaxZ), (sourceMaxY - minY) * 16.0F,
            materialUvBasis.uForZ(maxZ, sourceMinZ, sourceMaxZ), (sourceMaxY - maxY) * 16.0F,
            materialUvBasis.uForZ(minZ, sourceMinZ, sourceMaxZ), (sourceMaxY - maxY) * 16.0F, dissolveMask);
        emitGeneratedDissolveFace(level, pose, vertexConsumer, sprite, colour, packedLight, packedOverlay,
            Direction.EAST, maxX, minY, maxZ, maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ,
            materialUvBasis.uForZ(maxZ, sourceMinZ, sourceMaxZ), (sourceMaxY - minY) * 16.0F,
            materialUvBasis.uForZ(minZ, sourceMinZ, sourceMaxZ), (sourceMaxY - minY) * 16.0F,
            materialUvBasis.uForZ(minZ, sourceMinZ, sourceMaxZ), (sourceMaxY - maxY) * 16.0F,
            materialUvBasis.uForZ(maxZ, sourceMinZ, sourceMaxZ), (sourceMaxY - maxY) * 16.0F, dissolveMask);
    }

    /**
     * Uses the same shading and tint multiplication as emitFace. The pixel UVs are mapped through
     * atlasU/atlasV with the sprite before being passed as DissolveQuadVertex values.
     */
    private static void emitGeneratedDissolveFace(@Nullable Level level, PoseStack.Pose pose,
        VertexConsumer vertexConsumer, TextureAtlasSprite sprite, int colour, int packedLight, int packedOverlay,
        Direction direction, float x0, float y0, float z0, float x1, float y1, float z1, float x2, float y2,
        float z2, float x3, float y3, float z3, float u0, float v0, float u1, float v1, float u2, float v2,
        float u3, float v3, DoorVisibilityMask dissolveMask)
    {
        // A null level uses the fallback shade for the direction; otherwise the level's
        // directional shade is used.
        int shade = shadeColour(level == null
            ? MdrRenderColours.fallbackShade(direction) : MdrRenderColours.shade(level, direction, true));
        // Each channel is scaled by the shade: white with a shade of 0.8 gives 204 per channel
        // (255 × 204 / 255).
        int red = ((colour >> 16) & 0xFF) * shade / 255;
        int green = ((colour >> 8) & 0xFF) * shade / 255;
        int blue = (colour & 0xFF) * shade / 255;
        float normalX = direction.getStepX();
        float normalY = direction.getStepY();
        float normalZ = direction.getStepZ();
        RotatingDoorBlockEntityRenderer.emitSourceQuadDissolve(
            new RotatingDoorBlockEntityRenderer.DissolveQuadVertex(x0, y0, z0,
                RotatingDoorBlockEntityRenderer.atlasU(sprite, u0), RotatingDoorBlockEntityRenderer.atlasV(sprite, v0),
                normalX, normalY, normalZ),
            new RotatingDoorBlockEntityRenderer.DissolveQuadVertex(x1, y1, z1,
                RotatingDoorBlockEntityRenderer.atlasU(sprite, u1), RotatingDoorBlockEntityRenderer.atlasV(sprite, v1),
                normalX, normalY, normalZ),
            new RotatingDoorBlockEntityRenderer.DissolveQuadVertex(x2, y2, z2,
                RotatingDoorBlockEntityRenderer.atlasU(sprite, u2), RotatingDoorBlockEntityRenderer.atlasV(sprite, v2),
                normalX, normalY, normalZ),
            new RotatingDoorBlockEntityRenderer.DissolveQuadVertex(x3, y3, z3,
                RotatingDoorBlockEntityRenderer.atlasU(sprite, u3), RotatingDoorBlockEntityRenderer.atlasV(sprite, v3),
                normalX, normalY, normalZ), pose, vertexConsumer, packedLight, packedOverlay,
            red, green, blue, dissolveMask);
    }

    /**
     * Linear interpolation; progress 0 gives min and 1 gives max.
     */
    private static float lerp(float min, float max, float progress)
    {
        return min + (max - min) * progress;
    }

    /**
     * Expands two UV corners into a rectangle. Vertices 0 and 1 get v0, vertices 2 and 3 get v1,
     * and u goes u0, u1, u1, u0.
     */
    private static void emitFace(@Nullable Level level, PoseStack.Pose pose, VertexConsumer vertexConsumer,
        TextureAtlasSprite sprite, int colour, int packedLight, int packedOverlay, Direction direction,
        float x0, float y0, float z0, float x1, float y1, float z1, float x2, float y2, float z2,
        float x3, float y3, float z3, float u0, float v0, float u1, float v1,
        @Nullable CurtainDeformer deformer)
    {
        emitFace(level, pose, vertexConsumer, sprite, colour, packedLight, packedOverlay, direction,
            x0, y0, z0, x1, y1, z1, x2, y2, z2, x3, y3, z3, u0, v0, u1, v0, u1, v1, u0, v1, deformer);
    }

    /**
     * Writes one quad: the directional shade is multiplied into the RGB tint and the direction's
     * unit step becomes the normal for all four vertices.
     */
    private static void emitFace(@Nullable Level level, PoseStack.Pose pose, VertexConsumer vertexConsumer,
        TextureAtlasSprite sprite, int colour, int packedLight, int packedOverlay, Direction direction,
        float x0, float y0, float z0, float x1, float y1, float z1, float x2, float y2, float z2,
        float x3, float y3, float z3, float u0, float v0, float u1, float v1, float u2, float v2,
        float u3, float v3, @Nullable CurtainDeformer deformer)
    {
        int shade = shadeColour(level == null
            ? MdrRenderColours.fallbackShade(direction) : MdrRenderColours.shade(level, direction, true));
        int red = ((colour >> 16) & 0xFF) * shade / 255;
        int green = ((colour >> 8) & 0xFF) * shade / 255;
        int blue = (colour & 0xFF) * shade / 255;
        float normalX = direction.getStepX();
        float normalY = direction.getStepY();
        float normalZ = direction.getStepZ();
        // Vertices are written in the order given, so the caller's corner order decides the
        // winding.
        vertex(vertexConsumer, pose, packedLight, packedOverlay, red, green, blue, x0, y0, z0,
            RotatingDoorBlockEntityRenderer.atlasU(sprite, u0),
            RotatingDoorBlockEntityRenderer.atlasV(sprite, v0), normalX, normalY, normalZ, deformer);
        vertex(vertexConsumer, pose, packedLight, packedOverlay, red, green, blue, x1, y1, z1,
            RotatingDoorBlockEntityRenderer.atlasU(sprite, u1),
            RotatingDoorBlockEntityRenderer.atlasV(sprite, v1), normalX, normalY, normalZ, deformer);
        vertex(vertexConsumer, pose, packedLight, packedOverlay, red, green, blue, x2, y2, z2,
            RotatingDoorBlockEntityRenderer.atlasU(sprite, u2),
            RotatingDoorBlockEntityRenderer.atlasV(sprite, v2), normalX, normalY, normalZ, deformer);
        vertex(vertexConsumer, pose, packedLight, packedOverlay, red, green, blue, x3, y3, z3,
            RotatingDoorBlockEntityRenderer.atlasU(sprite, u3),
            RotatingDoorBlockEntityRenderer.atlasV(sprite, v3), normalX, normalY, normalZ, deformer);
    }

    /**
     * The deformer can change only x and z; y is written unchanged. Alpha is always 255. The light
     * is split into its low and high 16-bit halves for setUv2.
     */
    private static void vertex(VertexConsumer vertexConsumer, PoseStack.Pose pose, int packedLight,
        int packedOverlay, int red, int green, int blue, float x, float y, float z, float u, float v,
        float normalX, float normalY, float normalZ, @Nullable CurtainDeformer deformer)
    {
        // A null deformer, or a deform result of null when progress is at or below zero, keeps the
        // original coordinates.
        float[] deformed = deformer == null ? null : deformer.deform(x, y, z);
        float renderX = deformed == null ? x : deformed[0];
        float renderZ = deformed == null ? z : deformed[1];
        vertexConsumer.addVertex(pose.pose(), renderX, y, renderZ)
            .setColor(red, green, blue, 255)
            .setUv(u, v)
            .setOverlay(packedOverlay)
            .setUv2(packedLight & 0xFFFF, packedLight >> 16)
            .setNormal(pose, normalX, normalY, normalZ);
    }

    /**
     * Rounds a 0..1 shade to 0..255 and clamps out-of-range input; 0.5 becomes 128.
     */
    private static int shadeColour(float shade)
    {
        return Math.max(0, Math.min(255, Math.round(shade * 255.0F)));
    }

    /**
     * Records which horizontal axis is the door's width. A tie in span chooses X. EAST closed
     * bounds (x span 3/16, z span 1) therefore have width along Z.
     */
    private record Geometry(boolean widthIsX, float minX, float maxX, float minZ, float maxZ)
    {
        static Geometry from(AABB bounds)
        {
            float xSpan = (float)(bounds.maxX - bounds.minX);
            float zSpan = (float)(bounds.maxZ - bounds.minZ);
            return new Geometry(xSpan >= zSpan, (float)bounds.minX, (float)bounds.maxX,
                (float)bounds.minZ, (float)bounds.maxZ);
        }

        float minWidth()
        {
            return widthIsX ? minX : minZ;
        }

        float maxWidth()
        {
            return widthIsX ? maxX : maxZ;
        }

        float minDepth()
        {
            return widthIsX ? minZ : minX;
        }

        float maxDepth()
        {
            return widthIsX ? maxZ : maxX;
        }

        /**
         * Maps width and depth back to world axes, swapping them when width is along Z.
         */
        Box box(float minWidth, float minY, float minDepth, float maxWidth, float maxY, float maxDepth)
        {
            if (widthIsX)
            {
                return new Box(minWidth, minY, minDepth, maxWidth, maxY, maxDepth);
            }
            return new Box(minDepth, minY, minWidth, maxDepth, maxY, maxWidth);
        }
    }

    private record Box(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {}

    /**
     * Reads facing and hinge without a hasProperty check, so the state must carry both whenever
     * progress is positive.
     */
    private record CurtainDeformer(BlockState state, float progress, boolean upperHalf)
    {
        float[] deform(float x, float y, float z)
        {
            if (progress <= 0.0F)
            {
                return null;
            }

            // The fold side comes from facing and hinge, and the moved axis is X for north and
            // south facing and Z otherwise.
            Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
            boolean hingeLeft = state.getValue(BlockStateProperties.DOOR_HINGE) == DoorHingeSide.LEFT;
            boolean foldToMax = foldedToMaxSide(facing, hingeLeft);
            boolean axisX = facing == Direction.NORTH || facing == Direction.SOUTH;
            float value = axisX ? x : z;
            float target = foldedValue(value, foldToMax);
            // The upper half's influence falls from 1 at y = 0 to 0 at y = 1, so its top edge
            // stays put; the lower half moves fully. The clamp keeps influence in 0..1 for y
            // outside that range.
            float upperInfluence = upperHalf ? 1.0F - y : 1.0F;
            float influence = Math.max(0.0F, Math.min(1.0F, upperInfluence));
            // Worked example: facing SOUTH, hinge left folds to the max side. At x = 0.5 the
            // target is 0.8125 + 0.5 × 0.1875 = 0.90625. In the lower half at progress 0.5 this
            // moves x to 0.703125.
            float moved = value + (target - value) * progress * influence;
            return axisX ? new float[] {moved, z} : new float[] {x, moved};
        }

        /**
         * Compresses 0..1 into 0..0.1875, or into 0.8125..1.0 on the max side.
         */
        private static float foldedValue(float value, boolean foldToMax)
        {
            return foldToMax
                ? 0.8125F + value * CURTAIN_FOLDED_WIDTH
                : value * CURTAIN_FOLDED_WIDTH;
        }

        /**
         * South and west fold toward the max side for a left hinge; other facings fold there for a
         * right hinge.
         */
        private static boolean foldedToMaxSide(Direction facing, boolean hingeLeft)
        {
            return switch (facing)
            {
                case SOUTH, WEST -> hingeLeft;
                default -> !hingeLeft;
            };
        }
    }

    /**
     * reverseWidth is true for SOUTH or WEST facing, and also when facing is absent, because that
     * defaults to SOUTH.
     */
    private record MaterialUvBasis(boolean widthIsX, boolean reverseWidth)
    {
        private static MaterialUvBasis from(BlockState doorState, Geometry geometry)
        {
            Direction facing = doorState.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                ? doorState.getValue(BlockStateProperties.HORIZONTAL_FACING) : Direction.SOUTH;
            return new MaterialUvBasis(geometry.widthIsX(),
                facing == Direction.SOUTH || facing == Direction.WEST);
        }

        /**
         * Pixel offset, not normalised. With a source of 0..1 and x = 0.25 it gives 12 when
         * reversed and 4 otherwise, so a box 1 block wide spans 16 pixels.
         */
        private float uForX(float x, float sourceMinX, float sourceMaxX)
        {
            return (reverseWidth ? sourceMaxX - x : x - sourceMinX) * 16.0F;
        }

        /**
         * Same rule as uForX, applied along Z.
         */
        private float uForZ(float z, float sourceMinZ, float sourceMaxZ)
        {
            return (reverseWidth ? sourceMaxZ - z : z - sourceMinZ) * 16.0F;
        }

        /**
         * Picks the X or Z rule according to which axis is the width.
         */
        private float uForWidth(float x, float z, float sourceMinX, float sourceMinZ,
            float sourceMaxX, float sourceMaxZ)
        {
            return widthIsX
                ? uForX(x, sourceMinX, sourceMaxX)
                : uForZ(z, sourceMinZ, sourceMaxZ);
        }

        /**
         * Offset from the source's minimum depth in pixels; the depth axis is whichever one is not
         * the width.
         */
        private float vForDepthFromMin(float x, float z, float sourceMinX, float sourceMinZ)
        {
            return (depthCoordinate(x, z) - sourceMinDepth(sourceMinX, sourceMinZ)) * 16.0F;
        }

        /**
         * Offset back from the source's maximum depth, the mirror of vForDepthFromMin.
         */
        private float vForDepthFromMax(float x, float z, float sourceMaxX, float sourceMaxZ)
        {
            return (sourceMaxDepth(sourceMaxX, sourceMaxZ) - depthCoordinate(x, z)) * 16.0F;
        }

        private float depthCoordinate(float x, float z)
        {
            return widthIsX ? z : x;
        }

        private float sourceMinDepth(float sourceMinX, float sourceMinZ)
        {
            return widthIsX ? sourceMinZ : sourceMinX;
        }

        private float sourceMaxDepth(float sourceMaxX, float sourceMaxZ)
        {
            return widthIsX ? sourceMaxZ : sourceMaxX;
        }
    }

    /**
     * Flips the main-face U when "faces north or east" equals "hinge is right". SOUTH with a right
     * hinge does not flip, NORTH with a right hinge does, and SOUTH with a left hinge does.
     * Missing facing counts as SOUTH and a missing hinge as not right.
     */
    private record TextureDonorOrientation(boolean flipMainUv)
    {
        private static TextureDonorOrientation from(BlockState state)
        {
            Direction facing = state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                ? state.getValue(BlockStateProperties.HORIZONTAL_FACING) : Direction.SOUTH;
            boolean hingeRight = state.hasProperty(BlockStateProperties.DOOR_HINGE)
                && state.getValue(BlockStateProperties.DOOR_HINGE) == DoorHingeSide.RIGHT;
            return new TextureDonorOrientation(
                (facing == Direction.NORTH || facing == Direction.EAST) == hingeRight);
        }
    }

    /**
     * Resolved material: the block state it came from, its sprite, a 0xRRGGBB tint (white when
     * untinted), and whether the translucent render type should be used.
     */
    private record MaterialSprite(BlockState state, TextureAtlasSprite sprite, int colour, boolean translucent) {}

    private static List<BlockStateModelPart> modelParts(@Nullable Level level, BlockPos pos, BlockState state)
    {
        // A level that is not a BlockAndTintGetter, including null, gives an empty list.
        return level instanceof BlockAndTintGetter tintLevel
            ? modelParts(tintLevel, pos, state)
            : List.of();
    }

    /**
     * The random source is seeded from the state and position, so random model variants choose the
     * same parts every frame at that position.
     */
    private static List<BlockStateModelPart> modelParts(BlockAndTintGetter tintLevel, BlockPos pos, BlockState state)
    {
        List<BlockStateModelPart> parts = new ArrayList<>();
        Minecraft.getInstance().getModelManager().getBlockStateModelSet()
            .get(state)
            .collectParts(tintLevel, pos, state, RandomSource.create(state.getSeed(pos)), parts);
        return parts;
    }

    private static int[] tintLayers(@Nullable Level level, BlockPos pos, BlockState state)
    {
        Minecraft minecraft = Minecraft.getInstance();
        // One entry per tint source of the state. Each entry is -1 only when getTintSource returns
        // null for that layer.
        List<BlockTintSource> sources = minecraft.getBlockColors().getTintSources(state);
        int[] colours = new int[sources.size()];
        for (int i = 0; i < colours.length; i++)
        {
            colours[i] = blockTint(minecraft, state, level, pos, i);
        }
        return colours;
    }

    /**
     * Returns -1 when the state has no tint source for this layer. A BlockAndTintGetter level
     * gives the in-world colour at pos; otherwise the colour comes from the state alone.
     */
    private static int blockTint(Minecraft minecraft, BlockState state, @Nullable Level level, BlockPos pos, int layer)
    {
        BlockTintSource tintSource = minecraft.getBlockColors().getTintSource(state, layer);
        if (tintSource == null)
        {
            return -1;
        }
        if (level instanceof BlockAndTintGetter tintLevel)
        {
            return tintSource.colorInWorld(state, tintLevel, pos);
        }
        return tintSource.color(state);
    }

    /**
     * Uses the first model part's particle sprite, or the oak-planks sprite when the level is not
     * a BlockAndTintGetter or the model yields no parts.
     */
    private static TextureAtlasSprite particleIcon(Level level, BlockPos pos, BlockState state)
    {
        if (level instanceof BlockAndTintGetter tintLevel)
        {
            List<BlockStateModelPart> parts = modelParts(tintLevel, pos, state);
            if (parts.isEmpty())
            {
                return blockSprite(Identifier.parse("minecraft:block/oak_planks"));
            }
            return parts.getFirst().particleMaterial().sprite();
        }
        return blockSprite(Identifier.parse("minecraft:block/oak_planks"));
    }
}
