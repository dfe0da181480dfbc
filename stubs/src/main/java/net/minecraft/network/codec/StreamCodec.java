// Stand-in for Minecraft's StreamCodec, written for this mod: writes a value into a buffer and reads it back.
package net.minecraft.network.codec;

import java.util.Objects;

public interface StreamCodec<B, V> {
    V decode(B buffer);

    void encode(B buffer, V value);

    /** Writes nothing and reads back the one value; encoding another value is an error, as in the game. */
    static <B, V> StreamCodec<B, V> unit(V instance) {
        return new StreamCodec<>() {
            @Override
            public V decode(B buffer) {
                return instance;
            }

            @Override
            public void encode(B buffer, V value) {
                if (!Objects.equals(value, instance)) {
                    throw new IllegalStateException("Can't encode '" + value + "', expected '" + instance + "'");
                }
            }
        };
    }
}
