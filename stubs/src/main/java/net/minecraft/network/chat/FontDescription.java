// Stand-in for Minecraft's FontDescription, written for this mod: which font a piece of text is drawn in.
package net.minecraft.network.chat;

import net.minecraft.resources.Identifier;

public interface FontDescription {
    FontDescription DEFAULT = new Resource(Identifier.withDefaultNamespace("default"));

    /** A font loaded from a resource id. */
    record Resource(Identifier id) implements FontDescription {
    }
}
