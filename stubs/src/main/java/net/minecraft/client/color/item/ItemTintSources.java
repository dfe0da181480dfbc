// Stand-in for Minecraft's ItemTintSources, written for this mod: the registered item tint source types by id, and the tints an item's model lists.
package net.minecraft.client.color.item;

import com.mojang.serialization.MapCodec;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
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

    /**
     * As the game's plain item model (minecraft:model) does when it draws the stack: each entry of its "tints"
     * list decoded by its type and asked in turn, giving the colour of that tint index; empty when the item's
     * model for the context lists none.
     */
    @SuppressWarnings("unchecked")
    public static List<Integer> calculate(ItemStack stack, ItemDisplayContext context, @Nullable ClientLevel level,
            @Nullable LivingEntity owner) {
        Map<String, Object> model = SpecialModelRenderers.resolve(BuiltInRegistries.ITEM.getKey(stack.getItem()), context);
        if (model == null || !(model.get("tints") instanceof List<?> tints)) {
            return List.of();
        }
        return tints.stream().map(entry -> {
            Map<String, Object> fields = (Map<String, Object>) entry;
            Identifier type = Identifier.parse((String) fields.get("type"));
            return Objects.requireNonNull(decode(type, fields), "no item tint source " + type).calculate(stack, level, owner);
        }).toList();
    }
}
