// Stand-in for NeoForge's DeferredHolder, written for this mod: a registry entry looked up by key once its
// registry has been filled.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Binds lazily: the first value() or get() finds the key's registry through
 * BuiltInRegistries.REGISTRY and caches the entry's reference, and while the entry is missing each
 * call looks it up again and throws NullPointerException.
 */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private Holder.Reference<R> holder;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    @SuppressWarnings("unchecked")
    private Holder.Reference<R> bind(boolean required) {
        if (holder == null) {
            Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.getValue(key.registry());
            if (registry != null) {
                holder = registry.get(key).orElse(null);
            }
            if (holder == null && required) {
                throw new NullPointerException("Trying to access unbound value: " + key);
            }
        }
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T value() {
        return (T) bind(true).value();
    }

    @Override
    public T get() {
        return value();
    }

    public Identifier getId() {
        return key.identifier();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeferredHolder<?, ?> h && h.key == key;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
