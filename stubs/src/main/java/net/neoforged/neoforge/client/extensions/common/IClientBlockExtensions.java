// Stand-in for NeoForge's IClientBlockExtensions, written for this mod: a block's client hooks for hit and break particles.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public interface IClientBlockExtensions {
    IClientBlockExtensions DEFAULT = new IClientBlockExtensions() {
    };

    /** The extensions registered for the state's block, or the defaults. */
    static IClientBlockExtensions of(BlockState state) {
        return ClientExtensionsManager.of(state.getBlock());
    }

    /** Returns true when the block made its own hit particles and the default ones are skipped. */
    default boolean addHitEffects(BlockState state, Level level, BlockPos pos, Direction face, ParticleEngine manager) {
        return false;
    }

    /** Returns true when the block made its own break particles and the default ones are skipped. */
    default boolean addDestroyEffects(BlockState state, Level level, BlockPos pos, ParticleEngine manager) {
        return false;
    }
}
