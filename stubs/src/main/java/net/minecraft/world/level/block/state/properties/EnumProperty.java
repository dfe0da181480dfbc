// Stand-in for Minecraft's EnumProperty, written for this mod: a block-state property over enum constants.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.util.StringRepresentable;

public final class EnumProperty<T extends Enum<T> & StringRepresentable> extends Property<T> {
    private final List<T> values;

    private EnumProperty(String name, Class<T> clazz, List<T> values) {
        super(name, clazz);
        // Empty value lists are refused as in the game, but unlike the game's EnumProperty this
        // does not reject two values sharing a serialized name.
        if (values.isEmpty()) throw new IllegalArgumentException("No values for " + name);
        this.values = List.copyOf(values);
    }

    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> create(String name, Class<T> clazz) {
        return new EnumProperty<>(name, clazz, List.of(clazz.getEnumConstants()));
    }

    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> create(String name, Class<T> clazz, Iterable<T> values) {
        List<T> list = new ArrayList<>();
        values.forEach(list::add);
        return new EnumProperty<>(name, clazz, list);
    }

    @Override
    public List<T> getPossibleValues() {
        return values;
    }

    @Override
    public String getName(T value) {
        String name = value.getSerializedName();
        return name != null ? name : value.name().toLowerCase(Locale.ROOT);
    }
}
