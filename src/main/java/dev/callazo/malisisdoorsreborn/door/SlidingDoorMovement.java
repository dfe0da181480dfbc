/*
 * Names the panel motions; each sliding door descriptor picks one.
 */
package dev.callazo.malisisdoorsreborn.door;

public enum SlidingDoorMovement {
    SLIDING_LEFT_RIGHT,
    SINGLE_PANEL,
    SLIDING_UP,
    SPLIT_VERTICAL,
    ACCORDION,
    CURTAIN
}
