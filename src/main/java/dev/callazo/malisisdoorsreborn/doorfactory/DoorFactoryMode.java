/*
 * Lists the two Door Factory modes and maps each to and from the lowercase name kept in saved and
 * sent settings.
 */
package dev.callazo.malisisdoorsreborn.doorfactory;

import net.minecraft.util.StringRepresentable;

import org.jetbrains.annotations.NotNull;

/**
 * The Door Factory modes. Unknown names fall back to CREATE.
 */
public enum DoorFactoryMode implements StringRepresentable {
    CREATE("create"),
    EDIT("edit");

    private final String serializedName;

    DoorFactoryMode(String serializedName) {
        this.serializedName = serializedName;
    }

    @Override
    public @NotNull String getSerializedName() {
        return serializedName;
    }

    /**
     * Matches case-sensitively against saved names, so a null name matches nothing and also yields
     * CREATE, the same mode DoorFactorySettings uses by default.
     */
    public static DoorFactoryMode byName(String name) {
        for (DoorFactoryMode mode : values()) {
            if (mode.serializedName.equals(name)) {
                return mode;
            }
        }
        return CREATE;
    }
}
