// Stand-in for DataFixerUpper's MapCodec, written for this mod: a codec of a map of fields; the
// unit codec decodes every input to one shared value, or to a new one from its supplier.
package com.mojang.serialization;

import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public final class MapCodec<A> {
    private final Function<Map<String, Object>, A> decoder;

    private MapCodec(Function<Map<String, Object>, A> decoder) {
        this.decoder = decoder;
    }

    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>(fields -> value);
    }

    public static <A> MapCodec<A> unit(Supplier<A> getter) {
        return new MapCodec<>(fields -> getter.get());
    }

    public A decode(Map<String, Object> fields) {
        return decoder.apply(fields);
    }
}
