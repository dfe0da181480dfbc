// Stand-in for Minecraft's Connection, written for this mod: the link a packet arrived on (single-player, in-process).
package net.minecraft.network;

public class Connection {
}
