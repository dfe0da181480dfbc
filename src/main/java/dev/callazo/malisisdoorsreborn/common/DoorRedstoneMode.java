package dev.callazo.malisisdoorsreborn.common;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;

/**
 * Per-door redstone mode, kept in the door's block entity and on its item. Not the same as
 * {@link MdrRedstoneBehaviour}, which is the policy of a whole door family.
 *
 * <p>Declaration order matters: ordinals are saved under "RedstoneMode", a missing key loads as
 * ordinal 0 (DEFAULT), and next() cycles in this order.
 */
public enum DoorRedstoneMode {
    /**
     * Follows the signal: powered opens, unpowered closes. Hand opening stays allowed.
     */
    DEFAULT("default"),
    /**
     * Follows the signal like DEFAULT, but the door can no longer be toggled by hand unless it
     * carries an access level.
     */
    REDSTONE_ONLY("redstone_only"),
    /**
     * Latches: a signal opens the door, and losing it leaves the door open.
     */
    OPEN_WHEN_POWERED("open_when_powered"),
    /**
     * Redstone never moves the door.
     */
    ALWAYS_IGNORE("always_ignore"),
    /**
     * A signal closes the door; redstone never opens it.
     */
    CLOSE_WHEN_POWERED("close_when_powered");

    private final String serializedName;

    DoorRedstoneMode(@NotNull String serializedName) {
        this.serializedName = serializedName;
    }

    public @NotNull Component displayName() {
        return Component.translatable("redstone_mode.malisisdoorsreborn.door." + serializedName);
    }

    public @NotNull DoorRedstoneMode next() {
        DoorRedstoneMode[] modes = values();
        // Wraps at the end: CLOSE_WHEN_POWERED.next() is DEFAULT.
        return modes[(ordinal() + 1) % modes.length];
    }

    public static @NotNull DoorRedstoneMode fromOrdinal(int ordinal) {
        DoorRedstoneMode[] modes = values();
        // Stored values outside the range fall back to DEFAULT rather than wrapping.
        if (ordinal < 0 || ordinal >= modes.length) {
            return DEFAULT;
        }
        return modes[ordinal];
    }
}
