/*
 * Callers queue translucent door, forcefield and garage-panel geometry here during a frame, and
 * the SubmitCustomGeometryEvent handler draws it all in one pass. Each queue is a static map keyed
 * by an immutable block position, so queuing the same position twice before a flush keeps only the
 * latest request. The handler checks every queued position against the current client level and
 * drops entries whose block no longer qualifies. It then adds the requests drained from
 * MdrCreateTransparentRenderQueue, sorts everything farthest-first from the camera, and submits it
 * in camera-relative space under a translucent render type override. Whenever the handler runs
 * with anything queued, it empties every queue, so requests must be made again each frame.
 */
package dev.callazo.malisisdoorsreborn.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.callazo.malisisdoorsreborn.block.door.RotatingDoorBlock;
import dev.callazo.malisisdoorsreborn.block.door.SlidingDoorBlock;
import dev.callazo.malisisdoorsreborn.block.forcefield.ForcefieldCellBlock;
import dev.callazo.malisisdoorsreborn.block.forcefield.ForcefieldPanelBlock;
import dev.callazo.malisisdoorsreborn.block.garagedoor.GarageDoorBlock;
import dev.callazo.malisisdoorsreborn.block.hitech.HiTechDoorBlock;
import dev.callazo.malisisdoorsreborn.blockentity.door.RotatingDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.door.SlidingDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.forcefield.ForcefieldCellBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.forcefield.ForcefieldPanelBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.garagedoor.GarageDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.hitech.HiTechDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.client.render.door.ForcefieldDoorRenderHelper;
import dev.callazo.malisisdoorsreborn.client.render.door.ReinforcedDoorRenderHelper;
import dev.callazo.malisisdoorsreborn.client.render.door.RotatingDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.client.render.door.SlidingDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.client.render.garagedoor.GarageDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.client.render.hitech.HiTechDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.door.DoorRenderLayer;
import dev.callazo.malisisdoorsreborn.door.RotatingDoorDescriptor;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMaterialProfile;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;

import org.jetbrains.annotations.NotNull;

/**
 * Collects translucent door and forcefield geometry and submits it sorted back to front.
 */
@EventBusSubscriber(modid = "malisisdoorsreborn", value = Dist.CLIENT)
public final class MdrTransparentRenderQueue {

    /**
     * Per-kind pending requests. Because put replaces the value for an equal key, one position
     * yields at most one request per flush. Insertion order survives into the combined list, and
     * List.sort is stable, so requests at equal camera distance keep this queue order.
     */
    private static final Map<BlockPos, ForcefieldDoorRenderRequest> QUEUED_FORCEFIELD_DOORS = new LinkedHashMap<>();
    private static final Map<BlockPos, SlidingDoorRenderRequest> QUEUED_SLIDING_DOORS = new LinkedHashMap<>();
    private static final Map<BlockPos, RotatingDoorRenderRequest> QUEUED_ROTATING_DOORS = new LinkedHashMap<>();
    private static final Map<BlockPos, ReinforcedDoorRenderRequest> QUEUED_REINFORCED_DOORS = new LinkedHashMap<>();
    private static final Map<BlockPos, HiTechDoorGlassRenderRequest> QUEUED_HI_TECH_DOOR_GLASS = new LinkedHashMap<>();
    private static final Map<BlockPos, GarageTopPanelRenderRequest> QUEUED_GARAGE_TOP_PANELS = new LinkedHashMap<>();
    private static final Map<BlockPos, ForcefieldPanelRenderRequest> QUEUED_FORCEFIELD_PANELS = new LinkedHashMap<>();
    private static final Map<BlockPos, ForcefieldCellRenderRequest> QUEUED_FORCEFIELD_CELLS = new LinkedHashMap<>();

    /**
     * Holds only static state and static methods, so it is never instantiated.
     */
    private MdrTransparentRenderQueue() {}

    /**
     * Captures the lower-half state and door block at queue time, and the render step draws from
     * these saved values. The position is copied with immutable() because a caller's mutable
     * position could change before the flush, which would corrupt both the key and the record.
     */
    public static void queueForcefieldDoor(@NotNull BlockPos lowerPos, @NotNull BlockState lower,
                                          @NotNull RotatingDoorBlock doorBlock, float openProgress) {
        QUEUED_FORCEFIELD_DOORS.put(lowerPos.immutable(),
                new ForcefieldDoorRenderRequest(lowerPos.immutable(), lower, doorBlock, openProgress));
    }

    /**
     * Stores the frame's partial tick rather than a progress value; the sliding door renderer
     * works out the animation from it at flush time.
     */
    public static void queueSlidingDoor(@NotNull BlockPos lowerPos, float partialTick,
                                        int packedLight, int packedOverlay) {
        QUEUED_SLIDING_DOORS.put(lowerPos.immutable(),
                new SlidingDoorRenderRequest(lowerPos.immutable(), partialTick, packedLight, packedOverlay));
    }

    public static void queueRotatingDoor(@NotNull BlockPos lowerPos, float openProgress,
                                         int packedLight, int packedOverlay) {
        QUEUED_ROTATING_DOORS.put(lowerPos.immutable(),
                new RotatingDoorRenderRequest(lowerPos.immutable(), openProgress, packedLight, packedOverlay));
    }

    public static void queueReinforcedDoor(@NotNull BlockPos lowerPos, float openProgress,
                                           int packedLight, int packedOverlay) {
        QUEUED_REINFORCED_DOORS.put(lowerPos.immutable(),
                new ReinforcedDoorRenderRequest(lowerPos.immutable(), openProgress, packedLight, packedOverlay));
    }

    /**
     * Keyed by the door's root position, which is also the only position the validity check and
     * render step look at.
     */
    public static void queueHiTechDoorGlass(@NotNull BlockPos rootPos, float progress,
                                            int packedLight, int packedOverlay) {
        QUEUED_HI_TECH_DOOR_GLASS.put(rootPos.immutable(),
                new HiTechDoorGlassRenderRequest(rootPos.immutable(), progress, packedLight, packedOverlay));
    }

    /**
     * Carries no packed light, unlike the door requests, because the garage panel render call
     * takes only progress and overlay.
     */
    public static void queueGarageTopPanel(@NotNull BlockPos topPos, float progress, int packedOverlay) {
        QUEUED_GARAGE_TOP_PANELS.put(topPos.immutable(),
                new GarageTopPanelRenderRequest(topPos.immutable(), progress, packedOverlay));
    }

    /**
     * Panels and cells keep only their normal axis, which the single-cell forcefield draw uses to
     * orient the quad.
     */
    public static void queueForcefieldPanel(@NotNull BlockPos pos,
                                            @NotNull Direction.Axis normalAxis) {
        QUEUED_FORCEFIELD_PANELS.put(pos.immutable(),
                new ForcefieldPanelRenderRequest(pos.immutable(), normalAxis));
    }

    public static void queueForcefieldCell(@NotNull BlockPos pos,
                                           @NotNull Direction.Axis normalAxis) {
        QUEUED_FORCEFIELD_CELLS.put(pos.immutable(),
                new ForcefieldCellRenderRequest(pos.immutable(), normalAxis));
    }

    /**
     * Flushes every queue once per custom-geometry submission. The cheap emptiness test, which
     * includes the Create queue, skips all level lookups and pose work on frames with nothing
     * translucent.
     */
    @SubscribeEvent
    public static void renderQueuedTransparentGeometry(@NotNull SubmitCustomGeometryEvent event) {
        if (QUEUED_FORCEFIELD_DOORS.isEmpty() && QUEUED_SLIDING_DOORS.isEmpty()
                && QUEUED_ROTATING_DOORS.isEmpty() && QUEUED_REINFORCED_DOORS.isEmpty()
                && QUEUED_HI_TECH_DOOR_GLASS.isEmpty() && QUEUED_GARAGE_TOP_PANELS.isEmpty()
                && QUEUED_FORCEFIELD_PANELS.isEmpty()
                && QUEUED_FORCEFIELD_CELLS.isEmpty()
                && !MdrCreateTransparentRenderQueue.hasQueuedRequests()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        // Without a level there is nothing to validate against. Both queues are still cleared so
        // that requests from a world that has just unloaded are not drawn after the next world
        // loads.
        if (level == null) {
            clearQueues();
            MdrCreateTransparentRenderQueue.clear();
            return;
        }

        // Validation has to run before clearQueues, because queuedRequests reads the maps that
        // clearQueues empties.
        List<TransparentRenderRequest> requests = queuedRequests(level);
        clearQueues();
        // Create requests skip the per-kind validity checks and are wrapped so that they sort
        // together with the local requests.
        for (MdrCreateTransparentRenderQueue.CreateTransparentRenderRequest request
                : MdrCreateTransparentRenderQueue.drainQueuedRequests()) {
            requests.add(new CreateContraptionTransparentRenderRequest(request));
        }
        // Every queued request may have failed validation, and then nothing is pushed or
        // submitted.
        if (requests.isEmpty()) return;

        Vec3 camera = minecraft.gameRenderer.mainCamera().position();
        // Sorts by squared distance, descending, so farther geometry is submitted first and nearer
        // translucent faces blend over it. Squaring keeps the order without a square root; for
        // example, centres 4 and 10 blocks away give 16 and 100, so the one at 100 draws first.
        requests.sort(Comparator.comparingDouble(
                (TransparentRenderRequest request) -> request.distanceSqr(camera)).reversed());

        PoseStack poseStack = event.getPoseStack();
        SubmitNodeCollector collector = event.getSubmitNodeCollector();
        poseStack.pushPose();
        // Moves the origin to the camera, so each request's later translate by its absolute block
        // coordinates lands at that block's position relative to the camera.
        poseStack.translate(-camera.x, -camera.y, -camera.z);
        // Runs the whole sorted loop inside one order value of 1 and one render type override
        // (translucentMovingBlock with the translucent block item sheet). This way every request,
        // Create ones included, is submitted with the same translucent settings.
        MdrGeometrySubmitter.withOrder(1, () ->
                MdrGeometrySubmitter.withRenderTypeOverride(
                        RenderTypes.translucentMovingBlock(),
                        Sheets.translucentBlockItemSheet(),
                        () -> {
                            for (TransparentRenderRequest request : requests) {
                                request.render(level, poseStack, collector);
                            }
                        }));
        // Balances the pushPose above, so the event's pose stack leaves this handler as it
        // entered.
        poseStack.popPose();
    }

    @NotNull
    private static List<TransparentRenderRequest> queuedRequests(@NotNull ClientLevel level) {
        // The capacity is the sum of all queue sizes, an upper bound, because entries that fail
        // their check are left out.
        List<TransparentRenderRequest> requests = new ArrayList<>(
                QUEUED_FORCEFIELD_DOORS.size()
                        + QUEUED_SLIDING_DOORS.size()
                        + QUEUED_ROTATING_DOORS.size()
                        + QUEUED_REINFORCED_DOORS.size()
                        + QUEUED_HI_TECH_DOOR_GLASS.size()
                        + QUEUED_GARAGE_TOP_PANELS.size()
                        + QUEUED_FORCEFIELD_PANELS.size()
                        + QUEUED_FORCEFIELD_CELLS.size());
        // Each loop below keeps a request only if its stored position still holds a matching block
        // in the current level. This drops doors that were broken or changed after they were
        // queued.
        for (ForcefieldDoorRenderRequest request : QUEUED_FORCEFIELD_DOORS.values()) {
            if (isCurrentLowerForcefieldDoor(level, request.lowerPos())) {
                requests.add(request);
            }
        }
        for (SlidingDoorRenderRequest request : QUEUED_SLIDING_DOORS.values()) {
            if (isCurrentTransparentSlidingDoor(level, request.lowerPos())) {
                requests.add(request);
            }
        }
        for (RotatingDoorRenderRequest request : QUEUED_ROTATING_DOORS.values()) {
            if (isCurrentTransparentRotatingDoor(level, request.lowerPos())) {
                requests.add(request);
            }
        }
        for (ReinforcedDoorRenderRequest request : QUEUED_REINFORCED_DOORS.values()) {
            if (isCurrentReinforcedDoor(level, request.lowerPos())) {
                requests.add(request);
            }
        }
        for (HiTechDoorGlassRenderRequest request : QUEUED_HI_TECH_DOOR_GLASS.values()) {
            if (isCurrentHiTechDoor(level, request.rootPos())) {
                requests.add(request);
            }
        }
        for (GarageTopPanelRenderRequest request : QUEUED_GARAGE_TOP_PANELS.values()) {
            if (isCurrentTransparentGarageTopPanel(level, request.topPos())) {
                requests.add(request);
            }
        }
        for (ForcefieldPanelRenderRequest request : QUEUED_FORCEFIELD_PANELS.values()) {
            if (isCurrentForcefieldPanel(level, request.pos())) {
                requests.add(request);
            }
        }
        for (ForcefieldCellRenderRequest request : QUEUED_FORCEFIELD_CELLS.values()) {
            if (isCurrentForcefieldCell(level, request.pos())) {
                requests.add(request);
            }
        }
        return requests;
    }

    private static void clearQueues() {
        QUEUED_FORCEFIELD_DOORS.clear();
        QUEUED_SLIDING_DOORS.clear();
        QUEUED_ROTATING_DOORS.clear();
        QUEUED_REINFORCED_DOORS.clear();
        QUEUED_HI_TECH_DOOR_GLASS.clear();
        QUEUED_GARAGE_TOP_PANELS.clear();
        QUEUED_FORCEFIELD_PANELS.clear();
        QUEUED_FORCEFIELD_CELLS.clear();
    }

    /**
     * Accepts only the lower half of a rotating door whose descriptor is FORCEFIELD_DOOR. No block
     * entity is needed, because the forcefield request renders from its captured state.
     */
    private static boolean isCurrentLowerForcefieldDoor(@NotNull ClientLevel level,
                                                        @NotNull BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof RotatingDoorBlock doorBlock)) return false;
        return doorBlock.descriptor() == RotatingDoorDescriptor.FORCEFIELD_DOOR
                && state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER;
    }

    /**
     * A sliding door qualifies only at its lower half with a SlidingDoorBlockEntity present.
     * Whether it is translucent then depends on the entity's factory settings.
     */
    private static boolean isCurrentTransparentSlidingDoor(@NotNull ClientLevel level,
                                                           @NotNull BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof SlidingDoorBlock doorBlock)) return false;
        if (!state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                || state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.LOWER) {
            return false;
        }

        if (!(level.getBlockEntity(pos) instanceof SlidingDoorBlockEntity be)) return false;
        return shouldQueueTransparentDoor(doorBlock, be.factorySettings());
    }

    /**
     * With no factory settings, the block descriptor's render layer decides. With settings, a
     * resolved external appearance always disqualifies the door. Otherwise it qualifies when
     * renderLayer(false) reports TRANSLUCENT or the material profile asks for the transparent
     * queue.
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
    private static boolean materialProfileRequiresTransparentQueue(
            DoorFactoryMaterialProfile materialProfile) {
        return materialProfile != null && materialProfile.requiresTransparentQueue();
    }

    /**
     * Same structural checks as the sliding door: any RotatingDoorBlock at its lower half, with a
     * RotatingDoorBlockEntity.
     */
    private static boolean isCurrentTransparentRotatingDoor(@NotNull ClientLevel level,
                                                            @NotNull BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof RotatingDoorBlock)) return false;
        if (!state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                || state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.LOWER) {
            return false;
        }

        if (!(level.getBlockEntity(pos) instanceof RotatingDoorBlockEntity be)) return false;
        return shouldQueueTransparentRotatingDoor(be.factorySettings());
    }

    /**
     * Unlike the sliding door, null settings reject the door outright instead of falling back to
     * the descriptor. The layer is asked with renderLayer(true) rather than false.
     */
    private static boolean shouldQueueTransparentRotatingDoor(DoorFactorySettings factorySettings) {
        return factorySettings != null
                && !factorySettings.hasResolvedExternalAppearance()
                && (factorySettings.appearance().renderLayer(true) == DoorRenderLayer.TRANSLUCENT
                || materialProfileRequiresTransparentQueue(factorySettings.materialProfile()));
    }

    /**
     * Needs the REINFORCED_DOOR descriptor, the lower half and a RotatingDoorBlockEntity; factory
     * settings play no part.
     */
    private static boolean isCurrentReinforcedDoor(@NotNull ClientLevel level,
                                                   @NotNull BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof RotatingDoorBlock doorBlock)) return false;
        return doorBlock.descriptor() == RotatingDoorDescriptor.REINFORCED_DOOR
                && state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER
                && level.getBlockEntity(pos) instanceof RotatingDoorBlockEntity;
    }

    /**
     * There is no half or part check, because the queue is keyed by the root position and only the
     * block and its entity there are tested.
     */
    private static boolean isCurrentHiTechDoor(@NotNull ClientLevel level,
                                              @NotNull BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.getBlock() instanceof HiTechDoorBlock
                && level.getBlockEntity(pos) instanceof HiTechDoorBlockEntity;
    }

    /**
     * Only the block flagged TOP qualifies, and only when the renderer reports that this garage
     * door type has a transparent top panel.
     */
    private static boolean isCurrentTransparentGarageTopPanel(@NotNull ClientLevel level,
                                                             @NotNull BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof GarageDoorBlock garageDoor)) return false;
        return state.hasProperty(GarageDoorBlock.TOP)
                && state.getValue(GarageDoorBlock.TOP)
                && GarageDoorBlockEntityRenderer.hasTransparentTopPanel(garageDoor)
                && level.getBlockEntity(pos) instanceof GarageDoorBlockEntity;
    }

    /**
     * A panel draws its field only while its entity reports both linked and fieldOn.
     */
    private static boolean isCurrentForcefieldPanel(@NotNull ClientLevel level,
                                                    @NotNull BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof ForcefieldPanelBlock)) return false;
        return level.getBlockEntity(pos) instanceof ForcefieldPanelBlockEntity panel
                && panel.linked() && panel.fieldOn();
    }

    /**
     * The cell's fieldOn check takes the level, so it can depend on more than the entity's own
     * fields.
     */
    private static boolean isCurrentForcefieldCell(@NotNull ClientLevel level,
                                                   @NotNull BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof ForcefieldCellBlock)) return false;
        return level.getBlockEntity(pos) instanceof ForcefieldCellBlockEntity cell
                && cell.fieldOn(level);
    }

    /**
     * Common shape for every queued entry. centre gives the point used for depth sorting, and
     * render draws the entry relative to the camera-translated pose.
     */
    private interface TransparentRenderRequest {
        Vec3 centre();

        void render(@NotNull ClientLevel level, @NotNull PoseStack poseStack,
                    @NotNull SubmitNodeCollector buffer);

        /**
         * The default distance is the squared distance from centre to the camera; implementations
         * may override it.
         */
        default double distanceSqr(@NotNull Vec3 camera) {
            return centre().distanceToSqr(camera);
        }
    }

    /**
     * Adapts a Create request to the shared sort and render loop. The delegate supplies the
     * distance and does the drawing, and the level argument goes unused.
     */
    private record CreateContraptionTransparentRenderRequest(
            @NotNull MdrCreateTransparentRenderQueue.CreateTransparentRenderRequest delegate)
            implements TransparentRenderRequest {
        @Override
        public Vec3 centre() {
            // Never used by the sort, because distanceSqr is overridden to ask the delegate.
            return Vec3.ZERO;
        }

        @Override
        public double distanceSqr(@NotNull Vec3 camera) {
            return delegate.distanceSqr(camera);
        }

        @Override
        public void render(@NotNull ClientLevel level, @NotNull PoseStack poseStack,
                           @NotNull SubmitNodeCollector buffer) {
            delegate.render(poseStack, buffer);
        }
    }

    /**
     * Renders with the block state and door block captured at queue time; the level is passed to
     * the helper separately.
     */
    private record ForcefieldDoorRenderRequest(@NotNull BlockPos lowerPos,
                                               @NotNull BlockState lower,
                                               @NotNull RotatingDoorBlock doorBlock,
                                               float openProgress) implements TransparentRenderRequest {
        @Override
        public Vec3 centre() {
            // Takes the middle of the two-block door, at the seam one block above the lower
            // corner. For example, lower position (10, 64, -3) gives (10.5, 65, -2.5).
            return Vec3.atLowerCornerOf(lowerPos).add(0.5, 1.0, 0.5);
        }

        @Override
        public void render(@NotNull ClientLevel level, @NotNull PoseStack poseStack,
                           @NotNull SubmitNodeCollector buffer) {
            // Each request pushes its own pose and translates to its block origin, so the helper
            // draws in block-local coordinates and the shared stack returns to the camera-relative
            // origin afterwards.
            poseStack.pushPose();
            poseStack.translate(lowerPos.getX(), lowerPos.getY(), lowerPos.getZ());
            // Always uses NO_OVERLAY, because this request stores no overlay value.
            ForcefieldDoorRenderHelper.render(level, lowerPos, lower, doorBlock,
                    openProgress, poseStack, buffer,
                    OverlayTexture.NO_OVERLAY);
            poseStack.popPose();
        }
    }

    private record SlidingDoorRenderRequest(@NotNull BlockPos lowerPos,
                                            float partialTick,
                                            int packedLight,
                                            int packedOverlay) implements TransparentRenderRequest {
        @Override
        public Vec3 centre() {
            return Vec3.atLowerCornerOf(lowerPos).add(0.5, 1.0, 0.5);
        }

        @Override
        public void render(@NotNull ClientLevel level, @NotNull PoseStack poseStack,
                           @NotNull SubmitNodeCollector buffer) {
            // If the entity is gone, the method returns before pushPose, which keeps the stack
            // balanced without a matching pop.
            if (!(level.getBlockEntity(lowerPos) instanceof SlidingDoorBlockEntity be)) return;
            poseStack.pushPose();
            poseStack.translate(lowerPos.getX(), lowerPos.getY(), lowerPos.getZ());
            SlidingDoorBlockEntityRenderer.renderQueuedTransparentDoor(
                    be, partialTick, poseStack, buffer,
                    packedLight, packedOverlay);
            poseStack.popPose();
        }
    }

    private record RotatingDoorRenderRequest(@NotNull BlockPos lowerPos,
                                             float openProgress,
                                             int packedLight,
                                             int packedOverlay) implements TransparentRenderRequest {
        @Override
        public Vec3 centre() {
            return Vec3.atLowerCornerOf(lowerPos).add(0.5, 1.0, 0.5);
        }

        @Override
        public void render(@NotNull ClientLevel level, @NotNull PoseStack poseStack,
                           @NotNull SubmitNodeCollector buffer) {
            if (!(level.getBlockEntity(lowerPos) instanceof RotatingDoorBlockEntity be)) return;
            poseStack.pushPose();
            poseStack.translate(lowerPos.getX(), lowerPos.getY(), lowerPos.getZ());
            RotatingDoorBlockEntityRenderer.renderQueuedTransparentDoor(
                    be, openProgress, poseStack, buffer,
                    packedLight, packedOverlay);
            poseStack.popPose();
        }
    }

    private record ReinforcedDoorRenderRequest(@NotNull BlockPos lowerPos,
                                              float openProgress,
                                              int packedLight,
                                              int packedOverlay) implements TransparentRenderRequest {
        @Override
        public Vec3 centre() {
            return Vec3.atLowerCornerOf(lowerPos).add(0.5, 1.0, 0.5);
        }

        @Override
        public void render(@NotNull ClientLevel level, @NotNull PoseStack poseStack,
                           @NotNull SubmitNodeCollector buffer) {
            // Reads the state at render time and does no entity check here; the earlier filtering
            // already required the REINFORCED_DOOR lower half and its entity.
            BlockState state = level.getBlockState(lowerPos);
            poseStack.pushPose();
            poseStack.translate(lowerPos.getX(), lowerPos.getY(), lowerPos.getZ());
            ReinforcedDoorRenderHelper.renderQueuedWindow(state, openProgress, poseStack, buffer,
                    packedLight, packedOverlay);
            poseStack.popPose();
        }
    }

    private record HiTechDoorGlassRenderRequest(@NotNull BlockPos rootPos,
                                               float progress,
                                               int packedLight,
                                               int packedOverlay) implements TransparentRenderRequest {
        @Override
        public Vec3 centre() {
            // The sort point is the root block's centre, offset by 0.5 on all three axes. Unlike
            // the doors above, it is not raised to the seam between two halves.
            return Vec3.atCenterOf(rootPos);
        }

        @Override
        public void render(@NotNull ClientLevel level, @NotNull PoseStack poseStack,
                           @NotNull SubmitNodeCollector buffer) {
            // The entity check only gates drawing; the glass is drawn from the root block's
            // current state.
            if (!(level.getBlockEntity(rootPos) instanceof HiTechDoorBlockEntity)) return;
            poseStack.pushPose();
            poseStack.translate(rootPos.getX(), rootPos.getY(), rootPos.getZ());
            HiTechDoorBlockEntityRenderer.renderQueuedGlass(
                    level.getBlockState(rootPos), progress, poseStack, buffer,
                    packedLight, packedOverlay);
            poseStack.popPose();
        }
    }

    private record GarageTopPanelRenderRequest(@NotNull BlockPos topPos,
                                              float progress,
                                              int packedOverlay) implements TransparentRenderRequest {
        @Override
        public Vec3 centre() {
            // Centred on the top block itself, because only that block's panel is drawn.
            return Vec3.atCenterOf(topPos);
        }

        @Override
        public void render(@NotNull ClientLevel level, @NotNull PoseStack poseStack,
                           @NotNull SubmitNodeCollector buffer) {
            // Renders from the live garage entity, together with the progress and overlay captured
            // at queue time.
            if (!(level.getBlockEntity(topPos) instanceof GarageDoorBlockEntity be)) return;
            poseStack.pushPose();
            poseStack.translate(topPos.getX(), topPos.getY(), topPos.getZ());
            GarageDoorBlockEntityRenderer.renderQueuedTransparentTopPanel(
                    be, progress, poseStack, buffer, packedOverlay);
            poseStack.popPose();
        }
    }

    /**
     * Draws exactly as a forcefield cell does, a single cell oriented by the stored axis; only the
     * validity check differs.
     */
    private record ForcefieldPanelRenderRequest(@NotNull BlockPos pos,
                                                @NotNull Direction.Axis normalAxis)
            implements TransparentRenderRequest {
        @Override
        public Vec3 centre() {
            return Vec3.atCenterOf(pos);
        }

        @Override
        public void render(@NotNull ClientLevel level, @NotNull PoseStack poseStack,
                           @NotNull SubmitNodeCollector buffer) {
            poseStack.pushPose();
            poseStack.translate(pos.getX(), pos.getY(), pos.getZ());
            ForcefieldDoorRenderHelper.renderSingleCell(
                    level, normalAxis, poseStack, buffer, OverlayTexture.NO_OVERLAY);
            poseStack.popPose();
        }
    }

    /**
     * Same geometry and sort centre as the panel request, so the two differ only in which queue
     * they come from and the check applied at flush.
     */
    private record ForcefieldCellRenderRequest(@NotNull BlockPos pos,
                                               @NotNull Direction.Axis normalAxis)
            implements TransparentRenderRequest {
        @Override
        public Vec3 centre() {
            return Vec3.atCenterOf(pos);
        }

        @Override
        public void render(@NotNull ClientLevel level, @NotNull PoseStack poseStack,
                           @NotNull SubmitNodeCollector buffer) {
            poseStack.pushPose();
            poseStack.translate(pos.getX(), pos.getY(), pos.getZ());
            ForcefieldDoorRenderHelper.renderSingleCell(
                    level, normalAxis, poseStack, buffer, OverlayTexture.NO_OVERLAY);
            poseStack.popPose();
        }
    }
}
