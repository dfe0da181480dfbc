/*
 * Spawns block-break and block-hit particles for multi-block doors on the client, mixing particles
 * of the door's own state with particles of its frame. Both public entry points return at once on
 * the server. For each particle they make a weighted random choice between door and frame. The
 * frame state is read from the block entity at the door's root position. It falls back to the
 * quartz block when the block is not a BigDoorBlock or the root holds no BigDoorBlockEntity.
 */
package dev.callazo.malisisdoorsreborn.client.particle;

import dev.callazo.malisisdoorsreborn.block.door.big.BigDoorBlock;
import dev.callazo.malisisdoorsreborn.blockentity.door.big.BigDoorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

/**
 * Client-only particle emission helpers for multi-block doors.
 */
public final class BigDoorParticles {
    /**
     * Together these weights give nextInt(4), which yields 0 to 3. Values 0, 1 and 2 pick the
     * door, so about three in four particles use the door state and one in four the frame.
     */
    private static final int DOOR_PARTICLE_WEIGHT = 3;
    private static final int FRAME_PARTICLE_WEIGHT = 1;

    private BigDoorParticles() {
    }

    public static void addHitEffects(@NotNull BlockState state, @NotNull Level level, @NotNull BlockHitResult hit) {
        if (!level.isClientSide()) {
            return;
        }

        Direction side = hit.getDirection();
        Vec3 location = hit.getLocation();
        double normalX = side.getStepX();
        double normalY = side.getStepY();
        double normalZ = side.getStepZ();
        // Hit particles drift outward along the struck face's normal at 0.02 and start 0.01 off
        // the surface. For example, a hit on the UP face gives ySpeed 0.02 and lifts y by 0.01,
        // while x and z stay at the hit point with zero speed.
        double xSpeed = normalX * 0.02;
        double ySpeed = normalY * 0.02;
        double zSpeed = normalZ * 0.02;
        double x = location.x + normalX * 0.01;
        double y = location.y + normalY * 0.01;
        double z = location.z + normalZ * 0.01;

        if (shouldUseDoorParticle(level.getRandom())) {
            addDoorParticle(state, level, x, y, z, xSpeed, ySpeed, zSpeed);
        } else {
            addFrameParticle(level, state, hit.getBlockPos(), x, y, z, xSpeed, ySpeed, zSpeed);
        }
    }

    public static void addDestroyEffects(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos) {
        if (!level.isClientSide()) {
            return;
        }

        RandomSource random = level.getRandom();
        // The frame state and its particle option are resolved once before the loop, so all 64
        // frame-or-door draws share one block entity lookup.
        BlockState frameState = frameParticleState(level, state, pos);
        BlockParticleOption frameParticle = new BlockParticleOption(ParticleTypes.BLOCK, frameState);
        // A 4x4x4 grid of particles at the centres of quarter-block cells: x = 0 gives an offset
        // of 0.125 and x = 3 gives 0.875.
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                for (int z = 0; z < 4; z++) {
                    double particleX = pos.getX() + (x + 0.5) / 4.0;
                    double particleY = pos.getY() + (y + 0.5) / 4.0;
                    double particleZ = pos.getZ() + (z + 0.5) / 4.0;
                    // Speed points away from the block centre, with a jitter of at most 0.01
                    // either way. For example, the x = 0 cell gets 0.125 - 0.5 = -0.375 plus
                    // jitter.
                    double xSpeed = particleX - pos.getX() - 0.5 + (random.nextDouble() - 0.5) * 0.02;
                    double ySpeed = particleY - pos.getY() - 0.5 + (random.nextDouble() - 0.5) * 0.02;
                    double zSpeed = particleZ - pos.getZ() - 0.5 + (random.nextDouble() - 0.5) * 0.02;
                    if (shouldUseDoorParticle(random)) {
                        addDoorParticle(state, level, particleX, particleY, particleZ, xSpeed, ySpeed, zSpeed);
                    } else {
                        level.addParticle(frameParticle, particleX, particleY, particleZ, xSpeed, ySpeed, zSpeed);
                    }
                }
            }
        }
    }

    private static boolean shouldUseDoorParticle(@NotNull RandomSource random) {
        return random.nextInt(DOOR_PARTICLE_WEIGHT + FRAME_PARTICLE_WEIGHT) < DOOR_PARTICLE_WEIGHT;
    }

    private static void addDoorParticle(@NotNull BlockState state, @NotNull Level level,
            double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, state), x, y, z, xSpeed, ySpeed, zSpeed);
    }

    private static void addFrameParticle(@NotNull Level level, @NotNull BlockState state, @NotNull BlockPos pos,
            double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        // Unlike addDestroyEffects, the frame state is looked up again for every hit particle that
        // picks the frame.
        level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, frameParticleState(level, state, pos)),
                x, y, z, xSpeed, ySpeed, zSpeed);
    }

    private static BlockState frameParticleState(@NotNull Level level, @NotNull BlockState state, @NotNull BlockPos pos) {
        if (!(state.getBlock() instanceof BigDoorBlock)) {
            return Blocks.QUARTZ_BLOCK.defaultBlockState();
        }
        // All parts of a big door read the frame from the single block entity at the root
        // position, not from the hit position.
        BlockPos rootPos = BigDoorBlock.rootPos(pos, state);
        BlockEntity blockEntity = level.getBlockEntity(rootPos);
        if (blockEntity instanceof BigDoorBlockEntity bigDoor) {
            return bigDoor.frameState();
        }
        return Blocks.QUARTZ_BLOCK.defaultBlockState();
    }
}
