/*
 * Access state a door exposes to DoorAccessHelper: a required access level and a card level mode,
 * each readable, settable and cyclable, where the helper shows each cycle result as the new value.
 */
package dev.callazo.malisisdoorsreborn.access;

import dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode;

import org.jetbrains.annotations.NotNull;

public interface AccessControlledDoor {
    @NotNull
    DoorAccessLevel getAccessLevel();

    void setAccessLevel(@NotNull DoorAccessLevel level);

    @NotNull
    DoorAccessLevel cycleAccessLevel();

    @NotNull
    AccessCardReaderCardLevelMode getCardLevelMode();

    void setCardLevelMode(@NotNull AccessCardReaderCardLevelMode mode);

    @NotNull
    AccessCardReaderCardLevelMode cycleCardLevelMode();
}
