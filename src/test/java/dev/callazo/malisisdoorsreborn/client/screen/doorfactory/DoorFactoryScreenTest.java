/*
 * Drives the door factory screen by clicking, typing and pressing keys at positions relative to
 * its panel. It reads the results back from the rendered screen's drawn lines, from the factory
 * block entity's settings and slots, and from the settings decoded off the output stack. Every
 * test calls open() first, because click, type and key all act on the screen it stores. Material
 * moves go through the hotbar with give and move, and a tick after the create button lets the
 * factory fill its output.
 */
package dev.callazo.malisisdoorsreborn.client.screen.doorfactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.blockentity.doorfactory.DoorFactoryBlockEntity;
import dev.callazo.malisisdoorsreborn.common.MdrRedstoneBehaviour;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryAppearance;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMaterialProfile;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMode;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMovement;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySound;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryUiTab;
import dev.callazo.malisisdoorsreborn.menu.doorfactory.DoorFactoryMenu;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The factory screen as the player drives it; positions are relative to its 206x255 panel, centred on the 480x270 GUI. */
class DoorFactoryScreenTest extends GameTest {
    private static final int LEFT = (480 - 206) / 2;
    /**
     * LEFT = (480 - 206) / 2 = 137; TOP = (270 - 255) / 2 = 7.
     */
    private static final int TOP = (270 - 255) / 2;
    private final BlockPos factory = pos(0, 1, 2);
    /**
     * Null until open() runs.
     */
    private DoorFactoryScreen screen;

    private void open() {
        place(MdrItems.DOOR_FACTORY.get(), factory);
        hold(ItemStack.EMPTY);
        use(factory);
        screen = (DoorFactoryScreen) Minecraft.getInstance().gui.screen();
    }

    private void click(int x, int y) {
        MouseButtonEvent click = new MouseButtonEvent(LEFT + x, TOP + y, new MouseButtonInfo(0, 0));
        screen.mouseClicked(click, false);
        screen.mouseReleased(click);
    }

    private void type(String text) {
        text.codePoints().forEach(c -> screen.charTyped(new CharacterEvent(c, 0)));
    }

    private void key(int key) {
        screen.keyPressed(new KeyEvent(key, 0, 0));
    }

    /** Puts a stack in a hotbar slot on both sides, as the inventory has it. */
    private void give(int hotbarSlot, ItemStack stack) {
        game.player.getInventory().setItem(hotbarSlot, stack);
        // The client gets a copy, so the two inventories never hold the same stack object.
        game.clientPlayer.getInventory().setItem(hotbarSlot, stack.copy());
    }

    /** Moves the whole stack of a hotbar slot into the factory slot at x, y. */
    private void move(int hotbarSlot, int x, int y) {
        // Hotbar slots are 18 apart from (38, 231), and the +2 lands inside a slot; slot 2 is
        // clicked at (76, 233). The first click picks up the stack and the second drops it.
        click(38 + hotbarSlot * 18 + 2, 231 + 2);
        click(x + 2, y + 2);
    }

    private void pressKey(int column, int row) {
        // The factory's keypad starts at (92, 38) with the same 17 by 15 key pitch as the digicode
        // screen.
        click(92 + column * 17 + 4, 38 + row * 15 + 4);
    }

    private String drawn() {
        // Joins the drawn lines so the tests can search them as one string.
        return String.join("\n", Minecraft.getInstance().gameRenderer.renderScreen(0, 0, 0).drawn());
    }

    private DoorFactoryBlockEntity factory() {
        return blockEntity(factory);
    }

    private DoorFactorySettings output() {
        return DoorFactorySettings.readFromStack(factory().getItem(DoorFactoryMenu.OUTPUT_SLOT));
    }

    @Test
    void usingTheFactoryOpensItsScreenWithTheLastSettings() {
        place(MdrItems.DOOR_FACTORY.get(), factory);
        factory().setSettings(new DoorFactorySettings(DoorFactoryMode.EDIT, DoorFactoryMovement.SLIDING_UP, DoorFactorySound.BLAST,
                MdrRedstoneBehaviour.STANDARD, 6, 0, true, false, "", DoorFactoryAppearance.CUSTOM,
                DoorFactoryMaterialProfile.defaults(), DoorFactoryUiTab.MATERIALS, ""));

        open();

        // The screen reopens on the saved materials tab, showing its modify-mode texture; clicking
        // (10, 10) brings up the tab with the movement control.
        assertTrue(drawn().contains("door_factory_materials_modify.png"), drawn());
        click(10, 10);
        assertTrue(drawn().contains("movement.sliding_up"), drawn());
    }

    @Test
    void controlsEditTheShownSettingsAndTimesAreClamped() {
        open();

        click(48, 32);
        // Clicking (48, 32) opens the movement list, whose entries are 12 px apart from y 45, in
        // ordinal order.
        click(48, 45 + 12 * DoorFactoryMovement.SLIDING_UP.ordinal());
        click(48, 110);
        type("99");
        // Clicking away from the time field commits the typed 99, which is expected to show as the
        // clamped 200.
        click(150, 10);

        String drawn = drawn();
        assertTrue(drawn.contains("movement.sliding_up"), drawn);
        assertTrue(drawn.contains("text \"200\""), drawn);
    }

    @Test
    void closingTheScreenSavesItsSettingsInTheFactory() {
        open();
        click(123, 125);
        click(45, 125);

        // The settings are only checked after escape has closed the screen, which is when they are
        // expected to be saved in the factory.
        key(GLFW.GLFW_KEY_ESCAPE);

        assertNull(Minecraft.getInstance().gui.screen());
        assertTrue(factory().settings().proximityDetection());
        assertFalse(factory().settings().doubleDoor());
    }

    @Test
    void escapeClosesAnOpenListEnterConfirmsATimeAndBackspaceErasesACodeDigit() {
        open();
        click(48, 32);
        // With the list open, escape closes just the list, not the screen.
        key(GLFW.GLFW_KEY_ESCAPE);
        assertSame(screen, Minecraft.getInstance().gui.screen());
        assertFalse(drawn().contains("movement.vanishing"), drawn());

        click(48, 110);
        type("99");
        // Enter commits the time just as clicking away does.
        key(GLFW.GLFW_KEY_ENTER);
        assertTrue(drawn().contains("text \"200\""), drawn());

        click(10, 60);
        type("427");
        key(GLFW.GLFW_KEY_BACKSPACE);
        // 427 less one digit is 42, and escape saves it as it closes the screen.
        key(GLFW.GLFW_KEY_ESCAPE);
        assertEquals("42", factory().settings().keycode());
    }

    @Test
    void createButtonMakesACustomDoorFromTheMaterials() {
        open();
        // Two planks and one of each other material: after one door, one plank is left and the top
        // slot is empty.
        give(0, new ItemStack(Items.OAK_PLANKS, 2));
        give(1, new ItemStack(Items.GLASS));
        give(2, new ItemStack(Items.BRICKS));
        click(10, 35);
        move(0, 168, 38);
        move(1, 168, 64);
        move(2, 168, 90);

        // The create button is at (70, 140); the tick gives the factory a chance to fill its
        // output.
        click(70, 140);
        tick(1);

        assertTrue(factory().getItem(DoorFactoryMenu.OUTPUT_SLOT).is(MdrItems.CUSTOM_ROTATING_DOOR.get()));
        assertEquals(new DoorFactoryMaterialProfile("minecraft:oak_planks", "minecraft:glass", "minecraft:bricks"),
                output().materialProfile());
        assertEquals(1, factory().getItem(DoorFactoryMenu.FRAME_SLOT).getCount());
        assertTrue(factory().getItem(DoorFactoryMenu.TOP_MATERIAL_SLOT).isEmpty());
        click(70, 140);
        tick(1);
        // The first door still sits in the output slot, so the second click uses none of the
        // frame.
        assertEquals(1, factory().getItem(DoorFactoryMenu.FRAME_SLOT).getCount(), "a full output slot blocks the next door");
    }

    @Test
    void modifyModeConvertsADoorKeepingItsLook() {
        open();
        give(0, new ItemStack(Items.OAK_DOOR, 2));
        click(10, 35);
        // Clicking (125, 24) switches to modify mode before the door goes into the slot at (168,
        // 64).
        click(125, 24);
        move(0, 168, 64);
        tick(1);
        click(10, 10);
        click(48, 32);
        click(48, 45 + 12 * DoorFactoryMovement.SLIDING_UP.ordinal());

        click(70, 140);
        tick(1);

        assertTrue(factory().getItem(DoorFactoryMenu.OUTPUT_SLOT).is(MdrItems.CUSTOM_DOOR.get()));
        assertEquals(DoorFactoryAppearance.OAK, output().appearance());
        assertEquals(DoorFactoryMovement.SLIDING_UP, output().movement());
        // Of the two oak doors, one is used and the door keeps its oak look with the new movement.
        assertEquals(1, factory().getItem(DoorFactoryMenu.DOOR_EDIT_SLOT).getCount());
    }

    @Test
    void digicodeKeypadGivesTheCreatedDoorItsCode() {
        open();
        // Filled directly through the block entity rather than moved in through the screen.
        factory().setItem(DoorFactoryMenu.FRAME_SLOT, new ItemStack(Items.OAK_PLANKS));
        factory().setItem(DoorFactoryMenu.TOP_MATERIAL_SLOT, new ItemStack(Items.GLASS));
        factory().setItem(DoorFactoryMenu.BOTTOM_MATERIAL_SLOT, new ItemStack(Items.GLASS));
        click(10, 60);

        pressKey(0, 1);
        // Key (0, 1) gives 4 and key (0, 3) removes it, so the presses leave 42 and the typed 7
        // makes 427.
        pressKey(0, 3);
        pressKey(0, 1);
        pressKey(1, 0);
        type("7");
        click(70, 140);
        tick(1);

        assertEquals("427", output().keycode());
    }
}
