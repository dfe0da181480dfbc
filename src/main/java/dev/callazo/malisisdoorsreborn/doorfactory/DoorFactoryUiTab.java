/*
 * Lists the three Door Factory GUI tabs and maps them to and from the name saved with the factory
 * settings.
 */
package dev.callazo.malisisdoorsreborn.doorfactory;

import net.minecraft.util.StringRepresentable;

import org.jetbrains.annotations.NotNull;

public enum DoorFactoryUiTab implements StringRepresentable {
    PROPERTIES("properties"),
    MATERIALS("materials"),
    DIGICODE("digicode");

    private final String id;

    DoorFactoryUiTab(String id) {
        this.id = id;
    }

    @Override
    public @NotNull String getSerializedName() {
        return id;
    }

    /**
     * Null, blank and unknown names all give PROPERTIES, the first tab.
     */
    public static DoorFactoryUiTab byName(String name) {
        if (name == null || name.isBlank()) {
            return PROPERTIES;
        }

        for (DoorFactoryUiTab tab : values()) {
            if (tab.id.equals(name)) {
                return tab;
            }
        }

        return PROPERTIES;
    }
}
