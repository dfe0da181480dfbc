// Stand-in for Minecraft's Blocks, written for this mod: the vanilla blocks the mod names, plus stone, a redstone block and a button.
package net.minecraft.world.level.block;

import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * Registers each block under the minecraft namespace and sets its id on the properties before
 * constructing it, as the game does. Several entries are plain Block instances with fewer
 * properties than Minecraft's, and no entry sets a note-block instrument.
 */
public final class Blocks {
    public static final Block AIR = register("air", AirBlock::new,
            BlockBehaviour.Properties.of().air().replaceable().noCollision().noLootTable());
    public static final Block STONE = register("stone", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    /**
     * Unlike Minecraft's water, these properties leave out liquid() and the DESTROY push reaction.
     */
    public static final Block WATER = register("water", p -> new LiquidBlock(Fluids.WATER, p),
            BlockBehaviour.Properties.of().mapColor(MapColor.WATER).replaceable().noCollision().strength(100.0F)
                    .noLootTable());
    /**
     * Minecraft's lava is a LiquidBlock for Fluids.LAVA with light level 15; here it is a plain
     * Block whose properties set no light level.
     */
    public static final Block LAVA = register("lava", Block::new,
            BlockBehaviour.Properties.of().replaceable().noCollision().strength(100.0F).noLootTable());
    /**
     * Minecraft's fire is a FireBlock that breaks instantly and gives light; this one is a plain
     * Block with neither property.
     */
    public static final Block FIRE = register("fire", Block::new,
            BlockBehaviour.Properties.of().replaceable().noCollision().noLootTable());
    /**
     * In Minecraft the portal is a NetherPortalBlock that gives light and takes random ticks; here
     * it is a plain Block.
     */
    public static final Block NETHER_PORTAL = register("nether_portal", Block::new,
            BlockBehaviour.Properties.of().noCollision().strength(-1.0F).noLootTable());
    public static final Block BARRIER = register("barrier", Block::new,
            BlockBehaviour.Properties.of().strength(-1.0F, 3600000.8F).noLootTable().noOcclusion());
    public static final Block OAK_PLANKS = register("oak_planks", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD));
    /**
     * Minecraft's glass is a TransparentBlock; this one is a plain Block.
     */
    public static final Block GLASS = register("glass", Block::new,
            BlockBehaviour.Properties.of().strength(0.3F).sound(SoundType.GLASS).noOcclusion());
    public static final Block BRICKS = register("bricks", Block::new, solid(MapColor.COLOR_RED, 2.0F, 6.0F));
    public static final Block STONE_BRICKS = register("stone_bricks", Block::new, solid(MapColor.STONE, 1.5F, 6.0F));
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", Block::new, solid(MapColor.STONE, 3.5F, 6.0F));
    public static final Block QUARTZ_BLOCK = register("quartz_block", Block::new, solid(MapColor.SNOW, 0.8F, 0.8F));
    public static final Block IRON_BLOCK = register("iron_block", Block::new,
            solid(MapColor.METAL, 5.0F, 6.0F).sound(SoundType.METAL));
    public static final Block REDSTONE_BLOCK = register("redstone_block", PoweredBlock::new,
            solid(MapColor.COLOR_RED, 5.0F, 6.0F).sound(SoundType.METAL));
    public static final Block STONE_BUTTON = register("stone_button", p -> new ButtonBlock(BlockSetType.STONE, 20, p),
            BlockBehaviour.Properties.of().noCollision().strength(0.5F).pushReaction(PushReaction.DESTROY));
    public static final Block IRON_BARS = register("iron_bars", IronBarsBlock::new,
            solid(MapColor.NONE, 5.0F, 6.0F).sound(SoundType.METAL).noOcclusion());

    public static final Block OAK_DOOR = woodDoor("oak_door", BlockSetType.OAK);
    public static final Block SPRUCE_DOOR = woodDoor("spruce_door", BlockSetType.SPRUCE);
    public static final Block BIRCH_DOOR = woodDoor("birch_door", BlockSetType.BIRCH);
    public static final Block JUNGLE_DOOR = woodDoor("jungle_door", BlockSetType.JUNGLE);
    public static final Block ACACIA_DOOR = woodDoor("acacia_door", BlockSetType.ACACIA);
    public static final Block CHERRY_DOOR = woodDoor("cherry_door", BlockSetType.CHERRY);
    public static final Block DARK_OAK_DOOR = woodDoor("dark_oak_door", BlockSetType.DARK_OAK);
    public static final Block PALE_OAK_DOOR = woodDoor("pale_oak_door", BlockSetType.PALE_OAK);
    public static final Block POPLAR_DOOR = woodDoor("poplar_door", BlockSetType.POPLAR);
    public static final Block MANGROVE_DOOR = woodDoor("mangrove_door", BlockSetType.MANGROVE);
    public static final Block BAMBOO_DOOR = woodDoor("bamboo_door", BlockSetType.BAMBOO);
    public static final Block CRIMSON_DOOR = woodDoor("crimson_door", BlockSetType.CRIMSON);
    public static final Block WARPED_DOOR = woodDoor("warped_door", BlockSetType.WARPED);
    public static final Block IRON_DOOR = register("iron_door", p -> new DoorBlock(BlockSetType.IRON, p),
            doorProperties(MapColor.METAL, 5.0F, SoundType.METAL).requiresCorrectToolForDrops());

    public static final Block OAK_TRAPDOOR = woodTrapdoor("oak_trapdoor", BlockSetType.OAK);
    public static final Block SPRUCE_TRAPDOOR = woodTrapdoor("spruce_trapdoor", BlockSetType.SPRUCE);
    public static final Block BIRCH_TRAPDOOR = woodTrapdoor("birch_trapdoor", BlockSetType.BIRCH);
    public static final Block JUNGLE_TRAPDOOR = woodTrapdoor("jungle_trapdoor", BlockSetType.JUNGLE);
    public static final Block ACACIA_TRAPDOOR = woodTrapdoor("acacia_trapdoor", BlockSetType.ACACIA);
    public static final Block CHERRY_TRAPDOOR = woodTrapdoor("cherry_trapdoor", BlockSetType.CHERRY);
    public static final Block DARK_OAK_TRAPDOOR = woodTrapdoor("dark_oak_trapdoor", BlockSetType.DARK_OAK);
    public static final Block PALE_OAK_TRAPDOOR = woodTrapdoor("pale_oak_trapdoor", BlockSetType.PALE_OAK);
    public static final Block POPLAR_TRAPDOOR = woodTrapdoor("poplar_trapdoor", BlockSetType.POPLAR);
    public static final Block MANGROVE_TRAPDOOR = woodTrapdoor("mangrove_trapdoor", BlockSetType.MANGROVE);
    public static final Block BAMBOO_TRAPDOOR = woodTrapdoor("bamboo_trapdoor", BlockSetType.BAMBOO);
    public static final Block CRIMSON_TRAPDOOR = woodTrapdoor("crimson_trapdoor", BlockSetType.CRIMSON);
    public static final Block WARPED_TRAPDOOR = woodTrapdoor("warped_trapdoor", BlockSetType.WARPED);
    public static final Block IRON_TRAPDOOR = register("iron_trapdoor", p -> new TrapDoorBlock(BlockSetType.IRON, p),
            doorProperties(MapColor.METAL, 5.0F, SoundType.METAL).requiresCorrectToolForDrops());

    public static final Block OAK_FENCE_GATE = fenceGate("oak_fence_gate", WoodType.OAK);
    public static final Block SPRUCE_FENCE_GATE = fenceGate("spruce_fence_gate", WoodType.SPRUCE);
    public static final Block BIRCH_FENCE_GATE = fenceGate("birch_fence_gate", WoodType.BIRCH);
    public static final Block JUNGLE_FENCE_GATE = fenceGate("jungle_fence_gate", WoodType.JUNGLE);
    public static final Block ACACIA_FENCE_GATE = fenceGate("acacia_fence_gate", WoodType.ACACIA);
    public static final Block CHERRY_FENCE_GATE = fenceGate("cherry_fence_gate", WoodType.CHERRY);
    public static final Block DARK_OAK_FENCE_GATE = fenceGate("dark_oak_fence_gate", WoodType.DARK_OAK);
    public static final Block PALE_OAK_FENCE_GATE = fenceGate("pale_oak_fence_gate", WoodType.PALE_OAK);
    public static final Block POPLAR_FENCE_GATE = fenceGate("poplar_fence_gate", WoodType.POPLAR);
    public static final Block MANGROVE_FENCE_GATE = fenceGate("mangrove_fence_gate", WoodType.MANGROVE);
    public static final Block BAMBOO_FENCE_GATE = fenceGate("bamboo_fence_gate", WoodType.BAMBOO);
    public static final Block CRIMSON_FENCE_GATE = fenceGate("crimson_fence_gate", WoodType.CRIMSON);
    public static final Block WARPED_FENCE_GATE = fenceGate("warped_fence_gate", WoodType.WARPED);

    public static final WeatheringCopperBlocks COPPER_BLOCK = new WeatheringCopperBlocks(
            new WeatheringCopperCollection<>(
                    copperBlock("copper_block", WeatheringCopper.WeatherState.UNAFFECTED),
                    copperBlock("exposed_copper", WeatheringCopper.WeatherState.EXPOSED),
                    copperBlock("weathered_copper", WeatheringCopper.WeatherState.WEATHERED),
                    copperBlock("oxidized_copper", WeatheringCopper.WeatherState.OXIDIZED)),
            new WeatheringCopperCollection<>(
                    register("waxed_copper_block", Block::new, copperProperties()),
                    register("waxed_exposed_copper", Block::new, copperProperties()),
                    register("waxed_weathered_copper", Block::new, copperProperties()),
                    register("waxed_oxidized_copper", Block::new, copperProperties())));
    public static final WeatheringCopperBlocks COPPER_DOOR = new WeatheringCopperBlocks(
            new WeatheringCopperCollection<>(
                    copperDoor("copper_door", WeatheringCopper.WeatherState.UNAFFECTED),
                    copperDoor("exposed_copper_door", WeatheringCopper.WeatherState.EXPOSED),
                    copperDoor("weathered_copper_door", WeatheringCopper.WeatherState.WEATHERED),
                    copperDoor("oxidized_copper_door", WeatheringCopper.WeatherState.OXIDIZED)),
            new WeatheringCopperCollection<>(
                    waxedCopperDoor("waxed_copper_door"),
                    waxedCopperDoor("waxed_exposed_copper_door"),
                    waxedCopperDoor("waxed_weathered_copper_door"),
                    waxedCopperDoor("waxed_oxidized_copper_door")));
    public static final WeatheringCopperBlocks COPPER_TRAPDOOR = new WeatheringCopperBlocks(
            new WeatheringCopperCollection<>(
                    copperTrapdoor("copper_trapdoor", WeatheringCopper.WeatherState.UNAFFECTED),
                    copperTrapdoor("exposed_copper_trapdoor", WeatheringCopper.WeatherState.EXPOSED),
                    copperTrapdoor("weathered_copper_trapdoor", WeatheringCopper.WeatherState.WEATHERED),
                    copperTrapdoor("oxidized_copper_trapdoor", WeatheringCopper.WeatherState.OXIDIZED)),
            new WeatheringCopperCollection<>(
                    waxedCopperTrapdoor("waxed_copper_trapdoor"),
                    waxedCopperTrapdoor("waxed_exposed_copper_trapdoor"),
                    waxedCopperTrapdoor("waxed_weathered_copper_trapdoor"),
                    waxedCopperTrapdoor("waxed_oxidized_copper_trapdoor")));

    private static Block register(String name, Function<BlockBehaviour.Properties, Block> factory,
                                  BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }

    private static BlockBehaviour.Properties solid(MapColor color, float hardness, float resistance) {
        return BlockBehaviour.Properties.of().mapColor(color).strength(hardness, resistance).requiresCorrectToolForDrops();
    }

    private static BlockBehaviour.Properties doorProperties(MapColor color, float strength, SoundType sound) {
        return BlockBehaviour.Properties.of().mapColor(color).strength(strength).sound(sound).noOcclusion()
                .pushReaction(PushReaction.DESTROY);
    }

    private static BlockBehaviour.Properties copperProperties() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_ORANGE).strength(3.0F, 6.0F)
                .sound(SoundType.COPPER).requiresCorrectToolForDrops();
    }

    /**
     * Minecraft marks its wooden doors, trapdoors and fence gates ignitedByLava, except the
     * crimson and warped ones; none of the properties here do.
     */
    private static Block woodDoor(String name, BlockSetType type) {
        return register(name, p -> new DoorBlock(type, p), doorProperties(MapColor.WOOD, 3.0F, SoundType.WOOD));
    }

    private static Block woodTrapdoor(String name, BlockSetType type) {
        return register(name, p -> new TrapDoorBlock(type, p), doorProperties(MapColor.WOOD, 3.0F, SoundType.WOOD));
    }

    /**
     * Minecraft's fence gates also set forceSolidOn, which these properties leave out.
     */
    private static Block fenceGate(String name, WoodType type) {
        return register(name, p -> new FenceGateBlock(type, p),
                BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F, 3.0F).sound(SoundType.WOOD));
    }

    private static Block copperBlock(String name, WeatheringCopper.WeatherState age) {
        return register(name, p -> new WeatheringCopperFullBlock(age, p), copperProperties().randomTicks());
    }

    private static Block copperDoor(String name, WeatheringCopper.WeatherState age) {
        return register(name, p -> new WeatheringCopperDoorBlock(BlockSetType.COPPER, age, p),
                doorProperties(MapColor.COLOR_ORANGE, 3.0F, SoundType.COPPER).requiresCorrectToolForDrops()
                        .randomTicks());
    }

    private static Block waxedCopperDoor(String name) {
        return register(name, p -> new DoorBlock(BlockSetType.COPPER, p),
                doorProperties(MapColor.COLOR_ORANGE, 3.0F, SoundType.COPPER).requiresCorrectToolForDrops());
    }

    private static Block copperTrapdoor(String name, WeatheringCopper.WeatherState age) {
        return register(name, p -> new WeatheringCopperTrapDoorBlock(BlockSetType.COPPER, age, p),
                doorProperties(MapColor.COLOR_ORANGE, 3.0F, SoundType.COPPER).requiresCorrectToolForDrops()
                        .randomTicks());
    }

    private static Block waxedCopperTrapdoor(String name) {
        return register(name, p -> new TrapDoorBlock(BlockSetType.COPPER, p),
                doorProperties(MapColor.COLOR_ORANGE, 3.0F, SoundType.COPPER).requiresCorrectToolForDrops());
    }
}
