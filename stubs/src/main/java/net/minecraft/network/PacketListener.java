// Stand-in for Minecraft's PacketListener, written for this mod: the side that handles received packets.
package net.minecraft.network;

public interface PacketListener {
}
