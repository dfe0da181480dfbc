/*
 * Checks the name and tooltip of a door-factory custom door stack. door builds a stack with
 * DoorFactoryDoorItem.create from fixed settings, varying only the appearance and the external
 * appearance id. tooltip joins the lines with newlines so checks can use contains. A custom
 * appearance with no external id gets the generic name and lists movement, code and materials. A
 * preset hides the materials, and an external id becomes the name with a missing-source line.
 */
package dev.callazo.malisisdoorsreborn.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.common.MdrRedstoneBehaviour;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryAppearance;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMaterialProfile;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMode;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMovement;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySound;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryUiTab;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.Test;

class DoorFactoryDoorItemTest extends GameTest {
    /**
     * Fixed settings: create mode, sliding-up movement, blast sound, standard redstone, code "12"
     * and the default material profile. The non-empty code is what makes the digital-code line
     * appear.
     */
    private static ItemStack door(DoorFactoryAppearance appearance, String externalAppearance) {
        return DoorFactoryDoorItem.create((DoorFactoryDoorItem) MdrItems.CUSTOM_DOOR.get(), new DoorFactorySettings(DoorFactoryMode.CREATE,
                DoorFactoryMovement.SLIDING_UP, DoorFactorySound.BLAST, MdrRedstoneBehaviour.STANDARD, 6, 0, true, false, "12",
                appearance, DoorFactoryMaterialProfile.defaults(), DoorFactoryUiTab.PROPERTIES, externalAppearance));
    }

    private String tooltip(ItemStack stack) {
        // Untranslated keys come out as raw key strings, with arguments in brackets, for example
        // "custom_door.movement[...sliding_up]".
        return String.join("\n", stack.getTooltipLines(Item.TooltipContext.EMPTY, game.player, TooltipFlag.NORMAL)
                .stream().map(line -> line.getString()).toList());
    }

    @Test
    void customDoorIsNamedAndListsItsMovementCodeAndMaterials() {
        ItemStack stack = door(DoorFactoryAppearance.CUSTOM, "");

        String tooltip = tooltip(stack);

        assertEquals("item.malisisdoorsreborn.custom_door", stack.getHoverName().getString());
        assertTrue(tooltip.contains("custom_door.movement[gui.malisisdoorsreborn.door_factory.movement.sliding_up]"), tooltip);
        assertTrue(tooltip.contains("custom_door.digital_code_active"), tooltip);
        // The default material profile gives an oak-plank frame.
        assertTrue(tooltip.contains("Frame: block.minecraft.oak_planks"), tooltip);
    }

    @Test
    void presetOrExternalAppearanceNamesTheDoorInsteadOfItsMaterials() {
        ItemStack preset = door(DoorFactoryAppearance.OAK, "");
        ItemStack external = door(DoorFactoryAppearance.CUSTOM, "othermod:fancy_door");

        assertFalse(preset.getHoverName().getString().contains("custom_door"), preset.getHoverName().getString());
        assertFalse(tooltip(preset).contains("Frame: "), tooltip(preset));
        // The external id is used verbatim as the name; here it points to nothing in the game, so
        // the tooltip reports the appearance source as missing.
        assertEquals("othermod:fancy_door", external.getHoverName().getString());
        assertTrue(tooltip(external).contains("Appearance source missing"), tooltip(external));
    }
}
