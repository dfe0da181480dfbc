/*
 * Six access levels in a fixed order, where DEFAULT means unrestricted, each with translation keys
 * for its display name. DoorAccessHelper stores levels by ordinal, so reordering the constants
 * changes what saved stacks mean.
 */
package dev.callazo.malisisdoorsreborn.access;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;

public enum DoorAccessLevel {
    DEFAULT("tooltip.malisisdoorsreborn.access.default", null, null),
    LEVEL_1("tooltip.malisisdoorsreborn.access.level_1.prefix", "tooltip.malisisdoorsreborn.access.level_1.colour", ChatFormatting.GREEN),
    LEVEL_2("tooltip.malisisdoorsreborn.access.level_2.prefix", "tooltip.malisisdoorsreborn.access.level_2.colour", ChatFormatting.BLUE),
    LEVEL_3("tooltip.malisisdoorsreborn.access.level_3.prefix", "tooltip.malisisdoorsreborn.access.level_3.colour", ChatFormatting.RED),
    LEVEL_4("tooltip.malisisdoorsreborn.access.level_4.prefix", "tooltip.malisisdoorsreborn.access.level_4.colour", ChatFormatting.GOLD),
    LEVEL_5("tooltip.malisisdoorsreborn.access.level_5.prefix", "tooltip.malisisdoorsreborn.access.level_5.colour", ChatFormatting.WHITE);

    private final String translationKey;
    private final String colourTranslationKey;
    private final ChatFormatting colour;

    DoorAccessLevel(@NotNull String translationKey, String colourTranslationKey, ChatFormatting colour) {
        this.translationKey = translationKey;
        this.colourTranslationKey = colourTranslationKey;
        this.colour = colour;
    }

    @NotNull
    public Component displayName() {
        var baseName = Component.translatable(translationKey);
        // DEFAULT has null colour parts and shows only its base key; every other level appends a
        // coloured second component.
        if (colourTranslationKey == null || colour == null) {
            return baseName;
        }
        return baseName.copy().append(Component.translatable(colourTranslationKey).withStyle(colour));
    }

    @NotNull
    public DoorAccessLevel next() {
        var levels = values();
        // Wraps around: LEVEL_5 (ordinal 5) gives (5+1)%6 = 0, which is DEFAULT.
        return levels[(ordinal() + 1) % levels.length];
    }

    @NotNull
    public static DoorAccessLevel fromOrdinal(int ordinal) {
        var levels = values();
        // floorMod keeps the index in 0..5 for any int, so -1 gives 5 (LEVEL_5).
        return levels[Math.floorMod(ordinal, levels.length)];
    }
}
