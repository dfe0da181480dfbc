// Stand-in for NeoForge's ClientPacketDistributor, written for this mod: sends payloads from the client to the server.
package net.neoforged.neoforge.client.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.SinglePlayerNetwork;

public final class ClientPacketDistributor {
    public static void sendToServer(CustomPacketPayload payload) {
        SinglePlayerNetwork.sendToServer(payload);
    }
}
