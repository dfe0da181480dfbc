/*
 * Covers the client's keypad for doors built by the door factory. Using a closed factory door with
 * the given settings opens a DigicodeEntryScreen. With REDSTONE_LOCK behaviour and a signal beside
 * the door, using it opens no screen at all.
 */
package dev.callazo.malisisdoorsreborn.client;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.client.screen.digicode.DigicodeEntryScreen;
import dev.callazo.malisisdoorsreborn.common.MdrRedstoneBehaviour;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMode;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMovement;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySound;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

class DoorDigicodeClientHooksTest extends GameTest {
    private final BlockPos door = pos(0, 1, 2);

    /**
     * Places a door built from factory settings at 0 1 2, with only the redstone behaviour varying
     * between tests.
     */
    private void placeKeycodeDoor(MdrRedstoneBehaviour behaviour) {
        placeFactoryDoor(new DoorFactorySettings(DoorFactoryMode.CREATE, DoorFactoryMovement.ROTATING, DoorFactorySound.WOOD,
                behaviour, 6, 0, false, false, "123"), door);
    }

    @Test
    void rightClickingAClosedKeycodeDoorOpensTheKeypad() {
        placeKeycodeDoor(MdrRedstoneBehaviour.STANDARD);

        // Clicking the cell above the door's base shows that the keypad opens from there too.
        use(door.above());

        assertInstanceOf(DigicodeEntryScreen.class, Minecraft.getInstance().gui.screen());
    }

    @Test
    void noKeypadWhileRedstoneLocksTheDoor() {
        placeKeycodeDoor(MdrRedstoneBehaviour.REDSTONE_LOCK);
        // The signal at 1 1 2, beside the door, is what the REDSTONE_LOCK behaviour reacts to.
        game.power(pos(1, 1, 2), true);

        use(door);

        // A null screen means the use opened no menu of any kind.
        assertNull(Minecraft.getInstance().gui.screen());
    }
}
