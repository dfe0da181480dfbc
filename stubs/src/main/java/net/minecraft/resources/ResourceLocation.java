// Stand-in for Minecraft's ResourceLocation (the older name of Identifier), written for this mod: a parsed id.
package net.minecraft.resources;

public final class ResourceLocation {
    private final Identifier id;

    private ResourceLocation(Identifier id) {
        this.id = id;
    }

    public static ResourceLocation parse(String text) {
        return new ResourceLocation(Identifier.parse(text));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
