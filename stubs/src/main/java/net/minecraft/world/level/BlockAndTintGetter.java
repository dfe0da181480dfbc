// Stand-in for Minecraft's older BlockAndTintGetter, written for this mod: a block getter that can answer tints
// (kept for the one class written against the older API; the client's getter is in client.renderer.block).
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockAndLightGetter {
}
