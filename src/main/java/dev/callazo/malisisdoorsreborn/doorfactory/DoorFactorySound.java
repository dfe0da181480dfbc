/*
 * Enumerates the Door Factory sound profiles, mapping each to the lowercase name stored in factory
 * settings and to a translated label for the GUI.
 */
package dev.callazo.malisisdoorsreborn.doorfactory;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

import org.jetbrains.annotations.NotNull;

/**
 * Sound profiles shown by the Door Factory.
 *
 * <p>Each entry carries a serialized name and a translation key for its display name.</p>
 */
public enum DoorFactorySound implements StringRepresentable {
    /**
     * WOOD is also the byName fallback and the DoorFactorySettings default.
     */
    WOOD("wood", "gui.malisisdoorsreborn.door_factory.sound.wood"),
    IRON("iron", "gui.malisisdoorsreborn.door_factory.sound.iron"),
    PNEUMATIC("pneumatic", "gui.malisisdoorsreborn.door_factory.sound.pneumatic"),
    BLAST("blast", "gui.malisisdoorsreborn.door_factory.sound.blast"),
    SLIDING("sliding", "gui.malisisdoorsreborn.door_factory.sound.sliding"),
    JAIL("jail", "gui.malisisdoorsreborn.door_factory.sound.jail"),
    SHOJI("shoji", "gui.malisisdoorsreborn.door_factory.sound.shoji"),
    CURTAIN("curtain", "gui.malisisdoorsreborn.door_factory.sound.curtain"),
    RUSTY("rusty", "gui.malisisdoorsreborn.door_factory.sound.rusty"),
    GARAGE("garage", "gui.malisisdoorsreborn.door_factory.sound.garage"),
    BOSTWICK_GATE("bostwick_gate", "gui.malisisdoorsreborn.door_factory.sound.bostwick_gate"),
    CREAKING("creaking", "gui.malisisdoorsreborn.door_factory.sound.creaking"),
    SEALED("sealed", "gui.malisisdoorsreborn.door_factory.sound.sealed"),
    SILENT("silent", "gui.malisisdoorsreborn.door_factory.sound.silent");

    private final String serializedName;
    private final String translationKey;

    DoorFactorySound(String serializedName, String translationKey) {
        this.serializedName = serializedName;
        this.translationKey = translationKey;
    }

    @Override
    public @NotNull String getSerializedName() {
        return serializedName;
    }

    /** Localised display name. */
    public Component displayName() {
        // Builds a translatable component from the key, so the text is resolved from the active
        // language when displayed rather than fixed here.
        return Component.translatable(translationKey);
    }

    /**
     * Linear exact match on saved names; a null, renamed or misspelled name yields WOOD, so a
     * saved sound outside this list silently becomes wood.
     */
    public static DoorFactorySound byName(String name) {
        for (DoorFactorySound sound : values()) {
            if (sound.serializedName.equals(name)) {
                return sound;
            }
        }
        return WOOD;
    }
}
