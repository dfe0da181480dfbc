package dev.callazo.malisisdoorsreborn.client.screen.doorfactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The factory screen's preview button plays the selected door sound once, and closing the screen stops it. */
class DoorFactorySoundPreviewTest extends GameTest {
    /** The preview button, where the properties tab draws it (the screen is 206 wide, centred in the 480x270 window). */
    private static final MouseButtonEvent PREVIEW = new MouseButtonEvent(323, 67, new MouseButtonInfo(0, 0));

    private static List<SoundInstance> playing() {
        return Minecraft.getInstance().getSoundManager().playing();
    }

    @Test
    void previewPlaysTheSelectedSoundOnceUntilTheScreenCloses() {
        place(MdrItems.DOOR_FACTORY.get(), pos(0, 1, 3));
        hold(ItemStack.EMPTY);
        use(pos(0, 1, 3));
        tick(1);
        Screen screen = Minecraft.getInstance().gui.screen();

        screen.mouseClicked(PREVIEW, false);
        screen.mouseClicked(PREVIEW, false);
        List<SoundInstance> previews = playing().stream().filter(sound -> sound.getIdentifier().getPath().equals("block.wooden_door.open")).toList();
        assertEquals(1, previews.size(), "a click while the preview plays is ignored");

        screen.onClose();
        assertTrue(playing().isEmpty());
    }
}
