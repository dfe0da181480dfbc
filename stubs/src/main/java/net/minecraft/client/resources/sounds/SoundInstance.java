// Stand-in for Minecraft's SoundInstance, written for this mod: one playing sound, its id, place and loudness.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    Identifier getIdentifier();

    SoundSource getSource();

    boolean isLooping();

    float getVolume();

    float getPitch();

    double getX();

    double getY();

    double getZ();

    /** How a sound fades with distance. */
    enum Attenuation {
        NONE,
        LINEAR
    }
}
