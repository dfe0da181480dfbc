// Stand-in for Minecraft's QuadCollection, written for this mod: the baked quads of a standalone model.
package net.minecraft.client.resources.model.geometry;

import java.util.List;

public final class QuadCollection {
    public static final QuadCollection EMPTY = new QuadCollection(List.of());

    private final List<BakedQuad> all;

    public QuadCollection(List<BakedQuad> all) {
        this.all = List.copyOf(all);
    }

    public List<BakedQuad> getAll() {
        return all;
    }
}
