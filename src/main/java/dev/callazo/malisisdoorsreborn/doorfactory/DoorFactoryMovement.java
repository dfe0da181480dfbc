/*
 * Enumerates the Door Factory door movements, each pairing the name saved in factory data with a
 * GUI translation key, and sorts them into rotating and non-rotating kinds.
 */
package dev.callazo.malisisdoorsreborn.doorfactory;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

import org.jetbrains.annotations.NotNull;

/**
 * Movement keys shown by the Door Factory GUI.
 *
 * <p>Each entry carries a translation key used by the GUI. The serialized names are used in saved
 * factory data.</p>
 */
public enum DoorFactoryMovement implements StringRepresentable {
    ROTATING("rotating", "gui.malisisdoorsreborn.door_factory.movement.rotating"),
    ROTATE_AROUND("rotate_around", "gui.malisisdoorsreborn.door_factory.movement.rotate_around"),
    ROTATE_SLIDE("rotate_slide", "gui.malisisdoorsreborn.door_factory.movement.rotate_slide"),
    ROTATING_SPLIT("rotating_split", "gui.malisisdoorsreborn.door_factory.movement.rotating_split"),
    SLIDING_LEFT_RIGHT("sliding_left_right", "gui.malisisdoorsreborn.door_factory.movement.sliding_left_right"),
    SLIDING_SIDEWAYS("sliding_sideways", "gui.malisisdoorsreborn.door_factory.movement.sliding_sideways"),
    SLIDING_UP("sliding_up", "gui.malisisdoorsreborn.door_factory.movement.sliding_up"),
    SLIDING_UP_DOWN("sliding_up_down", "gui.malisisdoorsreborn.door_factory.movement.sliding_up_down"),
    ACCORDION("accordion", "gui.malisisdoorsreborn.door_factory.movement.accordion"),
    CURTAIN("curtain", "gui.malisisdoorsreborn.door_factory.movement.curtain"),
    /**
     * From here on the saved names differ from the constant names, for example VORTEX saves as
     * spinning_around_door, so changing one of these strings makes previously saved values fall
     * back to ROTATING in byName.
     */
    SPINNING("spinning_door", "gui.malisisdoorsreborn.door_factory.movement.spinning"),
    VORTEX("spinning_around_door", "gui.malisisdoorsreborn.door_factory.movement.vortex"),
    DISINTEGRATING("disintegrating_door", "gui.malisisdoorsreborn.door_factory.movement.disintegrating"),
    DISSOLVE("dissolve_door", "gui.malisisdoorsreborn.door_factory.movement.dissolve"),
    VANISHING("vanishing_door", "gui.malisisdoorsreborn.door_factory.movement.vanishing");

    private final String serializedName;
    private final String translationKey;

    DoorFactoryMovement(String serializedName, String translationKey) {
        this.serializedName = serializedName;
        this.translationKey = translationKey;
    }

    @Override
    public @NotNull String getSerializedName() {
        return serializedName;
    }

    /** Localised display name. */
    public Component displayName() {
        return Component.translatable(translationKey);
    }

    /**
     * True for nine of the fifteen movements; the four sliding entries plus ACCORDION and CURTAIN
     * return false, and any new constant is treated as non-rotating until it is listed here.
     */
    public boolean usesRotatingOutput() {
        return this == ROTATING || this == ROTATE_AROUND || this == ROTATE_SLIDE
                || this == ROTATING_SPLIT || this == SPINNING || this == VORTEX
                || this == VANISHING || this == DISINTEGRATING || this == DISSOLVE;
    }

    /**
     * Compares against saved names, not constant names, so byName("VORTEX") gives ROTATING while
     * byName("spinning_around_door") gives VORTEX; null and unknown names also give ROTATING.
     */
    public static DoorFactoryMovement byName(String name) {
        for (DoorFactoryMovement movement : values()) {
            if (movement.serializedName.equals(name)) {
                return movement;
            }
        }
        return ROTATING;
    }
}
