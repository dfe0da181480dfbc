// Stand-in for Minecraft's Style, written for this mod: a text's font (its colours are the component's formatting).
package net.minecraft.network.chat;

public record Style(FontDescription font) {
    public static final Style EMPTY = new Style(FontDescription.DEFAULT);

    public Style withFont(FontDescription newFont) {
        return new Style(newFont);
    }
}
