// Stand-in for Minecraft's ValueInput, written for this mod: reads saved values (from a CompoundTag, see TagValueInput).
package net.minecraft.world.level.storage;

import java.util.Optional;

public interface ValueInput {
    Optional<ValueInput> child(String key);

    ValueInput childOrEmpty(String key);

    Optional<net.minecraft.nbt.CompoundTag> read(String key);

    Iterable<ValueInput> childrenListOrEmpty(String key);

    Optional<Integer> getInt(String key);

    boolean getBooleanOr(String key, boolean fallback);

    int getIntOr(String key, int fallback);

    float getFloatOr(String key, float fallback);

    String getStringOr(String key, String fallback);
}
