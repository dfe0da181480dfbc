/*
 * Places a weathered large copper double door, strikes lightning at its top east cell and asserts
 * that all nine cells, on both server and client, become the plain copper door.
 */
package dev.callazo.malisisdoorsreborn.block.door.large;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.registry.MdrBlocks;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

/** CopperLargeDoorLightningMixin: lightning clears the struck part's copper, and so the whole door's. */
class CopperLargeDoorLightningTest extends GameTest {
    @Test
    void lightningOnOnePartClearsTheWholeDoor() {
        place(MdrItems.LARGE_WEATHERED_COPPER_DOUBLE_DOOR.get(), pos(0, 1, 3));

        game.level.strikeLightning(pos(1, 3, 3));

        for (BlockPos part : BlockPos.betweenClosed(pos(-1, 1, 3), pos(1, 3, 3))) {
            // Each failure message names the cell and its server state, so a cell that did not
            // change is easy to find.
            assertTrue(state(part).is(MdrBlocks.LARGE_COPPER_DOUBLE_DOOR.get()), part.toShortString() + " " + state(part));
            assertTrue(clientState(part).is(MdrBlocks.LARGE_COPPER_DOUBLE_DOOR.get()), part.toShortString());
        }
    }
}
