/*
 * Holds one fixed row of settings for each rotating-door variant: registry name, material, sound
 * type, strength, movement, opening time, redstone behaviour, open and close sounds, render layer,
 * block set type and a camo flag. Each constant goes through one of two constructors, and the one
 * taking plain sound events wraps them in suppliers and hands off to the other, which stores every
 * value in a final field. Getters return those fields, and the two sound getters read their
 * supplier at call time. createProperties builds block properties by copying a base block chosen
 * in sourceBlock, or starting empty for the custom door, and then overriding sound, strength,
 * occlusion, suffocation and view blocking.
 */
package dev.callazo.malisisdoorsreborn.door;

import dev.callazo.malisisdoorsreborn.common.MdrRedstoneBehaviour;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockSetTypes;
import dev.callazo.malisisdoorsreborn.registry.MdrSounds;

import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;

/**
 * Static data table for rotating-door variants.
 */
public enum RotatingDoorDescriptor {
    /**
     * The only constant whose properties start from an empty Properties.of() instead of a copied
     * block, because createProperties tests for it by identity before sourceBlock is reached.
     */
    CUSTOM_ROTATING_DOOR("custom_rotating_door", MdrDoorMaterial.WOOD, SoundType.WOOD, 3.0F, 3.0F,
        RotatingDoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.WOODEN_DOOR_OPEN,
        SoundEvents.WOODEN_DOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.OAK, false),

    /**
     * Wooden variants share hardness and resistance of 3, an opening time of 6, STANDARD redstone
     * behaviour and the wooden door sounds, and differ only in name and block set type.
     */
    OAK_DOOR("oak_door", MdrDoorMaterial.WOOD, SoundType.WOOD, 3.0F, 3.0F,
        RotatingDoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.WOODEN_DOOR_OPEN,
        SoundEvents.WOODEN_DOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.OAK, false),

    SPRUCE_DOOR("spruce_door", MdrDoorMaterial.WOOD, SoundType.WOOD, 3.0F, 3.0F,
        RotatingDoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.WOODEN_DOOR_OPEN,
        SoundEvents.WOODEN_DOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.SPRUCE, false),

    BIRCH_DOOR("birch_door", MdrDoorMaterial.WOOD, SoundType.WOOD, 3.0F, 3.0F,
        RotatingDoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.WOODEN_DOOR_OPEN,
        SoundEvents.WOODEN_DOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.BIRCH, false),

    JUNGLE_DOOR("jungle_door", MdrDoorMaterial.WOOD, SoundType.WOOD, 3.0F, 3.0F,
        RotatingDoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.WOODEN_DOOR_OPEN,
        SoundEvents.WOODEN_DOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.JUNGLE, false),

    ACACIA_DOOR("acacia_door", MdrDoorMaterial.WOOD, SoundType.WOOD, 3.0F, 3.0F,
        RotatingDoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.WOODEN_DOOR_OPEN,
        SoundEvents.WOODEN_DOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.ACACIA, false),

    DARK_OAK_DOOR("dark_oak_door", MdrDoorMaterial.WOOD, SoundType.WOOD, 3.0F, 3.0F,
        RotatingDoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.WOODEN_DOOR_OPEN,
        SoundEvents.WOODEN_DOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.DARK_OAK, false),

    PALE_OAK_DOOR("pale_oak_door", MdrDoorMaterial.WOOD, SoundType.WOOD, 3.0F, 3.0F,
        RotatingDoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.WOODEN_DOOR_OPEN,
        SoundEvents.WOODEN_DOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.PALE_OAK, false),

    POPLAR_DOOR("poplar_door", MdrDoorMaterial.WOOD, SoundType.WOOD, 3.0F, 3.0F,
        RotatingDoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.WOODEN_DOOR_OPEN,
        SoundEvents.WOODEN_DOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.POPLAR, false),

    MANGROVE_DOOR("mangrove_door", MdrDoorMaterial.WOOD, SoundType.WOOD, 3.0F, 3.0F,
        RotatingDoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.WOODEN_DOOR_OPEN,
        SoundEvents.WOODEN_DOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.MANGROVE, false),

    CHERRY_DOOR("cherry_door", MdrDoorMaterial.WOOD, SoundType.WOOD, 3.0F, 3.0F,
        RotatingDoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.WOODEN_DOOR_OPEN,
        SoundEvents.WOODEN_DOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.CHERRY, false),

    BAMBOO_DOOR("bamboo_door", MdrDoorMaterial.WOOD, SoundType.WOOD, 3.0F, 3.0F,
        RotatingDoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.WOODEN_DOOR_OPEN,
        SoundEvents.WOODEN_DOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.BAMBOO, false),

    CRIMSON_DOOR("crimson_door", MdrDoorMaterial.WOOD, SoundType.WOOD, 3.0F, 3.0F,
        RotatingDoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.WOODEN_DOOR_OPEN,
        SoundEvents.WOODEN_DOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.CRIMSON, false),

    WARPED_DOOR("warped_door", MdrDoorMaterial.WOOD, SoundType.WOOD, 3.0F, 3.0F,
        RotatingDoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.WOODEN_DOOR_OPEN,
        SoundEvents.WOODEN_DOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.WARPED, false),

    /**
     * Copper variants pass IRON as the material and COPPER as the sound type, with resistance 6
     * above hardness 3, and all eight share BlockSetType.COPPER whatever their weathered or waxed
     * stage.
     */
    COPPER_DOOR("copper_door", MdrDoorMaterial.IRON, SoundType.COPPER, 3.0F, 6.0F,
        RotatingDoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.COPPER_DOOR_OPEN,
        SoundEvents.COPPER_DOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.COPPER, false),

    EXPOSED_COPPER_DOOR("exposed_copper_door", MdrDoorMaterial.IRON, SoundType.COPPER, 3.0F, 6.0F,
        RotatingDoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.COPPER_DOOR_OPEN,
        SoundEvents.COPPER_DOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.COPPER, false),

    WEATHERED_COPPER_DOOR("weathered_copper_door", MdrDoorMaterial.IRON, SoundType.COPPER, 3.0F, 6.0F,
        RotatingDoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.COPPER_DOOR_OPEN,
        SoundEvents.COPPER_DOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.COPPER, false),

    OXIDIZED_COPPER_DOOR("oxidized_copper_door", MdrDoorMaterial.IRON, SoundType.COPPER, 3.0F, 6.0F,
        RotatingDoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.COPPER_DOOR_OPEN,
        SoundEvents.COPPER_DOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.COPPER, false),

    WAXED_COPPER_DOOR("waxed_copper_door", MdrDoorMaterial.IRON, SoundType.COPPER, 3.0F, 6.0F,
        RotatingDoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.COPPER_DOOR_OPEN,
        SoundEvents.COPPER_DOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.COPPER, false),

    WAXED_EXPOSED_COPPER_DOOR("waxed_exposed_copper_door", MdrDoorMaterial.IRON, SoundType.COPPER, 3.0F, 6.0F,
        RotatingDoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.COPPER_DOOR_OPEN,
        SoundEvents.COPPER_DOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.COPPER, false),

    WAXED_WEATHERED_COPPER_DOOR("waxed_weathered_copper_door", MdrDoorMaterial.IRON, SoundType.COPPER, 3.0F, 6.0F,
        RotatingDoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.COPPER_DOOR_OPEN,
        SoundEvents.COPPER_DOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.COPPER, false),

    WAXED_OXIDIZED_COPPER_DOOR("waxed_oxidized_copper_door", MdrDoorMaterial.IRON, SoundType.COPPER, 3.0F, 6.0F,
        RotatingDoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.COPPER_DOOR_OPEN,
        SoundEvents.COPPER_DOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.COPPER, false),

    /**
     * REDSTONE_ONLY is what handOpeningAllowed delegates to, so this entry and the other two using
     * it answer hand opening from that behaviour rather than from a field here.
     */
    DUNGEON_DOOR("dungeon_door", MdrDoorMaterial.IRON, SoundType.METAL, 5.0F, 5.0F,
        RotatingDoorMovement.SWING, 6, MdrRedstoneBehaviour.REDSTONE_ONLY, SoundEvents.IRON_DOOR_OPEN,
        SoundEvents.IRON_DOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.IRON, false),

    IRON_DOOR("iron_door", MdrDoorMaterial.IRON, SoundType.METAL, 5.0F, 5.0F,
        RotatingDoorMovement.SWING, 6, MdrRedstoneBehaviour.REDSTONE_ONLY, SoundEvents.IRON_DOOR_OPEN,
        SoundEvents.IRON_DOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.IRON, false),

    /**
     * Passes the same sound for opening and closing and takes its block set type from
     * MdrBlockSetTypes instead of BlockSetType, and its opening time of 12 is double the common 6.
     */
    JAIL_SWING_DOOR("jail_swing_door", MdrDoorMaterial.IRON, SoundType.METAL, 5.0F, 5.0F,
        RotatingDoorMovement.SWING, 12, MdrRedstoneBehaviour.REDSTONE_ONLY, MdrSounds.JAIL_DOOR, MdrSounds.JAIL_DOOR,
        DoorRenderLayer.CUTOUT, MdrBlockSetTypes.IRON, false),

    /**
     * The only constant built with camo set to true; every other entry passes false.
     */
    CAMO_DOOR("camo_door", MdrDoorMaterial.WOOD, SoundType.WOOD, 3.0F, 3.0F,
        RotatingDoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.WOODEN_DOOR_OPEN,
        SoundEvents.WOODEN_DOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.OAK, true),

    /**
     * Its opening time of 60 is the largest in the table, ten times the common value of 6.
     */
    REINFORCED_DOOR("reinforced_door", MdrDoorMaterial.IRON, SoundType.METAL, 3.5F, 6.0F,
        RotatingDoorMovement.SWING, 60, MdrRedstoneBehaviour.STANDARD, MdrSounds.RUSTY_HATCH_OPEN,
        MdrSounds.RUSTY_HATCH_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.IRON, false),

    METAL_DOOR("metal_door", MdrDoorMaterial.IRON, SoundType.METAL, 5.0F, 5.0F,
        RotatingDoorMovement.SWING, 24, MdrRedstoneBehaviour.STANDARD, MdrSounds.CREAKING_DOOR, MdrSounds.CREAKING_DOOR,
        DoorRenderLayer.CUTOUT, BlockSetType.IRON, false),

    OFFICE_DOOR("office_door", MdrDoorMaterial.IRON, SoundType.METAL, 10.0F, 10.0F,
        RotatingDoorMovement.SWING, 24, MdrRedstoneBehaviour.STANDARD, MdrSounds.CREAKING_DOOR, MdrSounds.CREAKING_DOOR,
        DoorRenderLayer.CUTOUT, BlockSetType.IRON, false),

    /**
     * Resistance of 100 against hardness of 10 is the widest gap between the two strength values
     * in the table.
     */
    BUNKER_DOOR("bunker_door", MdrDoorMaterial.IRON, SoundType.METAL, 10.0F, 100.0F,
        RotatingDoorMovement.SWING, 24, MdrRedstoneBehaviour.STANDARD, MdrSounds.CREAKING_DOOR, MdrSounds.CREAKING_DOOR,
        DoorRenderLayer.CUTOUT, BlockSetType.IRON, false),

    TIMBER_DOOR("timber_door", MdrDoorMaterial.WOOD, SoundType.WOOD, 3.0F, 3.0F,
        RotatingDoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.WOODEN_DOOR_OPEN,
        SoundEvents.WOODEN_DOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.OAK, false),

    DARK_TIMBER_DOOR("dark_timber_door", MdrDoorMaterial.WOOD, SoundType.WOOD, 3.0F, 3.0F,
        RotatingDoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.WOODEN_DOOR_OPEN,
        SoundEvents.WOODEN_DOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.OAK, false),

    LIGHT_TIMBER_DOOR("light_timber_door", MdrDoorMaterial.WOOD, SoundType.WOOD, 3.0F, 3.0F,
        RotatingDoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.WOODEN_DOOR_OPEN,
        SoundEvents.WOODEN_DOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.OAK, false),

    PAINTED_TIMBER_DOOR("painted_timber_door", MdrDoorMaterial.WOOD, SoundType.WOOD, 3.0F, 3.0F,
        RotatingDoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.WOODEN_DOOR_OPEN,
        SoundEvents.WOODEN_DOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.OAK, false),

    WEATHERED_TIMBER_DOOR("weathered_timber_door", MdrDoorMaterial.WOOD, SoundType.WOOD, 3.0F, 3.0F,
        RotatingDoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.WOODEN_DOOR_OPEN,
        SoundEvents.WOODEN_DOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.OAK, false),

    WHITE_SECURITY_DOOR("white_security_door", MdrDoorMaterial.IRON, SoundType.METAL, 5.0F, 6.0F,
        RotatingDoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.IRON_DOOR_OPEN,
        SoundEvents.IRON_DOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.IRON, false),

    BLUE_SECURITY_DOOR("blue_security_door", MdrDoorMaterial.IRON, SoundType.METAL, 5.0F, 6.0F,
        RotatingDoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.IRON_DOOR_OPEN,
        SoundEvents.IRON_DOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.IRON, false),

    RED_SECURITY_DOOR("red_security_door", MdrDoorMaterial.IRON, SoundType.METAL, 5.0F, 6.0F,
        RotatingDoorMovement.SWING, 6, MdrRedstoneBehaviour.STANDARD, SoundEvents.IRON_DOOR_OPEN,
        SoundEvents.IRON_DOOR_CLOSE, DoorRenderLayer.CUTOUT, BlockSetType.IRON, false),

    TAVERN_DOOR("tavern_door", MdrDoorMaterial.WOOD, SoundType.WOOD, 3.0F, 3.0F,
        RotatingDoorMovement.SWING, 24, MdrRedstoneBehaviour.STANDARD, MdrSounds.CREAKING_DOOR, MdrSounds.CREAKING_DOOR,
        DoorRenderLayer.CUTOUT, BlockSetType.OAK, false),

    /**
     * The only entry on the TRANSLUCENT render layer, with the GLASS sound type, and its opening
     * time of 4 is the shortest in the table; sourceBlock copies its base properties from glass
     * rather than from a door.
     */
    FORCEFIELD_DOOR("forcefield_door", MdrDoorMaterial.IRON, SoundType.GLASS, 2.0F, 6.0F,
        RotatingDoorMovement.SWING, 4, MdrRedstoneBehaviour.STANDARD, MdrSounds.FORCEFIELD_DOOR_OPEN,
        MdrSounds.FORCEFIELD_DOOR_CLOSE, DoorRenderLayer.TRANSLUCENT, MdrBlockSetTypes.FORCEFIELD, false);

    /**
     * Name as written in each constant, for example "oak_door"; nothing in the class checks it for
     * uniqueness.
     */
    private final String registryName;
    private final MdrDoorMaterial material;
    private final SoundType soundType;
    private final float hardness;
    private final float resistance;
    private final RotatingDoorMovement movement;
    /**
     * Kept as a raw int and returned unchanged by openingTime(); values used range from 4 to 60.
     */
    private final int openingTime;
    private final MdrRedstoneBehaviour redstoneBehaviour;
    /**
     * Stored as a supplier so the sound object is looked up only when openSound() runs, not when
     * the enum constant is created.
     */
    private final Supplier<? extends SoundEvent> openSound;
    private final Supplier<? extends SoundEvent> closeSound;
    private final DoorRenderLayer renderLayer;
    private final BlockSetType blockSetType;
    /**
     * Returned as is by camo(); it plays no part in createProperties or sourceBlock.
     */
    private final boolean camo;

    RotatingDoorDescriptor(
        final String registryName,
        final MdrDoorMaterial material,
        final SoundType soundType,
        final float hardness,
        final float resistance,
        final RotatingDoorMovement movement,
        final int openingTime,
        final MdrRedstoneBehaviour redstoneBehaviour,
        final SoundEvent openSound,
        final SoundEvent closeSound,
        final DoorRenderLayer renderLayer,
        final BlockSetType blockSetType,
        final boolean camo
    ) {
        // Java picks this overload when the sound arguments have static type SoundEvent; each
        // sound is wrapped in a lambda that returns the same object on every call, so both
        // constructors end with the same field layout.
        this(registryName, material, soundType, hardness, resistance, movement, openingTime, redstoneBehaviour,
            () -> openSound, () -> closeSound, renderLayer, blockSetType, camo);
    }

    RotatingDoorDescriptor(
        final String registryName,
        final MdrDoorMaterial material,
        final SoundType soundType,
        final float hardness,
        final float resistance,
        final RotatingDoorMovement movement,
        final int openingTime,
        final MdrRedstoneBehaviour redstoneBehaviour,
        final Supplier<? extends SoundEvent> openSound,
        final Supplier<? extends SoundEvent> closeSound,
        final DoorRenderLayer renderLayer,
        final BlockSetType blockSetType,
        final boolean camo
    ) {
        // Values are stored with no checks, so a null argument is kept and only fails later where
        // it is used, for example in openSound() or createProperties.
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
        this.camo = camo;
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

    public RotatingDoorMovement movement() {
        return movement;
    }

    public int openingTime() {
        return openingTime;
    }

    public MdrRedstoneBehaviour redstoneBehaviour() {
        return redstoneBehaviour;
    }

    /**
     * Delegates to the redstone behaviour, so the answer changes only if that enum's rule changes;
     * this class holds no flag of its own.
     */
    public boolean handOpeningAllowed() {
        return redstoneBehaviour.handOpeningAllowed();
    }

    public SoundEvent openSound() {
        // Calls get() on every call, so a supplier that resolves late or returns a new value is
        // seen each time.
        return openSound.get();
    }

    public SoundEvent closeSound() {
        return closeSound.get();
    }

    public DoorRenderLayer renderLayer() {
        return renderLayer;
    }

    public BlockSetType blockSetType() {
        return blockSetType;
    }

    public boolean camo() {
        return camo;
    }

    public boolean usesVanillaStyleQuadShading() {
        // Every constant not listed falls to default and answers false; today that is
        // JAIL_SWING_DOOR, CAMO_DOOR, REINFORCED_DOOR, METAL_DOOR, OFFICE_DOOR, BUNKER_DOOR and
        // FORCEFIELD_DOOR, and a newly added constant also gets false unless it is added to this
        // list.
        return switch (this) {
            case CUSTOM_ROTATING_DOOR, OAK_DOOR, SPRUCE_DOOR, BIRCH_DOOR,
                 JUNGLE_DOOR, ACACIA_DOOR, DARK_OAK_DOOR, PALE_OAK_DOOR,
                 POPLAR_DOOR, MANGROVE_DOOR, CHERRY_DOOR, BAMBOO_DOOR,
                 CRIMSON_DOOR, WARPED_DOOR, COPPER_DOOR,
                 EXPOSED_COPPER_DOOR, WEATHERED_COPPER_DOOR, OXIDIZED_COPPER_DOOR,
                 WAXED_COPPER_DOOR, WAXED_EXPOSED_COPPER_DOOR,
                 WAXED_WEATHERED_COPPER_DOOR, WAXED_OXIDIZED_COPPER_DOOR,
                 DUNGEON_DOOR, IRON_DOOR, TIMBER_DOOR, DARK_TIMBER_DOOR, LIGHT_TIMBER_DOOR,
                 PAINTED_TIMBER_DOOR, WEATHERED_TIMBER_DOOR, WHITE_SECURITY_DOOR,
                 BLUE_SECURITY_DOOR, RED_SECURITY_DOOR, TAVERN_DOOR -> true;
            // Reached for the seven constants left out of the case list, so this method answers
            // per constant by name and no field drives it.
            default -> false;
        };
    }

    public BlockBehaviour.Properties createProperties() {
        // The identity test keeps CUSTOM_ROTATING_DOOR away from sourceBlock; every other constant
        // takes ofFullCopy of its base block, which starts from all of that block's properties.
        final BlockBehaviour.Properties properties = this == CUSTOM_ROTATING_DOOR
            ? BlockBehaviour.Properties.of()
            : BlockBehaviour.Properties.ofFullCopy(sourceBlock());
        // These calls run after the copy, so they replace whatever the source block had; for
        // example IRON_DOOR copies Blocks.IRON_DOOR and then gets sound METAL and strength 5, 5,
        // while COPPER_DOOR ends with sound COPPER and strength 3, 6. The two lambdas answer false
        // for every state and position, so no door built here suffocates entities or blocks
        // vision.
        return properties.sound(soundType)
            .strength(hardness, resistance)
            .noOcclusion()
            .isSuffocating((state, level, pos) -> false)
            .isViewBlocking((state, level, pos, nearPlaneBox) -> false);
    }

    /**
     * Only createProperties calls this, and never for CUSTOM_ROTATING_DOOR, so the default branch
     * covers that constant only in principle.
     */
    private Block sourceBlock() {
        return switch (this) {
            case PALE_OAK_DOOR -> Blocks.PALE_OAK_DOOR;
            case POPLAR_DOOR -> Blocks.POPLAR_DOOR;
            // Copper constants map to the copper door family through its weathering() and waxed()
            // accessors, choosing the unaffected, exposed, weathered or oxidized block so each
            // copy matches its own stage.
            case COPPER_DOOR -> Blocks.COPPER_DOOR.weathering().unaffected();
            case EXPOSED_COPPER_DOOR -> Blocks.COPPER_DOOR.weathering().exposed();
            case WEATHERED_COPPER_DOOR -> Blocks.COPPER_DOOR.weathering().weathered();
            case OXIDIZED_COPPER_DOOR -> Blocks.COPPER_DOOR.weathering().oxidized();
            case WAXED_COPPER_DOOR -> Blocks.COPPER_DOOR.waxed().unaffected();
            case WAXED_EXPOSED_COPPER_DOOR -> Blocks.COPPER_DOOR.waxed().exposed();
            case WAXED_WEATHERED_COPPER_DOOR -> Blocks.COPPER_DOOR.waxed().weathered();
            case WAXED_OXIDIZED_COPPER_DOOR -> Blocks.COPPER_DOOR.waxed().oxidized();
            // The seven listed constants share Blocks.IRON_DOOR as their base; their own sound and
            // strength still replace the copied ones, so BUNKER_DOOR ends with strength 10, 100
            // rather than the iron door's values.
            case DUNGEON_DOOR, IRON_DOOR, JAIL_SWING_DOOR, REINFORCED_DOOR, METAL_DOOR, OFFICE_DOOR,
                BUNKER_DOOR -> Blocks.IRON_DOOR;
            case FORCEFIELD_DOOR -> Blocks.GLASS;
            // Every constant not named above falls back to Blocks.OAK_DOOR, including the other
            // wooden doors, CAMO_DOOR, the timber doors, the tavern door and the three security
            // doors; for example SPRUCE_DOOR copies the oak door and only its sound type and
            // strength are then overridden.
            default -> Blocks.OAK_DOOR;
        };
    }
}
