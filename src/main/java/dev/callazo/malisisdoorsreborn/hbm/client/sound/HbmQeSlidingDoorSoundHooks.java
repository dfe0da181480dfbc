/*
 * Turns door start and stop signals into client sounds at a block position. A start signal stops
 * any looping move sound already kept for that position and records and plays a new one in a
 * static map keyed by position. A stop signal silences and drops that loop, then plays a one-shot
 * opened or shut sound chosen from the block's OPEN state. The looping sound checks itself each
 * tick and ends itself, clearing its own map entry, when the level is missing, the position is
 * unloaded, the block is no longer an HbmQeSlidingDoorBlock, or 40 ticks have passed.
 */
package dev.callazo.malisisdoorsreborn.hbm.client.sound;

import dev.callazo.malisisdoorsreborn.hbm.block.HbmQeSlidingDoorBlock;
import dev.callazo.malisisdoorsreborn.registry.MdrSounds;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

/**
 * Adapts HBM QE door start/stop sound events into MDR client sound objects.
 */
public final class HbmQeSlidingDoorSoundHooks {
    /**
     * Keys are immutable copies, so a mutable BlockPos cannot change its hash after insertion; at
     * most one move sound is kept per position.
     */
    private static final Map<BlockPos, HbmQeSlidingDoorMovingSound> MOVE_SOUNDS = new HashMap<>();

    private HbmQeSlidingDoorSoundHooks() {}

    public static void handleQeSlidingDoorSound(@NotNull BlockPos pos, boolean start) {
        if (start) {
            start(pos);
        } else {
            stopWithEndpoint(pos);
        }
    }

    private static void start(@NotNull BlockPos pos) {
        Minecraft minecraft = Minecraft.getInstance();

        // With no level loaded, nothing is played and no entry is made.
        if (minecraft.level == null) return;

        BlockPos immutablePos = pos.immutable();

        // Stopping the old instance before replacing it keeps a repeated start from leaving two
        // loops playing at once.
        HbmQeSlidingDoorMovingSound existing = MOVE_SOUNDS.remove(immutablePos);
        if (existing != null) {
            existing.stopNow();
        }

        // Drops entries whose sounds were stopped without going through remove, so the map does
        // not keep dead instances.
        cleanupStoppedSounds();

        HbmQeSlidingDoorMovingSound sound = new HbmQeSlidingDoorMovingSound(
                immutablePos,
                MdrSounds.HBM_QE_SLIDING_DOOR_MOVE.get(),
                2.0F
        );

        MOVE_SOUNDS.put(immutablePos, sound);
        minecraft.getSoundManager().play(sound);
    }

    private static void stopWithEndpoint(@NotNull BlockPos pos) {
        BlockPos immutablePos = pos.immutable();

        // The loop is ended before any level checks, so it stops even when the endpoint sound
        // below is skipped.
        HbmQeSlidingDoorMovingSound sound = MOVE_SOUNDS.remove(immutablePos);
        if (sound != null) {
            sound.stopNow();
        }

        Minecraft minecraft = Minecraft.getInstance();

        if (minecraft.level == null ||
                !minecraft.level.isLoaded(immutablePos)) {
            return;
        }

        BlockState state = minecraft.level.getBlockState(immutablePos);

        // If the block was replaced, the loop is ended but no endpoint sound plays.
        if (!(state.getBlock() instanceof HbmQeSlidingDoorBlock)) return;

        // OPEN is read at stop time: true selects the opened sound and false the shut sound.
        boolean open = state.getValue(HbmQeSlidingDoorBlock.OPEN);

        // A non-looping, undelayed sound at volume 2.0 and pitch 1.0, with linear attenuation,
        // placed at the block centre; for position (10, 64, -3) it plays at (10.5, 64.5, -2.5).
        minecraft.getSoundManager().play(
                new SimpleSoundInstance(
                        (open
                                ? MdrSounds.HBM_QE_SLIDING_DOOR_OPENED.get()
                                : MdrSounds.HBM_QE_SLIDING_DOOR_SHUT.get()).location(),
                        SoundSource.BLOCKS,
                        2.0F,
                        1.0F,
                        RandomSource.create(),
                        false,
                        0,
                        SoundInstance.Attenuation.LINEAR,
                        immutablePos.getX() + 0.5D,
                        immutablePos.getY() + 0.5D,
                        immutablePos.getZ() + 0.5D,
                        false
                )
        );
    }

    /**
     * The identity check means an older sound ending late cannot evict a newer sound that a later
     * start put at the same position.
     */
    private static void remove(
            @NotNull BlockPos pos,
            @NotNull HbmQeSlidingDoorMovingSound sound
    ) {
        if (MOVE_SOUNDS.get(pos) == sound) {
            MOVE_SOUNDS.remove(pos);
        }
    }

    private static void cleanupStoppedSounds() {
        MOVE_SOUNDS.entrySet().removeIf(entry -> entry.getValue().isStopped());
    }

    /**
     * Looping client sound for a moving HBM QE door.
     */
    private static final class HbmQeSlidingDoorMovingSound extends AbstractTickableSoundInstance {
        /**
         * Upper bound on a loop's life if no stop signal arrives.
         */
        private static final int MAX_LIFETIME_TICKS = 40;

        private final BlockPos pos;
        private int lifetimeTicks = 0;

        private HbmQeSlidingDoorMovingSound(
                @NotNull BlockPos pos,
                @NotNull SoundEvent soundEvent,
                float volume
        ) {
            super(soundEvent, SoundSource.BLOCKS, RandomSource.create());

            this.pos = pos;
            this.x = pos.getX() + 0.5D;
            this.y = pos.getY() + 0.5D;
            this.z = pos.getZ() + 0.5D;
            this.volume = volume;
            this.pitch = 1.0F;
            this.looping = true;
            this.delay = 0;
        }

        @Override
        public void tick() {
            Minecraft minecraft = Minecraft.getInstance();

            // Any of these conditions ends the loop at once, without counting toward the lifetime.
            if (minecraft.level == null ||
                    !minecraft.level.isLoaded(pos) ||
                    !(
                            minecraft.level.getBlockState(pos).getBlock() instanceof
                                    HbmQeSlidingDoorBlock
                    )) {

                stopNow();
                HbmQeSlidingDoorSoundHooks.remove(pos, this);
                return;
            }

            // Because the test is "greater than", the sound stops on its 41st counted tick.
            lifetimeTicks++;

            if (lifetimeTicks > MAX_LIFETIME_TICKS) {
                stopNow();
                HbmQeSlidingDoorSoundHooks.remove(pos, this);
            }
        }

        /**
         * Sets the volume to zero and calls stop(), after which isStopped() is true and
         * cleanupStoppedSounds can prune the entry.
         */
        private void stopNow() {
            this.volume = 0.0F;
            this.stop();
        }
    }
}
