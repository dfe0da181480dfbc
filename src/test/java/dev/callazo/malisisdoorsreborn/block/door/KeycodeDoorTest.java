/*
 * Checks a factory door whose code is "123". A hand use does not open it. Sending that code over
 * the network opens it one tick later, and a hand use closes it again. Powering the block beside
 * it sets POWERED but leaves the door closed.
 */
package dev.callazo.malisisdoorsreborn.block.door;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.common.MdrRedstoneBehaviour;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMode;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMovement;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySound;
import dev.callazo.malisisdoorsreborn.network.MdrNetwork;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.DoorBlock;
import org.junit.jupiter.api.Test;

class KeycodeDoorTest extends GameTest {
    private final BlockPos door = pos(0, 1, 2);

    @Test
    void keycodeDoorOpensNeitherByHandNorByRedstoneButClosesByHand() {
        placeFactoryDoor(new DoorFactorySettings(DoorFactoryMode.CREATE, DoorFactoryMovement.ROTATING, DoorFactorySound.WOOD,
                MdrRedstoneBehaviour.STANDARD, 6, 0, false, false, "123"), door);

        use(door);
        assertFalse(state(door).getValue(DoorBlock.OPEN));
        // The door is only checked after a tick, giving the sent code time to take effect.
        MdrNetwork.sendDoorDigicode(door, "123");
        tick(1);
        assertTrue(state(door).getValue(DoorBlock.OPEN));
        use(door);
        assertFalse(state(door).getValue(DoorBlock.OPEN));

        // The power goes in at x = 1, the lower half's east neighbour.
        game.power(pos(1, 1, 2), true);
        assertFalse(state(door).getValue(DoorBlock.OPEN));
        assertTrue(state(door).getValue(DoorBlock.POWERED));
    }
}
