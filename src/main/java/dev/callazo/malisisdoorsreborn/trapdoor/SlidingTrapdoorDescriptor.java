package dev.callazo.malisisdoorsreborn.trapdoor;

import dev.callazo.malisisdoorsreborn.common.MdrRedstoneBehaviour;
import dev.callazo.malisisdoorsreborn.door.MdrDoorMaterial;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockSetTypes;
import dev.callazo.malisisdoorsreborn.registry.MdrSounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Every sliding trapdoor's defining facts, in one declarative list.
 *
 * <p>Each entry carries the block's material, sound, strength, movement, opening time, slide
 * distance, redstone behaviour, open/close sounds, block set type and the pixel heights of its
 * closed pane. The closed pane spans the full 16×16 footprint: from {@code 0} to
 * {@code bottomMaxYPixels} for a bottom-half trapdoor, and from {@code topMinYPixels} to
 * {@code topMaxYPixels} for a top-half one.
 */
public enum SlidingTrapdoorDescriptor {

    // Bottom fields: bottomMaxYPixels. Top-half fields: topMinYPixels, topMaxYPixels.
    AIRLOCK_TRAPDOOR("airlock_trapdoor",
            MdrDoorMaterial.IRON, SoundType.METAL, 3.0f, 6.0f,
            SlidingTrapdoorMovement.SINGLE_PANEL, 12, 0.96875f, MdrRedstoneBehaviour.REDSTONE_ONLY,
            MdrSounds.PNEUMATIC_DOOR, MdrSounds.PNEUMATIC_DOOR, MdrBlockSetTypes.AIRLOCK, 3.0f, 13.0f, 16.0f),
    /**
     * Worked example from the entry above: bottom pane spans pixels 0 to 3 (3/16 of a block tall),
     * top pane spans 13 to 16, so both halves are 3 pixels thick.
     */
    WOOD_SLIDING_TRAPDOOR("wood_sliding_trapdoor",
            MdrDoorMaterial.WOOD, SoundType.WOOD, 3.0f, 3.0f,
            SlidingTrapdoorMovement.SINGLE_PANEL, 6, 0.8125f, MdrRedstoneBehaviour.STANDARD, MdrSounds.SLIDING_DOOR, MdrSounds.SLIDING_DOOR, MdrBlockSetTypes.WOOD, 3.0f, 13.0f, 16.0f),
    IRON_SLIDING_TRAPDOOR("iron_sliding_trapdoor",
            MdrDoorMaterial.IRON, SoundType.METAL, 3.0f, 6.0f,
            SlidingTrapdoorMovement.SINGLE_PANEL, 6, 0.8125f, MdrRedstoneBehaviour.REDSTONE_ONLY, MdrSounds.SLIDING_DOOR, MdrSounds.SLIDING_DOOR, MdrBlockSetTypes.IRON, 3.0f, 13.0f, 16.0f),
    /**
     * Here the panes are 1.5 pixels thick: bottom spans 0 to 1.5, and top spans 13 to 14.5, so the
     * top pane stops 1.5 pixels short of the block's upper face.
     */
    SLIDING_TRAPDOOR("sliding_trapdoor",
            MdrDoorMaterial.IRON, SoundType.METAL, 4.0f, 6.0f,
            SlidingTrapdoorMovement.SINGLE_PANEL, 12, 0.8125f, MdrRedstoneBehaviour.STANDARD, MdrSounds.PNEUMATIC_DOOR, MdrSounds.PNEUMATIC_DOOR, MdrBlockSetTypes.IRON, 1.5f, 13.0f, 14.5f);

    private final String registryName;
    private final MdrDoorMaterial material;
    private final SoundType soundType;
    private final float hardness;
    private final float resistance;
    private final SlidingTrapdoorMovement movement;
    private final int openingTime;
    private final float slideDistance;
    private final MdrRedstoneBehaviour redstoneBehaviour;
    private final DeferredHolder<SoundEvent, SoundEvent> openSound;
    private final DeferredHolder<SoundEvent, SoundEvent> closeSound;
    private final BlockSetType blockSetType;
    private final float bottomMaxYPixels;
    private final float topMinYPixels;
    private final float topMaxYPixels;

    /**
     * Arguments must follow the entry order exactly. Most trailing values are plain floats, so
     * swapping hardness and resistance, or any two pixel heights, still compiles but silently
     * changes strength or shape.
     */
    SlidingTrapdoorDescriptor(String registryName, MdrDoorMaterial material, SoundType soundType,
            float hardness, float resistance, SlidingTrapdoorMovement movement, int openingTime,
            float slideDistance, MdrRedstoneBehaviour redstoneBehaviour,
            DeferredHolder<SoundEvent, SoundEvent> openSound,
            DeferredHolder<SoundEvent, SoundEvent> closeSound,
            BlockSetType blockSetType,
            float bottomMaxYPixels, float topMinYPixels, float topMaxYPixels) {
        this.registryName = registryName;
        this.material = material;
        this.soundType = soundType;
        this.hardness = hardness;
        this.resistance = resistance;
        this.movement = movement;
        this.openingTime = openingTime;
        this.slideDistance = slideDistance;
        this.redstoneBehaviour = redstoneBehaviour;
        this.openSound = openSound;
        this.closeSound = closeSound;
        this.blockSetType = blockSetType;
        this.bottomMaxYPixels = bottomMaxYPixels;
        this.topMinYPixels = topMinYPixels;
        this.topMaxYPixels = topMaxYPixels;
    }

    public String registryName() { return registryName; }
    public MdrDoorMaterial material() { return material; }
    public SoundType soundType() { return soundType; }
    public float hardness() { return hardness; }
    public float resistance() { return resistance; }
    public SlidingTrapdoorMovement movement() { return movement; }
    public int openingTime() { return openingTime; }
    public float slideDistance() { return slideDistance; }
    public MdrRedstoneBehaviour redstoneBehaviour() { return redstoneBehaviour; }
    /**
     * Derived from the redstone behaviour rather than stored, so it cannot disagree with that
     * entry's behaviour.
     */
    public boolean handOpeningAllowed() { return redstoneBehaviour.handOpeningAllowed(); }
    /**
     * The holder is resolved on every call, so call this only after sound registration has bound
     * it. The same applies to closeSound.
     */
    public SoundEvent openSound() { return openSound.get(); }
    public SoundEvent closeSound() { return closeSound.get(); }
    public BlockSetType blockSetType() { return blockSetType; }

    /**
     * The shape while CLOSED — the thin pane for the given half. A state with {@code HALF == TOP}
     * gets the top pane; every other state, including one without a {@code HALF} property, gets
     * the bottom pane.
     */
    public VoxelShape closedShape(BlockState state) {
        // The hasProperty check must come first because getValue throws on a state that lacks
        // HALF.
        if (state.hasProperty(BlockStateProperties.HALF)
                && state.getValue(BlockStateProperties.HALF) == Half.TOP) {
            // Block.box takes pixel coordinates in 0..16, so this covers the full footprint
            // between the two top heights.
            return Block.box(0, topMinYPixels, 0, 16, topMaxYPixels, 16);
        }
        return Block.box(0, 0, 0, 16, bottomMaxYPixels, 16);
    }

    /**
     * Builds the block's {@link BlockBehaviour.Properties} copied from the source trapdoor, with
     * this entry's sound and strength. The block does not occlude, suffocate or block view.
     */
    public BlockBehaviour.Properties createProperties() {
        // Every other property comes from the vanilla trapdoor. The chained calls replace only
        // sound and strength, and the last three settings keep the thin pane from hiding
        // neighbouring faces, suffocating entities or blocking view.
        return BlockBehaviour.Properties.ofFullCopy(sourceBlock())
                .sound(soundType)
                .strength(hardness, resistance)
                .noOcclusion()
                .isSuffocating((state, level, pos) -> false)
                .isViewBlocking((state, level, pos, nearPlaneBox) -> false);
    }

    private Block sourceBlock() {
        // Any material other than IRON, WOOD included, copies the oak trapdoor.
        return material == MdrDoorMaterial.IRON ? Blocks.IRON_TRAPDOOR : Blocks.OAK_TRAPDOOR;
    }
}
