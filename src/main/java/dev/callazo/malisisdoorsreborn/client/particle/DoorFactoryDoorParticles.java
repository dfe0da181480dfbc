/*
 * Spawns client-side hit and break particles for rotating and sliding doors set up through the
 * DoorFactory, choosing which block textures the particles show. Both public methods ask
 * particleStates for an array of candidate block states and pick one at random for each particle.
 * particleStates tries the camouflage lookup in MdrCamoParticles first. It then reads the factory
 * settings from the door's lower-half block entity and uses a resolved external appearance, a
 * preset appearance's source block, or the three materials of a custom profile. On the server both
 * methods return false and spawn nothing.
 */
package dev.callazo.malisisdoorsreborn.client.particle;

import dev.callazo.malisisdoorsreborn.block.door.RotatingDoorBlock;
import dev.callazo.malisisdoorsreborn.block.door.SlidingDoorBlock;
import dev.callazo.malisisdoorsreborn.blockentity.door.RotatingDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.door.SlidingDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.door.RotatingDoorDescriptor;
import dev.callazo.malisisdoorsreborn.door.SlidingDoorDescriptor;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryAppearance;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMaterialProfile;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Particle helpers for doors configured through the DoorFactory.
 */
public final class DoorFactoryDoorParticles
{
    private DoorFactoryDoorParticles()
    {
    }

    /**
     * Spawns one particle on the struck face and returns true only when it does; it returns false
     * on the server or when no candidate state resolves.
     */
    public static boolean addHitEffects(@NotNull BlockState state, @NotNull Level level, @NotNull BlockHitResult hit)
    {
        if (!level.isClientSide)
            return false;

        BlockState[] particles = particleStates(level, state, hit.getBlockPos());
        if (particles.length == 0)
            return false;

        var side = hit.getDirection();
        var location = hit.getLocation();
        // The face normal offsets the start and sets the velocity: hitting a north face gives
        // (0,0,-1), so the particle starts at z-0.01 outside the surface and moves with velocity
        // -0.02 along z.
        var normal = Vec3.atLowerCornerOf(side.getNormal());
        // For a custom profile this picks uniformly among frame, top and bottom materials, so
        // repeated hits show a mix of the three.
        var particleState = particles[level.random.nextInt(particles.length)];
        level.addParticle(
                new BlockParticleOption(ParticleTypes.BLOCK, particleState),
                location.x + normal.x * 0.01,
                location.y + normal.y * 0.01,
                location.z + normal.z * 0.01,
                normal.x * 0.02,
                normal.y * 0.02,
                normal.z * 0.02);
        return true;
    }

    public static boolean addDestroyEffects(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos)
    {
        if (!level.isClientSide)
            return false;

        BlockState[] particles = particleStates(level, state, pos);
        // With no candidate states, no particle is spawned and the result depends only on the
        // descriptor: true for the custom rotating or sliding door, false for every other block.
        if (particles.length == 0)
            return isDoorFactoryCustomDoor(state);

        var random = level.random;
        for (int x = 0; x < 4; x++)
            for (int y = 0; y < 4; y++)
                for (int z = 0; z < 4; z++)
                {
                    // Spawns a 4x4x4 grid of 64 particles at quarter-block cell centres (x=0 gives
                    // +0.125, x=3 gives +0.875). The velocity is the offset from the block centre,
                    // e.g. -0.375 for x=0, so the particles burst outward.
                    double particleX = pos.getX() + (x + 0.5) / 4.0;
                    double particleY = pos.getY() + (y + 0.5) / 4.0;
                    double particleZ = pos.getZ() + (z + 0.5) / 4.0;
                    var particleState = particles[random.nextInt(particles.length)];
                    level.addParticle(
                            new BlockParticleOption(ParticleTypes.BLOCK, particleState),
                            particleX,
                            particleY,
                            particleZ,
                            particleX - pos.getX() - 0.5,
                            particleY - pos.getY() - 0.5,
                            particleZ - pos.getZ() - 0.5);
                }
        return true;
    }

    /**
     * Returns the candidate states in priority order: camo, external appearance, preset
     * appearance, custom materials. An empty array means no particle should be drawn.
     */
    private static BlockState[] particleStates(@NotNull BlockGetter level, @NotNull BlockState state, @NotNull BlockPos pos)
    {
        var camoState = MdrCamoParticles.particleState(level, state, pos);
        if (camoState.isPresent())
            return new BlockState[]{camoState.get()};

        var settings = factorySettings(level, state, pos);
        if (settings == null)
            return new BlockState[0];

        // Once an external appearance is resolved, the result is that single state or nothing; it
        // never falls back to the preset or custom materials.
        if (settings.hasResolvedExternalAppearance())
            return settings.externalParticleState(state)
                    .map(externalState -> new BlockState[]{externalState})
                    .orElseGet(() -> new BlockState[0]);

        if (settings.appearance() != DoorFactoryAppearance.CUSTOM)
        {
            // A preset appearance can supply a different source block depending on whether the
            // door rotates or slides.
            boolean rotating = state.getBlock() instanceof RotatingDoorBlock;
            return new BlockState[]{settings.appearance().sourceBlock(rotating).defaultBlockState()};
        }

        var profile = settings.materialProfile();
        // Each material falls back separately: oak planks for the frame, glass for the top and
        // bottom.
        return new BlockState[]{
                materialState(profile.frame(), Blocks.OAK_PLANKS),
                materialState(profile.topMaterial(), Blocks.GLASS),
                materialState(profile.bottomMaterial(), Blocks.GLASS)
        };
    }

    private static boolean isDoorFactoryCustomDoor(@NotNull BlockState state)
    {
        if (state.getBlock() instanceof RotatingDoorBlock doorBlock)
            return doorBlock.descriptor() == RotatingDoorDescriptor.CUSTOM_ROTATING_DOOR;
        if (state.getBlock() instanceof SlidingDoorBlock slidingDoorBlock)
            return slidingDoorBlock.descriptor() == SlidingDoorDescriptor.CUSTOM_DOOR;
        return false;
    }

    @Nullable
    private static DoorFactorySettings factorySettings(@NotNull BlockGetter level, @NotNull BlockState state, @NotNull BlockPos pos)
    {
        // Only rotating and sliding door blocks carry factory settings; any other block yields
        // null.
        if (!(state.getBlock() instanceof RotatingDoorBlock) && !(state.getBlock() instanceof SlidingDoorBlock))
            return null;

        // The settings are stored on the lower half's block entity, so an upper half reads one
        // block down. A state without the HALF property is treated as the lower half.
        var lowerPos = state.hasProperty(DoorBlock.HALF) && state.getValue(DoorBlock.HALF) == DoubleBlockHalf.UPPER
                ? pos.below()
                : pos;
        var blockEntity = level.getBlockEntity(lowerPos);
        if (blockEntity instanceof RotatingDoorBlockEntity rotatingDoor)
            return rotatingDoor.factorySettings();
        if (blockEntity instanceof SlidingDoorBlockEntity slidingDoor)
            return slidingDoor.factorySettings();
        return null;
    }

    private static BlockState materialState(String materialId, Block fallback)
    {
        // Special material ids map to a tint block instead of being looked up as registry ids.
        if (DoorFactoryMaterialProfile.isSpecialMaterial(materialId))
            return DoorFactoryMaterialProfile.tintBlock(materialId).defaultBlockState();

        ResourceLocation id;
        try
        {
            id = ResourceLocation.parse(materialId);
        }
        catch (Exception ignored)
        {
            // An id that fails to parse, or is not registered, yields the fallback block instead
            // of an error.
            return fallback.defaultBlockState();
        }
        if (!BuiltInRegistries.BLOCK.containsKey(id))
            return fallback.defaultBlockState();
        return BuiltInRegistries.BLOCK.get(id).defaultBlockState();
    }
}
