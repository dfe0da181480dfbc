package dev.callazo.malisisdoorsreborn.hbm.client.sound;

import dev.callazo.malisisdoorsreborn.hbm.block.HbmVehicleDoorBlock;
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
 * Adapts HBM vehicle door start/stop sound events into MDR client sound objects: a move loop
 * while the panel rises or falls, and the stop sound when it comes to rest.
 */
public final class HbmVehicleDoorSoundHooks {
    /**
     * At most one looping sound per door position. Keys are always immutable, so their hashes stay
     * fixed while stored.
     */
    private static final Map<BlockPos, HbmVehicleDoorMovingSound> MOVE_SOUNDS = new HashMap<>();

    private HbmVehicleDoorSoundHooks() {}

    public static void handleVehicleDoorSound(@NotNull BlockPos pos, boolean start) {
        if (start) {
            start(pos);
        } else {
            stopWithEndpoint(pos);
        }
    }

    private static void start(@NotNull BlockPos pos) {
        Minecraft minecraft = Minecraft.getInstance();

        // Without a level there is nothing to play in, so no entry is created.
        if (minecraft.level == null) return;

        BlockPos immutablePos = pos.immutable();

        // A second start for the same door stops the earlier loop first, so two loops never
        // overlap.
        HbmVehicleDoorMovingSound existing = MOVE_SOUNDS.remove(immutablePos);
        if (existing != null) {
            existing.stopNow();
        }

        // Drops entries whose sound was stopped without going through remove, which keeps the map
        // from growing.
        cleanupStoppedSounds();

        HbmVehicleDoorMovingSound sound = new HbmVehicleDoorMovingSound(
                immutablePos,
                MdrSounds.HBM_VEHICLE_DOOR_MOVE.get(),
                2.0F
        );

        MOVE_SOUNDS.put(immutablePos, sound);
        minecraft.getSoundManager().play(sound);
    }

    private static void stopWithEndpoint(@NotNull BlockPos pos) {
        BlockPos immutablePos = pos.immutable();

        // Removing first ends the loop even when the level or block checks below return early.
        HbmVehicleDoorMovingSound sound = MOVE_SOUNDS.remove(immutablePos);
        if (sound != null) {
            sound.stopNow();
        }

        Minecraft minecraft = Minecraft.getInstance();

        if (minecraft.level == null ||
                !minecraft.level.isLoaded(immutablePos)) {
            return;
        }

        BlockState state = minecraft.level.getBlockState(immutablePos);

        // If the position no longer holds a vehicle door, the move loop ends silently with no
        // endpoint sound.
        if (!(state.getBlock() instanceof HbmVehicleDoorBlock)) return;

        // The door has one sound for coming to rest, whichever way it moved.
        minecraft.getSoundManager().play(
                new SimpleSoundInstance(
                        MdrSounds.HBM_VEHICLE_DOOR_STOP.get().location(),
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

    private static void remove(
            @NotNull BlockPos pos,
            @NotNull HbmVehicleDoorMovingSound sound
    ) {
        // Removes the entry only if it still belongs to this sound, so after a restart the newer
        // sound at the position stays registered.
        if (MOVE_SOUNDS.get(pos) == sound) {
            MOVE_SOUNDS.remove(pos);
        }
    }

    private static void cleanupStoppedSounds() {
        MOVE_SOUNDS.entrySet().removeIf(entry -> entry.getValue().isStopped());
    }

    /**
     * Looping client sound for a moving HBM vehicle door.
     */
    private static final class HbmVehicleDoorMovingSound extends AbstractTickableSoundInstance {
        /**
         * Safety cap for a missing stop event. The door moves for 40 ticks, and the lifetime
         * exceeds 60 on the 61st tick, about three seconds at 20 ticks per second.
         */
        private static final int MAX_LIFETIME_TICKS = 60;

        private final BlockPos pos;
        private int lifetimeTicks = 0;

        private HbmVehicleDoorMovingSound(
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

            // Ends the loop once the world is gone, the chunk is unloaded or the block is no
            // longer a vehicle door.
            if (minecraft.level == null ||
                    !minecraft.level.isLoaded(pos) ||
                    !(
                            minecraft.level.getBlockState(pos).getBlock() instanceof
                                    HbmVehicleDoorBlock
                    )) {

                stopNow();
                HbmVehicleDoorSoundHooks.remove(pos, this);
                return;
            }

            lifetimeTicks++;

            if (lifetimeTicks > MAX_LIFETIME_TICKS) {
                stopNow();
                HbmVehicleDoorSoundHooks.remove(pos, this);
            }
        }

        private void stopNow() {
            this.volume = 0.0F;
            this.stop();
        }
    }
}
