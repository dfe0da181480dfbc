/*
 * Client-side helpers for doors whose breaking is redirected to a root block. They resolve a
 * targeted block to its root, draw one crack overlay box spanning the whole door, and spawn hit
 * and destroy particles. Each block-specific decision is handed to the block when it implements
 * CustomDoorBreakTarget. Otherwise each method falls back to plain single-block behaviour: the
 * targeted position, the targeted state or a unit box. The public particle methods spawn nothing
 * when the level is not client-side; the boolean ones then return false, and true once particles
 * are queued.
 */
package dev.callazo.malisisdoorsreborn.client.render.door;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.callazo.malisisdoorsreborn.block.CustomDoorBreakTarget;
import dev.callazo.malisisdoorsreborn.client.particle.MdrBreakingParticleHelper;
import dev.callazo.malisisdoorsreborn.registry.MdrBlocks;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

public final class CustomDoorBreakHelper {
    private CustomDoorBreakHelper() {}

    /**
     * True only when the targeted block is a break target and the block found at its computed root
     * position is itself a valid root. A non-target block returns false without reading the level.
     */
    public static boolean isTargetedState(@NotNull BlockGetter level, @NotNull BlockPos targetedPos, @NotNull BlockState targetedState) {
        if (!(targetedState.getBlock() instanceof CustomDoorBreakTarget target)) return false;
        BlockPos rootPos = target.customDoorBreakRootPos(targetedPos, targetedState);
        BlockState rootState = level.getBlockState(rootPos);
        BlockEntity rootBe = level.getBlockEntity(rootPos);
        return isValidRoot(rootState, rootBe);
    }

    /**
     * The block entity may be null; whether it qualifies is decided by the root block's own
     * isCustomDoorBreakRoot.
     */
    public static boolean isValidRoot(@NotNull BlockState rootState, BlockEntity rootBe) {
        return rootState.getBlock() instanceof CustomDoorBreakTarget target && target.isCustomDoorBreakRoot(rootState, rootBe);
    }

    /**
     * Unlike isTargetedState, this does not check that the root is valid. For a non-target block
     * the position comes back unchanged.
     */
    public static BlockPos rootPos(@NotNull BlockPos targetedPos, @NotNull BlockState targetedState) {
        return targetedState.getBlock() instanceof CustomDoorBreakTarget target
                ? target.customDoorBreakRootPos(targetedPos, targetedState)
                : targetedPos;
    }

    /**
     * The overlay box comes from fullDoorBounds, so a root state that is not a break target yields
     * a single unit cube.
     */
    public static void renderBreakingOverlay(
            @NotNull BlockGetter level,
            @NotNull BlockPos rootPos, @NotNull BlockState rootState,
            @NotNull BlockPos targetedPos, @NotNull BlockState targetedState,
            @NotNull PoseStack poseStack, @NotNull SubmitNodeCollector buffer,
            int packedLight, int packedOverlay
    ) {
        AABB fullBounds = fullDoorBounds(level, rootPos, rootState, targetedPos, targetedState);
        CustomDoorBreakingOverlay.renderRawBreakingBox(poseStack, buffer, packedLight, packedOverlay, fullBounds);
    }

    /**
     * Indices wrap modulo 5 with floorMod, so negatives stay in range: -1 maps to 4 (trefoil), 7
     * maps to 2 (orange), and only multiples of 5 reach the default branch.
     */
    public static BlockState particleStateForSkinIndex(int skinIndex) {
        return switch (Math.floorMod(skinIndex, 5)) {
            case 1 -> MdrBlocks.HBM_FIRE_DOOR_PARTICLE_BLACK.get().defaultBlockState();
            case 2 -> MdrBlocks.HBM_FIRE_DOOR_PARTICLE_ORANGE.get().defaultBlockState();
            case 3 -> MdrBlocks.HBM_FIRE_DOOR_PARTICLE_YELLOW.get().defaultBlockState();
            case 4 -> MdrBlocks.HBM_FIRE_DOOR_PARTICLE_TREFOIL.get().defaultBlockState();
            default -> MdrBlocks.HBM_FIRE_DOOR_PARTICLE_DEFAULT.get().defaultBlockState();
        };
    }

    /**
     * Computes the hit point on the given face through MdrBreakingParticleHelper, then spawns one
     * particle there.
     */
    public static boolean addHitEffects(@NotNull BlockState targetedState, @NotNull Level level, @NotNull BlockPos targetedPos, @NotNull Direction side) {
        if (!level.isClientSide()) return false;

        Vec3 hitLocation = MdrBreakingParticleHelper.hitParticleLocation(targetedState, level, targetedPos, side);
        addHitEffects(targetedState, level, targetedPos, side, hitLocation);
        return true;
    }

    /**
     * Uses the exact hit location from the ray trace instead of computing one; unlike the other
     * overload it returns nothing.
     */
    public static void addHitEffects(@NotNull BlockState targetedState, @NotNull Level level, @NotNull BlockHitResult hit) {
        if (!level.isClientSide()) return;

        addHitEffects(targetedState, level, hit.getBlockPos(), hit.getDirection(), hit.getLocation());
    }

    private static void addHitEffects(@NotNull BlockState targetedState, @NotNull Level level, @NotNull BlockPos targetedPos, @NotNull Direction side, @NotNull Vec3 location) {
        // Unit face normal, e.g. (0, 1, 0) for UP.
        Vec3 normal = new Vec3(side.getStepX(), side.getStepY(), side.getStepZ());

        // The particle starts 0.01 outside the face and moves outward at speed 0.02 along the same
        // normal.
        level.addParticle(
                new BlockParticleOption(ParticleTypes.BLOCK, particleState(level, targetedState, targetedPos)),
                location.x + normal.x * 0.01D,
                location.y + normal.y * 0.01D,
                location.z + normal.z * 0.01D,
                normal.x * 0.02D,
                normal.y * 0.02D,
                normal.z * 0.02D
        );
    }

    public static boolean addDestroyEffects(@NotNull BlockState targetedState, @NotNull Level level, @NotNull BlockPos targetedPos) {
        if (!level.isClientSide()) return false;

        RandomSource random = level.getRandom();

        // Spawns 4×4×4 = 64 particles at the centres of a quarter-block grid, at offsets 0.125,
        // 0.375, 0.625 and 0.875 on each axis.
        for (int x = 0; x < 4; ++x) {
            for (int y = 0; y < 4; ++y) {
                for (int z = 0; z < 4; ++z) {
                    double rx = targetedPos.getX() + (x + 0.5D) / 4.0D;
                    double ry = targetedPos.getY() + (y + 0.5D) / 4.0D;
                    double rz = targetedPos.getZ() + (z + 0.5D) / 4.0D;

                    // Velocity points away from the block centre, e.g. the x = 0 layer gets -0.375
                    // on X, plus random jitter of at most ±0.01 per axis. The particle state is
                    // looked up again for each of the 64 particles.
                    level.addParticle(
                            new BlockParticleOption(ParticleTypes.BLOCK, particleState(level, targetedState, targetedPos)),
                            rx,
                            ry,
                            rz,
                            rx - targetedPos.getX() - 0.5D + (random.nextDouble() - 0.5D) * 0.02D,
                            ry - targetedPos.getY() - 0.5D + (random.nextDouble() - 0.5D) * 0.02D,
                            rz - targetedPos.getZ() - 0.5D + (random.nextDouble() - 0.5D) * 0.02D
                    );
                }
            }
        }

        return true;
    }

    /**
     * Lets a break target substitute another state for its particles; any other block uses its own
     * state.
     */
    private static BlockState particleState(@NotNull Level level, @NotNull BlockState targetedState, @NotNull BlockPos targetedPos) {
        return targetedState.getBlock() instanceof CustomDoorBreakTarget target
                ? target.customDoorBreakParticleState(level, targetedPos, targetedState)
                : targetedState;
    }

    /**
     * Delegates to the root block so the box can span more than one block; a non-target root falls
     * back to the 0..1 unit cube in local coordinates.
     */
    private static AABB fullDoorBounds(
            @NotNull BlockGetter level,
            @NotNull BlockPos rootPos, @NotNull BlockState rootState,
            @NotNull BlockPos targetedPos, @NotNull BlockState targetedState
    ) {
        if (rootState.getBlock() instanceof CustomDoorBreakTarget target) {
            return target.customDoorBreakBounds(level, rootPos, rootState, targetedPos, targetedState);
        }
        return new AABB(0, 0, 0, 1, 1, 1);
    }
}
