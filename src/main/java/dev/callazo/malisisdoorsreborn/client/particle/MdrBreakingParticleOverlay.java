/*
 * Runs once per client tick and keeps a hit-particle rhythm going while the attack key is held on
 * a block that MdrBreakingParticleHelper accepts. tickClient first checks the level, the player,
 * the key state, that the hit result is a block, and handles(). If any check fails it calls clear,
 * so the count starts over whenever the player lets go or looks away. breakingPos and
 * particleTickCounter are shared static state: moving to another block resets the counter, and
 * spawnHitParticle advances it and emits only on multiples of the interval.
 */
package dev.callazo.malisisdoorsreborn.client.particle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.jetbrains.annotations.NotNull;

// Spawns a block-hit particle every few ticks while the player holds attack on
// a block handled by MdrBreakingParticleHelper.
@EventBusSubscriber(modid = "malisisdoorsreborn", value = Dist.CLIENT)
public final class MdrBreakingParticleOverlay
{
    /**
     * With a value of 3, a new target gets particles on its 3rd, 6th and 9th held tick, because
     * the reset sets the counter to 0 and the increment runs before the modulo check.
     */
    private static final int HIT_PARTICLE_INTERVAL_TICKS = 3;

    private static BlockPos breakingPos = null;
    private static int particleTickCounter = 0;

    private MdrBreakingParticleOverlay()
    {
    }

    @SubscribeEvent
    public static void tickClient(@NotNull ClientTickEvent.Post event)
    {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        LocalPlayer player = mc.player;

        if (level == null || player == null || !mc.options.keyAttack.isDown()) {
            clear();
            return;
        }

        if (!(mc.hitResult instanceof BlockHitResult hit)
                || mc.hitResult.getType() != HitResult.Type.BLOCK) {
            clear();
            return;
        }

        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        if (!MdrBreakingParticleHelper.handles(state)) {
            clear();
            return;
        }

        // equals against a null breakingPos is false, so the first tick after clear always takes
        // this branch. immutable() keeps a position that cannot change even if the hit's BlockPos
        // is mutable.
        if (!pos.equals(breakingPos)) {
            breakingPos = pos.immutable();
            particleTickCounter = 0;
        }

        spawnHitParticle(level, state, hit);
    }

    private static void clear()
    {
        breakingPos = null;
        particleTickCounter = 0;
    }

    private static void spawnHitParticle(
            @NotNull ClientLevel level,
            @NotNull BlockState state,
            @NotNull BlockHitResult hit)
    {
        particleTickCounter++;
        if (particleTickCounter % HIT_PARTICLE_INTERVAL_TICKS != 0) {
            return;
        }

        // The helper may return several candidate states, and one is picked at random for each
        // particle. An empty array means nothing is drawn this tick, although the counter has
        // already advanced.
        BlockState[] particles = MdrBreakingParticleHelper.particleStates(
                level, state, hit.getBlockPos());
        if (particles.length == 0) {
            return;
        }

        Direction face = hit.getDirection();
        Vec3 location = hit.getLocation();
        RandomSource random = level.getRandom();
        BlockState particleState = particles[random.nextInt(particles.length)];
        // The particle starts 0.02 outside the hit point along the face normal and moves outward
        // at 0.04. For an UP face (step 0,1,0) that is y + 0.02 with ySpeed 0.04 and no x or z
        // motion.
        double nudge = 0.02D;
        level.addParticle(
                new BlockParticleOption(ParticleTypes.BLOCK, particleState),
                location.x + (double) face.getStepX() * nudge,
                location.y + (double) face.getStepY() * nudge,
                location.z + (double) face.getStepZ() * nudge,
                (double) face.getStepX() * nudge * 2.0D,
                (double) face.getStepY() * nudge * 2.0D,
                (double) face.getStepZ() * nudge * 2.0D);
    }
}
