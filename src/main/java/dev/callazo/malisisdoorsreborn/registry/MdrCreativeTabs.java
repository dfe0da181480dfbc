/*
 * Defines the mod's single creative tab, with its title key, its icon and a fixed list of entries.
 * The tab is registered into MdrRegistries.CREATIVE_TABS from this class's static initializer.
 * MdrRegistries.register force-loads this class before attaching that register to the mod event
 * bus, so the entry exists in time. The displayItems lambda runs only when the game builds the tab
 * contents, which happens after registration, so every item holder is bound by the time get() is
 * called inside it. Items appear in the tab in the same order as the accept calls.
 */
package dev.callazo.malisisdoorsreborn.registry;

import dev.callazo.malisisdoorsreborn.hbm.item.HbmCargoDoorBlockItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmFireDoorBlockItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmQeContainmentDoorBlockItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmQeSlidingDoorBlockItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmRoundAirlockDoorBlockItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmSecureAccessDoorBlockItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmSlidingBlastDoorBlockItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmSlidingSealDoorBlockItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmVaultDoorBlockItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmVehicleDoorBlockItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmWaterDoorBlockItem;
import dev.callazo.malisisdoorsreborn.item.HiTechDoorBlockItem;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Holds only the static tab holder. The title is looked up through the translation key
 * itemGroup.malisisdoorsreborn, so a missing language entry shows the raw key. The icon supplier
 * runs lazily, after the item it reads has been registered.
 */
public final class MdrCreativeTabs {

    /**
     * Single creative tab that collects all Malisis Doors Reborn items.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MALISISDOORSREBORN =
            MdrRegistries.CREATIVE_TABS.register("malisisdoorsreborn", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.malisisdoorsreborn"))
                    // Use a classic Malisis door (wood accordion) as the tab icon.
                    .icon(() -> new ItemStack(MdrItems.WOOD_ACCORDION_DOOR.get()))
                    .displayItems((params, output) -> {
                        // Core utility items
                        output.accept(MdrItems.DOOR_FACTORY.get());
                        // Each accept call adds one entry to the tab. Vanilla's display builder
                        // throws IllegalStateException when the same stack is added twice, so a
                        // new line must not repeat an entry already in this list, or building the
                        // tab fails.
                        output.accept(MdrItems.HBM_SCREWDRIVER.get());
                        output.accept(MdrItems.FORCEFIELD_LINKER.get());

                        // Forcefield and camo blocks
                        output.accept(MdrItems.FORCEFIELD_PANEL.get());
                        // Vanilla's builder also leaves out, without error, any item whose
                        // required feature flags are not enabled for the world. As a result, an
                        // entry listed here can still be missing from the tab.
                        output.accept(MdrItems.FORCEFIELD_DOOR.get());

                        // The three camo entries sit next to each other, so they appear side by
                        // side in the tab.
                        output.accept(MdrItems.CAMO_DOOR.get());
                        output.accept(MdrItems.CAMO_TRAPDOOR.get());
                        output.accept(MdrItems.CAMO_FENCE_GATE.get());

                        // The card reader is placed directly before the card entries, so it is
                        // shown just ahead of them.
                        output.accept(MdrItems.ACCESS_CARD_READER.get());
                        
                        // Access Cards
                        output.accept(MdrItems.ACCESS_CARD_ADMIN.get());
                        // The numbered cards follow the admin card in ascending order, 01 to 05.
                        // Appending a new number after ACCESS_CARD_05 keeps that sequence.
                        output.accept(MdrItems.ACCESS_CARD_01.get());
                        output.accept(MdrItems.ACCESS_CARD_02.get());
                        output.accept(MdrItems.ACCESS_CARD_03.get());
                        output.accept(MdrItems.ACCESS_CARD_04.get());
                        output.accept(MdrItems.ACCESS_CARD_05.get());

                        // Doors
                        output.accept(MdrItems.AIRLOCK_DOOR.get());
                        // Plain accept(Item) calls like this one add a default stack of count one.
                        // Only the HBM entries and the hi-tech door further down pass a prepared
                        // ItemStack instead.
                        output.accept(MdrItems.WOOD_SLIDING_DOOR.get());
                        output.accept(MdrItems.IRON_SLIDING_DOOR.get());
                        output.accept(MdrItems.JAIL_DOOR.get()); 
                        output.accept(MdrItems.JAIL_SWING_DOOR.get());
                        output.accept(MdrItems.BOSTWICK_GATE.get());

                        // A second run of single doors continues this section without its own
                        // heading. It ends just before the wood-type doors.
                        output.accept(MdrItems.LABORATORY_DOOR.get());
                        output.accept(MdrItems.FACTORY_DOOR.get());
                        output.accept(MdrItems.WOOD_ACCORDION_DOOR.get());
                        output.accept(MdrItems.WOODEN_FRENCH_SLIDING_DOOR.get());
                        output.accept(MdrItems.SHOJI_DOOR.get());
                        output.accept(MdrItems.METAL_DOOR.get());
                        output.accept(MdrItems.OFFICE_DOOR.get());
                        output.accept(MdrItems.BUNKER_DOOR.get());

                        // These twelve entries run oak, spruce, birch, jungle, acacia, dark oak,
                        // mangrove, cherry, pale oak, bamboo, crimson, warped. The same sequence
                        // is repeated for the large double doors, the trapdoors and the fence
                        // gates, so a new wood type belongs at the matching spot in all four runs.
                        output.accept(MdrItems.OAK_DOOR.get());
                        output.accept(MdrItems.SPRUCE_DOOR.get());
                        output.accept(MdrItems.BIRCH_DOOR.get());
                        output.accept(MdrItems.JUNGLE_DOOR.get());
                        output.accept(MdrItems.ACACIA_DOOR.get());
                        output.accept(MdrItems.DARK_OAK_DOOR.get());
                        output.accept(MdrItems.MANGROVE_DOOR.get());
                        output.accept(MdrItems.CHERRY_DOOR.get());
                        output.accept(MdrItems.PALE_OAK_DOOR.get());
                        output.accept(MdrItems.BAMBOO_DOOR.get());
                        output.accept(MdrItems.CRIMSON_DOOR.get());
                        output.accept(MdrItems.WARPED_DOOR.get());

                        // The iron door comes right after the twelve wood doors, the same way the
                        // iron trapdoor follows the wood trapdoors.
                        output.accept(MdrItems.IRON_DOOR.get());

                        // Copper doors
                        output.accept(MdrItems.COPPER_DOOR.get());
                        // Copper doors go through the four oxidation stages (plain, exposed,
                        // weathered, oxidized) and then repeat them waxed. The copper trapdoor run
                        // below uses the same eight-entry order.
                        output.accept(MdrItems.EXPOSED_COPPER_DOOR.get());
                        output.accept(MdrItems.WEATHERED_COPPER_DOOR.get());
                        output.accept(MdrItems.OXIDIZED_COPPER_DOOR.get());
                        output.accept(MdrItems.WAXED_COPPER_DOOR.get());
                        output.accept(MdrItems.WAXED_EXPOSED_COPPER_DOOR.get());
                        output.accept(MdrItems.WAXED_WEATHERED_COPPER_DOOR.get());
                        output.accept(MdrItems.WAXED_OXIDIZED_COPPER_DOOR.get());

                        // Hbm's Nuclear Tech doors
                        output.accept(HbmVaultDoorBlockItem.stackWithSkinPreviewCycle(MdrItems.HBM_VAULT_DOOR.get()));
                        // Like the vault door entry above it, this entry and the rest of this
                        // group pass the ItemStack returned by each item class's own
                        // stackWithSkinPreviewCycle, called with the registered item. Whatever
                        // that helper puts on the stack is therefore part of the tab entry, not
                        // just the bare item.
                        output.accept(HbmFireDoorBlockItem.stackWithSkinPreviewCycle(MdrItems.HBM_FIRE_DOOR.get()));
                        output.accept(HbmSlidingBlastDoorBlockItem.stackWithSkinPreviewCycle(MdrItems.HBM_SLIDING_BLAST_DOOR.get()));
                        output.accept(HbmSecureAccessDoorBlockItem.stackWithSkinPreviewCycle(MdrItems.HBM_SECURE_ACCESS_DOOR.get()));
                        output.accept(HbmVehicleDoorBlockItem.stackWithSkinPreviewCycle(MdrItems.HBM_VEHICLE_DOOR.get()));
                        output.accept(HbmQeContainmentDoorBlockItem.stackWithSkinPreviewCycle(MdrItems.HBM_QE_CONTAINMENT_DOOR.get()));
                        output.accept(HbmCargoDoorBlockItem.stackWithSkinPreviewCycle(MdrItems.HBM_CARGO_DOOR.get()));
                        output.accept(HbmRoundAirlockDoorBlockItem.stackWithSkinPreviewCycle(MdrItems.HBM_ROUND_AIRLOCK_DOOR.get()));
                        output.accept(HbmWaterDoorBlockItem.stackWithSkinPreviewCycle(MdrItems.HBM_WATER_DOOR.get()));
                        output.accept(HbmSlidingSealDoorBlockItem.stackWithSkinPreviewCycle(MdrItems.HBM_SLIDING_SEAL_DOOR.get()));
                        output.accept(HbmQeSlidingDoorBlockItem.stackWithSkinPreviewCycle(MdrItems.HBM_QE_SLIDING_DOOR.get()));

                        // Advanced and themed doors
                        output.accept(MdrItems.REINFORCED_DOOR.get());
                        // The hi-tech door is the only entry outside the HBM group that goes
                        // through a stackWithSkinPreviewCycle helper, and it uses
                        // HiTechDoorBlockItem's own version.
                        output.accept(HiTechDoorBlockItem.stackWithSkinPreviewCycle(MdrItems.HI_TECH_DOOR.get()));
                        output.accept(MdrItems.SALOON_DOOR.get());
                        // Five garage door variants are listed together here, so they appear side
                        // by side in the tab.
                        output.accept(MdrItems.GARAGE_DOOR.get());
                        output.accept(MdrItems.OAK_GARAGE_DOOR.get());
                        output.accept(MdrItems.DARK_GARAGE_DOOR.get());
                        output.accept(MdrItems.LIGHT_METAL_GARAGE_DOOR.get());
                        output.accept(MdrItems.DARK_METAL_GARAGE_DOOR.get());
                        output.accept(MdrItems.CARRIAGE_DOOR.get());
                        output.accept(MdrItems.MEDIEVAL_DOOR.get());

                        // Large double doors
                        output.accept(MdrItems.LARGE_OAK_DOUBLE_DOOR.get());
                        // The large double doors reuse the twelve-wood order of the single doors,
                        // starting with the oak entry just above.
                        output.accept(MdrItems.LARGE_SPRUCE_DOUBLE_DOOR.get());
                        output.accept(MdrItems.LARGE_BIRCH_DOUBLE_DOOR.get());
                        output.accept(MdrItems.LARGE_JUNGLE_DOUBLE_DOOR.get());
                        output.accept(MdrItems.LARGE_ACACIA_DOUBLE_DOOR.get());
                        output.accept(MdrItems.LARGE_DARK_OAK_DOUBLE_DOOR.get());
                        output.accept(MdrItems.LARGE_MANGROVE_DOUBLE_DOOR.get());
                        output.accept(MdrItems.LARGE_CHERRY_DOUBLE_DOOR.get());
                        output.accept(MdrItems.LARGE_PALE_OAK_DOUBLE_DOOR.get());
                        output.accept(MdrItems.LARGE_BAMBOO_DOUBLE_DOOR.get());
                        output.accept(MdrItems.LARGE_CRIMSON_DOUBLE_DOOR.get());
                        output.accept(MdrItems.LARGE_WARPED_DOUBLE_DOOR.get());

                        // Themed / decorative extras
                        output.accept(MdrItems.LARGE_IRON_DOUBLE_DOOR.get());
                        // The iron and rusty large double doors are listed under the extras
                        // heading, separate from the twelve wooden large double doors above.
                        output.accept(MdrItems.LARGE_RUSTY_DOUBLE_DOOR.get());
                        output.accept(MdrItems.RUSTY_HATCH.get());
                        output.accept(MdrItems.RUSTY_HANDLE.get());
                        output.accept(MdrItems.RUSTY_LADDER.get());
                        // The sixteen curtains follow vanilla's DyeColor order, from white to
                        // black. Inserting a new colour at its dye's position keeps that order.
                        output.accept(MdrItems.WHITE_CURTAIN.get());
                        output.accept(MdrItems.ORANGE_CURTAIN.get());
                        output.accept(MdrItems.MAGENTA_CURTAIN.get());
                        output.accept(MdrItems.LIGHT_BLUE_CURTAIN.get());
                        output.accept(MdrItems.YELLOW_CURTAIN.get());
                        output.accept(MdrItems.LIME_CURTAIN.get());
                        output.accept(MdrItems.PINK_CURTAIN.get());
                        output.accept(MdrItems.GRAY_CURTAIN.get());
                        output.accept(MdrItems.LIGHT_GRAY_CURTAIN.get());
                        output.accept(MdrItems.CYAN_CURTAIN.get());
                        output.accept(MdrItems.PURPLE_CURTAIN.get());
                        output.accept(MdrItems.BLUE_CURTAIN.get());
                        output.accept(MdrItems.BROWN_CURTAIN.get());
                        output.accept(MdrItems.GREEN_CURTAIN.get());
                        output.accept(MdrItems.RED_CURTAIN.get());
                        output.accept(MdrItems.BLACK_CURTAIN.get());

                        // Trapdoors and fence gates
                        output.accept(MdrItems.AIRLOCK_TRAPDOOR.get());
                        // The sliding trapdoors lead the trapdoor section, ahead of the wood, iron
                        // and copper trapdoors.
                        output.accept(MdrItems.WOOD_SLIDING_TRAPDOOR.get());
                        output.accept(MdrItems.IRON_SLIDING_TRAPDOOR.get());
                        output.accept(MdrItems.SLIDING_TRAPDOOR.get());

                        // The wood trapdoors use the same twelve-wood order as the doors.
                        output.accept(MdrItems.OAK_TRAPDOOR.get());
                        output.accept(MdrItems.SPRUCE_TRAPDOOR.get());
                        output.accept(MdrItems.BIRCH_TRAPDOOR.get());
                        output.accept(MdrItems.JUNGLE_TRAPDOOR.get());
                        output.accept(MdrItems.ACACIA_TRAPDOOR.get());
                        output.accept(MdrItems.DARK_OAK_TRAPDOOR.get());
                        output.accept(MdrItems.MANGROVE_TRAPDOOR.get());
                        output.accept(MdrItems.CHERRY_TRAPDOOR.get());
                        output.accept(MdrItems.PALE_OAK_TRAPDOOR.get());
                        output.accept(MdrItems.BAMBOO_TRAPDOOR.get());
                        output.accept(MdrItems.CRIMSON_TRAPDOOR.get());
                        output.accept(MdrItems.WARPED_TRAPDOOR.get());

                        // The iron trapdoor sits between the wood and copper trapdoors, matching
                        // where the iron door sits among the doors.
                        output.accept(MdrItems.IRON_TRAPDOOR.get());

                        // Copper trapdoors
                        output.accept(MdrItems.COPPER_TRAPDOOR.get());
                        // Like the copper doors, the copper trapdoors go through the four
                        // oxidation stages unwaxed and then waxed.
                        output.accept(MdrItems.EXPOSED_COPPER_TRAPDOOR.get());
                        output.accept(MdrItems.WEATHERED_COPPER_TRAPDOOR.get());
                        output.accept(MdrItems.OXIDIZED_COPPER_TRAPDOOR.get());
                        output.accept(MdrItems.WAXED_COPPER_TRAPDOOR.get());
                        output.accept(MdrItems.WAXED_EXPOSED_COPPER_TRAPDOOR.get());
                        output.accept(MdrItems.WAXED_WEATHERED_COPPER_TRAPDOOR.get());
                        output.accept(MdrItems.WAXED_OXIDIZED_COPPER_TRAPDOOR.get());

                        // The fence gates close the list in the twelve-wood order. Anything
                        // appended after WARPED_FENCE_GATE shows at the end of the tab.
                        output.accept(MdrItems.OAK_FENCE_GATE.get());
                        output.accept(MdrItems.SPRUCE_FENCE_GATE.get());
                        output.accept(MdrItems.BIRCH_FENCE_GATE.get());
                        output.accept(MdrItems.JUNGLE_FENCE_GATE.get());
                        output.accept(MdrItems.ACACIA_FENCE_GATE.get());
                        output.accept(MdrItems.DARK_OAK_FENCE_GATE.get());
                        output.accept(MdrItems.MANGROVE_FENCE_GATE.get());
                        output.accept(MdrItems.CHERRY_FENCE_GATE.get());
                        output.accept(MdrItems.PALE_OAK_FENCE_GATE.get());
                        output.accept(MdrItems.BAMBOO_FENCE_GATE.get());
                        output.accept(MdrItems.CRIMSON_FENCE_GATE.get());
                        output.accept(MdrItems.WARPED_FENCE_GATE.get());
                    })
                    .build());

    /**
     * Only the static holder is used, so the private constructor prevents instances from being
     * created.
     */
    private MdrCreativeTabs() {}
}
