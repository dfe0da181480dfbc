// Stand-in for Minecraft's Property, written for this mod: a named block-state property with its possible values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public String getName() {
        return name;
    }

    public abstract List<T> getPossibleValues();

    public abstract String getName(T value);

    public Optional<T> getValue(String valueName) {
        for (T value : getPossibleValues()) {
            if (getName(value).equals(valueName)) return Optional.of(value);
        }
        return Optional.empty();
    }

    /** Properties are equal when name, value class and values agree, as in the game. */
    @Override
    public boolean equals(Object o) {
        return o instanceof Property<?> other && other.name.equals(name) && other.clazz == clazz
                && other.getPossibleValues().equals(getPossibleValues());
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + clazz.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
