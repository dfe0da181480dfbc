// Stand-in for Create's SimpleRegistry, written for this mod: one value per key (a block), registered by mods.
package com.simibubi.create.api.registry;

import java.util.LinkedHashMap;
import java.util.Map;
import org.jetbrains.annotations.Nullable;

public class SimpleRegistry<K, V> {
    private final Map<K, V> values = new LinkedHashMap<>();

    public static <K, V> SimpleRegistry<K, V> create() {
        return new SimpleRegistry<>();
    }

    public void register(K key, V value) {
        values.put(key, value);
    }

    public @Nullable V get(K key) {
        return values.get(key);
    }
}
