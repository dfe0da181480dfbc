/*
 * Lists the allowed pulse lengths for a reader in ticks, each with a stored name such as
 * "ticks_60" and a translated seconds label. next steps through them in declaration order and
 * wraps from 200 back to 20. fromTicks and fromSerializedName map stored values back to constants,
 * and each has its own fallback.
 */
package dev.callazo.malisisdoorsreborn.block;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;

public enum AccessCardReaderPulseDuration {
    TICKS_20(20),
    TICKS_40(40),
    TICKS_60(60),
    TICKS_80(80),
    TICKS_120(120),
    TICKS_160(160),
    TICKS_200(200);

    private final int ticks;

    AccessCardReaderPulseDuration(int ticks) {
        this.ticks = ticks;
    }

    public @NotNull String serializedName() {
        return "ticks_" + ticks;
    }

    public int ticks() {
        return ticks;
    }

    public @NotNull Component displayName() {
        // Integer division by 20 ticks per second: 20 gives 1 and takes the singular key, 60 gives
        // 3 and takes the plural key.
        int seconds = ticks / 20;
        return Component.translatable(
            "pulse_duration.malisisdoorsreborn.access_card_reader." + (seconds == 1 ? "second" : "seconds"),
            seconds);
    }

    public @NotNull AccessCardReaderPulseDuration next() {
        AccessCardReaderPulseDuration[] values = values();
        return values[(ordinal() + 1) % values.length];
    }

    public static @NotNull AccessCardReaderPulseDuration defaultValue() {
        // Resolves to TICKS_60, the 3-second pulse.
        return fromTicks(60);
    }

    public static @NotNull AccessCardReaderPulseDuration fromTicks(int ticks) {
        for (AccessCardReaderPulseDuration duration : values()) {
            if (duration.ticks == ticks) {
                return duration;
            }
        }
        // Tick counts that match no constant fall back to TICKS_40.
        return TICKS_40;
    }

    public static @NotNull AccessCardReaderPulseDuration fromSerializedName(String serializedName) {
        for (AccessCardReaderPulseDuration duration : values()) {
            if (duration.serializedName().equals(serializedName)) {
                return duration;
            }
        }
        // Names that match nothing, including null, fall back to the 60-tick default instead of
        // fromTicks's fallback.
        return defaultValue();
    }
}
