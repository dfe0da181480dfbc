// Stand-in for Minecraft's ValueOutput, written for this mod: writes saved values (into a CompoundTag, see TagValueOutput).
package net.minecraft.world.level.storage;

public interface ValueOutput {
    ValueOutput child(String key);

    ValueOutputList childrenList(String key);

    void discard(String key);

    void store(String key, net.minecraft.nbt.CompoundTag value);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putFloat(String key, float value);

    void putString(String key, String value);

    /** A list of child outputs under one key. */
    interface ValueOutputList {
        ValueOutput addChild();

        boolean isEmpty();
    }
}
