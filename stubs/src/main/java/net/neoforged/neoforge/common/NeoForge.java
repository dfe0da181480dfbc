// Stand-in for NeoForge's NeoForge, written for this mod: the game event bus.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    /** The game bus: gameplay events such as clicks and crafting are posted here. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
