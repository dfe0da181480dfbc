// Stand-in for Minecraft's Component, written for this mod: literal and translatable text.
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

public interface Component {
    /** The plain text: a literal's text, or a translatable's key with its arguments, then the siblings. */
    String getString();

    MutableComponent copy();

    /** The text ready for drawing, in this component's style. */
    default FormattedCharSequence getVisualOrderText() {
        return new FormattedCharSequence(getString(), this instanceof MutableComponent m ? m.getStyle() : Style.EMPTY);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
