// Stand-in for Minecraft's Tag, written for this mod: a node of named binary data that can be copied.
package net.minecraft.nbt;

public interface Tag {
    Tag copy();
}
