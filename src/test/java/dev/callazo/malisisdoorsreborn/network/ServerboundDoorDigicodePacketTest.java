/*
 * Sends digicode packets for factory doors whose code is "123" and reads the server's OPEN state
 * afterwards. The right code opens the door and the neighbouring door placed with the same
 * settings. A wrong code, or the right code sent after the player has moved far away, leaves the
 * door closed. Each packet needs a tick to be handled before the state is read.
 */
package dev.callazo.malisisdoorsreborn.network;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.common.MdrRedstoneBehaviour;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMode;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMovement;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySound;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.DoorBlock;
import org.junit.jupiter.api.Test;

class ServerboundDoorDigicodePacketTest extends GameTest {
    /**
     * Sliding left-right doors with code "123" and the other settings fixed.
     */
    private static final DoorFactorySettings SLIDING_WITH_CODE = new DoorFactorySettings(DoorFactoryMode.CREATE,
            DoorFactoryMovement.SLIDING_LEFT_RIGHT, DoorFactorySound.SLIDING, MdrRedstoneBehaviour.STANDARD, 6, 0, true, false, "123");
    private final BlockPos door = pos(0, 1, 2);
    /**
     * One block beside the door, so the two are placed as a pair.
     */
    private final BlockPos pair = pos(1, 1, 2);

    private boolean open(BlockPos pos) {
        return state(pos).getValue(DoorBlock.OPEN);
    }

    @Test
    void theRightCodeOpensTheDoorAndItsPair() {
        placeFactoryDoor(SLIDING_WITH_CODE, door);
        placeFactoryDoor(SLIDING_WITH_CODE, pair);

        MdrNetwork.sendDoorDigicode(door, "123");
        // The packet is handled on this tick, before OPEN is read.
        tick(1);

        assertTrue(open(door));
        assertTrue(open(pair));
    }

    @Test
    void aWrongCodeOrAFarPlayerLeavesTheDoorClosed() {
        placeFactoryDoor(SLIDING_WITH_CODE, door);

        MdrNetwork.sendDoorDigicode(door, "124");
        tick(1);
        assertFalse(open(door));
        // Moves the player far from the door, so the right code sent next must still be refused.
        game.moveTo(0.5, 1, 11.5, 180);
        MdrNetwork.sendDoorDigicode(door, "123");
        tick(1);

        assertFalse(open(door));
    }
}
