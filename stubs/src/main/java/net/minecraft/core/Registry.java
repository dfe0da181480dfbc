// Stand-in for Minecraft's Registry, written for this mod: values by id, with their tags.
package net.minecraft.core;

import java.util.Collection;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T>, HolderLookup<T> {
    ResourceKey<? extends Registry<T>> key();

    /** The id of a registered value, or null (the default id for a defaulted registry). */
    Identifier getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    /** The value under the id, or null (the default value for a defaulted registry). */
    T getValue(Identifier id);

    Optional<Holder.Reference<T>> get(Identifier id);

    Optional<Holder.Reference<T>> get(ResourceKey<T> key);

    boolean containsKey(Identifier id);

    Stream<T> stream();

    /** The holder of a registered value. */
    Holder.Reference<T> wrapAsHolder(T value);

    Holder.Reference<T> register(ResourceKey<T> key, T value);

    /** The values of the tag, in the order they were added (empty for an unknown tag). */
    Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag);

    boolean isInTag(TagKey<T> tag, T value);

    /** Stand-in hook for the data loader: adds values to a tag (creating it). */
    void addToTag(TagKey<T> tag, Collection<? extends T> values);

    default HolderSet.Named<T> getOrThrow(TagKey<T> tag) {
        return new HolderSet.Named<>(this, tag);
    }

    static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, Identifier.withDefaultNamespace(id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.register(key, value);
        return value;
    }
}
