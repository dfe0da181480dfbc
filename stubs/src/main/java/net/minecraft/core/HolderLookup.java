// Stand-in for Minecraft's HolderLookup, written for this mod: access to the registries by key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> {
    /** The registries as a whole, handed to saving and loading code. */
    interface Provider {
        <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key);
    }
}
