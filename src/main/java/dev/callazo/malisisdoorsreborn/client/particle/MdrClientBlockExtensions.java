/*
 * Connects MDR's particle helpers to NeoForge's client block extensions, so hitting and breaking
 * these blocks runs mod code. Three anonymous IClientBlockExtensions objects each forward to one
 * helper class. registerClientExtensions ties each object to its own fixed set of blocks when the
 * client registration event fires. Each callback passes the helper's boolean back unchanged, so
 * the helper decides whether the engine's default particles are replaced.
 */
package dev.callazo.malisisdoorsreborn.client.particle;

import dev.callazo.malisisdoorsreborn.client.render.door.CustomDoorBreakHelper;
import dev.callazo.malisisdoorsreborn.registry.MdrBlocks;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.extensions.common.IClientBlockExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.jetbrains.annotations.NotNull;

// Client-side block extensions that route hit/destroy particles of MDR blocks
// to their particle helpers.
@EventBusSubscriber(modid = "malisisdoorsreborn", value = Dist.CLIENT)
public final class MdrClientBlockExtensions
{
    /**
     * Only destroy effects are overridden here. Hit effects keep the interface default, so hitting
     * one of these blocks does not reach MdrBreakingParticleHelper through this object.
     */
    private static final IClientBlockExtensions CUSTOM_DOOR_PARTICLES = new IClientBlockExtensions()
    {
        @Override
        public boolean addDestroyEffects(
                @NotNull BlockState state,
                @NotNull Level level,
                @NotNull BlockPos pos,
                @NotNull ParticleEngine manager)
        {
            // The ParticleEngine argument is not passed on; the helper gets only the state, the
            // level and the position.
            return MdrBreakingParticleHelper.addDestroyEffects(state, level, pos);
        }
    };

    /**
     * Both callbacks go to CustomDoorBreakHelper. The helper receives the state, level, position
     * and, for hits, the face, but never the ParticleEngine.
     */
    private static final IClientBlockExtensions HBM_CUSTOM_DOOR_PARTICLES = new IClientBlockExtensions()
    {
        @Override
        public boolean addHitEffects(
                @NotNull BlockState state,
                @NotNull Level level,
                @NotNull BlockPos pos,
                @NotNull Direction face,
                @NotNull ParticleEngine manager)
        {
            return CustomDoorBreakHelper.addHitEffects(state, level, pos, face);
        }

        @Override
        public boolean addDestroyEffects(
                @NotNull BlockState state,
                @NotNull Level level,
                @NotNull BlockPos pos,
                @NotNull ParticleEngine manager)
        {
            return CustomDoorBreakHelper.addDestroyEffects(state, level, pos);
        }
    };

    /**
     * Sends both hit and destroy effects to RustyHatchParticles. Its methods return false on a
     * server-side level and true after spawning particles on the client.
     */
    private static final IClientBlockExtensions RUSTY_PARTICLES = new IClientBlockExtensions()
    {
        @Override
        public boolean addHitEffects(
                @NotNull BlockState state,
                @NotNull Level level,
                @NotNull BlockPos pos,
                @NotNull Direction face,
                @NotNull ParticleEngine manager)
        {
            return RustyHatchParticles.addHitEffects(state, level, pos, face);
        }

        @Override
        public boolean addDestroyEffects(
                @NotNull BlockState state,
                @NotNull Level level,
                @NotNull BlockPos pos,
                @NotNull ParticleEngine manager)
        {
            return RustyHatchParticles.addDestroyEffects(state, level, pos);
        }
    };

    private MdrClientBlockExtensions()
    {
    }

    /**
     * The .get() calls resolve the block registry entries while this event runs, so those blocks
     * must already be registered by then.
     */
    @SubscribeEvent
    public static void registerClientExtensions(@NotNull RegisterClientExtensionsEvent event)
    {
        // Each block appears in only one of the three lists, so exactly one extension object is
        // registered for it here.
        event.registerBlock(CUSTOM_DOOR_PARTICLES, new Block[]{
                MdrBlocks.CUSTOM_DOOR.get(),
                MdrBlocks.CUSTOM_ROTATING_DOOR.get(),
                MdrBlocks.CAMO_DOOR.get(),
                MdrBlocks.CAMO_TRAPDOOR.get(),
                MdrBlocks.CAMO_FENCE_GATE.get(),
                MdrBlocks.FORCEFIELD_PANEL.get(),
                MdrBlocks.FORCEFIELD_CELL.get()
        });

        event.registerBlock(RUSTY_PARTICLES, new Block[]{
                MdrBlocks.RUSTY_HATCH.get(),
                MdrBlocks.RUSTY_LADDER.get()
        });

        event.registerBlock(HBM_CUSTOM_DOOR_PARTICLES, new Block[]{
                MdrBlocks.HBM_FIRE_DOOR.get(),
                MdrBlocks.HBM_VEHICLE_DOOR.get(),
                MdrBlocks.HBM_QE_CONTAINMENT_DOOR.get()
        });
    }
}
