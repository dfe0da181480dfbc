package dev.callazo.malisisdoorsreborn.door;

/**
 * Movement family for rotating-style doors.
 */
public enum RotatingDoorMovement {
    /**
     * Every RotatingDoorDescriptor constant uses this single value.
     */
    SWING
}
