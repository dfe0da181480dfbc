package dev.callazo.malisisdoorsreborn.hbm.client.sound;

import dev.callazo.malisisdoorsreborn.hbm.block.HbmWaterDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.network.ClientboundHbmWaterDoorSoundPacket;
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
 * Adapts HBM water door sound actions into MDR client sound objects: the lever as a one-shot
 * sound, a move loop while the leaf swings, and the stop sound when it settles.
 */
public final class HbmWaterDoorSoundHooks {
    /**
     * At most one looping sound per door position. Keys are always immutable, so their hashes stay
     * fixed while stored.
     */
    private static final Map<BlockPos, HbmWaterDoorMovingSound> MOVE_SOUNDS = new HashMap<>();

    private HbmWaterDoorSoundHooks() {}

    public static void handleWaterDoorSound(@NotNull BlockPos pos, byte action) {
        // The actions are the packet's: the leaf's swing loop, its stop, and the lever. Any other
        // value plays nothing.
        if (action == ClientboundHbmWaterDoorSoundPacket.ACTION_MOVE) {
            start(pos);
        } else if (action == ClientboundHbmWaterDoorSoundPacket.ACTION_STOP) {
            stopWithEndpoint(pos);
        } else if (action == ClientboundHbmWaterDoorSoundPacket.ACTION_LEVER) {
            lever(pos);
        }
    }

    private static void start(@NotNull BlockPos pos) {
        Minecraft minecraft = Minecraft.getInstance();

        // Without a level there is nothing to play in, so no entry is created.
        if (minecraft.level == null) return;

        BlockPos immutablePos = pos.immutable();

        // A second start for the same door stops the earlier loop first, so two loops never
        // overlap.
        HbmWaterDoorMovingSound existing = MOVE_SOUNDS.remove(immutablePos);
        if (existing != null) {
            existing.stopNow();
        }

        // Drops entries whose sound was stopped without going through remove, which keeps the map
        // from growing.
        cleanupStoppedSounds();

        HbmWaterDoorMovingSound sound = new HbmWaterDoorMovingSound(
                immutablePos,
                MdrSounds.HBM_WATER_DOOR_MOVE.get(),
                2.0F
        );

        MOVE_SOUNDS.put(immutablePos, sound);
        minecraft.getSoundManager().play(sound);
    }

    private static void stopWithEndpoint(@NotNull BlockPos pos) {
        BlockPos immutablePos = pos.immutable();

        // Removing first ends the loop even when the level or block checks below return early.
        HbmWaterDoorMovingSound sound = MOVE_SOUNDS.remove(immutablePos);
        if (sound != null) {
            sound.stopNow();
        }

        Minecraft minecraft = Minecraft.getInstance();

        if (minecraft.level == null ||
                !minecraft.level.isLoaded(immutablePos)) {
            return;
        }

        BlockState state = minecraft.level.getBlockState(immutablePos);

        // If the position no longer holds a water door, the move loop ends silently with no
        // endpoint sound.
        if (!(state.getBlock() instanceof HbmWaterDoorBlock)) return;

        // The door has one sound for coming to rest, whichever way it moved.
        minecraft.getSoundManager().play(
                new SimpleSoundInstance(
                        MdrSounds.HBM_WATER_DOOR_STOP.get().location(),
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

    private static void lever(@NotNull BlockPos pos) {
        BlockPos immutablePos = pos.immutable();
        Minecraft minecraft = Minecraft.getInstance();

        // The lever is a one-shot sound, played only where a water door still stands.
        if (minecraft.level == null ||
                !minecraft.level.isLoaded(immutablePos) ||
                !(minecraft.level.getBlockState(immutablePos).getBlock() instanceof HbmWaterDoorBlock)) {
            return;
        }

        minecraft.getSoundManager().play(
                new SimpleSoundInstance(
                        MdrSounds.HBM_WATER_DOOR_LEVER.get().location(),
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
            @NotNull HbmWaterDoorMovingSound sound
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
     * Looping client sound for a moving HBM water door.
     */
    private static final class HbmWaterDoorMovingSound extends AbstractTickableSoundInstance {
        /**
         * Safety cap for a missing stop event. The leaf swings for 20 ticks, and the lifetime
         * exceeds 40 on the 41st tick, about two seconds at 20 ticks per second.
         */
        private static final int MAX_LIFETIME_TICKS = 40;

        private final BlockPos pos;
        private int lifetimeTicks = 0;

        private HbmWaterDoorMovingSound(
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
            // longer a water door.
            if (minecraft.level == null ||
                    !minecraft.level.isLoaded(pos) ||
                    !(
                            minecraft.level.getBlockState(pos).getBlock() instanceof
                                    HbmWaterDoorBlock
                    )) {

                stopNow();
                HbmWaterDoorSoundHooks.remove(pos, this);
                return;
            }

            lifetimeTicks++;

            if (lifetimeTicks > MAX_LIFETIME_TICKS) {
                stopNow();
                HbmWaterDoorSoundHooks.remove(pos, this);
            }
        }

        private void stopNow() {
            this.volume = 0.0F;
            this.stop();
        }
    }
}
