// Stand-in for Minecraft's MenuScreens, written for this mod: the screen made for each menu type when a menu opens.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import org.jetbrains.annotations.Nullable;

public final class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    public static synchronized <M extends AbstractContainerMenu, U extends Screen> void register(
            MenuType<? extends M> type, ScreenConstructor<M, U> factory) {
        if (SCREENS.putIfAbsent(type, factory) != null) {
            throw new IllegalStateException("Duplicate attempt to register a screen for " + type);
        }
    }

    /**
     * As the client does when the server opens a menu: makes the registered screen for it and shows
     * it. Returns the screen, or null when no screen is registered for the type.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <M extends AbstractContainerMenu> @Nullable Screen open(MenuType<?> type, M menu,
            Inventory inventory, Component title) {
        ScreenConstructor<M, ?> factory = (ScreenConstructor<M, ?>) SCREENS.get(type);
        if (factory == null) {
            return null;
        }
        Screen screen = factory.create(menu, inventory, title);
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) {
            minecraft.player.containerMenu = menu;
        }
        minecraft.setScreen(screen);
        return screen;
    }

    /** Makes the screen of a menu. */
    @FunctionalInterface
    public interface ScreenConstructor<M extends AbstractContainerMenu, U extends Screen> {
        U create(M menu, Inventory inventory, Component title);
    }
}
