package dev.callazo.malisisdoorsreborn.door;

/**
 * Door render-layer categories.
 */
public enum DoorRenderLayer {
    CUTOUT,
    /**
     * FORCEFIELD_DOOR uses this layer. Every other shown door descriptor uses CUTOUT.
     */
    TRANSLUCENT
}
