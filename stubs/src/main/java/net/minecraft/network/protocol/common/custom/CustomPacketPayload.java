// Stand-in for Minecraft's CustomPacketPayload, written for this mod: a mod's own message, named by its type id.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** The id a payload kind is registered and sent under. */
    record Type<T extends CustomPacketPayload>(Identifier id) {
    }
}
