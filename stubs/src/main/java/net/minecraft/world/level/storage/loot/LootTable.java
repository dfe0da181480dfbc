// Stand-in for Minecraft's LootTable, written for this mod: a block's loot table from a mod's data, the item of each pool whose block-state conditions hold.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class LootTable {
    private static final Map<Identifier, LootTable> BLOCK_TABLES = new HashMap<>();
    private static final Set<String> DATA_NAMESPACES = new HashSet<>();

    private final List<Map<String, Object>> pools;

    private LootTable(List<Map<String, Object>> pools) {
        this.pools = pools;
    }

    /** Keeps the table read from data/NAMESPACE/loot_table/blocks/NAME.json for the block NAMESPACE:NAME. */
    @SuppressWarnings("unchecked")
    public static void addBlockTable(Identifier blockId, Map<String, Object> json) {
        BLOCK_TABLES.put(blockId, new LootTable((List<Map<String, Object>>) json.getOrDefault("pools", List.of())));
    }

    /** A mod loaded with its data (from its mods.toml): its blocks drop what their tables give, nothing without one. */
    public static void addDataNamespace(String namespace) {
        DATA_NAMESPACES.add(namespace);
    }

    /**
     * The block's drops for the state by its table; none for a block of a mod whose data is loaded but holds no
     * table for it; null for the stand-in's own blocks (the game's and other mods'), of which it holds no data.
     */
    public static List<ItemStack> blockDrops(BlockState state) {
        Identifier blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        LootTable table = BLOCK_TABLES.get(blockId);
        if (table == null) {
            return DATA_NAMESPACES.contains(blockId.getNamespace()) ? List.of() : null;
        }
        return table.drops(state);
    }

    /** Each pool whose conditions hold gives its first item entry whose conditions hold. */
    @SuppressWarnings("unchecked")
    private List<ItemStack> drops(BlockState state) {
        List<ItemStack> drops = new ArrayList<>();
        for (Map<String, Object> pool : pools) {
            if (!conditionsHold(pool, state)) {
                continue;
            }
            for (Map<String, Object> entry : (List<Map<String, Object>>) pool.getOrDefault("entries", List.of())) {
                if ("minecraft:item".equals(entry.get("type")) && conditionsHold(entry, state)) {
                    drops.add(new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse((String) entry.get("name")))));
                    break;
                }
            }
        }
        return drops;
    }

    /** block_state_property conditions compare the state's values by name; other conditions always hold here. */
    @SuppressWarnings("unchecked")
    private static boolean conditionsHold(Map<String, Object> holder, BlockState state) {
        for (Map<String, Object> condition : (List<Map<String, Object>>) holder.getOrDefault("conditions", List.of())) {
            if (!"minecraft:block_state_property".equals(condition.get("condition"))) {
                continue;
            }
            Map<String, Object> wanted = (Map<String, Object>) condition.getOrDefault("properties", Map.of());
            for (Map.Entry<String, Object> want : wanted.entrySet()) {
                boolean matches = false;
                for (Property<?> property : state.getProperties()) {
                    if (property.getName().equals(want.getKey())) {
                        matches = String.valueOf(want.getValue()).equals(valueName(state, property));
                    }
                }
                if (!matches) {
                    return false;
                }
            }
        }
        return true;
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }
}
