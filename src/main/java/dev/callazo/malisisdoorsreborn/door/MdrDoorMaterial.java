package dev.callazo.malisisdoorsreborn.door;

/**
 * Shared door material category.
 */
public enum MdrDoorMaterial {
    WOOD,
    /**
     * Copper doors are also categorised as IRON. There is no separate copper material.
     */
    IRON
}
