/*
 * Tests doors that open when a player comes near. assertOpensForAPlayerNearby runs one tick
 * timeline: a wait, a walk up, a walk away, then the close delay. The tests run it on an airlock
 * door, a factory rotating door and an airlock trapdoor, and one test checks that redstone alone
 * keeps the airlock door open.
 */
package dev.callazo.malisisdoorsreborn.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMode;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMovement;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySound;
import dev.callazo.malisisdoorsreborn.item.DoorFactoryDoorItem;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import org.junit.jupiter.api.Test;

class ProximityTest extends GameTest {
    private final BlockPos door = pos(0, 1, 5);

    private boolean open(BlockPos pos) {
        return state(pos).getValue(BlockStateProperties.OPEN);
    }

    /** Walks up to the door (2 blocks in front), then away; the door opens on a scan and closes 20 ticks after. */
    private void assertOpensForAPlayerNearby(BlockPos pos) {
        tick(5);
        assertFalse(open(pos), "nobody near yet");
        // With the door at z 5, the player stands at z 3.5, two blocks short of the block's centre
        // at 5.5.
        game.moveTo(0.5, 1, pos.getZ() - 1.5, 0);
        tick(5);
        assertTrue(open(pos));
        game.moveTo(0.5, 1, -6, 0);
        // After nineteen ticks the door is still open, and the twentieth closes it, so the delay
        // is exactly 20 ticks.
        tick(19);
        assertTrue(open(pos));
        tick(1);
        assertFalse(open(pos));
    }

    @Test
    void airlockDoorOpensForAPlayerNearbyAndClosesAfterHeLeaves() {
        place(MdrItems.AIRLOCK_DOOR.get(), door);
        assertOpensForAPlayerNearby(door);
        // Only the lower position reports open; the block above stays not open.
        assertFalse(open(door.above()));
    }

    @Test
    void redstoneHoldsTheAirlockDoorOpenWithNobodyNear() {
        place(MdrItems.AIRLOCK_DOOR.get(), door);
        game.power(pos(1, 1, 5), true);

        // Thirty ticks is longer than the 20-tick close delay, so only the redstone is keeping the
        // door open.
        tick(30);

        assertTrue(open(door));
    }

    @Test
    void factoryRotatingDoorWithProximityDetectionOpensForAPlayerNearby() {
        DoorFactorySettings settings = new DoorFactorySettings(DoorFactoryMode.CREATE, DoorFactoryMovement.ROTATING,
                DoorFactorySound.WOOD, MdrRedstoneBehaviour.STANDARD, 6, 0, true, true, "");
        hold(DoorFactoryDoorItem.create((DoorFactoryDoorItem) MdrItems.CUSTOM_ROTATING_DOOR.get(), settings));
        // Used on the block below from its top face, so the door is placed at door.
        use(door.below(), Direction.UP);

        assertOpensForAPlayerNearby(door);
    }

    @Test
    void airlockTrapdoorOpensForAPlayerNearby() {
        place(MdrItems.AIRLOCK_TRAPDOOR.get(), door);
        assertOpensForAPlayerNearby(door);
    }
}
