/*
 * Holds one fixed set of settings for each large double door variant and hands them to the rest of
 * the mod. Each constant supplies a registry name, a texture identifier, a base block to copy
 * block properties from, strength and sound values, an opening time, a redstone behaviour, lazily
 * fetched open and close sounds, and a texture layout that defaults to a shared automatic one.
 * createProperties combines the base block, strength and sound type into block properties, and the
 * getters expose the rest. Whether hands can open a door comes from the redstone behaviour rather
 * than from a stored field.
 */
package dev.callazo.malisisdoorsreborn.door.large;

import dev.callazo.malisisdoorsreborn.common.MdrRedstoneBehaviour;
import dev.callazo.malisisdoorsreborn.registry.MdrSounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Constants are grouped by material. Every wood entry uses wood sound, hardness 3, resistance 10,
 * opening time 15 and STANDARD redstone behaviour. Copper entries switch to metal sound, hardness
 * 5 and resistance 200, and use the iron door as their base block. Iron and rusty drop the opening
 * time to 10 and use REDSTONE_ONLY with sounds from MdrSounds.
 */
public enum LargeDoorDescriptor
{
    /**
     * The vanilla sounds are wrapped in lambdas, so each SoundEvents field is read when openSound
     * or closeSound is called, not when this constant is created.
     */
    LARGE_OAK_DOUBLE_DOOR("large_oak_double_door",
            Identifier.parse("malisisdoorsreborn:block/large_oak_double_door"),
            Blocks.OAK_DOOR, SoundType.WOOD, 3f, 10f, 15, MdrRedstoneBehaviour.STANDARD,
            () -> SoundEvents.WOODEN_DOOR_OPEN, () -> SoundEvents.WOODEN_DOOR_CLOSE),

    LARGE_SPRUCE_DOUBLE_DOOR("large_spruce_double_door",
            Identifier.parse("malisisdoorsreborn:block/large_spruce_double_door"),
            Blocks.SPRUCE_DOOR, SoundType.WOOD, 3f, 10f, 15, MdrRedstoneBehaviour.STANDARD,
            () -> SoundEvents.WOODEN_DOOR_OPEN, () -> SoundEvents.WOODEN_DOOR_CLOSE),

    LARGE_BIRCH_DOUBLE_DOOR("large_birch_double_door",
            Identifier.parse("malisisdoorsreborn:block/large_birch_double_door"),
            Blocks.BIRCH_DOOR, SoundType.WOOD, 3f, 10f, 15, MdrRedstoneBehaviour.STANDARD,
            () -> SoundEvents.WOODEN_DOOR_OPEN, () -> SoundEvents.WOODEN_DOOR_CLOSE),

    LARGE_JUNGLE_DOUBLE_DOOR("large_jungle_double_door",
            Identifier.parse("malisisdoorsreborn:block/large_jungle_double_door"),
            Blocks.JUNGLE_DOOR, SoundType.WOOD, 3f, 10f, 15, MdrRedstoneBehaviour.STANDARD,
            () -> SoundEvents.WOODEN_DOOR_OPEN, () -> SoundEvents.WOODEN_DOOR_CLOSE),

    LARGE_ACACIA_DOUBLE_DOOR("large_acacia_double_door",
            Identifier.parse("malisisdoorsreborn:block/large_acacia_double_door"),
            Blocks.ACACIA_DOOR, SoundType.WOOD, 3f, 10f, 15, MdrRedstoneBehaviour.STANDARD,
            () -> SoundEvents.WOODEN_DOOR_OPEN, () -> SoundEvents.WOODEN_DOOR_CLOSE),

    LARGE_DARK_OAK_DOUBLE_DOOR("large_dark_oak_double_door",
            Identifier.parse("malisisdoorsreborn:block/large_dark_oak_double_door"),
            Blocks.DARK_OAK_DOOR, SoundType.WOOD, 3f, 10f, 15, MdrRedstoneBehaviour.STANDARD,
            () -> SoundEvents.WOODEN_DOOR_OPEN, () -> SoundEvents.WOODEN_DOOR_CLOSE),

    /**
     * This is the only entry given an explicit layout, and all four of its rectangles are
     * non-null, so automaticEdges() returns false for it; every other constant gets the automatic
     * layout. The texture is declared as 192 by 192 pixels. Top and bottom share the same strip (x
     * 0, y 3, 192 wide, 4 tall). The hinge side is a 12-pixel-wide full-height strip at x 0, and
     * the meeting side is a 4-pixel-wide full-height strip at x 94.
     */
    LARGE_PALE_OAK_DOUBLE_DOOR("large_pale_oak_double_door",
            Identifier.parse("malisisdoorsreborn:block/large_pale_oak_double_door"),
            Blocks.PALE_OAK_DOOR, SoundType.WOOD, 3f, 10f, 15, MdrRedstoneBehaviour.STANDARD,
            () -> SoundEvents.WOODEN_DOOR_OPEN, () -> SoundEvents.WOODEN_DOOR_CLOSE,
            LargeDoorTextureLayout.explicit(192, 192,
                    new LargeDoorTextureLayout.TextureRect(0, 3, 192, 4),
                    new LargeDoorTextureLayout.TextureRect(0, 3, 192, 4),
                    new LargeDoorTextureLayout.TextureRect(0, 0, 12, 192),
                    new LargeDoorTextureLayout.TextureRect(94, 0, 4, 192))),

    LARGE_POPLAR_DOUBLE_DOOR("large_poplar_double_door",
            Identifier.parse("malisisdoorsreborn:block/large_poplar_double_door"),
            Blocks.POPLAR_DOOR, SoundType.WOOD, 3f, 10f, 15, MdrRedstoneBehaviour.STANDARD,
            () -> SoundEvents.WOODEN_DOOR_OPEN, () -> SoundEvents.WOODEN_DOOR_CLOSE),

    LARGE_MANGROVE_DOUBLE_DOOR("large_mangrove_double_door",
            Identifier.parse("malisisdoorsreborn:block/large_mangrove_double_door"),
            Blocks.MANGROVE_DOOR, SoundType.WOOD, 3f, 10f, 15, MdrRedstoneBehaviour.STANDARD,
            () -> SoundEvents.WOODEN_DOOR_OPEN, () -> SoundEvents.WOODEN_DOOR_CLOSE),

    LARGE_CHERRY_DOUBLE_DOOR("large_cherry_double_door",
            Identifier.parse("malisisdoorsreborn:block/large_cherry_double_door"),
            Blocks.CHERRY_DOOR, SoundType.WOOD, 3f, 10f, 15, MdrRedstoneBehaviour.STANDARD,
            () -> SoundEvents.WOODEN_DOOR_OPEN, () -> SoundEvents.WOODEN_DOOR_CLOSE),

    LARGE_BAMBOO_DOUBLE_DOOR("large_bamboo_double_door",
            Identifier.parse("malisisdoorsreborn:block/large_bamboo_double_door"),
            Blocks.BAMBOO_DOOR, SoundType.WOOD, 3f, 10f, 15, MdrRedstoneBehaviour.STANDARD,
            () -> SoundEvents.WOODEN_DOOR_OPEN, () -> SoundEvents.WOODEN_DOOR_CLOSE),

    LARGE_CRIMSON_DOUBLE_DOOR("large_crimson_double_door",
            Identifier.parse("malisisdoorsreborn:block/large_crimson_double_door"),
            Blocks.CRIMSON_DOOR, SoundType.WOOD, 3f, 10f, 15, MdrRedstoneBehaviour.STANDARD,
            () -> SoundEvents.WOODEN_DOOR_OPEN, () -> SoundEvents.WOODEN_DOOR_CLOSE),

    LARGE_WARPED_DOUBLE_DOOR("large_warped_double_door",
            Identifier.parse("malisisdoorsreborn:block/large_warped_double_door"),
            Blocks.WARPED_DOOR, SoundType.WOOD, 3f, 10f, 15, MdrRedstoneBehaviour.STANDARD,
            () -> SoundEvents.WOODEN_DOOR_OPEN, () -> SoundEvents.WOODEN_DOOR_CLOSE),

    /**
     * Every copper variant copies its properties from the iron door and then has its strength and
     * sound overridden in createProperties. The variants differ only in name and texture.
     */
    LARGE_COPPER_DOUBLE_DOOR("large_copper_double_door",
            Identifier.parse("malisisdoorsreborn:block/large_copper_double_door"),
            Blocks.IRON_DOOR, SoundType.METAL, 5f, 200f, 15, MdrRedstoneBehaviour.STANDARD,
            () -> SoundEvents.COPPER_DOOR_OPEN, () -> SoundEvents.COPPER_DOOR_CLOSE),

    LARGE_EXPOSED_COPPER_DOUBLE_DOOR("large_exposed_copper_double_door",
            Identifier.parse("malisisdoorsreborn:block/large_exposed_copper_double_door"),
            Blocks.IRON_DOOR, SoundType.METAL, 5f, 200f, 15, MdrRedstoneBehaviour.STANDARD,
            () -> SoundEvents.COPPER_DOOR_OPEN, () -> SoundEvents.COPPER_DOOR_CLOSE),

    LARGE_WEATHERED_COPPER_DOUBLE_DOOR("large_weathered_copper_double_door",
            Identifier.parse("malisisdoorsreborn:block/large_weathered_copper_double_door"),
            Blocks.IRON_DOOR, SoundType.METAL, 5f, 200f, 15, MdrRedstoneBehaviour.STANDARD,
            () -> SoundEvents.COPPER_DOOR_OPEN, () -> SoundEvents.COPPER_DOOR_CLOSE),

    LARGE_OXIDIZED_COPPER_DOUBLE_DOOR("large_oxidized_copper_double_door",
            Identifier.parse("malisisdoorsreborn:block/large_oxidized_copper_double_door"),
            Blocks.IRON_DOOR, SoundType.METAL, 5f, 200f, 15, MdrRedstoneBehaviour.STANDARD,
            () -> SoundEvents.COPPER_DOOR_OPEN, () -> SoundEvents.COPPER_DOOR_CLOSE),

    /**
     * Waxed variants keep their own registry name but point at the matching unwaxed texture, here
     * the plain copper one, so both render from the same image.
     */
    LARGE_WAXED_COPPER_DOUBLE_DOOR("large_waxed_copper_double_door",
            Identifier.parse("malisisdoorsreborn:block/large_copper_double_door"),
            Blocks.IRON_DOOR, SoundType.METAL, 5f, 200f, 15, MdrRedstoneBehaviour.STANDARD,
            () -> SoundEvents.COPPER_DOOR_OPEN, () -> SoundEvents.COPPER_DOOR_CLOSE),

    LARGE_WAXED_EXPOSED_COPPER_DOUBLE_DOOR("large_waxed_exposed_copper_double_door",
            Identifier.parse("malisisdoorsreborn:block/large_exposed_copper_double_door"),
            Blocks.IRON_DOOR, SoundType.METAL, 5f, 200f, 15, MdrRedstoneBehaviour.STANDARD,
            () -> SoundEvents.COPPER_DOOR_OPEN, () -> SoundEvents.COPPER_DOOR_CLOSE),

    LARGE_WAXED_WEATHERED_COPPER_DOUBLE_DOOR("large_waxed_weathered_copper_double_door",
            Identifier.parse("malisisdoorsreborn:block/large_weathered_copper_double_door"),
            Blocks.IRON_DOOR, SoundType.METAL, 5f, 200f, 15, MdrRedstoneBehaviour.STANDARD,
            () -> SoundEvents.COPPER_DOOR_OPEN, () -> SoundEvents.COPPER_DOOR_CLOSE),

    LARGE_WAXED_OXIDIZED_COPPER_DOUBLE_DOOR("large_waxed_oxidized_copper_double_door",
            Identifier.parse("malisisdoorsreborn:block/large_oxidized_copper_double_door"),
            Blocks.IRON_DOOR, SoundType.METAL, 5f, 200f, 15, MdrRedstoneBehaviour.STANDARD,
            () -> SoundEvents.COPPER_DOOR_OPEN, () -> SoundEvents.COPPER_DOOR_CLOSE),

    /**
     * The MdrSounds fields are passed directly as the suppliers, unlike the lambda-wrapped vanilla
     * sounds above. Apart from that, this entry differs from copper only in its shorter opening
     * time and its REDSTONE_ONLY behaviour.
     */
    LARGE_IRON_DOUBLE_DOOR("large_iron_double_door",
            Identifier.parse("malisisdoorsreborn:block/large_iron_double_door"),
            Blocks.IRON_DOOR, SoundType.METAL, 5f, 200f, 10, MdrRedstoneBehaviour.REDSTONE_ONLY,
            MdrSounds.RUSTY_DOOR_OPENING, MdrSounds.RUSTY_DOOR_CLOSING),

    LARGE_RUSTY_DOUBLE_DOOR("large_rusty_double_door",
            Identifier.parse("malisisdoorsreborn:block/large_rusty_double_door"),
            Blocks.IRON_DOOR, SoundType.METAL, 5f, 200f, 10, MdrRedstoneBehaviour.REDSTONE_ONLY,
            MdrSounds.RUSTY_DOOR_OPENING, MdrSounds.RUSTY_DOOR_CLOSING);

    private final String registryName;
    private final Identifier texture;
    /**
     * baseBlock, soundType, hardness and resistance have no getters and are read only by
     * createProperties. There the base block's copied properties are the starting point, and the
     * other three override its strength and sound.
     */
    private final Block baseBlock;
    private final SoundType soundType;
    private final float hardness;
    private final float resistance;
    /**
     * Stored and returned unchanged; entries use 15, or 10 for the iron and rusty doors.
     */
    private final int openingTime;
    private final MdrRedstoneBehaviour redstoneBehaviour;
    /**
     * These are suppliers rather than SoundEvent values, so openSound() and closeSound() call
     * get() each time and the lookup waits until then.
     */
    private final java.util.function.Supplier<SoundEvent> openSound;
    private final java.util.function.Supplier<SoundEvent> closeSound;
    /**
     * Every constant ends up with a non-null layout, because the shorter constructor supplies the
     * shared automatic instance.
     */
    private final LargeDoorTextureLayout textureLayout;

    /**
     * Used by every constant except pale oak. It forwards all arguments and adds
     * LargeDoorTextureLayout.automatic(), so those constants share one layout instance.
     */
    LargeDoorDescriptor(String registryName, Identifier texture,
                        Block baseBlock, SoundType soundType, float hardness, float resistance,
                        int openingTime, MdrRedstoneBehaviour redstoneBehaviour,
                        java.util.function.Supplier<SoundEvent> openSound,
                        java.util.function.Supplier<SoundEvent> closeSound)
    {
        this(registryName, texture, baseBlock, soundType, hardness, resistance,
                openingTime, redstoneBehaviour, openSound, closeSound,
                LargeDoorTextureLayout.automatic());
    }

    /**
     * Stores each argument as given, with no null or range checks.
     */
    LargeDoorDescriptor(String registryName, Identifier texture,
                        Block baseBlock, SoundType soundType, float hardness, float resistance,
                        int openingTime, MdrRedstoneBehaviour redstoneBehaviour,
                        java.util.function.Supplier<SoundEvent> openSound,
                        java.util.function.Supplier<SoundEvent> closeSound,
                        LargeDoorTextureLayout textureLayout)
    {
        this.registryName = registryName;
        this.texture = texture;
        this.baseBlock = baseBlock;
        this.soundType = soundType;
        this.hardness = hardness;
        this.resistance = resistance;
        this.openingTime = openingTime;
        this.redstoneBehaviour = redstoneBehaviour;
        this.openSound = openSound;
        this.closeSound = closeSound;
        this.textureLayout = textureLayout;
    }

    public String registryName()             { return registryName; }
    public Identifier texture()              { return texture; }
    public int openingTime()                 { return openingTime; }
    public MdrRedstoneBehaviour redstoneBehaviour() { return redstoneBehaviour; }
    /**
     * Not a stored flag: it is derived on every call from the redstone behaviour, so changing an
     * entry's behaviour also changes whether hands can open it.
     */
    public boolean handOpeningAllowed()      { return redstoneBehaviour.handOpeningAllowed(); }
    public SoundEvent openSound()            { return openSound.get(); }
    public SoundEvent closeSound()           { return closeSound.get(); }
    public LargeDoorTextureLayout textureLayout() { return textureLayout; }

    /** Builds a BlockBehaviour.Properties for a block of this type, copying the base block. */
    public BlockBehaviour.Properties createProperties()
    {
        // ofFullCopy starts from every property of the base block, and the later calls replace its
        // strength and sound with this entry's values. For example, an oak entry ends up with
        // hardness 3 and resistance 10 whatever the oak door declared. noOcclusion stops the block
        // hiding neighbouring faces. The two predicates ignore state, level and position, so no
        // state of the door suffocates entities or blocks view.
        return BlockBehaviour.Properties.ofFullCopy(baseBlock)
                .strength(hardness, resistance)
                .sound(soundType)
                .noOcclusion()
                .isSuffocating((state, level, pos) -> false)
                .isViewBlocking((state, level, pos, nearPlaneBox) -> false);
    }
}
