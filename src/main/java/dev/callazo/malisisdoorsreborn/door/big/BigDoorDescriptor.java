package dev.callazo.malisisdoorsreborn.door.big;

import dev.callazo.malisisdoorsreborn.common.MdrRedstoneBehaviour;
import dev.callazo.malisisdoorsreborn.registry.MdrSounds;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * These are the big door types. Both constants share the carriage door sounds and timing and
 * differ only in texture and recipe door.
 */
public enum BigDoorDescriptor {
    /**
     * Three sounds are kept: one when opening starts, one when closing starts, and one when the
     * door is fully closed.
     */
    CARRIAGE_DOOR(
            "carriage_door",
            Identifier.parse("malisisdoorsreborn:block/carriage_door"),
            Blocks.OAK_DOOR,
            SoundType.WOOD,
            3.0F,
            10.0F,
            20,
            MdrRedstoneBehaviour.STANDARD,
            MdrSounds.CARRIAGE_DOOR_OPENING,
            MdrSounds.CARRIAGE_DOOR_CLOSING,
            MdrSounds.CARRIAGE_DOOR_CLOSED
    ),
    MEDIEVAL_DOOR(
            "medieval_door",
            Identifier.parse("malisisdoorsreborn:block/medieval_door"),
            Blocks.SPRUCE_DOOR,
            SoundType.WOOD,
            3.0F,
            10.0F,
            20,
            MdrRedstoneBehaviour.STANDARD,
            MdrSounds.CARRIAGE_DOOR_OPENING,
            MdrSounds.CARRIAGE_DOOR_CLOSING,
            MdrSounds.CARRIAGE_DOOR_CLOSED
    );

    private final String registryName;
    private final Identifier texture;
    private final Block recipeDoor;
    private final SoundType soundType;
    private final float hardness;
    private final float resistance;
    private final int openingTime;
    private final MdrRedstoneBehaviour redstoneBehaviour;
    /**
     * Plain suppliers are stored and called on every accessor, so nothing is looked up while
     * constants are built.
     */
    private final Supplier<SoundEvent> openSound;
    private final Supplier<SoundEvent> closeSound;
    private final Supplier<SoundEvent> closedSound;

    BigDoorDescriptor(
            final String registryName,
            final Identifier texture,
            final Block recipeDoor,
            final SoundType soundType,
            final float hardness,
            final float resistance,
            final int openingTime,
            final MdrRedstoneBehaviour redstoneBehaviour,
            final Supplier<SoundEvent> openSound,
            final Supplier<SoundEvent> closeSound,
            final Supplier<SoundEvent> closedSound) {
        this.registryName = registryName;
        this.texture = texture;
        this.recipeDoor = recipeDoor;
        this.soundType = soundType;
        this.hardness = hardness;
        this.resistance = resistance;
        this.openingTime = openingTime;
        this.redstoneBehaviour = redstoneBehaviour;
        this.openSound = openSound;
        this.closeSound = closeSound;
        this.closedSound = closedSound;
    }

    /**
     * Returns the registry path suffix for this big door descriptor.
     *
     * @return the registry name of this descriptor
     */
    public String registryName() {
        return registryName;
    }

    /**
     * Returns the texture used by this big door model.
     *
     * @return the panel texture identifier
     */
    public Identifier texture() {
        return texture;
    }

    /**
     * Returns the vanilla door block used by this descriptor's recipe.
     *
     * @return the vanilla door block used as the recipe ingredient
     */
    public Block recipeDoor() {
        return recipeDoor;
    }

    /**
     * Returns the opening duration in ticks.
     *
     * @return the opening duration in game ticks
     */
    public int openingTime() {
        return openingTime;
    }

    /**
     * Returns the descriptor's redstone interaction behavior.
     *
     * @return the redstone behavior used by big doors of this type
     */
    public MdrRedstoneBehaviour redstoneBehaviour() {
        return redstoneBehaviour;
    }

    /**
     * Returns whether hand opening is allowed by this descriptor.
     *
     * @return {@code true} when the redstone behavior permits hand opening
     */
    public boolean handOpeningAllowed() {
        return redstoneBehaviour.handOpeningAllowed();
    }

    /**
     * Returns the sound played when this big door starts opening.
     *
     * @return the descriptor-specific opening sound event
     */
    public SoundEvent openSound() {
        return openSound.get();
    }

    /**
     * Returns the sound played when this big door starts closing.
     *
     * @return the descriptor-specific closing sound event
     */
    public SoundEvent closeSound() {
        return closeSound.get();
    }

    /**
     * Returns the sound played when this big door reaches its closed state.
     *
     * @return the descriptor-specific closed sound event
     */
    public SoundEvent closedSound() {
        return closedSound.get();
    }

    /**
     * Creates behavior properties for big door block registration.
     *
     * @return block properties for block registration
     */
    public BlockBehaviour.Properties createProperties() {
        // Unlike sliding doors, this copies no vanilla door and keeps default suffocation and view
        // blocking. Only occlusion is turned off.
        return BlockBehaviour.Properties.of()
                .sound(soundType)
                .strength(hardness, resistance)
                .noOcclusion();
    }
}
