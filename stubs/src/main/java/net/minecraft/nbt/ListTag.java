// Stand-in for Minecraft's ListTag, written for this mod: an ordered list of tags (used for lists of saved children).
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    private final List<Tag> items = new ArrayList<>();

    public void add(Tag tag) {
        items.add(tag);
    }

    public Tag get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public ListTag copy() {
        ListTag out = new ListTag();
        for (Tag tag : items) {
            out.add(tag.copy());
        }
        return out;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListTag other && other.items.equals(items);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
