// Stand-in for Minecraft's Component, written for this mod: literal and translatable text.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text: a literal's text, or a translatable's key with its arguments, then the siblings. */
    String getString();

    MutableComponent copy();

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
