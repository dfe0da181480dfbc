// Stand-in for Minecraft's RenderType, written for this mod: a named way of drawing geometry, printed in recordings.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;
import org.jetbrains.annotations.Nullable;

public class RenderType {
    private final String name;
    private final @Nullable Identifier atlas;

    public RenderType(String name) {
        this(name, null);
    }

    /** A render type whose texture is the atlas of that id (so a recording can name the sprites drawn). */
    public RenderType(String name, @Nullable Identifier atlas) {
        this.name = name;
        this.atlas = atlas;
    }

    public String name() {
        return name;
    }

    /** The atlas its texture is; null when it draws no atlas (lines, a texture of its own). */
    public @Nullable Identifier atlas() {
        return atlas;
    }

    @Override
    public String toString() {
        return name;
    }
}
