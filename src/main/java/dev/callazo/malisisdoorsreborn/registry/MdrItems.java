/*
 * Declares a static handle for each item the mod adds, and queues each one on MdrRegistries.ITEMS
 * under a string id together with a supplier that builds the item later, when NeoForge runs item
 * registration. Java runs the field initialisers top to bottom the first time MdrItems is touched,
 * so entries are queued in declaration order, and the class must be initialised before that
 * registration pass. Each supplier creates new Item.Properties carrying the key that itemKey
 * builds from the same id. It then passes them, usually with a block from MdrBlocks and a tooltip
 * key, to one of the item classes. registerTooltipBlockItem shortens that pattern to one call for
 * entries that need only a plain TooltipBlockItem, and the handles themselves are the only state.
 */
package dev.callazo.malisisdoorsreborn.registry;

import dev.callazo.malisisdoorsreborn.access.AccessCardItem;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmCargoDoorBlockItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmFireDoorBlockItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmQeContainmentDoorBlockItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmQeSlidingDoorBlockItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmRoundAirlockDoorBlockItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmScrewdriverItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmSecureAccessDoorBlockItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmSlidingBlastDoorBlockItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmSlidingSealDoorBlockItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmVaultDoorBlockItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmVehicleDoorBlockItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmWaterDoorBlockItem;
import dev.callazo.malisisdoorsreborn.item.AccessCardReaderBlockItem;
import dev.callazo.malisisdoorsreborn.item.BigDoorBlockItem;
import dev.callazo.malisisdoorsreborn.item.BunkerDoorBlockItem;
import dev.callazo.malisisdoorsreborn.item.CamoDoorPreviewBlockItem;
import dev.callazo.malisisdoorsreborn.item.DoorFactoryBlockItem;
import dev.callazo.malisisdoorsreborn.item.DoorFactoryDoorItem;
import dev.callazo.malisisdoorsreborn.item.DoorPreviewBlockItem;
import dev.callazo.malisisdoorsreborn.item.ForcefieldDoorItem;
import dev.callazo.malisisdoorsreborn.item.ForcefieldLinkerItem;
import dev.callazo.malisisdoorsreborn.item.HiTechDoorBlockItem;
import dev.callazo.malisisdoorsreborn.item.RedstoneSlidingDoorBlockItem;
import dev.callazo.malisisdoorsreborn.item.RedstoneSlidingTrapdoorBlockItem;
import dev.callazo.malisisdoorsreborn.item.ReinforcedDoorBlockItem;
import dev.callazo.malisisdoorsreborn.item.RustyHandleItem;
import dev.callazo.malisisdoorsreborn.item.RustyHatchBlockItem;
import dev.callazo.malisisdoorsreborn.item.RustyLadderBlockItem;
import dev.callazo.malisisdoorsreborn.item.SecurityDoorBlockItem;
import dev.callazo.malisisdoorsreborn.item.TooltipBlockItem;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Every member is static, and the first access to any of them initialises the whole class, queuing
 * every entry below in one pass. A handle can only be resolved to its item after item registration
 * has run, so code that runs earlier, such as other static initialisers, may hold these fields but
 * must not read their values.
 */
public final class MdrItems {
    /**
     * Queues a TooltipBlockItem under id and returns the handle that register produced. The block
     * arrives as a supplier and is handed on unchanged, so this method does not resolve it.
     * Callers pass MdrBlocks fields directly as arguments, which reads those fields while MdrItems
     * is still initialising, so each field must already be set by then. The inline entries behave
     * differently: they read MdrBlocks only inside their lambdas. For example,
     * registerTooltipBlockItem("garage_door", MdrBlocks.GARAGE_DOOR, key) yields an item whose
     * properties carry malisisdoorsreborn:garage_door.
     */
    private static DeferredItem<Item> registerTooltipBlockItem(String id, Supplier<? extends Block> block, String tooltipKey) {
        // The lambda captures id, block and tooltipKey, and nothing inside it runs until the
        // registry calls the supplier, so itemKey(id) is evaluated at registration time. Each call
        // creates its own Item.Properties, because a properties object is a mutable builder and
        // every item needs its own id stored on it.
        return MdrRegistries.ITEMS.register(id, () -> new TooltipBlockItem(
            block,
            new Item.Properties().setId(itemKey(id)),
            tooltipKey
        ));
    }

    /**
     * Static fields initialise in source order, so this is the first entry queued. The field type
     * is DeferredItem<Item> even though the built object is an AccessCardReaderBlockItem, so a
     * caller that needs methods of that subclass has to cast the resolved item.
     * MdrBlocks.ACCESS_CARD_READER is read only when this supplier runs, not when MdrItems
     * initialises.
     */
    public static final DeferredItem<Item> ACCESS_CARD_READER = MdrRegistries.ITEMS.register("access_card_reader", () -> new AccessCardReaderBlockItem(
            MdrBlocks.ACCESS_CARD_READER,
            new Item.Properties().setId(itemKey("access_card_reader")),
            "tooltip.malisisdoorsreborn.access_card_reader"));
    /**
     * In every inline entry the id string appears as the register name and again inside itemKey
     * for setId, and these two must stay identical so the key on the properties names the entry
     * being registered. The tooltip key is independent of the id: several entries further down
     * share one key.
     */
    public static final DeferredItem<Item> REINFORCED_DOOR = MdrRegistries.ITEMS.register("reinforced_door", () -> new ReinforcedDoorBlockItem(
            MdrBlocks.REINFORCED_DOOR,
            new Item.Properties().setId(itemKey("reinforced_door")),
            "tooltip.malisisdoorsreborn.reinforced_door"));
    /**
     * DoorPreviewBlockItem is shared by this door and many of the plain doors below, including
     * every vanilla-wood, iron and copper single door. Each entry pairs it with the MdrBlocks
     * entry of the same name and its tooltip key, so behaviour common to those doors lives in that
     * one class.
     */
    public static final DeferredItem<Item> METAL_DOOR = MdrRegistries.ITEMS.register("metal_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.METAL_DOOR,
            new Item.Properties().setId(itemKey("metal_door")),
            "tooltip.malisisdoorsreborn.metal_door"));
    /**
     * Worked trace for an inline entry: when the registry calls this supplier,
     * itemKey("office_door") yields malisisdoorsreborn:office_door, setId stores that key on fresh
     * properties, and DoorPreviewBlockItem is then built with MdrBlocks.OFFICE_DOOR, those
     * properties and the office_door tooltip key.
     */
    public static final DeferredItem<Item> OFFICE_DOOR = MdrRegistries.ITEMS.register("office_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.OFFICE_DOOR,
            new Item.Properties().setId(itemKey("office_door")),
            "tooltip.malisisdoorsreborn.office_door"));
    /**
     * Uses its own BunkerDoorBlockItem rather than the preview class its neighbours share, so
     * anything particular to how this item behaves is in that class and not in this registration.
     */
    public static final DeferredItem<Item> BUNKER_DOOR = MdrRegistries.ITEMS.register("bunker_door", () -> new BunkerDoorBlockItem(
            MdrBlocks.BUNKER_DOOR,
            new Item.Properties().setId(itemKey("bunker_door")),
            "tooltip.malisisdoorsreborn.bunker_door"));
    public static final DeferredItem<Item> TAVERN_DOOR = MdrRegistries.ITEMS.register("tavern_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.TAVERN_DOOR,
            new Item.Properties().setId(itemKey("tavern_door")),
            "tooltip.malisisdoorsreborn.tavern_door"));
    /**
     * The five timber variants, plain, dark, light, painted and weathered, differ only in id,
     * block and tooltip key. Each one has a tooltip key of its own, unlike the vanilla-wood doors
     * further down, which all share one.
     */
    public static final DeferredItem<Item> TIMBER_DOOR = MdrRegistries.ITEMS.register("timber_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.TIMBER_DOOR,
            new Item.Properties().setId(itemKey("timber_door")),
            "tooltip.malisisdoorsreborn.timber_door"));
    public static final DeferredItem<Item> DARK_TIMBER_DOOR = MdrRegistries.ITEMS.register("dark_timber_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.DARK_TIMBER_DOOR,
            new Item.Properties().setId(itemKey("dark_timber_door")),
            "tooltip.malisisdoorsreborn.dark_timber_door"));
    public static final DeferredItem<Item> LIGHT_TIMBER_DOOR = MdrRegistries.ITEMS.register("light_timber_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.LIGHT_TIMBER_DOOR,
            new Item.Properties().setId(itemKey("light_timber_door")),
            "tooltip.malisisdoorsreborn.light_timber_door"));
    public static final DeferredItem<Item> PAINTED_TIMBER_DOOR = MdrRegistries.ITEMS.register("painted_timber_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.PAINTED_TIMBER_DOOR,
            new Item.Properties().setId(itemKey("painted_timber_door")),
            "tooltip.malisisdoorsreborn.painted_timber_door"));
    public static final DeferredItem<Item> WEATHERED_TIMBER_DOOR = MdrRegistries.ITEMS.register("weathered_timber_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.WEATHERED_TIMBER_DOOR,
            new Item.Properties().setId(itemKey("weathered_timber_door")),
            "tooltip.malisisdoorsreborn.weathered_timber_door"));
    /**
     * The three colour variants share SecurityDoorBlockItem, but each has its own block and its
     * own tooltip key, so adding a colour means adding an MdrBlocks entry and a matching entry
     * here.
     */
    public static final DeferredItem<Item> WHITE_SECURITY_DOOR = MdrRegistries.ITEMS.register("white_security_door", () -> new SecurityDoorBlockItem(
            MdrBlocks.WHITE_SECURITY_DOOR,
            new Item.Properties().setId(itemKey("white_security_door")),
            "tooltip.malisisdoorsreborn.white_security_door"));
    public static final DeferredItem<Item> BLUE_SECURITY_DOOR = MdrRegistries.ITEMS.register("blue_security_door", () -> new SecurityDoorBlockItem(
            MdrBlocks.BLUE_SECURITY_DOOR,
            new Item.Properties().setId(itemKey("blue_security_door")),
            "tooltip.malisisdoorsreborn.blue_security_door"));
    public static final DeferredItem<Item> RED_SECURITY_DOOR = MdrRegistries.ITEMS.register("red_security_door", () -> new SecurityDoorBlockItem(
            MdrBlocks.RED_SECURITY_DOOR,
            new Item.Properties().setId(itemKey("red_security_door")),
            "tooltip.malisisdoorsreborn.red_security_door"));
    /**
     * The registered id is hitech_door, without the underscore in the field name HI_TECH_DOOR.
     * Anything that looks this item up by id, and the key built by itemKey, uses hitech_door, and
     * so does the tooltip key.
     */
    public static final DeferredItem<Item> HI_TECH_DOOR = MdrRegistries.ITEMS.register("hitech_door", () -> new HiTechDoorBlockItem(
            MdrBlocks.HI_TECH_DOOR,
            new Item.Properties().setId(itemKey("hitech_door")),
            "tooltip.malisisdoorsreborn.hitech_door"));
    /**
     * The HBM_ entries use a multi-line layout but follow the same rule as the inline entries
     * above: id, matching itemKey(id), block supplier and tooltip key. Each HBM door has a
     * dedicated item class from the hbm.item package instead of a shared one.
     */
    public static final DeferredItem<Item> HBM_FIRE_DOOR = MdrRegistries.ITEMS.register(
            "hbm_fire_door",
            () -> new HbmFireDoorBlockItem(
                MdrBlocks.HBM_FIRE_DOOR,
                new Item.Properties().setId(itemKey("hbm_fire_door")),
                "tooltip.malisisdoorsreborn.hbm_fire_door"
            )
    );
    public static final DeferredItem<Item> HBM_SECURE_ACCESS_DOOR = MdrRegistries.ITEMS.register(
            "hbm_secure_access_door",
            () -> new HbmSecureAccessDoorBlockItem(
                MdrBlocks.HBM_SECURE_ACCESS_DOOR,
                new Item.Properties().setId(itemKey("hbm_secure_access_door")),
                "tooltip.malisisdoorsreborn.hbm_secure_access_door"
            )
    );
    public static final DeferredItem<Item> HBM_VEHICLE_DOOR = MdrRegistries.ITEMS.register(
            "hbm_vehicle_door",
            () -> new HbmVehicleDoorBlockItem(
                MdrBlocks.HBM_VEHICLE_DOOR,
                new Item.Properties().setId(itemKey("hbm_vehicle_door")),
                "tooltip.malisisdoorsreborn.hbm_vehicle_door"
            )
    );
    public static final DeferredItem<Item> HBM_SLIDING_BLAST_DOOR = MdrRegistries.ITEMS.register(
            "hbm_sliding_blast_door",
            () -> new HbmSlidingBlastDoorBlockItem(
                MdrBlocks.HBM_SLIDING_BLAST_DOOR,
                new Item.Properties().setId(itemKey("hbm_sliding_blast_door")),
                "tooltip.malisisdoorsreborn.hbm_sliding_blast_door"
            )
    );
    public static final DeferredItem<Item> HBM_SLIDING_SEAL_DOOR = MdrRegistries.ITEMS.register(
            "hbm_sliding_seal_door",
            () -> new HbmSlidingSealDoorBlockItem(
                MdrBlocks.HBM_SLIDING_SEAL_DOOR,
                new Item.Properties().setId(itemKey("hbm_sliding_seal_door")),
                "tooltip.malisisdoorsreborn.hbm_sliding_seal_door"
            )
    );
    public static final DeferredItem<Item> HBM_QE_SLIDING_DOOR = MdrRegistries.ITEMS.register(
            "hbm_qe_sliding_door",
            () -> new HbmQeSlidingDoorBlockItem(
                MdrBlocks.HBM_QE_SLIDING_DOOR,
                new Item.Properties().setId(itemKey("hbm_qe_sliding_door")),
                "tooltip.malisisdoorsreborn.hbm_qe_sliding_door"
            )
    );
    public static final DeferredItem<Item> HBM_QE_CONTAINMENT_DOOR = MdrRegistries.ITEMS.register(
            "hbm_qe_containment_door",
            () -> new HbmQeContainmentDoorBlockItem(
                MdrBlocks.HBM_QE_CONTAINMENT_DOOR,
                new Item.Properties().setId(itemKey("hbm_qe_containment_door")),
                "tooltip.malisisdoorsreborn.hbm_qe_containment_door"
            )
    );
    public static final DeferredItem<Item> HBM_CARGO_DOOR = MdrRegistries.ITEMS.register(
            "hbm_cargo_door",
            () -> new HbmCargoDoorBlockItem(
                MdrBlocks.HBM_CARGO_DOOR,
                new Item.Properties().setId(itemKey("hbm_cargo_door")),
                "tooltip.malisisdoorsreborn.hbm_cargo_door"
            )
    );
    public static final DeferredItem<Item> HBM_ROUND_AIRLOCK_DOOR = MdrRegistries.ITEMS.register(
            "hbm_round_airlock_door",
            () -> new HbmRoundAirlockDoorBlockItem(
                MdrBlocks.HBM_ROUND_AIRLOCK_DOOR,
                new Item.Properties().setId(itemKey("hbm_round_airlock_door")),
                "tooltip.malisisdoorsreborn.hbm_round_airlock_door"
            )
    );
    public static final DeferredItem<Item> HBM_WATER_DOOR = MdrRegistries.ITEMS.register(
            "hbm_water_door",
            () -> new HbmWaterDoorBlockItem(
                MdrBlocks.HBM_WATER_DOOR,
                new Item.Properties().setId(itemKey("hbm_water_door")),
                "tooltip.malisisdoorsreborn.hbm_water_door"
            )
    );
    /**
     * Last of the HBM doors. The screwdriver that follows shares the hbm prefix but is built
     * without any block.
     */
    public static final DeferredItem<Item> HBM_VAULT_DOOR = MdrRegistries.ITEMS.register(
            "hbm_vault_door",
            () -> new HbmVaultDoorBlockItem(
                MdrBlocks.HBM_VAULT_DOOR,
                new Item.Properties().setId(itemKey("hbm_vault_door")),
                "tooltip.malisisdoorsreborn.hbm_vault_door"
            )
    );
    /**
     * No block is passed here, only properties and a tooltip key. stacksTo(1) caps a stack at one
     * item, and this is the only entry in the class that sets a stack limit, so every other item
     * keeps the default from Item.Properties. stacksTo and setId both modify the same properties
     * object and return it, so their order in the chain does not matter.
     */
    public static final DeferredItem<Item> HBM_SCREWDRIVER = MdrRegistries.ITEMS.register(
            "hbm_screwdriver",
            () -> new HbmScrewdriverItem(
                new Item.Properties().setId(itemKey("hbm_screwdriver")).stacksTo(1),
                "tooltip.malisisdoorsreborn.hbm_screwdriver"
            )
    );
    /**
     * Cards 01 to 05 each pass the DoorAccessLevel constant matching their number and false as the
     * last argument. None of them takes a block, so none is tied to an MdrBlocks entry, and each
     * has its own tooltip key.
     */
    public static final DeferredItem<Item> ACCESS_CARD_01 = MdrRegistries.ITEMS.register("access_card_01", () -> new AccessCardItem(
            new Item.Properties().setId(itemKey("access_card_01")),
            "tooltip.malisisdoorsreborn.access_card_01",
            DoorAccessLevel.LEVEL_1,
            false));
    public static final DeferredItem<Item> ACCESS_CARD_02 = MdrRegistries.ITEMS.register("access_card_02", () -> new AccessCardItem(
            new Item.Properties().setId(itemKey("access_card_02")),
            "tooltip.malisisdoorsreborn.access_card_02",
            DoorAccessLevel.LEVEL_2,
            false));
    public static final DeferredItem<Item> ACCESS_CARD_03 = MdrRegistries.ITEMS.register("access_card_03", () -> new AccessCardItem(
            new Item.Properties().setId(itemKey("access_card_03")),
            "tooltip.malisisdoorsreborn.access_card_03",
            DoorAccessLevel.LEVEL_3,
            false));
    public static final DeferredItem<Item> ACCESS_CARD_04 = MdrRegistries.ITEMS.register("access_card_04", () -> new AccessCardItem(
            new Item.Properties().setId(itemKey("access_card_04")),
            "tooltip.malisisdoorsreborn.access_card_04",
            DoorAccessLevel.LEVEL_4,
            false));
    public static final DeferredItem<Item> ACCESS_CARD_05 = MdrRegistries.ITEMS.register("access_card_05", () -> new AccessCardItem(
            new Item.Properties().setId(itemKey("access_card_05")),
            "tooltip.malisisdoorsreborn.access_card_05",
            DoorAccessLevel.LEVEL_5,
            false));
    /**
     * This is the only card built with a null level and true as the last argument, so
     * AccessCardItem receives null for the level on this entry alone. Code that reads the level
     * from a card must allow for this case.
     */
    public static final DeferredItem<Item> ACCESS_CARD_ADMIN = MdrRegistries.ITEMS.register("access_card_admin", () -> new AccessCardItem(
            new Item.Properties().setId(itemKey("access_card_admin")),
            "tooltip.malisisdoorsreborn.access_card_admin",
            null,
            true));
    /**
     * Takes only properties and a tooltip key, with no block, like the access cards, the
     * screwdriver and the forcefield linker.
     */
    public static final DeferredItem<Item> RUSTY_HANDLE = MdrRegistries.ITEMS.register("rusty_handle", () -> new RustyHandleItem(
            new Item.Properties().setId(itemKey("rusty_handle")),
            "tooltip.malisisdoorsreborn.rusty_handle"));
    /**
     * RUSTY_LADDER and RUSTY_HATCH each get a dedicated block item class paired with their own
     * MdrBlocks entry. The large rusty double door further down goes through the plain tooltip
     * helper instead.
     */
    public static final DeferredItem<Item> RUSTY_LADDER = MdrRegistries.ITEMS.register("rusty_ladder", () -> new RustyLadderBlockItem(
            MdrBlocks.RUSTY_LADDER,
            new Item.Properties().setId(itemKey("rusty_ladder")),
            "tooltip.malisisdoorsreborn.rusty_ladder"));
    public static final DeferredItem<Item> RUSTY_HATCH = MdrRegistries.ITEMS.register("rusty_hatch", () -> new RustyHatchBlockItem(
            MdrBlocks.RUSTY_HATCH,
            new Item.Properties().setId(itemKey("rusty_hatch")),
            "tooltip.malisisdoorsreborn.rusty_hatch"));
    /**
     * Separate from airlock_trapdoor and hbm_round_airlock_door further on. Each of the three has
     * its own block, item class choice and tooltip key, so changing one does not affect the
     * others.
     */
    public static final DeferredItem<Item> AIRLOCK_DOOR = MdrRegistries.ITEMS.register("airlock_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.AIRLOCK_DOOR,
            new Item.Properties().setId(itemKey("airlock_door")),
            "tooltip.malisisdoorsreborn.airlock_door"));
    public static final DeferredItem<Item> WOOD_SLIDING_DOOR = MdrRegistries.ITEMS.register("wood_sliding_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.WOOD_SLIDING_DOOR,
            new Item.Properties().setId(itemKey("wood_sliding_door")),
            "tooltip.malisisdoorsreborn.wood_sliding_door"));
    public static final DeferredItem<Item> IRON_SLIDING_DOOR = MdrRegistries.ITEMS.register("iron_sliding_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.IRON_SLIDING_DOOR,
            new Item.Properties().setId(itemKey("iron_sliding_door")),
            "tooltip.malisisdoorsreborn.iron_sliding_door"));
    public static final DeferredItem<Item> SHOJI_DOOR = MdrRegistries.ITEMS.register("shoji_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.SHOJI_DOOR,
            new Item.Properties().setId(itemKey("shoji_door")),
            "tooltip.malisisdoorsreborn.shoji_door"));
    public static final DeferredItem<Item> JAIL_DOOR = MdrRegistries.ITEMS.register("jail_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.JAIL_DOOR,
            new Item.Properties().setId(itemKey("jail_door")),
            "tooltip.malisisdoorsreborn.jail_door"));
    public static final DeferredItem<Item> BOSTWICK_GATE = MdrRegistries.ITEMS.register("bostwick_gate", () -> new DoorPreviewBlockItem(
            MdrBlocks.BOSTWICK_GATE,
            new Item.Properties().setId(itemKey("bostwick_gate")),
            "tooltip.malisisdoorsreborn.bostwick_gate"));
    public static final DeferredItem<Item> JAIL_SWING_DOOR = MdrRegistries.ITEMS.register("jail_swing_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.JAIL_SWING_DOOR,
            new Item.Properties().setId(itemKey("jail_swing_door")),
            "tooltip.malisisdoorsreborn.jail_swing_door"));
    public static final DeferredItem<Item> DUNGEON_DOOR = MdrRegistries.ITEMS.register("dungeon_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.DUNGEON_DOOR,
            new Item.Properties().setId(itemKey("dungeon_door")),
            "tooltip.malisisdoorsreborn.dungeon_door"));
    /**
     * LABORATORY_DOOR and FACTORY_DOOR share RedstoneSlidingDoorBlockItem, while the other sliding
     * doors nearby use the preview class. Which class an entry gets is set only by the constructor
     * named in its lambda.
     */
    public static final DeferredItem<Item> LABORATORY_DOOR = MdrRegistries.ITEMS.register("laboratory_door", () -> new RedstoneSlidingDoorBlockItem(
            MdrBlocks.LABORATORY_DOOR,
            new Item.Properties().setId(itemKey("laboratory_door")),
            "tooltip.malisisdoorsreborn.laboratory_door"));
    public static final DeferredItem<Item> FACTORY_DOOR = MdrRegistries.ITEMS.register("factory_door", () -> new RedstoneSlidingDoorBlockItem(
            MdrBlocks.FACTORY_DOOR,
            new Item.Properties().setId(itemKey("factory_door")),
            "tooltip.malisisdoorsreborn.factory_door"));
    /**
     * Built as a DoorFactoryDoorItem, which is a different class from the DoorFactoryBlockItem
     * used for DOOR_FACTORY further down. Both custom door entries use this class.
     */
    public static final DeferredItem<Item> CUSTOM_DOOR = MdrRegistries.ITEMS.register("custom_door", () -> new DoorFactoryDoorItem(
            MdrBlocks.CUSTOM_DOOR,
            new Item.Properties().setId(itemKey("custom_door")),
            "tooltip.malisisdoorsreborn.custom_door"));
    /**
     * Its id and block are its own, but it reuses the custom_door tooltip key, so any change to
     * that text shows on both custom door items.
     */
    public static final DeferredItem<Item> CUSTOM_ROTATING_DOOR = MdrRegistries.ITEMS.register("custom_rotating_door", () -> new DoorFactoryDoorItem(
            MdrBlocks.CUSTOM_ROTATING_DOOR,
            new Item.Properties().setId(itemKey("custom_rotating_door")),
            "tooltip.malisisdoorsreborn.custom_door"));
    public static final DeferredItem<Item> WOODEN_FRENCH_SLIDING_DOOR = MdrRegistries.ITEMS.register("wooden_french_sliding_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.WOODEN_FRENCH_SLIDING_DOOR,
            new Item.Properties().setId(itemKey("wooden_french_sliding_door")),
            "tooltip.malisisdoorsreborn.wooden_french_sliding_door"));
    public static final DeferredItem<Item> WOOD_ACCORDION_DOOR = MdrRegistries.ITEMS.register("wood_accordion_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.WOOD_ACCORDION_DOOR,
            new Item.Properties().setId(itemKey("wood_accordion_door")),
            "tooltip.malisisdoorsreborn.wood_accordion_door"));
    public static final DeferredItem<Item> SALOON_DOOR = MdrRegistries.ITEMS.register("saloon_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.SALOON_DOOR,
            new Item.Properties().setId(itemKey("saloon_door")),
            "tooltip.malisisdoorsreborn.saloon_door"));
    /**
     * From here through WARPED_DOOR, every entry passes the one shared key animated_vanilla_door,
     * so they all show the same tooltip. Their ids still differ, and itemKey puts them in this
     * mod's namespace, so oak_door here becomes malisisdoorsreborn:oak_door and does not collide
     * with minecraft:oak_door.
     */
    public static final DeferredItem<Item> OAK_DOOR = MdrRegistries.ITEMS.register("oak_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.OAK_DOOR,
            new Item.Properties().setId(itemKey("oak_door")),
            "tooltip.malisisdoorsreborn.animated_vanilla_door"));
    public static final DeferredItem<Item> SPRUCE_DOOR = MdrRegistries.ITEMS.register("spruce_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.SPRUCE_DOOR,
            new Item.Properties().setId(itemKey("spruce_door")),
            "tooltip.malisisdoorsreborn.animated_vanilla_door"));
    public static final DeferredItem<Item> BIRCH_DOOR = MdrRegistries.ITEMS.register("birch_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.BIRCH_DOOR,
            new Item.Properties().setId(itemKey("birch_door")),
            "tooltip.malisisdoorsreborn.animated_vanilla_door"));
    public static final DeferredItem<Item> JUNGLE_DOOR = MdrRegistries.ITEMS.register("jungle_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.JUNGLE_DOOR,
            new Item.Properties().setId(itemKey("jungle_door")),
            "tooltip.malisisdoorsreborn.animated_vanilla_door"));
    public static final DeferredItem<Item> ACACIA_DOOR = MdrRegistries.ITEMS.register("acacia_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.ACACIA_DOOR,
            new Item.Properties().setId(itemKey("acacia_door")),
            "tooltip.malisisdoorsreborn.animated_vanilla_door"));
    public static final DeferredItem<Item> DARK_OAK_DOOR = MdrRegistries.ITEMS.register("dark_oak_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.DARK_OAK_DOOR,
            new Item.Properties().setId(itemKey("dark_oak_door")),
            "tooltip.malisisdoorsreborn.animated_vanilla_door"));
    public static final DeferredItem<Item> PALE_OAK_DOOR = MdrRegistries.ITEMS.register("pale_oak_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.PALE_OAK_DOOR,
            new Item.Properties().setId(itemKey("pale_oak_door")),
            "tooltip.malisisdoorsreborn.animated_vanilla_door"));
    public static final DeferredItem<Item> POPLAR_DOOR = MdrRegistries.ITEMS.register("poplar_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.POPLAR_DOOR,
            new Item.Properties().setId(itemKey("poplar_door")),
            "tooltip.malisisdoorsreborn.animated_vanilla_door"));
    public static final DeferredItem<Item> MANGROVE_DOOR = MdrRegistries.ITEMS.register("mangrove_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.MANGROVE_DOOR,
            new Item.Properties().setId(itemKey("mangrove_door")),
            "tooltip.malisisdoorsreborn.animated_vanilla_door"));
    public static final DeferredItem<Item> CHERRY_DOOR = MdrRegistries.ITEMS.register("cherry_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.CHERRY_DOOR,
            new Item.Properties().setId(itemKey("cherry_door")),
            "tooltip.malisisdoorsreborn.animated_vanilla_door"));
    public static final DeferredItem<Item> BAMBOO_DOOR = MdrRegistries.ITEMS.register("bamboo_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.BAMBOO_DOOR,
            new Item.Properties().setId(itemKey("bamboo_door")),
            "tooltip.malisisdoorsreborn.animated_vanilla_door"));
    public static final DeferredItem<Item> CRIMSON_DOOR = MdrRegistries.ITEMS.register("crimson_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.CRIMSON_DOOR,
            new Item.Properties().setId(itemKey("crimson_door")),
            "tooltip.malisisdoorsreborn.animated_vanilla_door"));
    public static final DeferredItem<Item> WARPED_DOOR = MdrRegistries.ITEMS.register("warped_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.WARPED_DOOR,
            new Item.Properties().setId(itemKey("warped_door")),
            "tooltip.malisisdoorsreborn.animated_vanilla_door"));
    /**
     * Iron uses the same shared animated_vanilla_door key as the wood doors, and so do the eight
     * copper doors after it. Editing that one text therefore changes the tooltip of every
     * vanilla-material single door in this class.
     */
    public static final DeferredItem<Item> IRON_DOOR = MdrRegistries.ITEMS.register("iron_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.IRON_DOOR,
            new Item.Properties().setId(itemKey("iron_door")),
            "tooltip.malisisdoorsreborn.animated_vanilla_door"));
    /**
     * The eight copper doors cover the four weathering stages, unwaxed and then waxed. Each stage
     * is a separate id, block and item, not a flag on one entry, so a waxed and an unwaxed door of
     * the same stage are different items.
     */
    public static final DeferredItem<Item> COPPER_DOOR = MdrRegistries.ITEMS.register("copper_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.COPPER_DOOR,
            new Item.Properties().setId(itemKey("copper_door")),
            "tooltip.malisisdoorsreborn.animated_vanilla_door"));
    public static final DeferredItem<Item> EXPOSED_COPPER_DOOR = MdrRegistries.ITEMS.register("exposed_copper_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.EXPOSED_COPPER_DOOR,
            new Item.Properties().setId(itemKey("exposed_copper_door")),
            "tooltip.malisisdoorsreborn.animated_vanilla_door"));
    public static final DeferredItem<Item> WEATHERED_COPPER_DOOR = MdrRegistries.ITEMS.register("weathered_copper_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.WEATHERED_COPPER_DOOR,
            new Item.Properties().setId(itemKey("weathered_copper_door")),
            "tooltip.malisisdoorsreborn.animated_vanilla_door"));
    public static final DeferredItem<Item> OXIDIZED_COPPER_DOOR = MdrRegistries.ITEMS.register("oxidized_copper_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.OXIDIZED_COPPER_DOOR,
            new Item.Properties().setId(itemKey("oxidized_copper_door")),
            "tooltip.malisisdoorsreborn.animated_vanilla_door"));
    public static final DeferredItem<Item> WAXED_COPPER_DOOR = MdrRegistries.ITEMS.register("waxed_copper_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.WAXED_COPPER_DOOR,
            new Item.Properties().setId(itemKey("waxed_copper_door")),
            "tooltip.malisisdoorsreborn.animated_vanilla_door"));
    public static final DeferredItem<Item> WAXED_EXPOSED_COPPER_DOOR = MdrRegistries.ITEMS.register("waxed_exposed_copper_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.WAXED_EXPOSED_COPPER_DOOR,
            new Item.Properties().setId(itemKey("waxed_exposed_copper_door")),
            "tooltip.malisisdoorsreborn.animated_vanilla_door"));
    public static final DeferredItem<Item> WAXED_WEATHERED_COPPER_DOOR = MdrRegistries.ITEMS.register("waxed_weathered_copper_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.WAXED_WEATHERED_COPPER_DOOR,
            new Item.Properties().setId(itemKey("waxed_weathered_copper_door")),
            "tooltip.malisisdoorsreborn.animated_vanilla_door"));
    public static final DeferredItem<Item> WAXED_OXIDIZED_COPPER_DOOR = MdrRegistries.ITEMS.register("waxed_oxidized_copper_door", () -> new DoorPreviewBlockItem(
            MdrBlocks.WAXED_OXIDIZED_COPPER_DOOR,
            new Item.Properties().setId(itemKey("waxed_oxidized_copper_door")),
            "tooltip.malisisdoorsreborn.animated_vanilla_door"));
    /**
     * Uses CamoDoorPreviewBlockItem rather than the plain preview class and keeps its own tooltip
     * key. The camo trapdoor and camo fence gate further down likewise have keys of their own.
     */
    public static final DeferredItem<Item> CAMO_DOOR = MdrRegistries.ITEMS.register("camo_door", () -> new CamoDoorPreviewBlockItem(
            MdrBlocks.CAMO_DOOR,
            new Item.Properties().setId(itemKey("camo_door")),
            "tooltip.malisisdoorsreborn.camo_door"));
    /**
     * DoorFactoryBlockItem belongs to this block alone. It is a different class from the
     * DoorFactoryDoorItem built for the two custom door entries.
     */
    public static final DeferredItem<Item> DOOR_FACTORY = MdrRegistries.ITEMS.register("door_factory", () -> new DoorFactoryBlockItem(
            MdrBlocks.DOOR_FACTORY,
            new Item.Properties().setId(itemKey("door_factory")),
            "tooltip.malisisdoorsreborn.door_factory"));
    /**
     * First use of registerTooltipBlockItem. From here most entries get a plain TooltipBlockItem
     * through that helper, and an entry that needs its own class is still written inline, as
     * FORCEFIELD_LINKER and FORCEFIELD_DOOR are. Because the helper reads MdrBlocks.GARAGE_DOOR as
     * an argument, MdrBlocks is initialised no later than this field.
     */
    public static final DeferredItem<Item> GARAGE_DOOR = registerTooltipBlockItem("garage_door", MdrBlocks.GARAGE_DOOR, "tooltip.malisisdoorsreborn.garage_door");
    public static final DeferredItem<Item> DARK_GARAGE_DOOR = registerTooltipBlockItem("dark_garage_door", MdrBlocks.DARK_GARAGE_DOOR, "tooltip.malisisdoorsreborn.dark_garage_door");
    public static final DeferredItem<Item> LIGHT_METAL_GARAGE_DOOR = registerTooltipBlockItem("light_metal_garage_door", MdrBlocks.LIGHT_METAL_GARAGE_DOOR, "tooltip.malisisdoorsreborn.light_metal_garage_door");
    public static final DeferredItem<Item> DARK_METAL_GARAGE_DOOR = registerTooltipBlockItem("dark_metal_garage_door", MdrBlocks.DARK_METAL_GARAGE_DOOR, "tooltip.malisisdoorsreborn.dark_metal_garage_door");
    public static final DeferredItem<Item> OAK_GARAGE_DOOR = registerTooltipBlockItem("oak_garage_door", MdrBlocks.OAK_GARAGE_DOOR, "tooltip.malisisdoorsreborn.oak_garage_door");
    /**
     * The panel gets only the plain tooltip item, while the forcefield door just below has its own
     * ForcefieldDoorItem.
     */
    public static final DeferredItem<Item> FORCEFIELD_PANEL = registerTooltipBlockItem("forcefield_panel", MdrBlocks.FORCEFIELD_PANEL, "tooltip.malisisdoorsreborn.forcefield_panel");
    /**
     * Built without a block, from properties and a tooltip key only, so it is not tied to any
     * MdrBlocks entry.
     */
    public static final DeferredItem<Item> FORCEFIELD_LINKER = MdrRegistries.ITEMS.register("forcefield_linker", () -> new ForcefieldLinkerItem(
            new Item.Properties().setId(itemKey("forcefield_linker")),
            "tooltip.malisisdoorsreborn.forcefield_linker"));
    /**
     * Inline rather than through the helper, because it needs ForcefieldDoorItem instead of
     * TooltipBlockItem.
     */
    public static final DeferredItem<Item> FORCEFIELD_DOOR = MdrRegistries.ITEMS.register("forcefield_door", () -> new ForcefieldDoorItem(
            MdrBlocks.FORCEFIELD_DOOR,
            new Item.Properties().setId(itemKey("forcefield_door")),
            "tooltip.malisisdoorsreborn.forcefield_door"));
    /**
     * Sixteen curtains, in the standard dye colour order from white to black, all sharing the
     * animated_curtain tooltip key. Only the id and block change from line to line.
     */
    public static final DeferredItem<Item> WHITE_CURTAIN = registerTooltipBlockItem("white_curtain", MdrBlocks.WHITE_CURTAIN, "tooltip.malisisdoorsreborn.animated_curtain");
    public static final DeferredItem<Item> ORANGE_CURTAIN = registerTooltipBlockItem("orange_curtain", MdrBlocks.ORANGE_CURTAIN, "tooltip.malisisdoorsreborn.animated_curtain");
    public static final DeferredItem<Item> MAGENTA_CURTAIN = registerTooltipBlockItem("magenta_curtain", MdrBlocks.MAGENTA_CURTAIN, "tooltip.malisisdoorsreborn.animated_curtain");
    public static final DeferredItem<Item> LIGHT_BLUE_CURTAIN = registerTooltipBlockItem("light_blue_curtain", MdrBlocks.LIGHT_BLUE_CURTAIN, "tooltip.malisisdoorsreborn.animated_curtain");
    public static final DeferredItem<Item> YELLOW_CURTAIN = registerTooltipBlockItem("yellow_curtain", MdrBlocks.YELLOW_CURTAIN, "tooltip.malisisdoorsreborn.animated_curtain");
    public static final DeferredItem<Item> LIME_CURTAIN = registerTooltipBlockItem("lime_curtain", MdrBlocks.LIME_CURTAIN, "tooltip.malisisdoorsreborn.animated_curtain");
    public static final DeferredItem<Item> PINK_CURTAIN = registerTooltipBlockItem("pink_curtain", MdrBlocks.PINK_CURTAIN, "tooltip.malisisdoorsreborn.animated_curtain");
    public static final DeferredItem<Item> GRAY_CURTAIN = registerTooltipBlockItem("gray_curtain", MdrBlocks.GRAY_CURTAIN, "tooltip.malisisdoorsreborn.animated_curtain");
    public static final DeferredItem<Item> LIGHT_GRAY_CURTAIN = registerTooltipBlockItem("light_gray_curtain", MdrBlocks.LIGHT_GRAY_CURTAIN, "tooltip.malisisdoorsreborn.animated_curtain");
    public static final DeferredItem<Item> CYAN_CURTAIN = registerTooltipBlockItem("cyan_curtain", MdrBlocks.CYAN_CURTAIN, "tooltip.malisisdoorsreborn.animated_curtain");
    public static final DeferredItem<Item> PURPLE_CURTAIN = registerTooltipBlockItem("purple_curtain", MdrBlocks.PURPLE_CURTAIN, "tooltip.malisisdoorsreborn.animated_curtain");
    public static final DeferredItem<Item> BLUE_CURTAIN = registerTooltipBlockItem("blue_curtain", MdrBlocks.BLUE_CURTAIN, "tooltip.malisisdoorsreborn.animated_curtain");
    public static final DeferredItem<Item> BROWN_CURTAIN = registerTooltipBlockItem("brown_curtain", MdrBlocks.BROWN_CURTAIN, "tooltip.malisisdoorsreborn.animated_curtain");
    public static final DeferredItem<Item> GREEN_CURTAIN = registerTooltipBlockItem("green_curtain", MdrBlocks.GREEN_CURTAIN, "tooltip.malisisdoorsreborn.animated_curtain");
    public static final DeferredItem<Item> RED_CURTAIN = registerTooltipBlockItem("red_curtain", MdrBlocks.RED_CURTAIN, "tooltip.malisisdoorsreborn.animated_curtain");
    public static final DeferredItem<Item> BLACK_CURTAIN = registerTooltipBlockItem("black_curtain", MdrBlocks.BLACK_CURTAIN, "tooltip.malisisdoorsreborn.animated_curtain");
    /**
     * Thirteen large double doors, from oak through warped including bamboo, crimson and warped,
     * all share the large_wooden_double_door tooltip key.
     */
    public static final DeferredItem<Item> LARGE_OAK_DOUBLE_DOOR = registerTooltipBlockItem("large_oak_double_door", MdrBlocks.LARGE_OAK_DOUBLE_DOOR, "tooltip.malisisdoorsreborn.large_wooden_double_door");
    public static final DeferredItem<Item> LARGE_SPRUCE_DOUBLE_DOOR = registerTooltipBlockItem("large_spruce_double_door", MdrBlocks.LARGE_SPRUCE_DOUBLE_DOOR, "tooltip.malisisdoorsreborn.large_wooden_double_door");
    public static final DeferredItem<Item> LARGE_BIRCH_DOUBLE_DOOR = registerTooltipBlockItem("large_birch_double_door", MdrBlocks.LARGE_BIRCH_DOUBLE_DOOR, "tooltip.malisisdoorsreborn.large_wooden_double_door");
    public static final DeferredItem<Item> LARGE_JUNGLE_DOUBLE_DOOR = registerTooltipBlockItem("large_jungle_double_door", MdrBlocks.LARGE_JUNGLE_DOUBLE_DOOR, "tooltip.malisisdoorsreborn.large_wooden_double_door");
    public static final DeferredItem<Item> LARGE_ACACIA_DOUBLE_DOOR = registerTooltipBlockItem("large_acacia_double_door", MdrBlocks.LARGE_ACACIA_DOUBLE_DOOR, "tooltip.malisisdoorsreborn.large_wooden_double_door");
    public static final DeferredItem<Item> LARGE_DARK_OAK_DOUBLE_DOOR = registerTooltipBlockItem("large_dark_oak_double_door", MdrBlocks.LARGE_DARK_OAK_DOUBLE_DOOR, "tooltip.malisisdoorsreborn.large_wooden_double_door");
    public static final DeferredItem<Item> LARGE_PALE_OAK_DOUBLE_DOOR = registerTooltipBlockItem("large_pale_oak_double_door", MdrBlocks.LARGE_PALE_OAK_DOUBLE_DOOR, "tooltip.malisisdoorsreborn.large_wooden_double_door");
    public static final DeferredItem<Item> LARGE_POPLAR_DOUBLE_DOOR = registerTooltipBlockItem("large_poplar_double_door", MdrBlocks.LARGE_POPLAR_DOUBLE_DOOR, "tooltip.malisisdoorsreborn.large_wooden_double_door");
    public static final DeferredItem<Item> LARGE_MANGROVE_DOUBLE_DOOR = registerTooltipBlockItem("large_mangrove_double_door", MdrBlocks.LARGE_MANGROVE_DOUBLE_DOOR, "tooltip.malisisdoorsreborn.large_wooden_double_door");
    public static final DeferredItem<Item> LARGE_CHERRY_DOUBLE_DOOR = registerTooltipBlockItem("large_cherry_double_door", MdrBlocks.LARGE_CHERRY_DOUBLE_DOOR, "tooltip.malisisdoorsreborn.large_wooden_double_door");
    public static final DeferredItem<Item> LARGE_BAMBOO_DOUBLE_DOOR = registerTooltipBlockItem("large_bamboo_double_door", MdrBlocks.LARGE_BAMBOO_DOUBLE_DOOR, "tooltip.malisisdoorsreborn.large_wooden_double_door");
    public static final DeferredItem<Item> LARGE_CRIMSON_DOUBLE_DOOR = registerTooltipBlockItem("large_crimson_double_door", MdrBlocks.LARGE_CRIMSON_DOUBLE_DOOR, "tooltip.malisisdoorsreborn.large_wooden_double_door");
    public static final DeferredItem<Item> LARGE_WARPED_DOUBLE_DOOR = registerTooltipBlockItem("large_warped_double_door", MdrBlocks.LARGE_WARPED_DOUBLE_DOOR, "tooltip.malisisdoorsreborn.large_wooden_double_door");
    /**
     * The four unwaxed copper stages share large_copper_double_door, and the four waxed stages
     * below share large_waxed_copper_double_door. Waxed and unwaxed doors therefore show different
     * text, while the stages within each group show the same.
     */
    public static final DeferredItem<Item> LARGE_COPPER_DOUBLE_DOOR = registerTooltipBlockItem("large_copper_double_door", MdrBlocks.LARGE_COPPER_DOUBLE_DOOR, "tooltip.malisisdoorsreborn.large_copper_double_door");
    public static final DeferredItem<Item> LARGE_EXPOSED_COPPER_DOUBLE_DOOR = registerTooltipBlockItem("large_exposed_copper_double_door", MdrBlocks.LARGE_EXPOSED_COPPER_DOUBLE_DOOR, "tooltip.malisisdoorsreborn.large_copper_double_door");
    public static final DeferredItem<Item> LARGE_WEATHERED_COPPER_DOUBLE_DOOR = registerTooltipBlockItem("large_weathered_copper_double_door", MdrBlocks.LARGE_WEATHERED_COPPER_DOUBLE_DOOR, "tooltip.malisisdoorsreborn.large_copper_double_door");
    public static final DeferredItem<Item> LARGE_OXIDIZED_COPPER_DOUBLE_DOOR = registerTooltipBlockItem("large_oxidized_copper_double_door", MdrBlocks.LARGE_OXIDIZED_COPPER_DOUBLE_DOOR, "tooltip.malisisdoorsreborn.large_copper_double_door");
    public static final DeferredItem<Item> LARGE_WAXED_COPPER_DOUBLE_DOOR = registerTooltipBlockItem("large_waxed_copper_double_door", MdrBlocks.LARGE_WAXED_COPPER_DOUBLE_DOOR, "tooltip.malisisdoorsreborn.large_waxed_copper_double_door");
    public static final DeferredItem<Item> LARGE_WAXED_EXPOSED_COPPER_DOUBLE_DOOR = registerTooltipBlockItem("large_waxed_exposed_copper_double_door", MdrBlocks.LARGE_WAXED_EXPOSED_COPPER_DOUBLE_DOOR, "tooltip.malisisdoorsreborn.large_waxed_copper_double_door");
    public static final DeferredItem<Item> LARGE_WAXED_WEATHERED_COPPER_DOUBLE_DOOR = registerTooltipBlockItem("large_waxed_weathered_copper_double_door", MdrBlocks.LARGE_WAXED_WEATHERED_COPPER_DOUBLE_DOOR, "tooltip.malisisdoorsreborn.large_waxed_copper_double_door");
    public static final DeferredItem<Item> LARGE_WAXED_OXIDIZED_COPPER_DOUBLE_DOOR = registerTooltipBlockItem("large_waxed_oxidized_copper_double_door", MdrBlocks.LARGE_WAXED_OXIDIZED_COPPER_DOUBLE_DOOR, "tooltip.malisisdoorsreborn.large_waxed_copper_double_door");
    /**
     * The iron and rusty large doors each keep a tooltip key of their own rather than sharing one
     * with the copper or wooden groups.
     */
    public static final DeferredItem<Item> LARGE_IRON_DOUBLE_DOOR = registerTooltipBlockItem("large_iron_double_door", MdrBlocks.LARGE_IRON_DOUBLE_DOOR, "tooltip.malisisdoorsreborn.large_iron_double_door");
    public static final DeferredItem<Item> LARGE_RUSTY_DOUBLE_DOOR = registerTooltipBlockItem("large_rusty_double_door", MdrBlocks.LARGE_RUSTY_DOUBLE_DOOR, "tooltip.malisisdoorsreborn.large_rusty_double_door");
    /**
     * CARRIAGE_DOOR and MEDIEVAL_DOOR share both BigDoorBlockItem and the big_door tooltip key,
     * and differ only in id and block.
     */
    public static final DeferredItem<Item> CARRIAGE_DOOR = MdrRegistries.ITEMS.register("carriage_door", () -> new BigDoorBlockItem(
            MdrBlocks.CARRIAGE_DOOR,
            new Item.Properties().setId(itemKey("carriage_door")),
            "tooltip.malisisdoorsreborn.big_door"));
    public static final DeferredItem<Item> MEDIEVAL_DOOR = MdrRegistries.ITEMS.register("medieval_door", () -> new BigDoorBlockItem(
            MdrBlocks.MEDIEVAL_DOOR,
            new Item.Properties().setId(itemKey("medieval_door")),
            "tooltip.malisisdoorsreborn.big_door"));
    /**
     * These four trapdoors go through the helper with keys of their own. The sliding trapdoor just
     * below is the exception that needs a dedicated class.
     */
    public static final DeferredItem<Item> AIRLOCK_TRAPDOOR = registerTooltipBlockItem("airlock_trapdoor", MdrBlocks.AIRLOCK_TRAPDOOR, "tooltip.malisisdoorsreborn.airlock_trapdoor");
    public static final DeferredItem<Item> WOOD_SLIDING_TRAPDOOR = registerTooltipBlockItem("wood_sliding_trapdoor", MdrBlocks.WOOD_SLIDING_TRAPDOOR, "tooltip.malisisdoorsreborn.wood_sliding_trapdoor");
    public static final DeferredItem<Item> IRON_SLIDING_TRAPDOOR = registerTooltipBlockItem("iron_sliding_trapdoor", MdrBlocks.IRON_SLIDING_TRAPDOOR, "tooltip.malisisdoorsreborn.iron_sliding_trapdoor");
    public static final DeferredItem<Item> DUNGEON_TRAPDOOR = registerTooltipBlockItem("dungeon_trapdoor", MdrBlocks.DUNGEON_TRAPDOOR, "tooltip.malisisdoorsreborn.dungeon_trapdoor");
    /**
     * Written inline because it uses RedstoneSlidingTrapdoorBlockItem. Every other trapdoor in
     * this class is a plain TooltipBlockItem from the helper.
     */
    public static final DeferredItem<Item> SLIDING_TRAPDOOR = MdrRegistries.ITEMS.register("sliding_trapdoor", () -> new RedstoneSlidingTrapdoorBlockItem(
            MdrBlocks.SLIDING_TRAPDOOR,
            new Item.Properties().setId(itemKey("sliding_trapdoor")),
            "tooltip.malisisdoorsreborn.sliding_trapdoor"));
    /**
     * The vanilla-material trapdoors, wood, iron and all eight copper stages, share
     * animated_vanilla_trapdoor. This key is separate from the animated_vanilla_door key used by
     * the single doors.
     */
    public static final DeferredItem<Item> OAK_TRAPDOOR = registerTooltipBlockItem("oak_trapdoor", MdrBlocks.OAK_TRAPDOOR, "tooltip.malisisdoorsreborn.animated_vanilla_trapdoor");
    public static final DeferredItem<Item> SPRUCE_TRAPDOOR = registerTooltipBlockItem("spruce_trapdoor", MdrBlocks.SPRUCE_TRAPDOOR, "tooltip.malisisdoorsreborn.animated_vanilla_trapdoor");
    public static final DeferredItem<Item> BIRCH_TRAPDOOR = registerTooltipBlockItem("birch_trapdoor", MdrBlocks.BIRCH_TRAPDOOR, "tooltip.malisisdoorsreborn.animated_vanilla_trapdoor");
    public static final DeferredItem<Item> JUNGLE_TRAPDOOR = registerTooltipBlockItem("jungle_trapdoor", MdrBlocks.JUNGLE_TRAPDOOR, "tooltip.malisisdoorsreborn.animated_vanilla_trapdoor");
    public static final DeferredItem<Item> ACACIA_TRAPDOOR = registerTooltipBlockItem("acacia_trapdoor", MdrBlocks.ACACIA_TRAPDOOR, "tooltip.malisisdoorsreborn.animated_vanilla_trapdoor");
    public static final DeferredItem<Item> DARK_OAK_TRAPDOOR = registerTooltipBlockItem("dark_oak_trapdoor", MdrBlocks.DARK_OAK_TRAPDOOR, "tooltip.malisisdoorsreborn.animated_vanilla_trapdoor");
    public static final DeferredItem<Item> MANGROVE_TRAPDOOR = registerTooltipBlockItem("mangrove_trapdoor", MdrBlocks.MANGROVE_TRAPDOOR, "tooltip.malisisdoorsreborn.animated_vanilla_trapdoor");
    public static final DeferredItem<Item> CHERRY_TRAPDOOR = registerTooltipBlockItem("cherry_trapdoor", MdrBlocks.CHERRY_TRAPDOOR, "tooltip.malisisdoorsreborn.animated_vanilla_trapdoor");
    public static final DeferredItem<Item> PALE_OAK_TRAPDOOR = registerTooltipBlockItem("pale_oak_trapdoor", MdrBlocks.PALE_OAK_TRAPDOOR, "tooltip.malisisdoorsreborn.animated_vanilla_trapdoor");
    public static final DeferredItem<Item> POPLAR_TRAPDOOR = registerTooltipBlockItem("poplar_trapdoor", MdrBlocks.POPLAR_TRAPDOOR, "tooltip.malisisdoorsreborn.animated_vanilla_trapdoor");
    public static final DeferredItem<Item> BAMBOO_TRAPDOOR = registerTooltipBlockItem("bamboo_trapdoor", MdrBlocks.BAMBOO_TRAPDOOR, "tooltip.malisisdoorsreborn.animated_vanilla_trapdoor");
    public static final DeferredItem<Item> CRIMSON_TRAPDOOR = registerTooltipBlockItem("crimson_trapdoor", MdrBlocks.CRIMSON_TRAPDOOR, "tooltip.malisisdoorsreborn.animated_vanilla_trapdoor");
    public static final DeferredItem<Item> WARPED_TRAPDOOR = registerTooltipBlockItem("warped_trapdoor", MdrBlocks.WARPED_TRAPDOOR, "tooltip.malisisdoorsreborn.animated_vanilla_trapdoor");
    public static final DeferredItem<Item> IRON_TRAPDOOR = registerTooltipBlockItem("iron_trapdoor", MdrBlocks.IRON_TRAPDOOR, "tooltip.malisisdoorsreborn.animated_vanilla_trapdoor");
    public static final DeferredItem<Item> COPPER_TRAPDOOR = registerTooltipBlockItem("copper_trapdoor", MdrBlocks.COPPER_TRAPDOOR, "tooltip.malisisdoorsreborn.animated_vanilla_trapdoor");
    public static final DeferredItem<Item> EXPOSED_COPPER_TRAPDOOR = registerTooltipBlockItem("exposed_copper_trapdoor", MdrBlocks.EXPOSED_COPPER_TRAPDOOR, "tooltip.malisisdoorsreborn.animated_vanilla_trapdoor");
    public static final DeferredItem<Item> WEATHERED_COPPER_TRAPDOOR = registerTooltipBlockItem("weathered_copper_trapdoor", MdrBlocks.WEATHERED_COPPER_TRAPDOOR, "tooltip.malisisdoorsreborn.animated_vanilla_trapdoor");
    public static final DeferredItem<Item> OXIDIZED_COPPER_TRAPDOOR = registerTooltipBlockItem("oxidized_copper_trapdoor", MdrBlocks.OXIDIZED_COPPER_TRAPDOOR, "tooltip.malisisdoorsreborn.animated_vanilla_trapdoor");
    public static final DeferredItem<Item> WAXED_COPPER_TRAPDOOR = registerTooltipBlockItem("waxed_copper_trapdoor", MdrBlocks.WAXED_COPPER_TRAPDOOR, "tooltip.malisisdoorsreborn.animated_vanilla_trapdoor");
    public static final DeferredItem<Item> WAXED_EXPOSED_COPPER_TRAPDOOR = registerTooltipBlockItem("waxed_exposed_copper_trapdoor", MdrBlocks.WAXED_EXPOSED_COPPER_TRAPDOOR, "tooltip.malisisdoorsreborn.animated_vanilla_trapdoor");
    public static final DeferredItem<Item> WAXED_WEATHERED_COPPER_TRAPDOOR = registerTooltipBlockItem("waxed_weathered_copper_trapdoor", MdrBlocks.WAXED_WEATHERED_COPPER_TRAPDOOR, "tooltip.malisisdoorsreborn.animated_vanilla_trapdoor");
    public static final DeferredItem<Item> WAXED_OXIDIZED_COPPER_TRAPDOOR = registerTooltipBlockItem("waxed_oxidized_copper_trapdoor", MdrBlocks.WAXED_OXIDIZED_COPPER_TRAPDOOR, "tooltip.malisisdoorsreborn.animated_vanilla_trapdoor");
    /**
     * The camo trapdoor is a plain helper entry, unlike the camo door, and it has its own tooltip
     * key rather than the shared trapdoor one.
     */
    public static final DeferredItem<Item> CAMO_TRAPDOOR = registerTooltipBlockItem("camo_trapdoor", MdrBlocks.CAMO_TRAPDOOR, "tooltip.malisisdoorsreborn.camo_trapdoor");
    /**
     * The fence gates share animated_vanilla_fence_gate, and the camo gate at the end has its own
     * key. There are no iron or copper gates in this list.
     */
    public static final DeferredItem<Item> OAK_FENCE_GATE = registerTooltipBlockItem("oak_fence_gate", MdrBlocks.OAK_FENCE_GATE, "tooltip.malisisdoorsreborn.animated_vanilla_fence_gate");
    public static final DeferredItem<Item> SPRUCE_FENCE_GATE = registerTooltipBlockItem("spruce_fence_gate", MdrBlocks.SPRUCE_FENCE_GATE, "tooltip.malisisdoorsreborn.animated_vanilla_fence_gate");
    public static final DeferredItem<Item> BIRCH_FENCE_GATE = registerTooltipBlockItem("birch_fence_gate", MdrBlocks.BIRCH_FENCE_GATE, "tooltip.malisisdoorsreborn.animated_vanilla_fence_gate");
    public static final DeferredItem<Item> JUNGLE_FENCE_GATE = registerTooltipBlockItem("jungle_fence_gate", MdrBlocks.JUNGLE_FENCE_GATE, "tooltip.malisisdoorsreborn.animated_vanilla_fence_gate");
    public static final DeferredItem<Item> ACACIA_FENCE_GATE = registerTooltipBlockItem("acacia_fence_gate", MdrBlocks.ACACIA_FENCE_GATE, "tooltip.malisisdoorsreborn.animated_vanilla_fence_gate");
    public static final DeferredItem<Item> DARK_OAK_FENCE_GATE = registerTooltipBlockItem("dark_oak_fence_gate", MdrBlocks.DARK_OAK_FENCE_GATE, "tooltip.malisisdoorsreborn.animated_vanilla_fence_gate");
    public static final DeferredItem<Item> MANGROVE_FENCE_GATE = registerTooltipBlockItem("mangrove_fence_gate", MdrBlocks.MANGROVE_FENCE_GATE, "tooltip.malisisdoorsreborn.animated_vanilla_fence_gate");
    public static final DeferredItem<Item> CHERRY_FENCE_GATE = registerTooltipBlockItem("cherry_fence_gate", MdrBlocks.CHERRY_FENCE_GATE, "tooltip.malisisdoorsreborn.animated_vanilla_fence_gate");
    public static final DeferredItem<Item> PALE_OAK_FENCE_GATE = registerTooltipBlockItem("pale_oak_fence_gate", MdrBlocks.PALE_OAK_FENCE_GATE, "tooltip.malisisdoorsreborn.animated_vanilla_fence_gate");
    public static final DeferredItem<Item> POPLAR_FENCE_GATE = registerTooltipBlockItem("poplar_fence_gate", MdrBlocks.POPLAR_FENCE_GATE, "tooltip.malisisdoorsreborn.animated_vanilla_fence_gate");
    public static final DeferredItem<Item> BAMBOO_FENCE_GATE = registerTooltipBlockItem("bamboo_fence_gate", MdrBlocks.BAMBOO_FENCE_GATE, "tooltip.malisisdoorsreborn.animated_vanilla_fence_gate");
    public static final DeferredItem<Item> CRIMSON_FENCE_GATE = registerTooltipBlockItem("crimson_fence_gate", MdrBlocks.CRIMSON_FENCE_GATE, "tooltip.malisisdoorsreborn.animated_vanilla_fence_gate");
    public static final DeferredItem<Item> WARPED_FENCE_GATE = registerTooltipBlockItem("warped_fence_gate", MdrBlocks.WARPED_FENCE_GATE, "tooltip.malisisdoorsreborn.animated_vanilla_fence_gate");
    /**
     * Last field, so it is queued last, and a field added after it would be queued after it. The
     * private constructor and itemKey below may sit after the fields, because only field
     * initialisers run in source order; methods are available throughout.
     */
    public static final DeferredItem<Item> CAMO_FENCE_GATE = registerTooltipBlockItem("camo_fence_gate", MdrBlocks.CAMO_FENCE_GATE, "tooltip.malisisdoorsreborn.camo_fence_gate");

    /**
     * Private and empty so MdrItems is never instantiated. It exists only to hold the static
     * handles.
     */
    private MdrItems() {
    }

    /**
     * Builds the item registry key for an id under the hard-coded namespace malisisdoorsreborn.
     * For example, "rusty_hatch" gives malisisdoorsreborn:rusty_hatch. It is only called inside
     * suppliers, so it runs during registration. This namespace has to match the one
     * MdrRegistries.ITEMS registers under; otherwise the id carried on the properties would differ
     * from the id the item is registered with.
     */
    private static ResourceKey<Item> itemKey(String id) {
        // Identifier.fromNamespaceAndPath accepts only valid resource path characters and fails on
        // any others. Every id here uses lowercase letters, digits and underscores, so a new id
        // should follow the same form.
        return ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("malisisdoorsreborn", id));
    }

}
