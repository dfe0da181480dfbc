/*
 * Builds the blocks listed here and registers each one with the BLOCKS deferred register in
 * MdrRegistries, keeping a typed DeferredHolder for each in a public static final field. Each
 * field initializer calls a register helper while the class initializes, so entries are queued in
 * declaration order. The supplier that actually constructs each Block runs later, when the
 * deferred register fills the block registry. Most helpers take a descriptor enum constant, using
 * its registryName as the id and createProperties as the base Properties, then stamp a ResourceKey
 * from blockKey so the Properties carry the same id the holder is registered under.
 */
package dev.callazo.malisisdoorsreborn.registry;

import dev.callazo.malisisdoorsreborn.block.AccessCardReaderBlock;
import dev.callazo.malisisdoorsreborn.block.curtain.CurtainBlock;
import dev.callazo.malisisdoorsreborn.block.door.CentredRotatingDoorBlock;
import dev.callazo.malisisdoorsreborn.block.door.CentredSlidingDoorBlock;
import dev.callazo.malisisdoorsreborn.block.door.JailRotatingDoorBlock;
import dev.callazo.malisisdoorsreborn.block.door.JailSlidingDoorBlock;
import dev.callazo.malisisdoorsreborn.block.door.RotatingDoorBlock;
import dev.callazo.malisisdoorsreborn.block.door.SaloonDoorBlock;
import dev.callazo.malisisdoorsreborn.block.door.SlidingDoorBlock;
import dev.callazo.malisisdoorsreborn.block.door.big.BigDoorBlock;
import dev.callazo.malisisdoorsreborn.block.door.copper.WaxedCopperRotatingDoorBlock;
import dev.callazo.malisisdoorsreborn.block.door.copper.WeatheringCopperRotatingDoorBlock;
import dev.callazo.malisisdoorsreborn.block.door.large.CopperLargeDoorBlock;
import dev.callazo.malisisdoorsreborn.block.door.large.LargeDoorBlock;
import dev.callazo.malisisdoorsreborn.block.doorfactory.DoorFactoryBlock;
import dev.callazo.malisisdoorsreborn.block.fencegate.SwingingFenceGateBlock;
import dev.callazo.malisisdoorsreborn.block.forcefield.ForcefieldCellBlock;
import dev.callazo.malisisdoorsreborn.block.forcefield.ForcefieldPanelBlock;
import dev.callazo.malisisdoorsreborn.block.garagedoor.GarageDoorBlock;
import dev.callazo.malisisdoorsreborn.block.hatch.RustyHatchBlock;
import dev.callazo.malisisdoorsreborn.block.hitech.HiTechDoorBlock;
import dev.callazo.malisisdoorsreborn.block.ladder.RustyLadderBlock;
import dev.callazo.malisisdoorsreborn.block.trapdoor.RotatingTrapdoorBlock;
import dev.callazo.malisisdoorsreborn.block.trapdoor.SlidingTrapdoorBlock;
import dev.callazo.malisisdoorsreborn.block.trapdoor.copper.WaxedCopperRotatingTrapdoorBlock;
import dev.callazo.malisisdoorsreborn.block.trapdoor.copper.WeatheringCopperRotatingTrapdoorBlock;
import dev.callazo.malisisdoorsreborn.curtain.CurtainDescriptor;
import dev.callazo.malisisdoorsreborn.door.RotatingDoorDescriptor;
import dev.callazo.malisisdoorsreborn.door.SaloonDoorDescriptor;
import dev.callazo.malisisdoorsreborn.door.SlidingDoorDescriptor;
import dev.callazo.malisisdoorsreborn.door.big.BigDoorDescriptor;
import dev.callazo.malisisdoorsreborn.door.large.LargeDoorDescriptor;
import dev.callazo.malisisdoorsreborn.fencegate.SwingingFenceGateDescriptor;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmCargoDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmFireDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmQeContainmentDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmQeSlidingDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmRoundAirlockDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmSecureAccessDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmSlidingBlastDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmSlidingSealDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmVaultDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmVehicleDoorBlock;
import dev.callazo.malisisdoorsreborn.hbm.block.HbmWaterDoorBlock;
import dev.callazo.malisisdoorsreborn.trapdoor.RotatingTrapdoorDescriptor;
import dev.callazo.malisisdoorsreborn.trapdoor.SlidingTrapdoorDescriptor;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.WeatheringCopper.WeatherState;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Holds only static registration state. Static fields initialize top to bottom, so a field's
 * helper call queues its entry before the next field's does. A lambda that reads a later field
 * only sees it once that field has been assigned, which is why cross-links between blocks are
 * wrapped in suppliers rather than read directly.
 */
public final class MdrBlocks {
    /**
     * Sliding-door descriptors go through registerSlidingDoor. Its switch picks the concrete class
     * per constant, so this field's declared type SlidingDoorBlock may hold a subclass;
     * AIRLOCK_DOOR falls to the default branch and becomes a CentredSlidingDoorBlock.
     */
    public static final DeferredHolder<Block, SlidingDoorBlock> AIRLOCK_DOOR = registerSlidingDoor(SlidingDoorDescriptor.AIRLOCK_DOOR);
    public static final DeferredHolder<Block, SlidingDoorBlock> WOOD_SLIDING_DOOR = registerSlidingDoor(SlidingDoorDescriptor.WOOD_SLIDING_DOOR);
    public static final DeferredHolder<Block, SlidingDoorBlock> IRON_SLIDING_DOOR = registerSlidingDoor(SlidingDoorDescriptor.IRON_SLIDING_DOOR);
    public static final DeferredHolder<Block, SlidingDoorBlock> SHOJI_DOOR = registerSlidingDoor(SlidingDoorDescriptor.SHOJI_DOOR);
    /**
     * JAIL_DOOR is the only sliding descriptor matched by its own case, so this holder resolves to
     * a JailSlidingDoorBlock.
     */
    public static final DeferredHolder<Block, SlidingDoorBlock> JAIL_DOOR = registerSlidingDoor(SlidingDoorDescriptor.JAIL_DOOR);
    public static final DeferredHolder<Block, SlidingDoorBlock> BOSTWICK_GATE = registerSlidingDoor(SlidingDoorDescriptor.BOSTWICK_GATE);
    /**
     * JAIL_SWING_DOOR has its own case in registerRotatingDoor and becomes a
     * JailRotatingDoorBlock, while the field stays typed as RotatingDoorBlock.
     */
    public static final DeferredHolder<Block, RotatingDoorBlock> JAIL_SWING_DOOR = registerRotatingDoor(RotatingDoorDescriptor.JAIL_SWING_DOOR);
    /**
     * DUNGEON_DOOR is in the Centred case list of registerRotatingDoor, so it is built as a
     * CentredRotatingDoorBlock.
     */
    public static final DeferredHolder<Block, RotatingDoorBlock> DUNGEON_DOOR = registerRotatingDoor(RotatingDoorDescriptor.DUNGEON_DOOR);
    public static final DeferredHolder<Block, SlidingDoorBlock> LABORATORY_DOOR = registerSlidingDoor(SlidingDoorDescriptor.LABORATORY_DOOR);
    public static final DeferredHolder<Block, SlidingDoorBlock> FACTORY_DOOR = registerSlidingDoor(SlidingDoorDescriptor.FACTORY_DOOR);
    /**
     * CUSTOM_DOOR is matched explicitly and is the only sliding descriptor built as a plain
     * SlidingDoorBlock instead of a subclass.
     */
    public static final DeferredHolder<Block, SlidingDoorBlock> CUSTOM_DOOR = registerSlidingDoor(SlidingDoorDescriptor.CUSTOM_DOOR);
    /**
     * CUSTOM_ROTATING_DOOR is not named in any case of registerRotatingDoor, so it reaches the
     * default branch and is a plain RotatingDoorBlock.
     */
    public static final DeferredHolder<Block, RotatingDoorBlock> CUSTOM_ROTATING_DOOR = registerRotatingDoor(RotatingDoorDescriptor.CUSTOM_ROTATING_DOOR);
    public static final DeferredHolder<Block, SlidingDoorBlock> WOODEN_FRENCH_SLIDING_DOOR = registerSlidingDoor(SlidingDoorDescriptor.WOODEN_FRENCH_SLIDING_DOOR);
    public static final DeferredHolder<Block, SlidingDoorBlock> WOOD_ACCORDION_DOOR = registerSlidingDoor(SlidingDoorDescriptor.WOOD_ACCORDION_DOOR);
    /**
     * REINFORCED_DOOR is not in the Centred case list, unlike METAL_DOOR, OFFICE_DOOR and
     * BUNKER_DOOR below, so it takes the default branch and becomes a plain RotatingDoorBlock.
     */
    public static final DeferredHolder<Block, RotatingDoorBlock> REINFORCED_DOOR = registerRotatingDoor(RotatingDoorDescriptor.REINFORCED_DOOR);
    public static final DeferredHolder<Block, RotatingDoorBlock> METAL_DOOR = registerRotatingDoor(RotatingDoorDescriptor.METAL_DOOR);
    public static final DeferredHolder<Block, RotatingDoorBlock> OFFICE_DOOR = registerRotatingDoor(RotatingDoorDescriptor.OFFICE_DOOR);
    public static final DeferredHolder<Block, RotatingDoorBlock> BUNKER_DOOR = registerRotatingDoor(RotatingDoorDescriptor.BUNKER_DOOR);
    public static final DeferredHolder<Block, RotatingDoorBlock> TAVERN_DOOR = registerRotatingDoor(RotatingDoorDescriptor.TAVERN_DOOR);
    public static final DeferredHolder<Block, RotatingDoorBlock> TIMBER_DOOR = registerRotatingDoor(RotatingDoorDescriptor.TIMBER_DOOR);
    public static final DeferredHolder<Block, RotatingDoorBlock> DARK_TIMBER_DOOR = registerRotatingDoor(RotatingDoorDescriptor.DARK_TIMBER_DOOR);
    public static final DeferredHolder<Block, RotatingDoorBlock> LIGHT_TIMBER_DOOR = registerRotatingDoor(RotatingDoorDescriptor.LIGHT_TIMBER_DOOR);
    public static final DeferredHolder<Block, RotatingDoorBlock> PAINTED_TIMBER_DOOR = registerRotatingDoor(RotatingDoorDescriptor.PAINTED_TIMBER_DOOR);
    public static final DeferredHolder<Block, RotatingDoorBlock> WEATHERED_TIMBER_DOOR = registerRotatingDoor(RotatingDoorDescriptor.WEATHERED_TIMBER_DOOR);
    public static final DeferredHolder<Block, RotatingDoorBlock> WHITE_SECURITY_DOOR = registerRotatingDoor(RotatingDoorDescriptor.WHITE_SECURITY_DOOR);
    public static final DeferredHolder<Block, RotatingDoorBlock> BLUE_SECURITY_DOOR = registerRotatingDoor(RotatingDoorDescriptor.BLUE_SECURITY_DOOR);
    public static final DeferredHolder<Block, RotatingDoorBlock> RED_SECURITY_DOOR = registerRotatingDoor(RotatingDoorDescriptor.RED_SECURITY_DOOR);
    /**
     * Built directly from Properties rather than a descriptor. strength(4.0F, 6.0F) sets hardness
     * 4 and explosion resistance 6. requiresCorrectToolForDrops means it drops nothing unless
     * mined with the matching tool. noOcclusion keeps neighbouring faces from being culled against
     * it.
     */
    public static final DeferredHolder<Block, HiTechDoorBlock> HI_TECH_DOOR = registerBlock("hitech_door", () ->
        new HiTechDoorBlock(BlockBehaviour.Properties.of()
            .setId(blockKey("hitech_door"))
            .sound(SoundType.METAL)
            .strength(4.0F, 6.0F)
            .requiresCorrectToolForDrops()
            .noOcclusion()));
    /**
     * strength(2.0F) sets hardness and explosion resistance both to 2. noCollision gives the block
     * no collision box, so entities move through its space; noOcclusion keeps adjacent faces
     * rendered.
     */
    public static final DeferredHolder<Block, RustyLadderBlock> RUSTY_LADDER = registerBlock("rusty_ladder", () ->
        new RustyLadderBlock(BlockBehaviour.Properties.of()
            .setId(blockKey("rusty_ladder"))
            .sound(SoundType.LADDER)
            .strength(2.0F)
            .requiresCorrectToolForDrops()
            .noCollision()
            .noOcclusion()));
    /**
     * Explosion resistance 10000 is far above every other block in this class, while hardness 3
     * keeps it breakable by hand-held tools. Drops still require the correct tool.
     */
    public static final DeferredHolder<Block, RustyHatchBlock> RUSTY_HATCH = registerBlock("rusty_hatch", () ->
        new RustyHatchBlock(BlockBehaviour.Properties.of()
            .setId(blockKey("rusty_hatch"))
            .sound(SoundType.METAL)
            .strength(3.0F, 10000.0F)
            .requiresCorrectToolForDrops()
            .noOcclusion()));
    /**
     * Hardness and resistance are both 0.5 via the single-argument strength. MapColor.METAL sets
     * its colour on maps; it is one of only two blocks here that set a map colour.
     */
    public static final DeferredHolder<Block, AccessCardReaderBlock> ACCESS_CARD_READER = registerBlock("access_card_reader", () ->
        new AccessCardReaderBlock(BlockBehaviour.Properties.of()
            .setId(blockKey("access_card_reader"))
            .mapColor(MapColor.METAL)
            .sound(SoundType.METAL)
            .strength(0.5F)
            .requiresCorrectToolForDrops()
            .noOcclusion()));
    /**
     * Registered through registerSaloonDoor, which builds a SaloonDoorBlock from the descriptor's
     * own properties.
     */
    public static final DeferredHolder<Block, SaloonDoorBlock> SALOON_DOOR = registerSaloonDoor(SaloonDoorDescriptor.SALOON_DOOR);
    /**
     * Unlike most blocks here it omits requiresCorrectToolForDrops, so it drops when broken by any
     * means. It also omits noOcclusion, so neighbouring faces are culled against it as for a full
     * block. Hardness and resistance are both 0.4.
     */
    public static final DeferredHolder<Block, DoorFactoryBlock> DOOR_FACTORY = registerBlock("door_factory", () ->
        new DoorFactoryBlock(BlockBehaviour.Properties.of()
            .setId(blockKey("door_factory"))
            .sound(SoundType.METAL)
            .strength(0.4F, 0.4F)));

    /**
     * The wood-type rotating doors are not in any named case of registerRotatingDoor, so each
     * becomes a plain RotatingDoorBlock built from its descriptor.
     */
    public static final DeferredHolder<Block, RotatingDoorBlock> OAK_DOOR = registerRotatingDoor(RotatingDoorDescriptor.OAK_DOOR);
    public static final DeferredHolder<Block, RotatingDoorBlock> SPRUCE_DOOR = registerRotatingDoor(RotatingDoorDescriptor.SPRUCE_DOOR);
    public static final DeferredHolder<Block, RotatingDoorBlock> BIRCH_DOOR = registerRotatingDoor(RotatingDoorDescriptor.BIRCH_DOOR);
    public static final DeferredHolder<Block, RotatingDoorBlock> JUNGLE_DOOR = registerRotatingDoor(RotatingDoorDescriptor.JUNGLE_DOOR);
    public static final DeferredHolder<Block, RotatingDoorBlock> ACACIA_DOOR = registerRotatingDoor(RotatingDoorDescriptor.ACACIA_DOOR);
    public static final DeferredHolder<Block, RotatingDoorBlock> DARK_OAK_DOOR = registerRotatingDoor(RotatingDoorDescriptor.DARK_OAK_DOOR);
    public static final DeferredHolder<Block, RotatingDoorBlock> PALE_OAK_DOOR = registerRotatingDoor(RotatingDoorDescriptor.PALE_OAK_DOOR);
    public static final DeferredHolder<Block, RotatingDoorBlock> POPLAR_DOOR = registerRotatingDoor(RotatingDoorDescriptor.POPLAR_DOOR);
    public static final DeferredHolder<Block, RotatingDoorBlock> MANGROVE_DOOR = registerRotatingDoor(RotatingDoorDescriptor.MANGROVE_DOOR);
    public static final DeferredHolder<Block, RotatingDoorBlock> CHERRY_DOOR = registerRotatingDoor(RotatingDoorDescriptor.CHERRY_DOOR);
    public static final DeferredHolder<Block, RotatingDoorBlock> BAMBOO_DOOR = registerRotatingDoor(RotatingDoorDescriptor.BAMBOO_DOOR);
    public static final DeferredHolder<Block, RotatingDoorBlock> CRIMSON_DOOR = registerRotatingDoor(RotatingDoorDescriptor.CRIMSON_DOOR);
    public static final DeferredHolder<Block, RotatingDoorBlock> WARPED_DOOR = registerRotatingDoor(RotatingDoorDescriptor.WARPED_DOOR);
    /**
     * IRON_DOOR also takes the default branch. Any difference from the wooden doors comes only
     * from its descriptor's createProperties.
     */
    public static final DeferredHolder<Block, RotatingDoorBlock> IRON_DOOR = registerRotatingDoor(RotatingDoorDescriptor.IRON_DOOR);

    /**
     * First stage of the copper door weathering chain. The three suppliers are, in order: the next
     * stage (EXPOSED_COPPER_DOOR), the previous stage (null, since nothing precedes the unaffected
     * state), and the waxed counterpart. Each reads its field through MdrBlocks, because a
     * simple-name reference to a field declared later is a compile-time illegal forward reference,
     * while the qualified form is allowed. DeferredHolder.get only resolves after registration
     * binds the holder, so these suppliers must not be called during construction.
     */
    public static final DeferredHolder<Block, WeatheringCopperRotatingDoorBlock> COPPER_DOOR =
        registerWeatheringCopperDoor(RotatingDoorDescriptor.COPPER_DOOR, WeatherState.UNAFFECTED, () -> MdrBlocks.EXPOSED_COPPER_DOOR.get(), null, () -> MdrBlocks.WAXED_COPPER_DOOR.get());
    /**
     * Middle of the chain: next is WEATHERED_COPPER_DOOR, previous points back to COPPER_DOOR, and
     * waxing maps to WAXED_EXPOSED_COPPER_DOOR. The next and previous links mirror each other
     * across neighbouring stages.
     */
    public static final DeferredHolder<Block, WeatheringCopperRotatingDoorBlock> EXPOSED_COPPER_DOOR =
        registerWeatheringCopperDoor(RotatingDoorDescriptor.EXPOSED_COPPER_DOOR, WeatherState.EXPOSED, () -> MdrBlocks.WEATHERED_COPPER_DOOR.get(), () -> MdrBlocks.COPPER_DOOR.get(), () -> MdrBlocks.WAXED_EXPOSED_COPPER_DOOR.get());
    /**
     * Next is OXIDIZED_COPPER_DOOR, previous is EXPOSED_COPPER_DOOR, waxed is
     * WAXED_WEATHERED_COPPER_DOOR.
     */
    public static final DeferredHolder<Block, WeatheringCopperRotatingDoorBlock> WEATHERED_COPPER_DOOR =
        registerWeatheringCopperDoor(RotatingDoorDescriptor.WEATHERED_COPPER_DOOR, WeatherState.WEATHERED, () -> MdrBlocks.OXIDIZED_COPPER_DOOR.get(), () -> MdrBlocks.EXPOSED_COPPER_DOOR.get(), () -> MdrBlocks.WAXED_WEATHERED_COPPER_DOOR.get());
    /**
     * Final stage: next is null because the chain ends here, previous is WEATHERED_COPPER_DOOR. It
     * still goes through registerWeatheringCopperDoor, which adds randomTicks for every stage
     * including this one.
     */
    public static final DeferredHolder<Block, WeatheringCopperRotatingDoorBlock> OXIDIZED_COPPER_DOOR =
        registerWeatheringCopperDoor(RotatingDoorDescriptor.OXIDIZED_COPPER_DOOR, WeatherState.OXIDIZED, null, () -> MdrBlocks.WEATHERED_COPPER_DOOR.get(), () -> MdrBlocks.WAXED_OXIDIZED_COPPER_DOOR.get());
    /**
     * Waxed doors carry only a supplier for their unwaxed counterpart and are built without
     * randomTicks. Each waxed field points at the stage whose own waxed supplier points back here;
     * for example, COPPER_DOOR maps to WAXED_COPPER_DOOR and this maps back to COPPER_DOOR.
     */
    public static final DeferredHolder<Block, WaxedCopperRotatingDoorBlock> WAXED_COPPER_DOOR =
        registerWaxedCopperDoor(RotatingDoorDescriptor.WAXED_COPPER_DOOR, () -> MdrBlocks.COPPER_DOOR.get());
    public static final DeferredHolder<Block, WaxedCopperRotatingDoorBlock> WAXED_EXPOSED_COPPER_DOOR =
        registerWaxedCopperDoor(RotatingDoorDescriptor.WAXED_EXPOSED_COPPER_DOOR, () -> MdrBlocks.EXPOSED_COPPER_DOOR.get());
    public static final DeferredHolder<Block, WaxedCopperRotatingDoorBlock> WAXED_WEATHERED_COPPER_DOOR =
        registerWaxedCopperDoor(RotatingDoorDescriptor.WAXED_WEATHERED_COPPER_DOOR, () -> MdrBlocks.WEATHERED_COPPER_DOOR.get());
    /**
     * Closes the pairing: OXIDIZED_COPPER_DOOR's waxed supplier and this unwaxed supplier name
     * each other.
     */
    public static final DeferredHolder<Block, WaxedCopperRotatingDoorBlock> WAXED_OXIDIZED_COPPER_DOOR =
        registerWaxedCopperDoor(RotatingDoorDescriptor.WAXED_OXIDIZED_COPPER_DOOR, () -> MdrBlocks.OXIDIZED_COPPER_DOOR.get());
    /**
     * CAMO_DOOR and FORCEFIELD_DOOR are absent from the named cases of registerRotatingDoor, so
     * both are plain RotatingDoorBlock instances.
     */
    public static final DeferredHolder<Block, RotatingDoorBlock> CAMO_DOOR = registerRotatingDoor(RotatingDoorDescriptor.CAMO_DOOR);
    public static final DeferredHolder<Block, RotatingDoorBlock> FORCEFIELD_DOOR = registerRotatingDoor(RotatingDoorDescriptor.FORCEFIELD_DOOR);
    /**
     * Garage doors have no descriptor. registerGarageDoor takes the registry id and two texture
     * names, turning each name into an Identifier under block/garage/ via garageTexture.
     */
    public static final DeferredHolder<Block, GarageDoorBlock> GARAGE_DOOR =
        registerGarageDoor("garage_door", "garage_door", "garage_door_top");
    /**
     * The id and texture names differ in word order. This registers as dark_garage_door with panel
     * texture malisisdoorsreborn:block/garage/garage_door_dark and top texture
     * malisisdoorsreborn:block/garage/garage_door_dark_top.
     */
    public static final DeferredHolder<Block, GarageDoorBlock> DARK_GARAGE_DOOR =
        registerGarageDoor("dark_garage_door", "garage_door_dark", "garage_door_dark_top");
    public static final DeferredHolder<Block, GarageDoorBlock> LIGHT_METAL_GARAGE_DOOR =
        registerGarageDoor("light_metal_garage_door", "garage_door_metal_light", "garage_door_metal_light_top");
    public static final DeferredHolder<Block, GarageDoorBlock> DARK_METAL_GARAGE_DOOR =
        registerGarageDoor("dark_metal_garage_door", "garage_door_metal_dark", "garage_door_metal_dark_top");
    public static final DeferredHolder<Block, GarageDoorBlock> OAK_GARAGE_DOOR =
        registerGarageDoor("oak_garage_door", "garage_door_oak", "garage_door_oak_top");
    /**
     * Uses glass sound, hardness 1 and resistance 6. There is no requiresCorrectToolForDrops, so
     * it drops however it is broken.
     */
    public static final DeferredHolder<Block, ForcefieldPanelBlock> FORCEFIELD_PANEL = registerBlock("forcefield_panel", () ->
        new ForcefieldPanelBlock(BlockBehaviour.Properties.of()
            .setId(blockKey("forcefield_panel"))
            .sound(SoundType.GLASS)
            .strength(1.0F, 6.0F)
            .noOcclusion()));
    /**
     * Same setup as the panel but with hardness 0.5, so it breaks faster at the same explosion
     * resistance.
     */
    public static final DeferredHolder<Block, ForcefieldCellBlock> FORCEFIELD_CELL = registerBlock("forcefield_cell", () ->
        new ForcefieldCellBlock(BlockBehaviour.Properties.of()
            .setId(blockKey("forcefield_cell"))
            .sound(SoundType.GLASS)
            .strength(0.5F, 6.0F)
            .noOcclusion()));
    /**
     * One curtain per CurtainDescriptor constant. Each takes its id and Properties from the
     * descriptor through registerCurtain.
     */
    public static final DeferredHolder<Block, CurtainBlock> WHITE_CURTAIN = registerCurtain(CurtainDescriptor.WHITE);
    public static final DeferredHolder<Block, CurtainBlock> ORANGE_CURTAIN = registerCurtain(CurtainDescriptor.ORANGE);
    public static final DeferredHolder<Block, CurtainBlock> MAGENTA_CURTAIN = registerCurtain(CurtainDescriptor.MAGENTA);
    public static final DeferredHolder<Block, CurtainBlock> LIGHT_BLUE_CURTAIN = registerCurtain(CurtainDescriptor.LIGHT_BLUE);
    public static final DeferredHolder<Block, CurtainBlock> YELLOW_CURTAIN = registerCurtain(CurtainDescriptor.YELLOW);
    public static final DeferredHolder<Block, CurtainBlock> LIME_CURTAIN = registerCurtain(CurtainDescriptor.LIME);
    public static final DeferredHolder<Block, CurtainBlock> PINK_CURTAIN = registerCurtain(CurtainDescriptor.PINK);
    public static final DeferredHolder<Block, CurtainBlock> GRAY_CURTAIN = registerCurtain(CurtainDescriptor.GRAY);
    public static final DeferredHolder<Block, CurtainBlock> LIGHT_GRAY_CURTAIN = registerCurtain(CurtainDescriptor.LIGHT_GRAY);
    public static final DeferredHolder<Block, CurtainBlock> CYAN_CURTAIN = registerCurtain(CurtainDescriptor.CYAN);
    public static final DeferredHolder<Block, CurtainBlock> PURPLE_CURTAIN = registerCurtain(CurtainDescriptor.PURPLE);
    public static final DeferredHolder<Block, CurtainBlock> BLUE_CURTAIN = registerCurtain(CurtainDescriptor.BLUE);
    public static final DeferredHolder<Block, CurtainBlock> BROWN_CURTAIN = registerCurtain(CurtainDescriptor.BROWN);
    public static final DeferredHolder<Block, CurtainBlock> GREEN_CURTAIN = registerCurtain(CurtainDescriptor.GREEN);
    public static final DeferredHolder<Block, CurtainBlock> RED_CURTAIN = registerCurtain(CurtainDescriptor.RED);
    public static final DeferredHolder<Block, CurtainBlock> BLACK_CURTAIN = registerCurtain(CurtainDescriptor.BLACK);
    /**
     * Non-copper large double doors all go through registerLargeDoor, which builds a plain
     * LargeDoorBlock with no subtype switch.
     */
    public static final DeferredHolder<Block, LargeDoorBlock> LARGE_OAK_DOUBLE_DOOR = registerLargeDoor(LargeDoorDescriptor.LARGE_OAK_DOUBLE_DOOR);
    public static final DeferredHolder<Block, LargeDoorBlock> LARGE_SPRUCE_DOUBLE_DOOR = registerLargeDoor(LargeDoorDescriptor.LARGE_SPRUCE_DOUBLE_DOOR);
    public static final DeferredHolder<Block, LargeDoorBlock> LARGE_BIRCH_DOUBLE_DOOR = registerLargeDoor(LargeDoorDescriptor.LARGE_BIRCH_DOUBLE_DOOR);
    public static final DeferredHolder<Block, LargeDoorBlock> LARGE_JUNGLE_DOUBLE_DOOR = registerLargeDoor(LargeDoorDescriptor.LARGE_JUNGLE_DOUBLE_DOOR);
    public static final DeferredHolder<Block, LargeDoorBlock> LARGE_ACACIA_DOUBLE_DOOR = registerLargeDoor(LargeDoorDescriptor.LARGE_ACACIA_DOUBLE_DOOR);
    public static final DeferredHolder<Block, LargeDoorBlock> LARGE_DARK_OAK_DOUBLE_DOOR = registerLargeDoor(LargeDoorDescriptor.LARGE_DARK_OAK_DOUBLE_DOOR);
    public static final DeferredHolder<Block, LargeDoorBlock> LARGE_PALE_OAK_DOUBLE_DOOR = registerLargeDoor(LargeDoorDescriptor.LARGE_PALE_OAK_DOUBLE_DOOR);
    public static final DeferredHolder<Block, LargeDoorBlock> LARGE_POPLAR_DOUBLE_DOOR = registerLargeDoor(LargeDoorDescriptor.LARGE_POPLAR_DOUBLE_DOOR);
    public static final DeferredHolder<Block, LargeDoorBlock> LARGE_MANGROVE_DOUBLE_DOOR = registerLargeDoor(LargeDoorDescriptor.LARGE_MANGROVE_DOUBLE_DOOR);
    public static final DeferredHolder<Block, LargeDoorBlock> LARGE_CHERRY_DOUBLE_DOOR = registerLargeDoor(LargeDoorDescriptor.LARGE_CHERRY_DOUBLE_DOOR);
    public static final DeferredHolder<Block, LargeDoorBlock> LARGE_BAMBOO_DOUBLE_DOOR = registerLargeDoor(LargeDoorDescriptor.LARGE_BAMBOO_DOUBLE_DOOR);
    public static final DeferredHolder<Block, LargeDoorBlock> LARGE_CRIMSON_DOUBLE_DOOR = registerLargeDoor(LargeDoorDescriptor.LARGE_CRIMSON_DOUBLE_DOOR);
    public static final DeferredHolder<Block, LargeDoorBlock> LARGE_WARPED_DOUBLE_DOOR = registerLargeDoor(LargeDoorDescriptor.LARGE_WARPED_DOUBLE_DOOR);

    /**
     * Large copper doors are built inline instead of through a helper, because
     * CopperLargeDoorBlock takes a descriptor, a WeatherState, a waxed flag, three suppliers and
     * the Properties. For unwaxed stages the suppliers are next stage, previous stage and waxed
     * counterpart, matching the small copper doors. The registry id string is written out here and
     * also read from registryName for the key, so both must stay the same text.
     */
    public static final DeferredHolder<Block, CopperLargeDoorBlock> LARGE_COPPER_DOUBLE_DOOR = registerBlock("large_copper_double_door", () ->
        new CopperLargeDoorBlock(LargeDoorDescriptor.LARGE_COPPER_DOUBLE_DOOR, WeatherState.UNAFFECTED, false, () -> MdrBlocks.LARGE_EXPOSED_COPPER_DOUBLE_DOOR.get(), null, () -> MdrBlocks.LARGE_WAXED_COPPER_DOUBLE_DOOR.get(),
            LargeDoorDescriptor.LARGE_COPPER_DOUBLE_DOOR.createProperties().setId(blockKey(LargeDoorDescriptor.LARGE_COPPER_DOUBLE_DOOR.registryName())).randomTicks()));
    /**
     * Next is the weathered large door, previous is the unaffected one, and waxed is the waxed
     * exposed one. randomTicks is added to the descriptor's properties, as for the stages before
     * oxidized.
     */
    public static final DeferredHolder<Block, CopperLargeDoorBlock> LARGE_EXPOSED_COPPER_DOUBLE_DOOR = registerBlock("large_exposed_copper_double_door", () ->
        new CopperLargeDoorBlock(LargeDoorDescriptor.LARGE_EXPOSED_COPPER_DOUBLE_DOOR, WeatherState.EXPOSED, false, () -> MdrBlocks.LARGE_WEATHERED_COPPER_DOUBLE_DOOR.get(), () -> MdrBlocks.LARGE_COPPER_DOUBLE_DOOR.get(), () -> MdrBlocks.LARGE_WAXED_EXPOSED_COPPER_DOUBLE_DOOR.get(),
            LargeDoorDescriptor.LARGE_EXPOSED_COPPER_DOUBLE_DOOR.createProperties().setId(blockKey(LargeDoorDescriptor.LARGE_EXPOSED_COPPER_DOUBLE_DOOR.registryName())).randomTicks()));
    public static final DeferredHolder<Block, CopperLargeDoorBlock> LARGE_WEATHERED_COPPER_DOUBLE_DOOR = registerBlock("large_weathered_copper_double_door", () ->
        new CopperLargeDoorBlock(LargeDoorDescriptor.LARGE_WEATHERED_COPPER_DOUBLE_DOOR, WeatherState.WEATHERED, false, () -> MdrBlocks.LARGE_OXIDIZED_COPPER_DOUBLE_DOOR.get(), () -> MdrBlocks.LARGE_EXPOSED_COPPER_DOUBLE_DOOR.get(), () -> MdrBlocks.LARGE_WAXED_WEATHERED_COPPER_DOUBLE_DOOR.get(),
            LargeDoorDescriptor.LARGE_WEATHERED_COPPER_DOUBLE_DOOR.createProperties().setId(blockKey(LargeDoorDescriptor.LARGE_WEATHERED_COPPER_DOUBLE_DOOR.registryName())).randomTicks()));
    /**
     * The oxidized large door passes null for next and, unlike the three earlier
     * unaffected-to-weathered stages, is built without randomTicks.
     */
    public static final DeferredHolder<Block, CopperLargeDoorBlock> LARGE_OXIDIZED_COPPER_DOUBLE_DOOR = registerBlock("large_oxidized_copper_double_door", () ->
        new CopperLargeDoorBlock(LargeDoorDescriptor.LARGE_OXIDIZED_COPPER_DOUBLE_DOOR, WeatherState.OXIDIZED, false, null, () -> MdrBlocks.LARGE_WEATHERED_COPPER_DOUBLE_DOOR.get(), () -> MdrBlocks.LARGE_WAXED_OXIDIZED_COPPER_DOUBLE_DOOR.get(),
            LargeDoorDescriptor.LARGE_OXIDIZED_COPPER_DOUBLE_DOOR.createProperties().setId(blockKey(LargeDoorDescriptor.LARGE_OXIDIZED_COPPER_DOUBLE_DOOR.registryName()))));
    /**
     * Waxed large doors pass true for the waxed flag and null in the first and third supplier
     * slots. The unwaxed counterpart goes in the second slot, which the weathering stages use for
     * their previous stage. None of the four waxed large doors adds randomTicks.
     */
    public static final DeferredHolder<Block, CopperLargeDoorBlock> LARGE_WAXED_COPPER_DOUBLE_DOOR = registerBlock("large_waxed_copper_double_door", () ->
        new CopperLargeDoorBlock(LargeDoorDescriptor.LARGE_WAXED_COPPER_DOUBLE_DOOR, WeatherState.UNAFFECTED, true, null, () -> MdrBlocks.LARGE_COPPER_DOUBLE_DOOR.get(), null,
            LargeDoorDescriptor.LARGE_WAXED_COPPER_DOUBLE_DOOR.createProperties().setId(blockKey(LargeDoorDescriptor.LARGE_WAXED_COPPER_DOUBLE_DOOR.registryName()))));
    public static final DeferredHolder<Block, CopperLargeDoorBlock> LARGE_WAXED_EXPOSED_COPPER_DOUBLE_DOOR = registerBlock("large_waxed_exposed_copper_double_door", () ->
        new CopperLargeDoorBlock(LargeDoorDescriptor.LARGE_WAXED_EXPOSED_COPPER_DOUBLE_DOOR, WeatherState.EXPOSED, true, null, () -> MdrBlocks.LARGE_EXPOSED_COPPER_DOUBLE_DOOR.get(), null,
            LargeDoorDescriptor.LARGE_WAXED_EXPOSED_COPPER_DOUBLE_DOOR.createProperties().setId(blockKey(LargeDoorDescriptor.LARGE_WAXED_EXPOSED_COPPER_DOUBLE_DOOR.registryName()))));
    public static final DeferredHolder<Block, CopperLargeDoorBlock> LARGE_WAXED_WEATHERED_COPPER_DOUBLE_DOOR = registerBlock("large_waxed_weathered_copper_double_door", () ->
        new CopperLargeDoorBlock(LargeDoorDescriptor.LARGE_WAXED_WEATHERED_COPPER_DOUBLE_DOOR, WeatherState.WEATHERED, true, null, () -> MdrBlocks.LARGE_WEATHERED_COPPER_DOUBLE_DOOR.get(), null,
            LargeDoorDescriptor.LARGE_WAXED_WEATHERED_COPPER_DOUBLE_DOOR.createProperties().setId(blockKey(LargeDoorDescriptor.LARGE_WAXED_WEATHERED_COPPER_DOUBLE_DOOR.registryName()))));
    public static final DeferredHolder<Block, CopperLargeDoorBlock> LARGE_WAXED_OXIDIZED_COPPER_DOUBLE_DOOR = registerBlock("large_waxed_oxidized_copper_double_door", () ->
        new CopperLargeDoorBlock(LargeDoorDescriptor.LARGE_WAXED_OXIDIZED_COPPER_DOUBLE_DOOR, WeatherState.OXIDIZED, true, null, () -> MdrBlocks.LARGE_OXIDIZED_COPPER_DOUBLE_DOOR.get(), null,
            LargeDoorDescriptor.LARGE_WAXED_OXIDIZED_COPPER_DOUBLE_DOOR.createProperties().setId(blockKey(LargeDoorDescriptor.LARGE_WAXED_OXIDIZED_COPPER_DOUBLE_DOOR.registryName()))));
    /**
     * Iron and rusty large doors are plain LargeDoorBlock instances; only their descriptors
     * distinguish them.
     */
    public static final DeferredHolder<Block, LargeDoorBlock> LARGE_IRON_DOUBLE_DOOR = registerLargeDoor(LargeDoorDescriptor.LARGE_IRON_DOUBLE_DOOR);
    public static final DeferredHolder<Block, LargeDoorBlock> LARGE_RUSTY_DOUBLE_DOOR = registerLargeDoor(LargeDoorDescriptor.LARGE_RUSTY_DOUBLE_DOOR);
    /**
     * Big doors use registerBigDoor, which passes the descriptor and its properties to
     * BigDoorBlock unchanged apart from the id.
     */
    public static final DeferredHolder<Block, BigDoorBlock> CARRIAGE_DOOR = registerBigDoor(BigDoorDescriptor.CARRIAGE_DOOR);
    public static final DeferredHolder<Block, BigDoorBlock> MEDIEVAL_DOOR = registerBigDoor(BigDoorDescriptor.MEDIEVAL_DOOR);
    /**
     * Sliding trapdoors share one helper with no per-constant switch, so each is a plain
     * SlidingTrapdoorBlock.
     */
    public static final DeferredHolder<Block, SlidingTrapdoorBlock> AIRLOCK_TRAPDOOR = registerSlidingTrapdoor(SlidingTrapdoorDescriptor.AIRLOCK_TRAPDOOR);
    public static final DeferredHolder<Block, SlidingTrapdoorBlock> WOOD_SLIDING_TRAPDOOR = registerSlidingTrapdoor(SlidingTrapdoorDescriptor.WOOD_SLIDING_TRAPDOOR);
    public static final DeferredHolder<Block, SlidingTrapdoorBlock> IRON_SLIDING_TRAPDOOR = registerSlidingTrapdoor(SlidingTrapdoorDescriptor.IRON_SLIDING_TRAPDOOR);
    /**
     * DUNGEON_TRAPDOOR sits among the sliding trapdoors in declaration order but is a rotating
     * one, built from RotatingTrapdoorDescriptor.
     */
    public static final DeferredHolder<Block, RotatingTrapdoorBlock> DUNGEON_TRAPDOOR = registerRotatingTrapdoor(RotatingTrapdoorDescriptor.DUNGEON_TRAPDOOR);
    public static final DeferredHolder<Block, SlidingTrapdoorBlock> SLIDING_TRAPDOOR = registerSlidingTrapdoor(SlidingTrapdoorDescriptor.SLIDING_TRAPDOOR);
    /**
     * Wood, iron and camo rotating trapdoors use registerRotatingTrapdoor, which builds a plain
     * RotatingTrapdoorBlock without randomTicks.
     */
    public static final DeferredHolder<Block, RotatingTrapdoorBlock> OAK_TRAPDOOR = registerRotatingTrapdoor(RotatingTrapdoorDescriptor.OAK_TRAPDOOR);
    public static final DeferredHolder<Block, RotatingTrapdoorBlock> SPRUCE_TRAPDOOR = registerRotatingTrapdoor(RotatingTrapdoorDescriptor.SPRUCE_TRAPDOOR);
    public static final DeferredHolder<Block, RotatingTrapdoorBlock> BIRCH_TRAPDOOR = registerRotatingTrapdoor(RotatingTrapdoorDescriptor.BIRCH_TRAPDOOR);
    public static final DeferredHolder<Block, RotatingTrapdoorBlock> JUNGLE_TRAPDOOR = registerRotatingTrapdoor(RotatingTrapdoorDescriptor.JUNGLE_TRAPDOOR);
    public static final DeferredHolder<Block, RotatingTrapdoorBlock> ACACIA_TRAPDOOR = registerRotatingTrapdoor(RotatingTrapdoorDescriptor.ACACIA_TRAPDOOR);
    public static final DeferredHolder<Block, RotatingTrapdoorBlock> DARK_OAK_TRAPDOOR = registerRotatingTrapdoor(RotatingTrapdoorDescriptor.DARK_OAK_TRAPDOOR);
    public static final DeferredHolder<Block, RotatingTrapdoorBlock> MANGROVE_TRAPDOOR = registerRotatingTrapdoor(RotatingTrapdoorDescriptor.MANGROVE_TRAPDOOR);
    public static final DeferredHolder<Block, RotatingTrapdoorBlock> CHERRY_TRAPDOOR = registerRotatingTrapdoor(RotatingTrapdoorDescriptor.CHERRY_TRAPDOOR);
    public static final DeferredHolder<Block, RotatingTrapdoorBlock> PALE_OAK_TRAPDOOR = registerRotatingTrapdoor(RotatingTrapdoorDescriptor.PALE_OAK_TRAPDOOR);
    public static final DeferredHolder<Block, RotatingTrapdoorBlock> POPLAR_TRAPDOOR = registerRotatingTrapdoor(RotatingTrapdoorDescriptor.POPLAR_TRAPDOOR);
    public static final DeferredHolder<Block, RotatingTrapdoorBlock> BAMBOO_TRAPDOOR = registerRotatingTrapdoor(RotatingTrapdoorDescriptor.BAMBOO_TRAPDOOR);
    public static final DeferredHolder<Block, RotatingTrapdoorBlock> CRIMSON_TRAPDOOR = registerRotatingTrapdoor(RotatingTrapdoorDescriptor.CRIMSON_TRAPDOOR);
    public static final DeferredHolder<Block, RotatingTrapdoorBlock> WARPED_TRAPDOOR = registerRotatingTrapdoor(RotatingTrapdoorDescriptor.WARPED_TRAPDOOR);
    public static final DeferredHolder<Block, RotatingTrapdoorBlock> IRON_TRAPDOOR = registerRotatingTrapdoor(RotatingTrapdoorDescriptor.IRON_TRAPDOOR);
    /**
     * Copper trapdoors mirror the copper door chain. Suppliers are next stage, previous stage and
     * waxed counterpart, with null at the two ends, and each stage gets randomTicks from
     * registerWeatheringCopperTrapdoor.
     */
    public static final DeferredHolder<Block, WeatheringCopperRotatingTrapdoorBlock> COPPER_TRAPDOOR =
        registerWeatheringCopperTrapdoor(RotatingTrapdoorDescriptor.COPPER_TRAPDOOR, WeatherState.UNAFFECTED, () -> MdrBlocks.EXPOSED_COPPER_TRAPDOOR.get(), null, () -> MdrBlocks.WAXED_COPPER_TRAPDOOR.get());
    public static final DeferredHolder<Block, WeatheringCopperRotatingTrapdoorBlock> EXPOSED_COPPER_TRAPDOOR =
        registerWeatheringCopperTrapdoor(RotatingTrapdoorDescriptor.EXPOSED_COPPER_TRAPDOOR, WeatherState.EXPOSED, () -> MdrBlocks.WEATHERED_COPPER_TRAPDOOR.get(), () -> MdrBlocks.COPPER_TRAPDOOR.get(), () -> MdrBlocks.WAXED_EXPOSED_COPPER_TRAPDOOR.get());
    public static final DeferredHolder<Block, WeatheringCopperRotatingTrapdoorBlock> WEATHERED_COPPER_TRAPDOOR =
        registerWeatheringCopperTrapdoor(RotatingTrapdoorDescriptor.WEATHERED_COPPER_TRAPDOOR, WeatherState.WEATHERED, () -> MdrBlocks.OXIDIZED_COPPER_TRAPDOOR.get(), () -> MdrBlocks.EXPOSED_COPPER_TRAPDOOR.get(), () -> MdrBlocks.WAXED_WEATHERED_COPPER_TRAPDOOR.get());
    /**
     * The chain ends here with a null next supplier, while previous points to
     * WEATHERED_COPPER_TRAPDOOR.
     */
    public static final DeferredHolder<Block, WeatheringCopperRotatingTrapdoorBlock> OXIDIZED_COPPER_TRAPDOOR =
        registerWeatheringCopperTrapdoor(RotatingTrapdoorDescriptor.OXIDIZED_COPPER_TRAPDOOR, WeatherState.OXIDIZED, null, () -> MdrBlocks.WEATHERED_COPPER_TRAPDOOR.get(), () -> MdrBlocks.WAXED_OXIDIZED_COPPER_TRAPDOOR.get());
    /**
     * Each waxed trapdoor points to the unwaxed stage whose waxed supplier names it, so waxing and
     * unwaxing map one-to-one between the two groups of four.
     */
    public static final DeferredHolder<Block, WaxedCopperRotatingTrapdoorBlock> WAXED_COPPER_TRAPDOOR =
        registerWaxedCopperTrapdoor(RotatingTrapdoorDescriptor.WAXED_COPPER_TRAPDOOR, () -> MdrBlocks.COPPER_TRAPDOOR.get());
    public static final DeferredHolder<Block, WaxedCopperRotatingTrapdoorBlock> WAXED_EXPOSED_COPPER_TRAPDOOR =
        registerWaxedCopperTrapdoor(RotatingTrapdoorDescriptor.WAXED_EXPOSED_COPPER_TRAPDOOR, () -> MdrBlocks.EXPOSED_COPPER_TRAPDOOR.get());
    public static final DeferredHolder<Block, WaxedCopperRotatingTrapdoorBlock> WAXED_WEATHERED_COPPER_TRAPDOOR =
        registerWaxedCopperTrapdoor(RotatingTrapdoorDescriptor.WAXED_WEATHERED_COPPER_TRAPDOOR, () -> MdrBlocks.WEATHERED_COPPER_TRAPDOOR.get());
    public static final DeferredHolder<Block, WaxedCopperRotatingTrapdoorBlock> WAXED_OXIDIZED_COPPER_TRAPDOOR =
        registerWaxedCopperTrapdoor(RotatingTrapdoorDescriptor.WAXED_OXIDIZED_COPPER_TRAPDOOR, () -> MdrBlocks.OXIDIZED_COPPER_TRAPDOOR.get());
    /**
     * CAMO_TRAPDOOR uses the plain rotating helper, so it gets no weathering links or random
     * ticks.
     */
    public static final DeferredHolder<Block, RotatingTrapdoorBlock> CAMO_TRAPDOOR = registerRotatingTrapdoor(RotatingTrapdoorDescriptor.CAMO_TRAPDOOR);

    /**
     * Fence gates come from SwingingFenceGateDescriptor through registerSwingingFenceGate, one
     * SwingingFenceGateBlock per constant.
     */
    public static final DeferredHolder<Block, SwingingFenceGateBlock> OAK_FENCE_GATE = registerSwingingFenceGate(SwingingFenceGateDescriptor.OAK_FENCE_GATE);
    public static final DeferredHolder<Block, SwingingFenceGateBlock> SPRUCE_FENCE_GATE = registerSwingingFenceGate(SwingingFenceGateDescriptor.SPRUCE_FENCE_GATE);
    public static final DeferredHolder<Block, SwingingFenceGateBlock> BIRCH_FENCE_GATE = registerSwingingFenceGate(SwingingFenceGateDescriptor.BIRCH_FENCE_GATE);
    public static final DeferredHolder<Block, SwingingFenceGateBlock> JUNGLE_FENCE_GATE = registerSwingingFenceGate(SwingingFenceGateDescriptor.JUNGLE_FENCE_GATE);
    public static final DeferredHolder<Block, SwingingFenceGateBlock> ACACIA_FENCE_GATE = registerSwingingFenceGate(SwingingFenceGateDescriptor.ACACIA_FENCE_GATE);
    public static final DeferredHolder<Block, SwingingFenceGateBlock> DARK_OAK_FENCE_GATE = registerSwingingFenceGate(SwingingFenceGateDescriptor.DARK_OAK_FENCE_GATE);
    public static final DeferredHolder<Block, SwingingFenceGateBlock> MANGROVE_FENCE_GATE = registerSwingingFenceGate(SwingingFenceGateDescriptor.MANGROVE_FENCE_GATE);
    public static final DeferredHolder<Block, SwingingFenceGateBlock> CHERRY_FENCE_GATE = registerSwingingFenceGate(SwingingFenceGateDescriptor.CHERRY_FENCE_GATE);
    public static final DeferredHolder<Block, SwingingFenceGateBlock> PALE_OAK_FENCE_GATE = registerSwingingFenceGate(SwingingFenceGateDescriptor.PALE_OAK_FENCE_GATE);
    public static final DeferredHolder<Block, SwingingFenceGateBlock> POPLAR_FENCE_GATE = registerSwingingFenceGate(SwingingFenceGateDescriptor.POPLAR_FENCE_GATE);
    public static final DeferredHolder<Block, SwingingFenceGateBlock> BAMBOO_FENCE_GATE = registerSwingingFenceGate(SwingingFenceGateDescriptor.BAMBOO_FENCE_GATE);
    public static final DeferredHolder<Block, SwingingFenceGateBlock> CRIMSON_FENCE_GATE = registerSwingingFenceGate(SwingingFenceGateDescriptor.CRIMSON_FENCE_GATE);
    public static final DeferredHolder<Block, SwingingFenceGateBlock> WARPED_FENCE_GATE = registerSwingingFenceGate(SwingingFenceGateDescriptor.WARPED_FENCE_GATE);
    public static final DeferredHolder<Block, SwingingFenceGateBlock> CAMO_FENCE_GATE = registerSwingingFenceGate(SwingingFenceGateDescriptor.CAMO_FENCE_GATE);

    /**
     * The Hbm doors are configured inline. Hardness 10 and resistance 1000 are shared by most of
     * them. dynamicShape marks the block's collision shape as uncacheable per state, so the shape
     * is asked for again on each query.
     */
    public static final DeferredHolder<Block, HbmFireDoorBlock> HBM_FIRE_DOOR = registerBlock("hbm_fire_door", () ->
        new HbmFireDoorBlock(BlockBehaviour.Properties.of()
            .setId(blockKey("hbm_fire_door"))
            .sound(SoundType.METAL)
            .strength(10.0F, 1000.0F)
            .requiresCorrectToolForDrops()
            .noOcclusion()
            .dynamicShape()));
    /**
     * The strongest Hbm door here: hardness 20 and resistance 2000, double the fire door's values.
     */
    public static final DeferredHolder<Block, HbmSecureAccessDoorBlock> HBM_SECURE_ACCESS_DOOR = registerBlock("hbm_secure_access_door", () ->
        new HbmSecureAccessDoorBlock(BlockBehaviour.Properties.of()
            .setId(blockKey("hbm_secure_access_door"))
            .sound(SoundType.METAL)
            .strength(20.0F, 2000.0F)
            .requiresCorrectToolForDrops()
            .noOcclusion()
            .dynamicShape()));
    public static final DeferredHolder<Block, HbmVehicleDoorBlock> HBM_VEHICLE_DOOR = registerBlock("hbm_vehicle_door", () ->
        new HbmVehicleDoorBlock(BlockBehaviour.Properties.of()
            .setId(blockKey("hbm_vehicle_door"))
            .sound(SoundType.METAL)
            .strength(10.0F, 1000.0F)
            .requiresCorrectToolForDrops()
            .noOcclusion()
            .dynamicShape()));
    public static final DeferredHolder<Block, HbmSlidingBlastDoorBlock> HBM_SLIDING_BLAST_DOOR = registerBlock("hbm_sliding_blast_door", () ->
        new HbmSlidingBlastDoorBlock(BlockBehaviour.Properties.of()
            .setId(blockKey("hbm_sliding_blast_door"))
            .sound(SoundType.METAL)
            .strength(10.0F, 1000.0F)
            .requiresCorrectToolForDrops()
            .noOcclusion()
            .dynamicShape()));
    /**
     * Differs from the other Hbm doors: hardness 5 and resistance 6, a METAL map colour, no
     * requiresCorrectToolForDrops and no dynamicShape, so its shapes are cached per state.
     */
    public static final DeferredHolder<Block, HbmSlidingSealDoorBlock> HBM_SLIDING_SEAL_DOOR = registerBlock("hbm_sliding_seal_door", () ->
        new HbmSlidingSealDoorBlock(BlockBehaviour.Properties.of()
            .setId(blockKey("hbm_sliding_seal_door"))
            .mapColor(MapColor.METAL)
            .strength(5.0F, 6.0F)
            .sound(SoundType.METAL)
            .noOcclusion()));
    /**
     * Same strength and tool rule as the fire door, but without dynamicShape.
     */
    public static final DeferredHolder<Block, HbmQeSlidingDoorBlock> HBM_QE_SLIDING_DOOR = registerBlock("hbm_qe_sliding_door", () ->
        new HbmQeSlidingDoorBlock(BlockBehaviour.Properties.of()
            .setId(blockKey("hbm_qe_sliding_door"))
            .sound(SoundType.METAL)
            .strength(10.0F, 1000.0F)
            .requiresCorrectToolForDrops()
            .noOcclusion()));
    public static final DeferredHolder<Block, HbmQeContainmentDoorBlock> HBM_QE_CONTAINMENT_DOOR = registerBlock("hbm_qe_containment_door", () ->
        new HbmQeContainmentDoorBlock(BlockBehaviour.Properties.of()
            .setId(blockKey("hbm_qe_containment_door"))
            .sound(SoundType.METAL)
            .strength(10.0F, 1000.0F)
            .requiresCorrectToolForDrops()
            .noOcclusion()
            .dynamicShape()));
    /**
     * Lower than the other dynamic-shape Hbm doors, with hardness 5 and resistance 50.
     */
    public static final DeferredHolder<Block, HbmCargoDoorBlock> HBM_CARGO_DOOR = registerBlock("hbm_cargo_door", () ->
        new HbmCargoDoorBlock(BlockBehaviour.Properties.of()
            .setId(blockKey("hbm_cargo_door"))
            .sound(SoundType.METAL)
            .strength(5.0F, 50.0F)
            .requiresCorrectToolForDrops()
            .noOcclusion()
            .dynamicShape()));
    /**
     * The only Hbm door without noOcclusion, so neighbouring faces are culled against it, while it
     * still keeps dynamicShape.
     */
    public static final DeferredHolder<Block, HbmRoundAirlockDoorBlock> HBM_ROUND_AIRLOCK_DOOR = registerBlock("hbm_round_airlock_door", () ->
        new HbmRoundAirlockDoorBlock(BlockBehaviour.Properties.of()
            .setId(blockKey("hbm_round_airlock_door"))
            .sound(SoundType.METAL)
            .strength(10.0F, 1000.0F)
            .requiresCorrectToolForDrops()
            .dynamicShape()));
    public static final DeferredHolder<Block, HbmWaterDoorBlock> HBM_WATER_DOOR = registerBlock("hbm_water_door", () ->
        new HbmWaterDoorBlock(BlockBehaviour.Properties.of()
            .setId(blockKey("hbm_water_door"))
            .sound(SoundType.METAL)
            .strength(10.0F, 1000.0F)
            .requiresCorrectToolForDrops()
            .noOcclusion()
            .dynamicShape()));
    public static final DeferredHolder<Block, HbmVaultDoorBlock> HBM_VAULT_DOOR = registerBlock("hbm_vault_door", () ->
        new HbmVaultDoorBlock(BlockBehaviour.Properties.of()
            .setId(blockKey("hbm_vault_door"))
            .sound(SoundType.METAL)
            .strength(10.0F, 1000.0F)
            .requiresCorrectToolForDrops()
            .noOcclusion()
            .dynamicShape()));
    /**
     * Each of these is a plain Block with no subclass, created by registerHiddenParticleBlock
     * under the given id. Suffixes such as default, black or trefoil make each id distinct, and
     * each distinct id is a separate registry entry.
     */
    public static final DeferredHolder<Block, Block> HBM_FIRE_DOOR_PARTICLE_DEFAULT = registerHiddenParticleBlock("hbm_fire_door_particle_default");
    public static final DeferredHolder<Block, Block> HBM_FIRE_DOOR_PARTICLE_BLACK = registerHiddenParticleBlock("hbm_fire_door_particle_black");
    public static final DeferredHolder<Block, Block> HBM_FIRE_DOOR_PARTICLE_ORANGE = registerHiddenParticleBlock("hbm_fire_door_particle_orange");
    public static final DeferredHolder<Block, Block> HBM_FIRE_DOOR_PARTICLE_YELLOW = registerHiddenParticleBlock("hbm_fire_door_particle_yellow");
    public static final DeferredHolder<Block, Block> HBM_FIRE_DOOR_PARTICLE_TREFOIL = registerHiddenParticleBlock("hbm_fire_door_particle_trefoil");
    public static final DeferredHolder<Block, Block> HBM_SECURE_ACCESS_DOOR_PARTICLE_DEFAULT = registerHiddenParticleBlock("hbm_secure_access_door_particle_default");
    public static final DeferredHolder<Block, Block> HBM_SECURE_ACCESS_DOOR_PARTICLE_GREY = registerHiddenParticleBlock("hbm_secure_access_door_particle_grey");
    public static final DeferredHolder<Block, Block> HBM_SECURE_ACCESS_DOOR_PARTICLE_BLACK = registerHiddenParticleBlock("hbm_secure_access_door_particle_black");
    public static final DeferredHolder<Block, Block> HBM_SECURE_ACCESS_DOOR_PARTICLE_YELLOW = registerHiddenParticleBlock("hbm_secure_access_door_particle_yellow");
    public static final DeferredHolder<Block, Block> HBM_VEHICLE_DOOR_PARTICLE_DEFAULT = registerHiddenParticleBlock("hbm_vehicle_door_particle_default");
    public static final DeferredHolder<Block, Block> HBM_SLIDING_BLAST_DOOR_PARTICLE_DEFAULT = registerHiddenParticleBlock("hbm_sliding_blast_door_particle_default");
    public static final DeferredHolder<Block, Block> HBM_SLIDING_SEAL_DOOR_PARTICLE_DEFAULT = registerHiddenParticleBlock("hbm_sliding_seal_door_particle_default");
    public static final DeferredHolder<Block, Block> HBM_QE_SLIDING_DOOR_PARTICLE_DEFAULT = registerHiddenParticleBlock("hbm_qe_sliding_door_particle_default");
    public static final DeferredHolder<Block, Block> HBM_QE_CONTAINMENT_DOOR_PARTICLE_DEFAULT = registerHiddenParticleBlock("hbm_qe_containment_door_particle_default");
    public static final DeferredHolder<Block, Block> HBM_CARGO_DOOR_PARTICLE_DEFAULT = registerHiddenParticleBlock("hbm_cargo_door_particle_default");
    public static final DeferredHolder<Block, Block> HBM_QE_CONTAINMENT_DOOR_PARTICLE_TREFOIL = registerHiddenParticleBlock("hbm_qe_containment_door_particle_trefoil");
    public static final DeferredHolder<Block, Block> HBM_QE_CONTAINMENT_DOOR_PARTICLE_TREFOIL_YELLOW = registerHiddenParticleBlock("hbm_qe_containment_door_particle_trefoil_yellow");
    public static final DeferredHolder<Block, Block> HBM_ROUND_AIRLOCK_DOOR_PARTICLE_DEFAULT = registerHiddenParticleBlock("hbm_round_airlock_door_particle_default");
    public static final DeferredHolder<Block, Block> HBM_ROUND_AIRLOCK_DOOR_PARTICLE_CLEAN = registerHiddenParticleBlock("hbm_round_airlock_door_particle_clean");
    public static final DeferredHolder<Block, Block> HBM_ROUND_AIRLOCK_DOOR_PARTICLE_GREEN = registerHiddenParticleBlock("hbm_round_airlock_door_particle_green");
    public static final DeferredHolder<Block, Block> HBM_WATER_DOOR_PARTICLE_DEFAULT = registerHiddenParticleBlock("hbm_water_door_particle_default");
    public static final DeferredHolder<Block, Block> HBM_WATER_DOOR_PARTICLE_CLEAN = registerHiddenParticleBlock("hbm_water_door_particle_clean");
    public static final DeferredHolder<Block, Block> HBM_VAULT_DOOR_PARTICLE_101 = registerHiddenParticleBlock("hbm_vault_door_particle_101");
    public static final DeferredHolder<Block, Block> HBM_VAULT_DOOR_PARTICLE_87 = registerHiddenParticleBlock("hbm_vault_door_particle_87");
    public static final DeferredHolder<Block, Block> HBM_VAULT_DOOR_PARTICLE_106 = registerHiddenParticleBlock("hbm_vault_door_particle_106");
    public static final DeferredHolder<Block, Block> HBM_VAULT_DOOR_PARTICLE_81 = registerHiddenParticleBlock("hbm_vault_door_particle_81");
    public static final DeferredHolder<Block, Block> HBM_VAULT_DOOR_PARTICLE_111 = registerHiddenParticleBlock("hbm_vault_door_particle_111");
    public static final DeferredHolder<Block, Block> HBM_VAULT_DOOR_PARTICLE_2 = registerHiddenParticleBlock("hbm_vault_door_particle_2");
    public static final DeferredHolder<Block, Block> HBM_VAULT_DOOR_PARTICLE_99 = registerHiddenParticleBlock("hbm_vault_door_particle_99");

    /**
     * Private and empty so the class cannot be instantiated; all state is static.
     */
    private MdrBlocks() {
    }

    /**
     * Chooses the sliding door class from the descriptor constant. Both the id passed to the
     * register and the key given to setId come from the same registryName call, so the holder name
     * and the Properties id match.
     */
    private static DeferredHolder<Block, SlidingDoorBlock> registerSlidingDoor(SlidingDoorDescriptor descriptor) {
        // The switch runs inside the supplier, so the concrete class is picked when the deferred
        // register constructs the block, not when the field initializes. Every arm yields a
        // SlidingDoorBlock subtype, as the inferred supplier type requires.
        return registerBlock(descriptor.registryName(), () -> switch (descriptor) {
            case JAIL_DOOR -> new JailSlidingDoorBlock(descriptor, descriptor.createProperties()
                .setId(blockKey(descriptor.registryName())));
            case CUSTOM_DOOR -> new SlidingDoorBlock(descriptor, descriptor.createProperties()
                .setId(blockKey(descriptor.registryName())));
            // Every sliding constant other than JAIL_DOOR and CUSTOM_DOOR lands here, for example
            // SHOJI_DOOR or BOSTWICK_GATE.
            default -> new CentredSlidingDoorBlock(descriptor, descriptor.createProperties()
                .setId(blockKey(descriptor.registryName())));
        });
    }

    /**
     * Wraps the descriptor's properties with the id key and builds a BigDoorBlock; there is no
     * per-constant variation.
     */
    private static DeferredHolder<Block, BigDoorBlock> registerBigDoor(BigDoorDescriptor descriptor) {
        return registerBlock(descriptor.registryName(), () -> new BigDoorBlock(descriptor,
            descriptor.createProperties().setId(blockKey(descriptor.registryName()))));
    }

    /**
     * Same pattern for sliding trapdoors: descriptor properties plus id key, no switch.
     */
    private static DeferredHolder<Block, SlidingTrapdoorBlock> registerSlidingTrapdoor(SlidingTrapdoorDescriptor descriptor) {
        return registerBlock(descriptor.registryName(), () -> new SlidingTrapdoorBlock(descriptor, descriptor.createProperties()
            .setId(blockKey(descriptor.registryName()))));
    }
    /**
     * Chooses the rotating door class by constant. Copper descriptors are registered through the
     * weathering and waxed helpers instead; if one were passed here it would fall to the default
     * branch and get no weathering links.
     */
    private static DeferredHolder<Block, RotatingDoorBlock> registerRotatingDoor(RotatingDoorDescriptor descriptor) {
        return registerBlock(descriptor.registryName(), () -> switch (descriptor) {
            case JAIL_SWING_DOOR -> new JailRotatingDoorBlock(descriptor, descriptor.createProperties()
                .setId(blockKey(descriptor.registryName())));
            // Thirteen constants share this arm and become CentredRotatingDoorBlock. A new
            // descriptor must be added to this list to get that class; otherwise it silently
            // becomes a plain RotatingDoorBlock.
            case DUNGEON_DOOR, TIMBER_DOOR, DARK_TIMBER_DOOR, LIGHT_TIMBER_DOOR, PAINTED_TIMBER_DOOR, WEATHERED_TIMBER_DOOR,
                WHITE_SECURITY_DOOR, BLUE_SECURITY_DOOR, RED_SECURITY_DOOR, TAVERN_DOOR, METAL_DOOR, OFFICE_DOOR, BUNKER_DOOR -> new CentredRotatingDoorBlock(
                descriptor, descriptor.createProperties().setId(blockKey(descriptor.registryName())));
            // Covers every remaining constant, including the wood-type doors, IRON_DOOR,
            // REINFORCED_DOOR, CUSTOM_ROTATING_DOOR, CAMO_DOOR and FORCEFIELD_DOOR.
            default -> new RotatingDoorBlock(descriptor, descriptor.createProperties().setId(blockKey(descriptor.registryName())));
        });
    }

    /**
     * Takes the three links as suppliers, not blocks, because the linked fields are assigned after
     * or alongside this one and their holders only resolve after registration. Null is passed
     * where a stage has no neighbour: previousDoor for the unaffected stage and nextDoor for the
     * oxidized stage.
     */
    private static DeferredHolder<Block, WeatheringCopperRotatingDoorBlock> registerWeatheringCopperDoor(
        RotatingDoorDescriptor descriptor,
        WeatherState weatherState,
        Supplier<? extends Block> nextDoor,
        Supplier<? extends Block> previousDoor,
        Supplier<? extends Block> waxedDoor) {
        // randomTicks is added on top of the descriptor's properties for every stage built here,
        // so the block receives random tick callbacks. The waxed helper below leaves it off.
        return registerBlock(descriptor.registryName(), () -> new WeatheringCopperRotatingDoorBlock(
            descriptor,
            weatherState,
            nextDoor,
            previousDoor,
            waxedDoor,
            descriptor.createProperties().setId(blockKey(descriptor.registryName())).randomTicks()));
    }

    /**
     * Builds a waxed copper door holding only a supplier for its unwaxed counterpart, with no
     * WeatherState and no randomTicks.
     */
    private static DeferredHolder<Block, WaxedCopperRotatingDoorBlock> registerWaxedCopperDoor(
        RotatingDoorDescriptor descriptor,
        Supplier<? extends Block> unwaxedDoor) {
        return registerBlock(descriptor.registryName(), () -> new WaxedCopperRotatingDoorBlock(
            descriptor,
            unwaxedDoor,
            descriptor.createProperties().setId(blockKey(descriptor.registryName()))));
    }

    /**
     * Rotating trapdoors get no switch. Every constant, including CAMO_TRAPDOOR and IRON_TRAPDOOR,
     * becomes a plain RotatingTrapdoorBlock.
     */
    private static DeferredHolder<Block, RotatingTrapdoorBlock> registerRotatingTrapdoor(RotatingTrapdoorDescriptor descriptor) {
        return registerBlock(descriptor.registryName(), () -> new RotatingTrapdoorBlock(
            descriptor,
            descriptor.createProperties().setId(blockKey(descriptor.registryName()))));
    }

    /**
     * Trapdoor counterpart of registerWeatheringCopperDoor with the same supplier order: next,
     * previous, waxed. It also adds randomTicks.
     */
    private static DeferredHolder<Block, WeatheringCopperRotatingTrapdoorBlock> registerWeatheringCopperTrapdoor(
        RotatingTrapdoorDescriptor descriptor,
        WeatherState weatherState,
        Supplier<? extends Block> nextTrapdoor,
        Supplier<? extends Block> previousTrapdoor,
        Supplier<? extends Block> waxedTrapdoor) {
        return registerBlock(descriptor.registryName(), () -> new WeatheringCopperRotatingTrapdoorBlock(
            descriptor,
            weatherState,
            nextTrapdoor,
            previousTrapdoor,
            waxedTrapdoor,
            descriptor.createProperties().setId(blockKey(descriptor.registryName())).randomTicks()));
    }

    /**
     * Mirrors registerWaxedCopperDoor: keeps the unwaxed trapdoor supplier and adds no random
     * ticks.
     */
    private static DeferredHolder<Block, WaxedCopperRotatingTrapdoorBlock> registerWaxedCopperTrapdoor(
        RotatingTrapdoorDescriptor descriptor,
        Supplier<? extends Block> unwaxedTrapdoor) {
        return registerBlock(descriptor.registryName(), () -> new WaxedCopperRotatingTrapdoorBlock(
            descriptor,
            unwaxedTrapdoor,
            descriptor.createProperties().setId(blockKey(descriptor.registryName()))));
    }

    /**
     * Saloon doors use their descriptor's properties with the id key attached.
     */
    private static DeferredHolder<Block, SaloonDoorBlock> registerSaloonDoor(SaloonDoorDescriptor descriptor) {
        return registerBlock(descriptor.registryName(), () -> new SaloonDoorBlock(descriptor, descriptor.createProperties()
            .setId(blockKey(descriptor.registryName()))));
    }

    /**
     * Curtains are built the same way from CurtainDescriptor, so colour differences come only from
     * each descriptor.
     */
    private static DeferredHolder<Block, CurtainBlock> registerCurtain(CurtainDescriptor descriptor) {
        return registerBlock(descriptor.registryName(), () -> new CurtainBlock(descriptor, descriptor.createProperties()
            .setId(blockKey(descriptor.registryName()))));
    }

    /**
     * Unlike the descriptor helpers, the id is passed in directly and the Properties are fixed
     * here: metal sound, hardness 5, resistance 6, correct tool needed for drops, and no
     * occlusion. That makes all five garage doors identical apart from the two texture
     * Identifiers.
     */
    private static DeferredHolder<Block, GarageDoorBlock> registerGarageDoor(String id, String panelTexture, String topPanelTexture) {
        return registerBlock(id, () -> new GarageDoorBlock(
            BlockBehaviour.Properties.of()
                .setId(blockKey(id))
                .sound(SoundType.METAL)
                .strength(5.0F, 6.0F)
                .requiresCorrectToolForDrops()
                .noOcclusion(),
            garageTexture(panelTexture),
            garageTexture(topPanelTexture)));
    }

    /**
     * Prefixes the name with block/garage/ in the mod namespace, for example garage_door_oak_top
     * becomes malisisdoorsreborn:block/garage/garage_door_oak_top. fromNamespaceAndPath rejects
     * characters that are not allowed in a path.
     */
    private static Identifier garageTexture(String textureName) {
        return Identifier.fromNamespaceAndPath("malisisdoorsreborn", "block/garage/" + textureName);
    }

    /**
     * Fence gates take their id and properties from SwingingFenceGateDescriptor.
     */
    private static DeferredHolder<Block, SwingingFenceGateBlock> registerSwingingFenceGate(SwingingFenceGateDescriptor descriptor) {
        return registerBlock(descriptor.registryName(), () -> new SwingingFenceGateBlock(descriptor, descriptor.createProperties()
            .setId(blockKey(descriptor.registryName()))));
    }

    /**
     * Used for every large door except the copper family, which needs the extra weathering
     * arguments.
     */
    private static DeferredHolder<Block, LargeDoorBlock> registerLargeDoor(LargeDoorDescriptor descriptor) {
        return registerBlock(descriptor.registryName(), () -> new LargeDoorBlock(descriptor,
            descriptor.createProperties().setId(blockKey(descriptor.registryName()))));
    }

    /**
     * Produces a vanilla Block with no occlusion, hardness and resistance of 1, and no tool
     * requirement for drops. Only the id varies between calls.
     */
    private static DeferredHolder<Block, Block> registerHiddenParticleBlock(String id) {
        return registerBlock(id, () -> new Block(BlockBehaviour.Properties.of()
            .setId(blockKey(id))
            .noOcclusion()
            .strength(1.0F, 1.0F)));
    }

    /**
     * The single entry point to the deferred register. T is inferred from the supplier, so each
     * field's holder is typed to the concrete block class and its get returns that type without a
     * cast. A repeated id is rejected by the deferred register, so each id here must be unique.
     */
    private static <T extends Block> DeferredHolder<Block, T> registerBlock(String id, Supplier<T> supplier) {
        return MdrRegistries.BLOCKS.register(id, supplier);
    }

    /**
     * Builds the block registry key in the malisisdoorsreborn namespace. Each call site passes the
     * same id it registers under, so the key set on the Properties names the entry being created.
     * For example, rusty_ladder becomes malisisdoorsreborn:rusty_ladder.
     */
    private static ResourceKey<Block> blockKey(String id) {
        return ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("malisisdoorsreborn", id));
    }
}
