/*
 * Holds every Door Factory choice as an immutable record and moves it between three forms: a
 * network buffer through encode and decode, tag or value storage through save and load, and an
 * item stack's custom data under the DoorFactory key. The compact constructor normalises each
 * instance, so nulls become defaults, negative timings become 0, the keycode keeps only digits and
 * an unparsable external id becomes empty. The with methods and every reader build new instances
 * through that constructor. Encode and decode depend on field order, while the tag forms look
 * fields up by key and fall back to defaults.
 */
package dev.callazo.malisisdoorsreborn.doorfactory;

import dev.callazo.malisisdoorsreborn.common.MdrRedstoneBehaviour;

import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Persistent Door Factory selections.
 *
 * @param mode selected construction mode
 * @param movement selected movement profile
 * @param sound selected sound profile
 * @param redstoneBehaviour selected redstone behaviour
 * @param openingTimeTicks opening timing value, stored as ticks
 * @param autoCloseTimeTicks auto-close timing value, stored as ticks; forced to 0 with proximity detection
 * @param doubleDoor whether the factory uses double-door layout
 * @param proximityDetection whether proximity detection is enabled
 * @param keycode numeric digicode; empty means no digicode is set
 * @param appearance selected appearance preset
 * @param materialProfile material profile
 * @param uiTab selected GUI tab
 * @param externalAppearanceId optional appearance source id; empty means use the factory's own visual
 */
public record DoorFactorySettings(
        DoorFactoryMode mode,
        DoorFactoryMovement movement,
        DoorFactorySound sound,
        MdrRedstoneBehaviour redstoneBehaviour,
        int openingTimeTicks,
        int autoCloseTimeTicks,
        boolean doubleDoor,
        boolean proximityDetection,
        String keycode,
        DoorFactoryAppearance appearance,
        DoorFactoryMaterialProfile materialProfile,
        DoorFactoryUiTab uiTab,
        String externalAppearanceId
) {

    /**
     * Key under which writeToStack nests the whole settings tag inside an item's custom data;
     * readFromStack and hasFactorySettings look for this same key.
     */
    public static final String TAG_FACTORY = "DoorFactory";

    private static final String TAG_MODE = "Mode";
    private static final String TAG_MOVEMENT = "Movement";
    private static final String TAG_SOUND = "Sound";
    private static final String TAG_REDSTONE = "Redstone";
    private static final String TAG_OPENING_TIME = "OpeningTime";
    private static final String TAG_AUTO_CLOSE_TIME = "AutoCloseTime";
    private static final String TAG_DOUBLE_DOOR = "DoubleDoor";
    private static final String TAG_PROXIMITY_DETECTION = "ProximityDetection";
    private static final String TAG_KEYCODE = "Keycode";
    private static final String TAG_APPEARANCE = "Appearance";
    private static final String TAG_UI_TAB = "UiTab";
    private static final String TAG_EXTERNAL_APPEARANCE = "ExternalAppearance";
    /**
     * Upper bound applied by sanitiseKeycode after non-digit characters are dropped.
     */
    private static final int MAX_KEYCODE_LENGTH = 6;

    /**
     * Runs for every construction path, including decode, both load methods and the with copies,
     * so no instance holds a null enum, a negative timing or an unsanitised keycode or external
     * id.
     */
    public DoorFactorySettings {
        mode = mode == null ? DoorFactoryMode.CREATE : mode;
        movement = movement == null ? DoorFactoryMovement.ROTATING : movement;
        sound = sound == null ? DoorFactorySound.WOOD : sound;
        redstoneBehaviour = redstoneBehaviour == null ? MdrRedstoneBehaviour.STANDARD : redstoneBehaviour;
        openingTimeTicks = Math.max(0, openingTimeTicks);
        // Proximity detection wins over auto-close: (20, proximity true) stores 0 whatever was
        // passed, while (-5, proximity false) also stores 0 through the clamp.
        autoCloseTimeTicks = proximityDetection ? 0 : Math.max(0, autoCloseTimeTicks);
        keycode = sanitiseKeycode(keycode);
        appearance = appearance == null ? DoorFactoryAppearance.CUSTOM : appearance;
        materialProfile = materialProfile == null ? DoorFactoryMaterialProfile.defaults() : materialProfile;
        uiTab = uiTab == null ? DoorFactoryUiTab.PROPERTIES : uiTab;
        externalAppearanceId = sanitiseExternalAppearanceId(externalAppearanceId);
    }

    /** Creates settings with the default appearance, materials and tab, and no external appearance. */
    public DoorFactorySettings(
            DoorFactoryMode mode,
            DoorFactoryMovement movement,
            DoorFactorySound sound,
            MdrRedstoneBehaviour redstoneBehaviour,
            int openingTimeTicks,
            int autoCloseTimeTicks,
            boolean doubleDoor,
            boolean proximityDetection,
            String keycode
    ) {
        // Delegates to the canonical constructor, so the first nine arguments get the same null
        // fallbacks and clamps as any other instance.
        this(
                mode,
                movement,
                sound,
                redstoneBehaviour,
                openingTimeTicks,
                autoCloseTimeTicks,
                doubleDoor,
                proximityDetection,
                keycode,
                DoorFactoryAppearance.CUSTOM,
                DoorFactoryMaterialProfile.defaults(),
                DoorFactoryUiTab.PROPERTIES,
                ""
        );
    }

    /**
     * Copies all other components unchanged into a new instance; because the canonical constructor
     * runs again, passing null resets that component to its default, e.g. withMode(null) gives
     * CREATE.
     */
    public DoorFactorySettings withMode(DoorFactoryMode newMode) {
        return new DoorFactorySettings(
                newMode,
                movement,
                sound,
                redstoneBehaviour,
                openingTimeTicks,
                autoCloseTimeTicks,
                doubleDoor,
                proximityDetection,
                keycode,
                appearance,
                materialProfile,
                uiTab,
                externalAppearanceId
        );
    }

    /**
     * withAppearance(null) yields CUSTOM for the same reason.
     */
    public DoorFactorySettings withAppearance(DoorFactoryAppearance newAppearance) {
        return new DoorFactorySettings(
                mode,
                movement,
                sound,
                redstoneBehaviour,
                openingTimeTicks,
                autoCloseTimeTicks,
                doubleDoor,
                proximityDetection,
                keycode,
                newAppearance,
                materialProfile,
                uiTab,
                externalAppearanceId
        );
    }

    /**
     * A null profile becomes DoorFactoryMaterialProfile.defaults(), as in the constructor.
     */
    public DoorFactorySettings withMaterialProfile(DoorFactoryMaterialProfile newMaterialProfile) {
        return new DoorFactorySettings(
                mode,
                movement,
                sound,
                redstoneBehaviour,
                openingTimeTicks,
                autoCloseTimeTicks,
                doubleDoor,
                proximityDetection,
                keycode,
                appearance,
                newMaterialProfile,
                uiTab,
                externalAppearanceId
        );
    }

    /**
     * Baseline used by the loaders for missing data: a 6-tick opening time, no auto-close,
     * double-door layout on, proximity off, no keycode and no external appearance.
     */
    public static DoorFactorySettings defaults() {
        return new DoorFactorySettings(
                DoorFactoryMode.CREATE,
                DoorFactoryMovement.ROTATING,
                DoorFactorySound.WOOD,
                MdrRedstoneBehaviour.STANDARD,
                6,
                0,
                true,
                false,
                "",
                DoorFactoryAppearance.CUSTOM,
                DoorFactoryMaterialProfile.defaults(),
                DoorFactoryUiTab.PROPERTIES,
                ""
        );
    }

    /**
     * Writes a positional layout with no field names, so decode must read the same types in the
     * same order; adding, removing or reordering a write here without the matching change in
     * decode shifts every later read.
     */
    public void encode(FriendlyByteBuf buffer) {
        buffer.writeUtf(mode.getSerializedName());
        buffer.writeUtf(movement.getSerializedName());
        buffer.writeUtf(sound.getSerializedName());
        // Unlike the tag forms, the redstone behaviour goes out as its uppercase constant name;
        // redstoneBehaviourByName uppercases before lookup, so decode accepts it either way.
        buffer.writeUtf(redstoneBehaviour.name());
        buffer.writeVarInt(openingTimeTicks);
        buffer.writeVarInt(autoCloseTimeTicks);
        buffer.writeBoolean(doubleDoor);
        buffer.writeBoolean(proximityDetection);
        buffer.writeUtf(keycode);
        buffer.writeUtf(appearance.getSerializedName());
        // The material profile writes its own fields in the middle of the stream, so its encode
        // and decode must also stay symmetric for uiTab and the external id to be read back
        // correctly.
        materialProfile.encode(buffer);
        buffer.writeUtf(uiTab.getSerializedName());
        buffer.writeUtf(externalAppearanceId);
    }

    /**
     * Mirrors encode field by field; unknown enum names fall back to each type's default through
     * byName, and the canonical constructor then sanitises the keycode and external id read from
     * the buffer.
     */
    public static DoorFactorySettings decode(FriendlyByteBuf buffer) {
        return new DoorFactorySettings(
                DoorFactoryMode.byName(buffer.readUtf()),
                DoorFactoryMovement.byName(buffer.readUtf()),
                DoorFactorySound.byName(buffer.readUtf()),
                redstoneBehaviourByName(buffer.readUtf()),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readUtf(),
                DoorFactoryAppearance.byName(buffer.readUtf()),
                DoorFactoryMaterialProfile.decode(buffer),
                DoorFactoryUiTab.byName(buffer.readUtf()),
                buffer.readUtf()
        );
    }

    /**
     * Fresh-tag variant of save(CompoundTag), used by writeToStack.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        save(tag);
        return tag;
    }

    /**
     * Writes each field under its key, with the redstone name lowercased; the external appearance
     * key is written only when one is set, and both load methods read its absence back as empty.
     */
    public void save(CompoundTag tag) {
        tag.putString(TAG_MODE, mode.getSerializedName());
        tag.putString(TAG_MOVEMENT, movement.getSerializedName());
        tag.putString(TAG_SOUND, sound.getSerializedName());
        tag.putString(TAG_REDSTONE, redstoneBehaviour.name().toLowerCase());
        tag.putInt(TAG_OPENING_TIME, openingTimeTicks);
        tag.putInt(TAG_AUTO_CLOSE_TIME, autoCloseTimeTicks);
        tag.putBoolean(TAG_DOUBLE_DOOR, doubleDoor);
        tag.putBoolean(TAG_PROXIMITY_DETECTION, proximityDetection);
        tag.putString(TAG_KEYCODE, hasKeycode() ? keycode : "");
        tag.putString(TAG_APPEARANCE, appearance.getSerializedName());
        tag.put("Materials", materialProfile.save());
        tag.putString(TAG_UI_TAB, uiTab.getSerializedName());

        if (hasExternalAppearance()) {
            tag.putString(TAG_EXTERNAL_APPEARANCE, externalAppearanceId);
        }
    }

    /**
     * Uses the same keys and value forms as save(CompoundTag) for the fields written directly;
     * materials go into a child named Materials.
     */
    public void save(ValueOutput output) {
        output.putString(TAG_MODE, mode.getSerializedName());
        output.putString(TAG_MOVEMENT, movement.getSerializedName());
        output.putString(TAG_SOUND, sound.getSerializedName());
        output.putString(TAG_REDSTONE, redstoneBehaviour.name().toLowerCase());
        output.putInt(TAG_OPENING_TIME, openingTimeTicks);
        output.putInt(TAG_AUTO_CLOSE_TIME, autoCloseTimeTicks);
        output.putBoolean(TAG_DOUBLE_DOOR, doubleDoor);
        output.putBoolean(TAG_PROXIMITY_DETECTION, proximityDetection);
        output.putString(TAG_KEYCODE, hasKeycode() ? keycode : "");
        output.putString(TAG_APPEARANCE, appearance.getSerializedName());
        materialProfile.save(output.child("Materials"));
        output.putString(TAG_UI_TAB, uiTab.getSerializedName());

        if (hasExternalAppearance()) {
            output.putString(TAG_EXTERNAL_APPEARANCE, externalAppearanceId);
        }
    }

    /**
     * Each missing key falls back to the matching value from defaults(), so partial data keeps the
     * 6-tick opening time and double-door layout; values that are present but unknown still go
     * through byName, which falls back to each enum's own default.
     */
    public static DoorFactorySettings load(ValueInput input) {
        DoorFactorySettings defaults = defaults();
        return new DoorFactorySettings(
                DoorFactoryMode.byName(input.getStringOr(TAG_MODE, defaults.mode().getSerializedName())),
                DoorFactoryMovement.byName(input.getStringOr(TAG_MOVEMENT, defaults.movement().getSerializedName())),
                DoorFactorySound.byName(input.getStringOr(TAG_SOUND, defaults.sound().getSerializedName())),
                redstoneBehaviourByName(input.getStringOr(TAG_REDSTONE, defaults.redstoneBehaviour().name())),
                input.getIntOr(TAG_OPENING_TIME, defaults.openingTimeTicks()),
                input.getIntOr(TAG_AUTO_CLOSE_TIME, defaults.autoCloseTimeTicks()),
                input.getBooleanOr(TAG_DOUBLE_DOOR, defaults.doubleDoor()),
                input.getBooleanOr(TAG_PROXIMITY_DETECTION, defaults.proximityDetection()),
                input.getStringOr(TAG_KEYCODE, defaults.keycode()),
                DoorFactoryAppearance.byName(input.getStringOr(TAG_APPEARANCE, defaults.appearance().getSerializedName())),
                DoorFactoryMaterialProfile.load(input.childOrEmpty("Materials")),
                DoorFactoryUiTab.byName(input.getStringOr(TAG_UI_TAB, defaults.uiTab().getSerializedName())),
                input.getStringOr(TAG_EXTERNAL_APPEARANCE, "")
        );
    }

    /**
     * A null or empty tag returns defaults() outright. Otherwise enum fields read an empty string
     * when missing and rely on byName returning the same values defaults() uses, while fields
     * whose getter fallback would differ from the defaults check contains first.
     */
    public static DoorFactorySettings load(CompoundTag tag) {
        if (tag == null || tag.isEmpty()) {
            return defaults();
        }

        return new DoorFactorySettings(
                DoorFactoryMode.byName(tag.getStringOr(TAG_MODE, "")),
                DoorFactoryMovement.byName(tag.getStringOr(TAG_MOVEMENT, "")),
                DoorFactorySound.byName(tag.getStringOr(TAG_SOUND, "")),
                redstoneBehaviourByName(tag.getStringOr(TAG_REDSTONE, "")),
                tag.contains(TAG_OPENING_TIME) ? tag.getIntOr(TAG_OPENING_TIME, 0) : defaults().openingTimeTicks(),
                tag.contains(TAG_AUTO_CLOSE_TIME) ? tag.getIntOr(TAG_AUTO_CLOSE_TIME, 0) : defaults().autoCloseTimeTicks(),
                tag.contains(TAG_DOUBLE_DOOR) ? tag.getBooleanOr(TAG_DOUBLE_DOOR, false) : defaults().doubleDoor(),
                tag.getBooleanOr(TAG_PROXIMITY_DETECTION, false),
                tag.getStringOr(TAG_KEYCODE, ""),
                tag.contains(TAG_APPEARANCE) ? DoorFactoryAppearance.byName(tag.getStringOr(TAG_APPEARANCE, "")) : defaults().appearance(),
                tag.contains("Materials")
                        ? DoorFactoryMaterialProfile.load(tag.getCompoundOrEmpty("Materials"))
                        : defaults().materialProfile(),
                tag.contains(TAG_UI_TAB) ? DoorFactoryUiTab.byName(tag.getStringOr(TAG_UI_TAB, "")) : defaults().uiTab(),
                tag.contains(TAG_EXTERNAL_APPEARANCE) ? tag.getStringOr(TAG_EXTERNAL_APPEARANCE, "") : ""
        );
    }

    /**
     * A blank check suffices because the constructor turns any blank or unparsable id into the
     * empty string.
     */
    public boolean hasExternalAppearance() {
        return !externalAppearanceId.isBlank();
    }

    /**
     * Resolves the external appearance id into a block state, if possible.
     */
    public Optional<BlockState> externalVisualState(BlockState factoryState) {
        return DoorFactoryExternalAppearance.visualState(externalAppearanceId, factoryState);
    }

    public Optional<BlockState> externalParticleState(BlockState factoryState) {
        return DoorFactoryExternalAppearance.particleState(externalAppearanceId, factoryState);
    }

    /**
     * Requires a non-blank id before asking DoorFactoryExternalAppearance whether that id is a
     * supported resolved appearance, so an empty id gives false without the lookup.
     */
    public boolean hasResolvedExternalAppearance() {
        return hasExternalAppearance()
                && DoorFactoryExternalAppearance.isResolvedSupportedAppearance(externalAppearanceId);
    }

    /**
     * Same short-circuit as above, for ids that DoorFactoryExternalAppearance treats as texture
     * donors.
     */
    public boolean hasExternalTextureAppearance() {
        return hasExternalAppearance()
                && DoorFactoryExternalAppearance.isTextureDonorAppearance(externalAppearanceId);
    }

    /**
     * Normalises the id by parsing and reprinting it through Identifier, so an id without a
     * namespace is stored with the namespace the parser fills in; any id the parser rejects, for
     * instance one containing spaces, becomes empty instead of failing the whole load or decode.
     */
    private static String sanitiseExternalAppearanceId(String id) {
        if (id == null || id.isBlank()) {
            return "";
        }

        try {
            return Identifier.parse(id).toString();
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Stores the settings (or the defaults when null) as the stack's custom data, replacing any existing
     * custom data. Empty stacks are left untouched.
     */
    public static void writeToStack(ItemStack stack, DoorFactorySettings settings) {
        if (stack.isEmpty()) return;
        CompoundTag tag = new CompoundTag();
        // Nesting under TAG_FACTORY rather than writing at the root is what readFromStack and
        // hasFactorySettings look for.
        tag.put(TAG_FACTORY, (settings == null ? defaults() : settings).save());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Returns defaults() when the stack has no custom data or that data lacks the factory key;
     * otherwise the nested tag goes through load(CompoundTag).
     */
    public static DoorFactorySettings readFromStack(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return defaults();
        }

        CompoundTag stackTag = data.copyTag();
        if (!stackTag.contains(TAG_FACTORY)) {
            return defaults();
        }

        // If the key holds something other than a compound, getCompoundOrEmpty gives an empty tag
        // and load returns defaults().
        return load(stackTag.getCompoundOrEmpty(TAG_FACTORY));
    }

    /**
     * Checks only that the key is present, without loading or validating its contents.
     */
    public static boolean hasFactorySettings(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null && data.copyTag().contains(TAG_FACTORY);
    }

    /**
     * The keycode is already digit-only and at most six characters long, so emptiness is the only
     * state to test.
     */
    public boolean hasKeycode() {
        return !keycode.isEmpty();
    }

    /**
     * Single-line summary using the same lowercase names as the tag form, with none shown for an
     * empty keycode or external appearance.
     */
    public String toDebugText() {
        return "mode=" + mode.getSerializedName()
                + ", movement=" + movement.getSerializedName()
                + ", sound=" + sound.getSerializedName()
                + ", redstone=" + redstoneBehaviour.name().toLowerCase()
                + ", open=" + openingTimeTicks
                + ", autoClose=" + autoCloseTimeTicks
                + ", double=" + doubleDoor
                + ", proximity=" + proximityDetection
                + ", keycode=" + (hasKeycode() ? keycode : "none")
                + ", appearance=" + appearance.getSerializedName()
                + ", externalAppearance=" + (hasExternalAppearance() ? externalAppearanceId : "none")
                + ", materials=[" + materialProfile.toDebugText() + "]"
                + ", uiTab=" + uiTab.getSerializedName();
    }

    /**
     * Uppercases before Enum.valueOf, so both the uppercase form written by encode and the
     * lowercase form written by save resolve; null, blank and unrecognised names give STANDARD.
     */
    private static MdrRedstoneBehaviour redstoneBehaviourByName(String name) {
        if (name == null || name.isBlank()) {
            return MdrRedstoneBehaviour.STANDARD;
        }

        try {
            return MdrRedstoneBehaviour.valueOf(name.toUpperCase());
        } catch (IllegalArgumentException ignored) {
            return MdrRedstoneBehaviour.STANDARD;
        }
    }

    /**
     * Keeps only digit characters, in order, and stops once six are collected, e.g. "12a3-45678"
     * gives "123456"; input with no digits gives the empty string. Character.isDigit accepts any
     * Unicode decimal digit, not just 0-9.
     */
    private static String sanitiseKeycode(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }

        StringBuilder builder = new StringBuilder(MAX_KEYCODE_LENGTH);
        for (int i = 0; i < value.length() && builder.length() < MAX_KEYCODE_LENGTH; i++) {
            char character = value.charAt(i);
            if (Character.isDigit(character)) {
                builder.append(character);
            }
        }
        return builder.toString();
    }
}
