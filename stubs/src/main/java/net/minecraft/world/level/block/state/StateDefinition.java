// Stand-in for Minecraft's StateDefinition, written for this mod: a block's properties and all its states, made once each.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

public final class StateDefinition<O, S> {
    private final O owner;
    private final List<Property<?>> properties;
    private final Map<String, Property<?>> byName;
    private final int[] strides;
    private final List<S> states;

    /** Makes the state with the given index (a mixed-radix number over the properties' value indices). */
    @FunctionalInterface
    public interface Factory<O, S> {
        S create(O owner, StateDefinition<O, S> definition, int index);
    }

    private StateDefinition(O owner, Map<String, Property<?>> byName, Factory<O, S> factory) {
        this.owner = owner;
        this.byName = byName;
        // Properties keep the order they were added in, while the game sorts them by name. So
        // state indices, the order of getPossibleStates and the toString text can differ from the
        // game's.
        this.properties = List.copyOf(byName.values());
        this.strides = new int[properties.size()];
        long count = 1;
        for (int i = properties.size() - 1; i >= 0; i--) {
            strides[i] = (int) count;
            count *= properties.get(i).getPossibleValues().size();
            if (count > 1_000_000) throw new IllegalStateException("Too many states for " + owner);
        }
        List<S> all = new ArrayList<>((int) count);
        for (int index = 0; index < count; index++) {
            all.add(factory.create(owner, this, index));
        }
        this.states = List.copyOf(all);
    }

    public S any() {
        return states.get(0);
    }

    public List<S> getPossibleStates() {
        return states;
    }

    public Collection<Property<?>> getProperties() {
        return properties;
    }

    public Property<?> getProperty(String name) {
        return byName.get(name);
    }

    int propertyIndex(Property<?> property) {
        return properties.indexOf(property);
    }

    int valueIndex(int stateIndex, int propertyIndex) {
        return (stateIndex / strides[propertyIndex]) % properties.get(propertyIndex).getPossibleValues().size();
    }

    S withValueIndex(int stateIndex, int propertyIndex, int valueIndex) {
        int current = valueIndex(stateIndex, propertyIndex);
        return states.get(stateIndex + (valueIndex - current) * strides[propertyIndex]);
    }

    @Override
    public String toString() {
        return "StateDefinition{" + owner + ", " + properties + "}";
    }

    public static final class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... toAdd) {
            for (Property<?> property : toAdd) {
                // Only duplicate names are refused here; the game also rejects malformed property
                // names and properties with fewer than two values.
                if (properties.containsKey(property.getName())) {
                    throw new IllegalArgumentException(owner + " has duplicate property " + property.getName());
                }
                properties.put(property.getName(), property);
            }
            return this;
        }

        public StateDefinition<O, S> create(Factory<O, S> factory) {
            return new StateDefinition<>(owner, new LinkedHashMap<>(properties), factory);
        }
    }
}
