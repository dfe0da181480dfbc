// Stand-in for Minecraft's InsideBlockEffectApplier, written for this mod: collects the effects of the blocks an
// entity is inside (the mod's blocks apply none).
package net.minecraft.world.entity;

public interface InsideBlockEffectApplier {
}
