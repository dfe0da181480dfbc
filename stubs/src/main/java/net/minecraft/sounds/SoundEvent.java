// Stand-in for Minecraft's SoundEvent, written for this mod: a sound's id and its hearing range.
package net.minecraft.sounds;

import java.util.Optional;
import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location, Optional<Float> fixedRange) {
    public static SoundEvent createVariableRangeEvent(Identifier location) {
        return new SoundEvent(location, Optional.empty());
    }

    @Override
    public String toString() {
        return location.toString();
    }
}
