/*
 * Defines the two rules a reader uses to compare a presented card's level with its required level,
 * together with the string form used to store the choice and a translated label for display.
 * Cycling with next goes through both modes and wraps around.
 */
package dev.callazo.malisisdoorsreborn.block;

import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;

public enum AccessCardReaderCardLevelMode {
    EXACT_LEVEL("exact_level"),
    LEVEL_OR_HIGHER("level_or_higher");

    private final String serializedName;

    AccessCardReaderCardLevelMode(String serializedName) {
        this.serializedName = serializedName;
    }

    public @NotNull String serializedName() {
        return serializedName;
    }

    public @NotNull Component displayName() {
        return Component.translatable("card_levels.malisisdoorsreborn.access_card_reader." + serializedName);
    }

    public boolean accepts(@NotNull DoorAccessLevel required, @NotNull DoorAccessLevel presented) {
        // LEVEL_OR_HIGHER compares declaration order, so a level declared later in DoorAccessLevel
        // counts as higher; EXACT_LEVEL needs the same constant.
        return this == EXACT_LEVEL ? presented == required : presented.ordinal() >= required.ordinal();
    }

    public @NotNull AccessCardReaderCardLevelMode next() {
        AccessCardReaderCardLevelMode[] values = values();
        // Wraps to the first constant after the last one, so LEVEL_OR_HIGHER goes back to
        // EXACT_LEVEL.
        return values[(ordinal() + 1) % values.length];
    }

    public static @NotNull AccessCardReaderCardLevelMode defaultValue() {
        return LEVEL_OR_HIGHER;
    }

    /**
     * A null or unknown name yields the default, LEVEL_OR_HIGHER, since equals on a null argument
     * is simply false.
     */
    public static @NotNull AccessCardReaderCardLevelMode fromSerializedName(String serializedName) {
        for (AccessCardReaderCardLevelMode mode : values()) {
            if (mode.serializedName.equals(serializedName)) {
                return mode;
            }
        }
        return defaultValue();
    }
}
