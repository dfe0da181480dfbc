// Stand-in for Minecraft's ByteBufCodecs, written for this mod: ready-made codecs over a plain ByteBuf.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;
import net.minecraft.network.VarInt;

public final class ByteBufCodecs {
    /** A value written as its VarInt id. */
    public static <T> StreamCodec<ByteBuf, T> idMapper(IntFunction<T> byId, ToIntFunction<T> toId) {
        return new StreamCodec<>() {
            @Override
            public T decode(ByteBuf buffer) {
                return byId.apply(VarInt.read(buffer));
            }

            @Override
            public void encode(ByteBuf buffer, T value) {
                VarInt.write(buffer, toId.applyAsInt(value));
            }
        };
    }
}
