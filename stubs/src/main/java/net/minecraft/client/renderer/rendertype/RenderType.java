// Stand-in for Minecraft's RenderType, written for this mod: a named way of drawing geometry, printed in recordings.
package net.minecraft.client.renderer.rendertype;

public class RenderType {
    private final String name;

    public RenderType(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
