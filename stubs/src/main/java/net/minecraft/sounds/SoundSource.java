// Stand-in for Minecraft's SoundSource, written for this mod: the volume category a sound plays in.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS, UI
}
