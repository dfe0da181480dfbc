/*
 * Describes a door's look as three string material ids: frame, top panel and bottom panel. Each id
 * is a block registry id, one of seven fixed "special:" ids, or a "sprite:" id wrapping a texture
 * identifier. The compact constructor sanitises all three, so every factory, loader and decoder
 * yields usable ids. fromStacks turns item slots into a profile after the canUseAs checks pass.
 * The static helpers map an id to a texture, a tint block or a name for rendering and display.
 * Persistence writes the fields as NBT, through ValueOutput or to a network buffer, always in the
 * order frame, top, bottom.
 */
package dev.callazo.malisisdoorsreborn.doorfactory;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public record DoorFactoryMaterialProfile(String frame, String topMaterial, String bottomMaterial) {
    public static final String TAG_MATERIALS = "Materials";

    private static final String TAG_FRAME = "frame";
    private static final String TAG_TOP_MATERIAL = "topMaterial";
    private static final String TAG_BOTTOM_MATERIAL = "bottomMaterial";
    /**
     * Special ids are recognised only by exact match with the constants below, while any "sprite:"
     * id whose remainder parses as an Identifier is accepted.
     */
    private static final String SPECIAL_PREFIX = "special:";
    private static final String SPRITE_PREFIX = "sprite:";
    public static final String SPECIAL_FIRE = SPECIAL_PREFIX + "fire";
    public static final String SPECIAL_PORTAL = SPECIAL_PREFIX + "portal";
    public static final String SPECIAL_WATER = SPECIAL_PREFIX + "water";
    public static final String SPECIAL_LAVA = SPECIAL_PREFIX + "lava";
    public static final String SPECIAL_DEFAULT_DOOR_SIDE = SPECIAL_PREFIX + "default_door_side";
    public static final String SPECIAL_DEFAULT_DOOR_UPPER = SPECIAL_PREFIX + "default_door_upper";
    public static final String SPECIAL_DEFAULT_DOOR_LOWER = SPECIAL_PREFIX + "default_door_lower";

    /**
     * Runs for every construction path, so a profile never holds a blank, unparseable or
     * unregistered block id. For example, a top of "minecraft:not_a_block" becomes
     * "minecraft:glass" and a blank frame becomes "minecraft:oak_planks"; special and sprite ids
     * pass through unchanged.
     */
    public DoorFactoryMaterialProfile {
        frame = sanitiseMaterialId(frame, defaultBlockId(Blocks.OAK_PLANKS));
        topMaterial = sanitiseMaterialId(topMaterial, defaultBlockId(Blocks.GLASS));
        bottomMaterial = sanitiseMaterialId(bottomMaterial, defaultBlockId(Blocks.GLASS));
    }

    public static DoorFactoryMaterialProfile defaults() {
        return new DoorFactoryMaterialProfile(
                defaultBlockId(Blocks.OAK_PLANKS),
                defaultBlockId(Blocks.GLASS),
                defaultBlockId(Blocks.GLASS)
        );
    }

    /**
     * Uses three fixed special ids, so no block lookup happens and spriteLocation resolves them to
     * textures in the malisisdoorsreborn namespace.
     */
    public static DoorFactoryMaterialProfile defaultDoorFallback() {
        return new DoorFactoryMaterialProfile(
                SPECIAL_DEFAULT_DOOR_SIDE,
                SPECIAL_DEFAULT_DOOR_UPPER,
                SPECIAL_DEFAULT_DOOR_LOWER
        );
    }

    /**
     * Each identifier becomes "sprite:" plus its text, e.g. minecraft:block/stone gives
     * "sprite:minecraft:block/stone", which the constructor keeps because the remainder parses.
     */
    public static DoorFactoryMaterialProfile spriteDoor(
            Identifier side,
            Identifier upper,
            Identifier lower
    ) {
        return new DoorFactoryMaterialProfile(
                spriteMaterialId(side),
                spriteMaterialId(upper),
                spriteMaterialId(lower)
        );
    }

    /**
     * All three slots must pass or the result is empty. The frame is checked with frame rules,
     * which ignore the special items, while the panels may also hold flint and steel, an ender
     * pearl or a water or lava bucket.
     */
    public static Optional<DoorFactoryMaterialProfile> fromStacks(
            ItemStack frameStack,
            ItemStack topMaterialStack,
            ItemStack bottomMaterialStack
    ) {
        if (!canUseAsFrameMaterial(frameStack)
                || !canUseAsPanelMaterial(topMaterialStack)
                || !canUseAsPanelMaterial(bottomMaterialStack)) {
            return Optional.empty();
        }

        return Optional.of(new DoorFactoryMaterialProfile(
                materialIdFromStack(frameStack, true),
                materialIdFromStack(topMaterialStack, false),
                materialIdFromStack(bottomMaterialStack, false)
        ));
    }

    public static boolean canUseAsFrameMaterial(ItemStack stack) {
        return canUseAsMaterial(stack, true);
    }

    public static boolean canUseAsPanelMaterial(ItemStack stack) {
        return canUseAsMaterial(stack, false);
    }

    /**
     * True for the seven fixed ids and for well-formed sprite ids; null gives false because each
     * comparison is called on the constant and isSpriteMaterial checks for null.
     */
    public static boolean isSpecialMaterial(String materialId) {
        return SPECIAL_FIRE.equals(materialId)
                || SPECIAL_PORTAL.equals(materialId)
                || SPECIAL_WATER.equals(materialId)
                || SPECIAL_LAVA.equals(materialId)
                || SPECIAL_DEFAULT_DOOR_SIDE.equals(materialId)
                || SPECIAL_DEFAULT_DOOR_UPPER.equals(materialId)
                || SPECIAL_DEFAULT_DOOR_LOWER.equals(materialId)
                || isSpriteMaterial(materialId);
    }

    /**
     * Only fire, portal, water and lava count, so default-door and sprite ids never force the
     * transparent path.
     */
    public boolean requiresTransparentQueue() {
        return requiresTransparentQueue(frame)
                || requiresTransparentQueue(topMaterial)
                || requiresTransparentQueue(bottomMaterial);
    }

    public static boolean requiresTransparentQueue(String materialId) {
        return SPECIAL_FIRE.equals(materialId)
                || SPECIAL_PORTAL.equals(materialId)
                || SPECIAL_WATER.equals(materialId)
                || SPECIAL_LAVA.equals(materialId);
    }

    /**
     * A parse failure is swallowed and reported as false, so a malformed "sprite:" id is then
     * treated by sanitiseMaterialId as a block id.
     */
    private static boolean isSpriteMaterial(String materialId) {
        if (materialId == null || !materialId.startsWith(SPRITE_PREFIX)) {
            return false;
        }
        try {
            Identifier.parse(materialId.substring(SPRITE_PREFIX.length()));
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    private static String spriteMaterialId(Identifier sprite) {
        return SPRITE_PREFIX + sprite;
    }

    /**
     * Sprite ids return their embedded identifier and the fixed specials map to set textures. Any
     * other id, block ids included, gets the oak planks texture. A null id throws at the switch.
     */
    public static Identifier spriteLocation(String materialId) {
        if (isSpriteMaterial(materialId)) {
            return Identifier.parse(materialId.substring(SPRITE_PREFIX.length()));
        }
        return switch (materialId) {
            case SPECIAL_FIRE -> Identifier.parse("minecraft:block/fire_0");
            case SPECIAL_PORTAL -> Identifier.parse("minecraft:block/nether_portal");
            case SPECIAL_WATER -> Identifier.parse("minecraft:block/water_flow");
            case SPECIAL_LAVA -> Identifier.parse("minecraft:block/lava_flow");
            case SPECIAL_DEFAULT_DOOR_SIDE -> Identifier.parse("malisisdoorsreborn:block/default_door_side");
            case SPECIAL_DEFAULT_DOOR_UPPER -> Identifier.parse("malisisdoorsreborn:block/default_door_upper");
            case SPECIAL_DEFAULT_DOOR_LOWER -> Identifier.parse("malisisdoorsreborn:block/default_door_lower");
            default -> Identifier.parse("minecraft:block/oak_planks");
        };
    }

    /**
     * Only the four fire and fluid specials map to real blocks; block ids, sprite ids and the
     * default-door ids all give AIR.
     */
    public static Block tintBlock(String materialId) {
        return switch (materialId) {
            case SPECIAL_FIRE -> Blocks.FIRE;
            case SPECIAL_PORTAL -> Blocks.NETHER_PORTAL;
            case SPECIAL_WATER -> Blocks.WATER;
            case SPECIAL_LAVA -> Blocks.LAVA;
            default -> Blocks.AIR;
        };
    }

    /**
     * A sprite id shows its identifier text, e.g. "sprite:minecraft:block/stone" shows
     * "minecraft:block/stone"; other non-special ids are resolved as block names.
     */
    public static Component displayName(String materialId) {
        return switch (materialId) {
            case SPECIAL_FIRE -> Component.literal("Fire");
            case SPECIAL_PORTAL -> Component.literal("Nether Portal");
            case SPECIAL_WATER -> Component.literal("Flowing Water");
            case SPECIAL_LAVA -> Component.literal("Flowing Lava");
            case SPECIAL_DEFAULT_DOOR_SIDE -> Component.literal("Default Door Side");
            case SPECIAL_DEFAULT_DOOR_UPPER -> Component.literal("Default Door Upper");
            case SPECIAL_DEFAULT_DOOR_LOWER -> Component.literal("Default Door Lower");
            default -> isSpriteMaterial(materialId)
                    ? Component.literal(materialId.substring(SPRITE_PREFIX.length()))
                    : blockDisplayName(materialId);
        };
    }

    /**
     * Uses the same keys that load reads, so a saved tag round-trips to an equal profile.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString(TAG_FRAME, frame);
        tag.putString(TAG_TOP_MATERIAL, topMaterial);
        tag.putString(TAG_BOTTOM_MATERIAL, bottomMaterial);
        return tag;
    }

    public void save(ValueOutput output) {
        output.putString(TAG_FRAME, frame);
        output.putString(TAG_TOP_MATERIAL, topMaterial);
        output.putString(TAG_BOTTOM_MATERIAL, bottomMaterial);
    }

    /**
     * A null or empty tag gives defaults. A missing key takes that slot's default, and a present
     * key that can't be read as a string yields "", which the constructor turns into that slot's
     * default.
     */
    public static DoorFactoryMaterialProfile load(CompoundTag tag) {
        if (tag == null || tag.isEmpty()) {
            return defaults();
        }

        DoorFactoryMaterialProfile defaults = defaults();
        return new DoorFactoryMaterialProfile(
                tag.contains(TAG_FRAME) ? tag.getStringOr(TAG_FRAME, "") : defaults.frame(),
                tag.contains(TAG_TOP_MATERIAL) ? tag.getStringOr(TAG_TOP_MATERIAL, "") : defaults.topMaterial(),
                tag.contains(TAG_BOTTOM_MATERIAL) ? tag.getStringOr(TAG_BOTTOM_MATERIAL, "") : defaults.bottomMaterial()
        );
    }

    /**
     * There is no empty check here; each absent key falls back to its default directly.
     */
    public static DoorFactoryMaterialProfile load(ValueInput input) {
        DoorFactoryMaterialProfile defaults = defaults();
        return new DoorFactoryMaterialProfile(
                input.getStringOr(TAG_FRAME, defaults.frame()),
                input.getStringOr(TAG_TOP_MATERIAL, defaults.topMaterial()),
                input.getStringOr(TAG_BOTTOM_MATERIAL, defaults.bottomMaterial())
        );
    }

    /**
     * The field order must match decode, since the buffer holds only three consecutive strings
     * with no keys.
     */
    public void encode(FriendlyByteBuf buffer) {
        buffer.writeUtf(frame);
        buffer.writeUtf(topMaterial);
        buffer.writeUtf(bottomMaterial);
    }

    /**
     * Decoded strings still pass through the constructor, so ids unknown to this side are replaced
     * by defaults.
     */
    public static DoorFactoryMaterialProfile decode(FriendlyByteBuf buffer) {
        return new DoorFactoryMaterialProfile(
                buffer.readUtf(),
                buffer.readUtf(),
                buffer.readUtf()
        );
    }

    public String toDebugText() {
        return "frame=" + frame + ", topMaterial=" + topMaterial + ", bottomMaterial=" + bottomMaterial;
    }

    /**
     * Order matters. For panels the special-item check comes first, so buckets and flint and steel
     * pass even though they are not block items. Items accepted by DoorFactoryExternalAppearance's
     * door-item check are then rejected even if they are block items. Last, only blocks whose
     * default state renders as MODEL qualify.
     */
    private static boolean canUseAsMaterial(ItemStack stack, boolean frame) {
        if (stack.isEmpty()) {
            return false;
        }

        if (!frame && specialMaterialIdFromStack(stack) != null) {
            return true;
        }

        if (DoorFactoryExternalAppearance.isSupportedMacawDoorItem(stack)) {
            return false;
        }

        if (!(stack.getItem() instanceof BlockItem blockItem)) {
            return false;
        }

        return blockItem.getBlock().defaultBlockState().getRenderShape() == RenderShape.MODEL;
    }

    /**
     * The frame never takes a special id; a special item in the frame slot would fall through to
     * blockIdFromStack.
     */
    private static String materialIdFromStack(ItemStack stack, boolean frame) {
        String special = frame ? null : specialMaterialIdFromStack(stack);
        if (special != null) {
            return special;
        }
        return blockIdFromStack(stack);
    }

    private static String specialMaterialIdFromStack(ItemStack stack) {
        if (stack.is(Items.FLINT_AND_STEEL)) {
            return SPECIAL_FIRE;
        }
        if (stack.is(Items.ENDER_PEARL)) {
            return SPECIAL_PORTAL;
        }
        if (stack.is(Items.WATER_BUCKET)) {
            return SPECIAL_WATER;
        }
        if (stack.is(Items.LAVA_BUCKET)) {
            return SPECIAL_LAVA;
        }
        return null;
    }

    /**
     * The oak planks fallback only applies when a non-block item reaches here without passing the
     * canUseAs checks first.
     */
    private static String blockIdFromStack(ItemStack stack) {
        if (stack.getItem() instanceof BlockItem blockItem) {
            return defaultBlockId(blockItem.getBlock());
        }
        return defaultBlockId(Blocks.OAK_PLANKS);
    }

    /**
     * Gives the registry key as text, e.g. Blocks.GLASS gives "minecraft:glass".
     */
    private static String defaultBlockId(Block block) {
        return BuiltInRegistries.BLOCK.getKey(block).toString();
    }

    /**
     * Parsing normalises the id, e.g. "stone" parses into the default minecraft namespace and
     * returns "minecraft:stone". An id that parses but names no registered block still gets the
     * fallback.
     */
    private static String sanitiseMaterialId(String id, String fallback) {
        if (id == null || id.isBlank()) {
            return fallback;
        }

        if (isSpecialMaterial(id)) {
            return id;
        }

        Identifier key;
        try {
            key = Identifier.parse(id);
        } catch (Exception ignored) {
            return fallback;
        }

        if (!BuiltInRegistries.BLOCK.containsKey(key)) {
            return fallback;
        }

        return key.toString();
    }

    /**
     * An unparseable id shows air's name. The copy returns a mutable component, so callers can
     * style it without touching the block's own name.
     */
    private static Component blockDisplayName(String blockId) {
        Identifier key;
        try {
            key = Identifier.parse(blockId);
        } catch (Exception ignored) {
            return Blocks.AIR.getName().copy();
        }
        return BuiltInRegistries.BLOCK.getValue(key).getName().copy();
    }

}
