/*
 * Holds the fixed per-variant settings for the rotating trapdoor blocks and turns them into block
 * properties. Each constant passes twelve values through the constructor into final fields, and
 * the plain accessors return those values unchanged. createProperties starts from a full copy of a
 * vanilla trapdoor chosen by sourceBlock, then overrides its sound, strength, occlusion,
 * suffocation and view-blocking settings. handOpeningAllowed forwards to the stored redstone
 * behaviour. camo and usesVanillaStyleQuadShading both compare identity against CAMO_TRAPDOOR, so
 * they always return opposite values. Every field is final, so the enum holds no mutable state and
 * its methods can be called in any order.
 */
package dev.callazo.malisisdoorsreborn.trapdoor;

import dev.callazo.malisisdoorsreborn.common.MdrRedstoneBehaviour;
import dev.callazo.malisisdoorsreborn.door.DoorRenderLayer;
import dev.callazo.malisisdoorsreborn.door.MdrDoorMaterial;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;

/**
 * Metadata for the rotating trapdoors. Each descriptor corresponds to a trapdoor block variant.
 */
public enum RotatingTrapdoorDescriptor {
    /**
     * The thirteen wood constants from here through WARPED_TRAPDOOR pass identical settings. They
     * differ only in registry name, block set type and the vanilla block that sourceBlock picks
     * for them to copy.
     */
    OAK_TRAPDOOR("oak_trapdoor", MdrDoorMaterial.WOOD, SoundType.WOOD, 3.0f, 3.0f, RotatingTrapdoorMovement.SWING,
        6, MdrRedstoneBehaviour.STANDARD, SoundEvents.WOODEN_TRAPDOOR_OPEN, SoundEvents.WOODEN_TRAPDOOR_CLOSE,
        DoorRenderLayer.CUTOUT, BlockSetType.OAK),
    SPRUCE_TRAPDOOR("spruce_trapdoor", MdrDoorMaterial.WOOD, SoundType.WOOD, 3.0f, 3.0f, RotatingTrapdoorMovement.SWING,
        6, MdrRedstoneBehaviour.STANDARD, SoundEvents.WOODEN_TRAPDOOR_OPEN, SoundEvents.WOODEN_TRAPDOOR_CLOSE,
        DoorRenderLayer.CUTOUT, BlockSetType.SPRUCE),
    BIRCH_TRAPDOOR("birch_trapdoor", MdrDoorMaterial.WOOD, SoundType.WOOD, 3.0f, 3.0f, RotatingTrapdoorMovement.SWING,
        6, MdrRedstoneBehaviour.STANDARD, SoundEvents.WOODEN_TRAPDOOR_OPEN, SoundEvents.WOODEN_TRAPDOOR_CLOSE,
        DoorRenderLayer.CUTOUT, BlockSetType.BIRCH),
    JUNGLE_TRAPDOOR("jungle_trapdoor", MdrDoorMaterial.WOOD, SoundType.WOOD, 3.0f, 3.0f, RotatingTrapdoorMovement.SWING,
        6, MdrRedstoneBehaviour.STANDARD, SoundEvents.WOODEN_TRAPDOOR_OPEN, SoundEvents.WOODEN_TRAPDOOR_CLOSE,
        DoorRenderLayer.CUTOUT, BlockSetType.JUNGLE),
    ACACIA_TRAPDOOR("acacia_trapdoor", MdrDoorMaterial.WOOD, SoundType.WOOD, 3.0f, 3.0f, RotatingTrapdoorMovement.SWING,
        6, MdrRedstoneBehaviour.STANDARD, SoundEvents.WOODEN_TRAPDOOR_OPEN, SoundEvents.WOODEN_TRAPDOOR_CLOSE,
        DoorRenderLayer.CUTOUT, BlockSetType.ACACIA),
    DARK_OAK_TRAPDOOR("dark_oak_trapdoor", MdrDoorMaterial.WOOD, SoundType.WOOD, 3.0f, 3.0f, RotatingTrapdoorMovement.SWING,
        6, MdrRedstoneBehaviour.STANDARD, SoundEvents.WOODEN_TRAPDOOR_OPEN, SoundEvents.WOODEN_TRAPDOOR_CLOSE,
        DoorRenderLayer.CUTOUT, BlockSetType.DARK_OAK),
    MANGROVE_TRAPDOOR("mangrove_trapdoor", MdrDoorMaterial.WOOD, SoundType.WOOD, 3.0f, 3.0f, RotatingTrapdoorMovement.SWING,
        6, MdrRedstoneBehaviour.STANDARD, SoundEvents.WOODEN_TRAPDOOR_OPEN, SoundEvents.WOODEN_TRAPDOOR_CLOSE,
        DoorRenderLayer.CUTOUT, BlockSetType.MANGROVE),
    CHERRY_TRAPDOOR("cherry_trapdoor", MdrDoorMaterial.WOOD, SoundType.WOOD, 3.0f, 3.0f, RotatingTrapdoorMovement.SWING,
        6, MdrRedstoneBehaviour.STANDARD, SoundEvents.WOODEN_TRAPDOOR_OPEN, SoundEvents.WOODEN_TRAPDOOR_CLOSE,
        DoorRenderLayer.CUTOUT, BlockSetType.CHERRY),
    PALE_OAK_TRAPDOOR("pale_oak_trapdoor", MdrDoorMaterial.WOOD, SoundType.WOOD, 3.0f, 3.0f, RotatingTrapdoorMovement.SWING,
        6, MdrRedstoneBehaviour.STANDARD, SoundEvents.WOODEN_TRAPDOOR_OPEN, SoundEvents.WOODEN_TRAPDOOR_CLOSE,
        DoorRenderLayer.CUTOUT, BlockSetType.PALE_OAK),
    POPLAR_TRAPDOOR("poplar_trapdoor", MdrDoorMaterial.WOOD, SoundType.WOOD, 3.0f, 3.0f, RotatingTrapdoorMovement.SWING,
        6, MdrRedstoneBehaviour.STANDARD, SoundEvents.WOODEN_TRAPDOOR_OPEN, SoundEvents.WOODEN_TRAPDOOR_CLOSE,
        DoorRenderLayer.CUTOUT, BlockSetType.POPLAR),
    BAMBOO_TRAPDOOR("bamboo_trapdoor", MdrDoorMaterial.WOOD, SoundType.WOOD, 3.0f, 3.0f, RotatingTrapdoorMovement.SWING,
        6, MdrRedstoneBehaviour.STANDARD, SoundEvents.WOODEN_TRAPDOOR_OPEN, SoundEvents.WOODEN_TRAPDOOR_CLOSE,
        DoorRenderLayer.CUTOUT, BlockSetType.BAMBOO),
    CRIMSON_TRAPDOOR("crimson_trapdoor", MdrDoorMaterial.WOOD, SoundType.WOOD, 3.0f, 3.0f, RotatingTrapdoorMovement.SWING,
        6, MdrRedstoneBehaviour.STANDARD, SoundEvents.WOODEN_TRAPDOOR_OPEN, SoundEvents.WOODEN_TRAPDOOR_CLOSE,
        DoorRenderLayer.CUTOUT, BlockSetType.CRIMSON),
    WARPED_TRAPDOOR("warped_trapdoor", MdrDoorMaterial.WOOD, SoundType.WOOD, 3.0f, 3.0f, RotatingTrapdoorMovement.SWING,
        6, MdrRedstoneBehaviour.STANDARD, SoundEvents.WOODEN_TRAPDOOR_OPEN, SoundEvents.WOODEN_TRAPDOOR_CLOSE,
        DoorRenderLayer.CUTOUT, BlockSetType.WARPED),
    /**
     * The eight copper constants use the IRON material and the COPPER sound type, with resistance
     * 6.0 against hardness 3.0. They all share BlockSetType.COPPER, so only sourceBlock tells the
     * weathering stages and waxed forms apart in the copied properties.
     */
    COPPER_TRAPDOOR("copper_trapdoor", MdrDoorMaterial.IRON, SoundType.COPPER, 3.0f, 6.0f, RotatingTrapdoorMovement.SWING,
        6, MdrRedstoneBehaviour.STANDARD, SoundEvents.COPPER_TRAPDOOR_OPEN, SoundEvents.COPPER_TRAPDOOR_CLOSE,
        DoorRenderLayer.CUTOUT, BlockSetType.COPPER),
    EXPOSED_COPPER_TRAPDOOR("exposed_copper_trapdoor", MdrDoorMaterial.IRON, SoundType.COPPER, 3.0f, 6.0f,
        RotatingTrapdoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.COPPER_TRAPDOOR_OPEN,
        SoundEvents.COPPER_TRAPDOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.COPPER),
    WEATHERED_COPPER_TRAPDOOR("weathered_copper_trapdoor", MdrDoorMaterial.IRON, SoundType.COPPER, 3.0f, 6.0f,
        RotatingTrapdoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.COPPER_TRAPDOOR_OPEN,
        SoundEvents.COPPER_TRAPDOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.COPPER),
    OXIDIZED_COPPER_TRAPDOOR("oxidized_copper_trapdoor", MdrDoorMaterial.IRON, SoundType.COPPER, 3.0f, 6.0f,
        RotatingTrapdoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.COPPER_TRAPDOOR_OPEN,
        SoundEvents.COPPER_TRAPDOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.COPPER),
    WAXED_COPPER_TRAPDOOR("waxed_copper_trapdoor", MdrDoorMaterial.IRON, SoundType.COPPER, 3.0f, 6.0f,
        RotatingTrapdoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.COPPER_TRAPDOOR_OPEN,
        SoundEvents.COPPER_TRAPDOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.COPPER),
    WAXED_EXPOSED_COPPER_TRAPDOOR("waxed_exposed_copper_trapdoor", MdrDoorMaterial.IRON, SoundType.COPPER, 3.0f, 6.0f,
        RotatingTrapdoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.COPPER_TRAPDOOR_OPEN,
        SoundEvents.COPPER_TRAPDOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.COPPER),
    WAXED_WEATHERED_COPPER_TRAPDOOR("waxed_weathered_copper_trapdoor", MdrDoorMaterial.IRON, SoundType.COPPER, 3.0f, 6.0f,
        RotatingTrapdoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.COPPER_TRAPDOOR_OPEN,
        SoundEvents.COPPER_TRAPDOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.COPPER),
    WAXED_OXIDIZED_COPPER_TRAPDOOR("waxed_oxidized_copper_trapdoor", MdrDoorMaterial.IRON, SoundType.COPPER, 3.0f, 6.0f,
        RotatingTrapdoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.COPPER_TRAPDOOR_OPEN,
        SoundEvents.COPPER_TRAPDOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.COPPER),
    /**
     * DUNGEON_TRAPDOOR and IRON_TRAPDOOR are the only constants with REDSTONE_ONLY, so they are the
     * only ones whose handOpeningAllowed() can differ from the rest. The dungeon trapdoor takes the
     * dungeon door's material, strength and behaviour, with the iron trapdoor's sounds.
     */
    DUNGEON_TRAPDOOR("dungeon_trapdoor", MdrDoorMaterial.IRON, SoundType.METAL, 5.0f, 5.0f,
        RotatingTrapdoorMovement.SWING, 6, MdrRedstoneBehaviour.REDSTONE_ONLY, SoundEvents.IRON_TRAPDOOR_OPEN, SoundEvents.IRON_TRAPDOOR_CLOSE,
        DoorRenderLayer.CUTOUT, BlockSetType.IRON),
    /**
     * Matches DUNGEON_TRAPDOOR in every argument except the registry name. Both copy
     * Blocks.IRON_TRAPDOOR in sourceBlock.
     */
    IRON_TRAPDOOR("iron_trapdoor", MdrDoorMaterial.IRON, SoundType.METAL, 5.0f, 5.0f,
        RotatingTrapdoorMovement.SWING, 6, MdrRedstoneBehaviour.REDSTONE_ONLY, SoundEvents.IRON_TRAPDOOR_OPEN, SoundEvents.IRON_TRAPDOOR_CLOSE,
        DoorRenderLayer.CUTOUT, BlockSetType.IRON),
    /**
     * Reuses the oak settings and block set. camo() returns true only for this constant, and
     * usesVanillaStyleQuadShading() returns false only for it.
     */
    CAMO_TRAPDOOR("camo_trapdoor", MdrDoorMaterial.WOOD, SoundType.WOOD, 3.0f, 3.0f,
        RotatingTrapdoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.WOODEN_TRAPDOOR_OPEN, SoundEvents.WOODEN_TRAPDOOR_CLOSE,
        DoorRenderLayer.CUTOUT, BlockSetType.OAK);

    /**
     * Every constant passes the lower-case form of its own constant name here, so each value is
     * distinct.
     */
    private final String registryName;
    private final MdrDoorMaterial material;
    private final SoundType soundType;
    /**
     * Hardness and resistance go to Properties.strength in createProperties, replacing whatever
     * the copied vanilla block had. For example, COPPER_TRAPDOOR ends up with 3.0 and 6.0 no
     * matter what its source block carries.
     */
    private final float hardness;
    private final float resistance;
    private final RotatingTrapdoorMovement movement;
    /**
     * Every constant passes 6. The unit depends on whichever code reads openingTime().
     */
    private final int openingTime;
    /**
     * Read directly through redstoneBehaviour() and indirectly through handOpeningAllowed(), which
     * forwards to it.
     */
    private final MdrRedstoneBehaviour redstoneBehaviour;
    /**
     * openSound and closeSound are kept apart from soundType. Only soundType is written into the
     * block properties, while these two are available only through their accessors.
     */
    private final SoundEvent openSound;
    private final SoundEvent closeSound;
    private final DoorRenderLayer renderLayer;
    /**
     * All copper stages share one block set type, and CAMO_TRAPDOOR reuses OAK, so this value does
     * not identify a constant on its own.
     */
    private final BlockSetType blockSetType;

    /**
     * Assigns each argument straight to its field without checks. The argument order must match
     * the constant lists above, where hardness comes before resistance and openSound comes before
     * closeSound.
     */
    RotatingTrapdoorDescriptor(String registryName, MdrDoorMaterial material, SoundType soundType,
                               float hardness, float resistance, RotatingTrapdoorMovement movement,
                               int openingTime, MdrRedstoneBehaviour redstoneBehaviour, SoundEvent openSound, SoundEvent closeSound,
                               DoorRenderLayer renderLayer, BlockSetType blockSetType) {
        this.registryName = registryName;
        this.material = material;
        this.soundType = soundType;
        this.hardness = hardness;
        this.resistance = resistance;
        this.movement = movement;
        this.openingTime = openingTime;
        this.redstoneBehaviour = redstoneBehaviour;
        this.openSound = openSound;
        this.closeSound = closeSound;
        this.renderLayer = renderLayer;
        this.blockSetType = blockSetType;
    }

    public String registryName() {
        return registryName;
    }

    public MdrDoorMaterial material() {
        return material;
    }

    public SoundType soundType() {
        return soundType;
    }

    public float hardness() {
        return hardness;
    }

    public float resistance() {
        return resistance;
    }

    public RotatingTrapdoorMovement movement() {
        return movement;
    }

    public int openingTime() {
        return openingTime;
    }

    public MdrRedstoneBehaviour redstoneBehaviour() {
        return redstoneBehaviour;
    }

    /**
     * Forwards to the stored MdrRedstoneBehaviour, so the result depends only on that behaviour
     * and not on material or sounds.
     */
    public boolean handOpeningAllowed() {
        return redstoneBehaviour.handOpeningAllowed();
    }

    public SoundEvent openSound() {
        return openSound;
    }

    public SoundEvent closeSound() {
        return closeSound;
    }

    public DoorRenderLayer renderLayer() {
        return renderLayer;
    }

    /**
     * An identity test against a single constant. It always returns the opposite of
     * usesVanillaStyleQuadShading.
     */
    public boolean camo() {
        return this == CAMO_TRAPDOOR;
    }

    public BlockSetType blockSetType() {
        return blockSetType;
    }

    /**
     * True for every constant except CAMO_TRAPDOOR.
     */
    public boolean usesVanillaStyleQuadShading() {
        return this != CAMO_TRAPDOOR;
    }

    /**
     * Starts from a full copy of the block chosen by sourceBlock, so every property not overridden
     * below comes from that block. Each chained call then replaces the copied value. noOcclusion
     * and the two lambdas returning false make the block non-occluding and never suffocating or
     * view-blocking, whatever the copied block specified.
     */
    public BlockBehaviour.Properties createProperties() {
        return BlockBehaviour.Properties.ofFullCopy(sourceBlock())
            .sound(soundType)
            .strength(hardness, resistance)
            .noOcclusion()
            .isSuffocating((state, level, pos) -> false)
            .isViewBlocking((state, level, pos, nearPlaneBox) -> false);
    }

    /**
     * The switch expression covers every constant without a default. Adding a constant without a
     * matching case therefore fails to compile instead of silently falling back. CAMO_TRAPDOOR
     * shares the oak case.
     */
    private Block sourceBlock() {
        return switch (this) {
            case OAK_TRAPDOOR, CAMO_TRAPDOOR -> Blocks.OAK_TRAPDOOR;
            case SPRUCE_TRAPDOOR -> Blocks.SPRUCE_TRAPDOOR;
            case BIRCH_TRAPDOOR -> Blocks.BIRCH_TRAPDOOR;
            case JUNGLE_TRAPDOOR -> Blocks.JUNGLE_TRAPDOOR;
            case ACACIA_TRAPDOOR -> Blocks.ACACIA_TRAPDOOR;
            case DARK_OAK_TRAPDOOR -> Blocks.DARK_OAK_TRAPDOOR;
            case MANGROVE_TRAPDOOR -> Blocks.MANGROVE_TRAPDOOR;
            case CHERRY_TRAPDOOR -> Blocks.CHERRY_TRAPDOOR;
            case PALE_OAK_TRAPDOOR -> Blocks.PALE_OAK_TRAPDOOR;
            case POPLAR_TRAPDOOR -> Blocks.POPLAR_TRAPDOOR;
            case BAMBOO_TRAPDOOR -> Blocks.BAMBOO_TRAPDOOR;
            case CRIMSON_TRAPDOOR -> Blocks.CRIMSON_TRAPDOOR;
            case WARPED_TRAPDOOR -> Blocks.WARPED_TRAPDOOR;
            // Unwaxed copper stages come from COPPER_TRAPDOOR's weathering() family, choosing
            // unaffected, exposed, weathered or oxidized to match the constant.
            case COPPER_TRAPDOOR -> Blocks.COPPER_TRAPDOOR.weathering().unaffected();
            case EXPOSED_COPPER_TRAPDOOR -> Blocks.COPPER_TRAPDOOR.weathering().exposed();
            case WEATHERED_COPPER_TRAPDOOR -> Blocks.COPPER_TRAPDOOR.weathering().weathered();
            case OXIDIZED_COPPER_TRAPDOOR -> Blocks.COPPER_TRAPDOOR.weathering().oxidized();
            // Waxed constants take the same four stages from the waxed() family instead.
            case WAXED_COPPER_TRAPDOOR -> Blocks.COPPER_TRAPDOOR.waxed().unaffected();
            case WAXED_EXPOSED_COPPER_TRAPDOOR -> Blocks.COPPER_TRAPDOOR.waxed().exposed();
            case WAXED_WEATHERED_COPPER_TRAPDOOR -> Blocks.COPPER_TRAPDOOR.waxed().weathered();
            case WAXED_OXIDIZED_COPPER_TRAPDOOR -> Blocks.COPPER_TRAPDOOR.waxed().oxidized();
            // Like the dungeon door, which copies the iron door.
            case DUNGEON_TRAPDOOR, IRON_TRAPDOOR -> Blocks.IRON_TRAPDOOR;
        };
    }
}
