// Stand-in for NeoForge's StandaloneModelKey, written for this mod: names a standalone model of baked type T.
package net.neoforged.neoforge.client.model.standalone;

import java.util.function.Supplier;

public final class StandaloneModelKey<T> {
    private final Supplier<String> name;

    public StandaloneModelKey(Supplier<String> name) {
        this.name = name;
    }

    public String getName() {
        return name.get();
    }

    @Override
    public String toString() {
        return getName();
    }
}
