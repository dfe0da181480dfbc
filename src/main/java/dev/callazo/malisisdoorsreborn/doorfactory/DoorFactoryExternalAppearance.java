/*
 * Decides whether an item from one of two external door namespaces may become a Door Factory door,
 * and maps an appearance id string back to a block state for rendering. Eligibility always needs
 * both a namespace-specific path match against fixed allow-lists and a registered block that
 * passes isStandardDoorBlock. settingsFromModifyInput turns an eligible item into settings,
 * choosing a behaviour preset and a material profile from its path and storing the item id as a
 * string. visualState and particleState later parse that string through resolvedSupportedId and
 * copy the factory block's door properties onto the external door's default state. Texture-donor
 * doors are excluded from visualState but still yield particle states.
 */
package dev.callazo.malisisdoorsreborn.doorfactory;

import dev.callazo.malisisdoorsreborn.common.MdrRedstoneBehaviour;

import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Defines which external door items are eligible for Door Factory creation and which of their
 * door models may be rendered as the factory door's appearance.
 */
public final class DoorFactoryExternalAppearance {
    private static final String MACAW_MOD_ID = "mcwdoors";
    private static final String MANY_IDEAS_MOD_ID = "manyideas_doors";

    /**
     * Wood prefixes for the second namespace; a path qualifies as "door_<wood>_<style>" only when
     * the style is also in MANY_IDEAS_WOOD_STYLES.
     */
    private static final Set<String> MANY_IDEAS_WOOD_TYPES = Set.of(
            "acacia",
            "birch",
            "crimson",
            "dark_oak",
            "jungle",
            "oak",
            "spruce",
            "warped");

    private static final Set<String> MANY_IDEAS_WOOD_STYLES = Set.of(
            "blank",
            "bookshelf",
            "cassette",
            "french",
            "frosted",
            "glass",
            "heart",
            "origin",
            "rustic",
            "shoji");

    /**
     * Styles accepted after the "door_iron_" prefix, so "door_iron_safe" passes while
     * "door_oak_safe" fails, because "safe" is not a wood style.
     */
    private static final Set<String> MANY_IDEAS_IRON_STYLES = Set.of(
            "bookshelf",
            "dwarf",
            "fantasy",
            "glass",
            "laboratory",
            "rusted",
            "safe",
            "ship",
            "space",
            "stone_brick");

    private static final Set<String> MANY_IDEAS_COPPER_STYLES = Set.of(
            "bar",
            "barrel",
            "brick",
            "corrugated",
            "factory",
            "glass",
            "modern",
            "ship",
            "smooth_sandstone",
            "steampunk");

    /**
     * Family names are matched as a "_<family>_door" suffix by matchesSupportedFamily, so
     * "oak_classic_door" qualifies through "classic".
     */
    private static final Set<String> MACAW_CORE_FAMILIES = Set.of(
            "bamboo",
            "bark_glass",
            "stem_glass",
            "barn",
            "barn_glass",
            "beach",
            "classic",
            "cottage",
            "four_panel",
            "glass",
            "modern",
            "mystic",
            "nether",
            "paper",
            "swamp",
            "tropical",
            "waffle",
            "whispering");

    /**
     * Exact paths accepted without any family suffix match.
     */
    private static final Set<String> MACAW_STANDALONE_CORE_DOORS = Set.of("store_door");

    private static final Set<String> MACAW_STABLE_FAMILIES = Set.of("stable", "stable_head");
    /**
     * Doors in these families and in MACAW_TEXTURE_DONOR_DOORS are texture donors: they get a
     * sprite-based material profile and no visual block state.
     */
    private static final Set<String> MACAW_TEXTURE_DONOR_FAMILIES = Set.of("japanese", "japanese2");
    private static final Set<String> MACAW_TEXTURE_DONOR_DOORS = Set.of("jail_door", "sliding_glass_door");
    private static final Set<String> MACAW_METAL_DOORS = Set.of(
            "metal_door",
            "metal_hospital_door",
            "metal_reinforced_door",
            "metal_warning_door",
            "metal_windowed_door");

    private DoorFactoryExternalAppearance() {
    }

    /**
     * Bundles the four settings chosen per door kind; every other setting comes from
     * DoorFactorySettings.defaults() in settingsFromModifyInput.
     */
    private record ExternalDoorPreset(
            DoorFactoryMovement movement,
            DoorFactorySound sound,
            MdrRedstoneBehaviour redstoneBehaviour,
            int openingTimeTicks) {
        private static final ExternalDoorPreset DEFAULT = new ExternalDoorPreset(
                DoorFactoryMovement.ROTATING,
                DoorFactorySound.WOOD,
                MdrRedstoneBehaviour.STANDARD,
                6);

        private static final ExternalDoorPreset JAIL = new ExternalDoorPreset(
                DoorFactoryMovement.SLIDING_SIDEWAYS,
                DoorFactorySound.JAIL,
                MdrRedstoneBehaviour.REDSTONE_ONLY,
                16);

        private static final ExternalDoorPreset METAL = new ExternalDoorPreset(
                DoorFactoryMovement.ROTATING,
                DoorFactorySound.IRON,
                MdrRedstoneBehaviour.REDSTONE_ONLY,
                6);

        private static final ExternalDoorPreset JAPANESE = new ExternalDoorPreset(
                DoorFactoryMovement.SLIDING_SIDEWAYS,
                DoorFactorySound.SHOJI,
                MdrRedstoneBehaviour.STANDARD,
                14);

        private static final ExternalDoorPreset STABLE = new ExternalDoorPreset(
                DoorFactoryMovement.SLIDING_SIDEWAYS,
                DoorFactorySound.SHOJI,
                MdrRedstoneBehaviour.STANDARD,
                14);

        private static final ExternalDoorPreset SLIDING_GLASS = new ExternalDoorPreset(
                DoorFactoryMovement.SLIDING_SIDEWAYS,
                DoorFactorySound.SLIDING,
                MdrRedstoneBehaviour.STANDARD,
                14);
    }

    /**
     * Returns empty unless the stack is a non-empty BlockItem whose item id is on an allow-list
     * and whose block passes isStandardDoorBlock; the checks run in that order, so the registry
     * lookup only runs for block items.
     */
    public static Optional<DoorFactorySettings> settingsFromModifyInput(ItemStack stack) {
        if (stack.isEmpty() || !(stack.getItem() instanceof BlockItem blockItem)) {
            return Optional.empty();
        }

        Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (!isSupportedExternalDoor(itemId)) {
            return Optional.empty();
        }

        Block block = blockItem.getBlock();
        if (!isStandardDoorBlock(block)) {
            return Optional.empty();
        }

        DoorFactorySettings defaults = DoorFactorySettings.defaults();
        // Any namespace other than the second one is handled as the first here, which is sound
        // because isSupportedExternalDoor has already rejected every other namespace.
        ExternalDoorPreset preset = MANY_IDEAS_MOD_ID.equals(itemId.getNamespace())
                ? manyIdeasPresetFor(itemId.getPath())
                : macawPresetFor(itemId.getPath());
        // Mode is EDIT and appearance is CUSTOM; the final argument is the item id in the
        // "namespace:path" form that resolvedSupportedId parses back when rendering.
        return Optional.of(new DoorFactorySettings(
                DoorFactoryMode.EDIT,
                preset.movement(),
                preset.sound(),
                preset.redstoneBehaviour(),
                preset.openingTimeTicks(),
                defaults.autoCloseTimeTicks(),
                defaults.doubleDoor(),
                defaults.proximityDetection(),
                "",
                DoorFactoryAppearance.CUSTOM,
                materialProfileFor(itemId),
                defaults.uiTab(),
                itemId.toString()));
    }

    /**
     * A door counts as standard only if it is a DoorBlock whose default state carries open, half,
     * hinge and horizontal facing, the four properties doorState copies without checking the
     * target.
     */
    public static boolean isStandardDoorBlock(Block block) {
        if (!(block instanceof DoorBlock)) {
            return false;
        }

        BlockState state = block.defaultBlockState();
        return state.hasProperty(BlockStateProperties.OPEN)
                && state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                && state.hasProperty(BlockStateProperties.DOOR_HINGE)
                && state.hasProperty(BlockStateProperties.HORIZONTAL_FACING);
    }

    /**
     * Texture donors resolve successfully but are refused here, so callers get no model for them
     * and rely on the sprite material profile instead.
     */
    public static Optional<BlockState> visualState(String externalAppearanceId, BlockState factoryState) {
        Optional<Identifier> resolved = resolvedSupportedId(externalAppearanceId);
        if (resolved.isEmpty() || isTextureDonor(resolved.get().getPath())) {
            return Optional.empty();
        }
        return doorState(resolved.get(), factoryState);
    }

    /**
     * Unlike visualState this does not exclude texture donors, so their real block state still
     * supplies particles.
     */
    public static Optional<BlockState> particleState(String externalAppearanceId, BlockState factoryState) {
        return resolvedSupportedId(externalAppearanceId).flatMap(id -> doorState(id, factoryState));
    }

    /**
     * Starts from the external door's default state and overwrites its door properties with the
     * factory block's, so the model matches the factory door's facing, half, hinge and open state.
     */
    private static Optional<BlockState> doorState(Identifier id, BlockState factoryState) {
        Block block = BuiltInRegistries.BLOCK.getValue(id);
        if (!isStandardDoorBlock(block)) {
            return Optional.empty();
        }

        BlockState state = block.defaultBlockState();
        // Each property is read only when the factory state has it; the target always has these
        // four because it passed isStandardDoorBlock.
        if (factoryState.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING,
                    factoryState.getValue(BlockStateProperties.HORIZONTAL_FACING));
        }
        if (factoryState.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) {
            state = state.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF,
                    factoryState.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF));
        }
        if (factoryState.hasProperty(BlockStateProperties.DOOR_HINGE)) {
            state = state.setValue(BlockStateProperties.DOOR_HINGE,
                    factoryState.getValue(BlockStateProperties.DOOR_HINGE));
        }
        if (factoryState.hasProperty(BlockStateProperties.OPEN)) {
            state = state.setValue(BlockStateProperties.OPEN,
                    factoryState.getValue(BlockStateProperties.OPEN));
        }
        // POWERED is not part of the isStandardDoorBlock check, so the target is tested too;
        // setting a property a state lacks throws in Minecraft's state API.
        if (factoryState.hasProperty(BlockStateProperties.POWERED)
                && state.hasProperty(BlockStateProperties.POWERED)) {
            state = state.setValue(BlockStateProperties.POWERED,
                    factoryState.getValue(BlockStateProperties.POWERED));
        }
        return Optional.of(state);
    }

    public static boolean isResolvedSupportedAppearance(String externalAppearanceId) {
        return resolvedSupportedId(externalAppearanceId).isPresent();
    }

    public static boolean isTextureDonorAppearance(String externalAppearanceId) {
        Optional<Identifier> resolved = resolvedSupportedId(externalAppearanceId);
        return resolved.isPresent() && isTextureDonor(resolved.get().getPath());
    }

    /**
     * Every iron or copper path gets the METAL preset; every wood path gets DEFAULT.
     */
    private static ExternalDoorPreset manyIdeasPresetFor(String path) {
        return path.startsWith("door_iron_") || path.startsWith("door_copper_")
                ? ExternalDoorPreset.METAL
                : ExternalDoorPreset.DEFAULT;
    }

    /**
     * Checks run from most specific to least: exact jail path, metal set, stable families, sliding
     * glass, then the japanese families; core families and the store door fall through to DEFAULT.
     */
    private static ExternalDoorPreset macawPresetFor(String path) {
        if ("jail_door".equals(path)) {
            return ExternalDoorPreset.JAIL;
        }
        if (MACAW_METAL_DOORS.contains(path)) {
            return ExternalDoorPreset.METAL;
        }
        if (matchesSupportedFamily(path, MACAW_STABLE_FAMILIES)) {
            return ExternalDoorPreset.STABLE;
        }
        if ("sliding_glass_door".equals(path)) {
            return ExternalDoorPreset.SLIDING_GLASS;
        }
        if (matchesSupportedFamily(path, MACAW_TEXTURE_DONOR_FAMILIES)) {
            return ExternalDoorPreset.JAPANESE;
        }
        return ExternalDoorPreset.DEFAULT;
    }

    /**
     * Non-donors get the fallback profile; donors get explicit sprite ids in the mcwdoors block
     * texture folder.
     */
    private static DoorFactoryMaterialProfile materialProfileFor(Identifier id) {
        if (!isTextureDonor(id.getPath())) {
            return DoorFactoryMaterialProfile.defaultDoorFallback();
        }

        String path = id.getPath();
        // The lower sprite is passed as both the first and third arguments, with the upper sprite
        // in the middle.
        if ("jail_door".equals(path)) {
            return DoorFactoryMaterialProfile.spriteDoor(
                    Identifier.parse("mcwdoors:block/jail_door_lower"),
                    Identifier.parse("mcwdoors:block/jail_door_upper"),
                    Identifier.parse("mcwdoors:block/jail_door_lower"));
        }
        if ("sliding_glass_door".equals(path)) {
            return DoorFactoryMaterialProfile.spriteDoor(
                    Identifier.parse("mcwdoors:block/sliding_glass_door_lower"),
                    Identifier.parse("mcwdoors:block/sliding_glass_door_upper"),
                    Identifier.parse("mcwdoors:block/sliding_glass_door_lower"));
        }

        // Reaching here means the path matched a japanese family, so the suffix is safe to strip:
        // "oak_japanese2_door" and "oak_japanese_door" both give wood "oak".
        String wood = path.endsWith("_japanese2_door")
                ? path.substring(0, path.length() - "_japanese2_door".length())
                : path.substring(0, path.length() - "_japanese_door".length());
        // For "oak_japanese_door", the first and third arguments are both "japanese_oak_lower" and
        // the middle one is "japanese_oak_upper"; for "oak_japanese2_door" the first stays
        // "japanese_oak_lower" while the others become "oak_japanese_door_lower" and
        // "oak_japanese_door_upper".
        Identifier side = Identifier.parse("mcwdoors:block/japanese_" + wood + "_lower");
        Identifier lower = path.endsWith("_japanese2_door")
                ? Identifier.parse("mcwdoors:block/" + wood + "_japanese_door_lower")
                : side;
        Identifier upper = path.endsWith("_japanese2_door")
                ? Identifier.parse("mcwdoors:block/" + wood + "_japanese_door_upper")
                : Identifier.parse("mcwdoors:block/japanese_" + wood + "_upper");
        return DoorFactoryMaterialProfile.spriteDoor(side, upper, lower);
    }

    /**
     * Null, blank or unparseable strings all become empty instead of throwing, so callers can pass
     * stored settings text directly.
     */
    private static Optional<Identifier> resolvedSupportedId(String externalAppearanceId) {
        if (externalAppearanceId == null || externalAppearanceId.isBlank()) {
            return Optional.empty();
        }

        Identifier id;
        try {
            id = Identifier.parse(externalAppearanceId);
        } catch (Exception ignored) {
            return Optional.empty();
        }

        // Runs the path allow-list before the registry lookup; an id without a namespace parses
        // into the minecraft namespace and is rejected here.
        if (!isSupportedExternalDoor(id)) {
            return Optional.empty();
        }

        // Confirms a DoorBlock is actually registered under the id, so an allow-listed path whose
        // block is absent or is not a standard door still resolves to empty.
        Block block = BuiltInRegistries.BLOCK.getValue(id);
        if (!isStandardDoorBlock(block)) {
            return Optional.empty();
        }
        return Optional.of(id);
    }

    /**
     * Checks only the namespace and the path lists for the first namespace; it does not look at
     * the item's block.
     */
    public static boolean isSupportedMacawDoorItem(ItemStack stack) {
        if (stack.isEmpty() || !(stack.getItem() instanceof BlockItem)) {
            return false;
        }

        Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return MACAW_MOD_ID.equals(itemId.getNamespace()) && isSupportedMacawDoor(itemId.getPath());
    }

    /**
     * Besides the namespace and path checks, this also requires the item's block to pass
     * isStandardDoorBlock.
     */
    public static boolean isSupportedManyIdeasDoorItem(ItemStack stack) {
        if (stack.isEmpty() || !(stack.getItem() instanceof BlockItem blockItem)) {
            return false;
        }

        Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return MANY_IDEAS_MOD_ID.equals(itemId.getNamespace())
                && isSupportedManyIdeasDoor(itemId.getPath())
                && isStandardDoorBlock(blockItem.getBlock());
    }

    private static boolean isSupportedExternalDoor(Identifier id) {
        return (MACAW_MOD_ID.equals(id.getNamespace()) && isSupportedMacawDoor(id.getPath()))
                || (MANY_IDEAS_MOD_ID.equals(id.getNamespace()) && isSupportedManyIdeasDoor(id.getPath()));
    }

    /**
     * Iron and copper prefixes are tested first; the wood loop cannot match the wrong wood because
     * each prefix ends in "_", so "door_dark_oak_glass" never starts with "door_oak_".
     */
    private static boolean isSupportedManyIdeasDoor(String path) {
        if (path.startsWith("door_iron_")) {
            return MANY_IDEAS_IRON_STYLES.contains(path.substring("door_iron_".length()));
        }
        if (path.startsWith("door_copper_")) {
            return MANY_IDEAS_COPPER_STYLES.contains(path.substring("door_copper_".length()));
        }

        for (String wood : MANY_IDEAS_WOOD_TYPES) {
            String prefix = "door_" + wood + "_";
            if (path.startsWith(prefix)) {
                return MANY_IDEAS_WOOD_STYLES.contains(path.substring(prefix.length()));
            }
        }
        // Paths with an unknown prefix, or a known prefix with an unlisted style, are rejected.
        return false;
    }

    /**
     * Exact names are accepted first, then any "_<family>_door" suffix from the core, stable or
     * japanese families.
     */
    private static boolean isSupportedMacawDoor(String path) {
        if (MACAW_STANDALONE_CORE_DOORS.contains(path)
                || MACAW_METAL_DOORS.contains(path)
                || MACAW_TEXTURE_DONOR_DOORS.contains(path)) {
            return true;
        }
        return matchesSupportedFamily(path, MACAW_CORE_FAMILIES)
                || matchesSupportedFamily(path, MACAW_STABLE_FAMILIES)
                || matchesSupportedFamily(path, MACAW_TEXTURE_DONOR_FAMILIES);
    }

    private static boolean isTextureDonor(String path) {
        return MACAW_TEXTURE_DONOR_DOORS.contains(path)
                || matchesSupportedFamily(path, MACAW_TEXTURE_DONOR_FAMILIES);
    }

    /**
     * Pure suffix test with the family wrapped in underscores: "oak_stable_head_door" matches
     * "stable_head" but not "stable", because "_stable_door" is not its suffix.
     */
    private static boolean matchesSupportedFamily(String path, Set<String> families) {
        for (String family : families) {
            if (path.endsWith("_" + family + "_door")) {
                return true;
            }
        }
        return false;
    }
}
