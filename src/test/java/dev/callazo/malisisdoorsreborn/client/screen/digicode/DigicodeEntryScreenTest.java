/*
 * Drives the digicode keypad screen of a factory door whose code is 123. openKeypad places the
 * door and uses it, then keeps the screen that opens. Each test enters digits by clicking keys,
 * typing characters or pressing keys, ticks once and reads the door's OPEN property.
 */
package dev.callazo.malisisdoorsreborn.client.screen.digicode;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.common.MdrRedstoneBehaviour;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMode;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMovement;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySound;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.DoorBlock;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class DigicodeEntryScreenTest extends GameTest {
    /** The keypad is 66x91, centred on the 480x270 GUI; its keys are 16x14 with 1 px gaps from (8, 24). */
    private static final int LEFT = (480 - 66) / 2 + 8;
    /**
     * Integer division drops the half pixel: (480 - 66) / 2 + 8 = 215 and (270 - 91) / 2 + 24 = 89
     * + 24 = 113.
     */
    private static final int TOP = (270 - 91) / 2 + 24;
    private final BlockPos door = pos(0, 1, 2);
    private Screen keypad;

    @BeforeEach
    void openKeypad() {
        placeFactoryDoor(new DoorFactorySettings(DoorFactoryMode.CREATE, DoorFactoryMovement.ROTATING, DoorFactorySound.WOOD,
                MdrRedstoneBehaviour.STANDARD, 6, 0, false, false, "123"), door);
        use(door);
        // The screen is kept here so the tests can check it is still the one shown.
        keypad = Minecraft.getInstance().gui.screen();
    }

    /** A left click on the key at column, row. */
    private void press(int column, int row) {
        // The pitch is 17 across (16 + 1 gap) and 15 down (14 + 1), and the +4 lands inside the
        // key; key (2, 3) is hit at (253, 162).
        MouseButtonEvent click = new MouseButtonEvent(LEFT + column * 17 + 4, TOP + row * 15 + 4, new MouseButtonInfo(0, 0));
        keypad.mouseClicked(click, false);
        // Each press is a full click, with a release after the click.
        keypad.mouseReleased(click);
    }

    private void type(String text) {
        text.codePoints().forEach(c -> keypad.charTyped(new CharacterEvent(c, 0)));
    }

    private void key(int key) {
        keypad.keyPressed(new KeyEvent(key, 0, 0));
    }

    @Test
    void enteringTheCodeOnTheKeysOpensTheDoor() {
        press(0, 0);
        type("23");
        // Key (0, 0) gives the 1 and key (2, 3) submits; once the right code is in, the keypad
        // closes.
        press(2, 3);
        assertNull(Minecraft.getInstance().gui.screen());

        // The door's state is only checked after a tick.
        tick(1);

        assertTrue(state(door).getValue(DoorBlock.OPEN));
    }

    @Test
    void aWrongCodeIsClearedAndTypingCanBeMended() {
        type("12");
        key(GLFW.GLFW_KEY_ENTER);
        // If the failed 12 were not cleared, this 3 would make 123 and open the door; the keypad
        // stays open after a wrong entry.
        type("3");
        key(GLFW.GLFW_KEY_ENTER);
        assertSame(keypad, Minecraft.getInstance().gui.screen());
        tick(1);
        assertFalse(state(door).getValue(DoorBlock.OPEN));

        type("124");
        // 124 backspaced to 12, plus 3, makes 123, submitted here with the keypad-enter key.
        key(GLFW.GLFW_KEY_BACKSPACE);
        type("3");
        key(GLFW.GLFW_KEY_KP_ENTER);
        tick(1);

        assertTrue(state(door).getValue(DoorBlock.OPEN));
    }
}
