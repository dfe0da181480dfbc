// Stand-in for Minecraft's ParticleTypes, written for this mod: the particle kinds the mod spawns.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class ParticleTypes {
    public static final ParticleType<BlockParticleOption> BLOCK = register("block");

    private static <T extends ParticleOptions> ParticleType<T> register(String name) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, name, new ParticleType<T>("minecraft:" + name));
    }
}
