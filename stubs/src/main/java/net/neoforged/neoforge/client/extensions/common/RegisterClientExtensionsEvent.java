// Stand-in for NeoForge's RegisterClientExtensionsEvent, written for this mod: where blocks get their client extensions.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    public void registerBlock(IClientBlockExtensions extensions, Block... blocks) {
        for (Block block : blocks) {
            ClientExtensionsManager.register(extensions, block);
        }
    }
}
