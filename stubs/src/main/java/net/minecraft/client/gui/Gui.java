// Stand-in for Minecraft's Gui, written for this mod: the in-game GUI holding the open screen.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import org.jetbrains.annotations.Nullable;

public class Gui {
    private final Minecraft minecraft;
    private @Nullable Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public @Nullable Screen screen() {
        return screen;
    }

    /** As the game does: the old screen is told it was removed, the new one is added and initialised. */
    public void setScreen(@Nullable Screen newScreen) {
        Screen old = screen;
        if (old != null && old != newScreen) {
            old.removed();
        }
        screen = newScreen;
        if (newScreen != null) {
            newScreen.added();
            newScreen.init(minecraft, minecraft.getGuiWidth(), minecraft.getGuiHeight());
        }
    }
}
