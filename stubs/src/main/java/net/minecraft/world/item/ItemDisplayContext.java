// Stand-in for Minecraft's ItemDisplayContext, written for this mod: where an item is drawn, named as item model files name it.
package net.minecraft.world.item;

import net.minecraft.util.StringRepresentable;

public enum ItemDisplayContext implements StringRepresentable {
    NONE("none"), THIRD_PERSON_LEFT_HAND("thirdperson_lefthand"), THIRD_PERSON_RIGHT_HAND("thirdperson_righthand"),
    FIRST_PERSON_LEFT_HAND("firstperson_lefthand"), FIRST_PERSON_RIGHT_HAND("firstperson_righthand"), HEAD("head"), GUI("gui"),
    GROUND("ground"), FIXED("fixed"), ON_SHELF("on_shelf");

    private final String name;

    ItemDisplayContext(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    /** The context of that name, as item model files and the codec read it. */
    public static ItemDisplayContext byName(String name) {
        for (ItemDisplayContext context : values()) {
            if (context.name.equals(name)) {
                return context;
            }
        }
        throw new IllegalArgumentException("no display context " + name);
    }
}
