// Stand-in for Minecraft's BuiltInRegistries, written for this mod: the game's registries, filled at start.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Every registry is listed in REGISTRY in the order the game fills them (sounds, blocks, components,
 * items, particles, block entity types, menus, recipe serializers, creative tabs); the launcher fires
 * one registry event per entry in that order (see RegisterEvent.postAll). Vanilla objects are put in
 * with Registry.register(BuiltInRegistries.X, "name", value).
 */
public final class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("root")));
    public static final Registry<SoundEvent> SOUND_EVENT = add(Registries.SOUND_EVENT, null);
    public static final Registry<Block> BLOCK = add(Registries.BLOCK, "air");
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = add(Registries.DATA_COMPONENT_TYPE, null);
    public static final Registry<Item> ITEM = add(Registries.ITEM, "air");
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = add(Registries.PARTICLE_TYPE, null);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(Registries.BLOCK_ENTITY_TYPE, null);
    public static final Registry<MenuType<?>> MENU = add(Registries.MENU, null);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = add(Registries.RECIPE_SERIALIZER, null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(Registries.CREATIVE_MODE_TAB, null);

    /** Creates a registry and lists it in REGISTRY (NeoForge's own registries use this too). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> Registry<T> add(ResourceKey<? extends Registry<T>> key, String defaultPath) {
        Registry<T> registry = new MappedRegistry<>(key, defaultPath == null ? null : Identifier.withDefaultNamespace(defaultPath));
        Registry.register((Registry) REGISTRY, key.identifier(), registry);
        return registry;
    }
}
