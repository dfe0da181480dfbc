// Stand-in for Minecraft's Orientation, written for this mod: the direction a redstone update travels.
package net.minecraft.world.level.redstone;

public final class Orientation {
}
