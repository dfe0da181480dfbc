/*
 * Turns an item stack into the Door Factory settings that the UI starts editing from, or into an
 * empty result when the item cannot be converted. settingsFromModifyInput tries its sources in a
 * fixed order: existing factory doors, vanilla doors, MDR swing doors, MDR special doors, and
 * finally DoorFactoryExternalAppearance. The first source that matches wins. Each built-in mapping
 * goes through the settings overloads, which keep the default values for any field a conversion
 * does not set. modifyInputSignature gives a separate string key made from the item id and its
 * custom data. Nothing is kept between calls.
 */
package dev.callazo.malisisdoorsreborn.doorfactory;

import dev.callazo.malisisdoorsreborn.common.MdrRedstoneBehaviour;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;

import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

/**
 * Conversion-only mapping from existing vanilla/MDR door items to Door Factory defaults.
 */
public final class DoorFactoryConversions {
    /**
     * All members are static, so the private constructor stops the class from being instantiated.
     */
    private DoorFactoryConversions() {}

    /**
     * Checks whether an item can currently be converted or modified by the Door Factory UI.
     */
    public static boolean canModify(ItemStack stack) {
        // This runs the full conversion and throws the result away. Anything that
        // settingsFromModifyInput accepts, including the external fallback, counts as modifiable.
        return settingsFromModifyInput(stack).isPresent();
    }

    /**
     * Resolves current or convertible item input into Door Factory settings.
     */
    public static Optional<DoorFactorySettings> settingsFromModifyInput(ItemStack stack) {
        // An empty stack would not match any item check, so returning here avoids running the
        // whole chain and passing an empty stack to the external resolver.
        if (stack.isEmpty()) {
            return Optional.empty();
        }

        // The reinforced door is refused before any other check. Because of that, neither the
        // factory-door branch nor the external fallback can ever produce settings for it.
        if (stack.is(MdrItems.REINFORCED_DOOR.get())) {
            return Optional.empty();
        }

        // Factory doors must be checked before the conversion tables. Otherwise an already
        // customised door would be treated as a fresh conversion and lose the values it has
        // stored.
        if (isFactoryDoor(stack)) {
            if (DoorFactorySettings.hasFactorySettings(stack)) {
                // Stored settings are read back as they are, except that the mode is forced to
                // EDIT. This matches the mode that every settings overload in this class sets.
                return Optional.of(DoorFactorySettings.readFromStack(stack).withMode(DoorFactoryMode.EDIT));
            }

            // This is a factory door that has no stored settings yet, so the movement is taken
            // from the item alone. The custom rotating door gets ROTATING, and the plain custom
            // door gets SLIDING_UP_DOWN. The single-argument settings call then adds PNEUMATIC
            // sound, STANDARD redstone, 12 ticks and the CUSTOM appearance.
            DoorFactoryMovement movement = stack.is(MdrItems.CUSTOM_ROTATING_DOOR.get())
                    ? DoorFactoryMovement.ROTATING
                    : DoorFactoryMovement.SLIDING_UP_DOWN;
            return Optional.of(settings(movement));
        }

        Item item = stack.getItem();
        // Vanilla items are compared by identity against Items constants, so only the bare Item is
        // needed here. The MDR lookups below take the stack and use stack.is instead.
        Optional<DoorFactorySettings> vanillaSettings = vanillaDoorSettings(item);
        if (vanillaSettings.isPresent()) {
            return vanillaSettings;
        }

        Optional<DoorFactorySettings> mdrSwingSettings = mdrVanillaEquivalentSwingDoorSettings(stack);
        if (mdrSwingSettings.isPresent()) {
            return mdrSwingSettings;
        }

        Optional<DoorFactorySettings> mdrSpecialSettings = mdrSpecialDoorSettings(stack);
        if (mdrSpecialSettings.isPresent()) {
            return mdrSpecialSettings;
        }

        // This is the last resort for items that no table in this class knows. Whatever it
        // returns, empty or not, becomes the final answer.
        return DoorFactoryExternalAppearance.settingsFromModifyInput(stack);
    }

    /**
     * Checks whether the stack is already an editable Door Factory item.
     */
    private static boolean isFactoryDoor(ItemStack stack) {
        // Both custom item types count as factory doors. Only the rotating one changes the default
        // movement picked in settingsFromModifyInput.
        return stack.is(MdrItems.CUSTOM_DOOR.get()) || stack.is(MdrItems.CUSTOM_ROTATING_DOOR.get());
    }

    /**
     * Builds an input signature from the item id and its custom data.
     */
    public static String modifyInputSignature(ItemStack stack) {
        // An empty stack gets a fixed key with no "|" separator, so it can never equal the key of
        // a real item.
        if (stack.isEmpty()) {
            return "empty";
        }

        // String.valueOf turns a null registry key into the text "null" instead of throwing.
        String itemId = String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // The format is the item id, a "|", and then the custom data tag, or nothing when the
        // stack has none. For example, an oak door with no custom data gives
        // "minecraft:oak_door|". Two stacks of the same item with different custom data give
        // different keys.
        return itemId + "|" + String.valueOf(data == null ? "" : data.copyTag());
    }

    /**
     * Maps vanilla door items by movement family and appearance.
     */
    private static Optional<DoorFactorySettings> vanillaDoorSettings(Item item) {
        // The vanilla iron door is the only vanilla door mapped to REDSTONE_ONLY. This matches the
        // MDR iron door mapping below.
        if (item == Items.IRON_DOOR) {
            return Optional.of(settings(
                    DoorFactoryMovement.ROTATING,
                    DoorFactorySound.IRON,
                    MdrRedstoneBehaviour.REDSTONE_ONLY,
                    DoorFactorySettings.defaults().openingTimeTicks(),
                    DoorFactoryAppearance.IRON));
        }

        // Copper doors use the IRON sound but keep STANDARD redstone. Only the appearance changes
        // with the oxidation stage.
        if (isVanillaCopperDoor(item)) {
            return Optional.of(settings(
                    DoorFactoryMovement.ROTATING,
                    DoorFactorySound.IRON,
                    MdrRedstoneBehaviour.STANDARD,
                    DoorFactorySettings.defaults().openingTimeTicks(),
                    vanillaCopperAppearance(item)));
        }

        // This list must stay in step with vanillaWoodAppearance. A wood that appears here but has
        // no branch there falls through to the OAK appearance.
        if (item == Items.OAK_DOOR
                || item == Items.SPRUCE_DOOR
                || item == Items.BIRCH_DOOR
                || item == Items.JUNGLE_DOOR
                || item == Items.ACACIA_DOOR
                || item == Items.DARK_OAK_DOOR
                || item == Items.PALE_OAK_DOOR
                || item == Items.MANGROVE_DOOR
                || item == Items.CHERRY_DOOR
                || item == Items.BAMBOO_DOOR
                || item == Items.CRIMSON_DOOR
                || item == Items.WARPED_DOOR) {
            return Optional.of(settings(
                    DoorFactoryMovement.ROTATING,
                    DoorFactorySound.WOOD,
                    MdrRedstoneBehaviour.STANDARD,
                    DoorFactorySettings.defaults().openingTimeTicks(),
                    vanillaWoodAppearance(item)));
        }

        // An empty result makes settingsFromModifyInput go on to the MDR tables.
        return Optional.empty();
    }

    /**
     * Maps MDR items that are equivalents of vanilla swing doors.
     */
    private static Optional<DoorFactorySettings> mdrVanillaEquivalentSwingDoorSettings(ItemStack stack) {
        // Each branch in this method mirrors a vanilla branch above, with the same movement,
        // sound, redstone and default opening time. A vanilla door and its MDR equivalent
        // therefore convert to identical settings.
        if (stack.is(MdrItems.IRON_DOOR.get())) {
            return Optional.of(settings(
                    DoorFactoryMovement.ROTATING,
                    DoorFactorySound.IRON,
                    MdrRedstoneBehaviour.REDSTONE_ONLY,
                    DoorFactorySettings.defaults().openingTimeTicks(),
                    DoorFactoryAppearance.IRON));
        }

        // Example: a WAXED_EXPOSED_COPPER_DOOR gives ROTATING, IRON sound, STANDARD redstone, the
        // default opening time and the EXPOSED_COPPER appearance.
        if (isMdrCopperDoor(stack)) {
            return Optional.of(settings(
                    DoorFactoryMovement.ROTATING,
                    DoorFactorySound.IRON,
                    MdrRedstoneBehaviour.STANDARD,
                    DoorFactorySettings.defaults().openingTimeTicks(),
                    mdrCopperAppearance(stack)));
        }

        // This list and mdrWoodAppearance have to agree, just like their vanilla counterparts. A
        // wood missing from the appearance method ends up as OAK.
        if (stack.is(MdrItems.OAK_DOOR.get())
                || stack.is(MdrItems.SPRUCE_DOOR.get())
                || stack.is(MdrItems.BIRCH_DOOR.get())
                || stack.is(MdrItems.JUNGLE_DOOR.get())
                || stack.is(MdrItems.ACACIA_DOOR.get())
                || stack.is(MdrItems.DARK_OAK_DOOR.get())
                || stack.is(MdrItems.PALE_OAK_DOOR.get())
                || stack.is(MdrItems.MANGROVE_DOOR.get())
                || stack.is(MdrItems.CHERRY_DOOR.get())
                || stack.is(MdrItems.BAMBOO_DOOR.get())
                || stack.is(MdrItems.CRIMSON_DOOR.get())
                || stack.is(MdrItems.WARPED_DOOR.get())) {
            return Optional.of(settings(
                    DoorFactoryMovement.ROTATING,
                    DoorFactorySound.WOOD,
                    MdrRedstoneBehaviour.STANDARD,
                    DoorFactorySettings.defaults().openingTimeTicks(),
                    mdrWoodAppearance(stack)));
        }

        return Optional.empty();
    }

    /**
     * Maps special-function MDR door items to their Door Factory equivalents.
     */
    private static Optional<DoorFactorySettings> mdrSpecialDoorSettings(ItemStack stack) {
        // Unlike the swing-door tables, these mappings give fixed opening times in ticks rather
        // than the default. The values here are 6, 12, 16, 20, 24 and 32.
        if (stack.is(MdrItems.JAIL_DOOR.get())) {
            return Optional.of(settings(
                    DoorFactoryMovement.SLIDING_SIDEWAYS,
                    DoorFactorySound.JAIL,
                    MdrRedstoneBehaviour.REDSTONE_ONLY,
                    12,
                    DoorFactoryAppearance.JAIL));
        }

        if (stack.is(MdrItems.JAIL_SWING_DOOR.get())) {
            return Optional.of(settings(
                    DoorFactoryMovement.ROTATING,
                    DoorFactorySound.JAIL,
                    MdrRedstoneBehaviour.REDSTONE_ONLY,
                    12,
                    DoorFactoryAppearance.JAIL));
        }

        if (stack.is(MdrItems.METAL_DOOR.get())) {
            return Optional.of(settings(
                    DoorFactoryMovement.ROTATING,
                    DoorFactorySound.CREAKING,
                    MdrRedstoneBehaviour.STANDARD,
                    32,
                    DoorFactoryAppearance.METAL));
        }

        if (stack.is(MdrItems.OFFICE_DOOR.get())) {
            return Optional.of(settings(
                    DoorFactoryMovement.ROTATING,
                    DoorFactorySound.CREAKING,
                    MdrRedstoneBehaviour.STANDARD,
                    32,
                    DoorFactoryAppearance.OFFICE));
        }

        if (stack.is(MdrItems.BUNKER_DOOR.get())) {
            return Optional.of(settings(
                    DoorFactoryMovement.ROTATING,
                    DoorFactorySound.CREAKING,
                    MdrRedstoneBehaviour.STANDARD,
                    32,
                    DoorFactoryAppearance.BUNKER));
        }

        if (stack.is(MdrItems.LABORATORY_DOOR.get())) {
            return Optional.of(settings(
                    DoorFactoryMovement.SLIDING_UP,
                    DoorFactorySound.PNEUMATIC,
                    MdrRedstoneBehaviour.STANDARD,
                    12,
                    DoorFactoryAppearance.LABORATORY));
        }

        // The airlock is the only mapping that uses the six-argument overload. Through it,
        // proximity detection is set to true rather than taken from the defaults.
        if (stack.is(MdrItems.AIRLOCK_DOOR.get())) {
            return Optional.of(settings(
                    DoorFactoryMovement.SLIDING_SIDEWAYS,
                    DoorFactorySound.PNEUMATIC,
                    MdrRedstoneBehaviour.REDSTONE_ONLY,
                    12,
                    true,
                    DoorFactoryAppearance.AIRLOCK));
        }

        if (stack.is(MdrItems.SHOJI_DOOR.get())) {
            return Optional.of(settings(
                    DoorFactoryMovement.SLIDING_SIDEWAYS,
                    DoorFactorySound.SHOJI,
                    MdrRedstoneBehaviour.STANDARD,
                    20,
                    DoorFactoryAppearance.SHOJI));
        }

        if (stack.is(MdrItems.WOODEN_FRENCH_SLIDING_DOOR.get())) {
            return Optional.of(settings(
                    DoorFactoryMovement.SLIDING_LEFT_RIGHT,
                    DoorFactorySound.SHOJI,
                    MdrRedstoneBehaviour.STANDARD,
                    16,
                    DoorFactoryAppearance.WOODEN_FRENCH_SLIDING));
        }

        if (stack.is(MdrItems.WOOD_ACCORDION_DOOR.get())) {
            return Optional.of(settings(
                    DoorFactoryMovement.ACCORDION,
                    DoorFactorySound.SHOJI,
                    MdrRedstoneBehaviour.STANDARD,
                    16,
                    DoorFactoryAppearance.WOOD_ACCORDION));
        }

        if (stack.is(MdrItems.BOSTWICK_GATE.get())) {
            return Optional.of(settings(
                    DoorFactoryMovement.ACCORDION,
                    DoorFactorySound.BOSTWICK_GATE,
                    MdrRedstoneBehaviour.STANDARD,
                    24,
                    DoorFactoryAppearance.BOSTWICK_GATE));
        }

        if (stack.is(MdrItems.WOOD_SLIDING_DOOR.get())) {
            return Optional.of(settings(
                    DoorFactoryMovement.SLIDING_SIDEWAYS,
                    DoorFactorySound.SLIDING,
                    MdrRedstoneBehaviour.STANDARD,
                    6,
                    DoorFactoryAppearance.WOOD_SLIDING));
        }

        if (stack.is(MdrItems.IRON_SLIDING_DOOR.get())) {
            return Optional.of(settings(
                    DoorFactoryMovement.SLIDING_SIDEWAYS,
                    DoorFactorySound.SLIDING,
                    MdrRedstoneBehaviour.REDSTONE_ONLY,
                    6,
                    DoorFactoryAppearance.IRON_SLIDING));
        }

        if (stack.is(MdrItems.FACTORY_DOOR.get())) {
            return Optional.of(settings(
                    DoorFactoryMovement.SLIDING_UP_DOWN,
                    DoorFactorySound.PNEUMATIC,
                    MdrRedstoneBehaviour.STANDARD,
                    12,
                    DoorFactoryAppearance.FACTORY));
        }

        // An empty result lets the caller fall back to DoorFactoryExternalAppearance.
        return Optional.empty();
    }

    /**
     * Creates a conversion result with default non-converted tuning fields.
     */
    private static DoorFactorySettings settings(DoorFactoryMovement movement) {
        // This overload is used for factory doors that have no stored settings. Apart from
        // movement, it fixes every field to a set value and uses the CUSTOM appearance.
        return settings(movement, DoorFactorySound.PNEUMATIC, MdrRedstoneBehaviour.STANDARD, 12, DoorFactorySettings.defaults().proximityDetection(), DoorFactoryAppearance.CUSTOM);
    }

    /**
     * Creates a conversion result with default proximity detection.
     */
    private static DoorFactorySettings settings(
            DoorFactoryMovement movement,
            DoorFactorySound sound,
            MdrRedstoneBehaviour redstoneBehaviour,
            int openingTimeTicks,
            DoorFactoryAppearance appearance) {
        // This overload fills proximity detection from the defaults, so only callers that pass it
        // explicitly can change it.
        return settings(
                movement,
                sound,
                redstoneBehaviour,
                openingTimeTicks,
                DoorFactorySettings.defaults().proximityDetection(),
                appearance);
    }

    /**
     * Creates a conversion result with explicit tuning values.
     */
    private static DoorFactorySettings settings(
            DoorFactoryMovement movement,
            DoorFactorySound sound,
            MdrRedstoneBehaviour redstoneBehaviour,
            int openingTimeTicks,
            boolean proximityDetection,
            DoorFactoryAppearance appearance) {
        // Default settings are fetched once here. The auto-close time, double-door flag, material
        // profile and UI tab are then copied from them unchanged.
        DoorFactorySettings defaults = DoorFactorySettings.defaults();
        // The conversion result always starts in EDIT mode. Both string fields are left empty, so
        // no earlier values are carried into a converted door.
        return new DoorFactorySettings(
                DoorFactoryMode.EDIT,
                movement,
                sound,
                redstoneBehaviour,
                openingTimeTicks,
                defaults.autoCloseTimeTicks(),
                defaults.doubleDoor(),
                proximityDetection,
                "",
                appearance,
                defaults.materialProfile(),
                defaults.uiTab(),
                "");
    }

    /**
     * This covers all eight vanilla copper doors: four oxidation stages, each in a weathering form
     * and a waxed form, all reached through the COPPER_DOOR family accessors.
     */
    private static boolean isVanillaCopperDoor(Item item) {
        return item == Items.COPPER_DOOR.weathering().unaffected()
                || item == Items.COPPER_DOOR.weathering().exposed()
                || item == Items.COPPER_DOOR.weathering().weathered()
                || item == Items.COPPER_DOOR.weathering().oxidized()
                || item == Items.COPPER_DOOR.waxed().unaffected()
                || item == Items.COPPER_DOOR.waxed().exposed()
                || item == Items.COPPER_DOOR.waxed().weathered()
                || item == Items.COPPER_DOOR.waxed().oxidized();
    }

    private static DoorFactoryAppearance vanillaCopperAppearance(Item item) {
        // Waxing does not affect the appearance. The waxed and unwaxed doors of each stage map to
        // the same value.
        if (item == Items.COPPER_DOOR.weathering().exposed() || item == Items.COPPER_DOOR.waxed().exposed()) {
            return DoorFactoryAppearance.EXPOSED_COPPER;
        }
        if (item == Items.COPPER_DOOR.weathering().weathered() || item == Items.COPPER_DOOR.waxed().weathered()) {
            return DoorFactoryAppearance.WEATHERED_COPPER;
        }
        if (item == Items.COPPER_DOOR.weathering().oxidized() || item == Items.COPPER_DOOR.waxed().oxidized()) {
            return DoorFactoryAppearance.OXIDIZED_COPPER;
        }
        // Only the unaffected copper door and its waxed form reach this line, because the caller
        // has already checked isVanillaCopperDoor.
        return DoorFactoryAppearance.COPPER;
    }

    /**
     * These are the MDR counterparts of the eight vanilla copper doors, listed by stage and by
     * whether they are waxed.
     */
    private static boolean isMdrCopperDoor(ItemStack stack) {
        return stack.is(MdrItems.COPPER_DOOR.get())
                || stack.is(MdrItems.EXPOSED_COPPER_DOOR.get())
                || stack.is(MdrItems.WEATHERED_COPPER_DOOR.get())
                || stack.is(MdrItems.OXIDIZED_COPPER_DOOR.get())
                || stack.is(MdrItems.WAXED_COPPER_DOOR.get())
                || stack.is(MdrItems.WAXED_EXPOSED_COPPER_DOOR.get())
                || stack.is(MdrItems.WAXED_WEATHERED_COPPER_DOOR.get())
                || stack.is(MdrItems.WAXED_OXIDIZED_COPPER_DOOR.get());
    }

    private static DoorFactoryAppearance mdrCopperAppearance(ItemStack stack) {
        if (stack.is(MdrItems.EXPOSED_COPPER_DOOR.get()) || stack.is(MdrItems.WAXED_EXPOSED_COPPER_DOOR.get())) {
            return DoorFactoryAppearance.EXPOSED_COPPER;
        }
        if (stack.is(MdrItems.WEATHERED_COPPER_DOOR.get()) || stack.is(MdrItems.WAXED_WEATHERED_COPPER_DOOR.get())) {
            return DoorFactoryAppearance.WEATHERED_COPPER;
        }
        if (stack.is(MdrItems.OXIDIZED_COPPER_DOOR.get()) || stack.is(MdrItems.WAXED_OXIDIZED_COPPER_DOOR.get())) {
            return DoorFactoryAppearance.OXIDIZED_COPPER;
        }
        // The plain and waxed MDR copper doors end here, since the caller only passes stacks that
        // isMdrCopperDoor accepts.
        return DoorFactoryAppearance.COPPER;
    }

    private static DoorFactoryAppearance vanillaWoodAppearance(Item item) {
        if (item == Items.SPRUCE_DOOR) {
            return DoorFactoryAppearance.SPRUCE;
        }
        if (item == Items.BIRCH_DOOR) {
            return DoorFactoryAppearance.BIRCH;
        }
        if (item == Items.JUNGLE_DOOR) {
            return DoorFactoryAppearance.JUNGLE;
        }
        if (item == Items.ACACIA_DOOR) {
            return DoorFactoryAppearance.ACACIA;
        }
        if (item == Items.DARK_OAK_DOOR) {
            return DoorFactoryAppearance.DARK_OAK;
        }
        if (item == Items.PALE_OAK_DOOR) {
            return DoorFactoryAppearance.PALE_OAK;
        }
        if (item == Items.MANGROVE_DOOR) {
            return DoorFactoryAppearance.MANGROVE;
        }
        if (item == Items.CHERRY_DOOR) {
            return DoorFactoryAppearance.CHERRY;
        }
        if (item == Items.BAMBOO_DOOR) {
            return DoorFactoryAppearance.BAMBOO;
        }
        if (item == Items.CRIMSON_DOOR) {
            return DoorFactoryAppearance.CRIMSON;
        }
        if (item == Items.WARPED_DOOR) {
            return DoorFactoryAppearance.WARPED;
        }
        // OAK is the fallback. It is reached by the oak door and by any listed wood that has no
        // branch above.
        return DoorFactoryAppearance.OAK;
    }

    private static DoorFactoryAppearance mdrWoodAppearance(ItemStack stack) {
        if (stack.is(MdrItems.SPRUCE_DOOR.get())) {
            return DoorFactoryAppearance.SPRUCE;
        }
        if (stack.is(MdrItems.BIRCH_DOOR.get())) {
            return DoorFactoryAppearance.BIRCH;
        }
        if (stack.is(MdrItems.JUNGLE_DOOR.get())) {
            return DoorFactoryAppearance.JUNGLE;
        }
        if (stack.is(MdrItems.ACACIA_DOOR.get())) {
            return DoorFactoryAppearance.ACACIA;
        }
        if (stack.is(MdrItems.DARK_OAK_DOOR.get())) {
            return DoorFactoryAppearance.DARK_OAK;
        }
        if (stack.is(MdrItems.PALE_OAK_DOOR.get())) {
            return DoorFactoryAppearance.PALE_OAK;
        }
        if (stack.is(MdrItems.MANGROVE_DOOR.get())) {
            return DoorFactoryAppearance.MANGROVE;
        }
        if (stack.is(MdrItems.CHERRY_DOOR.get())) {
            return DoorFactoryAppearance.CHERRY;
        }
        if (stack.is(MdrItems.BAMBOO_DOOR.get())) {
            return DoorFactoryAppearance.BAMBOO;
        }
        if (stack.is(MdrItems.CRIMSON_DOOR.get())) {
            return DoorFactoryAppearance.CRIMSON;
        }
        if (stack.is(MdrItems.WARPED_DOOR.get())) {
            return DoorFactoryAppearance.WARPED;
        }
        // Like the vanilla version, this returns OAK for the MDR oak door and for any accepted
        // wood without its own branch.
        return DoorFactoryAppearance.OAK;
    }
}
