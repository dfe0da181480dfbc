// Stand-in for Minecraft's CardinalLighting, written for this mod: the shade factor of each face direction.
package net.minecraft.client.renderer.block;

import net.minecraft.core.Direction;

public record CardinalLighting(float down, float up, float northSouth, float westEast) {
    public static final CardinalLighting DEFAULT = new CardinalLighting(0.5F, 1.0F, 0.8F, 0.6F);

    public float byFace(Direction direction) {
        return switch (direction) {
            case DOWN -> down;
            case UP -> up;
            case NORTH, SOUTH -> northSouth;
            case WEST, EAST -> westEast;
        };
    }
}
