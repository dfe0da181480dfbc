package dev.callazo.malisisdoorsreborn.client.render.door;

/**
 * Decides whether a point should be rendered during door dissolve effects.
 */
interface DoorVisibilityMask {
    /**
     * Coordinates are local to the half. True means draw that point.
     */
    boolean visible(float renderX, float renderY, float renderZ);
}
