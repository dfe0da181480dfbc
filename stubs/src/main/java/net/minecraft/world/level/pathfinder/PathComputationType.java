// Stand-in for Minecraft's PathComputationType, written for this mod: the kinds of path a mob computes.
package net.minecraft.world.level.pathfinder;

public enum PathComputationType {
    LAND, WATER, AIR
}
