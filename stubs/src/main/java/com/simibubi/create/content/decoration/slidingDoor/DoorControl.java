// Stand-in for Create's DoorControl, written for this mod: which doors of an elevator open at a floor (all, none, or those facing one way).
package com.simibubi.create.content.decoration.slidingDoor;

import net.minecraft.core.Direction;

public enum DoorControl {
    ALL, NORTH, EAST, SOUTH, WEST, NONE;

    public boolean matches(Direction doorDirection) {
        return switch (this) {
            case ALL -> true;
            case NONE -> false;
            default -> doorDirection == Direction.valueOf(name());
        };
    }
}
