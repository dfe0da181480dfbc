/*
 * Each of the sixteen constants pairs a dye colour with a block registry name; the colour drives
 * the map colour in createProperties and the texture name, while the opening time and both sounds
 * are the same for every constant.
 */
package dev.callazo.malisisdoorsreborn.curtain;

import dev.callazo.malisisdoorsreborn.registry.MdrSounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Colour descriptors for the 16-colour Curtain family.
 */
public enum CurtainDescriptor {
    WHITE(DyeColor.WHITE, "white_curtain"),
    ORANGE(DyeColor.ORANGE, "orange_curtain"),
    MAGENTA(DyeColor.MAGENTA, "magenta_curtain"),
    LIGHT_BLUE(DyeColor.LIGHT_BLUE, "light_blue_curtain"),
    YELLOW(DyeColor.YELLOW, "yellow_curtain"),
    LIME(DyeColor.LIME, "lime_curtain"),
    PINK(DyeColor.PINK, "pink_curtain"),
    GRAY(DyeColor.GRAY, "gray_curtain"),
    LIGHT_GRAY(DyeColor.LIGHT_GRAY, "light_gray_curtain"),
    CYAN(DyeColor.CYAN, "cyan_curtain"),
    PURPLE(DyeColor.PURPLE, "purple_curtain"),
    BLUE(DyeColor.BLUE, "blue_curtain"),
    BROWN(DyeColor.BROWN, "brown_curtain"),
    GREEN(DyeColor.GREEN, "green_curtain"),
    RED(DyeColor.RED, "red_curtain"),
    BLACK(DyeColor.BLACK, "black_curtain");

    private final DyeColor colour;
    private final String registryName;

    CurtainDescriptor(DyeColor colour, String registryName) {
        this.colour = colour;
        this.registryName = registryName;
    }

    public DyeColor colour() {
        return colour;
    }

    public String registryName() {
        return registryName;
    }

    public String textureColourName() {
        // Light gray maps to the texture name "silver"; every other colour uses its dye name, so
        // GRAY gives "gray".
        return colour == DyeColor.LIGHT_GRAY ? "silver" : colour.getName();
    }

    /** Opening time in ticks. */
    public int openingTime() {
        // Constant across all colours: six ticks, which is 0.3 seconds at 20 ticks per second.
        return 6;
    }

    public SoundEvent openSound() {
        return MdrSounds.CURTAIN.get();
    }

    public SoundEvent closeSound() {
        return MdrSounds.CURTAIN.get();
    }

    /**
     * Base block properties for this curtain variant.
     */
    public BlockBehaviour.Properties createProperties() {
        // Strength 0.4 sets both hardness and blast resistance; noOcclusion marks the block as not
        // occluding, so neighbouring faces behind the curtain are not culled.
        return BlockBehaviour.Properties.of()
                .mapColor(colour.getMapColor())
                .strength(0.4f, 0.4f)
                .sound(SoundType.WOOL)
                .noOcclusion();
    }
}
