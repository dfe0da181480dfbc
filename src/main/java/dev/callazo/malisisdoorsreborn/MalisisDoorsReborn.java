/*
 * Mod entry point whose constructor starts file logging, registers the mod's registries on the mod
 * event bus, and then hooks the network and compatibility registration listeners.
 */
package dev.callazo.malisisdoorsreborn;

import dev.callazo.malisisdoorsreborn.compat.create.MdrCreateCompat;
import dev.callazo.malisisdoorsreborn.network.MdrNetwork;
import dev.callazo.malisisdoorsreborn.registry.MdrRegistries;
import dev.callazo.malisisdoorsreborn.util.LogHandler;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod("malisisdoorsreborn")
public final class MalisisDoorsReborn {
    public MalisisDoorsReborn(IEventBus modEventBus) {
        LogHandler.initModFileLogging();
        MdrRegistries.register(modEventBus);
        // addListener takes the event type from each method reference's parameter, so these run
        // later when the bus posts that event, not while this constructor runs.
        modEventBus.addListener(MdrNetwork::register);
        modEventBus.addListener(MdrCreateCompat::register);
        LogHandler.info("is alive!");
    }
}
