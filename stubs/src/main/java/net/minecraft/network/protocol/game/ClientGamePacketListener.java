// Stand-in for Minecraft's ClientGamePacketListener, written for this mod: the client's handler of game packets.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
}
