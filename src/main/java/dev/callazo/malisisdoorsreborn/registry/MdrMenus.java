/*
 * Registers the door factory menu type as malisisdoorsreborn:door_factory. MdrRegistries.register
 * loads this class first, then attaches MENUS to the mod event bus.
 */
package dev.callazo.malisisdoorsreborn.registry;

import dev.callazo.malisisdoorsreborn.menu.doorfactory.DoorFactoryMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class MdrMenus {

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "malisisdoorsreborn");

    /**
     * IMenuTypeExtension.create makes a type whose factory also receives the buffer the server
     * wrote when it opened the menu. DoorFactoryMenu::new must therefore take that buffer as a
     * parameter.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<DoorFactoryMenu>> DOOR_FACTORY =
            MENUS.register("door_factory", () -> IMenuTypeExtension.create(DoorFactoryMenu::new));

    private MdrMenus() {}
}
