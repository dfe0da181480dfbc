// Stand-in for Minecraft's ParticleOptions, written for this mod: what a particle to spawn is.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
