// Stand-in for Minecraft's Font, written for this mod: measures text with a plain fixed width per character.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    /** Every character is this many GUI pixels wide (glyph plus spacing). */
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }
}
