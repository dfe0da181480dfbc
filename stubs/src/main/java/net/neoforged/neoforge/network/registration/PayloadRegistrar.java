// Stand-in for NeoForge's PayloadRegistrar, written for this mod: registers payload kinds with their codec,
// direction and handler.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.SinglePlayerNetwork;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Hands each payload kind to SinglePlayerNetwork's global table with its direction; the version
 * string is ignored, whereas NeoForge compares payload versions when client and server connect.
 */
public class PayloadRegistrar {
    public PayloadRegistrar(String version) {
    }

    public PayloadRegistrar versioned(String newVersion) {
        return new PayloadRegistrar(newVersion);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        SinglePlayerNetwork.register(type, codec, handler, SinglePlayerNetwork.Direction.TO_CLIENT);
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        SinglePlayerNetwork.register(type, codec, handler, SinglePlayerNetwork.Direction.TO_SERVER);
        return this;
    }
}
