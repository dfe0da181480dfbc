// Stand-in for Minecraft's AtlasManager, written for this mod: the texture atlases by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

/**
 * Holds only the blocks atlas in this stub, unlike the game's manager, which also loads others,
 * such as particles.
 */
public class AtlasManager {
    private final Map<Identifier, TextureAtlas> atlases = new HashMap<>();

    public AtlasManager() {
        Identifier blocks = Identifier.withDefaultNamespace("blocks");
        atlases.put(blocks, new TextureAtlas(blocks));
    }

    public TextureAtlas getAtlasOrThrow(Identifier id) {
        TextureAtlas atlas = atlases.get(id);
        if (atlas == null) {
            throw new IllegalArgumentException("No atlas " + id);
        }
        return atlas;
    }
}
