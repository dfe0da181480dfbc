// Stand-in for Minecraft's MappedRegistry, written for this mod: a registry kept in insertion order.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * Unlike the game, which uses a separate class for defaulted registries and freezes registries
 * after startup, this stub holds the default as an optional id and accepts registrations at any
 * time.
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultId;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<T>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    /** A defaulted registry answers unknown ids and values with the default entry. */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Identifier defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (byId.containsKey(entryKey.identifier())) {
            throw new IllegalStateException("Duplicate registration of " + entryKey.identifier() + " in " + key.identifier());
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Value registered twice in " + key.identifier() + ": " + value);
        }
        Holder.Reference<T> holder = new Holder.Reference<>(this, entryKey, value);
        byId.put(entryKey.identifier(), holder);
        byValue.put(value, holder);
        return holder;
    }

    @Override
    public Identifier getKey(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h != null ? h.key().identifier() : defaultId;
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    public T getValue(Identifier id) {
        Holder.Reference<T> h = id == null ? null : byId.get(id);
        if (h == null && defaultId != null) {
            h = byId.get(defaultId);
        }
        return h == null ? null : h.value();
    }

    @Override
    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
        return get(entryKey.identifier());
    }

    @Override
    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    @Override
    public Stream<T> stream() {
        return byId.values().stream().map(Holder.Reference::value);
    }

    @Override
    public Iterator<T> iterator() {
        return stream().iterator();
    }

    @Override
    public Holder.Reference<T> wrapAsHolder(T value) {
        Holder.Reference<T> h = byValue.get(value);
        // An unregistered value throws here, whereas the game's registry wraps it in a direct
        // holder.
        if (h == null) {
            throw new IllegalStateException("Not registered in " + key.identifier() + ": " + value);
        }
        return h;
    }

    @Override
    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        List<Holder<T>> out = new ArrayList<>();
        for (T value : tags.getOrDefault(tag, Set.of())) {
            out.add(wrapAsHolder(value));
        }
        return out;
    }

    @Override
    public boolean isInTag(TagKey<T> tag, T value) {
        Set<T> members = tags.get(tag);
        return members != null && members.contains(value);
    }

    @Override
    public void addToTag(TagKey<T> tag, Collection<? extends T> values) {
        tags.computeIfAbsent(tag, k -> new LinkedHashSet<>()).addAll(values);
    }

    @Override
    public String toString() {
        return "Registry[" + key.identifier() + " (" + byId.size() + ")]";
    }
}
