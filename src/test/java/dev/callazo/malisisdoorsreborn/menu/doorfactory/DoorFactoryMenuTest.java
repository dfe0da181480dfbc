/*
 * Places a door factory before each test and opens its menu with an empty hand, then checks which
 * items each factory slot accepts and where shift-clicks send stacks. The menu's slots come first,
 * then 27 main inventory slots, then the hotbar, which HOTBAR marks. Switching to edit mode goes
 * through a settings-save packet that takes a tick to apply. It changes which factory slots are
 * active and so where a quick move lands.
 */
package dev.callazo.malisisdoorsreborn.menu.doorfactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMode;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;
import dev.callazo.malisisdoorsreborn.network.MdrNetwork;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DoorFactoryMenuTest extends GameTest {
    /** Menu index of hotbar slot 0: after the five factory slots and the 27 main inventory slots. */
    private static final int HOTBAR = DoorFactoryMenu.FACTORY_SLOT_COUNT + 27;
    private final BlockPos factory = pos(0, 1, 2);
    private DoorFactoryMenu menu;

    @BeforeEach
    void openFactory() {
        place(MdrItems.DOOR_FACTORY.get(), factory);
        // An empty hand makes the use open the menu instead of placing an item.
        hold(ItemStack.EMPTY);
        use(factory);
        // After the use, the player's open container is the factory menu.
        menu = (DoorFactoryMenu) game.player.containerMenu;
    }

    private ItemStack slot(int index) {
        return menu.getSlot(index).getItem();
    }

    @Test
    void eachFactorySlotTakesOnlyItsKindOfItem() {
        assertTrue(menu.getSlot(DoorFactoryMenu.FRAME_SLOT).mayPlace(new ItemStack(Items.BRICKS)));
        assertFalse(menu.getSlot(DoorFactoryMenu.FRAME_SLOT).mayPlace(new ItemStack(Items.ENDER_PEARL)));
        // The top material slot takes an ender pearl that the frame slot refuses, so each slot has
        // its own filter.
        assertTrue(menu.getSlot(DoorFactoryMenu.TOP_MATERIAL_SLOT).mayPlace(new ItemStack(Items.ENDER_PEARL)));
        assertFalse(menu.getSlot(DoorFactoryMenu.BOTTOM_MATERIAL_SLOT).mayPlace(new ItemStack(Items.IRON_AXE)));
        assertTrue(menu.getSlot(DoorFactoryMenu.DOOR_EDIT_SLOT).mayPlace(new ItemStack(Items.OAK_DOOR)));
        // The edit slot takes a vanilla door but refuses one of the mod's reinforced doors.
        assertFalse(menu.getSlot(DoorFactoryMenu.DOOR_EDIT_SLOT).mayPlace(new ItemStack(MdrItems.REINFORCED_DOOR.get())));
        assertFalse(menu.getSlot(DoorFactoryMenu.OUTPUT_SLOT).mayPlace(new ItemStack(Items.GLASS)));
        assertFalse(menu.getSlot(DoorFactoryMenu.DOOR_EDIT_SLOT).isActive(), "create mode hides the edit slot");
    }

    @Test
    void shiftClickFillsTheMaterialSlotsInCreateModeAndTheEditSlotInEditMode() {
        game.player.getInventory().setItem(0, new ItemStack(Items.GLASS, 3));
        game.player.getInventory().setItem(1, new ItemStack(Items.OAK_DOOR));

        // Shift-clicking hotbar slot 0 in create mode moves all three glass into the frame slot.
        menu.clicked(HOTBAR, 0, ClickType.QUICK_MOVE, game.player);
        assertEquals(3, slot(DoorFactoryMenu.FRAME_SLOT).getCount());
        // Saves edit-mode settings for this menu's container id; the tick below delivers and
        // applies them.
        MdrNetwork.sendDoorFactorySettingsSave(menu.containerId, DoorFactorySettings.defaults().withMode(DoorFactoryMode.EDIT));
        tick(1);
        // The door in hotbar slot 1 now goes to the edit slot, which is active, while the material
        // slots are not.
        menu.clicked(HOTBAR + 1, 0, ClickType.QUICK_MOVE, game.player);

        assertTrue(slot(DoorFactoryMenu.DOOR_EDIT_SLOT).is(Items.OAK_DOOR));
        assertTrue(menu.getSlot(DoorFactoryMenu.DOOR_EDIT_SLOT).isActive());
        assertFalse(menu.getSlot(DoorFactoryMenu.TOP_MATERIAL_SLOT).isActive());
    }
}
