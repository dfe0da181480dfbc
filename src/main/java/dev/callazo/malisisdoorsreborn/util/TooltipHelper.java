package dev.callazo.malisisdoorsreborn.util;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;

/**
 * Static helper for adding tooltip lines through a {@code Consumer<Component>}.
 */
public final class TooltipHelper {

    /**
     * Private so the helper is never instantiated. All members are static.
     */
    private TooltipHelper() {}

    /**
     * Adds a gray translatable tooltip line from a translation key.
     */
    public static void add(@NotNull Consumer<Component> consumer, @NotNull String translationKey) {
        // The key is resolved at display time. A key with no translation shows as the raw key
        // text.
        consumer.accept(Component.translatable(translationKey)
            .withStyle(ChatFormatting.GRAY));
    }

    /**
     * Adds a pre-built Component to the tooltip lines list.
     * Use this when the caller has already styled the component, e.g. from
     * Component.translatable(key).withStyle(ChatFormatting.GRAY).
     */
    public static void add(@NotNull Consumer<Component> consumer, @NotNull Component component) {
        // Passed through unchanged: no gray styling is added here, unlike the translation-key
        // overload.
        consumer.accept(component);
    }

    /**
     * Adds an unstyled literal string to the tooltip lines list.
     * Use for dynamic values not backed by a translation key (e.g. "Material: Iron").
     */
    public static void addRaw(@NotNull Consumer<Component> consumer, @NotNull String text) {
        // Literal text is shown as given in every language, with no translation lookup.
        consumer.accept(Component.literal(text));
    }

    /**
     * Adds a literal string with explicit formatting.
     */
    public static void addRaw(@NotNull Consumer<Component> consumer,
                              @NotNull String text,
                              @NotNull ChatFormatting style) {
        // The style applies to the whole line.
        consumer.accept(Component.literal(text).withStyle(style));
    }
}
