// Stand-in for Minecraft's DataComponentType, written for this mod: the key of one kind of data on a stack.
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
