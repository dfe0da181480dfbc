// Stand-in for Minecraft's ClientLevel, written for this mod: the client's copy of the world; its sounds and particles go to the client.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockAndLightGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level implements BlockAndTintGetter {
    public ClientLevel() {
        super(true);
    }

    /** The level answers light itself. */
    public BlockAndLightGetter getLightEngine() {
        return this;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return Holder.direct(Biome.PLAINS);
    }

    /** Particles on the client go to the particle engine. */
    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        Minecraft.getInstance().particleEngine.createParticle(particle, x, y, z, dx, dy, dz);
    }

    /** On the client a sound is heard only when the local player made it (others' come from the server). */
    @Override
    public void playSound(Entity source, double x, double y, double z, SoundEvent sound, SoundSource category,
            float volume, float pitch) {
        if (source == Minecraft.getInstance().player) {
            playLocalSound(x, y, z, sound, category, volume, pitch, false);
        }
    }

    /** A block broken on the client: its break sound and break particles. Other events are recorded. */
    @Override
    public void levelEvent(Entity source, int type, BlockPos pos, int data) {
        if (type != LevelEvent.PARTICLES_DESTROY_BLOCK) {
            super.levelEvent(source, type, pos, data);
            return;
        }
        BlockState state = Block.stateById(data);
        if (!state.isAir()) {
            SoundType sound = state.getSoundType();
            playLocalSound(pos, sound.getBreakSound(), SoundSource.BLOCKS, (sound.getVolume() + 1.0F) / 2.0F,
                    sound.getPitch() * 0.8F, false);
        }
        Minecraft.getInstance().particleEngine.destroy(pos, state);
    }

    @Override
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource category, float volume,
            float pitch, boolean distanceDelay) {
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(sound.location(), category, volume,
                pitch, RandomSource.create(random.nextLong()), false, 0, SoundInstance.Attenuation.LINEAR, x, y, z,
                false));
    }
}
