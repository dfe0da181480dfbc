// Stand-in for Minecraft's Items, written for this mod: the vanilla items the mod and its jobs name, under their
// game ids; block items for the stand-in's vanilla blocks (doors place two high).
package net.minecraft.world.item;

import java.util.function.BiFunction;
import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WeatheringCopperBlocks;
import net.minecraft.world.level.block.WeatheringCopperCollection;
import net.minecraft.world.level.material.Fluids;

public final class Items {
    public static final Item AIR = registerItem("air", Item::new, new Item.Properties().useBlockDescriptionPrefix());
    public static final Item STONE = registerBlock(Blocks.STONE);
    public static final Item OAK_PLANKS = registerBlock(Blocks.OAK_PLANKS);
    public static final Item GLASS = registerBlock(Blocks.GLASS);
    public static final Item BRICKS = registerBlock(Blocks.BRICKS);
    public static final Item STONE_BRICKS = registerBlock(Blocks.STONE_BRICKS);
    public static final Item DEEPSLATE_TILES = registerBlock(Blocks.DEEPSLATE_TILES);
    public static final Item QUARTZ_BLOCK = registerBlock(Blocks.QUARTZ_BLOCK);
    public static final Item IRON_BLOCK = registerBlock(Blocks.IRON_BLOCK);
    public static final Item REDSTONE_BLOCK = registerBlock(Blocks.REDSTONE_BLOCK);
    public static final Item STONE_BUTTON = registerBlock(Blocks.STONE_BUTTON);
    public static final Item IRON_BARS = registerBlock(Blocks.IRON_BARS);
    public static final WeatheringCopperItems COPPER_BLOCK = registerCopper(Blocks.COPPER_BLOCK, BlockItem::new);

    public static final Item OAK_DOOR = registerDoor(Blocks.OAK_DOOR);
    public static final Item SPRUCE_DOOR = registerDoor(Blocks.SPRUCE_DOOR);
    public static final Item BIRCH_DOOR = registerDoor(Blocks.BIRCH_DOOR);
    public static final Item JUNGLE_DOOR = registerDoor(Blocks.JUNGLE_DOOR);
    public static final Item ACACIA_DOOR = registerDoor(Blocks.ACACIA_DOOR);
    public static final Item CHERRY_DOOR = registerDoor(Blocks.CHERRY_DOOR);
    public static final Item DARK_OAK_DOOR = registerDoor(Blocks.DARK_OAK_DOOR);
    public static final Item PALE_OAK_DOOR = registerDoor(Blocks.PALE_OAK_DOOR);
    public static final Item POPLAR_DOOR = registerDoor(Blocks.POPLAR_DOOR);
    public static final Item MANGROVE_DOOR = registerDoor(Blocks.MANGROVE_DOOR);
    public static final Item BAMBOO_DOOR = registerDoor(Blocks.BAMBOO_DOOR);
    public static final Item CRIMSON_DOOR = registerDoor(Blocks.CRIMSON_DOOR);
    public static final Item WARPED_DOOR = registerDoor(Blocks.WARPED_DOOR);
    public static final Item IRON_DOOR = registerDoor(Blocks.IRON_DOOR);
    public static final WeatheringCopperItems COPPER_DOOR = registerCopper(Blocks.COPPER_DOOR, DoubleHighBlockItem::new);

    public static final Item OAK_TRAPDOOR = registerBlock(Blocks.OAK_TRAPDOOR);
    public static final Item SPRUCE_TRAPDOOR = registerBlock(Blocks.SPRUCE_TRAPDOOR);
    public static final Item BIRCH_TRAPDOOR = registerBlock(Blocks.BIRCH_TRAPDOOR);
    public static final Item JUNGLE_TRAPDOOR = registerBlock(Blocks.JUNGLE_TRAPDOOR);
    public static final Item ACACIA_TRAPDOOR = registerBlock(Blocks.ACACIA_TRAPDOOR);
    public static final Item CHERRY_TRAPDOOR = registerBlock(Blocks.CHERRY_TRAPDOOR);
    public static final Item DARK_OAK_TRAPDOOR = registerBlock(Blocks.DARK_OAK_TRAPDOOR);
    public static final Item PALE_OAK_TRAPDOOR = registerBlock(Blocks.PALE_OAK_TRAPDOOR);
    public static final Item POPLAR_TRAPDOOR = registerBlock(Blocks.POPLAR_TRAPDOOR);
    public static final Item MANGROVE_TRAPDOOR = registerBlock(Blocks.MANGROVE_TRAPDOOR);
    public static final Item BAMBOO_TRAPDOOR = registerBlock(Blocks.BAMBOO_TRAPDOOR);
    public static final Item CRIMSON_TRAPDOOR = registerBlock(Blocks.CRIMSON_TRAPDOOR);
    public static final Item WARPED_TRAPDOOR = registerBlock(Blocks.WARPED_TRAPDOOR);
    public static final Item IRON_TRAPDOOR = registerBlock(Blocks.IRON_TRAPDOOR);
    public static final WeatheringCopperItems COPPER_TRAPDOOR = registerCopper(Blocks.COPPER_TRAPDOOR, BlockItem::new);

    public static final Item OAK_FENCE_GATE = registerBlock(Blocks.OAK_FENCE_GATE);
    public static final Item SPRUCE_FENCE_GATE = registerBlock(Blocks.SPRUCE_FENCE_GATE);
    public static final Item BIRCH_FENCE_GATE = registerBlock(Blocks.BIRCH_FENCE_GATE);
    public static final Item JUNGLE_FENCE_GATE = registerBlock(Blocks.JUNGLE_FENCE_GATE);
    public static final Item ACACIA_FENCE_GATE = registerBlock(Blocks.ACACIA_FENCE_GATE);
    public static final Item CHERRY_FENCE_GATE = registerBlock(Blocks.CHERRY_FENCE_GATE);
    public static final Item DARK_OAK_FENCE_GATE = registerBlock(Blocks.DARK_OAK_FENCE_GATE);
    public static final Item PALE_OAK_FENCE_GATE = registerBlock(Blocks.PALE_OAK_FENCE_GATE);
    public static final Item POPLAR_FENCE_GATE = registerBlock(Blocks.POPLAR_FENCE_GATE);
    public static final Item MANGROVE_FENCE_GATE = registerBlock(Blocks.MANGROVE_FENCE_GATE);
    public static final Item BAMBOO_FENCE_GATE = registerBlock(Blocks.BAMBOO_FENCE_GATE);
    public static final Item CRIMSON_FENCE_GATE = registerBlock(Blocks.CRIMSON_FENCE_GATE);
    public static final Item WARPED_FENCE_GATE = registerBlock(Blocks.WARPED_FENCE_GATE);

    /**
     * A plain item here, so using it throws nothing; the game's ender pearl is thrown on
     * right-click.
     */
    public static final Item ENDER_PEARL = registerItem("ender_pearl", Item::new, new Item.Properties().stacksTo(16));
    /**
     * Plain item: using it on a block passes and lights no fire, unlike the game's flint and
     * steel.
     */
    public static final Item FLINT_AND_STEEL = registerItem("flint_and_steel", Item::new, new Item.Properties().durability(64));
    /**
     * Plain item: it waxes no copper on use, unlike the game's honeycomb.
     */
    public static final Item HONEYCOMB = registerItem("honeycomb", Item::new, new Item.Properties());
    /**
     * Lava bucket and empty bucket are plain items here, so they neither place lava nor pick up
     * fluids as the game's buckets do.
     */
    public static final Item LAVA_BUCKET = registerItem("lava_bucket", Item::new, new Item.Properties().stacksTo(1));
    public static final Item BUCKET = registerItem("bucket", Item::new, new Item.Properties().stacksTo(16));
    public static final Item WATER_BUCKET = registerItem("water_bucket", p -> new BucketItem(Fluids.WATER, p), new Item.Properties().stacksTo(1));
    /**
     * Plain item: it strips no logs and scrapes no copper, unlike the game's axe.
     */
    public static final Item IRON_AXE = registerItem("iron_axe", Item::new, new Item.Properties().durability(250));
    /** Harvests the blocks that need a tool: in this world they are all stone or metal, which it mines. */
    public static final Item IRON_PICKAXE = registerItem("iron_pickaxe", properties -> new Item(properties) {
        @Override
        public boolean isCorrectToolForDrops(ItemStack stack, net.minecraft.world.level.block.state.BlockState state) {
            // Every block state counts; the game's iron pickaxe harvests only what its tool rules
            // list, not blocks that need diamond or another tool kind.
            return true;
        }
    }, new Item.Properties().durability(250));

    private static Item registerItem(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }

    /** The block's item, under the block's id and named like the block. */
    private static Item registerBlock(Block block, BiFunction<Block, Item.Properties, Item> factory) {
        return registerItem(BuiltInRegistries.BLOCK.getKey(block).getPath(), p -> factory.apply(block, p),
                new Item.Properties().useBlockDescriptionPrefix());
    }

    private static Item registerBlock(Block block) {
        return registerBlock(block, BlockItem::new);
    }

    private static Item registerDoor(Block block) {
        return registerBlock(block, DoubleHighBlockItem::new);
    }

    private static WeatheringCopperItems registerCopper(WeatheringCopperBlocks blocks, BiFunction<Block, Item.Properties, Item> factory) {
        return new WeatheringCopperItems(registerCopper(blocks.weathering(), factory), registerCopper(blocks.waxed(), factory));
    }

    private static WeatheringCopperCollection<Item> registerCopper(WeatheringCopperCollection<Block> blocks,
            BiFunction<Block, Item.Properties, Item> factory) {
        return new WeatheringCopperCollection<>(registerBlock(blocks.unaffected(), factory), registerBlock(blocks.exposed(), factory),
                registerBlock(blocks.weathered(), factory), registerBlock(blocks.oxidized(), factory));
    }
}
