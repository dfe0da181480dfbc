/*
 * Describes each sliding door kind as an enum constant with fixed block, motion, timing, sound and
 * render settings, read through plain getters. The short constructor derives the lower split
 * distance by negating the slide distance and hands off to the full constructor, which only stores
 * values. Sound getters resolve their deferred holders on each call, not when the enum loads.
 * createProperties turns a constant into block properties: it copies a vanilla door's base
 * settings for all but two constants, then applies the constant's own sound and strength.
 */
package dev.callazo.malisisdoorsreborn.door;

import dev.callazo.malisisdoorsreborn.common.MdrRedstoneBehaviour;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockSetTypes;
import dev.callazo.malisisdoorsreborn.registry.MdrSounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Constant arguments are positional and must match a constructor's order: thirteen values pick the
 * short constructor, and fourteen, with a double after the slide distance, pick the full one.
 */
public enum SlidingDoorDescriptor {
    /**
     * The only constant with slide distance 0.96875; through the short constructor its lower split
     * distance becomes -0.96875.
     */
    AIRLOCK_DOOR(
            "airlock_door",
            MdrDoorMaterial.IRON,
            SoundType.METAL,
            3.0F,
            6.0F,
            SlidingDoorMovement.SINGLE_PANEL,
            12,
            0.96875F,
            MdrRedstoneBehaviour.REDSTONE_ONLY,
            MdrSounds.PNEUMATIC_DOOR,
            MdrSounds.PNEUMATIC_DOOR,
            DoorRenderLayer.CUTOUT,
            MdrBlockSetTypes.AIRLOCK
    ),
    WOOD_SLIDING_DOOR(
            "wood_sliding_door",
            MdrDoorMaterial.WOOD,
            SoundType.WOOD,
            3.0F,
            3.0F,
            SlidingDoorMovement.SINGLE_PANEL,
            6,
            0.8125F,
            MdrRedstoneBehaviour.STANDARD,
            MdrSounds.SLIDING_DOOR,
            MdrSounds.SLIDING_DOOR,
            DoorRenderLayer.CUTOUT,
            MdrBlockSetTypes.WOOD
    ),
    IRON_SLIDING_DOOR(
            "iron_sliding_door",
            MdrDoorMaterial.IRON,
            SoundType.METAL,
            3.0F,
            6.0F,
            SlidingDoorMovement.SINGLE_PANEL,
            6,
            0.8125F,
            MdrRedstoneBehaviour.REDSTONE_ONLY,
            MdrSounds.SLIDING_DOOR,
            MdrSounds.SLIDING_DOOR,
            DoorRenderLayer.CUTOUT,
            MdrBlockSetTypes.IRON
    ),
    /**
     * Uses SLIDING_LEFT_RIGHT motion and the TRANSLUCENT layer, unlike the CUTOUT iron doors.
     */
    WOODEN_FRENCH_SLIDING_DOOR(
            "wooden_french_sliding_door",
            MdrDoorMaterial.WOOD,
            SoundType.WOOD,
            2.0F,
            3.0F,
            SlidingDoorMovement.SLIDING_LEFT_RIGHT,
            16,
            0.8125F,
            MdrRedstoneBehaviour.STANDARD,
            MdrSounds.SHOJI_DOOR,
            MdrSounds.SHOJI_DOOR,
            DoorRenderLayer.TRANSLUCENT,
            MdrBlockSetTypes.WOOD
    ),
    WOOD_ACCORDION_DOOR(
            "wood_accordion_door",
            MdrDoorMaterial.WOOD,
            SoundType.WOOD,
            2.0F,
            3.0F,
            SlidingDoorMovement.ACCORDION,
            16,
            0.8125F,
            MdrRedstoneBehaviour.STANDARD,
            MdrSounds.SHOJI_DOOR,
            MdrSounds.SHOJI_DOOR,
            DoorRenderLayer.TRANSLUCENT,
            MdrBlockSetTypes.WOOD
    ),
    SHOJI_DOOR(
            "shoji_door",
            MdrDoorMaterial.WOOD,
            SoundType.WOOL,
            2.0F,
            3.0F,
            SlidingDoorMovement.SINGLE_PANEL,
            20,
            0.8125F,
            MdrRedstoneBehaviour.STANDARD,
            MdrSounds.SHOJI_DOOR,
            MdrSounds.SHOJI_DOOR,
            DoorRenderLayer.TRANSLUCENT,
            MdrBlockSetTypes.WOOD
    ),
    JAIL_DOOR(
            "jail_door",
            MdrDoorMaterial.IRON,
            SoundType.METAL,
            5.0F,
            6.0F,
            SlidingDoorMovement.SINGLE_PANEL,
            12,
            0.8125F,
            MdrRedstoneBehaviour.REDSTONE_ONLY,
            MdrSounds.JAIL_DOOR,
            MdrSounds.JAIL_DOOR,
            DoorRenderLayer.CUTOUT,
            MdrBlockSetTypes.IRON
    ),
    BOSTWICK_GATE(
            "bostwick_gate",
            MdrDoorMaterial.IRON,
            SoundType.METAL,
            5.0F,
            6.0F,
            SlidingDoorMovement.ACCORDION,
            24,
            0.8125F,
            MdrRedstoneBehaviour.STANDARD,
            MdrSounds.BOSTWICK_GATE,
            MdrSounds.BOSTWICK_GATE,
            DoorRenderLayer.CUTOUT,
            MdrBlockSetTypes.IRON
    ),
    /**
     * Slide distance 1.8125 is over one block, while most constants use 0.8125.
     */
    LABORATORY_DOOR(
            "laboratory_door",
            MdrDoorMaterial.IRON,
            SoundType.METAL,
            4.0F,
            6.0F,
            SlidingDoorMovement.SLIDING_UP,
            12,
            1.8125F,
            MdrRedstoneBehaviour.STANDARD,
            MdrSounds.PNEUMATIC_DOOR,
            MdrSounds.PNEUMATIC_DOOR,
            DoorRenderLayer.CUTOUT,
            MdrBlockSetTypes.IRON
    ),
    /**
     * Passes -0.8125D explicitly, the same value the short constructor would derive from 0.8125F.
     * createProperties also starts this constant from empty properties, not a vanilla door copy.
     */
    FACTORY_DOOR(
            "factory_door",
            MdrDoorMaterial.IRON,
            SoundType.METAL,
            1.5F,
            6.0F,
            SlidingDoorMovement.SPLIT_VERTICAL,
            12,
            0.8125F,
            -0.8125D,
            MdrRedstoneBehaviour.STANDARD,
            MdrSounds.PNEUMATIC_DOOR,
            MdrSounds.PNEUMATIC_DOOR,
            DoorRenderLayer.CUTOUT,
            MdrBlockSetTypes.IRON
    ),
    /**
     * Every value except the registry name matches FACTORY_DOOR, including the empty-properties
     * branch in createProperties.
     */
    CUSTOM_DOOR(
            "custom_door",
            MdrDoorMaterial.IRON,
            SoundType.METAL,
            1.5F,
            6.0F,
            SlidingDoorMovement.SPLIT_VERTICAL,
            12,
            0.8125F,
            -0.8125D,
            MdrRedstoneBehaviour.STANDARD,
            MdrSounds.PNEUMATIC_DOOR,
            MdrSounds.PNEUMATIC_DOOR,
            DoorRenderLayer.CUTOUT,
            MdrBlockSetTypes.IRON
    );

    private final String registryName;
    private final MdrDoorMaterial material;
    private final SoundType soundType;
    private final float hardness;
    private final float resistance;
    /**
     * Chooses the panel motion; several constants can share one value, and CURTAIN is set by none
     * of them here.
     */
    private final SlidingDoorMovement movement;
    private final int openingTime;
    private final float slideDistance;
    /**
     * Kept apart from slideDistance so a constant can set it independently; by default it is the
     * negated slide distance.
     */
    private final double splitVerticalLowerSlideDistance;
    private final MdrRedstoneBehaviour redstoneBehaviour;
    /**
     * Holds the holder rather than the SoundEvent, so building the enum needs no registered sound;
     * openSound() resolves it on each call.
     */
    private final DeferredHolder<SoundEvent, SoundEvent> openSound;
    private final DeferredHolder<SoundEvent, SoundEvent> closeSound;
    private final DoorRenderLayer renderLayer;
    private final BlockSetType blockSetType;

    /**
     * Derives the lower split distance as -slideDistance, widened to double; for example 0.8125F
     * gives -0.8125 and 1.8125F gives -1.8125.
     */
    SlidingDoorDescriptor(
            final String registryName,
            final MdrDoorMaterial material,
            final SoundType soundType,
            final float hardness,
            final float resistance,
            final SlidingDoorMovement movement,
            final int openingTime,
            final float slideDistance,
            final MdrRedstoneBehaviour redstoneBehaviour,
            final DeferredHolder<SoundEvent, SoundEvent> openSound,
            final DeferredHolder<SoundEvent, SoundEvent> closeSound,
            final DoorRenderLayer renderLayer,
            final BlockSetType blockSetType) {
        this(
                registryName,
                material,
                soundType,
                hardness,
                resistance,
                movement,
                openingTime,
                slideDistance,
                -slideDistance,
                redstoneBehaviour,
                openSound,
                closeSound,
                renderLayer,
                blockSetType);
    }

    /**
     * Stores each argument as given, with no range or null checks, so a null holder or behaviour
     * only fails later inside the getter that uses it.
     */
    SlidingDoorDescriptor(
            final String registryName,
            final MdrDoorMaterial material,
            final SoundType soundType,
            final float hardness,
            final float resistance,
            final SlidingDoorMovement movement,
            final int openingTime,
            final float slideDistance,
            final double splitVerticalLowerSlideDistance,
            final MdrRedstoneBehaviour redstoneBehaviour,
            final DeferredHolder<SoundEvent, SoundEvent> openSound,
            final DeferredHolder<SoundEvent, SoundEvent> closeSound,
            final DoorRenderLayer renderLayer,
            final BlockSetType blockSetType) {
        this.registryName = registryName;
        this.material = material;
        this.soundType = soundType;
        this.hardness = hardness;
        this.resistance = resistance;
        this.movement = movement;
        this.openingTime = openingTime;
        this.slideDistance = slideDistance;
        this.splitVerticalLowerSlideDistance = splitVerticalLowerSlideDistance;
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

    public SlidingDoorMovement movement() {
        return movement;
    }

    public int openingTime() {
        return openingTime;
    }

    public float slideDistance() {
        return slideDistance;
    }

    public double splitVerticalLowerSlideDistance() {
        return splitVerticalLowerSlideDistance;
    }

    public MdrRedstoneBehaviour redstoneBehaviour() {
        return redstoneBehaviour;
    }

    /**
     * Delegates entirely to the redstone behaviour, so constants sharing a behaviour always agree
     * on hand opening.
     */
    public boolean handOpeningAllowed() {
        return redstoneBehaviour.handOpeningAllowed();
    }

    /**
     * Calls get() on every invocation, so it must run after the holder's sound is registered.
     */
    public SoundEvent openSound() {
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

    /**
     * Builds a new Properties object on each call. Both branches then set the constant's sound and
     * strength, turn off occlusion, and make the block neither suffocating nor view-blocking.
     */
    public BlockBehaviour.Properties createProperties() {
        // Uses identity on enum constants; only FACTORY_DOOR and CUSTOM_DOOR start from
        // Properties.of(), and every other constant copies its source door.
        BlockBehaviour.Properties properties = this == FACTORY_DOOR || this == CUSTOM_DOOR
                ? BlockBehaviour.Properties.of()
                : BlockBehaviour.Properties.ofFullCopy(sourceBlock());
        // Runs after the copy, so these settings replace the copied door's sound and strength; for
        // example WOOD_SLIDING_DOOR copies the oak door and then gets strength 3.0 and 3.0.
        return properties
                .sound(soundType)
                .strength(hardness, resistance)
                .noOcclusion()
                .isSuffocating((state, level, pos) -> false)
                .isViewBlocking((state, level, pos, nearPlaneBox) -> false);
    }

    /**
     * Any material other than IRON falls back to the oak door, so a new material would silently
     * copy oak settings.
     */
    private Block sourceBlock() {
        return material == MdrDoorMaterial.IRON ? Blocks.IRON_DOOR : Blocks.OAK_DOOR;
    }
}
