/*
 * Opens the door factory while holding another mod's barn door, then drives the screen with left
 * clicks at fixed pixel positions and ticks in between. It takes the output slot's stack, checks
 * its settings name the barn door as the external appearance, and places it to check the placed
 * door's block entity resolves its look to the barn door block.
 */
package dev.callazo.malisisdoorsreborn.doorfactory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.blockentity.door.RotatingDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.menu.doorfactory.DoorFactoryMenu;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Another mod's door (the tests load one of Macaw's Doors) made over in the door factory. */
class DoorFactoryExternalAppearanceTest extends GameTest {
    /**
     * The registry id that both the held item and the expected block are looked up by, and that
     * the output's settings must store as text.
     */
    private static final Identifier BARN_DOOR = Identifier.parse("mcwdoors:oak_barn_door");

    /**
     * Sends a left-button press and then a release to whichever screen is open, at a position in
     * screen pixels.
     */
    private void click(int x, int y) {
        Screen screen = Minecraft.getInstance().gui.screen();
        MouseButtonEvent click = new MouseButtonEvent(x, y, new MouseButtonInfo(0, 0));
        screen.mouseClicked(click, false);
        screen.mouseReleased(click);
    }

    @Test
    void anotherModsDoorInTheEditSlotBecomesACustomDoorThatLooksLikeIt() {
        BlockPos factory = pos(0, 1, 2);
        place(MdrItems.DOOR_FACTORY.get(), factory);
        hold(BuiltInRegistries.ITEM.getValue(BARN_DOOR));
        use(factory);
        // The clicks hit widgets by fixed position, so a change to the factory screen's layout
        // changes what they press; the ticks let the menu handle the clicks before the output is
        // read.
        click(147, 42);
        click(262, 34);
        click(178, 240);
        click(310, 76);
        tick(1);
        click(210, 150);
        tick(1);

        ItemStack door = game.player.containerMenu.getSlot(DoorFactoryMenu.OUTPUT_SLOT).getItem();
        assertEquals(BARN_DOOR.toString(), DoorFactorySettings.readFromStack(door).externalAppearanceId());
        game.player.closeContainer();
        hold(door);
        // Using the block below places the door at pos(3, 1, 2), the cell whose block entity and
        // state are read next.
        use(pos(3, 0, 2));
        DoorFactorySettings placed = ((RotatingDoorBlockEntity) blockEntity(pos(3, 1, 2))).factorySettings();
        assertEquals(BuiltInRegistries.BLOCK.getValue(BARN_DOOR), placed.externalVisualState(state(pos(3, 1, 2))).map(s -> s.getBlock()).orElse(null));
    }
}
