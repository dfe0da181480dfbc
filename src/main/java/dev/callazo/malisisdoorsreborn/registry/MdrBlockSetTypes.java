package dev.callazo.malisisdoorsreborn.registry;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.BlockSetType;

/**
 * The mod's own block set types. A block set type decides what the inherited vanilla door and
 * trapdoor code allows (opening by hand, which villagers use, and opening by a wind charge) and
 * which sounds that code plays. The mod's blocks play their own open and close sounds from their
 * descriptors; these sounds serve the vanilla paths only.
 *
 * <p>The descriptor enums read these fields while MdrBlocks is loading, before any registry event,
 * so the mod's sound holders in {@link MdrSounds} are not bound yet. The mod's sounds are
 * therefore built here from the same sound locations; a sound event is a value, so they equal the
 * registered events.
 */
public final class MdrBlockSetTypes {
    /**
     * Wooden doors, curtains and the saloon door: opened by hand and by wind charges, with the
     * wooden door sounds.
     */
    public static final BlockSetType WOOD = create("wood", BlockSetType.OAK, true, true, SoundType.WOOD,
            SoundEvents.WOODEN_DOOR_CLOSE, SoundEvents.WOODEN_DOOR_OPEN,
            SoundEvents.WOODEN_TRAPDOOR_CLOSE, SoundEvents.WOODEN_TRAPDOOR_OPEN);
    /**
     * Metal doors: like vanilla iron, neither hands nor wind charges open them through the vanilla
     * code.
     */
    public static final BlockSetType IRON = create("iron", BlockSetType.IRON, false, false, SoundType.METAL,
            SoundEvents.IRON_DOOR_CLOSE, SoundEvents.IRON_DOOR_OPEN,
            SoundEvents.IRON_TRAPDOOR_CLOSE, SoundEvents.IRON_TRAPDOOR_OPEN);
    /**
     * Airlock door and trapdoor: metal, redstone-driven, with the pneumatic sound both ways.
     */
    public static final BlockSetType AIRLOCK = create("airlock", BlockSetType.IRON, false, false, SoundType.METAL,
            modSound("pneumatic_door"), modSound("pneumatic_door"),
            modSound("pneumatic_door"), modSound("pneumatic_door"));
    /**
     * Forcefield door: opened by hand, but a wind charge does not blow a field away. Closing
     * switches the field on and opening switches it off.
     */
    public static final BlockSetType FORCEFIELD = create("forcefield", BlockSetType.IRON, true, false, SoundType.GLASS,
            modSound("forcefield_on"), modSound("forcefield_off"),
            modSound("forcefield_on"), modSound("forcefield_off"));

    private MdrBlockSetTypes() {
    }

    /**
     * The pressure plate and button values, which no block of the mod uses, are taken from the
     * given vanilla type.
     */
    private static BlockSetType create(String name, BlockSetType base, boolean canOpenByHand, boolean canOpenByWindCharge,
                                       SoundType soundType, SoundEvent doorClose, SoundEvent doorOpen,
                                       SoundEvent trapdoorClose, SoundEvent trapdoorOpen) {
        return new BlockSetType(
                "malisisdoorsreborn:" + name,
                canOpenByHand,
                canOpenByWindCharge,
                base.canButtonBeActivatedByArrows(),
                base.pressurePlateSensitivity(),
                soundType,
                doorClose,
                doorOpen,
                trapdoorClose,
                trapdoorOpen,
                base.pressurePlateClickOff(),
                base.pressurePlateClickOn(),
                base.buttonClickOff(),
                base.buttonClickOn());
    }

    /**
     * The same event as the MdrSounds entry whose sound location is {@code path}.
     */
    private static SoundEvent modSound(String path) {
        return SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath("malisisdoorsreborn", path));
    }
}
