/*
 * Holds the fixed block settings for the saloon door in a single enum constant and turns them into
 * Minecraft block properties. The constructor only stores the nine values, and the accessors
 * return them unchanged. createProperties combines the sound, hardness and resistance with
 * non-occluding, non-suffocating flags. handOpeningAllowed forwards to the stored redstone
 * behaviour.
 */
package dev.callazo.malisisdoorsreborn.door;

import dev.callazo.malisisdoorsreborn.common.MdrRedstoneBehaviour;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockSetTypes;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;

public enum SaloonDoorDescriptor {
    /**
     * The arguments follow the constructor's order: hardness and resistance are both 3.0, the
     * opening time is 40, and the redstone behaviour is STANDARD.
     */
    SALOON_DOOR(
        "saloon_door",
        MdrDoorMaterial.WOOD,
        SoundType.WOOD,
        3.0F,
        3.0F,
        40,
        MdrRedstoneBehaviour.STANDARD,
        DoorRenderLayer.CUTOUT,
        MdrBlockSetTypes.WOOD
    );

    private final String registryName;
    private final MdrDoorMaterial material;
    private final SoundType soundType;
    private final float hardness;
    private final float resistance;
    private final int openingTime;
    private final MdrRedstoneBehaviour redstoneBehaviour;
    private final DoorRenderLayer renderLayer;
    private final BlockSetType blockSetType;

    SaloonDoorDescriptor(
        String registryName,
        MdrDoorMaterial material,
        SoundType soundType,
        float hardness,
        float resistance,
        int openingTime,
        MdrRedstoneBehaviour redstoneBehaviour,
        DoorRenderLayer renderLayer,
        BlockSetType blockSetType
    ) {
        this.registryName = registryName;
        this.material = material;
        this.soundType = soundType;
        this.hardness = hardness;
        this.resistance = resistance;
        this.openingTime = openingTime;
        this.redstoneBehaviour = redstoneBehaviour;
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

    public int openingTime() {
        return openingTime;
    }

    public MdrRedstoneBehaviour redstoneBehaviour() {
        return redstoneBehaviour;
    }

    public DoorRenderLayer renderLayer() {
        return renderLayer;
    }

    public BlockSetType blockSetType() {
        return blockSetType;
    }

    /**
     * The door's own settings do not decide this; the stored redstone behaviour does. Swapping
     * that constant changes the result.
     */
    public boolean handOpeningAllowed() {
        return redstoneBehaviour.handOpeningAllowed();
    }

    /**
     * Starts from a full copy of the oak door's properties, so the sound and strength calls must
     * come after the copy to replace the copied values. The three lambdas return false for every
     * state and position, so the block neither suffocates entities nor blocks the view.
     */
    public BlockBehaviour.Properties createProperties() {
        return BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_DOOR)
            .sound(soundType)
            .strength(hardness, resistance)
            .noOcclusion()
            .isSuffocating((state, level, pos) -> false)
            .isViewBlocking((state, level, pos, nearPlaneBox) -> false);
    }
}
