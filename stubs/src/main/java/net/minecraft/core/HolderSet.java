// Stand-in for Minecraft's HolderSet, written for this mod: a set of registered values, such as a tag's.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    List<Holder<T>> contents();

    default Stream<Holder<T>> stream() {
        return contents().stream();
    }

    default boolean contains(Holder<T> holder) {
        for (Holder<T> h : contents()) {
            if (h.value() == holder.value()) {
                return true;
            }
        }
        return false;
    }

    @Override
    default Iterator<Holder<T>> iterator() {
        return contents().iterator();
    }

    /** A tag of a registry, read from the registry each time (so data loaded later shows). */
    final class Named<T> implements HolderSet<T> {
        private final Registry<T> registry;
        private final TagKey<T> key;

        public Named(Registry<T> registry, TagKey<T> key) {
            this.registry = registry;
            this.key = key;
        }

        @Override
        public List<Holder<T>> contents() {
            List<Holder<T>> out = new ArrayList<>();
            registry.getTagOrEmpty(key).forEach(out::add);
            return out;
        }

        @Override
        public String toString() {
            return "NamedSet(" + key + ")" + contents();
        }
    }
}
