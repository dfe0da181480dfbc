/*
 * Relays a start-or-stop signal for the vehicle door's sound from server to client at one block
 * position. Encoding writes the position then the flag, decoding rebuilds the record in that
 * order, and handle queues a call to the vehicle sound hook with both values, so the sound changes
 * on the game thread.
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
 * Tells the client to start (start true) or stop (false) the vehicle door sound at pos.
 */
public record ClientboundHbmVehicleDoorSoundPacket(BlockPos pos, boolean start) implements CustomPacketPayload {
    public static final Type<ClientboundHbmVehicleDoorSoundPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "hbm_vehicle_door_sound"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundHbmVehicleDoorSoundPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public @NotNull ClientboundHbmVehicleDoorSoundPacket decode(@NotNull RegistryFriendlyByteBuf buffer) {
            // Field order must match encode below: block position, then the start flag.
            return new ClientboundHbmVehicleDoorSoundPacket(buffer.readBlockPos(), buffer.readBoolean());
        }

        @Override
        public void encode(@NotNull RegistryFriendlyByteBuf buffer, @NotNull ClientboundHbmVehicleDoorSoundPacket packet) {
            buffer.writeBlockPos(packet.pos);
            buffer.writeBoolean(packet.start);
        }
    };

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ClientboundHbmVehicleDoorSoundPacket packet, IPayloadContext context) {
        // enqueueWork defers the hook to the main game thread; start true begins the vehicle door
        // sound at pos, false stops it.
        context.enqueueWork(() -> HbmDoorSoundHooks.VEHICLE.handle(packet.pos, packet.start));
    }
}
