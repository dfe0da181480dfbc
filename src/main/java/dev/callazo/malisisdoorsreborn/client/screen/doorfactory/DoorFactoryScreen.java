/*
 * Client-side container screen for the door factory: across three tabs the player picks door
 * properties, chooses or modifies materials and enters a keypad code, and the choices are sent to
 * the server. All choices live in this screen's fields. They are seeded once from the menu's
 * initial settings in init, overwritten from the modify-input slot on ticks while in edit mode,
 * and packed by collectSettings into a DoorFactorySettings record. That record goes to MdrNetwork
 * as an action when the create button is released over itself, as a save when the materials mode
 * changes, and as a save once when the screen closes or is removed. Clicks are resolved in a fixed
 * priority inside mouseClicked, and controls are drawn by hand from the widgets texture, with the
 * two time fields being EditBoxes used for input only.
 */
package dev.callazo.malisisdoorsreborn.client.screen.doorfactory;

import dev.callazo.malisisdoorsreborn.common.MdrRedstoneBehaviour;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryAppearance;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryConversions;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMaterialProfile;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMode;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMovement;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySound;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryUiTab;
import dev.callazo.malisisdoorsreborn.menu.doorfactory.DoorFactoryMenu;
import dev.callazo.malisisdoorsreborn.network.MdrNetwork;
import dev.callazo.malisisdoorsreborn.registry.MdrSounds;

import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public final class DoorFactoryScreen extends
        AbstractContainerScreen<DoorFactoryMenu> {
    private static final Identifier PROPERTIES_TEXTURE =
            Identifier.parse("malisisdoorsreborn:textures/gui/door_factory_properties.png");
    private static final Identifier MATERIALS_CREATE_TEXTURE =
            Identifier.parse("malisisdoorsreborn:textures/gui/door_factory_materials_create.png");
    private static final Identifier MATERIALS_MODIFY_TEXTURE =
            Identifier.parse("malisisdoorsreborn:textures/gui/door_factory_materials_modify.png");
    private static final Identifier DIGICODE_TEXTURE =
            Identifier.parse("malisisdoorsreborn:textures/gui/door_factory_digicode.png");
    private static final Identifier TAB_ICONS_TEXTURE =
            Identifier.parse("malisisdoorsreborn:textures/gui/door_factory_tab_icons.png");
    private static final Identifier WIDGETS_TEXTURE =
            Identifier.parse("malisisdoorsreborn:textures/gui/door_factory_widgets.png");
    private static final Identifier DIGICODE_FONT = Identifier.parse("malisisdoorsreborn:digital_7_mono");

    /**
     * Size of the whole panel in GUI pixels, passed to the container constructor;
     * extractBackground also passes this size as the texture size when blitting each background
     * texture.
     */
    private static final int GUI_WIDTH = 206;
    private static final int GUI_HEIGHT = 255;
    /**
     * Horizontal span of the content area to the right of the 32-pixel tab column; init centres
     * the title within it.
     */
    private static final int PANEL_X = 32;
    private static final int PANEL_WIDTH = 171;
    private static final int INVENTORY_LABEL_X = 37;
    private static final int INVENTORY_LABEL_Y = 160;
    /**
     * Create/modify button rectangle in panel coordinates; it is drawn and clickable on all three
     * tabs, since neither renderCreateButton nor mouseClicked checks the tab.
     */
    private static final int CREATE_BUTTON_X = 68;
    private static final int CREATE_BUTTON_Y = 138;
    private static final int CREATE_BUTTON_WIDTH = 74;
    private static final int CREATE_BUTTON_HEIGHT = 18;
    /**
     * Colours are ARGB ints; these label and text colours all have a full alpha byte.
     */
    private static final int LABEL_COLOUR = 0xFF40_4040;
    private static final int SECTION_LABEL_COLOUR = 0xFF2F_2F2F;
    private static final int FIELD_TEXT_COLOUR = 0xFF20_2020;
    /**
     * Translucent white (alpha 0x55) painted over a control's inner area to show hover; select
     * fields and time fields reuse it through the two aliases below.
     */
    private static final int CONTROL_HOVER_COLOUR = 0x55FF_FFFF;
    private static final int SELECT_HOVER_COLOUR = CONTROL_HOVER_COLOUR;
    private static final int TIME_FIELD_HOVER_COLOUR = CONTROL_HOVER_COLOUR;
    /**
     * The embossed look is two passes of the same text: a grey copy shifted one pixel right and
     * down, then a white copy at the original position.
     */
    private static final int EMBOSSED_TEXT_SHADOW_COLOUR = 0xFF60_6060;
    private static final int EMBOSSED_TEXT_HIGHLIGHT_COLOUR = 0xFFFF_FFFF;
    private static final int EMBOSSED_TEXT_SHADOW_OFFSET_X = 1;
    private static final int EMBOSSED_TEXT_SHADOW_OFFSET_Y = 1;
    /**
     * Caret drawn by renderTimeFieldValue rather than by the EditBox: a one-pixel bar 8 pixels
     * tall that is shown for 500 ms and hidden for 500 ms.
     */
    private static final int TEXT_FIELD_CARET_COLOUR = 0xFFD0_D0D0;
    private static final int TEXT_FIELD_CARET_HEIGHT = 8;
    private static final long TEXT_FIELD_CARET_BLINK_MS = 500L;
    /**
     * Pixel size of the shared widgets atlas; each blit from WIDGETS_TEXTURE passes these so
     * texture coordinates are divided by the full atlas size.
     */
    private static final int WIDGETS_TEXTURE_WIDTH = 300;
    private static final int WIDGETS_TEXTURE_HEIGHT = 100;
    /**
     * Tab icons are 64-pixel squares in a 128 by 128 atlas drawn at 16 pixels, a quarter scale;
     * each U/V pair below picks one quadrant and the Y values place the icons down the tab column.
     */
    private static final int TAB_ICON_DRAW_SIZE = 16;
    private static final int TAB_ICON_SOURCE_SIZE = 64;
    private static final int TAB_ICONS_TEXTURE_WIDTH = 128;
    private static final int TAB_ICONS_TEXTURE_HEIGHT = 128;
    private static final int PROPERTIES_TAB_ICON_Y = 7;
    private static final int PROPERTIES_TAB_ICON_U = 0;
    private static final int PROPERTIES_TAB_ICON_V = 0;
    private static final int MATERIALS_TAB_ICON_Y = 32;
    private static final int MATERIALS_TAB_ICON_U = TAB_ICON_SOURCE_SIZE;
    private static final int MATERIALS_TAB_ICON_V = 0;
    private static final int DIGICODE_TAB_ICON_Y = 57;
    private static final int DIGICODE_TAB_ICON_U = 0;
    private static final int DIGICODE_TAB_ICON_V = TAB_ICON_SOURCE_SIZE;
    /**
     * Tab hitboxes stack in the left 32-pixel column, 25 pixels each: local y 0 to 24 selects
     * properties, 25 to 49 materials, 50 to 74 digicode.
     */
    private static final int TAB_HITBOX_X = 0;
    private static final int TAB_HITBOX_WIDTH = 32;
    private static final int TAB_HITBOX_HEIGHT = 25;
    private static final int PROPERTIES_TAB_HITBOX_Y = 0;
    private static final int MATERIALS_TAB_HITBOX_Y = 25;
    private static final int DIGICODE_TAB_HITBOX_Y = 50;

    /**
     * Properties layout: the left and right columns start at x 43 and 121, and each labelled row
     * puts its label ten pixels above a 12-pixel field (18/28, 44/54, 70/80, 96/106).
     */
    private static final int PROPERTY_LEFT_LABEL_X = 43;
    private static final int PROPERTY_RIGHT_LABEL_X = 121;
    private static final int PROPERTY_HALF_FIELD_WIDTH = 69;
    private static final int PROPERTY_FIELD_HEIGHT = 12;
    private static final int MOVEMENT_LABEL_Y = 18;
    private static final int MOVEMENT_FIELD_Y = 28;
    private static final int SOUND_LABEL_Y = 44;
    private static final int SOUND_FIELD_Y = 54;
    private static final int REDSTONE_LABEL_Y = 70;
    private static final int REDSTONE_FIELD_Y = 80;
    private static final int TIME_LABEL_Y = 96;
    private static final int TIME_FIELD_Y = 106;
    private static final int CHECKBOX_Y = 122;
    /**
     * Select fields share x 43; the sound field is 135 wide instead of 149, so it ends at 178 and
     * leaves room for the 12-pixel preview button at x 180.
     */
    private static final int SELECT_X = 43;
    private static final int SELECT_WIDTH = 149;
    private static final int SOUND_SELECT_WIDTH = 135;
    private static final int SELECT_TEXT_OFFSET_X = 3;
    private static final int SELECT_TEXT_OFFSET_Y = 2;
    private static final int SELECT_ARROW_RIGHT_INSET = 3;
    private static final int SELECT_ARROW_OFFSET_Y = 4;
    private static final int SOUND_PREVIEW_BUTTON_X = 180;
    private static final int SOUND_PREVIEW_BUTTON_Y = 54;
    private static final int SOUND_PREVIEW_BUTTON_SIZE = 12;
    private static final int SOUND_PREVIEW_ICON_NORMAL_U = 176;
    private static final int SOUND_PREVIEW_ICON_HOVER_U = 192;
    private static final int SOUND_PREVIEW_ICON_V = 80;
    private static final int SOUND_PREVIEW_ICON_SOURCE_SIZE = 16;
    private static final int SOUND_PREVIEW_ICON_DRAW_SIZE = 8;
    /**
     * Centres the 8-pixel icon inside the 12-pixel button: (12 - 8) / 2 = 2 pixels on each side.
     */
    private static final int SOUND_PREVIEW_ICON_INSET =
            (SOUND_PREVIEW_BUTTON_SIZE - SOUND_PREVIEW_ICON_DRAW_SIZE) / 2;
    /**
     * Source of the nine-sliced select frame in the widgets atlas, also used for the open
     * dropdown's background; the one-pixel border doubles as the inset for hover fills.
     */
    private static final int SELECT_FIELD_U = 200;
    private static final int SELECT_FIELD_V = 30;
    private static final int SELECT_FIELD_WIDTH = 9;
    private static final int SELECT_FIELD_HEIGHT = 12;
    private static final int SELECT_FIELD_BORDER = 1;
    /**
     * Dropdown rows are 12 pixels tall inside a one-pixel padding, so a list of n options is 12n +
     * 2 pixels high.
     */
    private static final int DROPDOWN_ROW_HEIGHT = 12;
    private static final int DROPDOWN_PADDING = 1;
    private static final int DROPDOWN_TEXT_OFFSET_X = 2;
    private static final int DROPDOWN_TEXT_OFFSET_Y = 1;
    private static final int DROPDOWN_HOVER_BACKGROUND_COLOUR = 0xFF5E_789F;
    private static final int DROPDOWN_TEXT_COLOUR = 0xFFFF_FFFF;
    private static final int DROPDOWN_HOVER_TEXT_COLOUR = 0xFFFE_D89F;
    private static final int DROPDOWN_SELECTED_TEXT_COLOUR = 0xFF9E_A8DF;
    private static final int DROPDOWN_ARROW_U = 209;
    private static final int DROPDOWN_ARROW_V = 48;
    private static final int DROPDOWN_ARROW_WIDTH = 7;
    private static final int DROPDOWN_ARROW_HEIGHT = 4;
    private static final int DROPDOWN_ARROW_NORMAL_COLOUR = 0xFFFF_FFFF;
    private static final int DROPDOWN_ARROW_HOVER_COLOUR = 0xFFBE_C8FF;
    private static final int PROPERTY_TIME_TEXT_OFFSET_X = 3;
    private static final int PROPERTY_TIME_TEXT_OFFSET_Y = 2;
    /**
     * Size of the EditBox input area, placed three pixels right and two down from the visible
     * field frame, the same offset renderTimeFieldValue uses for the drawn text.
     */
    private static final int PROPERTY_TIME_FIELD_TEXT_WIDTH = 61;
    private static final int PROPERTY_TIME_FIELD_TEXT_HEIGHT = 8;
    private static final int PROPERTY_CHECKBOX_TEXT_OFFSET = 15;
    /**
     * Checkbox hitboxes cover the 10-pixel box and its label, 72 by 12 pixels starting one pixel
     * above the box; see isInCheckboxHitbox.
     */
    private static final int PROPERTY_CHECKBOX_HITBOX_WIDTH = 72;
    private static final int PROPERTY_CHECKBOX_HITBOX_HEIGHT = 12;
    private static final int CHECKBOX_BACKGROUND_U = 242;
    private static final int CHECKBOX_BACKGROUND_V = 32;
    private static final int CHECKBOX_BACKGROUND_SIZE = 10;
    private static final int CHECKBOX_CHECK_U = 242;
    private static final int CHECKBOX_CHECK_V = 52;
    private static final int CHECKBOX_CHECK_WIDTH = 12;
    private static final int CHECKBOX_CHECK_HEIGHT = 10;
    /**
     * Materials mode radio buttons sit on one row at y 22; each hitbox is 52 pixels wide so it
     * covers the label drawn 12 pixels right of the 8-pixel circle.
     */
    private static final int MATERIALS_RADIO_Y = 22;
    private static final int MATERIALS_CREATE_X = 61;
    private static final int MATERIALS_MODIFY_X = 122;
    private static final int MATERIALS_RADIO_SIZE = 8;
    private static final int MATERIALS_RADIO_HITBOX_WIDTH = 52;
    private static final int MATERIALS_RADIO_TEXT_OFFSET = 12;
    private static final int RADIO_BACKGROUND_U = 200;
    private static final int RADIO_BACKGROUND_V = 62;
    private static final int RADIO_BACKGROUND_SIZE = 8;
    private static final int RADIO_HOVER_U = 200;
    private static final int RADIO_HOVER_V = 54;
    private static final int RADIO_SELECTED_U = 214;
    private static final int RADIO_SELECTED_V = 54;
    private static final int RADIO_SELECTED_SIZE = 6;

    /**
     * Button frames are rows of a 200 by 20 strip in the widgets atlas, one row per state
     * (disabled, normal, hover, pressed), nine-sliced with a 5-pixel border to any size.
     */
    private static final int BUTTON_U = 0;
    private static final int BUTTON_DISABLED_V = 0;
    private static final int BUTTON_NORMAL_V = 20;
    private static final int BUTTON_HOVER_V = 40;
    private static final int BUTTON_HOVER_PRESSED_V = 60;
    private static final int BUTTON_SOURCE_WIDTH = 200;
    private static final int BUTTON_SOURCE_HEIGHT = 20;
    private static final int BUTTON_BORDER = 5;
    private static final int BUTTON_TEXT_COLOUR = 0xFFFF_FFFF;
    private static final int BUTTON_TEXT_HOVER_COLOUR = 0xFFFF_FFA0;
    private static final int BUTTON_TEXT_DISABLED_COLOUR = 0xFFCC_CCCC;

    /**
     * Label rows on the materials tab; in edit mode the single door-to-modify label reuses the top
     * material row.
     */
    private static final int MATERIALS_LABEL_X = 43;
    private static final int FRAME_LABEL_Y = 43;
    private static final int TOP_MATERIAL_LABEL_Y = 69;
    private static final int BOTTOM_MATERIAL_LABEL_Y = 95;
    private static final int DOOR_TO_MODIFY_LABEL_Y = TOP_MATERIAL_LABEL_Y;

    /**
     * Keypad keys are 16 by 14 with a one-pixel gap, so columns step 17 pixels and rows 15 pixels
     * from the keypad origin; the display above spans the 50-pixel group width, three keys plus
     * two gaps.
     */
    private static final int DIGICODE_KEYPAD_BUTTON_WIDTH = 16;
    private static final int DIGICODE_KEYPAD_BUTTON_HEIGHT = 14;
    private static final int DIGICODE_KEYPAD_GAP_X = 1;
    private static final int DIGICODE_KEYPAD_GAP_Y = 1;
    private static final int DIGICODE_GROUP_WIDTH = 50;
    private static final int DIGICODE_GROUP_X = 92;
    private static final int DIGICODE_DISPLAY_X = DIGICODE_GROUP_X;
    private static final int DIGICODE_DISPLAY_Y = 22;
    private static final int DIGICODE_DISPLAY_WIDTH = DIGICODE_GROUP_WIDTH;
    private static final int DIGICODE_DISPLAY_HEIGHT = 15;
    private static final int DIGICODE_DISPLAY_PADDING_X = 1;
    private static final int DIGICODE_DISPLAY_TEXT_Y_OFFSET = 6;
    /**
     * Each code digit owns an 8-pixel slot in the display; a '1' is drawn 3 pixels left of its
     * slot start.
     */
    private static final int DIGICODE_DISPLAY_DIGIT_SLOT_WIDTH = 8;
    private static final int DIGICODE_DISPLAY_DIGIT_ONE_OFFSET_X = -3;
    /**
     * Display colours: a near-black panel, a dim green for the ghost digits behind the code and a
     * bright green for the entered digits.
     */
    private static final int DIGICODE_DISPLAY_BACKGROUND_COLOUR = 0xFF19_1919;
    private static final int DIGICODE_DISPLAY_GHOST_COLOUR = 0xFF00_3300;
    private static final int DIGICODE_DISPLAY_CODE_COLOUR = 0xFF00_CC00;
    /**
     * Maximum code length, enforced in applyDigicodeInput and used to right-align the digits in
     * the six-slot display.
     */
    private static final int DIGICODE_MAX_LENGTH = 6;
    private static final int DIGICODE_KEYPAD_X = DIGICODE_GROUP_X;
    private static final int DIGICODE_KEYPAD_Y = 38;
    /**
     * Drawn in the ghost colour under the entered code so each of the six slots shows an unlit
     * digit; its length matches DIGICODE_MAX_LENGTH.
     */
    private static final String DIGICODE_GHOST_TEXT = "888888";
    /**
     * Keypad layout by row and column; an empty string marks a cell with no key, which
     * renderDigicodeKeypad and clickDigicodeButton both skip, and 'C' clears the code.
     */
    private static final String[][] DIGICODE_BUTTONS = {
        {"1", "2", "3"},
        {"4", "5", "6"},
        {"7", "8", "9"},
        {"C", "0", ""}
    };

    /**
     * Current selections; they start at these defaults, are replaced by applySettings and are read
     * back by collectSettings for each send.
     */
    private DoorFactoryTab activeTab = DoorFactoryTab.PROPERTIES;
    private DoorFactoryMode materialsMode = DoorFactoryMode.CREATE;
    private DoorFactoryMovement selectedMovement = DoorFactoryMovement.ROTATING;
    private DoorFactoryAppearance selectedAppearance = DoorFactoryAppearance.CUSTOM;
    private String selectedExternalAppearanceId = "";
    private DoorFactoryMaterialProfile selectedMaterialProfile = DoorFactoryMaterialProfile.defaults();
    private DoorFactorySound selectedSound = DoorFactorySound.WOOD;
    private MdrRedstoneBehaviour selectedRedstoneBehaviour = MdrRedstoneBehaviour.STANDARD;
    /**
     * The properties dropdown whose option list is open, or null; while set, the next left click
     * is consumed by the list and most hover effects are turned off.
     */
    private @Nullable PropertyDropdown openDropdown = null;
    /**
     * Sound started by the preview button, kept so further clicks are ignored while it plays and
     * so closing the screen can stop it.
     */
    private @Nullable SoundInstance previewSoundInstance = null;
    private boolean doubleDoorSelected = true;
    private boolean proximityDetectionSelected = false;
    /**
     * True between a left press on the create button and the matching release; the action is sent
     * only on a release inside the button.
     */
    private boolean createButtonPressed = false;
    /**
     * Guards sendSettingsSave so the close-time save goes out once even though onClose and removed
     * both call it.
     */
    private boolean closeSettingsSent = false;
    /**
     * Times in ticks mirrored from the two edit boxes; the responders store raw typed numbers and
     * confirmTimeField later clamps them to 1..200 and 0..1200.
     */
    private int openingTimeTicks = 6;
    private int autoCloseTimeTicks = 0;
    /**
     * Entered keypad code; keypad clicks and typed digits append to it up to six characters, while
     * backspace and 'C' shorten or clear it.
     */
    private String digicodeValue = "";
    /**
     * Label of the keypad key currently held down, used to draw it pressed; empty when no key is
     * held.
     */
    private String pressedDigicodeButton = "";
    /**
     * Created in createTimeFields during init, so they are null before that; applySettings and
     * setTimeFieldVisible check for null.
     */
    private EditBox openingTimeField;
    private EditBox autoCloseTimeField;
    /**
     * The time field that last received a click, used only to decide where the blinking caret is
     * drawn; cleared when the fields are confirmed.
     */
    private @Nullable EditBox activeTimeField = null;
    /**
     * Keeps init from reapplying the menu's initial settings when init runs again, so selections
     * made in the screen are not overwritten.
     */
    private boolean initialSettingsApplied = false;
    /**
     * Signature of the item last read from the modify-input slot; refreshModifyInputSettings
     * compares against it so settings are applied only when the item changes. Empty outside edit
     * mode.
     */
    private String lastModifyInputSignature = "";

    /**
     * Passes the fixed panel size to the container base and moves the inventory label into the
     * content column.
     */
    public DoorFactoryScreen(final DoorFactoryMenu menu, final Inventory playerInventory,
            final Component title) {
        super(menu, playerInventory, title, GUI_WIDTH, GUI_HEIGHT);
        this.inventoryLabelX = INVENTORY_LABEL_X;
        this.inventoryLabelY = INVENTORY_LABEL_Y;
    }

    @Override
    protected void init() {
        // The base init computes leftPos and topPos, which the edit boxes are positioned from.
        // Title centring example: a 71-pixel title gives 32 + (171 - 71) / 2 = 82. The time fields
        // are created before the settings are applied so applySettings can write their text.
        super.init();
        this.titleLabelX = PANEL_X + ((PANEL_WIDTH - this.font.width(this.title)) / 2);
        createTimeFields();
        applyInitialSettings();
        updateTabContent();
    }

    /**
     * On each client tick picks up changes to the modify-input slot while the materials mode is
     * edit.
     */
    @Override
    protected void containerTick() {
        super.containerTick();
        refreshModifyInputSettings();
    }

    private void refreshModifyInputSettings() {
        // Outside edit mode the signature is cleared, so switching back to edit reapplies settings
        // from whatever item is then in the slot.
        if (this.materialsMode != DoorFactoryMode.EDIT) {
            this.lastModifyInputSignature = "";
            return;
        }

        // Slot 3 of the menu is read as the door to modify; comparing signatures keeps selections
        // made in the screen from being overwritten on every tick while the same item stays in
        // place.
        ItemStack stack = this.menu.getSlot(3).getItem();
        String signature = DoorFactoryConversions.modifyInputSignature(stack);
        if (signature.equals(this.lastModifyInputSignature)) {
            return;
        }

        // The signature is stored even when the conversion yields nothing, so an item with no
        // readable settings is not retried on later ticks; found settings are applied without
        // changing the active tab.
        this.lastModifyInputSignature = signature;
        DoorFactoryConversions.settingsFromModifyInput(stack)
                .ifPresent(settings -> applySettings(settings, false));
    }

    /**
     * Applies the menu's initial settings once per screen instance, including the saved tab.
     */
    private void applyInitialSettings() {
        if (this.initialSettingsApplied) {
            return;
        }
        this.initialSettingsApplied = true;
        applySettings(this.menu.initialSettings(), true);
    }

    /**
     * Copies each field of settings into the screen's selections, with null falling back to the
     * defaults; only the initial load restores the tab. With proximity detection on the auto-close
     * time is forced to 0, matching collectSettings: a stored 40 ticks loads as 0. The edit boxes
     * are rewritten and their visibility recomputed, because proximity decides whether the
     * auto-close field is active.
     */
    private void applySettings(final DoorFactorySettings settings, final boolean applyUiTab) {
        DoorFactorySettings safeSettings = settings == null ? DoorFactorySettings.defaults() : settings;
        if (applyUiTab) {
            this.activeTab = DoorFactoryTab.fromUiTab(safeSettings.uiTab());
        }
        this.materialsMode = safeSettings.mode();
        this.selectedMovement = safeSettings.movement();
        this.selectedSound = safeSettings.sound();
        this.selectedRedstoneBehaviour = safeSettings.redstoneBehaviour();
        this.selectedAppearance = safeSettings.appearance();
        this.selectedExternalAppearanceId = safeSettings.externalAppearanceId();
        this.selectedMaterialProfile = safeSettings.materialProfile();
        this.openingTimeTicks = safeSettings.openingTimeTicks();
        this.autoCloseTimeTicks = safeSettings.proximityDetection() ? 0 : safeSettings.autoCloseTimeTicks();
        this.doubleDoorSelected = safeSettings.doubleDoor();
        this.proximityDetectionSelected = safeSettings.proximityDetection();
        this.digicodeValue = safeSettings.keycode();
        if (this.openingTimeField != null) {
            this.openingTimeField.setValue(Integer.toString(this.openingTimeTicks));
        }
        if (this.autoCloseTimeField != null) {
            this.autoCloseTimeField.setValue(Integer.toString(this.autoCloseTimeTicks));
        }
        updateTimeFieldVisibility();
    }

    /**
     * Both fields are registered with addWidget, which routes input events to them but does not
     * render them; their text, hover and caret are drawn by renderTimeFieldValue.
     */
    private void createTimeFields() {
        this.openingTimeField = createNumericTimeField(PROPERTY_LEFT_LABEL_X,
                value -> this.openingTimeTicks = value,
                this.openingTimeTicks);
        this.autoCloseTimeField = createNumericTimeField(PROPERTY_RIGHT_LABEL_X,
                value -> this.autoCloseTimeTicks = value,
                this.autoCloseTimeTicks);
        addWidget(this.openingTimeField);
        addWidget(this.autoCloseTimeField);
    }

    /**
     * Builds a borderless edit box over the text area of a time field. Max length 4 caps typed
     * values at 9999, so parsing cannot overflow an int. The responder forwards only non-empty
     * all-digit text, unclamped: typing '0' in the opening field stores 0 ticks until confirmation
     * clamps it to 1. Other text leaves the stored value unchanged. initialValue doubles as the
     * parse fallback.
     */
    private EditBox createNumericTimeField(final int x, final IntConsumer valueConsumer,
            final int initialValue) {
        EditBox field = new EditBox(this.font,
                this.leftPos + x + PROPERTY_TIME_TEXT_OFFSET_X,
                this.topPos + TIME_FIELD_Y + PROPERTY_TIME_TEXT_OFFSET_Y,
                PROPERTY_TIME_FIELD_TEXT_WIDTH,
                PROPERTY_TIME_FIELD_TEXT_HEIGHT,
                Component.empty());
        field.setBordered(false);
        field.setTextColor(FIELD_TEXT_COLOUR);
        field.setCanLoseFocus(true);
        field.setMaxLength(4);
        field.setValue(Integer.toString(initialValue));
        field.setResponder(value -> {
            if (value.isEmpty() || !isDigitsOnly(value)) {
                return;
            }
            valueConsumer.accept(parseInt(value, initialValue));
        });
        return field;
    }

    /**
     * While a dropdown is open the base container is given a pointer 1000 pixels up-left of the
     * panel, so it highlights no slot under the list, while this screen's controls get the real
     * pointer. The dropdown is drawn after the button, keypad and fields so it lies above them,
     * and all tooltips are skipped while it is open.
     */
    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX,
            final int mouseY, final float partialTick) {
        int containerMouseX = this.openDropdown == null ? mouseX : this.leftPos - 1000;
        int containerMouseY = this.openDropdown == null ? mouseY : this.topPos - 1000;
        super.extractRenderState(graphics, containerMouseX, containerMouseY, partialTick);
        renderCreateButton(graphics, mouseX, mouseY);
        renderDigicode(graphics, mouseX, mouseY);
        renderTimeFields(graphics, mouseX, mouseY);
        renderOpenDropdown(graphics, mouseX, mouseY);
        if (this.openDropdown == null) {
            this.extractTooltip(graphics, mouseX, mouseY);
            renderPropertyTooltip(graphics, mouseX, mouseY);
            renderTabTooltip(graphics, mouseX, mouseY);
        }
    }

    /**
     * Draws the base background, then the active tab's full-panel texture at its own size, then
     * the three tab icons; each icon's x comes from the active tab, which puts that tab's own icon
     * two pixels further left.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void extractBackground(final GuiGraphicsExtractor graphics, final int mouseX,
            final int mouseY, final float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                activeTexture(),
                this.leftPos,
                this.topPos,
                0f,
                0f,
                this.imageWidth,
                this.imageHeight,
                this.imageWidth,
                this.imageHeight);
        renderTabIcon(graphics, this.activeTab.propertiesIconX, PROPERTIES_TAB_ICON_Y,
                PROPERTIES_TAB_ICON_U, PROPERTIES_TAB_ICON_V);
        renderTabIcon(graphics, this.activeTab.materialsIconX, MATERIALS_TAB_ICON_Y,
                MATERIALS_TAB_ICON_U, MATERIALS_TAB_ICON_V);
        renderTabIcon(graphics, this.activeTab.digicodeIconX, DIGICODE_TAB_ICON_Y,
                DIGICODE_TAB_ICON_U, DIGICODE_TAB_ICON_V);
    }

    /**
     * Materials picks its texture by mode, so switching the radio button also switches the
     * background.
     */
    private Identifier activeTexture() {
        return switch (this.activeTab) {
            case PROPERTIES -> PROPERTIES_TEXTURE;
            case MATERIALS -> this.materialsMode == DoorFactoryMode.CREATE
                    ? MATERIALS_CREATE_TEXTURE
                    : MATERIALS_MODIFY_TEXTURE;
            case DIGICODE -> DIGICODE_TEXTURE;
        };
    }

    /**
     * Draws a 64-pixel icon at quarter size by scaling the pose, so the target position is divided
     * by the scale to land where intended: with leftPos 100 and x 7, round(107 / 0.25) = 428,
     * which scales back to 107. The push and pop keep the scale from leaking into later drawing.
     */
    @SuppressWarnings("deprecation")
    private void renderTabIcon(final GuiGraphicsExtractor graphics, final int x, final int y,
            final int u, final int v) {
        float scale = (float) TAB_ICON_DRAW_SIZE / (float) TAB_ICON_SOURCE_SIZE;
        graphics.pose().pushMatrix();
        graphics.pose().scale(scale, scale);
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                TAB_ICONS_TEXTURE,
                Math.round((float) (this.leftPos + x) / scale),
                Math.round((float) (this.topPos + y) / scale),
                u,
                v,
                TAB_ICON_SOURCE_SIZE,
                TAB_ICON_SOURCE_SIZE,
                TAB_ICONS_TEXTURE_WIDTH,
                TAB_ICONS_TEXTURE_HEIGHT);
        graphics.pose().popMatrix();
    }

    /**
     * Hover is suppressed while a dropdown is open; the pressed frame shows only while the press
     * is held and the pointer is still over the button.
     */
    private void renderCreateButton(final GuiGraphicsExtractor graphics, final int mouseX,
            final int mouseY) {
        boolean hovered = this.openDropdown == null
                && isInField(mouseX, mouseY, CREATE_BUTTON_X, CREATE_BUTTON_Y,
                CREATE_BUTTON_WIDTH, CREATE_BUTTON_HEIGHT);
        boolean pressed = this.createButtonPressed && hovered;
        drawMalisisButton(graphics, createButtonMessage(), CREATE_BUTTON_X, CREATE_BUTTON_Y,
                CREATE_BUTTON_WIDTH, CREATE_BUTTON_HEIGHT, hovered, pressed, true);
    }

    /**
     * Display and keypad are drawn only on the digicode tab, in screen coordinates.
     */
    private void renderDigicode(final GuiGraphicsExtractor graphics, final int mouseX,
            final int mouseY) {
        if (this.activeTab != DoorFactoryTab.DIGICODE) {
            return;
        }
        renderDigicodeDisplay(graphics);
        renderDigicodeKeypad(graphics, mouseX, mouseY);
    }

    /**
     * Fills the display, draws six ghost digits, then the code over them; the scissor clips both
     * to the display rectangle so no glyph spills outside it.
     */
    @SuppressWarnings("deprecation")
    private void renderDigicodeDisplay(final GuiGraphicsExtractor graphics) {
        int x = this.leftPos + DIGICODE_DISPLAY_X;
        int y = this.topPos + DIGICODE_DISPLAY_Y;
        graphics.fill(x, y, x + DIGICODE_DISPLAY_WIDTH, y + DIGICODE_DISPLAY_HEIGHT,
                DIGICODE_DISPLAY_BACKGROUND_COLOUR);
        Component ghostText = digitalText(DIGICODE_GHOST_TEXT);
        int textX = x + DIGICODE_DISPLAY_PADDING_X;
        int textY = y + DIGICODE_DISPLAY_TEXT_Y_OFFSET;
        graphics.enableScissor(x, y, x + DIGICODE_DISPLAY_WIDTH, y + DIGICODE_DISPLAY_HEIGHT);
        graphics.text(this.font, ghostText, textX, textY,
                DIGICODE_DISPLAY_GHOST_COLOUR, false);
        drawDigicodeValue(graphics, textX, textY);
        graphics.disableScissor();
    }

    /**
     * Right-aligns the code in six 8-pixel slots: firstSlot is 6 minus the length, so code '42'
     * gives firstSlot 4, putting '4' at x + 32 and '2' at x + 40, over the last two ghost digits.
     * A '1' is drawn 3 pixels left of its slot.
     */
    @SuppressWarnings("deprecation")
    private void drawDigicodeValue(final GuiGraphicsExtractor graphics, final int x, final int y) {
        int firstSlot = DIGICODE_MAX_LENGTH - this.digicodeValue.length();
        for (int i = 0; i < this.digicodeValue.length(); i++) {
            String digit = this.digicodeValue.substring(i, i + 1);
            int slot = firstSlot + i;
            int digitX = x + (DIGICODE_DISPLAY_DIGIT_SLOT_WIDTH * slot)
                    + digicodeDigitOffsetX(digit);
            graphics.text(this.font, digitalText(digit), digitX, y,
                    DIGICODE_DISPLAY_CODE_COLOUR, false);
        }
    }

    private static int digicodeDigitOffsetX(final String digit) {
        return "1".equals(digit) ? DIGICODE_DISPLAY_DIGIT_ONE_OFFSET_X : 0;
    }

    /**
     * Wraps text in a style using the digicode font resource, so digits render in that face
     * instead of the default font.
     */
    private static Component digitalText(final String text) {
        return Component.literal(text).withStyle(style ->
                style.withFont(new FontDescription.Resource(DIGICODE_FONT)));
    }

    /**
     * Draws each non-empty keypad cell as a button; a key looks pressed only while its label
     * equals pressedDigicodeButton and the pointer is still over it.
     */
    private void renderDigicodeKeypad(final GuiGraphicsExtractor graphics, final int mouseX,
            final int mouseY) {
        for (int row = 0; row < DIGICODE_BUTTONS.length; row++) {
            for (int column = 0; column < DIGICODE_BUTTONS[row].length; column++) {
                String value = DIGICODE_BUTTONS[row][column];
                if (value.isEmpty()) {
                    continue;
                }
                int x = digicodeButtonX(column);
                int y = digicodeButtonY(row);
                boolean hovered = isInField(mouseX, mouseY, x, y,
                        DIGICODE_KEYPAD_BUTTON_WIDTH, DIGICODE_KEYPAD_BUTTON_HEIGHT);
                boolean pressed = hovered && value.equals(this.pressedDigicodeButton);
                drawMalisisButton(graphics, Component.literal(value), x, y,
                        DIGICODE_KEYPAD_BUTTON_WIDTH, DIGICODE_KEYPAD_BUTTON_HEIGHT,
                        hovered, pressed, true);
            }
        }
    }

    /**
     * Time fields are drawn only on the properties tab; hidden fields are skipped inside
     * renderTimeFieldValue.
     */
    private void renderTimeFields(final GuiGraphicsExtractor graphics, final int mouseX,
            final int mouseY) {
        if (this.activeTab != DoorFactoryTab.PROPERTIES) {
            return;
        }

        renderTimeFieldValue(graphics, this.openingTimeField, PROPERTY_LEFT_LABEL_X, mouseX, mouseY);
        renderTimeFieldValue(graphics, this.autoCloseTimeField, PROPERTY_RIGHT_LABEL_X, mouseX, mouseY);
    }

    /**
     * The hover fill appears only with no dropdown open and the field active, so the auto-close
     * field shows none while proximity detection disables it. Text is drawn embossed, and the
     * caret goes after the last character, not at the edit box's cursor position, blinking only on
     * the field last clicked.
     */
    private void renderTimeFieldValue(final GuiGraphicsExtractor graphics, final EditBox field,
            final int x, final int mouseX, final int mouseY) {
        if (field == null || !field.visible) {
            return;
        }
        if (this.openDropdown == null && field.active
                && isInField(mouseX, mouseY, x, TIME_FIELD_Y,
                        PROPERTY_HALF_FIELD_WIDTH, PROPERTY_FIELD_HEIGHT)) {
            graphics.fill(this.leftPos + x + SELECT_FIELD_BORDER,
                    this.topPos + TIME_FIELD_Y + SELECT_FIELD_BORDER,
                    this.leftPos + x + PROPERTY_HALF_FIELD_WIDTH - SELECT_FIELD_BORDER,
                    this.topPos + TIME_FIELD_Y + PROPERTY_FIELD_HEIGHT - SELECT_FIELD_BORDER,
                    TIME_FIELD_HOVER_COLOUR);
        }

        String value = field.getValue();
        int textX = this.leftPos + x + PROPERTY_TIME_TEXT_OFFSET_X;
        int textY = this.topPos + TIME_FIELD_Y + PROPERTY_TIME_TEXT_OFFSET_Y;
        drawEmbossedText(graphics, value, textX, textY);

        if (field.active && field == this.activeTimeField && shouldShowCaret()) {
            int caretX = textX + this.font.width(value);
            graphics.fill(caretX, textY, caretX + 1, textY + TEXT_FIELD_CARET_HEIGHT,
                    TEXT_FIELD_CARET_COLOUR);
        }
    }

    /**
     * Alternates with wall-clock time: milliseconds divided by 500 being even shows the caret, odd
     * hides it.
     */
    private boolean shouldShowCaret() {
        return (System.currentTimeMillis() / TEXT_FIELD_CARET_BLINK_MS) % 2L == 0L;
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent click, final boolean doubled) {
        double mouseX = click.x();
        double mouseY = click.y();
        // Only the left button is handled here; every other button goes straight to the container.
        if (click.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            // An open list consumes the click wherever it lands: a click on a row selects that
            // option, and any left click closes the list and disarms the create button.
            if (this.activeTab == DoorFactoryTab.PROPERTIES && this.openDropdown != null) {
                int clickedOption = dropdownOptionAt(this.openDropdown, mouseX, mouseY);
                if (clickedOption >= 0) {
                    selectDropdownOption(this.openDropdown, clickedOption);
                }
                this.openDropdown = null;
                this.createButtonPressed = false;
                return true;
            }
            // Switching tabs first confirms pending time field text, so an unconfirmed value is
            // clamped before its field is hidden.
            DoorFactoryTab clickedTab = tabAt(mouseX, mouseY);
            if (clickedTab != null) {
                confirmTimeFields();
                setActiveTab(clickedTab);
                return true;
            }
            // A press only arms the button; the action is sent from mouseReleased.
            if (isInField(mouseX, mouseY, CREATE_BUTTON_X, CREATE_BUTTON_Y,
                    CREATE_BUTTON_WIDTH, CREATE_BUTTON_HEIGHT)) {
                this.createButtonPressed = true;
                return true;
            }
            if (this.activeTab == DoorFactoryTab.DIGICODE && clickDigicodeButton(mouseX, mouseY)) {
                return true;
            }
            // A click inside either time field focuses it; a click anywhere else on this tab first
            // confirms a focused field before the other controls are tested.
            if (this.activeTab == DoorFactoryTab.PROPERTIES) {
                if (focusTimeField(this.openingTimeField, this.autoCloseTimeField,
                        mouseX, mouseY, PROPERTY_LEFT_LABEL_X)) {
                    return true;
                }
                if (focusTimeField(this.autoCloseTimeField, this.openingTimeField,
                        mouseX, mouseY, PROPERTY_RIGHT_LABEL_X)) {
                    return true;
                }
                confirmTimeFieldsIfOutside(mouseX, mouseY);
                if (isInField(mouseX, mouseY, SOUND_PREVIEW_BUTTON_X, SOUND_PREVIEW_BUTTON_Y,
                        SOUND_PREVIEW_BUTTON_SIZE, SOUND_PREVIEW_BUTTON_SIZE)) {
                    playSelectedSoundPreview();
                    return true;
                }
                // No list is open by this point, since the first branch handles each click while
                // one is, so a click on a select field opens its list; any other click on the tab
                // leaves openDropdown null before the checkboxes are tried.
                PropertyDropdown clickedDropdown = dropdownAt(mouseX, mouseY);
                if (clickedDropdown != null) {
                    this.openDropdown = this.openDropdown == clickedDropdown ? null : clickedDropdown;
                    return true;
                }
                this.openDropdown = null;
                if (togglePropertyCheckbox(mouseX, mouseY)) {
                    return true;
                }
            }
            // Mode radio buttons are hit-tested only on the materials tab.
            if (this.activeTab == DoorFactoryTab.MATERIALS) {
                DoorFactoryMode clickedMode = materialsModeAt(mouseX, mouseY);
                if (clickedMode != null) {
                    setMaterialsMode(clickedMode);
                    return true;
                }
            }
        }
        return super.mouseClicked(click, doubled);
    }

    /**
     * Finds the key under the pointer, records it as held for drawing and applies its input at
     * once on press rather than on release.
     */
    private boolean clickDigicodeButton(final double mouseX, final double mouseY) {
        for (int row = 0; row < DIGICODE_BUTTONS.length; row++) {
            for (int column = 0; column < DIGICODE_BUTTONS[row].length; column++) {
                String value = DIGICODE_BUTTONS[row][column];
                if (value.isEmpty()) {
                    continue;
                }
                if (isInField(mouseX, mouseY, digicodeButtonX(column), digicodeButtonY(row),
                        DIGICODE_KEYPAD_BUTTON_WIDTH, DIGICODE_KEYPAD_BUTTON_HEIGHT)) {
                    this.pressedDigicodeButton = value;
                    applyDigicodeInput(value);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 'C' clears the code; a digit is appended only while fewer than six are entered, so a seventh
     * press is ignored. A non-digit label other than 'C' changes nothing.
     */
    private void applyDigicodeInput(final String value) {
        if ("C".equals(value)) {
            this.digicodeValue = "";
            return;
        }
        if (this.digicodeValue.length() < DIGICODE_MAX_LENGTH && isDigitsOnly(value)) {
            this.digicodeValue = this.digicodeValue + value;
        }
    }

    /**
     * Column 2 gives 92 + 2 * 17 = 126 in panel coordinates.
     */
    private static int digicodeButtonX(final int column) {
        return DIGICODE_KEYPAD_X
                + (column * (DIGICODE_KEYPAD_BUTTON_WIDTH + DIGICODE_KEYPAD_GAP_X));
    }

    /**
     * Row 3, the C/0 row, gives 38 + 3 * 15 = 83 in panel coordinates.
     */
    private static int digicodeButtonY(final int row) {
        return DIGICODE_KEYPAD_Y
                + (row * (DIGICODE_KEYPAD_BUTTON_HEIGHT + DIGICODE_KEYPAD_GAP_Y));
    }

    @Override
    public void onClose() {
        stopSoundPreview();
        sendSettingsSave();
        super.onClose();
    }

    @Override
    public void removed() {
        stopSoundPreview();
        sendSettingsSave();
        super.removed();
    }

    /**
     * Sends at most one close-time save per screen instance.
     */
    private void sendSettingsSave() {
        if (this.closeSettingsSent) {
            return;
        }
        this.closeSettingsSent = true;
        sendImmediateSettingsSave();
    }

    /**
     * Confirms the time fields first so clamped values, not raw typed ones, are sent;
     * setMaterialsMode calls this directly, so a mode-change save does not set the close flag.
     */
    private void sendImmediateSettingsSave() {
        confirmTimeFields();
        MdrNetwork.sendDoorFactorySettingsSave(this.menu.containerId, collectSettings());
    }

    @Override
    public boolean mouseReleased(final MouseButtonEvent click) {
        double mouseX = click.x();
        double mouseY = click.y();
        if (click.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            this.pressedDigicodeButton = "";
            if (this.createButtonPressed) {
                boolean clickedCreateButton = this.openDropdown == null && isInField(mouseX, mouseY,
                        CREATE_BUTTON_X, CREATE_BUTTON_Y,
                        CREATE_BUTTON_WIDTH, CREATE_BUTTON_HEIGHT);
                this.createButtonPressed = false;
                if (clickedCreateButton) {
                    handleCreateButtonPressed();
                    return true;
                }
            }
        }
        return super.mouseReleased(click);
    }

    /**
     * Confirms pending time text, then sends the full current settings as a door factory action
     * for this container.
     */
    private void handleCreateButtonPressed() {
        confirmTimeFields();
        MdrNetwork.sendDoorFactoryAction(this.menu.containerId, collectSettings());
    }

    /**
     * Snapshot of all selections in the record's argument order; the auto-close time is sent as 0
     * whenever proximity detection is on, and the active tab's uiTab is included, the value
     * applyInitialSettings reads back from the menu's initial settings.
     */
    private DoorFactorySettings collectSettings() {
        return new DoorFactorySettings(
                this.materialsMode,
                this.selectedMovement,
                this.selectedSound,
                this.selectedRedstoneBehaviour,
                this.openingTimeTicks,
                this.proximityDetectionSelected ? 0 : this.autoCloseTimeTicks,
                this.doubleDoorSelected,
                this.proximityDetectionSelected,
                this.digicodeValue,
                this.selectedAppearance,
                this.selectedMaterialProfile,
                this.activeTab.uiTab,
                this.selectedExternalAppearanceId);
    }

    /**
     * Focuses field when the click lands in its 69 by 12 frame and the field is visible and
     * active; the other field is unfocused so only one receives keys. Returns false with no side
     * effects otherwise.
     */
    private boolean focusTimeField(final EditBox field, final EditBox otherField,
            final double mouseX, final double mouseY, final int x) {
        if (field == null || !field.visible || !field.active) {
            return false;
        }
        if (!isInField(mouseX, mouseY, x, TIME_FIELD_Y,
                PROPERTY_HALF_FIELD_WIDTH, PROPERTY_FIELD_HEIGHT)) {
            return false;
        }

        this.activeTimeField = field;
        field.setFocused(true);
        setFocused(field);
        if (otherField != null) {
            otherField.setFocused(false);
        }
        return true;
    }

    @Override
    public boolean keyPressed(final KeyEvent input) {
        int keyCode = input.key();
        if (this.openDropdown != null && keyCode == GLFW.GLFW_KEY_ESCAPE) {
            this.openDropdown = null;
            return true;
        }
        if (this.activeTab == DoorFactoryTab.PROPERTIES && isTimeFieldFocused()
                && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)) {
            confirmTimeFields();
            return true;
        }
        if (this.activeTab == DoorFactoryTab.DIGICODE && keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            if (!this.digicodeValue.isEmpty()) {
                this.digicodeValue = this.digicodeValue.substring(0, this.digicodeValue.length() - 1);
            }
            return true;
        }
        if (this.activeTab == DoorFactoryTab.PROPERTIES) {
            if (isFocused(this.openingTimeField) && this.openingTimeField.keyPressed(input)) {
                return true;
            }
            if (isFocused(this.autoCloseTimeField) && this.autoCloseTimeField.keyPressed(input)) {
                return true;
            }
        }
        return super.keyPressed(input);
    }

    @Override
    public boolean charTyped(final CharacterEvent input) {
        String codepoint = input.codepointAsString();
        boolean singleCharacter = input.isAllowedChatCharacter() && codepoint.length() == 1;
        if (this.activeTab == DoorFactoryTab.DIGICODE && singleCharacter
                && Character.isDigit(codepoint.charAt(0))) {
            applyDigicodeInput(codepoint);
            return true;
        }
        if (this.activeTab == DoorFactoryTab.PROPERTIES) {
            if (isFocused(this.openingTimeField) && this.openingTimeField.charTyped(input)) {
                return true;
            }
            if (isFocused(this.autoCloseTimeField) && this.autoCloseTimeField.charTyped(input)) {
                return true;
            }
        }
        return super.charTyped(input);
    }

    /**
     * Any open list, armed button or held key is reset so no stale press carries over to the new
     * tab.
     */
    private void setActiveTab(final DoorFactoryTab tab) {
        this.openDropdown = null;
        this.createButtonPressed = false;
        this.pressedDigicodeButton = "";
        this.activeTab = tab;
        updateTabContent();
    }

    /**
     * Enables the menu's material slots only for the visible mode: create slots on the materials
     * tab in create mode, the modify slot on it in edit mode, neither on the other tabs.
     */
    private void updateTabContent() {
        boolean materialsTabActive = this.activeTab == DoorFactoryTab.MATERIALS;
        this.menu.setCreateMaterialSlotsActive(
                materialsTabActive && this.materialsMode == DoorFactoryMode.CREATE);
        this.menu.setModifyMaterialSlotActive(
                materialsTabActive && this.materialsMode == DoorFactoryMode.EDIT);
        updateTimeFieldVisibility();
    }

    /**
     * Both fields are visible only on the properties tab; the auto-close field stays visible but
     * inactive while proximity detection is on.
     */
    private void updateTimeFieldVisibility() {
        boolean propertiesTabActive = this.activeTab == DoorFactoryTab.PROPERTIES;
        setTimeFieldVisible(this.openingTimeField, propertiesTabActive, true);
        setTimeFieldVisible(this.autoCloseTimeField, propertiesTabActive,
                !this.proximityDetectionSelected);
    }

    /**
     * A field that ends up inactive also loses focus, so a hidden or disabled field is not left
     * focused.
     */
    private static void setTimeFieldVisible(final EditBox field, final boolean visible,
            final boolean active) {
        if (field == null) {
            return;
        }
        field.visible = visible;
        field.active = visible && active;
        if (!field.active) {
            field.setFocused(false);
        }
    }

    /**
     * Null is treated as create. Entering create mode resets the appearance, external appearance
     * id and material profile to their defaults, while edit mode reads the modify slot at once; a
     * save is sent only when the mode actually changed, so clicking the already selected radio
     * sends nothing.
     */
    private void setMaterialsMode(final DoorFactoryMode mode) {
        DoorFactoryMode previousMode = this.materialsMode;
        this.materialsMode = mode == null ? DoorFactoryMode.CREATE : mode;
        if (this.materialsMode == DoorFactoryMode.CREATE) {
            this.selectedAppearance = DoorFactoryAppearance.CUSTOM;
            this.selectedExternalAppearanceId = "";
            this.selectedMaterialProfile = DoorFactoryMaterialProfile.defaults();
        }
        updateTabContent();
        this.createButtonPressed = false;
        refreshModifyInputSettings();
        if (this.materialsMode != previousMode) {
            sendImmediateSettingsSave();
        }
    }

    /**
     * Button text follows the materials mode on any tab, since the button is shown on all three.
     */
    private Component createButtonMessage() {
        return Component.translatable(this.materialsMode == DoorFactoryMode.CREATE
                ? "gui.malisisdoorsreborn.door_factory.create_door"
                : "gui.malisisdoorsreborn.door_factory.modify_door");
    }

    /**
     * Confirms a focused field only when the click is outside its own frame, and removes the caret
     * from it; an unfocused field keeps its typed text as it is.
     */
    private void confirmTimeFieldsIfOutside(final double mouseX, final double mouseY) {
        if (isFocused(this.openingTimeField)
                && !isInField(mouseX, mouseY, PROPERTY_LEFT_LABEL_X, TIME_FIELD_Y,
                PROPERTY_HALF_FIELD_WIDTH, PROPERTY_FIELD_HEIGHT)) {
            confirmOpeningTimeField();
            if (this.activeTimeField == this.openingTimeField) {
                this.activeTimeField = null;
            }
        }
        if (isFocused(this.autoCloseTimeField)
                && !isInField(mouseX, mouseY, PROPERTY_RIGHT_LABEL_X, TIME_FIELD_Y,
                PROPERTY_HALF_FIELD_WIDTH, PROPERTY_FIELD_HEIGHT)) {
            confirmAutoCloseTimeField();
            if (this.activeTimeField == this.autoCloseTimeField) {
                this.activeTimeField = null;
            }
        }
    }

    private boolean isTimeFieldFocused() {
        return isFocused(this.openingTimeField) || isFocused(this.autoCloseTimeField);
    }

    /**
     * A field counts as focused only while active, so a disabled auto-close field is ignored even
     * if its focus flag is still set.
     */
    private static boolean isFocused(final @Nullable EditBox field) {
        return field != null && field.active && field.isFocused();
    }

    /**
     * Confirms both fields and removes the caret.
     */
    private void confirmTimeFields() {
        confirmOpeningTimeField();
        confirmAutoCloseTimeField();
        this.activeTimeField = null;
    }

    /**
     * Opening time: empty text gives 6, otherwise the value is clamped to 1..200, so '0' becomes 1
     * and '9999' becomes 200.
     */
    private void confirmOpeningTimeField() {
        this.openingTimeTicks = confirmTimeField(this.openingTimeField, 6, 1, 200);
    }

    /**
     * With proximity detection on, the auto-close time is pinned to 0 whatever the text says;
     * otherwise empty gives 0 and values clamp to 0..1200.
     */
    private void confirmAutoCloseTimeField() {
        if (this.proximityDetectionSelected) {
            this.autoCloseTimeTicks = 0;
            if (this.autoCloseTimeField != null) {
                this.autoCloseTimeField.setValue("0");
                this.autoCloseTimeField.setFocused(false);
            }
            return;
        }
        this.autoCloseTimeTicks = confirmTimeField(this.autoCloseTimeField, 0, 0, 1200);
    }

    /**
     * Missing field or empty text yields the default unclamped; other text is parsed with the
     * default as fallback, then clamped, so '12a' fails to parse and gives the default while '-5'
     * parses and clamps to the minimum. The resulting number is written back to the field and the
     * field unfocused.
     */
    private static int confirmTimeField(final @Nullable EditBox field, final int defaultValue,
            final int minValue, final int maxValue) {
        int value = field == null || field.getValue().isEmpty()
                ? defaultValue
                : clamp(parseInt(field.getValue(), defaultValue), minValue, maxValue);
        if (field != null) {
            field.setValue(Integer.toString(value));
            field.setFocused(false);
        }
        return value;
    }

    /**
     * Returns true for the empty string, so callers that need a value check isEmpty first;
     * Character.isDigit also accepts non-ASCII digits.
     */
    private static boolean isDigitsOnly(final String value) {
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns fallback instead of throwing when the text is not a valid int.
     */
    private static int parseInt(final String value, final int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (final NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Caps at the maximum, then raises to the minimum: 1500 with range 0..1200 gives 1200, and -3
     * gives 0.
     */
    private static int clamp(final int value, final int minValue, final int maxValue) {
        return Math.max(minValue, Math.min(maxValue, value));
    }

    /**
     * Draws the open list just below its field; nextStratum starts a new layer so the list covers
     * what was drawn before it. The frame is the select frame nine-sliced to the list size, 12n +
     * 2 high, so three options give 38 pixels. Row hover uses the real pointer in screen
     * coordinates.
     */
    @SuppressWarnings("deprecation")
    private void renderOpenDropdown(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY) {
        if (this.activeTab != DoorFactoryTab.PROPERTIES || this.openDropdown == null) {
            return;
        }

        int x = this.leftPos + SELECT_X;
        int y = this.topPos + this.openDropdown.fieldY + PROPERTY_FIELD_HEIGHT;
        int width = dropdownWidth(this.openDropdown);
        int height = (DROPDOWN_ROW_HEIGHT * dropdownOptionCount(this.openDropdown))
                + (DROPDOWN_PADDING * 2);
        graphics.nextStratum();
        drawSlicedWidget(graphics, x, y, width, height,
                SELECT_FIELD_U, SELECT_FIELD_V, SELECT_FIELD_WIDTH, SELECT_FIELD_HEIGHT,
                SELECT_FIELD_BORDER);

        for (int i = 0; i < dropdownOptionCount(this.openDropdown); i++) {
            int rowY = y + DROPDOWN_PADDING + (i * DROPDOWN_ROW_HEIGHT);
            boolean hovered = isInDropdownRow(mouseX, mouseY, x + DROPDOWN_PADDING,
                    rowY, width - (DROPDOWN_PADDING * 2));
            if (hovered) {
                graphics.fill(x + DROPDOWN_PADDING, rowY,
                        x + width - DROPDOWN_PADDING, rowY + DROPDOWN_ROW_HEIGHT,
                        DROPDOWN_HOVER_BACKGROUND_COLOUR);
            }
            graphics.text(this.font, dropdownOptionName(this.openDropdown, i),
                    x + DROPDOWN_TEXT_OFFSET_X,
                    rowY + DROPDOWN_TEXT_OFFSET_Y,
                    dropdownOptionTextColour(this.openDropdown, i, hovered), true);
        }
    }

    /**
     * Takes the wider of the field width and each option's text width plus 8, so long option names
     * widen the list past its field.
     */
    private int dropdownWidth(final PropertyDropdown dropdown) {
        int width = selectWidth(dropdown);
        for (int i = 0; i < dropdownOptionCount(dropdown); i++) {
            width = Math.max(width, this.font.width(dropdownOptionName(dropdown, i)) + 8);
        }
        return width;
    }

    private static int selectWidth(final PropertyDropdown dropdown) {
        return dropdown == PropertyDropdown.SOUND ? SOUND_SELECT_WIDTH : SELECT_WIDTH;
    }

    /**
     * The selected option keeps its own colour even when hovered.
     */
    private int dropdownOptionTextColour(final PropertyDropdown dropdown, final int index,
            final boolean hovered) {
        if (isDropdownOptionSelected(dropdown, index)) {
            return DROPDOWN_SELECTED_TEXT_COLOUR;
        }
        return hovered ? DROPDOWN_HOVER_TEXT_COLOUR : DROPDOWN_TEXT_COLOUR;
    }

    /**
     * Hit-tests the three select fields in panel coordinates; the fields at y 28, 54 and 80 are 12
     * high and do not overlap, so the test order does not change the result.
     */
    private @Nullable PropertyDropdown dropdownAt(final double mouseX, final double mouseY) {
        for (PropertyDropdown dropdown : PropertyDropdown.values()) {
            if (isInField(mouseX, mouseY, SELECT_X, dropdown.fieldY,
                    selectWidth(dropdown), PROPERTY_FIELD_HEIGHT)) {
                return dropdown;
            }
        }
        return null;
    }

    /**
     * Maps a click to a row index with the same geometry as renderOpenDropdown: the row is localY
     * / 12 from the top of the first row, so 30 pixels below it gives row 2. Clicks left or right
     * of the rows, above them or below the last row give -1.
     */
    private int dropdownOptionAt(final PropertyDropdown dropdown, final double mouseX,
            final double mouseY) {
        int x = this.leftPos + SELECT_X;
        int y = this.topPos + dropdown.fieldY + PROPERTY_FIELD_HEIGHT + DROPDOWN_PADDING;
        int width = dropdownWidth(dropdown);
        int localY = (int) mouseY - y;
        if (mouseX < x + DROPDOWN_PADDING || mouseX >= x + width - DROPDOWN_PADDING
                || localY < 0) {
            return -1;
        }

        int index = localY / DROPDOWN_ROW_HEIGHT;
        return index < dropdownOptionCount(dropdown) ? index : -1;
    }

    /**
     * Option counts and order come from each enum's values(), so the list order is the enum
     * declaration order.
     */
    private int dropdownOptionCount(final PropertyDropdown dropdown) {
        return switch (dropdown) {
            case MOVEMENT -> DoorFactoryMovement.values().length;
            case SOUND -> DoorFactorySound.values().length;
            case REDSTONE -> MdrRedstoneBehaviour.values().length;
        };
    }

    private Component dropdownOptionName(final PropertyDropdown dropdown, final int index) {
        return switch (dropdown) {
            case MOVEMENT -> DoorFactoryMovement.values()[index].displayName();
            case SOUND -> DoorFactorySound.values()[index].displayName();
            case REDSTONE -> redstoneDisplayName(MdrRedstoneBehaviour.values()[index]);
        };
    }

    private boolean isDropdownOptionSelected(final PropertyDropdown dropdown, final int index) {
        return switch (dropdown) {
            case MOVEMENT -> this.selectedMovement == DoorFactoryMovement.values()[index];
            case SOUND -> this.selectedSound == DoorFactorySound.values()[index];
            case REDSTONE -> this.selectedRedstoneBehaviour == MdrRedstoneBehaviour.values()[index];
        };
    }

    /**
     * index comes from dropdownOptionAt, which returns only indices below the option count.
     */
    private void selectDropdownOption(final PropertyDropdown dropdown, final int index) {
        switch (dropdown) {
            case MOVEMENT -> this.selectedMovement = DoorFactoryMovement.values()[index];
            case SOUND -> this.selectedSound = DoorFactorySound.values()[index];
            case REDSTONE -> this.selectedRedstoneBehaviour = MdrRedstoneBehaviour.values()[index];
        }
    }

    /**
     * Takes screen coordinates, unlike isInField; the right and bottom edges are exclusive.
     */
    private static boolean isInDropdownRow(final int mouseX, final int mouseY, final int x,
            final int y, final int width) {
        return mouseX >= x && mouseX < x + width
                && mouseY >= y && mouseY < y + DROPDOWN_ROW_HEIGHT;
    }

    /**
     * Converts the pointer to panel coordinates by truncating to int and subtracting the panel
     * origin, so x 150.7 with leftPos 100 gives 50; the right and bottom edges are exclusive.
     */
    private boolean isInField(final double mouseX, final double mouseY, final int x,
            final int y, final int width, final int height) {
        int localX = (int) mouseX - this.leftPos;
        int localY = (int) mouseY - this.topPos;
        return localX >= x && localX < x + width
                && localY >= y && localY < y + height;
    }

    /**
     * The left checkbox toggles double door. Turning proximity detection on zeroes the auto-close
     * time and its text and unfocuses the field, then visibility is refreshed so the field becomes
     * inactive; turning it off reactivates the field but leaves 0 in it.
     */
    private boolean togglePropertyCheckbox(final double mouseX, final double mouseY) {
        int localX = (int) mouseX - this.leftPos;
        int localY = (int) mouseY - this.topPos;
        if (isInCheckboxHitbox(localX, localY, PROPERTY_LEFT_LABEL_X, CHECKBOX_Y)) {
            this.doubleDoorSelected = !this.doubleDoorSelected;
            return true;
        }
        if (isInCheckboxHitbox(localX, localY, PROPERTY_RIGHT_LABEL_X, CHECKBOX_Y)) {
            this.proximityDetectionSelected = !this.proximityDetectionSelected;
            if (this.proximityDetectionSelected) {
                this.autoCloseTimeTicks = 0;
                if (this.autoCloseTimeField != null) {
                    this.autoCloseTimeField.setValue("0");
                    this.autoCloseTimeField.setFocused(false);
                }
            }
            updateTimeFieldVisibility();
            return true;
        }
        return false;
    }

    /**
     * The hitbox starts one pixel above the box and spans 72 across and 13 rows down, so for row y
     * 122 it covers local y 121 to 133.
     */
    private static boolean isInCheckboxHitbox(final int localX, final int localY, final int x,
            final int y) {
        return localX >= x && localX < x + PROPERTY_CHECKBOX_HITBOX_WIDTH
                && localY >= y - 1 && localY < y + PROPERTY_CHECKBOX_HITBOX_HEIGHT;
    }

    /**
     * Create and modify radios are tested left to right; null when neither is hit.
     */
    private @Nullable DoorFactoryMode materialsModeAt(final double mouseX, final double mouseY) {
        int localX = (int) mouseX - this.leftPos;
        int localY = (int) mouseY - this.topPos;
        if (isInRadioHitbox(localX, localY, MATERIALS_CREATE_X, MATERIALS_RADIO_Y)) {
            return DoorFactoryMode.CREATE;
        }
        if (isInRadioHitbox(localX, localY, MATERIALS_MODIFY_X, MATERIALS_RADIO_Y)) {
            return DoorFactoryMode.EDIT;
        }
        return null;
    }

    /**
     * The hitbox is 52 wide and runs from 2 above the 8-pixel circle to 4 below it, so for y 22 it
     * covers local y 20 to 33.
     */
    private static boolean isInRadioHitbox(final int localX, final int localY, final int x,
            final int y) {
        return localX >= x && localX < x + MATERIALS_RADIO_HITBOX_WIDTH
                && localY >= y - 2 && localY < y + RADIO_BACKGROUND_SIZE + 4;
    }

    /**
     * Tabs are tested top to bottom in the left 32-pixel column; null outside it.
     */
    private @Nullable DoorFactoryTab tabAt(final double mouseX, final double mouseY) {
        int localX = (int) mouseX - this.leftPos;
        int localY = (int) mouseY - this.topPos;
        if (isInTabHitbox(localX, localY, PROPERTIES_TAB_HITBOX_Y)) {
            return DoorFactoryTab.PROPERTIES;
        }
        if (isInTabHitbox(localX, localY, MATERIALS_TAB_HITBOX_Y)) {
            return DoorFactoryTab.MATERIALS;
        }
        if (isInTabHitbox(localX, localY, DIGICODE_TAB_HITBOX_Y)) {
            return DoorFactoryTab.DIGICODE;
        }
        return null;
    }

    private static boolean isInTabHitbox(final int localX, final int localY, final int tabY) {
        return localX >= TAB_HITBOX_X && localX < TAB_HITBOX_X + TAB_HITBOX_WIDTH
                && localY >= tabY && localY < tabY + TAB_HITBOX_HEIGHT;
    }

    /**
     * Property tooltips show only on the properties tab with no list open.
     */
    private void renderPropertyTooltip(final GuiGraphicsExtractor graphics, final int mouseX,
            final int mouseY) {
        if (this.activeTab != DoorFactoryTab.PROPERTIES || this.openDropdown != null) {
            return;
        }
        Component tooltip = propertyTooltipAt(mouseX, mouseY);
        if (tooltip != null) {
            extractSingleLineTooltip(graphics, tooltip, mouseX, mouseY);
        }
    }

    /**
     * Wraps one component as a single tooltip line and draws it near the pointer with the default
     * positioner.
     */
    private void extractSingleLineTooltip(final GuiGraphicsExtractor graphics, final Component text,
            final int mouseX, final int mouseY) {
        List<ClientTooltipComponent> tooltip = List.of(
                ClientTooltipComponent.create(text.getVisualOrderText()));
        graphics.tooltip(this.font, tooltip, mouseX, mouseY, DefaultTooltipPositioner.INSTANCE,
                null, false);
    }

    /**
     * Checked in order: preview button, then the two time columns, each a 26-pixel band from the
     * label at y 96 down through the field, then the two checkboxes. The auto-close tooltip is
     * skipped while proximity detection disables that field. Returns null when nothing matches.
     */
    private @Nullable Component propertyTooltipAt(final double mouseX, final double mouseY) {
        if (isInField(mouseX, mouseY, SOUND_PREVIEW_BUTTON_X, SOUND_PREVIEW_BUTTON_Y,
                SOUND_PREVIEW_BUTTON_SIZE, SOUND_PREVIEW_BUTTON_SIZE)) {
            return Component.translatable("gui.malisisdoorsreborn.door_factory.preview_sound");
        }
        if (isInField(mouseX, mouseY, PROPERTY_LEFT_LABEL_X, TIME_LABEL_Y,
                PROPERTY_HALF_FIELD_WIDTH, 26)) {
            return Component.translatable("gui.malisisdoorsreborn.door_factory.opening_time.tooltip");
        }
        if (!this.proximityDetectionSelected
                && isInField(mouseX, mouseY, PROPERTY_RIGHT_LABEL_X, TIME_LABEL_Y,
                        PROPERTY_HALF_FIELD_WIDTH, 26)) {
            return Component.translatable("gui.malisisdoorsreborn.door_factory.auto_close_time.tooltip");
        }
        if (isInField(mouseX, mouseY, PROPERTY_LEFT_LABEL_X, CHECKBOX_Y - 1,
                PROPERTY_CHECKBOX_HITBOX_WIDTH, PROPERTY_CHECKBOX_HITBOX_HEIGHT)) {
            return Component.translatable("gui.malisisdoorsreborn.door_factory.double_door.tooltip");
        }
        if (isInField(mouseX, mouseY, PROPERTY_RIGHT_LABEL_X, CHECKBOX_Y - 1,
                PROPERTY_CHECKBOX_HITBOX_WIDTH, PROPERTY_CHECKBOX_HITBOX_HEIGHT)) {
            return Component.translatable(
                    "gui.malisisdoorsreborn.door_factory.proximity_detection.tooltip");
        }
        return null;
    }

    /**
     * Tab tooltips show on every tab, using the same hitboxes as clicks.
     */
    private void renderTabTooltip(final GuiGraphicsExtractor graphics, final int mouseX,
            final int mouseY) {
        DoorFactoryTab hoveredTab = tabAt(mouseX, mouseY);
        if (hoveredTab != null) {
            extractSingleLineTooltip(graphics, hoveredTab.tooltip(), mouseX, mouseY);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void extractLabels(final GuiGraphicsExtractor graphics, final int mouseX,
            final int mouseY) {
        graphics.text(this.font, this.title, this.titleLabelX, this.titleLabelY, LABEL_COLOUR, false);
        graphics.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY,
                LABEL_COLOUR, false);
        switch (this.activeTab) {
            case PROPERTIES -> renderPropertiesLabels(graphics, mouseX, mouseY);
            case MATERIALS -> renderMaterialsLabels(graphics, mouseX, mouseY);
            case DIGICODE -> renderDigicodeLabels();
        }
    }

    @SuppressWarnings("deprecation")
    private void renderPropertiesLabels(final GuiGraphicsExtractor graphics, final int mouseX,
            final int mouseY) {
        drawSelectField(graphics, Component.translatable("gui.malisisdoorsreborn.door_factory.movement"),
                this.selectedMovement.displayName(), PropertyDropdown.MOVEMENT, mouseX, mouseY);
        drawSelectField(graphics, Component.translatable("gui.malisisdoorsreborn.door_factory.sound"),
                this.selectedSound.displayName(), PropertyDropdown.SOUND, mouseX, mouseY);
        if (this.openDropdown == null) {
            drawSoundPreviewButton(graphics, mouseX, mouseY);
        }
        drawSelectField(graphics,
                Component.translatable("gui.malisisdoorsreborn.door_factory.redstone_behaviour"),
                redstoneDisplayName(this.selectedRedstoneBehaviour), PropertyDropdown.REDSTONE,
                mouseX, mouseY);

        graphics.text(this.font, Component.translatable("gui.malisisdoorsreborn.door_factory.opening_time"),
                PROPERTY_LEFT_LABEL_X, TIME_LABEL_Y, SECTION_LABEL_COLOUR, false);
        graphics.text(this.font, Component.translatable("gui.malisisdoorsreborn.door_factory.auto_close_time"),
                PROPERTY_RIGHT_LABEL_X, TIME_LABEL_Y, SECTION_LABEL_COLOUR, false);
        drawCheckbox(graphics, mouseX, mouseY, PROPERTY_LEFT_LABEL_X, CHECKBOX_Y,
                Component.translatable("gui.malisisdoorsreborn.door_factory.double_door"),
                this.doubleDoorSelected);
        drawCheckbox(graphics, mouseX, mouseY, PROPERTY_RIGHT_LABEL_X, CHECKBOX_Y,
                Component.translatable("gui.malisisdoorsreborn.door_factory.proximity_detection"),
                this.proximityDetectionSelected);
    }

    /**
     * A field is highlighted while its own list is open or, with none open, while the pointer is
     * over it. The value is drawn embossed and the arrow sits three pixels in from the field's
     * right edge: for the 149-wide field, 43 + 149 - 7 - 3 = 182.
     */
    private void drawSelectField(final GuiGraphicsExtractor graphics, final Component label,
            final Component value, final PropertyDropdown dropdown, final int mouseX,
            final int mouseY) {
        int fieldWidth = selectWidth(dropdown);
        boolean highlighted = this.openDropdown == dropdown
                || this.openDropdown == null
                && isInField(mouseX, mouseY, SELECT_X, dropdown.fieldY, fieldWidth,
                        PROPERTY_FIELD_HEIGHT);
        graphics.text(this.font, label, PROPERTY_LEFT_LABEL_X, dropdown.labelY,
                SECTION_LABEL_COLOUR, false);
        if (highlighted) {
            graphics.fill(
                    PROPERTY_LEFT_LABEL_X + SELECT_FIELD_BORDER,
                    dropdown.fieldY + SELECT_FIELD_BORDER,
                    PROPERTY_LEFT_LABEL_X + fieldWidth,
                    dropdown.fieldY + PROPERTY_FIELD_HEIGHT - SELECT_FIELD_BORDER,
                    SELECT_HOVER_COLOUR);
        }
        drawEmbossedText(graphics, value,
                PROPERTY_LEFT_LABEL_X + SELECT_TEXT_OFFSET_X,
                dropdown.fieldY + SELECT_TEXT_OFFSET_Y);
        drawDropdownArrow(graphics,
                SELECT_X + fieldWidth - DROPDOWN_ARROW_WIDTH - SELECT_ARROW_RIGHT_INSET,
                dropdown.fieldY + SELECT_ARROW_OFFSET_Y, highlighted);
    }

    @SuppressWarnings("deprecation")
    private void drawSoundPreviewButton(final GuiGraphicsExtractor graphics, final int mouseX,
            final int mouseY) {
        boolean hovered = !isSoundPreviewActive() && this.openDropdown == null
                && isInField(mouseX, mouseY, SOUND_PREVIEW_BUTTON_X, SOUND_PREVIEW_BUTTON_Y,
                SOUND_PREVIEW_BUTTON_SIZE, SOUND_PREVIEW_BUTTON_SIZE);
        drawSlicedWidget(graphics, SOUND_PREVIEW_BUTTON_X, SOUND_PREVIEW_BUTTON_Y,
                SOUND_PREVIEW_BUTTON_SIZE, SOUND_PREVIEW_BUTTON_SIZE,
                BUTTON_U, hovered ? BUTTON_HOVER_V : BUTTON_NORMAL_V,
                BUTTON_SOURCE_WIDTH, BUTTON_SOURCE_HEIGHT, BUTTON_BORDER);
        float iconScale = (float) SOUND_PREVIEW_ICON_DRAW_SIZE
                / (float) SOUND_PREVIEW_ICON_SOURCE_SIZE;
        graphics.pose().pushMatrix();
        graphics.pose().scale(iconScale, iconScale);
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                WIDGETS_TEXTURE,
                Math.round((float) (SOUND_PREVIEW_BUTTON_X + SOUND_PREVIEW_ICON_INSET) / iconScale),
                Math.round((float) (SOUND_PREVIEW_BUTTON_Y + SOUND_PREVIEW_ICON_INSET) / iconScale),
                hovered ? SOUND_PREVIEW_ICON_HOVER_U : SOUND_PREVIEW_ICON_NORMAL_U,
                SOUND_PREVIEW_ICON_V,
                SOUND_PREVIEW_ICON_SOURCE_SIZE,
                SOUND_PREVIEW_ICON_SOURCE_SIZE,
                WIDGETS_TEXTURE_WIDTH,
                WIDGETS_TEXTURE_HEIGHT);
        graphics.pose().popMatrix();
    }

    /**
     * Ignores the click while the previous preview is active; otherwise forgets any finished
     * instance and plays the selected sound as a UI sound, unless the selection has no preview
     * sound.
     */
    private void playSelectedSoundPreview() {
        if (isSoundPreviewActive()) {
            return;
        }
        this.previewSoundInstance = null;

        SoundEvent sound = previewSound(this.selectedSound);
        if (sound == null) {
            return;
        }

        this.previewSoundInstance = SimpleSoundInstance.forUI(sound, 1.0F, 1.0F);
        Minecraft.getInstance().getSoundManager().play(this.previewSoundInstance);
    }

    /**
     * True only while the sound manager still reports the stored instance as active.
     */
    private boolean isSoundPreviewActive() {
        return this.previewSoundInstance != null
                && Minecraft.getInstance().getSoundManager().isActive(this.previewSoundInstance);
    }

    /**
     * Stops a preview and forgets it; nothing happens when none was started.
     */
    private void stopSoundPreview() {
        if (this.previewSoundInstance == null) {
            return;
        }
        Minecraft.getInstance().getSoundManager().stop(this.previewSoundInstance);
        this.previewSoundInstance = null;
    }

    /**
     * Maps each sound choice to the event used for its preview, vanilla door sounds for wood and
     * iron and the registered mod sounds for the rest; SILENT returns null so no preview plays.
     */
    private static @Nullable SoundEvent previewSound(final DoorFactorySound sound) {
        return switch (sound) {
            case WOOD -> SoundEvents.WOODEN_DOOR_OPEN;
            case IRON -> SoundEvents.IRON_DOOR_OPEN;
            case PNEUMATIC -> MdrSounds.PNEUMATIC_DOOR.get();
            case BLAST -> MdrSounds.BLAST_DOOR.get();
            case SLIDING -> MdrSounds.SLIDING_DOOR.get();
            case JAIL -> MdrSounds.JAIL_DOOR.get();
            case SHOJI -> MdrSounds.SHOJI_DOOR.get();
            case CURTAIN -> MdrSounds.CURTAIN.get();
            case RUSTY -> MdrSounds.RUSTY_DOOR_OPENING.get();
            case GARAGE -> MdrSounds.GARAGE_DOOR.get();
            case BOSTWICK_GATE -> MdrSounds.BOSTWICK_GATE.get();
            case CREAKING -> MdrSounds.CREAKING_DOOR.get();
            case SEALED -> MdrSounds.SEALED.get();
            case SILENT -> null;
        };
    }

    @SuppressWarnings("deprecation")
    private void drawDropdownArrow(final GuiGraphicsExtractor graphics, final int x, final int y,
            final boolean highlighted) {
        int colour = highlighted ? DROPDOWN_ARROW_HOVER_COLOUR : DROPDOWN_ARROW_NORMAL_COLOUR;
        graphics.blit(RenderPipelines.GUI_TEXTURED, WIDGETS_TEXTURE, x, y,
                DROPDOWN_ARROW_U, DROPDOWN_ARROW_V,
                DROPDOWN_ARROW_WIDTH, DROPDOWN_ARROW_HEIGHT,
                WIDGETS_TEXTURE_WIDTH, WIDGETS_TEXTURE_HEIGHT, colour);
    }

    @SuppressWarnings("deprecation")
    private void drawMalisisButton(final GuiGraphicsExtractor graphics, final Component message,
            final int x, final int y, final int width, final int height, final boolean hovered,
            final boolean pressed, final boolean active) {
        int sourceV = !active ? BUTTON_DISABLED_V
                : pressed ? BUTTON_HOVER_PRESSED_V
                : hovered ? BUTTON_HOVER_V : BUTTON_NORMAL_V;
        drawSlicedWidget(graphics, this.leftPos + x, this.topPos + y, width, height,
                BUTTON_U, sourceV, BUTTON_SOURCE_WIDTH, BUTTON_SOURCE_HEIGHT, BUTTON_BORDER);
        int textColour = !active ? BUTTON_TEXT_DISABLED_COLOUR
                : hovered ? BUTTON_TEXT_HOVER_COLOUR : BUTTON_TEXT_COLOUR;
        int textOffset = pressed ? 1 : 0;
        int textX = this.leftPos + x + ((width - this.font.width(message)) / 2) + textOffset;
        int textY = this.topPos + y + ((height - 8) / 2) + textOffset;
        graphics.text(this.font, message, textX, textY, textColour, true);
    }

    @SuppressWarnings("deprecation")
    private void drawEmbossedText(final GuiGraphicsExtractor graphics, final Component text,
            final int x, final int y) {
        graphics.text(this.font, text,
                x + EMBOSSED_TEXT_SHADOW_OFFSET_X, y + EMBOSSED_TEXT_SHADOW_OFFSET_Y,
                EMBOSSED_TEXT_SHADOW_COLOUR, false);
        graphics.text(this.font, text, x, y, EMBOSSED_TEXT_HIGHLIGHT_COLOUR, false);
    }

    @SuppressWarnings("deprecation")
    private void drawEmbossedText(final GuiGraphicsExtractor graphics, final String text,
            final int x, final int y) {
        graphics.text(this.font, text,
                x + EMBOSSED_TEXT_SHADOW_OFFSET_X, y + EMBOSSED_TEXT_SHADOW_OFFSET_Y,
                EMBOSSED_TEXT_SHADOW_COLOUR, false);
        graphics.text(this.font, text, x, y, EMBOSSED_TEXT_HIGHLIGHT_COLOUR, false);
    }

    /**
     * Hover uses the same hitbox as clicks and is off while a list is open. The 12-pixel check
     * mark is drawn one pixel left of the 10-pixel box, so it overhangs the box by one pixel on
     * each side.
     */
    private void drawCheckbox(final GuiGraphicsExtractor graphics, final int mouseX,
            final int mouseY, final int x, final int y, final Component label,
            final boolean checked) {
        int localX = mouseX - this.leftPos;
        int localY = mouseY - this.topPos;
        boolean hovered = this.openDropdown == null
                && isInCheckboxHitbox(localX, localY, x, y);
        graphics.blit(RenderPipelines.GUI_TEXTURED, WIDGETS_TEXTURE, x, y,
                CHECKBOX_BACKGROUND_U, CHECKBOX_BACKGROUND_V,
                CHECKBOX_BACKGROUND_SIZE, CHECKBOX_BACKGROUND_SIZE,
                WIDGETS_TEXTURE_WIDTH, WIDGETS_TEXTURE_HEIGHT);
        if (hovered) {
            graphics.fill(x + SELECT_FIELD_BORDER, y + SELECT_FIELD_BORDER,
                    x + CHECKBOX_BACKGROUND_SIZE - SELECT_FIELD_BORDER,
                    y + CHECKBOX_BACKGROUND_SIZE - SELECT_FIELD_BORDER,
                    SELECT_HOVER_COLOUR);
        }
        if (checked) {
            graphics.blit(RenderPipelines.GUI_TEXTURED, WIDGETS_TEXTURE, x - SELECT_FIELD_BORDER, y,
                    CHECKBOX_CHECK_U, CHECKBOX_CHECK_V,
                    CHECKBOX_CHECK_WIDTH, CHECKBOX_CHECK_HEIGHT,
                    WIDGETS_TEXTURE_WIDTH, WIDGETS_TEXTURE_HEIGHT);
        }
        graphics.text(this.font, label, x + PROPERTY_CHECKBOX_TEXT_OFFSET, y + SELECT_FIELD_BORDER,
                SECTION_LABEL_COLOUR, false);
    }

    /**
     * Nine-slice drawing: four fixed corners, four edges stretched along one axis and the centre
     * stretched both ways. The 74 by 18 create button with border 5 stretches the 190 by 10 source
     * centre into 64 by 8. Width and height need to be at least twice the border for the centre to
     * be non-negative.
     */
    private void drawSlicedWidget(final GuiGraphicsExtractor graphics, final int x, final int y,
            final int width, final int height, final int u, final int v,
            final int sourceWidth, final int sourceHeight, final int border) {
        int centreSourceWidth = sourceWidth - (border * 2);
        int centreSourceHeight = sourceHeight - (border * 2);
        int centreWidth = width - (border * 2);
        int centreHeight = height - (border * 2);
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
     * Blits a sourceWidth by sourceHeight rectangle from the widgets atlas, scaled into width by
     * height.
     */
    private void drawWidgetPart(final GuiGraphicsExtractor graphics, final int x, final int y,
            final int width, final int height, final int u, final int v,
            final int sourceWidth, final int sourceHeight) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, WIDGETS_TEXTURE, x, y,
                u, v, width, height, sourceWidth, sourceHeight,
                WIDGETS_TEXTURE_WIDTH, WIDGETS_TEXTURE_HEIGHT);
    }

    /**
     * Builds the translation key from the lower-cased constant name, so STANDARD gives the key
     * ending in 'redstone.standard'.
     */
    private static Component redstoneDisplayName(final MdrRedstoneBehaviour behaviour) {
        return Component.translatable(
                "gui.malisisdoorsreborn.door_factory.redstone." + behaviour.name().toLowerCase());
    }

    /**
     * Both radios are always drawn; create mode labels the frame, top and bottom material rows,
     * edit mode only the door-to-modify row.
     */
    private void renderMaterialsLabels(final GuiGraphicsExtractor graphics, final int mouseX,
            final int mouseY) {
        drawRadioButton(graphics, mouseX, mouseY, MATERIALS_CREATE_X, MATERIALS_RADIO_Y,
                Component.translatable("gui.malisisdoorsreborn.door_factory.mode.create"),
                this.materialsMode == DoorFactoryMode.CREATE);
        drawRadioButton(graphics, mouseX, mouseY, MATERIALS_MODIFY_X, MATERIALS_RADIO_Y,
                Component.translatable("gui.malisisdoorsreborn.door_factory.mode.modify"),
                this.materialsMode == DoorFactoryMode.EDIT);

        if (this.materialsMode == DoorFactoryMode.CREATE) {
            graphics.text(this.font,
                    Component.translatable("gui.malisisdoorsreborn.door_factory.frame_type"),
                    MATERIALS_LABEL_X, FRAME_LABEL_Y, SECTION_LABEL_COLOUR, false);
            graphics.text(this.font,
                    Component.translatable("gui.malisisdoorsreborn.door_factory.top_block_material"),
                    MATERIALS_LABEL_X, TOP_MATERIAL_LABEL_Y, SECTION_LABEL_COLOUR, false);
            graphics.text(this.font,
                    Component.translatable("gui.malisisdoorsreborn.door_factory.bottom_block_material"),
                    MATERIALS_LABEL_X, BOTTOM_MATERIAL_LABEL_Y, SECTION_LABEL_COLOUR, false);
        } else {
            graphics.text(this.font,
                    Component.translatable("gui.malisisdoorsreborn.door_factory.door_to_modify"),
                    MATERIALS_LABEL_X, DOOR_TO_MODIFY_LABEL_Y, SECTION_LABEL_COLOUR, false);
        }
    }

    /**
     * Hover swaps to a different background cell, and the 6-pixel selected dot is drawn one pixel
     * inside the 8-pixel circle. Hover here does not check for an open list, which can only be
     * open on the properties tab.
     */
    private void drawRadioButton(final GuiGraphicsExtractor graphics, final int mouseX,
            final int mouseY, final int x, final int y, final Component label,
            final boolean selected) {
        int localX = mouseX - this.leftPos;
        int localY = mouseY - this.topPos;
        boolean hovered = isInRadioHitbox(localX, localY, x, y);
        int backgroundU = hovered ? RADIO_HOVER_U : RADIO_BACKGROUND_U;
        int backgroundV = hovered ? RADIO_HOVER_V : RADIO_BACKGROUND_V;
        graphics.blit(RenderPipelines.GUI_TEXTURED, WIDGETS_TEXTURE, x, y,
                backgroundU, backgroundV, RADIO_BACKGROUND_SIZE, RADIO_BACKGROUND_SIZE,
                WIDGETS_TEXTURE_WIDTH, WIDGETS_TEXTURE_HEIGHT);
        if (selected) {
            graphics.blit(RenderPipelines.GUI_TEXTURED, WIDGETS_TEXTURE, x + 1, y + 1,
                    RADIO_SELECTED_U, RADIO_SELECTED_V, RADIO_SELECTED_SIZE, RADIO_SELECTED_SIZE,
                    WIDGETS_TEXTURE_WIDTH, WIDGETS_TEXTURE_HEIGHT);
        }
        graphics.text(this.font, label, x + MATERIALS_RADIO_TEXT_OFFSET, y,
                SECTION_LABEL_COLOUR, false);
    }

    private void renderDigicodeLabels() {}

    /**
     * The three tabs, each carrying the x of every tab icon while that tab is active, its tooltip
     * key and the DoorFactoryUiTab value used to save and restore it.
     */
    private enum DoorFactoryTab {
        /**
         * Icon x per tab: the active tab's own icon sits at 7, the other two at 9.
         */
        PROPERTIES(7, 9, 9,
                "gui.malisisdoorsreborn.door_factory.tab.properties", DoorFactoryUiTab.PROPERTIES),
        MATERIALS(9, 7, 9,
                "gui.malisisdoorsreborn.door_factory.tab.materials", DoorFactoryUiTab.MATERIALS),
        DIGICODE(9, 9, 7,
                "gui.malisisdoorsreborn.door_factory.tab.digital_code", DoorFactoryUiTab.DIGICODE);

        private final int propertiesIconX;
        private final int materialsIconX;
        private final int digicodeIconX;
        private final String tooltipKey;
        private final DoorFactoryUiTab uiTab;

        DoorFactoryTab(final int propertiesIconX, final int materialsIconX,
                final int digicodeIconX, final String tooltipKey, final DoorFactoryUiTab uiTab) {
            this.propertiesIconX = propertiesIconX;
            this.materialsIconX = materialsIconX;
            this.digicodeIconX = digicodeIconX;
            this.tooltipKey = tooltipKey;
            this.uiTab = uiTab;
        }

        private Component tooltip() {
            return Component.translatable(this.tooltipKey);
        }

        /**
         * Null maps to PROPERTIES, and a value that no tab matches also falls back to PROPERTIES.
         */
        private static DoorFactoryTab fromUiTab(final DoorFactoryUiTab uiTab) {
            DoorFactoryUiTab safeTab = uiTab == null ? DoorFactoryUiTab.PROPERTIES : uiTab;
            for (DoorFactoryTab tab : values()) {
                if (tab.uiTab == safeTab) {
                    return tab;
                }
            }
            return PROPERTIES;
        }
    }

    /**
     * The three select fields of the properties tab, each with its label row and field row in
     * panel coordinates; values() order is the hit-test order in dropdownAt.
     */
    private enum PropertyDropdown {
        MOVEMENT(MOVEMENT_LABEL_Y, MOVEMENT_FIELD_Y),
        SOUND(SOUND_LABEL_Y, SOUND_FIELD_Y),
        REDSTONE(REDSTONE_LABEL_Y, REDSTONE_FIELD_Y);

        private final int labelY;
        private final int fieldY;

        PropertyDropdown(final int labelY, final int fieldY) {
            this.labelY = labelY;
            this.fieldY = fieldY;
        }
    }
}
