/*
 * Lists four redstone policies, each built from three flags: whether a hand may open the block,
 * whether redstone may open it, and whether redstone locks hand opening.
 */
package dev.callazo.malisisdoorsreborn.common;

/**
 * Shared redstone policy vocabulary for block families.
 */
public enum MdrRedstoneBehaviour {
    /**
     * Constructor arguments in order: hand opening, redstone opening, redstone locks hand opening.
     * REDSTONE_LOCK is the only constant that sets the lock, and it also forbids redstone opening.
     */
    STANDARD(true, true, false),
    REDSTONE_ONLY(false, true, false),
    REDSTONE_LOCK(true, false, true),
    HAND_ONLY(true, false, false);

    private final boolean handOpeningAllowed;
    private final boolean redstoneOpeningAllowed;
    private final boolean redstoneLocksHandOpening;

    MdrRedstoneBehaviour(
            final boolean handOpeningAllowed,
            final boolean redstoneOpeningAllowed,
            final boolean redstoneLocksHandOpening) {
        this.handOpeningAllowed = handOpeningAllowed;
        this.redstoneOpeningAllowed = redstoneOpeningAllowed;
        this.redstoneLocksHandOpening = redstoneLocksHandOpening;
    }

    public boolean handOpeningAllowed() {
        return this.handOpeningAllowed;
    }

    public boolean redstoneOpeningAllowed() {
        return this.redstoneOpeningAllowed;
    }

    public boolean redstoneLocksHandOpening() {
        return this.redstoneLocksHandOpening;
    }
}
