// Stand-in for Minecraft's Packet, written for this mod: a message for a listener of the receiving side.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
