// Stand-in for Minecraft's BlockSetType, written for this mod: what a door/trapdoor/button set allows and how it sounds.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.SoundType;

public record BlockSetType(String name, boolean canOpenByHand, boolean canOpenByWindCharge,
                           boolean canButtonBeActivatedByArrows, PressurePlateSensitivity pressurePlateSensitivity,
                           SoundType soundType, SoundEvent doorClose, SoundEvent doorOpen, SoundEvent trapdoorClose,
                           SoundEvent trapdoorOpen, SoundEvent pressurePlateClickOff, SoundEvent pressurePlateClickOn,
                           SoundEvent buttonClickOff, SoundEvent buttonClickOn) {
    public static final BlockSetType IRON = new BlockSetType("iron", false, false, false,
            PressurePlateSensitivity.EVERYTHING, SoundType.METAL, SoundEvents.IRON_DOOR_CLOSE,
            SoundEvents.IRON_DOOR_OPEN, SoundEvents.IRON_TRAPDOOR_CLOSE, SoundEvents.IRON_TRAPDOOR_OPEN,
            SoundEvents.METAL_PRESSURE_PLATE_CLICK_OFF, SoundEvents.METAL_PRESSURE_PLATE_CLICK_ON,
            SoundEvents.STONE_BUTTON_CLICK_OFF, SoundEvents.STONE_BUTTON_CLICK_ON);
    public static final BlockSetType COPPER = new BlockSetType("copper", true, true, false,
            PressurePlateSensitivity.EVERYTHING, SoundType.COPPER, SoundEvents.COPPER_DOOR_CLOSE,
            SoundEvents.COPPER_DOOR_OPEN, SoundEvents.COPPER_TRAPDOOR_CLOSE, SoundEvents.COPPER_TRAPDOOR_OPEN,
            SoundEvents.METAL_PRESSURE_PLATE_CLICK_OFF, SoundEvents.METAL_PRESSURE_PLATE_CLICK_ON,
            SoundEvents.STONE_BUTTON_CLICK_OFF, SoundEvents.STONE_BUTTON_CLICK_ON);
    /**
     * The game's stone set clicks with the stone pressure plate sounds, not the metal ones used
     * here.
     */
    public static final BlockSetType STONE = new BlockSetType("stone", true, true, false,
            PressurePlateSensitivity.MOBS, SoundType.STONE, SoundEvents.IRON_DOOR_CLOSE, SoundEvents.IRON_DOOR_OPEN,
            SoundEvents.IRON_TRAPDOOR_CLOSE, SoundEvents.IRON_TRAPDOOR_OPEN,
            SoundEvents.METAL_PRESSURE_PLATE_CLICK_OFF, SoundEvents.METAL_PRESSURE_PLATE_CLICK_ON,
            SoundEvents.STONE_BUTTON_CLICK_OFF, SoundEvents.STONE_BUTTON_CLICK_ON);
    public static final BlockSetType OAK = wood("oak", SoundEvents.WOODEN_DOOR_CLOSE, SoundEvents.WOODEN_DOOR_OPEN,
            SoundEvents.WOODEN_TRAPDOOR_CLOSE, SoundEvents.WOODEN_TRAPDOOR_OPEN);
    public static final BlockSetType SPRUCE = plainWood("spruce");
    public static final BlockSetType BIRCH = plainWood("birch");
    public static final BlockSetType ACACIA = plainWood("acacia");
    public static final BlockSetType JUNGLE = plainWood("jungle");
    public static final BlockSetType DARK_OAK = plainWood("dark_oak");
    public static final BlockSetType PALE_OAK = plainWood("pale_oak");
    public static final BlockSetType POPLAR = plainWood("poplar");
    public static final BlockSetType MANGROVE = plainWood("mangrove");
    public static final BlockSetType CHERRY = wood("cherry", SoundEvents.CHERRY_WOOD_DOOR_CLOSE,
            SoundEvents.CHERRY_WOOD_DOOR_OPEN, SoundEvents.CHERRY_WOOD_TRAPDOOR_CLOSE,
            SoundEvents.CHERRY_WOOD_TRAPDOOR_OPEN);
    public static final BlockSetType BAMBOO = wood("bamboo", SoundEvents.BAMBOO_WOOD_DOOR_CLOSE,
            SoundEvents.BAMBOO_WOOD_DOOR_OPEN, SoundEvents.BAMBOO_WOOD_TRAPDOOR_CLOSE,
            SoundEvents.BAMBOO_WOOD_TRAPDOOR_OPEN);
    public static final BlockSetType CRIMSON = netherWood("crimson");
    public static final BlockSetType WARPED = netherWood("warped");

    /** Which entities press a pressure plate of the set. */
    public enum PressurePlateSensitivity {
        EVERYTHING, MOBS
    }

    private static BlockSetType wood(String name, SoundEvent doorClose, SoundEvent doorOpen, SoundEvent trapdoorClose,
                                     SoundEvent trapdoorOpen) {
        // Every set made through here gets SoundType.WOOD and the plain wooden plate and button
        // sounds. In the game, the cherry, bamboo, crimson and warped sets have their own sound
        // types and their own plate and button sounds.
        return new BlockSetType(name, true, true, true, PressurePlateSensitivity.EVERYTHING, SoundType.WOOD,
                doorClose, doorOpen, trapdoorClose, trapdoorOpen, SoundEvents.WOODEN_PRESSURE_PLATE_CLICK_OFF,
                SoundEvents.WOODEN_PRESSURE_PLATE_CLICK_ON, SoundEvents.WOODEN_BUTTON_CLICK_OFF,
                SoundEvents.WOODEN_BUTTON_CLICK_ON);
    }

    private static BlockSetType plainWood(String name) {
        return wood(name, SoundEvents.WOODEN_DOOR_CLOSE, SoundEvents.WOODEN_DOOR_OPEN, SoundEvents.WOODEN_TRAPDOOR_CLOSE,
                SoundEvents.WOODEN_TRAPDOOR_OPEN);
    }

    private static BlockSetType netherWood(String name) {
        return wood(name, SoundEvents.NETHER_WOOD_DOOR_CLOSE, SoundEvents.NETHER_WOOD_DOOR_OPEN,
                SoundEvents.NETHER_WOOD_TRAPDOOR_CLOSE, SoundEvents.NETHER_WOOD_TRAPDOOR_OPEN);
    }
}
