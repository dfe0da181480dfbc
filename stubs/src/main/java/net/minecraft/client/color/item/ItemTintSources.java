// Stand-in for Minecraft's ItemTintSources, written for this mod: the registered item tint source types by id.
package net.minecraft.client.color.item;

import com.mojang.serialization.MapCodec;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import org.jetbrains.annotations.Nullable;

public final class ItemTintSources {
    private static final Map<Identifier, MapCodec<? extends ItemTintSource>> TYPES = new LinkedHashMap<>();

    public static synchronized void register(Identifier id, MapCodec<? extends ItemTintSource> codec) {
        if (TYPES.putIfAbsent(id, codec) != null) {
            throw new IllegalStateException("Item tint source registered twice: " + id);
        }
    }

    /** Decodes an item model's tint entry of the given type (a unit codec reads no fields). */
    public static synchronized @Nullable ItemTintSource decode(Identifier id, Map<String, Object> fields) {
        MapCodec<? extends ItemTintSource> codec = TYPES.get(id);
        return codec == null ? null : codec.decode(fields);
    }
}
