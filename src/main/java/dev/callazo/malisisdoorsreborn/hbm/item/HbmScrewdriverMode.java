package dev.callazo.malisisdoorsreborn.hbm.item;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;

/**
 * What a right-click with the HBM screwdriver does to the block it targets. Each target decides
 * per mode; a mode it has no use for passes the click on.
 *
 * <p>Declaration order matters: the first mode is a new screwdriver's mode, and next()/previous()
 * cycle in this order.
 */
public enum HbmScrewdriverMode {
    CYCLE_REDSTONE_BEHAVIOUR("cycle_redstone_behaviour"),
    CYCLE_CARD_LEVELS("cycle_card_levels"),
    CYCLE_DOOR_SKIN("cycle_door_skin"),
    CYCLE_PULSE_DURATION("cycle_pulse_duration"),
    /**
     * Switches a door that supports centring between standard and centred placement.
     */
    TOGGLE_DOOR_PLACEMENT("toggle_door_placement");

    private final String serializedName;

    HbmScrewdriverMode(@NotNull String serializedName) {
        this.serializedName = serializedName;
    }

    public @NotNull Component displayName() {
        return Component.translatable("screwdriver_mode.malisisdoorsreborn.hbm_screwdriver." + serializedName);
    }

    public @NotNull HbmScrewdriverMode next() {
        HbmScrewdriverMode[] modes = values();
        // Wraps from TOGGLE_DOOR_PLACEMENT back to CYCLE_REDSTONE_BEHAVIOUR.
        return modes[(ordinal() + 1) % modes.length];
    }

    public @NotNull HbmScrewdriverMode previous() {
        HbmScrewdriverMode[] modes = values();
        // Wraps from CYCLE_REDSTONE_BEHAVIOUR back to TOGGLE_DOOR_PLACEMENT.
        return modes[Math.floorMod(ordinal() - 1, modes.length)];
    }

    public static @NotNull HbmScrewdriverMode fromOrdinal(int ordinal) {
        HbmScrewdriverMode[] modes = values();
        // Values outside the range fall back to the first mode.
        if (ordinal < 0 || ordinal >= modes.length) {
            return CYCLE_REDSTONE_BEHAVIOUR;
        }
        return modes[ordinal];
    }
}
