/*
 * Defines the two output styles of a reader, a timed pulse and a latched on/off switch. Each has a
 * stored name and a translated label, and next alternates between them.
 */
package dev.callazo.malisisdoorsreborn.block;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;

public enum AccessCardReaderRedstoneBehaviour {
    PULSE("pulse"),
    ON_OFF("on_off");

    private final String serializedName;

    AccessCardReaderRedstoneBehaviour(String serializedName) {
        this.serializedName = serializedName;
    }

    public @NotNull String serializedName() {
        return serializedName;
    }

    public @NotNull Component displayName() {
        return Component.translatable("redstone_behaviour.malisisdoorsreborn.access_card_reader." + serializedName);
    }

    public @NotNull AccessCardReaderRedstoneBehaviour next() {
        AccessCardReaderRedstoneBehaviour[] values = values();
        // With two constants this just swaps PULSE and ON_OFF.
        return values[(ordinal() + 1) % values.length];
    }

    public static @NotNull AccessCardReaderRedstoneBehaviour fromSerializedName(String serializedName) {
        for (AccessCardReaderRedstoneBehaviour behaviour : values()) {
            if (behaviour.serializedName.equals(serializedName)) {
                return behaviour;
            }
        }
        // A null or unrecognised name falls back to PULSE.
        return PULSE;
    }
}
