// Stand-in for Minecraft's TagValueOutput, written for this mod: a ValueOutput writing into a CompoundTag.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public final class TagValueOutput implements ValueOutput {
    private final CompoundTag tag;

    private TagValueOutput(CompoundTag tag) {
        this.tag = tag;
    }

    /**
     * The game's createWithoutContext takes a problem reporter that collects write errors, while
     * this one takes nothing.
     */
    public static TagValueOutput createWithoutContext() {
        return new TagValueOutput(new CompoundTag());
    }

    /** Stores a compound tag as it is (the stand-in's form of storing a value with its codec). */
    @Override
    public void store(String key, CompoundTag value) {
        tag.put(key, value.copy());
    }

    public CompoundTag buildResult() {
        return tag;
    }

    @Override
    public ValueOutput child(String key) {
        CompoundTag child = new CompoundTag();
        tag.put(key, child);
        return new TagValueOutput(child);
    }

    @Override
    public ValueOutputList childrenList(String key) {
        ListTag list = new ListTag();
        tag.put(key, list);
        return new ValueOutputList() {
            @Override
            public ValueOutput addChild() {
                CompoundTag child = new CompoundTag();
                list.add(child);
                return new TagValueOutput(child);
            }

            @Override
            public boolean isEmpty() {
                return list.isEmpty();
            }
        };
    }

    @Override
    public void discard(String key) {
        tag.remove(key);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        tag.putBoolean(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        tag.putInt(key, value);
    }

    @Override
    public void putFloat(String key, float value) {
        tag.putFloat(key, value);
    }

    @Override
    public void putString(String key, String value) {
        tag.putString(key, value);
    }
}
