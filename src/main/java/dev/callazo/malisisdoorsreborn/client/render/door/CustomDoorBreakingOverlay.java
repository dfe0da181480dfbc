/*
 * Tracks and draws the block-breaking crack overlay for this mod's multi-block, two-high and
 * animated door-like blocks on the client. At the end of each client tick, tickClient checks that
 * the attack key is held and that the crosshair is on a supported block whose root is valid. It
 * then adds that block's per-tick destroy progress and spawns hit and destroy particles. The
 * progress lives in static fields that the tick handler writes and renderCustomDoorBreakingOverlay
 * reads. On each custom-geometry submission, the render handler checks the root again, turns
 * progress into one of ten crack stages and hands drawing to the renderer for that block type.
 * shouldRenderNormalDuringVanillaBreakingPass lets other renderers ask about this state, and it is
 * kept false while this class is drawing its own overlay.
 */
package dev.callazo.malisisdoorsreborn.client.render.door;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.callazo.malisisdoorsreborn.block.CustomDoorBreakTarget;
import dev.callazo.malisisdoorsreborn.block.curtain.CurtainBlock;
import dev.callazo.malisisdoorsreborn.block.door.RotatingDoorBlock;
import dev.callazo.malisisdoorsreborn.block.door.SaloonDoorBlock;
import dev.callazo.malisisdoorsreborn.block.door.SlidingDoorBlock;
import dev.callazo.malisisdoorsreborn.block.door.big.BigDoorBlock;
import dev.callazo.malisisdoorsreborn.block.door.large.LargeDoorBlock;
import dev.callazo.malisisdoorsreborn.block.fencegate.SwingingFenceGateBlock;
import dev.callazo.malisisdoorsreborn.block.forcefield.ForcefieldCellBlock;
import dev.callazo.malisisdoorsreborn.block.forcefield.ForcefieldPanelBlock;
import dev.callazo.malisisdoorsreborn.block.hatch.RustyHatchBlock;
import dev.callazo.malisisdoorsreborn.block.hitech.HiTechDoorBlock;
import dev.callazo.malisisdoorsreborn.block.ladder.RustyLadderBlock;
import dev.callazo.malisisdoorsreborn.block.trapdoor.RotatingTrapdoorBlock;
import dev.callazo.malisisdoorsreborn.block.trapdoor.SlidingTrapdoorBlock;
import dev.callazo.malisisdoorsreborn.blockentity.curtain.CurtainBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.door.RotatingDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.door.SaloonDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.door.SlidingDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.door.big.BigDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.door.large.LargeDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.fencegate.SwingingFenceGateBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.forcefield.ForcefieldCellBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.forcefield.ForcefieldPanelBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.hatch.RustyHatchBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.hitech.HiTechDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.ladder.RustyLadderBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.trapdoor.RotatingTrapdoorBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.trapdoor.SlidingTrapdoorBlockEntity;
import dev.callazo.malisisdoorsreborn.client.particle.BigDoorParticles;
import dev.callazo.malisisdoorsreborn.client.particle.RustyHatchParticles;
import dev.callazo.malisisdoorsreborn.client.render.MdrGeometrySubmitter;
import dev.callazo.malisisdoorsreborn.client.render.curtain.CurtainBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.client.render.door.big.BigDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.client.render.door.large.LargeDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.client.render.fencegate.SwingingFenceGateBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.client.render.hatch.RustyHatchBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.client.render.hitech.HiTechDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.client.render.ladder.RustyLadderBlockEntityRenderer;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;

@EventBusSubscriber(modid = "malisisdoorsreborn", value = Dist.CLIENT)
public final class CustomDoorBreakingOverlay {
    /**
     * Built once at class load: index n holds the crumbling render type for destroy_stage_n, for n
     * from 0 to 9. The render handler picks an entry from the current progress.
     */
    private static final List<RenderType> DESTROY_TYPES = IntStream.range(0, 10)
            .mapToObj(stage -> RenderTypes.crumbling(
                    Identifier.parse("minecraft:textures/block/destroy_stage_" + stage + ".png")
            ))
            .toList();

    /**
     * Progress at or below this value means there is nothing to draw. The render handler and
     * shouldRenderNormalDuringVanillaBreakingPass both test against it.
     */
    private static final float RESET_PROGRESS = 0.0F;
    /**
     * Highest valid index into DESTROY_TYPES. It clamps the stage when progress reaches 1.0, which
     * would otherwise compute index 10.
     */
    private static final int MAX_DESTROY_STAGE = 9;
    /**
     * Despite the name, this interval paces hit particles for big doors, CustomDoorBreakTarget
     * blocks, rusty hatches and rusty ladders alike.
     */
    private static final int BIG_DOOR_HIT_PARTICLE_INTERVAL_TICKS = 3;

    /**
     * Exact block under the crosshair, or null when nothing is being broken. Changing it restarts
     * progress, and the overlay's light is sampled here.
     */
    private static BlockPos breakingPos;
    /**
     * Root position that the overlay is drawn relative to. It is the lower half of a two-high
     * door, the root or origin block of a multi-block door or hatch, or the hit block itself for
     * single blocks. It is null whenever breakingPos is null.
     */
    private static BlockPos breakingLowerPos;
    /**
     * Sum of getDestroyProgress over consecutive ticks on the same target. Reaching 1.0 ends
     * tracking.
     */
    private static float breakingProgress = RESET_PROGRESS;
    /**
     * Counts ticks on the current target so particles fire on every third one. It is reset
     * together with the target.
     */
    private static int bigDoorParticleTickCounter;
    /**
     * True only while renderCustomDoorBreakingOverlay is dispatching to renderers. This lets
     * shouldRenderNormalDuringVanillaBreakingPass tell this class's own draw calls apart from the
     * vanilla breaking pass.
     */
    private static boolean renderingTargetedOverlay;

    /**
     * Holds only static state and handlers, so it is never instantiated.
     */
    private CustomDoorBreakingOverlay() {}

    /**
     * Runs after each client tick and is the only writer of the breaking state apart from
     * clearBreakingProgress. Any tick that fails a check wipes progress, so breaking must be
     * continuous on one block to advance.
     */
    @SubscribeEvent
    public static void tickClient(@NotNull ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        LocalPlayer player = minecraft.player;

        // Letting go of attack, or having no world or player, resets progress. A later attack on
        // the same block therefore starts again from zero.
        if (level == null || player == null || !minecraft.options.keyAttack.isDown()) {
            clearBreakingProgress();
            return;
        }

        // A miss can still be a BlockHitResult, so the result type is checked as well as the
        // class.
        if (!(minecraft.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
            clearBreakingProgress();
            return;
        }

        BlockPos hitPos = hit.getBlockPos();
        BlockState hitState = level.getBlockState(hitPos);
        // Unsupported blocks, and supported blocks whose root block or block entity is not in a
        // valid state, clear the state instead of being tracked.
        if (!isTargetedDoorState(level, hitPos, hitState)) {
            clearBreakingProgress();
            return;
        }

        // The root is worked out on every tick, but it is stored only when the target changes,
        // because it is a function of the hit position and state.
        BlockPos renderRootPos = renderRootPos(hitPos, hitState);
        // Keyed on the exact hit position and not the root. Moving the crosshair from the upper to
        // the lower half of the same door therefore restarts progress at zero.
        if (!hitPos.equals(breakingPos)) {
            // Stored as immutable positions so the tracked target stays fixed across ticks even if
            // a mutable position was handed in.
            breakingPos = hitPos.immutable();
            breakingLowerPos = renderRootPos.immutable();
            breakingProgress = RESET_PROGRESS;
            bigDoorParticleTickCounter = 0;
        }

        // The three particle families are tried in this order, so a block matching more than one
        // uses the first: big door, then custom break target, then rusty hatch or ladder.
        boolean bigDoor = hitState.getBlock() instanceof BigDoorBlock;
        boolean customDoorBreakTarget = hitState.getBlock() instanceof CustomDoorBreakTarget;
        boolean rustyParticles = hitState.getBlock() instanceof RustyHatchBlock
                || hitState.getBlock() instanceof RustyLadderBlock;
        if (bigDoor || customDoorBreakTarget || rustyParticles) {
            bigDoorParticleTickCounter++;
            // The counter starts at 0 on a new target and is incremented before the test. Hit
            // particles therefore appear on ticks 3, 6, 9 and so on of continuous breaking.
            if (bigDoorParticleTickCounter % BIG_DOOR_HIT_PARTICLE_INTERVAL_TICKS == 0) {
                if (bigDoor) {
                    BigDoorParticles.addHitEffects(hitState, level, hit);
                } else if (customDoorBreakTarget) {
                    CustomDoorBreakHelper.addHitEffects(hitState, level, hit);
                } else {
                    RustyHatchParticles.addHitEffects(hitState, level, hit);
                }
            }
        }

        // Adds the vanilla per-tick fraction for this player and block. At 0.05 per tick, for
        // example, progress reaches 1.0 after 20 ticks.
        breakingProgress += hitState.getDestroyProgress(player, level, hitPos);
        // Tracking also ends early if the block has become air, for example after being removed.
        if (breakingProgress >= 1.0F || level.isEmptyBlock(hitPos)) {
            // Destroy particles are spawned only if the block is still present. When the block
            // already vanished, this handler adds none.
            if (bigDoor && !level.isEmptyBlock(hitPos)) {
                BigDoorParticles.addDestroyEffects(hitState, level, hitPos);
            } else if (customDoorBreakTarget && !level.isEmptyBlock(hitPos)) {
                CustomDoorBreakHelper.addDestroyEffects(hitState, level, hitPos);
            } else if (rustyParticles && !level.isEmptyBlock(hitPos)) {
                RustyHatchParticles.addDestroyEffects(hitState, level, hitPos);
            }
            // Clearing here means the next tick that passes the checks starts again from zero on
            // whatever block is targeted.
            clearBreakingProgress();
        }
    }

    /**
     * Submits the crack overlay for the tracked target once per custom-geometry pass. It only
     * reads the state set by tickClient, except that it clears the state when the root no longer
     * validates.
     */
    @SubscribeEvent
    public static void renderCustomDoorBreakingOverlay(@NotNull SubmitCustomGeometryEvent event) {
        // Nothing to draw before the first tick of progress has been added.
        if (breakingPos == null || breakingLowerPos == null || breakingProgress <= RESET_PROGRESS) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null) {
            return;
        }

        BlockState lowerState = level.getBlockState(breakingLowerPos);
        BlockEntity blockEntity = level.getBlockEntity(breakingLowerPos);
        // The world can change between the tick and this frame, so the root is checked again. A
        // root that is broken or has changed type drops the tracking state.
        if (!isValidRenderRoot(level, breakingLowerPos, lowerState, blockEntity)) {
            clearBreakingProgress();
            return;
        }

        // Ten stages over the 0 to 1 range. For example, progress 0.37 times 10 gives 3.7, which
        // truncates to stage 3, and 1.0 gives 10, which is clamped to 9.
        int stage = Math.max(0, Math.min(MAX_DESTROY_STAGE, (int) (breakingProgress * 10.0F)));
        RenderType destroyType = DESTROY_TYPES.get(stage);
        PoseStack poseStack = event.getPoseStack();
        SubmitNodeCollector collector = event.getSubmitNodeCollector();
        // A fixed 1.0 is passed to every renderer that takes a partial tick, instead of this
        // frame's interpolation value.
        float partialTick = 1.0F;
        // Light is sampled at the hit block, not at the root, so a crack on an upper half uses
        // that half's light.
        int packedLight = LightCoordsUtil.getLightCoords(level, breakingPos);

        // Set before any geometry is submitted and reset in finally, so an exception in a renderer
        // cannot leave the flag stuck at true.
        renderingTargetedOverlay = true;
        try {
            // The pose is shifted to the root's camera-relative position, so every renderer below
            // works in coordinates local to the root block.
            poseStack.pushPose();
            Vec3 camera = minecraft.gameRenderer.mainCamera().position();
            poseStack.translate(
                    breakingLowerPos.getX() - camera.x,
                    breakingLowerPos.getY() - camera.y,
                    breakingLowerPos.getZ() - camera.z
            );
            // Every branch below runs inside MdrGeometrySubmitter.withForcedRenderType with the
            // crumbling type for the current stage. Branches are tested in order, with
            // block-entity types first and block-only fallbacks after them, so at most one
            // renderer draws.
            MdrGeometrySubmitter.withForcedRenderType(destroyType, () -> {
                // Two-high doors get both the root and the hit position, so their renderers can
                // tell which half is being broken. The final 0 is the packed overlay value.
                if (blockEntity instanceof RotatingDoorBlockEntity rotatingDoor) {
                    RotatingDoorBlockEntityRenderer.renderBreakingHalf(
                            level,
                            breakingLowerPos,
                            breakingPos,
                            rotatingDoor,
                            partialTick,
                            poseStack,
                            collector,
                            packedLight,
                            0
                    );
                } else if (blockEntity instanceof SlidingDoorBlockEntity slidingDoor) {
                    SlidingDoorBlockEntityRenderer.renderBreakingHalf(
                            level,
                            breakingLowerPos,
                            breakingPos,
                            slidingDoor,
                            partialTick,
                            poseStack,
                            collector,
                            packedLight,
                            0
                    );
                } else if (blockEntity instanceof SaloonDoorBlockEntity saloonDoor) {
                    SaloonDoorBlockEntityRenderer.renderBreakingHalf(
                            level,
                            breakingLowerPos,
                            breakingPos,
                            saloonDoor,
                            partialTick,
                            poseStack,
                            collector,
                            packedLight,
                            0
                    );
                } else if (blockEntity instanceof CurtainBlockEntity curtain) {
                    CurtainBlockEntityRenderer.renderBreakingHalf(
                            level,
                            breakingLowerPos,
                            breakingPos,
                            curtain,
                            partialTick,
                            poseStack,
                            collector,
                            packedLight,
                            0
                    );
                } else if (blockEntity instanceof LargeDoorBlockEntity largeDoor) {
                    // Multi-block doors are drawn from their root block entity alone, which is why
                    // only that entity is passed.
                    LargeDoorBlockEntityRenderer.renderBreakingOverlay(
                            largeDoor,
                            partialTick,
                            poseStack,
                            collector,
                            packedLight,
                            0
                    );
                } else if (blockEntity instanceof BigDoorBlockEntity bigDoor) {
                    BigDoorBlockEntityRenderer.renderBreakingOverlay(
                            bigDoor,
                            partialTick,
                            poseStack,
                            collector,
                            packedLight,
                            0
                    );
                } else if (blockEntity instanceof HiTechDoorBlockEntity hiTechDoor) {
                    HiTechDoorBlockEntityRenderer.renderBreakingOverlay(
                            hiTechDoor,
                            partialTick,
                            poseStack,
                            collector,
                            packedLight,
                            0
                    );
                } else if (lowerState.getBlock() instanceof CustomDoorBreakTarget) {
                    // The hit block's state is read fresh here, so the helper sees the current
                    // state of both the root and the block under the crosshair.
                    BlockState targetState = level.getBlockState(breakingPos);
                    CustomDoorBreakHelper.renderBreakingOverlay(
                            level,
                            breakingLowerPos,
                            lowerState,
                            breakingPos,
                            targetState,
                            poseStack,
                            collector,
                            packedLight,
                            0
                    );
                } else if (blockEntity instanceof RustyHatchBlockEntity rustyHatch) {
                    RustyHatchBlockEntityRenderer.renderBreakingOverlay(
                            rustyHatch,
                            partialTick,
                            poseStack,
                            collector,
                            packedLight,
                            0
                    );
                } else if (blockEntity instanceof RustyLadderBlockEntity rustyLadder) {
                    RustyLadderBlockEntityRenderer.renderBreakingOverlay(
                            rustyLadder,
                            poseStack,
                            collector,
                            packedLight,
                            0
                    );
                } else if (blockEntity instanceof ForcefieldPanelBlockEntity panel) {
                    // Forcefields are drawn here as plain boxes from their shape, not by a
                    // block-entity renderer.
                    renderForcefieldPanelBreakingOverlay(
                            panel,
                            poseStack,
                            collector,
                            packedLight,
                            0
                    );
                } else if (blockEntity instanceof ForcefieldCellBlockEntity cell) {
                    renderForcefieldCellBreakingOverlay(
                            level,
                            cell,
                            poseStack,
                            collector,
                            packedLight,
                            0
                    );
                } else if (blockEntity instanceof RotatingTrapdoorBlockEntity) {
                    // Trapdoors get a crack drawn over the block's own shape, using the root
                    // position, which for these blocks is the hit position.
                    renderSingleBlockShapeBreakingOverlay(
                            level,
                            breakingLowerPos,
                            lowerState,
                            poseStack,
                            collector,
                            packedLight,
                            0
                    );
                } else if (blockEntity instanceof SlidingTrapdoorBlockEntity) {
                    renderSingleBlockShapeBreakingOverlay(
                            level,
                            breakingLowerPos,
                            lowerState,
                            poseStack,
                            collector,
                            packedLight,
                            0
                    );
                } else if (blockEntity instanceof SwingingFenceGateBlockEntity fenceGate) {
                    // Fence gates with their block entity go to the gate renderer. The block-only
                    // branch after this covers the remaining trapdoor and gate blocks.
                    SwingingFenceGateBlockEntityRenderer.renderBreakingOverlay(
                            fenceGate,
                            partialTick,
                            poseStack,
                            collector,
                            packedLight,
                            0
                    );
                } else if (lowerState.getBlock() instanceof RotatingTrapdoorBlock
                        || lowerState.getBlock() instanceof SlidingTrapdoorBlock
                        || lowerState.getBlock() instanceof SwingingFenceGateBlock) {
                    renderSingleBlockShapeBreakingOverlay(
                            level,
                            breakingLowerPos,
                            lowerState,
                            poseStack,
                            collector,
                            packedLight,
                            0
                    );
                }
            });
            poseStack.popPose();
        } finally {
            renderingTargetedOverlay = false;
        }
    }

    /**
     * Returns true only when a crumbling overlay is passed in for the root currently being broken
     * and this class is not already drawing its own overlay. Every other case returns false.
     */
    public static boolean shouldRenderNormalDuringVanillaBreakingPass(
            ModelFeatureRenderer.CrumblingOverlay crumblingOverlay,
            @NotNull BlockPos lowerPos
    ) {
        // Calls made while this class is submitting its own overlay always get false, whatever the
        // position.
        if (renderingTargetedOverlay) {
            return false;
        }

        // A null overlay means the caller is not drawing a breaking pass.
        if (crumblingOverlay == null) {
            return false;
        }

        // No tracked target, or no progress yet, means no block is being broken by this class.
        if (breakingPos == null || breakingLowerPos == null || breakingProgress <= RESET_PROGRESS) {
            return false;
        }

        // Compared against the stored root, so callers must pass the root or lower position of the
        // door they are drawing, not an upper or secondary block.
        return breakingLowerPos.equals(lowerPos);
    }

    /**
     * Draws one box whose size comes from the panel's normal axis, reported by its block entity.
     */
    private static void renderForcefieldPanelBreakingOverlay(
            @NotNull ForcefieldPanelBlockEntity panel,
            @NotNull PoseStack poseStack,
            @NotNull SubmitNodeCollector buffer,
            int packedLight,
            int packedOverlay
    ) {
        AABB bounds = ForcefieldPanelBlock.shapeFor(panel.normalAxis()).bounds();
        renderRawBreakingBox(
                poseStack,
                buffer,
                packedLight,
                packedOverlay,
                bounds
        );
    }

    private static void renderForcefieldCellBreakingOverlay(
            @NotNull ClientLevel level,
            @NotNull ForcefieldCellBlockEntity cell,
            @NotNull PoseStack poseStack,
            @NotNull SubmitNodeCollector buffer,
            int packedLight,
            int packedOverlay
    ) {
        // The axis comes from the block state at the cell's own position. The method returns
        // without drawing if that block is no longer a cell or has no axis property.
        BlockState state = level.getBlockState(cell.getBlockPos());
        if (!(state.getBlock() instanceof ForcefieldCellBlock) || !state.hasProperty(ForcefieldCellBlock.NORMAL_AXIS)) {
            return;
        }

        // Cells reuse the forcefield panel's shape for the same axis, so panels and cells get
        // identical boxes.
        AABB bounds = ForcefieldPanelBlock.shapeFor(state.getValue(ForcefieldCellBlock.NORMAL_AXIS)).bounds();
        renderRawBreakingBox(
                poseStack,
                buffer,
                packedLight,
                packedOverlay,
                bounds
        );
    }

    /**
     * Draws the crack over the block's real shape. Multi-box shapes get one box per part.
     */
    private static void renderSingleBlockShapeBreakingOverlay(
            @NotNull ClientLevel level,
            @NotNull BlockPos pos,
            @NotNull BlockState state,
            @NotNull PoseStack poseStack,
            @NotNull SubmitNodeCollector buffer,
            int packedLight,
            int packedOverlay
    ) {
        // Uses the outline shape with an empty collision context. If that is empty, it falls back
        // to the collision shape, and it draws nothing when both are empty.
        VoxelShape shape = state.getShape(level, pos, CollisionContext.empty());
        if (shape.isEmpty()) {
            shape = state.getCollisionShape(level, pos, CollisionContext.empty());
        }
        if (shape.isEmpty()) {
            return;
        }

        // Each box is drawn whole, so where boxes touch, their inner faces are also drawn.
        for (AABB bounds : shape.toAabbs()) {
            renderRawBreakingBox(
                    poseStack,
                    buffer,
                    packedLight,
                    packedOverlay,
                    bounds
            );
        }
    }

    /**
     * Public entry point that submits all six faces of one axis-aligned box, in block units
     * relative to the current pose, with the cutout moving-block render type and a crack texture
     * repeating once per block unit.
     */
    public static void renderRawBreakingBox(
            @NotNull PoseStack poseStack,
            @NotNull SubmitNodeCollector collector,
            int packedLight,
            int packedOverlay,
            @NotNull AABB bounds
    ) {
        // Bounds are narrowed to float once here, because the vertex API takes float coordinates.
        final float minX = (float) bounds.minX;
        final float minY = (float) bounds.minY;
        final float minZ = (float) bounds.minZ;
        final float maxX = (float) bounds.maxX;
        final float maxY = (float) bounds.maxY;
        final float maxZ = (float) bounds.maxZ;

        MdrGeometrySubmitter.submit(
                collector,
                poseStack,
                RenderTypes.cutoutMovingBlock(),
                (pose, consumer) -> {
                    // Each face lists its four corners counter-clockwise as seen from outside
                    // along its normal. On this face at z = maxZ, for example, the corners run
                    // bottom-left, bottom-right, top-right, top-left as viewed from +Z.
                    emitRawBreakingFace(
                            pose,
                            consumer,
                            packedLight,
                            packedOverlay,
                            Direction.SOUTH,
                            minX, minY, maxZ,
                            maxX, minY, maxZ,
                            maxX, maxY, maxZ,
                            minX, maxY, maxZ
                    );
                    // The north face at z = minZ starts at maxX, which is the left side when
                    // viewed from -Z, so the corner order stays counter-clockwise.
                    emitRawBreakingFace(
                            pose,
                            consumer,
                            packedLight,
                            packedOverlay,
                            Direction.NORTH,
                            maxX, minY, minZ,
                            minX, minY, minZ,
                            minX, maxY, minZ,
                            maxX, maxY, minZ
                    );
                    // Seen from above, the corners at maxZ form the bottom edge and those at minZ
                    // form the top edge.
                    emitRawBreakingFace(
                            pose,
                            consumer,
                            packedLight,
                            packedOverlay,
                            Direction.UP,
                            minX, maxY, maxZ,
                            maxX, maxY, maxZ,
                            maxX, maxY, minZ,
                            minX, maxY, minZ
                    );
                    // Seen from below, the corners start at the top-right, which keeps the same
                    // outward winding.
                    emitRawBreakingFace(
                            pose,
                            consumer,
                            packedLight,
                            packedOverlay,
                            Direction.DOWN,
                            minX, minY, minZ,
                            maxX, minY, minZ,
                            maxX, minY, maxZ,
                            minX, minY, maxZ
                    );
                    // The west face at x = minX runs from minZ to maxZ, which is left to right
                    // when viewed from -X.
                    emitRawBreakingFace(
                            pose,
                            consumer,
                            packedLight,
                            packedOverlay,
                            Direction.WEST,
                            minX, minY, minZ,
                            minX, minY, maxZ,
                            minX, maxY, maxZ,
                            minX, maxY, minZ
                    );
                    // The east face at x = maxX runs from maxZ to minZ, which is left to right
                    // when viewed from +X.
                    emitRawBreakingFace(
                            pose,
                            consumer,
                            packedLight,
                            packedOverlay,
                            Direction.EAST,
                            maxX, minY, maxZ,
                            maxX, minY, minZ,
                            maxX, maxY, minZ,
                            maxX, maxY, maxZ
                    );
                }
        );
    }

    /**
     * Emits one quad. The normal comes from the direction's unit step, and each vertex's texture
     * coordinates come from its own position through breakingU and breakingV. For a full-block
     * south face, the corner (0, 0) gets u 0 and v 1, and the corner (1, 1) gets u 1 and v 0.
     */
    private static void emitRawBreakingFace(
            @NotNull PoseStack.Pose pose,
            @NotNull VertexConsumer consumer,
            int packedLight,
            int packedOverlay,
            @NotNull Direction normal,
            float x0,
            float y0,
            float z0,
            float x1,
            float y1,
            float z1,
            float x2,
            float y2,
            float z2,
            float x3,
            float y3,
            float z3
    ) {
        // Read once and shared by all four vertices, so the pose matrix is not fetched four times.
        Matrix4f poseMatrix = pose.pose();
        float normalX = normal.getStepX();
        float normalY = normal.getStepY();
        float normalZ = normal.getStepZ();

        emitRawBreakingVertex(
                consumer,
                pose,
                poseMatrix,
                packedLight,
                packedOverlay,
                x0,
                y0,
                z0,
                breakingU(normal, x0, z0),
                breakingV(normal, y0, z0),
                normalX,
                normalY,
                normalZ
        );
        emitRawBreakingVertex(
                consumer,
                pose,
                poseMatrix,
                packedLight,
                packedOverlay,
                x1,
                y1,
                z1,
                breakingU(normal, x1, z1),
                breakingV(normal, y1, z1),
                normalX,
                normalY,
                normalZ
        );
        emitRawBreakingVertex(
                consumer,
                pose,
                poseMatrix,
                packedLight,
                packedOverlay,
                x2,
                y2,
                z2,
                breakingU(normal, x2, z2),
                breakingV(normal, y2, z2),
                normalX,
                normalY,
                normalZ
        );
        emitRawBreakingVertex(
                consumer,
                pose,
                poseMatrix,
                packedLight,
                packedOverlay,
                x3,
                y3,
                z3,
                breakingU(normal, x3, z3),
                breakingV(normal, y3, z3),
                normalX,
                normalY,
                normalZ
        );
    }

    /**
     * Picks the horizontal texture axis for a face: z on east and west faces, x on all others. The
     * switch covers all six directions.
     */
    private static float breakingU(@NotNull Direction normal, float x, float z) {
        return switch (normal) {
            // East and west faces span y and z, so z is the only horizontal axis available.
            case EAST, WEST -> z;
            case UP, DOWN, NORTH, SOUTH -> x;
        };
    }

    /**
     * Picks the vertical texture axis: z on top and bottom faces, otherwise 1 - y so the texture
     * runs top down. For example, y = 0.25 gives v = 0.75.
     */
    private static float breakingV(@NotNull Direction normal, float y, float z) {
        return switch (normal) {
            case UP, DOWN -> z;
            case NORTH, SOUTH, EAST, WEST -> 1.0F - y;
        };
    }

    /**
     * Writes one fully specified vertex. The position goes through the pose matrix, and the normal
     * goes through the pose's normal transform.
     */
    private static void emitRawBreakingVertex(
            @NotNull VertexConsumer consumer,
            PoseStack.@NotNull Pose poseStackPose,
            @NotNull Matrix4f pose,
            int packedLight,
            int packedOverlay,
            float x,
            float y,
            float z,
            float u,
            float v,
            float normalX,
            float normalY,
            float normalZ
    ) {
        // Opaque white leaves the crack texture's colour unchanged. The packed light is split into
        // its low and high 16 bits: for example, 0x00F000F0 becomes 240 and 240.
        consumer.addVertex(pose, x, y, z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(packedOverlay)
                .setUv2(packedLight & '\uffff', packedLight >> 16)
                .setNormal(poseStackPose, normalX, normalY, normalZ);
    }

    /**
     * Decides whether the hit block is one this class tracks. Multi-block families are traced to
     * their root, whose state and block entity must be valid. Single blocks are checked in place,
     * and two-high doors need a matching lower and upper pair. The branch order matches
     * renderRootPos, so both pick the same family for a block.
     */
    private static boolean isTargetedDoorState(@NotNull ClientLevel level, @NotNull BlockPos pos, @NotNull BlockState state) {
        if (state.getBlock() instanceof LargeDoorBlock) {
            BlockPos rootPos = LargeDoorBlock.rootPos(pos, state);
            BlockState rootState = level.getBlockState(rootPos);
            BlockEntity blockEntity = level.getBlockEntity(rootPos);
            return isValidLargeDoorRoot(rootState, blockEntity);
        }
        if (state.getBlock() instanceof BigDoorBlock) {
            BlockPos rootPos = BigDoorBlock.rootPos(pos, state);
            BlockState rootState = level.getBlockState(rootPos);
            BlockEntity blockEntity = level.getBlockEntity(rootPos);
            return isValidBigDoorRoot(rootState, blockEntity);
        }
        if (state.getBlock() instanceof HiTechDoorBlock) {
            BlockPos rootPos = HiTechDoorBlock.rootPos(pos, state);
            BlockState rootState = level.getBlockState(rootPos);
            return isValidHiTechDoorRoot(rootState, level.getBlockEntity(rootPos));
        }
        // Custom break targets are checked by the helper against the hit position itself, not a
        // root worked out here.
        if (state.getBlock() instanceof CustomDoorBreakTarget) {
            return CustomDoorBreakHelper.isTargetedState(level, pos, state);
        }
        if (state.getBlock() instanceof RustyHatchBlock) {
            BlockPos rootPos = RustyHatchBlock.originPos(pos, state);
            BlockState rootState = level.getBlockState(rootPos);
            return isValidRustyHatchRoot(rootState, level.getBlockEntity(rootPos));
        }
        if (state.getBlock() instanceof RustyLadderBlock) {
            // A rusty ladder counts only when its own block entity is present.
            return level.getBlockEntity(pos) instanceof RustyLadderBlockEntity;
        }
        if (state.getBlock() instanceof ForcefieldPanelBlock) {
            return isValidForcefieldPanel(state, level.getBlockEntity(pos));
        }
        if (state.getBlock() instanceof ForcefieldCellBlock) {
            return isValidForcefieldCell(level, state, level.getBlockEntity(pos));
        }
        if (state.getBlock() instanceof RotatingTrapdoorBlock
                || state.getBlock() instanceof SlidingTrapdoorBlock
                || state.getBlock() instanceof SwingingFenceGateBlock) {
            return isValidSingleBlockEntityTarget(state, level.getBlockEntity(pos));
        }
        if (state.getBlock() instanceof RotatingDoorBlock
                || state.getBlock() instanceof SlidingDoorBlock
                || state.getBlock() instanceof SaloonDoorBlock
                || state.getBlock() instanceof CurtainBlock) {
            // This check has to come first: lowerPos reads DOUBLE_BLOCK_HALF directly, and reading
            // a property a state lacks throws.
            if (!state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) {
                return false;
            }

            BlockPos lowerPos = lowerPos(pos, state);
            BlockEntity blockEntity = level.getBlockEntity(lowerPos);
            return isValidCustomDoorPair(level, lowerPos, level.getBlockState(lowerPos), blockEntity);
        }
        return false;
    }

    /**
     * Same family checks as isTargetedDoorState, but run on a root that is already known. Any
     * block outside the named families falls through to the two-high pair check, which rejects
     * blocks without half properties.
     */
    private static boolean isValidRenderRoot(
            @NotNull ClientLevel level,
            @NotNull BlockPos rootPos,
            @NotNull BlockState rootState,
            BlockEntity blockEntity
    ) {
        if (rootState.getBlock() instanceof LargeDoorBlock) {
            return isValidLargeDoorRoot(rootState, blockEntity);
        }
        if (rootState.getBlock() instanceof BigDoorBlock) {
            return isValidBigDoorRoot(rootState, blockEntity);
        }
        if (rootState.getBlock() instanceof HiTechDoorBlock) {
            return isValidHiTechDoorRoot(rootState, blockEntity);
        }
        if (rootState.getBlock() instanceof CustomDoorBreakTarget) {
            return CustomDoorBreakHelper.isValidRoot(rootState, blockEntity);
        }
        if (rootState.getBlock() instanceof RustyHatchBlock) {
            return isValidRustyHatchRoot(rootState, blockEntity);
        }
        if (rootState.getBlock() instanceof RustyLadderBlock) {
            return blockEntity instanceof RustyLadderBlockEntity;
        }
        if (rootState.getBlock() instanceof ForcefieldPanelBlock) {
            return isValidForcefieldPanel(rootState, blockEntity);
        }
        if (rootState.getBlock() instanceof ForcefieldCellBlock) {
            return isValidForcefieldCell(level, rootState, blockEntity);
        }
        if (rootState.getBlock() instanceof RotatingTrapdoorBlock
                || rootState.getBlock() instanceof SlidingTrapdoorBlock
                || rootState.getBlock() instanceof SwingingFenceGateBlock) {
            return isValidSingleBlockEntityTarget(rootState, blockEntity);
        }
        return isValidCustomDoorPair(level, rootPos, rootState, blockEntity);
    }

    /**
     * A hi-tech door root must be the hi-tech block in its ROOT part and carry the hi-tech block
     * entity.
     */
    private static boolean isValidHiTechDoorRoot(@NotNull BlockState rootState, BlockEntity blockEntity) {
        return rootState.getBlock() instanceof HiTechDoorBlock
                && rootState.hasProperty(HiTechDoorBlock.PART)
                && rootState.getValue(HiTechDoorBlock.PART) == HiTechDoorBlock.HiTechDoorPart.ROOT
                && blockEntity instanceof HiTechDoorBlockEntity;
    }

    /**
     * Accepts only a lower half whose block above is the same block as the upper half, plus a door
     * block entity. A rotating door block entity is accepted only on a rotating door block.
     * Sliding, saloon and curtain block entities are accepted on any lower block that passes the
     * half checks.
     */
    private static boolean isValidCustomDoorPair(
            @NotNull ClientLevel level,
            @NotNull BlockPos lowerPos,
            @NotNull BlockState lowerState,
            BlockEntity blockEntity
    ) {
        if (!lowerState.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                || lowerState.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.LOWER) {
            return false;
        }

        BlockState upperState = level.getBlockState(lowerPos.above());
        // Comparing blocks rejects an upper half that belongs to a different door placed above.
        if (upperState.getBlock() != lowerState.getBlock()
                || !upperState.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                || upperState.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.UPPER) {
            return false;
        }

        if (blockEntity instanceof RotatingDoorBlockEntity && lowerState.getBlock() instanceof RotatingDoorBlock) {
            return true;
        }
        return blockEntity instanceof SlidingDoorBlockEntity
                || blockEntity instanceof SaloonDoorBlockEntity
                || blockEntity instanceof CurtainBlockEntity;
    }

    /**
     * Block type and block entity type must match as a pair. A trapdoor block holding some other
     * entity is rejected.
     */
    private static boolean isValidSingleBlockEntityTarget(@NotNull BlockState state, BlockEntity blockEntity) {
        if (state.getBlock() instanceof RotatingTrapdoorBlock) {
            return blockEntity instanceof RotatingTrapdoorBlockEntity;
        }
        if (state.getBlock() instanceof SlidingTrapdoorBlock) {
            return blockEntity instanceof SlidingTrapdoorBlockEntity;
        }
        return state.getBlock() instanceof SwingingFenceGateBlock
                && blockEntity instanceof SwingingFenceGateBlockEntity;
    }

    /**
     * A large door root must be in the ROOT part and carry the large door block entity. Other
     * parts are rejected even with a valid entity.
     */
    private static boolean isValidLargeDoorRoot(@NotNull BlockState rootState, BlockEntity blockEntity) {
        return rootState.getBlock() instanceof LargeDoorBlock
                && rootState.hasProperty(LargeDoorBlock.PART)
                && rootState.getValue(LargeDoorBlock.PART) == LargeDoorBlock.LargeDoorPart.ROOT
                && blockEntity instanceof LargeDoorBlockEntity;
    }

    /**
     * A big door root must be in the ROOT part and carry the big door block entity.
     */
    private static boolean isValidBigDoorRoot(@NotNull BlockState rootState, BlockEntity blockEntity) {
        return rootState.getBlock() instanceof BigDoorBlock
                && rootState.hasProperty(BigDoorBlock.PART)
                && rootState.getValue(BigDoorBlock.PART) == BigDoorBlock.BigDoorPart.ROOT
                && blockEntity instanceof BigDoorBlockEntity;
    }

    /**
     * Only a hatch block whose ORIGIN property is true, and which has the hatch block entity,
     * counts as the root.
     */
    private static boolean isValidRustyHatchRoot(@NotNull BlockState rootState, BlockEntity blockEntity) {
        return rootState.getBlock() instanceof RustyHatchBlock
                && rootState.hasProperty(RustyHatchBlock.ORIGIN)
                && rootState.getValue(RustyHatchBlock.ORIGIN)
                && blockEntity instanceof RustyHatchBlockEntity;
    }

    /**
     * A panel counts only while LINKED is true and its block entity reports the field as on. A
     * switched-off or unlinked panel is never tracked.
     */
    private static boolean isValidForcefieldPanel(@NotNull BlockState state, BlockEntity blockEntity) {
        return state.getBlock() instanceof ForcefieldPanelBlock
                && state.hasProperty(ForcefieldPanelBlock.LINKED)
                && state.getValue(ForcefieldPanelBlock.LINKED)
                && blockEntity instanceof ForcefieldPanelBlockEntity panel
                && panel.fieldOn();
    }

    /**
     * A cell needs an axis property and a block entity whose field is on for this level.
     */
    private static boolean isValidForcefieldCell(@NotNull ClientLevel level, @NotNull BlockState state, BlockEntity blockEntity) {
        return state.getBlock() instanceof ForcefieldCellBlock
                && state.hasProperty(ForcefieldCellBlock.NORMAL_AXIS)
                && blockEntity instanceof ForcefieldCellBlockEntity cell
                && cell.fieldOn(level);
    }

    /**
     * Maps the hit block to the position the overlay is drawn from, using the same family order as
     * isTargetedDoorState. Single-block families map to themselves, and anything else is treated
     * as a two-high door.
     */
    private static BlockPos renderRootPos(@NotNull BlockPos pos, @NotNull BlockState state) {
        if (state.getBlock() instanceof LargeDoorBlock) {
            return LargeDoorBlock.rootPos(pos, state);
        }
        if (state.getBlock() instanceof BigDoorBlock) {
            return BigDoorBlock.rootPos(pos, state);
        }
        if (state.getBlock() instanceof HiTechDoorBlock) {
            return HiTechDoorBlock.rootPos(pos, state);
        }
        if (state.getBlock() instanceof CustomDoorBreakTarget) {
            return CustomDoorBreakHelper.rootPos(pos, state);
        }
        if (state.getBlock() instanceof RustyHatchBlock) {
            return RustyHatchBlock.originPos(pos, state);
        }
        if (state.getBlock() instanceof RustyLadderBlock) {
            return pos;
        }
        if (state.getBlock() instanceof ForcefieldPanelBlock
                || state.getBlock() instanceof ForcefieldCellBlock
                || state.getBlock() instanceof RotatingTrapdoorBlock
                || state.getBlock() instanceof SlidingTrapdoorBlock
                || state.getBlock() instanceof SwingingFenceGateBlock) {
            return pos;
        }
        // Only reached for two-high doors that passed isTargetedDoorState, which already confirmed
        // the half property that lowerPos reads.
        return lowerPos(pos, state);
    }

    /**
     * An upper half maps to the block below it, and a lower half maps to itself.
     */
    private static BlockPos lowerPos(@NotNull BlockPos pos, @NotNull BlockState state) {
        return state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER
                ? pos.below()
                : pos;
    }

    /**
     * Resets all four tracking fields together, so the render handler and the query method never
     * see a target without a root. It leaves renderingTargetedOverlay unchanged, since that flag
     * is managed only by the render handler.
     */
    private static void clearBreakingProgress() {
        breakingPos = null;
        breakingLowerPos = null;
        breakingProgress = RESET_PROGRESS;
        bigDoorParticleTickCounter = 0;
    }
}
