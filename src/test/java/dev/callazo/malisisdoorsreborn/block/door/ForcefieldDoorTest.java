/*
 * Checks the forcefield door's shapes and sound. Closed, its upper half collides as a plane 1/16
 * thick centred at z = 0.5. Opened through the upper half, the door loses its collision shape but
 * keeps the same outline, so it can still be targeted. The opening also plays the registered
 * forcefield open sound, and a use on the lower half then closes it.
 */
package dev.callazo.malisisdoorsreborn.block.door;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.registry.MdrBlocks;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import dev.callazo.malisisdoorsreborn.registry.MdrSounds;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class ForcefieldDoorTest extends GameTest {
    private final BlockPos door = pos(0, 1, 2);

    @Test
    void aClosedDoorIsAThinCentredPlaneThatVanishesForCollisionWhenOpened() {
        place(MdrItems.FORCEFIELD_DOOR.get(), door);
        assertTrue(state(door).is(MdrBlocks.FORCEFIELD_DOOR.get()));
        AABB plane = state(door.above()).getCollisionShape(game.level, door.above()).bounds();
        // 1/16 thick and centred on 0.5 puts the plane from z = 0.46875 to z = 0.53125.
        assertEquals(0.0625, plane.getZsize(), 1e-6);
        assertEquals(0.5, plane.getCenter().z, 1e-6);
        // Clears the placement records so the sound check below sees only the opening.
        game.level.takeRecorded();

        use(door.above());
        assertTrue(state(door).getValue(DoorBlock.OPEN));
        assertTrue(state(door).getCollisionShape(game.level, door).isEmpty());
        assertEquals(plane, state(door.above()).getShape(game.level, door.above()).bounds()); // still targetable to close
        assertTrue(game.level.takeRecorded().stream()
                .anyMatch(r -> r.what().equals(MdrSounds.FORCEFIELD_DOOR_OPEN.get().location().toString())));

        use(door);
        assertFalse(state(door).getValue(DoorBlock.OPEN));
    }
}
