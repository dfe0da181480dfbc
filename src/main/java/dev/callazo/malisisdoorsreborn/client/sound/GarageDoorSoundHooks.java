/*
 * Plays a looping garage-door sound at a block position on the client, started or faded out
 * through handleGarageDoorSound. ACTIVE_SOUNDS maps each immutable position to its current sound.
 * A start is ignored while a non-fading sound exists there; otherwise any fading or stopped sound
 * in that slot is replaced. Each sound counts its own ticks, fades itself after 140 ticks if no
 * fade request arrives, and lowers its volume over the fade. It then stops and removes its map
 * entry, but only if that entry still points to it.
 */
package dev.callazo.malisisdoorsreborn.client.sound;

import dev.callazo.malisisdoorsreborn.registry.MdrSounds;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.NotNull;

public final class GarageDoorSoundHooks {
    private static final Map<BlockPos, GarageDoorMovingSound> ACTIVE_SOUNDS = new HashMap<>();

    private GarageDoorSoundHooks() {}

    public static void handleGarageDoorSound(@NotNull BlockPos pos, boolean start) {
        if (start) {
            start(pos);
        } else {
            fadeOut(pos);
        }
    }

    private static void start(@NotNull BlockPos pos) {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a loaded level nothing is played or recorded.
        if (minecraft.level == null) {
            return;
        }

        // An immutable copy is used as the key because a mutable BlockPos changed after insertion
        // would break the HashMap's hashing.
        BlockPos immutablePos = pos.immutable();
        GarageDoorMovingSound existing = ACTIVE_SOUNDS.get(immutablePos);
        if (existing != null && !existing.isStopping()) {
            return;
        }

        // Before adding, drops every entry whose sound has already stopped, so finished sounds do
        // not pile up in the map.
        cleanupStoppedSounds();
        GarageDoorMovingSound sound = new GarageDoorMovingSound(immutablePos);
        ACTIVE_SOUNDS.put(immutablePos, sound);
        minecraft.getSoundManager().play(sound);
    }

    private static void fadeOut(@NotNull BlockPos pos) {
        GarageDoorMovingSound sound = ACTIVE_SOUNDS.get(pos);
        if (sound != null) {
            sound.fadeOut();
        }
    }

    private static void remove(@NotNull BlockPos pos, @NotNull GarageDoorMovingSound sound) {
        // Identity check: an older sound finishing its fade after a new sound took the same
        // position must not remove the new one.
        if (ACTIVE_SOUNDS.get(pos) == sound) {
            ACTIVE_SOUNDS.remove(pos);
        }
    }

    private static void cleanupStoppedSounds() {
        ACTIVE_SOUNDS.entrySet().removeIf(entry -> entry.getValue().isStopped());
    }

    private static final class GarageDoorMovingSound extends AbstractTickableSoundInstance {
        private static final int FADE_TICKS = 5;
        private static final int MAX_LIFETIME_TICKS = 140;

        private final BlockPos pos;
        /**
         * -1 means not fading; a value of 0 or more counts down the remaining fade ticks.
         */
        private int fadeTicks = -1;
        private int lifetimeTicks = 0;

        private GarageDoorMovingSound(@NotNull BlockPos pos) {
            super(MdrSounds.GARAGE_DOOR.get(), SoundSource.BLOCKS, RandomSource.create());
            this.pos = pos;
            this.x = pos.getX() + 0.5;
            this.y = pos.getY() + 0.5;
            this.z = pos.getZ() + 0.5;
            this.volume = 1.0F;
            this.pitch = 1.0F;
            this.looping = true;
            this.delay = 0;
        }

        @Override
        public void tick() {
            lifetimeTicks++;
            // 140 ticks is seven seconds at the standard 20 ticks per second; past that, a sound
            // that never received a fade request fades anyway.
            if (fadeTicks < 0 && lifetimeTicks > MAX_LIFETIME_TICKS) {
                fadeOut();
            }
            if (fadeTicks < 0) {
                return;
            }
            fadeTicks--;
            if (fadeTicks <= 0) {
                volume = 0.0F;
                stop();
                GarageDoorSoundHooks.remove(pos, this);
                return;
            }
            // After fadeOut sets 5, the next ticks give volumes of 0.8, 0.6, 0.4 and 0.2, and the
            // fifth tick stops the sound and removes it.
            volume = Math.max(0.0F, Math.min(1.0F, fadeTicks / (float) FADE_TICKS));
        }

        private void fadeOut() {
            // Repeated calls do not restart a fade that is already running.
            if (fadeTicks < 0) {
                fadeTicks = FADE_TICKS;
            }
        }

        private boolean isStopping() {
            return fadeTicks >= 0;
        }
    }
}
