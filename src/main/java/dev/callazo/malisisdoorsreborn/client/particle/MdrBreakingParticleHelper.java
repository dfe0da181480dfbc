/*
 * Chooses which block states the break and hit particles use for the mod's doors, trapdoors,
 * gates, hatch, ladder, curtain and forcefield blocks, so particles match what the block looks
 * like. particleStates drives this. It prefers a camouflage state, then the door factory settings
 * on the lower half's block entity, and otherwise uses the block's own state. addDestroyEffects
 * spawns a 4x4x4 burst drawing at random from those states. hitParticleLocation places hit
 * particles on the face of the block's actual shape. On client levels, camouflage inferred from
 * neighbours is checked by comparing model particle sprites and tint colours.
 */
package dev.callazo.malisisdoorsreborn.client.particle;

import dev.callazo.malisisdoorsreborn.block.curtain.CurtainBlock;
import dev.callazo.malisisdoorsreborn.block.door.RotatingDoorBlock;
import dev.callazo.malisisdoorsreborn.block.door.SaloonDoorBlock;
import dev.callazo.malisisdoorsreborn.block.door.SlidingDoorBlock;
import dev.callazo.malisisdoorsreborn.block.door.large.LargeDoorBlock;
import dev.callazo.malisisdoorsreborn.block.fencegate.SwingingFenceGateBlock;
import dev.callazo.malisisdoorsreborn.block.forcefield.ForcefieldCellBlock;
import dev.callazo.malisisdoorsreborn.block.forcefield.ForcefieldPanelBlock;
import dev.callazo.malisisdoorsreborn.block.hatch.RustyHatchBlock;
import dev.callazo.malisisdoorsreborn.block.ladder.RustyLadderBlock;
import dev.callazo.malisisdoorsreborn.block.trapdoor.RotatingTrapdoorBlock;
import dev.callazo.malisisdoorsreborn.block.trapdoor.SlidingTrapdoorBlock;
import dev.callazo.malisisdoorsreborn.blockentity.door.RotatingDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.door.SlidingDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.fencegate.SwingingFenceGateBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.trapdoor.RotatingTrapdoorBlockEntity;
import dev.callazo.malisisdoorsreborn.common.camo.MdrCamoState;
import dev.callazo.malisisdoorsreborn.door.RotatingDoorDescriptor;
import dev.callazo.malisisdoorsreborn.door.SlidingDoorDescriptor;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryAppearance;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMaterialProfile;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Client-only helpers for MDR block break and hit particles.
 */
public final class MdrBreakingParticleHelper {
    private static final Identifier BLOCK_ATLAS_ID = Identifier.withDefaultNamespace("blocks");

    private MdrBreakingParticleHelper() {
    }

    /**
     * Lists every block type whose particles this helper can handle; for any other block this
     * returns false.
     */
    public static boolean handles(@NotNull BlockState state) {
        Block block = state.getBlock();
        return block instanceof SlidingDoorBlock
                || block instanceof RotatingDoorBlock
                || block instanceof SaloonDoorBlock
                || block instanceof CurtainBlock
                || block instanceof LargeDoorBlock
                || block instanceof SlidingTrapdoorBlock
                || block instanceof RotatingTrapdoorBlock
                || block instanceof SwingingFenceGateBlock
                || block instanceof RustyHatchBlock
                || block instanceof RustyLadderBlock
                || block instanceof ForcefieldPanelBlock
                || block instanceof ForcefieldCellBlock;
    }

    /**
     * Starts at the centre of the shape's bounds, then moves the struck face's axis onto the
     * matching bound. For example, a shape with maxY 0.5 hit on UP at block y 10 gives y 10.5,
     * with x and z in the middle of the shape.
     */
    public static @NotNull Vec3 hitParticleLocation(
            @NotNull BlockState state,
            @NotNull Level level,
            @NotNull BlockPos pos,
            @NotNull Direction face
    ) {
        VoxelShape shape = state.getShape(level, pos, CollisionContext.empty());
        // An empty shape falls back to the full unit cube, so the point still lies on the block's
        // faces.
        AABB bounds = shape.isEmpty() ? new AABB(0.0, 0.0, 0.0, 1.0, 1.0, 1.0) : shape.bounds();
        double x = pos.getX() + (bounds.minX + bounds.maxX) * 0.5;
        double y = pos.getY() + (bounds.minY + bounds.maxY) * 0.5;
        double z = pos.getZ() + (bounds.minZ + bounds.maxZ) * 0.5;
        switch (face) {
            case DOWN -> y = pos.getY() + bounds.minY;
            case UP -> y = pos.getY() + bounds.maxY;
            case NORTH -> z = pos.getZ() + bounds.minZ;
            case SOUTH -> z = pos.getZ() + bounds.maxZ;
            case WEST -> x = pos.getX() + bounds.minX;
            case EAST -> x = pos.getX() + bounds.maxX;
        }
        return new Vec3(x, y, z);
    }

    /**
     * Returns false on the server. When no particle states are found, it returns true only for
     * factory custom doors, so the caller learns that particles were dealt with here even though
     * none are spawned. Otherwise it spawns the burst and returns true.
     */
    public static boolean addDestroyEffects(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos) {
        if (!level.isClientSide()) {
            return false;
        }
        BlockState[] particles = particleStates(level, state, pos);
        if (particles.length == 0) {
            return isDoorFactoryCustomDoor(state);
        }

        RandomSource random = level.getRandom();
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                for (int z = 0; z < 4; z++) {
                    double particleX = pos.getX() + (x + 0.5) / 4.0;
                    double particleY = pos.getY() + (y + 0.5) / 4.0;
                    double particleZ = pos.getZ() + (z + 0.5) / 4.0;
                    // Each of the 64 particles draws one state uniformly. A CUSTOM factory door
                    // with three material states therefore mixes frame, top and bottom textures in
                    // roughly equal shares.
                    BlockState particleState = particles[random.nextInt(particles.length)];
                    level.addParticle(
                            new BlockParticleOption(ParticleTypes.BLOCK, particleState),
                            particleX,
                            particleY,
                            particleZ,
                            particleX - pos.getX() - 0.5,
                            particleY - pos.getY() - 0.5,
                            particleZ - pos.getZ() - 0.5
                    );
                }
            }
        }
        return true;
    }

    /**
     * Precedence is as follows. A valid camo state wins. Without factory settings, the block's own
     * state is used, except that factory custom doors get none. A resolved external appearance
     * yields its one particle state, or none. A CUSTOM appearance yields the frame, top and bottom
     * material states. Any other appearance is applied to the block's state.
     */
    public static BlockState @NotNull [] particleStates(
            @NotNull BlockGetter level,
            @NotNull BlockState state,
            @NotNull BlockPos pos
    ) {
        BlockState camoState = camoParticleState(level, state, pos);
        if (camoState != null) {
            return new BlockState[] {camoState};
        }

        DoorFactorySettings settings = factorySettings(level, state, pos);
        if (settings == null) {
            // Custom factory doors with no settings yet return an empty array instead of their own
            // block state.
            return isDoorFactoryCustomDoor(state) ? new BlockState[0] : new BlockState[] {state};
        }
        // A resolved external appearance wins over the appearance enum; if it offers no particle
        // state the array is empty.
        if (settings.hasResolvedExternalAppearance()) {
            return settings.externalParticleState(state)
                    .map(externalState -> new BlockState[] {externalState})
                    .orElseGet(() -> new BlockState[0]);
        }
        if (settings.appearance() == DoorFactoryAppearance.CUSTOM) {
            DoorFactoryMaterialProfile materials = settings.materialProfile();
            return new BlockState[] {
                    materialState(materials.frame()),
                    materialState(materials.topMaterial()),
                    materialState(materials.bottomMaterial())
            };
        }

        // applyToState is told whether the block being dressed is a rotating door, since the same
        // appearance applies to both sliding and rotating doors.
        boolean rotatingOutput = state.getBlock() instanceof RotatingDoorBlock;
        return new BlockState[] {settings.appearance().applyToState(state, rotatingOutput)};
    }

    private static boolean isDoorFactoryCustomDoor(@NotNull BlockState state) {
        if (state.getBlock() instanceof RotatingDoorBlock rotatingDoorBlock) {
            return rotatingDoorBlock.descriptor() == RotatingDoorDescriptor.CUSTOM_ROTATING_DOOR;
        }
        if (state.getBlock() instanceof SlidingDoorBlock slidingDoorBlock) {
            return slidingDoorBlock.descriptor() == SlidingDoorDescriptor.CUSTOM_DOOR;
        }
        return false;
    }

    /**
     * Factory settings are stored on the lower half's block entity, so an upper half is redirected
     * down first. Any block entity other than a sliding or rotating door yields null.
     */
    private static @Nullable DoorFactorySettings factorySettings(
            @NotNull BlockGetter level,
            @NotNull BlockState state,
            @NotNull BlockPos pos
    ) {
        BlockPos lowerPos = lowerPos(state, pos);
        BlockEntity blockEntity = level.getBlockEntity(lowerPos);
        if (blockEntity instanceof SlidingDoorBlockEntity slidingDoor) {
            return slidingDoor.factorySettings();
        }
        if (blockEntity instanceof RotatingDoorBlockEntity rotatingDoor) {
            return rotatingDoor.factorySettings();
        }
        return null;
    }

    /**
     * Only rotating doors, rotating trapdoors and swinging fence gates whose descriptor enables
     * camo take part. A camo state stored on the block entity is used when it is valid for the
     * host. Otherwise one is inferred from neighbouring blocks. Doors read the entity at their
     * lower half; trapdoors and gates read it at pos itself.
     */
    private static @Nullable BlockState camoParticleState(
            @NotNull BlockGetter level,
            @NotNull BlockState state,
            @NotNull BlockPos pos
    ) {
        if (state.getBlock() instanceof RotatingDoorBlock doorBlock && doorBlock.descriptor().camo()) {
            BlockEntity blockEntity = level.getBlockEntity(lowerPos(state, pos));
            if (blockEntity instanceof RotatingDoorBlockEntity door) {
                BlockState explicitCamoState = door.camoState();
                if (explicitCamoState != null && MdrCamoState.isValidCamoState(explicitCamoState, state)) {
                    return explicitCamoState;
                }
            }
            return resolveMatchedSideCamoState(level, pos, state);
        }

        if (state.getBlock() instanceof RotatingTrapdoorBlock trapdoorBlock && trapdoorBlock.descriptor().camo()) {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof RotatingTrapdoorBlockEntity trapdoor) {
                BlockState explicitCamoState = trapdoor.camoState();
                if (explicitCamoState != null && MdrCamoState.isValidCamoState(explicitCamoState, state)) {
                    return explicitCamoState;
                }
            }
            return resolveTrapdoorAttachmentCamoState(level, pos, state);
        }

        if (state.getBlock() instanceof SwingingFenceGateBlock fenceGateBlock && fenceGateBlock.descriptor().camo()) {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof SwingingFenceGateBlockEntity fenceGate) {
                BlockState explicitCamoState = fenceGate.camoState();
                if (explicitCamoState != null && MdrCamoState.isValidCamoState(explicitCamoState, state)) {
                    return explicitCamoState;
                }
            }
            return resolveMatchedSideCamoState(level, pos, state);
        }

        return null;
    }

    /**
     * Samples the two neighbours beside the block, along the axis clockwise from its facing. For
     * example, facing north turns clockwise to east, so the blocks to the east and west are read.
     * Both must be valid camo for the host and must look alike, otherwise null.
     */
    private static @Nullable BlockState resolveMatchedSideCamoState(
            @NotNull BlockGetter level,
            @NotNull BlockPos pos,
            @NotNull BlockState hostState
    ) {
        if (!hostState.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            return null;
        }
        Direction side = hostState.getValue(BlockStateProperties.HORIZONTAL_FACING).getClockWise();
        BlockPos firstPos = pos.relative(side);
        BlockPos secondPos = pos.relative(side.getOpposite());
        BlockState first = level.getBlockState(firstPos);
        BlockState second = level.getBlockState(secondPos);
        if (!MdrCamoState.isValidCamoState(first, hostState)
                || !MdrCamoState.isValidCamoState(second, hostState)
                || !camoStatesMatch(level, firstPos, first, secondPos, second)) {
            return null;
        }
        return first;
    }

    private static @Nullable BlockState resolveTrapdoorAttachmentCamoState(
            @NotNull BlockGetter level,
            @NotNull BlockPos pos,
            @NotNull BlockState hostState
    ) {
        if (!hostState.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            return null;
        }
        // A trapdoor samples the single block behind it, opposite its facing, as the surface it
        // hangs on.
        Direction attachmentSide = hostState.getValue(BlockStateProperties.HORIZONTAL_FACING).getOpposite();
        BlockPos samplePos = pos.relative(attachmentSide);
        BlockState sampleState = level.getBlockState(samplePos);
        return MdrCamoState.isValidCamoState(sampleState, hostState) ? sampleState : null;
    }

    /**
     * On a level that is both a Level and a BlockAndTintGetter, two neighbours match when they
     * share the same particle sprite instance and the same tint colour, so different states that
     * render alike still count. On other levels the two states must be the same object.
     */
    private static boolean camoStatesMatch(
            @NotNull BlockGetter level,
            @NotNull BlockPos firstPos,
            @NotNull BlockState first,
            @NotNull BlockPos secondPos,
            @NotNull BlockState second
    ) {
        if (level instanceof Level clientLevel) {
            if (level instanceof BlockAndTintGetter tintLevel) {
                TextureAtlasSprite firstSprite = particleIcon(tintLevel, firstPos, first);
                TextureAtlasSprite secondSprite = particleIcon(tintLevel, secondPos, second);
                return firstSprite == secondSprite
                        && camoColour(first, clientLevel, firstPos) == camoColour(second, clientLevel, secondPos);
            }
            return first == second;
        }
        return first == second;
    }

    private static @NotNull TextureAtlasSprite particleIcon(
            @NotNull BlockAndTintGetter level,
            @NotNull BlockPos pos,
            @NotNull BlockState state
    ) {
        // Model parts are collected with the state's positional seed, so the first part matches
        // the variant the model picks at this position. With no parts, the oak planks sprite is
        // returned.
        List<BlockStateModelPart> parts = new ArrayList<>();
        Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(state).collectParts(
                level,
                pos,
                state,
                RandomSource.create(state.getSeed(pos)),
                parts
        );
        if (parts.isEmpty()) {
            return blockSprite(Identifier.parse("minecraft:block/oak_planks"));
        }
        return parts.getFirst().particleMaterial().sprite();
    }

    private static @NotNull TextureAtlasSprite blockSprite(@NotNull Identifier texture) {
        // getAtlasOrThrow throws when the block atlas is not registered with the atlas manager.
        return Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(BLOCK_ATLAS_ID).getSprite(texture);
    }

    /**
     * Reads tint index 0 and uses the in-world colour when the level supports it. It returns -1
     * when the block has no tint source or the lookup throws, so two untinted states compare equal
     * in camoStatesMatch.
     */
    private static int camoColour(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos) {
        try {
            BlockTintSource tintSource = Minecraft.getInstance().getBlockColors().getTintSource(state, 0);
            if (tintSource == null) {
                return -1;
            }
            if (level instanceof BlockAndTintGetter tintLevel) {
                return tintSource.colorInWorld(state, tintLevel, pos);
            }
            return tintSource.color(state);
        } catch (RuntimeException ignored) {
            return -1;
        }
    }

    /**
     * Upper halves of two-high blocks map to the block below; any other state, including states
     * without the half property, keeps pos.
     */
    private static @NotNull BlockPos lowerPos(@NotNull BlockState state, @NotNull BlockPos pos) {
        if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER) {
            return pos.below();
        }
        return pos;
    }

    /**
     * Special material ids map to a tint block, with AIR falling back to oak planks. Other ids are
     * parsed as block identifiers; ids that fail to parse or are not registered also fall back to
     * oak planks.
     */
    private static @NotNull BlockState materialState(@NotNull String materialId) {
        if (DoorFactoryMaterialProfile.isSpecialMaterial(materialId)) {
            Block tintBlock = DoorFactoryMaterialProfile.tintBlock(materialId);
            return tintBlock == Blocks.AIR ? Blocks.OAK_PLANKS.defaultBlockState() : tintBlock.defaultBlockState();
        }
        try {
            Identifier key = Identifier.parse(materialId);
            if (BuiltInRegistries.BLOCK.containsKey(key)) {
                return BuiltInRegistries.BLOCK.getValue(key).defaultBlockState();
            }
        } catch (Exception ignored) {
        }
        return Blocks.OAK_PLANKS.defaultBlockState();
    }
}
