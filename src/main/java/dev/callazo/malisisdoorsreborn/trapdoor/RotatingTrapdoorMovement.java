/*
 * Lists rotating trapdoor movement kinds; SWING is the only one.
 */
package dev.callazo.malisisdoorsreborn.trapdoor;

public enum RotatingTrapdoorMovement {
    SWING
}
