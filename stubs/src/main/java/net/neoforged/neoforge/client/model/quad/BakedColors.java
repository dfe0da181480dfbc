// Stand-in for NeoForge's BakedColors, written for this mod: the ARGB colour baked into each vertex of a quad.
package net.neoforged.neoforge.client.model.quad;

public final class BakedColors {
    private final int[] colors;

    public BakedColors(int[] colors) {
        this.colors = colors.clone();
    }

    public int color(int vertex) {
        return colors[vertex];
    }
}
