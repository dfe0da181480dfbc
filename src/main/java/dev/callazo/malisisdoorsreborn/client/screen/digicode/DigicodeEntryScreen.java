/*
 * Shows a centred 66x91 keypad screen that collects up to six digits for the door at doorPos. It
 * compares them with the expected code held on the client, and on a match sends the code through
 * MdrNetwork and closes. Each frame draws the background, then the digit display, then the 4x3
 * keypad. Input comes from left clicks on the keypad, typed digit characters, Backspace and Enter,
 * and all of it edits the shared enteredKeycode. pressedButton is set on a left press and cleared
 * on a left release, and only affects drawing. Hit-testing in keyAt and hover in renderKeypad use
 * the same buttonX/buttonY geometry, so the two must change together.
 */
package dev.callazo.malisisdoorsreborn.client.screen.digicode;

import dev.callazo.malisisdoorsreborn.network.MdrNetwork;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

public final class DigicodeEntryScreen extends Screen {
    private static final Identifier SCREEN_TEXTURE =
            Identifier.parse("malisisdoorsreborn:textures/gui/door_digicode_entry.png");
    private static final Identifier WIDGETS_TEXTURE =
            Identifier.parse("malisisdoorsreborn:textures/gui/door_factory_widgets.png");
    private static final Identifier DIGICODE_FONT =
            Identifier.parse("malisisdoorsreborn:digital_7_mono");

    private static final int SCREEN_WIDTH = 66;
    private static final int SCREEN_HEIGHT = 91;

    private static final int WIDGETS_TEXTURE_WIDTH = 300;
    private static final int WIDGETS_TEXTURE_HEIGHT = 100;

    private static final int BUTTON_U = 0;
    private static final int BUTTON_NORMAL_V = 20;
    private static final int BUTTON_HOVER_V = 40;
    private static final int BUTTON_HOVER_PRESSED_V = 60;
    private static final int BUTTON_SOURCE_WIDTH = 200;
    private static final int BUTTON_SOURCE_HEIGHT = 20;
    private static final int BUTTON_BORDER = 5;
    private static final int BUTTON_TEXT_COLOUR = 0xFFFFFFFF;
    private static final int BUTTON_TEXT_HOVER_COLOUR = 0xFFFFFFA0;

    private static final int DISPLAY_X = 8;
    private static final int DISPLAY_Y = 8;
    private static final int DISPLAY_WIDTH = 50;
    private static final int DISPLAY_HEIGHT = 15;
    private static final int DISPLAY_PADDING_X = 1;
    private static final int DISPLAY_TEXT_Y_OFFSET = 6;
    private static final int DISPLAY_DIGIT_SLOT_WIDTH = 8;
    private static final int DISPLAY_DIGIT_ONE_OFFSET_X = -3;
    private static final int DISPLAY_BACKGROUND_COLOUR = 0xFF191919;
    private static final int DISPLAY_GHOST_COLOUR = 0xFF003300;
    private static final int DISPLAY_CODE_COLOUR = 0xFF00CC00;

    private static final int KEYPAD_BUTTON_WIDTH = 16;
    private static final int KEYPAD_BUTTON_HEIGHT = 14;
    private static final int KEYPAD_GAP_X = 1;
    private static final int KEYPAD_GAP_Y = 1;
    private static final int KEYPAD_X = 8;
    private static final int KEYPAD_Y = 24;
    private static final int MAX_LENGTH = 6;
    /**
     * Drawn in the dim colour under the entered digits as the unlit segments of the display; its
     * six characters fill the same six slots that MAX_LENGTH allows.
     */
    private static final String GHOST_TEXT = "888888";

    /**
     * Row index picks the vertical position and column index the horizontal one. "C" clears the
     * entry, "V" validates it, and every other label is a digit passed to appendDigit.
     */
    private static final String[][] BUTTONS = new String[][] {
            {"1", "2", "3"},
            {"4", "5", "6"},
            {"7", "8", "9"},
            {"C", "0", "V"}
    };

    private final BlockPos doorPos;
    private final String expectedKeycode;
    private String enteredKeycode = "";
    /**
     * Label of the keypad button under the cursor at the last left press, or "" when none is held;
     * it never changes enteredKeycode.
     */
    private String pressedButton = "";

    public DigicodeEntryScreen(BlockPos doorPos, String expectedKeycode) {
        super(Component.empty());
        this.doorPos = doorPos;
        // A null code is stored as "", so the equals in validateCode always compares against a
        // non-null string.
        this.expectedKeycode = expectedKeycode == null ? "" : expectedKeycode;
    }

    @Override
    public void extractRenderState(@NotNull GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int left = leftPos();
        int top = topPos();

        // The texture size passed equals the drawn size, so the whole image maps one to one onto
        // the screen area.
        graphics.blit(RenderPipelines.GUI_TEXTURED, SCREEN_TEXTURE, left, top, 0, 0,
                SCREEN_WIDTH, SCREEN_HEIGHT, SCREEN_WIDTH, SCREEN_HEIGHT);

        renderDisplay(graphics, left, top);
        renderKeypad(graphics, left, top, mouseX, mouseY);
    }

    private void renderDisplay(GuiGraphicsExtractor graphics, int left, int top) {
        int x = left + DISPLAY_X;
        int y = top + DISPLAY_Y;
        graphics.fill(x, y, x + DISPLAY_WIDTH, y + DISPLAY_HEIGHT, DISPLAY_BACKGROUND_COLOUR);

        Component ghostText = digitalText(GHOST_TEXT);
        int textX = x + DISPLAY_PADDING_X;
        int textY = y + DISPLAY_TEXT_Y_OFFSET;
        // Clips both text passes to the 50x15 display rectangle, so glyphs running past its edges
        // are cut off; the scissor is disabled only after the entered digits are drawn.
        graphics.enableScissor(x, y, x + DISPLAY_WIDTH, y + DISPLAY_HEIGHT);
        graphics.text(font, ghostText, textX, textY, DISPLAY_GHOST_COLOUR, false);
        drawEnteredValue(graphics, textX, textY);
        graphics.disableScissor();
    }

    private void drawEnteredValue(GuiGraphicsExtractor graphics, int x, int y) {
        // Digits are right-aligned into the six slots. For example, with "42" entered, firstSlot
        // is 4, so "4" lands 32 pixels and "2" lands 40 pixels right of textX. appendDigit caps
        // the length at six, so firstSlot is never negative.
        int firstSlot = MAX_LENGTH - enteredKeycode.length();
        for (int i = 0; i < enteredKeycode.length(); i++) {
            String digit = enteredKeycode.substring(i, i + 1);
            int slot = firstSlot + i;
            int digitX = x + slot * DISPLAY_DIGIT_SLOT_WIDTH + digicodeDigitOffsetX(digit);
            graphics.text(font, digitalText(digit), digitX, y, DISPLAY_CODE_COLOUR, false);
        }
    }

    /**
     * Only "1" is shifted, three pixels left within its slot; every other digit keeps offset 0.
     */
    private static int digicodeDigitOffsetX(String digit) {
        return "1".equals(digit) ? DISPLAY_DIGIT_ONE_OFFSET_X : 0;
    }

    private static Component digitalText(String text) {
        return Component.literal(text).withStyle(style ->
                style.withFont(new FontDescription.Resource(DIGICODE_FONT)));
    }

    private void renderKeypad(GuiGraphicsExtractor graphics, int left, int top, int mouseX, int mouseY) {
        for (int row = 0; row < BUTTONS.length; row++) {
            for (int column = 0; column < BUTTONS[row].length; column++) {
                String value = BUTTONS[row][column];
                int x = buttonX(left, column);
                int y = buttonY(top, row);
                // Uses half-open ranges like keyAt. Buttons are 16x14 with 1-pixel gaps, so no
                // point counts as over two buttons.
                boolean hovered = mouseX >= x && mouseX < x + KEYPAD_BUTTON_WIDTH
                        && mouseY >= y && mouseY < y + KEYPAD_BUTTON_HEIGHT;
                // The pressed look shows only while the cursor stays over the same button that was
                // pressed; moving off it reverts to the normal sprite even before release.
                boolean pressed = hovered && value.equals(pressedButton);
                drawButton(graphics, Component.literal(value), x, y,
                        KEYPAD_BUTTON_WIDTH, KEYPAD_BUTTON_HEIGHT, hovered, pressed);
            }
        }
    }

    @Override
    public boolean mouseClicked(@NotNull MouseButtonEvent click, boolean doubled) {
        // A left click on a button is consumed here. A click elsewhere, or with another mouse
        // button, falls through to the base Screen handling.
        if (click.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            String key = keyAt(click.x(), click.y());
            if (!key.isEmpty()) {
                pressedButton = key;
                applyInput(key);
                return true;
            }
        }
        return super.mouseClicked(click, doubled);
    }

    @Override
    public boolean mouseReleased(@NotNull MouseButtonEvent click) {
        if (click.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            // Cleared on any left release, wherever the cursor is, so a press dragged off the
            // keypad does not stay drawn as pressed.
            pressedButton = "";
        }
        return super.mouseReleased(click);
    }

    @Override
    public boolean keyPressed(@NotNull KeyEvent input) {
        int keyCode = input.key();
        // Removes only the last digit. It returns true even when the entry is already empty, so
        // Backspace never reaches the base handler.
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            if (!enteredKeycode.isEmpty()) {
                enteredKeycode = enteredKeycode.substring(0, enteredKeycode.length() - 1);
            }
            return true;
        }
        // Both the main Enter key and the keypad Enter key validate, the same as clicking "V".
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            validateCode();
            return true;
        }
        return super.keyPressed(input);
    }

    @Override
    public boolean charTyped(@NotNull CharacterEvent input) {
        // Only code points that fit in one UTF-16 char are considered. Character.isDigit also
        // accepts Unicode digits outside 0-9, and those are appended as typed.
        if (input.isAllowedChatCharacter() && input.codepointAsString().length() == 1) {
            char codePoint = input.codepointAsString().charAt(0);
            if (Character.isDigit(codePoint)) {
                appendDigit(Character.toString(codePoint));
                return true;
            }
        }
        return super.charTyped(input);
    }

    /**
     * Returns the label of the button containing the point, or "" when it lies outside all twelve;
     * the double mouse coordinates are compared directly with the integer bounds.
     */
    private String keyAt(double mouseX, double mouseY) {
        int left = leftPos();
        int top = topPos();
        for (int row = 0; row < BUTTONS.length; row++) {
            for (int column = 0; column < BUTTONS[row].length; column++) {
                int x = buttonX(left, column);
                int y = buttonY(top, row);
                if (mouseX >= x && mouseX < x + KEYPAD_BUTTON_WIDTH
                        && mouseY >= y && mouseY < y + KEYPAD_BUTTON_HEIGHT) {
                    return BUTTONS[row][column];
                }
            }
        }
        return "";
    }

    /**
     * Routes keypad labels: "C" empties the entry, "V" runs the same check as Enter, and anything
     * else goes through the digit path.
     */
    private void applyInput(String value) {
        if ("C".equals(value)) {
            enteredKeycode = "";
            return;
        }
        if ("V".equals(value)) {
            validateCode();
            return;
        }
        appendDigit(value);
    }

    private void appendDigit(String value) {
        // Input beyond six characters is silently dropped, which keeps drawEnteredValue's slot
        // arithmetic in range.
        if (enteredKeycode.length() < MAX_LENGTH && isDigitsOnly(value)) {
            enteredKeycode = enteredKeycode + value;
        }
    }

    /**
     * A match sends the entered code for doorPos and then closes the screen. A mismatch just
     * empties the entry so input starts over, with no message shown.
     */
    private void validateCode() {
        if (enteredKeycode.equals(expectedKeycode)) {
            MdrNetwork.sendDoorDigicode(doorPos, enteredKeycode);
            onClose();
        } else {
            enteredKeycode = "";
        }
    }

    /**
     * Returns true for an empty string, since the loop body never runs.
     */
    private static boolean isDigitsOnly(String value) {
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Integer division centres the panel; for example, a width of 320 gives (320 - 66) / 2 = 127.
     */
    private int leftPos() {
        return (width - SCREEN_WIDTH) / 2;
    }

    private int topPos() {
        return (height - SCREEN_HEIGHT) / 2;
    }

    /**
     * The column stride is 17 pixels. Column 2 starts at left + 8 + 34 = left + 42 and ends at
     * left + 58, inside the 66-pixel panel.
     */
    private static int buttonX(int left, int column) {
        return left + KEYPAD_X + column * (KEYPAD_BUTTON_WIDTH + KEYPAD_GAP_X);
    }

    /**
     * The row stride is 15 pixels. Row 3 starts at top + 24 + 45 = top + 69 and ends at top + 83,
     * inside the 91-pixel panel.
     */
    private static int buttonY(int top, int row) {
        return top + KEYPAD_Y + row * (KEYPAD_BUTTON_HEIGHT + KEYPAD_GAP_Y);
    }

    private void drawButton(GuiGraphicsExtractor graphics, Component message, int x, int y, int width, int height,
                            boolean hovered, boolean pressed) {
        // Pressed takes priority over hovered. The value picks the 20-pixel-tall sprite row in the
        // widgets texture: 20 for normal, 40 for hover, 60 for pressed.
        int sourceV = pressed ? BUTTON_HOVER_PRESSED_V : hovered ? BUTTON_HOVER_V : BUTTON_NORMAL_V;
        drawSlicedWidget(graphics, x, y, width, height, BUTTON_U, sourceV,
                BUTTON_SOURCE_WIDTH, BUTTON_SOURCE_HEIGHT, BUTTON_BORDER);
        int textColour = hovered ? BUTTON_TEXT_HOVER_COLOUR : BUTTON_TEXT_COLOUR;
        int textOffset = pressed ? 1 : 0;
        // Centres the label using 8 as the text height; on a 14-pixel button that gives y + 3.
        // When pressed, the label moves one pixel right and down.
        int textX = x + (width - font.width(message)) / 2 + textOffset;
        int textY = y + (height - 8) / 2 + textOffset;
        graphics.text(font, message, textX, textY, textColour, true);
    }

    /**
     * Draws four border-sized corners, four edges and a centre, each read from the matching offset
     * in the source sprite. For keypad buttons, a border of 5 on a 16x14 button leaves a 6x4
     * centre, and a 190x10 centre in the 200x20 source.
     */
    private void drawSlicedWidget(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int u, int v,
                                  int sourceWidth, int sourceHeight, int border) {
        int centreSourceWidth = sourceWidth - border * 2;
        int centreSourceHeight = sourceHeight - border * 2;
        int centreWidth = width - border * 2;
        int centreHeight = height - border * 2;

        drawWidgetPart(graphics, x, y, border, border, u, v, border, border);
        drawWidgetPart(graphics, x + width - border, y, border, border,
                u + sourceWidth - border, v, border, border);
        drawWidgetPart(graphics, x, y + height - border, border, border,
                u, v + sourceHeight - border, border, border);
        drawWidgetPart(graphics, x + width - border, y + height - border, border, border,
                u + sourceWidth - border, v + sourceHeight - border, border, border);

        drawWidgetPart(graphics, x + border, y, centreWidth, border,
                u + border, v, centreSourceWidth, border);
        drawWidgetPart(graphics, x + border, y + height - border, centreWidth, border,
                u + border, v + sourceHeight - border, centreSourceWidth, border);
        drawWidgetPart(graphics, x, y + border, border, centreHeight,
                u, v + border, border, centreSourceHeight);
        drawWidgetPart(graphics, x + width - border, y + border, border, centreHeight,
                u + sourceWidth - border, v + border, border, centreSourceHeight);
        drawWidgetPart(graphics, x + border, y + border, centreWidth, centreHeight,
                u + border, v + border, centreSourceWidth, centreSourceHeight);
    }

    /**
     * Copies a width by height region starting at (u, v) from the widgets texture, which is
     * declared as 300x100.
     */
    private void drawWidgetPart(GuiGraphicsExtractor graphics, int x, int y, int width, int height,
                                int u, int v, int sourceWidth, int sourceHeight) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, WIDGETS_TEXTURE, x, y, u, v, width, height,
                WIDGETS_TEXTURE_WIDTH, WIDGETS_TEXTURE_HEIGHT);
    }
}
