// Stand-in for Minecraft's FormattedCharSequence, written for this mod: text laid out for drawing, with its style.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

public record FormattedCharSequence(String text, Style style) {
    public static final FormattedCharSequence EMPTY = new FormattedCharSequence("", Style.EMPTY);
}
