// Stand-in for Minecraft's TextureAtlas, written for this mod: hands out one sprite per texture id.
package net.minecraft.client.renderer.texture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.Identifier;
import org.jetbrains.annotations.Nullable;

public class TextureAtlas {
    /** The atlas is a grid of this many cells a side; a sprite fills the first half of its cell each way. */
    private static final int CELLS = 64;

    private final Map<Identifier, TextureAtlasSprite> sprites = new HashMap<>();
    private final List<TextureAtlasSprite> byCell = new ArrayList<>();

    public TextureAtlas(Identifier location) {
    }

    /**
     * No texture files are loaded, so every id gets its own region of the atlas, as the game stitches
     * each sprite apart from the others; the same id always gives the same sprite. The first cell is
     * left empty, so that UVs spanning the whole atlas fall in no sprite.
     */
    public synchronized TextureAtlasSprite getSprite(Identifier texture) {
        return sprites.computeIfAbsent(texture, id -> {
            int cell = byCell.size() + 1;
            float u0 = (float) (cell % CELLS) / CELLS;
            float v0 = (float) (cell / CELLS) / CELLS;
            TextureAtlasSprite sprite = new TextureAtlasSprite(id, u0, u0 + 0.5F / CELLS, v0, v0 + 0.5F / CELLS);
            byCell.add(sprite);
            return sprite;
        });
    }

    /** For recordings: the sprite whose region holds the UV, or null when none does. */
    public synchronized @Nullable TextureAtlasSprite spriteAt(float u, float v) {
        int cell = (int) Math.floor(v * CELLS) * CELLS + (int) Math.floor(u * CELLS) - 1;
        TextureAtlasSprite sprite = u >= 0 && u < 1 && v >= 0 && cell >= 0 && cell < byCell.size() ? byCell.get(cell) : null;
        return sprite != null && u <= sprite.getU1() && v <= sprite.getV1() ? sprite : null;
    }
}
