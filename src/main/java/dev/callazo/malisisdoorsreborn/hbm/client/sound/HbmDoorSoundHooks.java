package dev.callazo.malisisdoorsreborn.hbm.client.sound;

import dev.callazo.malisisdoorsreborn.hbm.block.HbmCargoDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmFireDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmQeContainmentDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmRoundAirlockDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmSecureAccessDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmVehicleDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmWaterDoorBlock;
import dev.callazo.malisisdoorsreborn.registry.MdrSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adapts an HBM door's start/stop sound events into MDR client sound objects: a move loop while
 * the door moves, and an endpoint sound when it comes to rest. One instance per door kind, each
 * with its own loops.
 */
public final class HbmDoorSoundHooks {
    /**
     * No sound of its own is registered for the cargo door, so it plays the sliding blast door's
     * move, opened and shut sounds.
     */
    public static final HbmDoorSoundHooks CARGO = new HbmDoorSoundHooks(
            HbmCargoDoorBlock.class, HbmCargoDoorBlock.OPEN, MdrSounds.HBM_SLIDING_BLAST_DOOR_MOVE,
            MdrSounds.HBM_SLIDING_BLAST_DOOR_OPENED, MdrSounds.HBM_SLIDING_BLAST_DOOR_SHUT, 60);
    /**
     * The alarm sounds once as the panel starts.
     */
    public static final HbmDoorSoundHooks FIRE = new HbmDoorSoundHooks(
            HbmFireDoorBlock.class, MdrSounds.HBM_FIRE_DOOR_MOVE, MdrSounds.HBM_FIRE_DOOR_STOP,
            MdrSounds.HBM_FIRE_DOOR_ALARM, 60);
    /**
     * No sound of its own is registered for the QE containment door, so it plays the QE sliding
     * door's move, opened and shut sounds.
     */
    public static final HbmDoorSoundHooks QE_CONTAINMENT = new HbmDoorSoundHooks(
            HbmQeContainmentDoorBlock.class, HbmQeContainmentDoorBlock.OPEN,
            MdrSounds.HBM_QE_SLIDING_DOOR_MOVE, MdrSounds.HBM_QE_SLIDING_DOOR_OPENED,
            MdrSounds.HBM_QE_SLIDING_DOOR_SHUT, 60);
    public static final HbmDoorSoundHooks ROUND_AIRLOCK = new HbmDoorSoundHooks(
            HbmRoundAirlockDoorBlock.class, MdrSounds.HBM_ROUND_AIRLOCK_DOOR_MOVE,
            MdrSounds.HBM_ROUND_AIRLOCK_DOOR_STOP, null, 60);
    /**
     * No sound of its own is registered for the secure access door, so it plays the sliding blast
     * door's move, opened and shut sounds.
     */
    public static final HbmDoorSoundHooks SECURE_ACCESS = new HbmDoorSoundHooks(
            HbmSecureAccessDoorBlock.class, HbmSecureAccessDoorBlock.OPEN,
            MdrSounds.HBM_SLIDING_BLAST_DOOR_MOVE, MdrSounds.HBM_SLIDING_BLAST_DOOR_OPENED,
            MdrSounds.HBM_SLIDING_BLAST_DOOR_SHUT, 60);
    public static final HbmDoorSoundHooks VEHICLE = new HbmDoorSoundHooks(
            HbmVehicleDoorBlock.class, MdrSounds.HBM_VEHICLE_DOOR_MOVE, MdrSounds.HBM_VEHICLE_DOOR_STOP,
            null, 60);
    /**
     * The leaf swings for 20 ticks, so its loop is capped sooner. The lever sound is played through
     * {@link #playAtDoor}.
     */
    public static final HbmDoorSoundHooks WATER = new HbmDoorSoundHooks(
            HbmWaterDoorBlock.class, MdrSounds.HBM_WATER_DOOR_MOVE, MdrSounds.HBM_WATER_DOOR_STOP,
            null, 40);

    private static final float VOLUME = 2.0F;

    private final Class<? extends Block> block;
    /**
     * Null for a door with one sound for coming to rest, whichever way it moved ({@link #opened}).
     */
    private final @Nullable BooleanProperty open;
    private final Supplier<SoundEvent> move;
    private final Supplier<SoundEvent> opened;
    private final Supplier<SoundEvent> shut;
    private final @Nullable Supplier<SoundEvent> alarm;
    /**
     * Safety cap for a missing stop event: the loop ends on the tick its lifetime exceeds this. The
     * doors move for 40 ticks (the water door's leaf for 20), and 60 is about three seconds at 20
     * ticks per second.
     */
    private final int maxLifetimeTicks;
    /**
     * At most one looping sound per door position. Keys are always immutable, so their hashes stay
     * fixed while stored.
     */
    private final Map<BlockPos, HbmDoorMovingSound> moveSounds = new HashMap<>();

    /**
     * A door whose move ends with the opened sound when its OPEN reads true at the stop, else with
     * the shut sound.
     */
    private HbmDoorSoundHooks(
            @NotNull Class<? extends Block> block,
            @NotNull BooleanProperty open,
            @NotNull Supplier<SoundEvent> move,
            @NotNull Supplier<SoundEvent> opened,
            @NotNull Supplier<SoundEvent> shut,
            int maxLifetimeTicks
    ) {
        this(block, open, move, opened, shut, null, maxLifetimeTicks);
    }

    /**
     * A door with one sound for coming to rest, whichever way it moved, and an alarm (if any) that
     * sounds once over the loop as each move starts.
     */
    private HbmDoorSoundHooks(
            @NotNull Class<? extends Block> block,
            @NotNull Supplier<SoundEvent> move,
            @NotNull Supplier<SoundEvent> stop,
            @Nullable Supplier<SoundEvent> alarm,
            int maxLifetimeTicks
    ) {
        this(block, null, move, stop, stop, alarm, maxLifetimeTicks);
    }

    private HbmDoorSoundHooks(
            @NotNull Class<? extends Block> block,
            @Nullable BooleanProperty open,
            @NotNull Supplier<SoundEvent> move,
            @NotNull Supplier<SoundEvent> opened,
            @NotNull Supplier<SoundEvent> shut,
            @Nullable Supplier<SoundEvent> alarm,
            int maxLifetimeTicks
    ) {
        this.block = block;
        this.open = open;
        this.move = move;
        this.opened = opened;
        this.shut = shut;
        this.alarm = alarm;
        this.maxLifetimeTicks = maxLifetimeTicks;
    }

    public void handle(@NotNull BlockPos pos, boolean start) {
        if (start) {
            start(pos);
        } else {
            stopWithEndpoint(pos);
        }
    }

    /**
     * Plays a one-shot sound at pos, only where a door of this kind still stands.
     */
    public void playAtDoor(@NotNull BlockPos pos, @NotNull Supplier<SoundEvent> sound) {
        BlockPos immutablePos = pos.immutable();

        if (doorState(immutablePos) != null) {
            playOnce(immutablePos, sound.get());
        }
    }

    private void start(@NotNull BlockPos pos) {
        Minecraft minecraft = Minecraft.getInstance();

        // Without a level there is nothing to play in, so no entry is created.
        if (minecraft.level == null) return;

        BlockPos immutablePos = pos.immutable();

        // A second start for the same door stops the earlier loop first, so two loops never
        // overlap.
        HbmDoorMovingSound existing = moveSounds.remove(immutablePos);
        if (existing != null) {
            existing.stopNow();
        }

        // Drops entries whose sound was stopped without going through remove, which keeps the map
        // from growing.
        cleanupStoppedSounds();

        HbmDoorMovingSound sound = new HbmDoorMovingSound(immutablePos, move.get());

        moveSounds.put(immutablePos, sound);
        minecraft.getSoundManager().play(sound);

        if (alarm != null) {
            playOnce(immutablePos, alarm.get());
        }
    }

    private void stopWithEndpoint(@NotNull BlockPos pos) {
        BlockPos immutablePos = pos.immutable();

        // Removing first ends the loop even when the level or block checks below return early.
        HbmDoorMovingSound sound = moveSounds.remove(immutablePos);
        if (sound != null) {
            sound.stopNow();
        }

        // If the position no longer holds this kind of door, the move loop ends silently with no
        // endpoint sound.
        BlockState state = doorState(immutablePos);
        if (state == null) return;

        // OPEN is read at stop time. True plays the opened sound and false plays the shut sound.
        playOnce(immutablePos, (open == null || state.getValue(open) ? opened : shut).get());
    }

    /**
     * The state at pos, or null when there is no level, the chunk is not loaded or the block is not
     * this kind of door.
     */
    private @Nullable BlockState doorState(@NotNull BlockPos pos) {
        Minecraft minecraft = Minecraft.getInstance();

        if (minecraft.level == null || !minecraft.level.isLoaded(pos)) return null;

        BlockState state = minecraft.level.getBlockState(pos);
        return block.isInstance(state.getBlock()) ? state : null;
    }

    private static void playOnce(@NotNull BlockPos pos, @NotNull SoundEvent sound) {
        Minecraft.getInstance().getSoundManager().play(
                new SimpleSoundInstance(
                        sound.location(),
                        SoundSource.BLOCKS,
                        VOLUME,
                        1.0F,
                        RandomSource.create(),
                        false,
                        0,
                        SoundInstance.Attenuation.LINEAR,
                        pos.getX() + 0.5D,
                        pos.getY() + 0.5D,
                        pos.getZ() + 0.5D,
                        false
                )
        );
    }

    private void remove(
            @NotNull BlockPos pos,
            @NotNull HbmDoorMovingSound sound
    ) {
        // Removes the entry only if it still belongs to this sound, so after a restart the newer
        // sound at the position stays registered.
        if (moveSounds.get(pos) == sound) {
            moveSounds.remove(pos);
        }
    }

    private void cleanupStoppedSounds() {
        moveSounds.entrySet().removeIf(entry -> entry.getValue().isStopped());
    }

    /**
     * Looping client sound for a moving HBM door.
     */
    private final class HbmDoorMovingSound extends AbstractTickableSoundInstance {
        private final BlockPos pos;
        private int lifetimeTicks = 0;

        private HbmDoorMovingSound(
                @NotNull BlockPos pos,
                @NotNull SoundEvent soundEvent
        ) {
            super(soundEvent, SoundSource.BLOCKS, RandomSource.create());

            this.pos = pos;
            this.x = pos.getX() + 0.5D;
            this.y = pos.getY() + 0.5D;
            this.z = pos.getZ() + 0.5D;
            this.volume = VOLUME;
            this.pitch = 1.0F;
            this.looping = true;
            this.delay = 0;
        }

        @Override
        public void tick() {
            // Ends the loop once the world is gone, the chunk is unloaded or the block is no
            // longer this kind of door.
            if (doorState(pos) == null) {
                stopNow();
                remove(pos, this);
                return;
            }

            lifetimeTicks++;

            if (lifetimeTicks > maxLifetimeTicks) {
                stopNow();
                remove(pos, this);
            }
        }

        private void stopNow() {
            this.volume = 0.0F;
            this.stop();
        }
    }
}
