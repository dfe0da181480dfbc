// Stand-in for Minecraft's SoundManager, written for this mod: keeps the playing sounds, ticks them and records plays and stops.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();
    private final Map<SoundInstance, Integer> numbers = new IdentityHashMap<>();
    private final List<String> log = new ArrayList<>();

    public void play(SoundInstance sound) {
        if (sound instanceof TickableSoundInstance tickable && tickable.isStopped()) {
            return;
        }
        playing.add(sound);
        record("play", sound);
    }

    public void stop(SoundInstance sound) {
        if (playing.remove(sound)) {
            record("stop", sound);
        }
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    /**
     * One client tick: tickable sounds tick and leave once stopped. No sound files are read, so a
     * plain sound that does not loop counts as played out at the tick after it started.
     */
    public void tick() {
        for (SoundInstance sound : List.copyOf(playing)) {
            if (sound instanceof TickableSoundInstance tickable) {
                if (!tickable.isStopped()) {
                    tickable.tick();
                }
                if (tickable.isStopped()) {
                    playing.remove(sound);
                    record("stop", sound);
                }
            } else if (!sound.isLooping()) {
                playing.remove(sound);
                record("end", sound);
            }
        }
    }

    public List<SoundInstance> playing() {
        return List.copyOf(playing);
    }

    /** The plays, stops and ends since the last call, one line each. */
    public List<String> takeLog() {
        List<String> lines = List.copyOf(log);
        log.clear();
        return lines;
    }

    private void record(String what, SoundInstance sound) {
        int number = numbers.computeIfAbsent(sound, s -> numbers.size() + 1);
        log.add(String.format(Locale.ROOT, "%s #%d %s %s (%s) at (%.2f, %.2f, %.2f) volume %.2f pitch %.2f%s",
                what, number, sound.getIdentifier(), sound.getSource(), sound.getClass().getSimpleName(),
                sound.getX(), sound.getY(), sound.getZ(), sound.getVolume(), sound.getPitch(),
                sound.isLooping() ? " looping" : ""));
    }
}
