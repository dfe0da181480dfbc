// Stand-in for Minecraft's TextureAtlas, written for this mod: hands out one sprite per texture id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class TextureAtlas {
    private final Map<Identifier, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlas(Identifier location) {
    }

    /**
     * No texture files are loaded, so every id gets its own sprite spanning the whole UV square;
     * the same id always gives the same sprite.
     */
    public synchronized TextureAtlasSprite getSprite(Identifier texture) {
        return sprites.computeIfAbsent(texture, id -> new TextureAtlasSprite(id, 0.0F, 1.0F, 0.0F, 1.0F));
    }
}
