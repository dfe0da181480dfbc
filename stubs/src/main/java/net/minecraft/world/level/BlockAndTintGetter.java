// Stand-in for Minecraft's older BlockAndTintGetter, written for this mod: a block getter that answers tints (used by one older-API class).
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockAndLightGetter {
}
