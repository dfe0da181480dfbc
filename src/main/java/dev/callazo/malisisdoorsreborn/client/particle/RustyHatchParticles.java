/*
 * Creates vanilla block particles, textured with the block's own state, both for hits and for full
 * breaks. Each public hit method stops on a server-side level and then calls a shared private
 * method that offsets from a hit point along the face normal. The pos/face variant gets that point
 * from MdrBreakingParticleHelper.hitParticleLocation; the other variant takes it from a
 * BlockHitResult. A break fills the block with a grid of particles thrown outward from its centre.
 */
package dev.callazo.malisisdoorsreborn.client.particle;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

/** Hit/destroy particle effects for the rusty blocks. */
public final class RustyHatchParticles
{

    private RustyHatchParticles()
    {
    }

    /**
     * Returns false on a server-side level without spawning anything, and true after one particle
     * has been added on the client.
     */
    public static boolean addHitEffects(
            @NotNull BlockState state,
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull Direction face)
    {
        if (!level.isClientSide()) {
            return false;
        }

        addHitEffects(state, level, face, MdrBreakingParticleHelper.hitParticleLocation(
                state, level, pos, face));
        return true;
    }

    /**
     * Returns nothing, so a caller cannot tell whether a particle was spawned; on a server-side
     * level it simply returns.
     */
    public static void addHitEffects(
            @NotNull BlockState state,
            @NotNull Level level,
            @NotNull BlockHitResult hit)
    {
        if (!level.isClientSide()) {
            return;
        }
        addHitEffects(state, level, hit.getDirection(), hit.getLocation());
    }

    /**
     * The starting offset is half the speed. For a NORTH face (step 0,0,-1) the particle starts at
     * z - 0.01 and moves with zSpeed -0.02, so it leaves the surface outward.
     */
    private static void addHitEffects(
            @NotNull BlockState state,
            @NotNull Level level,
            @NotNull Direction face,
            @NotNull Vec3 location)
    {
        double normalX = face.getStepX();
        double normalY = face.getStepY();
        double normalZ = face.getStepZ();
        double xSpeed = normalX * 0.02D;
        double ySpeed = normalY * 0.02D;
        double zSpeed = normalZ * 0.02D;
        double x = location.x + normalX * 0.01D;
        double y = location.y + normalY * 0.01D;
        double z = location.z + normalZ * 0.01D;

        addBlockParticle(level, state, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    public static boolean addDestroyEffects(
            @NotNull BlockState state,
            @NotNull Level level,
            @NotNull BlockPos pos)
    {
        if (!level.isClientSide()) {
            return false;
        }

        RandomSource random = level.getRandom();

        // Spawns 4 x 4 x 4 = 64 particles, each at the centre of a quarter-sized sub-cube. (x +
        // 0.5) / 4 gives offsets of 0.125, 0.375, 0.625 and 0.875.
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                for (int z = 0; z < 4; z++) {
                    double particleX = pos.getX() + (x + 0.5D) / 4.0D;
                    double particleY = pos.getY() + (y + 0.5D) / 4.0D;
                    double particleZ = pos.getZ() + (z + 0.5D) / 4.0D;
                    // The speed is the offset from the block centre plus a random jitter between
                    // -0.01 and 0.01. A particle at x = 0 gets about -0.375 on x, so the particles
                    // spread away from the middle.
                    double xSpeed = particleX - pos.getX() - 0.5D
                            + (random.nextDouble() - 0.5D) * 0.02D;
                    double ySpeed = particleY - pos.getY() - 0.5D
                            + (random.nextDouble() - 0.5D) * 0.02D;
                    double zSpeed = particleZ - pos.getZ() - 0.5D
                            + (random.nextDouble() - 0.5D) * 0.02D;
                    addBlockParticle(level, state, particleX, particleY, particleZ,
                            xSpeed, ySpeed, zSpeed);
                }
            }
        }

        // Every client-side call returns true, after all 64 particles have been added.
        return true;
    }

    private static void addBlockParticle(
            @NotNull Level level,
            @NotNull BlockState particleState,
            double x,
            double y,
            double z,
            double xSpeed,
            double ySpeed,
            double zSpeed)
    {
        level.addParticle(
                new BlockParticleOption(ParticleTypes.BLOCK, particleState),
                x, y, z, xSpeed, ySpeed, zSpeed);
    }
}
