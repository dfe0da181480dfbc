/*
 * Draws a two-block rotating door from its lower half by animating its closed shape around a
 * hinge. extractRenderState checks that the lower and upper halves form a matching pair, then
 * copies the level, positions, both states, factory settings, interpolated swing and camo state
 * into a RotatingDoorRenderState. submit reads that snapshot and chooses a path: reinforced and
 * forcefield doors, transparent factory doors, one helper per factory movement, or the default 90
 * degree swing. The default swing draws each half as a camo box, a generated custom model or baked
 * model quads. renderQueuedTransparentDoor repeats the same geometry later for a deferred
 * transparent pass, and the package-level dissolve and camo helpers are shared with the other door
 * renderers.
 */
package dev.callazo.malisisdoorsreborn.client.render.door;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.callazo.malisisdoorsreborn.block.door.RotatingDoorBlock;
import dev.callazo.malisisdoorsreborn.blockentity.door.RotatingDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.client.render.MdrGeometrySubmitter;
import dev.callazo.malisisdoorsreborn.client.render.MdrRenderColours;
import dev.callazo.malisisdoorsreborn.client.render.MdrTransparentRenderQueue;
import dev.callazo.malisisdoorsreborn.client.render.camo.MdrCamoFaceMaterials;
import dev.callazo.malisisdoorsreborn.client.render.camo.MdrCamoLighting;
import dev.callazo.malisisdoorsreborn.common.camo.MdrCamoState;
import dev.callazo.malisisdoorsreborn.door.DoorRenderLayer;
import dev.callazo.malisisdoorsreborn.door.RotatingDoorDescriptor;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryAppearance;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMaterialProfile;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMovement;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;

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
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3fc;

public class RotatingDoorBlockEntityRenderer
    implements BlockEntityRenderer<RotatingDoorBlockEntity, RotatingDoorBlockEntityRenderer.RotatingDoorRenderState>
{
    /**
     * Used by vanillaDoorShadeStrength: faces whose normal runs along X keep their full
     * directional darkening (1.0), while faces along Z keep only three quarters of it (0.75).
     */
    private static final float VANILLA_DOOR_Z_SHADE_STRENGTH = 0.75F;
    private static final float VANILLA_DOOR_X_SHADE_STRENGTH = 1.0F;

    /**
     * The context is ignored and the renderer keeps no instance state, so one instance can serve
     * every door.
     */
    public RotatingDoorBlockEntityRenderer(BlockEntityRendererProvider.Context context)
    {
    }

    @Override
    @NotNull
    public AABB getRenderBoundingBox(@NotNull RotatingDoorBlockEntity be)
    {
        // The box spans both halves (two blocks tall) and is then grown by one block on every
        // side, so it runs from (x-1, y-1, z-1) to (x+2, y+3, z+2), a 3 by 4 by 3 volume. This
        // keeps a leaf that has swung past its own cell from being culled.
        BlockPos pos = be.getBlockPos();
        return new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1.0D, pos.getY() + 2.0D, pos.getZ() + 1.0D)
            .inflate(1.0D);
    }

    @Override
    @NotNull
    public RotatingDoorRenderState createRenderState()
    {
        // One state object is filled by extractRenderState; that method clears it first, so values
        // from an earlier extraction do not carry over.
        return new RotatingDoorRenderState();
    }

    @Override
    public void extractRenderState(@NotNull RotatingDoorBlockEntity be, @NotNull RotatingDoorRenderState renderState, 
        float partialTick, @NotNull Vec3 cameraPos, @Nullable ModelFeatureRenderer.CrumblingOverlay crumblingOverlay)
    {
        // When the custom breaking overlay says this position should render normally during the
        // vanilla breaking pass, a null overlay is passed instead, so the base class records no
        // crumbling overlay for it. Otherwise the overlay is passed through unchanged.
        BlockEntityRenderer.super.extractRenderState(be, renderState, partialTick, cameraPos, 
            CustomDoorBreakingOverlay.shouldRenderNormalDuringVanillaBreakingPass(crumblingOverlay, be.getBlockPos()) ? null : crumblingOverlay);

        // Every field is reset before any check below, so each early return leaves level null, and
        // submit treats that as nothing to draw.
        renderState.clear();
        Level level = be.getLevel();
        if (level == null)
        {
            return;
        }

        BlockPos pos = be.getBlockPos();
        BlockState lower = level.getBlockState(pos);
        // Only rotating door blocks are handled, and the pattern binding supplies doorBlock for
        // the rest of the method.
        if (!(lower.getBlock() instanceof RotatingDoorBlock doorBlock))
            return;

        // Drawing starts only from the lower half, which draws both halves, so the pair is not
        // drawn twice.
        if (lower.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.LOWER)
            return;

        BlockPos upperPos = pos.above();
        BlockState upper = level.getBlockState(upperPos);
        // A missing or mismatched upper half, such as a door caught half broken, leaves the state
        // cleared. The hasProperty test runs before getValue, because getValue rejects a property
        // the state does not have.
        if (upper.getBlock() != lower.getBlock()
            || !upper.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
            || upper.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.UPPER)
        {
            return;
        }

        // The snapshot is filled only after all checks pass, so submit never sees a partly valid
        // pair.
        renderState.level = level;
        renderState.lowerPos = pos;
        renderState.upperPos = upperPos;
        renderState.lower = lower;
        renderState.upper = upper;
        renderState.doorBlock = doorBlock;
        renderState.factorySettings = be.factorySettings();
        // Swing is sampled at partialTick. In the default path a value of 1 gives a full 90 degree
        // turn and 0 gives the closed pose.
        renderState.swing = be.getSwing(partialTick);
        // The block entity's camo state may be null; resolveCamoStates decides later whether it
        // applies or whether neighbours are used.
        renderState.camoState = be.camoState();
    }

    @Override
    public void submit(@NotNull RotatingDoorRenderState renderState, @NotNull PoseStack poseStack, 
        @NotNull SubmitNodeCollector collector, @NotNull CameraRenderState cameraState)
    {
        // Any null here means extraction returned early, so nothing is submitted this frame.
        if (renderState.level == null || renderState.lowerPos == null || renderState.upperPos == null 
            || renderState.lower == null || renderState.upper == null || renderState.doorBlock == null)
        {
            return;
        }

        Level level = renderState.level;
        BlockPos pos = renderState.lowerPos;
        BlockPos upperPos = renderState.upperPos;
        BlockState lower = renderState.lower;
        BlockState upper = renderState.upper;
        RotatingDoorBlock doorBlock = renderState.doorBlock;
        DoorFactorySettings factorySettings = renderState.factorySettings;

        // Reinforced doors submit the frame and the moving door with its handle now, then also
        // queue themselves for the transparent pass with the same swing and light. Returning here
        // skips the camo and factory paths.
        if (doorBlock.descriptor() == RotatingDoorDescriptor.REINFORCED_DOOR)
        {
            ReinforcedDoorRenderHelper.submitFrame(lower, poseStack, collector, renderState.lightCoords, OverlayTexture.NO_OVERLAY);
            ReinforcedDoorRenderHelper.submitDoorAndHandle(lower, renderState.swing, poseStack, collector, renderState.lightCoords, OverlayTexture.NO_OVERLAY);
            MdrTransparentRenderQueue.queueReinforcedDoor(pos, renderState.swing, renderState.lightCoords, OverlayTexture.NO_OVERLAY);
            return;
        }

        // Forcefield doors draw nothing in this pass and are drawn only through the transparent
        // queue.
        if (doorBlock.descriptor() == RotatingDoorDescriptor.FORCEFIELD_DOOR)
        {
            MdrTransparentRenderQueue.queueForcefieldDoor(pos, lower, doorBlock, renderState.swing);
            return;
        }

        // A factory door that needs the transparent queue is queued here. Unless the split pass
        // applies, this pass draws nothing more for it. With the split pass, control falls through
        // and the door is also drawn now, while renderQueuedTransparentDoor later draws it again
        // inside the delayed material pass.
        if (shouldQueueTransparentDoor(factorySettings))
        {
            MdrTransparentRenderQueue.queueRotatingDoor(pos, renderState.swing, renderState.lightCoords, OverlayTexture.NO_OVERLAY);
            if (!usesSplitFactoryTransparentPass(factorySettings))
            {
                return;
            }
        }

        // Camo is resolved before the movement dispatch so every helper receives both halves' camo
        // states, either of which may be null.
        CamoRenderStates camoStates = resolveCamoStates(level, pos, upperPos, lower, upper, doorBlock, renderState.camoState);
        BlockState lowerCamoState = camoStates.lower();
        BlockState upperCamoState = camoStates.upper();
        float progress = renderState.swing;
        // Each factory movement is sent to its own helper and returns; VANISHING is the only
        // helper called without the progress value. Only doors with null settings, or a movement
        // not listed here, reach the default swing below.
        if (factorySettings != null && factorySettings.movement() == DoorFactoryMovement.ROTATING_SPLIT)
        {
            RotatingSplitDoorRenderHelper.render(level, pos, upperPos, lower, upper, doorBlock, factorySettings,
                lowerCamoState, upperCamoState, progress, poseStack, collector, renderState.lightCoords, OverlayTexture.NO_OVERLAY);
            return;
        }
        if (factorySettings != null && factorySettings.movement() == DoorFactoryMovement.ROTATE_SLIDE)
        {
            RotateSlideDoorRenderHelper.render(level, pos, upperPos, lower, upper, doorBlock, factorySettings,
                lowerCamoState, upperCamoState, progress, poseStack, collector, renderState.lightCoords, OverlayTexture.NO_OVERLAY);
            return;
        }
        if (factorySettings != null && factorySettings.movement() == DoorFactoryMovement.ROTATE_AROUND)
        {
            RotateAroundDoorRenderHelper.render(level, pos, upperPos, lower, upper, doorBlock, factorySettings,
                lowerCamoState, upperCamoState, progress, poseStack, collector, renderState.lightCoords, OverlayTexture.NO_OVERLAY);
            return;
        }
        if (factorySettings != null && factorySettings.movement() == DoorFactoryMovement.SPINNING)
        {
            SpinningDoorRenderHelper.render(level, pos, upperPos, lower, upper, doorBlock, factorySettings,
                lowerCamoState, upperCamoState, progress, poseStack, collector, renderState.lightCoords, OverlayTexture.NO_OVERLAY);
            return;
        }
        if (factorySettings != null && factorySettings.movement() == DoorFactoryMovement.VORTEX)
        {
            VortexDoorRenderHelper.render(level, pos, upperPos, lower, upper, doorBlock, factorySettings,
                lowerCamoState, upperCamoState, progress, poseStack, collector, renderState.lightCoords, OverlayTexture.NO_OVERLAY);
            return;
        }
        if (factorySettings != null && factorySettings.movement() == DoorFactoryMovement.DISINTEGRATING)
        {
            DisintegratingDoorRenderHelper.render(level, pos, upperPos, lower, upper, doorBlock, factorySettings,
                lowerCamoState, upperCamoState, progress, poseStack, collector, renderState.lightCoords, OverlayTexture.NO_OVERLAY);
            return;
        }
        if (factorySettings != null && factorySettings.movement() == DoorFactoryMovement.VANISHING)
        {
            VanishingDoorRenderHelper.render(level, pos, upperPos, lower, upper, doorBlock, factorySettings,
                lowerCamoState, upperCamoState, poseStack, collector, renderState.lightCoords, OverlayTexture.NO_OVERLAY);
            return;
        }
        if (factorySettings != null && factorySettings.movement() == DoorFactoryMovement.DISSOLVE)
        {
            DissolveDoorRenderHelper.render(level, pos, upperPos, lower, upper, doorBlock, factorySettings,
                lowerCamoState, upperCamoState, progress, poseStack, collector, renderState.lightCoords, OverlayTexture.NO_OVERLAY);
            return;
        }
        // Default swing: the pivot, the sign of rotation and the end correction all come from the
        // door's own closed and open shapes.
        SwingTransform transform = swingTransformFor(level, pos, lower, doorBlock);
        // For example, a progress of 0.5 with direction -1 gives -45 degrees.
        float angle = 90.0F * progress * transform.direction();
        Pivot pivot = transform.pivot();
        // Vanilla-style per-face shading is used only for doors without factory settings whose
        // descriptor asks for it.
        boolean shadeVanillaStyleQuads = factorySettings == null && doorBlock.descriptor().usesVanillaStyleQuadShading();

        // The correction translation is scaled by progress, so it is zero when the door is closed
        // and complete when the door is open. The three steps that follow rotate about the pivot
        // by moving it to the origin, turning, and moving it back.
        poseStack.pushPose();
        poseStack.translate(transform.correctionX() * progress, 0.0D, transform.correctionZ() * progress);
        poseStack.translate(pivot.x(), 0.0D, pivot.z());
        poseStack.rotateDegrees(Axis.YP, angle);
        poseStack.translate(-pivot.x(), 0.0D, -pivot.z());

        // Each half gets its own push and pop, so the upper half's one-block lift does not leak
        // into the lower half or the outer swing pose.
        poseStack.pushPose();
        // Precedence: a camo state wins over a generated custom model, and a custom model wins
        // over the baked block model.
        if (lowerCamoState != null)
        {
            // The closed shape is always drawn, because the pose stack already supplies the swing.
            // The open state's shape already sits at the open position and would be turned a
            // second time.
            BlockState closedLower = forceClosed(lower);
            AABB lowerBounds = doorBlock.getStaticShape(closedLower, level, pos, CollisionContext.empty()).bounds();
            renderCamoHalf(level, pos, lowerBounds, lowerCamoState, poseStack, collector, OverlayTexture.NO_OVERLAY);
        }
        else if (usesGeneratedCustomModel(factorySettings))
        {
            BlockState closedLower = forceClosed(lower);
            AABB lowerBounds = doorBlock.getStaticShape(closedLower, level, pos, CollisionContext.empty()).bounds();
            CustomFactoryDoorRenderer.renderRotatingHalf(level, closedLower, pos, lowerBounds,
                factorySettings, poseStack, collector, renderState.lightCoords);
        }
        else
        {
            // The baked model is drawn in its closed state, replaced by the factory visual state
            // when there is one, on the layer chosen by renderLayerFor.
            renderHalf(level, visualState(forceClosed(lower), factorySettings), pos, renderLayerFor(doorBlock, factorySettings), poseStack, collector, OverlayTexture.NO_OVERLAY, shadeVanillaStyleQuads);
        }
        poseStack.popPose();

        poseStack.pushPose();
        // The upper half is drawn one block above the lower half's origin but keeps the same swing
        // pose, while upperPos is used for its lighting and model lookup.
        poseStack.translate(0.0D, 1.0D, 0.0D);
        if (upperCamoState != null)
        {
            BlockState closedUpper = forceClosed(upper);
            AABB upperBounds = doorBlock.getStaticShape(closedUpper, level, upperPos, CollisionContext.empty()).bounds();
            renderCamoHalf(level, upperPos, upperBounds, upperCamoState, poseStack, collector, OverlayTexture.NO_OVERLAY);
        }
        else if (usesGeneratedCustomModel(factorySettings))
        {
            BlockState closedUpper = forceClosed(upper);
            AABB upperBounds = doorBlock.getStaticShape(closedUpper, level, upperPos, CollisionContext.empty()).bounds();
            CustomFactoryDoorRenderer.renderRotatingHalf(level, closedUpper, upperPos, upperBounds,
                factorySettings, poseStack, collector, renderState.lightCoords);
        }
        else
        {
            renderHalf(level, visualState(forceClosed(upper), factorySettings), upperPos, renderLayerFor(doorBlock, factorySettings), poseStack, collector, OverlayTexture.NO_OVERLAY, shadeVanillaStyleQuads);
        }
        poseStack.popPose();

        // Balances the outer pushPose taken before the swing translation.
        poseStack.popPose();
    }

    /**
     * Draws a door during a deferred transparent pass with progress, light and overlay supplied by
     * the caller. It reads the world again rather than a render state, so it repeats the lower and
     * upper pair checks that extractRenderState makes.
     */
    public static void renderQueuedTransparentDoor(@NotNull RotatingDoorBlockEntity be, float openProgress,
        @NotNull PoseStack poseStack, @NotNull SubmitNodeCollector buffer, int packedLight, int packedOverlay)
    {
        Level level = be.getLevel();
        if (level == null)
        {
            return;
        }

        BlockPos pos = be.getBlockPos();
        BlockState lower = level.getBlockState(pos);
        if (!(lower.getBlock() instanceof RotatingDoorBlock doorBlock))
        {
            return;
        }
        if (lower.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.LOWER)
        {
            return;
        }

        BlockPos upperPos = pos.above();
        BlockState upper = level.getBlockState(upperPos);
        if (upper.getBlock() != lower.getBlock()
            || !upper.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
            || upper.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.UPPER)
        {
            return;
        }

        DoorFactorySettings factorySettings = be.factorySettings();
        // Uses the same test that decided queueing in submit, so a door that never needed the
        // queue draws nothing here.
        if (!shouldQueueTransparentDoor(factorySettings))
        {
            return;
        }

        // For the split pass, the opaque part was already drawn in submit; here the same geometry
        // is drawn again inside CustomFactoryDoorRenderer's delayed material pass.
        if (usesSplitFactoryTransparentPass(factorySettings))
        {
            CustomFactoryDoorRenderer.withDelayedMaterialPass(() -> renderRotatingDoorGeometry(level, pos, upperPos,
                lower, upper, doorBlock, factorySettings, be.camoState(), openProgress, poseStack, buffer, packedLight, packedOverlay));
            return;
        }

        renderRotatingDoorGeometry(level, pos, upperPos, lower, upper, doorBlock, factorySettings, be.camoState(), openProgress,
            poseStack, buffer, packedLight, packedOverlay);
    }

    /**
     * Mirrors submit's movement dispatch and default swing, but uses the caller's packedLight and
     * packedOverlay. Only the custom-model path takes packedLight; the baked-model and camo paths
     * compute their own light from the level. The two dispatches run in parallel, so a movement
     * handled in only one of them would draw differently in the transparent pass.
     */
    private static void renderRotatingDoorGeometry(@NotNull Level level, @NotNull BlockPos pos,
        @NotNull BlockPos upperPos, @NotNull BlockState lower, @NotNull BlockState upper,
        @NotNull RotatingDoorBlock doorBlock, DoorFactorySettings factorySettings, BlockState explicitCamoState, float progress,
        @NotNull PoseStack poseStack, @NotNull SubmitNodeCollector buffer, int packedLight, int packedOverlay)
    {
        CamoRenderStates camoStates = resolveCamoStates(level, pos, upperPos, lower, upper, doorBlock, explicitCamoState);
        BlockState lowerCamoState = camoStates.lower();
        BlockState upperCamoState = camoStates.upper();
        if (factorySettings != null && factorySettings.movement() == DoorFactoryMovement.ROTATING_SPLIT)
        {
            RotatingSplitDoorRenderHelper.render(level, pos, upperPos, lower, upper, doorBlock, factorySettings,
                lowerCamoState, upperCamoState, progress, poseStack, buffer, packedLight, packedOverlay);
            return;
        }
        if (factorySettings != null && factorySettings.movement() == DoorFactoryMovement.ROTATE_SLIDE)
        {
            RotateSlideDoorRenderHelper.render(level, pos, upperPos, lower, upper, doorBlock, factorySettings,
                lowerCamoState, upperCamoState, progress, poseStack, buffer, packedLight, packedOverlay);
            return;
        }
        if (factorySettings != null && factorySettings.movement() == DoorFactoryMovement.ROTATE_AROUND)
        {
            RotateAroundDoorRenderHelper.render(level, pos, upperPos, lower, upper, doorBlock, factorySettings,
                lowerCamoState, upperCamoState, progress, poseStack, buffer, packedLight, packedOverlay);
            return;
        }
        if (factorySettings != null && factorySettings.movement() == DoorFactoryMovement.SPINNING)
        {
            SpinningDoorRenderHelper.render(level, pos, upperPos, lower, upper, doorBlock, factorySettings,
                lowerCamoState, upperCamoState, progress, poseStack, buffer, packedLight, packedOverlay);
            return;
        }
        if (factorySettings != null && factorySettings.movement() == DoorFactoryMovement.VORTEX)
        {
            VortexDoorRenderHelper.render(level, pos, upperPos, lower, upper, doorBlock, factorySettings,
                lowerCamoState, upperCamoState, progress, poseStack, buffer, packedLight, packedOverlay);
            return;
        }
        if (factorySettings != null && factorySettings.movement() == DoorFactoryMovement.DISINTEGRATING)
        {
            DisintegratingDoorRenderHelper.render(level, pos, upperPos, lower, upper, doorBlock, factorySettings,
                lowerCamoState, upperCamoState, progress, poseStack, buffer, packedLight, packedOverlay);
            return;
        }
        if (factorySettings != null && factorySettings.movement() == DoorFactoryMovement.VANISHING)
        {
            VanishingDoorRenderHelper.render(level, pos, upperPos, lower, upper, doorBlock, factorySettings,
                lowerCamoState, upperCamoState, poseStack, buffer, packedLight, packedOverlay);
            return;
        }
        if (factorySettings != null && factorySettings.movement() == DoorFactoryMovement.DISSOLVE)
        {
            DissolveDoorRenderHelper.render(level, pos, upperPos, lower, upper, doorBlock, factorySettings,
                lowerCamoState, upperCamoState, progress, poseStack, buffer, packedLight, packedOverlay);
            return;
        }

        SwingTransform transform = swingTransformFor(level, pos, lower, doorBlock);
        float angle = 90.0F * progress * transform.direction();
        Pivot pivot = transform.pivot();
        boolean shadeVanillaStyleQuads = factorySettings == null && doorBlock.descriptor().usesVanillaStyleQuadShading();

        poseStack.pushPose();
        poseStack.translate(transform.correctionX() * progress, 0.0D, transform.correctionZ() * progress);
        poseStack.translate(pivot.x(), 0.0D, pivot.z());
        poseStack.rotateDegrees(Axis.YP, angle);
        poseStack.translate(-pivot.x(), 0.0D, -pivot.z());

        poseStack.pushPose();
        if (lowerCamoState != null)
        {
            BlockState closedLower = forceClosed(lower);
            AABB lowerBounds = doorBlock.getStaticShape(closedLower, level, pos, CollisionContext.empty()).bounds();
            renderCamoHalf(level, pos, lowerBounds, lowerCamoState, poseStack, buffer, packedOverlay);
        }
        else if (usesGeneratedCustomModel(factorySettings))
        {
            BlockState closedLower = forceClosed(lower);
            AABB lowerBounds = doorBlock.getStaticShape(closedLower, level, pos, CollisionContext.empty()).bounds();
            CustomFactoryDoorRenderer.renderRotatingHalf(level, closedLower, pos, lowerBounds,
                factorySettings, poseStack, buffer, packedLight, packedOverlay);
        }
        else
        {
            renderHalf(level, visualState(forceClosed(lower), factorySettings), pos, renderLayerFor(doorBlock, factorySettings), poseStack, buffer, packedOverlay, shadeVanillaStyleQuads);
        }
        poseStack.popPose();

        poseStack.pushPose();
        poseStack.translate(0.0D, 1.0D, 0.0D);
        if (upperCamoState != null)
        {
            BlockState closedUpper = forceClosed(upper);
            AABB upperBounds = doorBlock.getStaticShape(closedUpper, level, upperPos, CollisionContext.empty()).bounds();
            renderCamoHalf(level, upperPos, upperBounds, upperCamoState, poseStack, buffer, packedOverlay);
        }
        else if (usesGeneratedCustomModel(factorySettings))
        {
            BlockState closedUpper = forceClosed(upper);
            AABB upperBounds = doorBlock.getStaticShape(closedUpper, level, upperPos, CollisionContext.empty()).bounds();
            CustomFactoryDoorRenderer.renderRotatingHalf(level, closedUpper, upperPos, upperBounds,
                factorySettings, poseStack, buffer, packedLight, packedOverlay);
        }
        else
        {
            renderHalf(level, visualState(forceClosed(upper), factorySettings), upperPos, renderLayerFor(doorBlock, factorySettings), poseStack, buffer, packedOverlay, shadeVanillaStyleQuads);
        }
        poseStack.popPose();

        poseStack.popPose();
    }

    /**
     * True only for a generated custom model with no external texture appearance whose material
     * profile needs the transparent queue. These doors are drawn in both the normal pass and the
     * delayed material pass.
     */
    private static boolean usesSplitFactoryTransparentPass(DoorFactorySettings factorySettings)
    {
        return usesGeneratedCustomModel(factorySettings)
            && !factorySettings.hasExternalTextureAppearance()
            && factorySettings.materialProfile().requiresTransparentQueue();
    }

    /**
     * Null settings give false, so doors without factory settings are never queued this way. A
     * resolved external appearance also excludes queueing; otherwise a translucent appearance
     * layer or a profile that requires the queue is enough.
     */
    private static boolean shouldQueueTransparentDoor(DoorFactorySettings factorySettings)
    {
        return factorySettings != null
            && !factorySettings.hasResolvedExternalAppearance()
            && (factorySettings.appearance().renderLayer(true) == DoorRenderLayer.TRANSLUCENT
                || materialProfileRequiresTransparentQueue(factorySettings.materialProfile()));
    }

    /**
     * Null-tolerant wrapper so that a door without a material profile simply does not need the
     * queue.
     */
    private static boolean materialProfileRequiresTransparentQueue(DoorFactoryMaterialProfile materialProfile)
    {
        return materialProfile != null && materialProfile.requiresTransparentQueue();
    }

    /**
     * Draws the crumbling box for one half under the same default swing transform, so the cracks
     * follow the moving leaf. This always uses the default swing, whatever the factory movement. A
     * targetPos equal to upperPos selects the upper half; any other position is treated as the
     * lower half.
     */
    public static void renderBreakingHalf(@NotNull Level level, @NotNull BlockPos lowerPos, @NotNull BlockPos targetPos,
        @NotNull RotatingDoorBlockEntity be, float partialTick, @NotNull PoseStack poseStack, 
        @NotNull SubmitNodeCollector buffer, int packedLight, int packedOverlay)
    {
        BlockState lower = level.getBlockState(lowerPos);
        if (!(lower.getBlock() instanceof RotatingDoorBlock doorBlock))
        {
            return;
        }
        if (lower.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.LOWER)
        {
            return;
        }

        BlockPos upperPos = lowerPos.above();
        BlockState upper = level.getBlockState(upperPos);
        if (upper.getBlock() != lower.getBlock()
            || !upper.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
            || upper.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.UPPER)
        {
            return;
        }

        // Progress and transform are computed exactly as in the default swing path so the overlay
        // lines up with the drawn leaf.
        float progress = be.getSwing(partialTick);
        SwingTransform transform = swingTransformFor(level, lowerPos, lower, doorBlock);
        float angle = 90.0F * progress * transform.direction();
        Pivot pivot = transform.pivot();

        boolean upperTarget = targetPos.equals(upperPos);
        BlockState state = upperTarget ? upper : lower;
        BlockPos renderPos = upperTarget ? upperPos : lowerPos;
        BlockState closedState = forceClosed(state);
        // The box is the closed-state shape at the target half's position, moved by the pose stack
        // just like the door geometry.
        AABB bounds = doorBlock.getStaticShape(closedState, level, renderPos,
            CollisionContext.empty()).bounds();

        poseStack.pushPose();
        poseStack.translate(transform.correctionX() * progress, 0.0D, transform.correctionZ() * progress);
        poseStack.translate(pivot.x(), 0.0D, pivot.z());
        poseStack.rotateDegrees(Axis.YP, angle);
        poseStack.translate(-pivot.x(), 0.0D, -pivot.z());
        poseStack.pushPose();
        // The upper half's box is lifted one block, matching the offset used when drawing that
        // half.
        if (upperTarget)
        {
            poseStack.translate(0.0D, 1.0D, 0.0D);
        }
        CustomDoorBreakingOverlay.renderRawBreakingBox(poseStack, buffer, packedLight, packedOverlay, bounds);
        poseStack.popPose();
        poseStack.popPose();
    }

    @Override
    public boolean shouldRenderOffScreen()
    {
        // Returning true keeps the renderer active when the block's own position is outside the
        // view, which pairs with the enlarged bounding box for a leaf swung into view.
        return true;
    }

    private static CamoRenderStates resolveCamoStates(Level level, BlockPos lowerPos, BlockPos upperPos,
        BlockState lower, BlockState upper, RotatingDoorBlock doorBlock, BlockState explicitCamoState)
    {
        // Doors whose descriptor does not allow camo get NONE, meaning both halves draw without
        // camo.
        if (!doorBlock.descriptor().camo())
            return CamoRenderStates.NONE;

        // An explicit camo state, checked against the lower half, applies to both halves.
        if (explicitCamoState != null && MdrCamoState.isValidCamoState(explicitCamoState, lower))
            return new CamoRenderStates(explicitCamoState, explicitCamoState);

        // Otherwise each half looks at its own neighbours on its own, so one half can be
        // camouflaged while the other is not.
        BlockState lowerCamo = resolveAutoCamoState(level, lowerPos, lower);
        BlockState upperCamo = resolveAutoCamoState(level, upperPos, upper);
        return new CamoRenderStates(lowerCamo, upperCamo);
    }

    private static BlockState resolveAutoCamoState(Level level, BlockPos pos, BlockState hostState)
    {
        // The two neighbours checked lie to each side across the door's face: clockwise and
        // anticlockwise from its facing. For a north-facing half, these are the east and west
        // blocks.
        Direction side = hostState.getValue(BlockStateProperties.HORIZONTAL_FACING).getClockWise();
        BlockPos firstPos = pos.relative(side);
        BlockPos secondPos = pos.relative(side.getOpposite());
        BlockState first = level.getBlockState(firstPos);
        BlockState second = level.getBlockState(secondPos);
        // Both neighbours must be valid camo for this half and must look the same face by face;
        // the first neighbour's state is then used. Any failure returns null, and that half draws
        // normally.
        if (MdrCamoState.isValidCamoState(first, hostState)
            && MdrCamoState.isValidCamoState(second, hostState)
            && camoStatesMatch(level, firstPos, first, secondPos, second))
        {
            return first;
        }
        return null;
    }

    private static boolean camoStatesMatch(Level level, BlockPos firstPos, BlockState first, BlockPos secondPos, BlockState second)
    {
        // Materials are resolved with the cutout moving-block render type, the same one used when
        // camo is drawn.
        var firstMaterials = MdrCamoFaceMaterials.resolve(level, firstPos, first, RenderTypes.cutoutMovingBlock());
        var secondMaterials = MdrCamoFaceMaterials.resolve(level, secondPos, second, RenderTypes.cutoutMovingBlock());
        // All six faces must match; the first difference ends the comparison.
        for (Direction direction : Direction.values())
        {
            if (!camoLayersMatch(firstMaterials.layers(direction), secondMaterials.layers(direction)))
                return false;
        }
        return true;
    }

    private static boolean camoLayersMatch(List<MdrCamoFaceMaterials.Layer> firstLayers, List<MdrCamoFaceMaterials.Layer> secondLayers)
    {
        // Layer lists must be the same length and match index by index, so order matters. Sprites
        // are compared by identity and colours by exact value.
        if (firstLayers.size() != secondLayers.size())
            return false;

        for (int i = 0; i < firstLayers.size(); i++)
        {
            MdrCamoFaceMaterials.Layer first = firstLayers.get(i);
            MdrCamoFaceMaterials.Layer second = secondLayers.get(i);
            if (first.sprite() != second.sprite() || first.colour() != second.colour())
                return false;
        }

        return true;
    }

    static boolean usesGeneratedCustomModel(DoorFactorySettings factorySettings)
    {
        // True for a CUSTOM appearance when there is an external texture appearance or no resolved
        // external appearance. A CUSTOM door with a resolved external appearance but no external
        // texture instead falls back to the baked model through visualState.
        return factorySettings != null
            && factorySettings.appearance() == DoorFactoryAppearance.CUSTOM
            && (factorySettings.hasExternalTextureAppearance() || !factorySettings.hasResolvedExternalAppearance());
    }

    private static SwingTransform swingTransformFor(Level level, BlockPos pos, BlockState state, RotatingDoorBlock doorBlock)
    {
        // The open and closed shapes of the same half are compared to work out the hinge, without
        // reading the door's live OPEN value.
        BlockState closedState = state.setValue(BlockStateProperties.OPEN, false);
        BlockState openState = state.setValue(BlockStateProperties.OPEN, true);
        AABB closedBox = doorBlock.getStaticShape(closedState, level, pos, CollisionContext.empty()).bounds();
        AABB openBox = doorBlock.getStaticShape(openState, level, pos, CollisionContext.empty()).bounds();
        // Example: a closed box with x 0..1 and z 0..0.1875, and an open box with x 0..0.1875 and
        // z 0..1. The corners (0,0) coincide, so the pivot is (0,0).
        Pivot pivot = sharedPivot(closedBox, openBox);

        // Two potential swing directions exist around the pivot: +90° or -90°.
        // Keep the one whose rotated closed bounds land closest to the open bounds.
        float positiveDistance = rotatedBoundsDistance(closedBox, openBox, pivot, 90.0F);
        // In the example, +90 maps the closed box to x 0..0.1875, z -1..0, a distance of 2. -90
        // maps it to x -0.1875..0, z 0..1, a distance of about 0.0703.
        float negativeDistance = rotatedBoundsDistance(closedBox, openBox, pivot, -90.0F);
        // A tie picks +1. In the example the smaller -90 distance gives a direction of -1.
        float direction = positiveDistance <= negativeDistance ? 1.0F : -1.0F;

        // The closed box is rotated once more by the chosen full swing, so the remaining offset
        // from the open box can be measured.
        RotatedBounds rotatedOpen = rotatedBounds(closedBox, pivot, 90.0F * direction);

        // Each correction is the average of the min and max offsets, which is how far the box
        // centre moves. In the example, X is ((0 - -0.1875) + (0.1875 - 0)) * 0.5 = 0.1875 and Z
        // is 0, so the fully open leaf slides 3/16 of a block onto the open box.
        float correctionX = (float)((openBox.minX - rotatedOpen.minX() + (openBox.maxX - rotatedOpen.maxX())) * 0.5D);
        float correctionZ = (float)((openBox.minZ - rotatedOpen.minZ() + (openBox.maxZ - rotatedOpen.maxZ())) * 0.5D);
        return new SwingTransform(pivot, direction, correctionX, correctionZ);
    }

    /**
     * Tries all 16 pairings of the closed box's four XZ corners with the open box's four XZ
     * corners and picks the closest pair. The pivot is that pair's midpoint. Because the
     * comparison is strict, the first pair in loop order wins a tie. Y is ignored.
     */
    private static Pivot sharedPivot(AABB closedBox, AABB openBox)
    {
        double[] closedX = { closedBox.minX, closedBox.maxX };
        double[] closedZ = { closedBox.minZ, closedBox.maxZ };
        double[] openX = { openBox.minX, openBox.maxX };
        double[] openZ = { openBox.minZ, openBox.maxZ };

        // These starting values are always replaced, since any real distance is below
        // Double.MAX_VALUE.
        double bestX = closedBox.minX;
        double bestZ = closedBox.minZ;
        double bestDistance = Double.MAX_VALUE;

        for (double cx : closedX)
        {
            for (double cz : closedZ)
            {
                for (double ox : openX)
                {
                    for (double oz : openZ)
                    {
                        double dx = cx - ox;
                        double dz = cz - oz;
                        double distance = dx * dx + dz * dz;
                        if (distance < bestDistance)
                        {
                            bestDistance = distance;
                            bestX = (cx + ox) * 0.5D;
                            bestZ = (cz + oz) * 0.5D;
                        }
                    }
                }
            }
        }

        return new Pivot((float)bestX, (float)bestZ);
    }

    private static float rotatedBoundsDistance(AABB closedBox, AABB openBox, Pivot pivot, float angleDegrees)
    {
        // Sum of the squared differences of the four XZ extents. Zero means the rotated closed box
        // lands exactly on the open box.
        RotatedBounds bounds = rotatedBounds(closedBox, pivot, angleDegrees);
        double dMinX = bounds.minX() - openBox.minX;
        double dMaxX = bounds.maxX() - openBox.maxX;
        double dMinZ = bounds.minZ() - openBox.minZ;
        double dMaxZ = bounds.maxZ() - openBox.maxZ;
        return (float)(dMinX * dMinX + dMaxX * dMaxX + dMinZ * dMinZ + dMaxZ * dMaxZ);
    }

    /**
     * Rotates the box's four XZ corners about the pivot and returns their axis-aligned bounds. The
     * formula is a rotation about the positive Y axis, matching rotateDegrees(Axis.YP, ...) in the
     * render paths.
     */
    private static RotatedBounds rotatedBounds(AABB box, Pivot pivot, float angleDegrees)
    {
        double radians = Math.toRadians(angleDegrees);
        double sin = Math.sin(radians);
        // At plus or minus 90 degrees cos is only nearly zero in double precision, so the bounds
        // can differ from exact values by tiny amounts.
        double cos = Math.cos(radians);
        double[] xs = { box.minX, box.maxX };
        double[] zs = { box.minZ, box.maxZ };

        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE;
        double maxZ = -Double.MAX_VALUE;

        for (double x : xs)
        {
            for (double z : zs)
            {
                double localX = x - pivot.x();
                double localZ = z - pivot.z();
                double rotatedX = pivot.x() + localX * cos + localZ * sin;
                double rotatedZ = pivot.z() - localX * sin + localZ * cos;
                minX = Math.min(minX, rotatedX);
                maxX = Math.max(maxX, rotatedX);
                minZ = Math.min(minZ, rotatedZ);
                maxZ = Math.max(maxZ, rotatedZ);
            }
        }

        return new RotatedBounds(minX, maxX, minZ, maxZ);
    }

    static BlockState forceClosed(BlockState state)
    {
        // States without an OPEN property are returned unchanged rather than rejected.
        return state.hasProperty(BlockStateProperties.OPEN) 
            ? state.setValue(BlockStateProperties.OPEN, Boolean.valueOf(false)) : state;
    }

    static BlockState visualState(BlockState state, DoorFactorySettings factorySettings)
    {
        // Without factory settings the door's own state is drawn as is.
        if (factorySettings == null)
        {
            return state;
        }
        // An external visual state wins; otherwise the appearance is applied with the same true
        // flag that renderLayer(true) is given elsewhere.
        return factorySettings.externalVisualState(state)
            .orElseGet(() -> factorySettings.appearance().applyToState(state, true));
    }

    static DoorRenderLayer renderLayerFor(RotatingDoorBlock doorBlock, DoorFactorySettings factorySettings)
    {
        if (factorySettings == null)
        {
            // Without factory settings the descriptor chooses the layer.
            return doorBlock.descriptor().renderLayer();
        }
        // A resolved external appearance is always drawn as cutout; otherwise the appearance's
        // layer is used.
        return factorySettings.hasResolvedExternalAppearance()
            ? DoorRenderLayer.CUTOUT : factorySettings.appearance().renderLayer(true);
    }

    static void renderHalf(Level level, BlockState state, BlockPos pos, DoorRenderLayer renderLayer, PoseStack poseStack, SubmitNodeCollector collector, int packedOverlay, boolean shadeQuads)
    {
        // Any layer other than TRANSLUCENT maps to the cutout moving-block type.
        RenderType renderType = renderTypeFor(renderLayer);
        // Light is sampled once at the half's world position and shared by every vertex, so a
        // swung leaf keeps the light of its home cell.
        int packedLight = LightCoordsUtil.getLightCoords(level, pos);
        // Parts are gathered once, outside the callback, and reused for all seven quad lists.
        List<BlockStateModelPart> parts = modelParts(level, pos, state);
        MdrGeometrySubmitter.submit(collector, poseStack, renderType, (pose, vertexConsumer) -> {
            // Unculled quads (null direction) come first, then all six directional lists. Every
            // face is drawn whatever the neighbouring blocks are, because the moving leaf can
            // expose faces a static block would hide.
            emitModelParts(level, parts, null, pose, vertexConsumer, packedLight, packedOverlay, shadeQuads);
            for (Direction direction : Direction.values())
            {
                emitModelParts(level, parts, direction, pose, vertexConsumer, packedLight, packedOverlay, shadeQuads);
            }
        });
    }

    private static void emitModelParts(Level level, List<BlockStateModelPart> parts, @Nullable Direction direction, PoseStack.Pose pose, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, boolean shadeQuads)
    {
        for (BlockStateModelPart part : parts)
        {
            emitQuads(level, part.getQuads(direction), pose, vertexConsumer, packedLight, packedOverlay, shadeQuads);
        }
    }

    private static RenderType renderTypeFor(DoorRenderLayer renderLayer)
    {
        return renderLayer == DoorRenderLayer.TRANSLUCENT ? RenderTypes.translucentMovingBlock() : RenderTypes.cutoutMovingBlock();
    }

    private static void emitQuads(Level level, List<BakedQuad> quads, PoseStack.Pose pose, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, boolean shadeQuads)
    {
        // Parts can return no quads for a direction; those are skipped.
        if (quads == null || quads.isEmpty())
        {
            return;
        }

        for (BakedQuad quad : quads)
        {
            Direction normal = quad.direction();
            // Shading is one flat colour per quad, taken from its face direction; without shading
            // the colour is opaque white.
            int flatColour = shadeQuads ? softenedVanillaDoorColour(level, normal, true) : 0xFFFFFFFF;
            int red = MdrRenderColours.red(flatColour);
            int green = MdrRenderColours.green(flatColour);
            int blue = MdrRenderColours.blue(flatColour);
            float normalX = normal.getStepX();
            float normalY = normal.getStepY();
            float normalZ = normal.getStepZ();
            // Each baked quad has four corners, emitted in the stored order so the winding is
            // kept.
            for (int i = 0; i < 4; i++)
            {
                Vector3fc position = quad.position(i);
                long packedUv = quad.packedUV(i);
                // The packed UV holds the U float bits in the high 32 bits and the V float bits in
                // the low 32 bits.
                float u = Float.intBitsToFloat((int)(packedUv >>> 32));
                float v = Float.intBitsToFloat((int)packedUv);
                vertexConsumer.addVertex(pose.pose(), position.x(), position.y(), position.z())
                    .setColor(red, green, blue, 255)
                    .setUv(u, v)
                    .setOverlay(packedOverlay)
                    .setUv2(packedLight & 0xFFFF, packedLight >> 16)
                    .setNormal(pose, normalX, normalY, normalZ);
            }
        }
    }

    /**
     * Same part gathering as renderHalf, but each quad goes through the dissolve grid, is drawn
     * white and unshaded, and uses the cutout moving-block type.
     */
    static void renderHalfDissolve(Level level, BlockState state, BlockPos pos, DoorRenderLayer renderLayer,
        DoorVisibilityMask dissolveMask, PoseStack poseStack, SubmitNodeCollector collector, int packedOverlay)
    {
        RenderType renderType = RenderTypes.cutoutMovingBlock();
        int packedLight = LightCoordsUtil.getLightCoords(level, pos);
        List<BlockStateModelPart> parts = modelParts(level, pos, state);
        MdrGeometrySubmitter.submit(collector, poseStack, renderType, (pose, vertexConsumer) -> {
            emitModelPartsDissolve(parts, null, pose, vertexConsumer, packedLight, packedOverlay, dissolveMask);
            for (Direction direction : Direction.values())
            {
                emitModelPartsDissolve(parts, direction, pose, vertexConsumer, packedLight, packedOverlay, dissolveMask);
            }
        });
    }

    private static void emitModelPartsDissolve(List<BlockStateModelPart> parts, @Nullable Direction direction,
        PoseStack.Pose pose, VertexConsumer vertexConsumer, int packedLight,
        int packedOverlay, DoorVisibilityMask dissolveMask)
    {
        for (BlockStateModelPart part : parts)
        {
            emitQuadsDissolve(part.getQuads(direction), pose, vertexConsumer, packedLight, packedOverlay, dissolveMask);
        }
    }

    private static void emitQuadsDissolve(List<BakedQuad> quads, PoseStack.Pose pose,
        VertexConsumer vertexConsumer, int packedLight, int packedOverlay, DoorVisibilityMask dissolveMask)
    {
        if (quads == null || quads.isEmpty())
        {
            return;
        }

        for (BakedQuad quad : quads)
        {
            emitQuadDissolve(quad, pose, vertexConsumer, packedLight, packedOverlay, dissolveMask);
        }
    }

    private static void emitQuadDissolve(BakedQuad quad, PoseStack.Pose pose,
        VertexConsumer vertexConsumer, int packedLight, int packedOverlay, DoorVisibilityMask dissolveMask)
    {
        // All four corners are read with position, atlas UV and face normal, and fed to the shared
        // subdivision with white colour.
        DissolveQuadVertex v0 = readQuadVertex(quad, 0);
        DissolveQuadVertex v1 = readQuadVertex(quad, 1);
        DissolveQuadVertex v2 = readQuadVertex(quad, 2);
        DissolveQuadVertex v3 = readQuadVertex(quad, 3);
        emitSourceQuadDissolve(v0, v1, v2, v3, pose, vertexConsumer, packedLight, packedOverlay,
            255, 255, 255, dissolveMask);
    }

    /**
     * Splits a quad into a uCells by vCells grid in its bilinear parameter space. Each cell is
     * kept only when the mask reports its centre as visible, and kept cells are emitted as small
     * quads with interpolated positions and UVs. Other dissolve helpers call this with their own
     * colours.
     */
    static void emitSourceQuadDissolve(DissolveQuadVertex v0, DissolveQuadVertex v1,
        DissolveQuadVertex v2, DissolveQuadVertex v3, PoseStack.Pose pose,
        VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int red, int green, int blue,
        DoorVisibilityMask dissolveMask)
    {
        // U cells follow the v0 to v1 edges and V cells follow the v0 to v3 edges, as measured in
        // dissolveCellCount.
        int uCells = dissolveCellCount(v0, v1, v2, v3, true);
        int vCells = dissolveCellCount(v0, v1, v2, v3, false);
        for (int u = 0; u < uCells; u++)
        {
            float minU = (float)u / (float)uCells;
            float maxU = (float)(u + 1) / (float)uCells;
            for (int v = 0; v < vCells; v++)
            {
                float minV = (float)v / (float)vCells;
                float maxV = (float)(v + 1) / (float)vCells;
                // Visibility is tested at the cell centre in model-local coordinates, before the
                // pose transform, so the pattern stays attached to the leaf as it moves.
                DissolveQuadVertex centre = interpolateQuad(v0, v1, v2, v3, (minU + maxU) * 0.5F, (minV + maxV) * 0.5F);
                if (!dissolveMask.visible(centre.x(), centre.y(), centre.z()))
                {
                    continue;
                }

                // Corners go min/min, max/min, max/max, min/max, the same order as v0, v1, v2, v3,
                // so each cell keeps the source quad's winding.
                emitDissolveVertex(interpolateQuad(v0, v1, v2, v3, minU, minV), pose, vertexConsumer, packedLight, packedOverlay, red, green, blue);
                emitDissolveVertex(interpolateQuad(v0, v1, v2, v3, maxU, minV), pose, vertexConsumer, packedLight, packedOverlay, red, green, blue);
                emitDissolveVertex(interpolateQuad(v0, v1, v2, v3, maxU, maxV), pose, vertexConsumer, packedLight, packedOverlay, red, green, blue);
                emitDissolveVertex(interpolateQuad(v0, v1, v2, v3, minU, maxV), pose, vertexConsumer, packedLight, packedOverlay, red, green, blue);
            }
        }
    }

    private static DissolveQuadVertex readQuadVertex(BakedQuad quad, int index)
    {
        Vector3fc position = quad.position(index);
        long packedUv = quad.packedUV(index);
        float u = Float.intBitsToFloat((int)(packedUv >>> 32));
        float v = Float.intBitsToFloat((int)packedUv);
        Direction normal = quad.direction();
        return new DissolveQuadVertex(position.x(), position.y(), position.z(),
            u, v, normal.getStepX(), normal.getStepY(), normal.getStepZ());
    }

    private static int dissolveCellCount(DissolveQuadVertex v0, DissolveQuadVertex v1,
        DissolveQuadVertex v2, DissolveQuadVertex v3, boolean horizontal)
    {
        // For U, the two opposite edges are v0 to v1 and v3 to v2; for V they are v0 to v3 and v1
        // to v2. The longer edge of each pair decides the count.
        float a = horizontal ? distance(v0, v1) : distance(v0, v3);
        float b = horizontal ? distance(v3, v2) : distance(v1, v2);
        // The count is 48 cells per block length, rounded and clamped to 1..48. A full-block edge
        // gives 48, a 3/16 edge gives round(9.0) = 9, and a degenerate edge still gives 1.
        return Math.max(1, Math.min(48, Math.round(Math.max(a, b) * 48.0F)));
    }

    private static float distance(DissolveQuadVertex a, DissolveQuadVertex b)
    {
        float dx = a.x() - b.x();
        float dy = a.y() - b.y();
        float dz = a.z() - b.z();
        return (float)Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    private static DissolveQuadVertex interpolateQuad(DissolveQuadVertex v0, DissolveQuadVertex v1,
        DissolveQuadVertex v2, DissolveQuadVertex v3, float u, float v)
    {
        float a = 1.0F - u;
        float b = 1.0F - v;
        // Bilinear blend: (u,v) = (0,0) gives v0, (1,0) gives v1, (1,1) gives v2 and (0,1) gives
        // v3. Texture UVs are blended the same way.
        float x = v0.x() * a * b + v1.x() * u * b + v2.x() * u * v + v3.x() * a * v;
        float y = v0.y() * a * b + v1.y() * u * b + v2.y() * u * v + v3.y() * a * v;
        float z = v0.z() * a * b + v1.z() * u * b + v2.z() * u * v + v3.z() * a * v;
        float textureU = v0.u() * a * b + v1.u() * u * b + v2.u() * u * v + v3.u() * a * v;
        float textureV = v0.v() * a * b + v1.v() * u * b + v2.v() * u * v + v3.v() * a * v;
        // The normal is copied from v0; readQuadVertex gives all four corners the quad's face
        // normal, so nothing is lost.
        return new DissolveQuadVertex(x, y, z, textureU, textureV,
            v0.normalX(), v0.normalY(), v0.normalZ());
    }

    private static void emitDissolveVertex(DissolveQuadVertex vertex, PoseStack.Pose pose,
        VertexConsumer vertexConsumer, int packedLight, int packedOverlay, int red, int green, int blue)
    {
        // Light is written as a packed value here, with no block and sky split as in emitQuads.
        vertexConsumer.addVertex(pose, vertex.x(), vertex.y(), vertex.z())
            .setColor(red, green, blue, 255)
            .setUv(vertex.u(), vertex.v())
            .setOverlay(packedOverlay)
            .setLight(packedLight)
            .setNormal(pose, vertex.normalX(), vertex.normalY(), vertex.normalZ());
    }

    private static List<BlockStateModelPart> modelParts(Level level, BlockPos pos, BlockState state)
    {
        // Levels that are not a BlockAndTintGetter get an empty list, so nothing is drawn for
        // them.
        if (level instanceof BlockAndTintGetter tintLevel)
        {
            List<BlockStateModelPart> parts = new ArrayList<>();
            // The random source is seeded from the state's seed at this position, so model
            // variants are chosen the same way every frame.
            Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(state)
                .collectParts(tintLevel, pos, state, RandomSource.create(state.getSeed(pos)), parts);
            return parts;
        }
        return List.of();
    }

    /**
     * Cuts the camo box into small cells and draws each visible cell as a full camo box. Materials
     * are resolved once, outside the submission callback.
     */
    static void renderCamoHalfDissolve(Level level, BlockPos pos, AABB bounds, BlockState camoState,
        DoorVisibilityMask dissolveMask, PoseStack poseStack, SubmitNodeCollector collector, int packedOverlay)
    {
        var materials = MdrCamoFaceMaterials.resolve(level, pos, camoState, RenderTypes.cutoutMovingBlock());
        MdrGeometrySubmitter.submit(collector, poseStack, RenderTypes.cutoutMovingBlock(), (pose, vertexConsumer) ->
            renderCamoBoxDissolve(level, pos, pose, vertexConsumer, materials, packedOverlay,
                (float)bounds.minX, (float)bounds.minY, (float)bounds.minZ,
                (float)bounds.maxX, (float)bounds.maxY, (float)bounds.maxZ, dissolveMask));
    }

    private static void renderCamoBoxDissolve(Level level, BlockPos pos, PoseStack.Pose pose,
        VertexConsumer vertexConsumer, MdrCamoFaceMaterials materials, int packedOverlay,
        float minX, float minY, float minZ, float maxX, float maxY, float maxZ,
        DoorVisibilityMask dissolveMask)
    {
        // Width and height get up to 48 cells per block; depth gets at most 8. For a 1 by 1 by
        // 0.1875 half this gives 48, 48 and min(8, 9) = 8 cells, so 18432 cells, each drawn as a
        // six-faced box per material layer.
        int widthCells = Math.max(1, Math.min(48, Math.round((maxX - minX) * 48.0F)));
        int heightCells = Math.max(1, Math.min(48, Math.round((maxY - minY) * 48.0F)));
        int depthCells = Math.max(1, Math.min(8, Math.round((maxZ - minZ) * 48.0F)));
        for (int x = 0; x < widthCells; x++)
        {
            float cellMinX = lerp(minX, maxX, (float)x / (float)widthCells);
            float cellMaxX = lerp(minX, maxX, (float)(x + 1) / (float)widthCells);
            for (int y = 0; y < heightCells; y++)
            {
                float cellMinY = lerp(minY, maxY, (float)y / (float)heightCells);
                float cellMaxY = lerp(minY, maxY, (float)(y + 1) / (float)heightCells);
                for (int z = 0; z < depthCells; z++)
                {
                    float cellMinZ = lerp(minZ, maxZ, (float)z / (float)depthCells);
                    float cellMaxZ = lerp(minZ, maxZ, (float)(z + 1) / (float)depthCells);
                    float centreX = (cellMinX + cellMaxX) * 0.5F;
                    float centreY = (cellMinY + cellMaxY) * 0.5F;
                    float centreZ = (cellMinZ + cellMaxZ) * 0.5F;
                    // The mask is tested at the cell centre in box-local coordinates, just as in
                    // the quad-based dissolve.
                    if (!dissolveMask.visible(centreX, centreY, centreZ))
                    {
                        continue;
                    }

                    renderCamoBox(level, pos, pose, vertexConsumer, materials, packedOverlay,
                        cellMinX, cellMinY, cellMinZ, cellMaxX, cellMaxY, cellMaxZ);
                }
            }
        }
    }

    private static float lerp(float min, float max, float progress)
    {
        // Linear interpolation: a progress of 0 gives min and 1 gives max.
        return min + (max - min) * progress;
    }

    static void renderCamoHalf(Level level, BlockPos pos, AABB bounds, BlockState camoState, PoseStack poseStack, SubmitNodeCollector collector, int packedOverlay)
    {
        // Materials are resolved once per half and the whole bounds are drawn as a single box.
        var materials = MdrCamoFaceMaterials.resolve(level, pos, camoState, RenderTypes.cutoutMovingBlock());
        MdrGeometrySubmitter.submit(collector, poseStack, RenderTypes.cutoutMovingBlock(), (pose, vertexConsumer) ->
            renderCamoBox(level, pos, pose, vertexConsumer, materials, packedOverlay,
                (float)bounds.minX, (float)bounds.minY, (float)bounds.minZ,
                (float)bounds.maxX, (float)bounds.maxY, (float)bounds.maxZ));
    }

    public static void renderCamoBox(Level level, BlockPos pos, PoseStack.Pose pose, VertexConsumer vertexConsumer,
        MdrCamoFaceMaterials materials, int packedOverlay,
        float minX, float minY, float minZ, float maxX, float maxY, float maxZ)
    {
        // The thin axis is the smaller of the X and Z extents; when they are equal, Z is treated
        // as thin. Faces whose normal lies along the thin axis are broad faces, and the others are
        // narrow edges.
        boolean thicknessAlongX = (maxX - minX) < (maxZ - minZ);
        MdrCamoLighting.Bounds bounds = new MdrCamoLighting.Bounds(minX, minY, minZ, maxX, maxY, maxZ);
        // North and south faces are narrow edges when the box is thin along X, and broad faces
        // otherwise. East and west faces take the opposite mode.
        MdrCamoLighting.LightingMode northSouthMode = thicknessAlongX
            ? MdrCamoLighting.LightingMode.THIN_EDGE
            : MdrCamoLighting.LightingMode.BROAD_FACE;
        MdrCamoLighting.LightingMode eastWestMode = thicknessAlongX
            ? MdrCamoLighting.LightingMode.BROAD_FACE
            : MdrCamoLighting.LightingMode.THIN_EDGE;

        // Narrow edge faces map only a three-pixel strip of the sprite across their short side, so
        // the whole texture is not squeezed. For the south face the corners run bottom-left,
        // bottom-right, top-right, top-left as seen from outside, which matches the UV order in
        // emitCamoFace.
        emitCamoFace(level, pos, pose, vertexConsumer, materials, packedOverlay, Direction.SOUTH,
            thicknessAlongX ? UvMode.EDGE_U_FULL_V : UvMode.FULL,
            minX, minY, maxZ, maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ,
            bounds, northSouthMode);
        emitCamoFace(level, pos, pose, vertexConsumer, materials, packedOverlay, Direction.NORTH,
            thicknessAlongX ? UvMode.EDGE_U_FULL_V : UvMode.FULL,
            maxX, minY, minZ, minX, minY, minZ, minX, maxY, minZ, maxX, maxY, minZ,
            bounds, northSouthMode);
        emitCamoFace(level, pos, pose, vertexConsumer, materials, packedOverlay, Direction.EAST,
            thicknessAlongX ? UvMode.FULL : UvMode.EDGE_U_FULL_V,
            maxX, minY, maxZ, maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ,
            bounds, eastWestMode);
        emitCamoFace(level, pos, pose, vertexConsumer, materials, packedOverlay, Direction.WEST,
            thicknessAlongX ? UvMode.FULL : UvMode.EDGE_U_FULL_V,
            minX, minY, minZ, minX, minY, maxZ, minX, maxY, maxZ, minX, maxY, minZ,
            bounds, eastWestMode);
        // Top and bottom faces always use edge lighting. Their three-pixel strip runs along U when
        // the box is thin in X, and along V otherwise.
        emitCamoFace(level, pos, pose, vertexConsumer, materials, packedOverlay, Direction.UP,
            thicknessAlongX ? UvMode.EDGE_U_FULL_V : UvMode.FULL_U_EDGE_V,
            minX, maxY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ, minX, maxY, minZ,
            bounds, MdrCamoLighting.LightingMode.THIN_EDGE);
        emitCamoFace(level, pos, pose, vertexConsumer, materials, packedOverlay, Direction.DOWN,
            thicknessAlongX ? UvMode.EDGE_U_FULL_V : UvMode.FULL_U_EDGE_V,
            minX, minY, minZ, maxX, minY, minZ, maxX, minY, maxZ, minX, minY, maxZ,
            bounds, MdrCamoLighting.LightingMode.THIN_EDGE);
    }

    private static void emitCamoFace(Level level, BlockPos pos, PoseStack.Pose pose, VertexConsumer vertexConsumer,
        MdrCamoFaceMaterials materials, int packedOverlay, Direction direction, UvMode uvMode,
        float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3,
        float x4, float y4, float z4, MdrCamoLighting.Bounds bounds, MdrCamoLighting.LightingMode lightingMode)
    {
        int normalX = direction.getStepX();
        int normalY = direction.getStepY();
        int normalZ = direction.getStepZ();
        // Each material layer for this face emits its own quad at the same position, in list
        // order, with that layer's UVs and colour.
        for (MdrCamoFaceMaterials.Layer layer : materials.layers(direction))
        {
            float u0 = uvMode.u0(layer);
            float u1 = uvMode.u1(layer);
            float v0 = uvMode.v0(layer);
            float v1 = uvMode.v1(layer);
            int colour = layer.colour();
            // Each corner gets its own light and tinted colour from MdrCamoLighting, given the box
            // bounds and lighting mode, so shading can vary across the face.
            MdrCamoLighting.VertexLight first = MdrCamoLighting.vertexLight(level, pos, direction, true, colour, bounds, lightingMode, x1, y1, z1);
            MdrCamoLighting.VertexLight second = MdrCamoLighting.vertexLight(level, pos, direction, true, colour, bounds, lightingMode, x2, y2, z2);
            MdrCamoLighting.VertexLight third = MdrCamoLighting.vertexLight(level, pos, direction, true, colour, bounds, lightingMode, x3, y3, z3);
            MdrCamoLighting.VertexLight fourth = MdrCamoLighting.vertexLight(level, pos, direction, true, colour, bounds, lightingMode, x4, y4, z4);
            // The first two corners are the bottom edge and get v1; the last two are the top and
            // get v0. U runs u0, u1, u1, u0.
            emitCamoVertex(pose, vertexConsumer, first.packedLight(), packedOverlay, first.red(), first.green(), first.blue(), normalX, normalY, normalZ, x1, y1, z1, u0, v1);
            emitCamoVertex(pose, vertexConsumer, second.packedLight(), packedOverlay, second.red(), second.green(), second.blue(), normalX, normalY, normalZ, x2, y2, z2, u1, v1);
            emitCamoVertex(pose, vertexConsumer, third.packedLight(), packedOverlay, third.red(), third.green(), third.blue(), normalX, normalY, normalZ, x3, y3, z3, u1, v0);
            emitCamoVertex(pose, vertexConsumer, fourth.packedLight(), packedOverlay, fourth.red(), fourth.green(), fourth.blue(), normalX, normalY, normalZ, x4, y4, z4, u0, v0);
        }
    }

    private static void emitCamoVertex(PoseStack.Pose pose, VertexConsumer vertexConsumer, int packedLight, int packedOverlay,
        int red, int green, int blue, int normalX, int normalY, int normalZ, float x, float y, float z, float u, float v)
    {
        vertexConsumer.addVertex(pose, x, y, z)
            .setColor(red, green, blue, 255)
            .setUv(u, v)
            .setOverlay(packedOverlay)
            .setLight(packedLight)
            .setNormal(pose, normalX, normalY, normalZ);
    }

    public static float atlasU(TextureAtlasSprite sprite, float pixel)
    {
        // Maps a pixel position on a 16-pixel scale linearly across the sprite's atlas range. For
        // example, pixel 3 gives U0 plus 3/16 of the sprite's width.
        return sprite.getU0() + (sprite.getU1() - sprite.getU0()) * (pixel / 16.0F);
    }

    public static float atlasV(TextureAtlasSprite sprite, float pixel)
    {
        return sprite.getV0() + (sprite.getV1() - sprite.getV0()) * (pixel / 16.0F);
    }

    /**
     * Chooses which part of a camo sprite a box face samples: the whole sprite, or a three-pixel
     * strip along U or along V for narrow edges.
     */
    private enum UvMode
    {
        FULL
        {
            @Override
            float u0(MdrCamoFaceMaterials.Layer layer) { return layer.sprite().getU0(); }
            @Override
            float u1(MdrCamoFaceMaterials.Layer layer) { return layer.sprite().getU1(); }
            @Override
            float v0(MdrCamoFaceMaterials.Layer layer) { return layer.sprite().getV0(); }
            @Override
            float v1(MdrCamoFaceMaterials.Layer layer) { return layer.sprite().getV1(); }
        },
        /**
         * Three-pixel strip across U (pixels 0 to 3) with the full V range; used where the face is
         * narrow horizontally.
         */
        EDGE_U_FULL_V
        {
            @Override
            float u0(MdrCamoFaceMaterials.Layer layer) { return atlasU(layer.sprite(), 0.0F); }
            @Override
            float u1(MdrCamoFaceMaterials.Layer layer) { return atlasU(layer.sprite(), 3.0F); }
            @Override
            float v0(MdrCamoFaceMaterials.Layer layer) { return layer.sprite().getV0(); }
            @Override
            float v1(MdrCamoFaceMaterials.Layer layer) { return layer.sprite().getV1(); }
        },
        /**
         * Full U range with a three-pixel strip across V (pixels 0 to 3); used for top and bottom
         * faces when the box is thin along Z.
         */
        FULL_U_EDGE_V
        {
            @Override
            float u0(MdrCamoFaceMaterials.Layer layer) { return layer.sprite().getU0(); }
            @Override
            float u1(MdrCamoFaceMaterials.Layer layer) { return layer.sprite().getU1(); }
            @Override
            float v0(MdrCamoFaceMaterials.Layer layer) { return atlasV(layer.sprite(), 0.0F); }
            @Override
            float v1(MdrCamoFaceMaterials.Layer layer) { return atlasV(layer.sprite(), 3.0F); }
        };

        abstract float u0(MdrCamoFaceMaterials.Layer layer);
        abstract float u1(MdrCamoFaceMaterials.Layer layer);
        abstract float v0(MdrCamoFaceMaterials.Layer layer);
        abstract float v1(MdrCamoFaceMaterials.Layer layer);
    }

    private static int softenedVanillaDoorColour(Level level, Direction direction, boolean shade)
    {
        // The face's directional shade of white is computed first, and then its darkness is
        // reduced by the axis strength.
        int shadedColour = MdrRenderColours.shadedColour(level, direction, shade, 0xFFFFFFFF);
        float shadeStrength = vanillaDoorShadeStrength(direction);
        int red = softenShadeComponent(MdrRenderColours.red(shadedColour), shadeStrength);
        int green = softenShadeComponent(MdrRenderColours.green(shadedColour), shadeStrength);
        int blue = softenShadeComponent(MdrRenderColours.blue(shadedColour), shadeStrength);
        // Alpha is forced to fully opaque and the softened channels are packed as ARGB.
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }

    private static float vanillaDoorShadeStrength(Direction direction)
    {
        // Every face on the Z axis, and also the up and down faces, get the 0.75 strength; only
        // faces on the X axis keep 1.0.
        return direction.getAxis() == Direction.Axis.X ? VANILLA_DOOR_X_SHADE_STRENGTH : VANILLA_DOOR_Z_SHADE_STRENGTH;
    }

    private static int softenShadeComponent(int component, float shadeStrength)
    {
        // Only the darkness (255 minus the value) is scaled. For example, a component of 204 at
        // strength 0.75 becomes 255 - 51 * 0.75 = 216.75, which rounds to 217; at strength 1.0 it
        // stays 204.
        float softened = 255.0F - ((255.0F - component) * shadeStrength);
        return Math.max(0, Math.min(255, Math.round(softened)));
    }

    /**
     * Direction is +1 or -1, and the corrections are the full-open offsets, which the render paths
     * scale by progress.
     */
    private record SwingTransform(Pivot pivot, float direction, float correctionX, float correctionZ)
    {
    }

    /**
     * Hinge point in block-local X and Z; the rotation is always about a vertical line through it.
     */
    private record Pivot(float x, float z)
    {
    }

    /**
     * Axis-aligned XZ extents of a rotated box; Y is never rotated, so it is not kept.
     */
    private record RotatedBounds(double minX, double maxX, double minZ, double maxZ)
    {
    }
    /**
     * Per-frame snapshot written by extractRenderState and read by submit. The light value used in
     * submit comes from the inherited lightCoords field, not from these fields.
     */
    public static final class RotatingDoorRenderState extends BlockEntityRenderState
    {
        private Level level;
        private BlockPos lowerPos;
        private BlockPos upperPos;
        private BlockState lower;
        private BlockState upper;
        private RotatingDoorBlock doorBlock;
        private DoorFactorySettings factorySettings;
        private BlockState camoState;
        private float swing;

        /**
         * Resets every field, so a failed extraction cannot leave the previous door's data behind.
         */
        private void clear()
        {
            this.level = null;
            this.lowerPos = null;
            this.upperPos = null;
            this.lower = null;
            this.upper = null;
            this.doorBlock = null;
            this.factorySettings = null;
            this.camoState = null;
            this.swing = 0.0F;
        }
    }
    /**
     * One quad corner for the dissolve paths: model-space position, atlas UV and face normal.
     * Other dissolve helpers in this package pass these to emitSourceQuadDissolve.
     */
    record DissolveQuadVertex(float x, float y, float z, float u, float v, float normalX, float normalY, float normalZ)
    {
    }

    private record CamoRenderStates(BlockState lower, BlockState upper)
    {
        /**
         * Both halves null, meaning neither half uses camo.
         */
        private static final CamoRenderStates NONE = new CamoRenderStates(null, null);
    }
}
