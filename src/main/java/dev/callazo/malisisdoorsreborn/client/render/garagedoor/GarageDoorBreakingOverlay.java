/*
 * Tracks the client's own progress in mining a garage door block, and draws the crumbling overlay
 * over the door's panels in their current animation pose. After each client tick, tickClient adds
 * the block's per-tick destroy progress while the attack key stays held on the same garage door
 * block. It spawns a hit particle every third tick, and a burst of particles when progress reaches
 * 1 or the block is gone. The static target position, progress and particle counter are shared
 * with renderGarageDoorBreakingOverlay. That handler turns progress into one of ten crumbling
 * render types and draws the overlay from the door's top block. Any interruption resets all three
 * fields.
 */
package dev.callazo.malisisdoorsreborn.client.render.garagedoor;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.callazo.malisisdoorsreborn.block.garagedoor.GarageDoorBlock;
import dev.callazo.malisisdoorsreborn.blockentity.garagedoor.GarageDoorBlockEntity;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;

import org.jetbrains.annotations.NotNull;

/**
 * Client-local dig progress for garage-door blocks.
 *
 * Tracks the continuously held attack key and renders the crumbling overlay on the
 * garage-door panels at their current opening animation pose.
 */
@EventBusSubscriber(modid = "malisisdoorsreborn", value = Dist.CLIENT)
public final class GarageDoorBreakingOverlay {
    /**
     * Ten crumbling render types indexed 0 to 9, one per destroy stage texture, looked up by the
     * stage computed in the render handler.
     */
    private static final List<RenderType> DESTROY_TYPES = IntStream.range(0, 10)
            .mapToObj(stage -> RenderTypes.crumbling(
                    Identifier.parse("minecraft:textures/block/destroy_stage_" + stage + ".png")))
            .toList();

    private static final float RESET_PROGRESS = 0.0f;
    /**
     * Highest valid index into DESTROY_TYPES.
     */
    private static final int MAX_DESTROY_STAGE = 9;
    private static final int HIT_PARTICLE_INTERVAL_TICKS = 3;
    private static final int DESTROY_PARTICLE_COUNT = 18;

    /**
     * Null means nothing is being broken, so the render handler returns at once.
     */
    private static BlockPos breakingPanelPos;
    private static float breakingProgress = RESET_PROGRESS;
    private static int particleTickCounter;

    private GarageDoorBreakingOverlay() {
    }

    @SubscribeEvent
    public static void tickClient(@NotNull ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        LocalPlayer player = minecraft.player;
        // Releasing the key discards all progress, so breaking a door needs one continuous hold.
        if (level == null || player == null || !minecraft.options.keyAttack.isDown()) {
            clearBreakingProgress();
            return;
        }
        if (!(minecraft.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
            clearBreakingProgress();
            return;
        }

        BlockPos hitPos = hit.getBlockPos();
        BlockState hitState = level.getBlockState(hitPos);
        if (!(hitState.getBlock() instanceof GarageDoorBlock)) {
            clearBreakingProgress();
            return;
        }
        // Aiming at a different garage door block restarts both progress and the particle cadence
        // from zero.
        if (!hitPos.equals(breakingPanelPos)) {
            breakingPanelPos = hitPos.immutable();
            breakingProgress = RESET_PROGRESS;
            particleTickCounter = 0;
        }

        spawnGarageDoorHitParticle(level, hitState, hit);
        // Each tick adds the block's per-tick destroy fraction; for example, 0.05 per tick reaches
        // 1.0 after 20 ticks.
        breakingProgress += hitState.getDestroyProgress(player, level, hitPos);

        // isEmptyBlock also ends the effect when the block disappears before local progress
        // reaches 1.
        if (breakingProgress >= 1.0f || level.isEmptyBlock(hitPos)) {
            spawnGarageDoorDestroyParticles(level, hitState, hitPos);
            clearBreakingProgress();
        }
    }

    @SubscribeEvent
    public static void renderGarageDoorBreakingOverlay(@NotNull SubmitCustomGeometryEvent event) {
        // Zero progress draws nothing, so the first tick of a new target shows no overlay until
        // progress is added.
        if (breakingPanelPos == null || breakingProgress <= RESET_PROGRESS) return;

        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null) return;

        BlockState panelState = level.getBlockState(breakingPanelPos);
        // The targeted panel is gone, so tracking is dropped instead of being retried every frame.
        if (!(panelState.getBlock() instanceof GarageDoorBlock)) {
            clearBreakingProgress();
            return;
        }

        // The overlay is anchored at the top block, because that block entity holds the panel
        // count and animation progress.
        BlockPos topPos = findTop(level, breakingPanelPos, panelState);
        BlockState topState = level.getBlockState(topPos);
        // If the highest matching block is not marked TOP, this frame is skipped but progress is
        // kept.
        if (!(topState.getBlock() instanceof GarageDoorBlock)
                || !topState.getValue(GarageDoorBlock.TOP)) {
            return;
        }
        BlockEntity blockEntity = level.getBlockEntity(topPos);
        if (!(blockEntity instanceof GarageDoorBlockEntity garageDoor)) return;

        int panels = garageDoor.panelCount();
        float progress = garageDoor.progress(1.0f);
        // Stage is progress times ten, truncated and clamped to 0..9: 0.37 gives 3, and 1.0 would
        // give 10, clamped to 9.
        int stage = Math.max(0, Math.min(MAX_DESTROY_STAGE, (int) (breakingProgress * 10.0f)));
        RenderType destroyType = DESTROY_TYPES.get(stage);

        PoseStack poseStack = event.getPoseStack();
        poseStack.pushPose();
        Vec3 camera = minecraft.gameRenderer.mainCamera().position();
        // The geometry is placed relative to the camera, so the top block's origin is offset by
        // the camera position.
        poseStack.translate(topPos.getX() - camera.x, topPos.getY() - camera.y, topPos.getZ() - camera.z);
        event.getSubmitNodeCollector().submitCustomGeometry(poseStack, destroyType, (pose, destroyConsumer) -> {
            // Copy the submitted pose into a fresh PoseStack for the column renderer.
            PoseStack submittedPoseStack = new PoseStack();
            // Both the position and normal matrices are copied, so the column renderer transforms
            // vertices and normals exactly as submitted.
            submittedPoseStack.last().pose().set(pose.pose());
            submittedPoseStack.last().normal().set(pose.normal());
            // Light is sampled at the panel being broken, not at the top block, and that panel's
            // position is passed on to the column renderer.
            GarageDoorBlockEntityRenderer.renderGarageDoorDestroyColumn(level, topPos, topState, panels,
                    progress, submittedPoseStack, destroyConsumer,
                    GarageDoorBlockEntityRenderer.packedLightForPanel(level, breakingPanelPos, 0), 0,
                    breakingPanelPos);
        });
        poseStack.popPose();
    }

    private static void clearBreakingProgress() {
        breakingPanelPos = null;
        breakingProgress = RESET_PROGRESS;
        particleTickCounter = 0;
    }

    private static void spawnGarageDoorHitParticle(ClientLevel level, BlockState state, BlockHitResult hit) {
        particleTickCounter++;
        // With an interval of 3, particles appear when the counter reaches 3, 6, 9 and so on.
        if (particleTickCounter % HIT_PARTICLE_INTERVAL_TICKS != 0) return;

        Vec3 location = hit.getLocation();
        Direction face = hit.getDirection();
        BlockState particleState = particleState(state);
        // The particle starts 0.02 outside the hit face and drifts outward along the face normal
        // at 0.04.
        double nudge = 0.02;
        level.addParticle(
                new BlockParticleOption(ParticleTypes.BLOCK, particleState),
                location.x + face.getStepX() * nudge,
                location.y + face.getStepY() * nudge,
                location.z + face.getStepZ() * nudge,
                face.getStepX() * 0.04,
                face.getStepY() * 0.04,
                face.getStepZ() * 0.04);
    }

    private static void spawnGarageDoorDestroyParticles(ClientLevel level, BlockState state, BlockPos pos) {
        BlockState particleState = particleState(state);
        // Particles spread across the door's width and stay thin along its facing axis. Facing
        // north or south, x spans the whole block, while z stays within 0.5 ± 0.0625.
        Direction facing = state.getValue(GarageDoorBlock.FACING);
        boolean northSouth = facing.getAxis() == Direction.Axis.Z;
        RandomSource random = level.getRandom();

        for (int i = 0; i < DESTROY_PARTICLE_COUNT; i++) {
            double x = pos.getX() + (northSouth
                    ? random.nextDouble()
                    : 0.5 + (random.nextDouble() - 0.5) * 0.125);
            double y = pos.getY() + random.nextDouble();
            double z = pos.getZ() + (northSouth
                    ? 0.5 + (random.nextDouble() - 0.5) * 0.125
                    : random.nextDouble());
            level.addParticle(
                    new BlockParticleOption(ParticleTypes.BLOCK, particleState),
                    x, y, z,
                    (random.nextDouble() - 0.5) * 0.08,
                    random.nextDouble() * 0.08,
                    (random.nextDouble() - 0.5) * 0.08);
        }
    }

    private static BlockState particleState(@NotNull BlockState state) {
        // Particles always use the closed variant of the state, whatever the door's current OPEN
        // value.
        return state.setValue(GarageDoorBlock.OPEN, false);
    }

    /**
     * Climbs at most 9 blocks while the block above has the same block and facing, and returns the
     * highest match. If the block directly above differs, that is pos itself.
     */
    private static BlockPos findTop(@NotNull ClientLevel level, @NotNull BlockPos pos, @NotNull BlockState state) {
        Direction facing = state.getValue(GarageDoorBlock.FACING);
        BlockPos cursor = pos;
        for (int height = 1; height < 10; ++height) {
            if (!sameGarageDoor(level, cursor.above(), state.getBlock(), facing)) break;
            cursor = cursor.above();
        }
        return cursor;
    }

    private static boolean sameGarageDoor(@NotNull ClientLevel level, @NotNull BlockPos pos, @NotNull Block block,
                                          @NotNull Direction facing) {
        BlockState state = level.getBlockState(pos);
        // The block equality is checked first, so FACING is read only from a block of the same
        // type as the starting one.
        return state.getBlock() == block && state.getValue(GarageDoorBlock.FACING) == facing;
    }
}
