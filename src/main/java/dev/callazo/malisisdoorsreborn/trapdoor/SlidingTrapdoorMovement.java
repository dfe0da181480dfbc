package dev.callazo.malisisdoorsreborn.trapdoor;

/**
 * How a sliding trapdoor slides open.
 */
public enum SlidingTrapdoorMovement {

    /** A single pane slides open. */
    SINGLE_PANEL
}
