// Stand-in for Minecraft's Biome, written for this mod: a named biome (the stand-in's flat world is all plains).
package net.minecraft.world.level.biome;

public final class Biome {
    public static final Biome PLAINS = new Biome("minecraft:plains");

    private final String name;

    public Biome(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
