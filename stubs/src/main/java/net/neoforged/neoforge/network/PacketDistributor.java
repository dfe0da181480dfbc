// Stand-in for NeoForge's PacketDistributor, written for this mod: sends payloads from the server to clients.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

public final class PacketDistributor {
    /** To each player in the level whose view distance takes in the chunk. */
    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunk, CustomPacketPayload payload) {
        ServerPlayer player = SinglePlayerNetwork.serverPlayer();
        if (player != null && player.level() == level && SinglePlayerNetwork.tracks(player, chunk)) {
            SinglePlayerNetwork.sendToClient(player, payload);
        }
    }
}
