// Stand-in for Minecraft's ItemTags, written for this mod: item tag keys (members come from data).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> AXES = bind("axes");

    private static TagKey<Item> bind(String name) {
        return create(Identifier.withDefaultNamespace(name));
    }

    public static TagKey<Item> create(Identifier id) {
        return TagKey.create(Registries.ITEM, id);
    }
}
