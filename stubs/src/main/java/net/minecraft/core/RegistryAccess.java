// Stand-in for Minecraft's RegistryAccess, written for this mod: the registries a level or buffer reads.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    /** The built-in registries, which are all this single-player game has. */
    RegistryAccess BUILT_IN = new RegistryAccess() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            Registry<T> registry = (Registry<T>) BuiltInRegistries.REGISTRY.getValue(key.identifier());
            if (registry == null) {
                throw new IllegalStateException("Missing registry: " + key.identifier());
            }
            return registry;
        }
    };
}
