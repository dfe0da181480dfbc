/*
 * Finds the block that a camouflage-enabled rotating door, rotating trapdoor or swinging fence
 * gate is imitating, and spawns hit and break particles with that block's texture. particleState
 * dispatches on the block type. Each helper returns empty unless the block's descriptor enables
 * camo. It then prefers a valid explicit camo state stored on the block entity and otherwise
 * samples neighbouring blocks. Doors and fence gates require both side neighbours to be valid camo
 * with the same particle sprite and tint colour, while trapdoors sample the single block behind
 * them. The neighbour match uses the client's block renderer and block colours.
 */
package dev.callazo.malisisdoorsreborn.client.particle;

import dev.callazo.malisisdoorsreborn.block.door.RotatingDoorBlock;
import dev.callazo.malisisdoorsreborn.block.fencegate.SwingingFenceGateBlock;
import dev.callazo.malisisdoorsreborn.block.trapdoor.RotatingTrapdoorBlock;
import dev.callazo.malisisdoorsreborn.blockentity.door.RotatingDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.fencegate.SwingingFenceGateBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.trapdoor.RotatingTrapdoorBlockEntity;
import dev.callazo.malisisdoorsreborn.common.camo.MdrCamoState;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.NotNull;

/**
 * Particle helpers for camouflage-capable MDR movables.
 */
public final class MdrCamoParticles
{
    private MdrCamoParticles()
    {
    }

    /**
     * Spawns one particle just outside the struck face, moving along its normal; it returns false
     * on the server or when no camo state resolves.
     */
    public static boolean addHitEffects(@NotNull BlockState state, @NotNull Level level, @NotNull BlockHitResult hit)
    {
        if (!level.isClientSide)
            return false;

        var particleState = particleState(level, state, hit.getBlockPos());
        if (particleState.isEmpty())
            return false;

        var side = hit.getDirection();
        var location = hit.getLocation();
        var normal = Vec3.atLowerCornerOf(side.getNormal());
        level.addParticle(
                new BlockParticleOption(ParticleTypes.BLOCK, particleState.get()),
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

        var resolvedState = particleState(level, state, pos);
        if (resolvedState.isEmpty())
            return false;

        // Every particle uses the same state, so one particle option is built and reused for all
        // 64 spawns.
        var particle = new BlockParticleOption(ParticleTypes.BLOCK, resolvedState.get());
        for (int x = 0; x < 4; x++)
            for (int y = 0; y < 4; y++)
                for (int z = 0; z < 4; z++)
                {
                    // Uses the same 4x4x4 grid as the factory helper: cell centres at +0.125 to
                    // +0.875, each with a velocity equal to its offset from the block centre.
                    double particleX = pos.getX() + (x + 0.5) / 4.0;
                    double particleY = pos.getY() + (y + 0.5) / 4.0;
                    double particleZ = pos.getZ() + (z + 0.5) / 4.0;
                    level.addParticle(
                            particle,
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
     * Any block other than the three camo-capable types yields empty.
     */
    public static Optional<BlockState> particleState(@NotNull BlockGetter level, @NotNull BlockState state, @NotNull BlockPos pos)
    {
        if (state.getBlock() instanceof RotatingDoorBlock doorBlock)
            return rotatingDoorCamoState(level, state, pos, doorBlock);
        if (state.getBlock() instanceof RotatingTrapdoorBlock trapdoorBlock)
            return rotatingTrapdoorCamoState(level, state, pos, trapdoorBlock);
        if (state.getBlock() instanceof SwingingFenceGateBlock fenceGateBlock)
            return swingingFenceGateCamoState(level, state, pos, fenceGateBlock);
        return Optional.empty();
    }

    private static Optional<BlockState> rotatingDoorCamoState(@NotNull BlockGetter level, @NotNull BlockState state, @NotNull BlockPos pos, @NotNull RotatingDoorBlock doorBlock)
    {
        if (!doorBlock.descriptor().camo())
            return Optional.empty();

        // The door's block entity is on the lower half, so an upper half looks one block down.
        // This state must have the HALF property.
        var lowerPos = state.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER ? pos : pos.below();
        var blockEntity = level.getBlockEntity(lowerPos);
        if (blockEntity instanceof RotatingDoorBlockEntity door)
        {
            var explicitCamoState = door.camoState();
            // An explicit camo state wins only if it is valid for this door's state. Otherwise the
            // code falls through to neighbour sampling rather than returning empty.
            if (explicitCamoState != null && MdrCamoState.isValidCamoState(explicitCamoState, state))
                return Optional.of(explicitCamoState);
        }

        // The clockwise turn of the facing points along the wall. For a door facing north, side is
        // east, so the east and west neighbours of the clicked half are sampled.
        var side = state.getValue(BlockStateProperties.HORIZONTAL_FACING).getClockWise();
        var firstPos = pos.relative(side);
        var secondPos = pos.relative(side.getOpposite());
        var first = level.getBlockState(firstPos);
        var second = level.getBlockState(secondPos);
        // Both neighbours must be valid and look identical. Since they then match, returning the
        // first one is enough.
        if (MdrCamoState.isValidCamoState(first, state)
                && MdrCamoState.isValidCamoState(second, state)
                && camoStatesMatch(level, firstPos, first, secondPos, second))
            return Optional.of(first);
        return Optional.empty();
    }

    private static Optional<BlockState> rotatingTrapdoorCamoState(@NotNull BlockGetter level, @NotNull BlockState state, @NotNull BlockPos pos, @NotNull RotatingTrapdoorBlock trapdoorBlock)
    {
        if (!trapdoorBlock.descriptor().camo())
            return Optional.empty();

        var blockEntity = level.getBlockEntity(pos);
        if (blockEntity instanceof RotatingTrapdoorBlockEntity trapdoor)
        {
            var explicitCamoState = trapdoor.camoState();
            if (explicitCamoState != null && MdrCamoState.isValidCamoState(explicitCamoState, state))
                return Optional.of(explicitCamoState);
        }

        // A trapdoor samples only the block opposite its facing; for example, facing north reads
        // the block to the south.
        var side = state.getValue(BlockStateProperties.HORIZONTAL_FACING).getOpposite();
        var sampleState = level.getBlockState(pos.relative(side));
        return MdrCamoState.isValidCamoState(sampleState, state) ? Optional.of(sampleState) : Optional.empty();
    }

    private static Optional<BlockState> swingingFenceGateCamoState(@NotNull BlockGetter level, @NotNull BlockState state, @NotNull BlockPos pos, @NotNull SwingingFenceGateBlock fenceGateBlock)
    {
        if (!fenceGateBlock.descriptor().camo())
            return Optional.empty();

        var blockEntity = level.getBlockEntity(pos);
        if (blockEntity instanceof SwingingFenceGateBlockEntity fenceGate)
        {
            var explicitCamoState = fenceGate.camoState();
            if (explicitCamoState != null && MdrCamoState.isValidCamoState(explicitCamoState, state))
                return Optional.of(explicitCamoState);
        }

        // Fence gates use the same two-sided rule as doors: both neighbours along the gate's line
        // must be valid camo and match.
        var side = state.getValue(BlockStateProperties.HORIZONTAL_FACING).getClockWise();
        var firstPos = pos.relative(side);
        var secondPos = pos.relative(side.getOpposite());
        var first = level.getBlockState(firstPos);
        var second = level.getBlockState(secondPos);
        if (MdrCamoState.isValidCamoState(first, state)
                && MdrCamoState.isValidCamoState(second, state)
                && camoStatesMatch(level, firstPos, first, secondPos, second))
            return Optional.of(first);
        return Optional.empty();
    }

    /**
     * Two states match when their models return the identical particle sprite object for empty
     * model data (reference comparison) and their colours at tint index 0 are equal.
     */
    private static boolean camoStatesMatch(@NotNull BlockGetter level, @NotNull BlockPos firstPos, @NotNull BlockState first,
                                           @NotNull BlockPos secondPos, @NotNull BlockState second)
    {
        return Minecraft.getInstance().getBlockRenderer().getBlockModel(first).getParticleIcon(ModelData.EMPTY)
                == Minecraft.getInstance().getBlockRenderer().getBlockModel(second).getParticleIcon(ModelData.EMPTY)
                && camoColour(level, firstPos, first) == camoColour(level, secondPos, second);
    }

    private static int camoColour(@NotNull BlockGetter level, @NotNull BlockPos pos, @NotNull BlockState state)
    {
        try
        {
            // A getter without tint support is passed as null, so the colour provider gets no
            // world context for this position.
            BlockAndTintGetter tintLevel = level instanceof BlockAndTintGetter blockAndTintGetter ? blockAndTintGetter : null;
            return Minecraft.getInstance().getBlockColors().getColor(state, tintLevel, pos, 0);
        }
        catch (RuntimeException ignored)
        {
            // A colour lookup that throws yields -1. If both neighbours fail, they compare equal,
            // and the match then rests on the sprite alone.
            return -1;
        }
    }
}
