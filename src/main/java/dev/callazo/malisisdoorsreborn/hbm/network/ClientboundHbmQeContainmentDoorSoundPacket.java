/*
 * Sends a door position and a start-or-stop flag from server to client for the QE containment
 * door's sound. The record is its own wire format: STREAM_CODEC writes and reads the two fields,
 * TYPE is the id the payload is matched by, and handle passes both values to the QE containment
 * sound hook once the game thread picks up the queued work.
 */
package dev.callazo.malisisdoorsreborn.hbm.network;

import dev.callazo.malisisdoorsreborn.hbm.client.sound.HbmDoorSoundHooks;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/**
 * Tells the client to start (start true) or stop (false) the QE containment door sound at pos.
 */
public record ClientboundHbmQeContainmentDoorSoundPacket(BlockPos pos, boolean start) implements CustomPacketPayload {
    /**
     * Incoming data is matched to this record by this namespaced id, so it differs from the ids of
     * the other door sound packets.
     */
    public static final Type<ClientboundHbmQeContainmentDoorSoundPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "hbm_qe_containment_door_sound"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundHbmQeContainmentDoorSoundPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public @NotNull ClientboundHbmQeContainmentDoorSoundPacket decode(@NotNull RegistryFriendlyByteBuf buffer) {
            return new ClientboundHbmQeContainmentDoorSoundPacket(buffer.readBlockPos(), buffer.readBoolean());
        }

        @Override
        public void encode(@NotNull RegistryFriendlyByteBuf buffer, @NotNull ClientboundHbmQeContainmentDoorSoundPacket packet) {
            // Position then flag, mirroring decode; a boolean takes a single byte after the block
            // position.
            buffer.writeBlockPos(packet.pos);
            buffer.writeBoolean(packet.start);
        }
    };

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ClientboundHbmQeContainmentDoorSoundPacket packet, IPayloadContext context) {
        // The hook runs later on the main game thread, not inside this call.
        context.enqueueWork(() -> HbmDoorSoundHooks.QE_CONTAINMENT.handle(packet.pos, packet.start));
    }
}
