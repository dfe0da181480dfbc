// Stand-in for Minecraft's StringRepresentable, written for this mod: a value with a serialized name.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
