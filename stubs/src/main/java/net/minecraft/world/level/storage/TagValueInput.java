// Stand-in for Minecraft's TagValueInput, written for this mod: a ValueInput reading a CompoundTag.
package net.minecraft.world.level.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public final class TagValueInput implements ValueInput {
    private final CompoundTag tag;

    private TagValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    public static ValueInput create(CompoundTag tag) {
        // The game's create also takes a problem reporter and a registry lookup, while this one
        // takes only the tag.
        return new TagValueInput(tag == null ? new CompoundTag() : tag);
    }

    @Override
    public Optional<ValueInput> child(String key) {
        return tag.getCompound(key).map(TagValueInput::new);
    }

    /** A stored compound tag (the stand-in's form of reading a value with its codec). */
    @Override
    public Optional<CompoundTag> read(String key) {
        return tag.getCompound(key).map(CompoundTag::copy);
    }

    @Override
    public ValueInput childOrEmpty(String key) {
        return new TagValueInput(tag.getCompoundOrEmpty(key));
    }

    @Override
    public Iterable<ValueInput> childrenListOrEmpty(String key) {
        List<ValueInput> children = new ArrayList<>();
        if (tag.get(key) instanceof ListTag list) {
            for (int i = 0; i < list.size(); i++) {
                Tag item = list.get(i);
                if (item instanceof CompoundTag compound) {
                    children.add(new TagValueInput(compound));
                }
            }
        }
        return children;
    }

    @Override
    public Optional<Integer> getInt(String key) {
        return tag.getInt(key);
    }

    @Override
    public boolean getBooleanOr(String key, boolean fallback) {
        return tag.getBooleanOr(key, fallback);
    }

    @Override
    public int getIntOr(String key, int fallback) {
        return tag.getIntOr(key, fallback);
    }

    @Override
    public float getFloatOr(String key, float fallback) {
        return tag.getFloatOr(key, fallback);
    }

    @Override
    public String getStringOr(String key, String fallback) {
        return tag.getStringOr(key, fallback);
    }
}
