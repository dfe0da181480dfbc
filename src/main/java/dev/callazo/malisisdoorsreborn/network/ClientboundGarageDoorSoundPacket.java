/*
 * Tells the client to start or stop the garage door sound at a block position. The codec writes
 * the position followed by one boolean. The handler passes both to
 * GarageDoorSoundHooks.handleGarageDoorSound on the main thread.
 */
package dev.callazo.malisisdoorsreborn.network;

import dev.callazo.malisisdoorsreborn.client.sound.GarageDoorSoundHooks;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

public record ClientboundGarageDoorSoundPacket(BlockPos pos, boolean start) implements CustomPacketPayload {

    /**
     * Client and server match this payload by its namespace and path, so both sides must use the
     * same identifier.
     */
    public static final CustomPacketPayload.Type<ClientboundGarageDoorSoundPacket> TYPE =
        new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("malisisdoorsreborn", "garage_door_sound"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundGarageDoorSoundPacket> STREAM_CODEC =
        new StreamCodec<>() {
            @Override
            public @NotNull ClientboundGarageDoorSoundPacket decode(@NotNull RegistryFriendlyByteBuf buffer) {
                // Java evaluates constructor arguments left to right, so the position is read
                // before the boolean, matching the order encode writes them. Reordering the
                // arguments would misread the buffer.
                return new ClientboundGarageDoorSoundPacket(buffer.readBlockPos(), buffer.readBoolean());
            }

            @Override
            public void encode(@NotNull RegistryFriendlyByteBuf buffer, @NotNull ClientboundGarageDoorSoundPacket packet) {
                buffer.writeBlockPos(packet.pos);
                // The flag is sent as a single boolean after the position. The client receives it
                // unchanged as start.
                buffer.writeBoolean(packet.start);
            }
        };

    @Override
    public @NotNull CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ClientboundGarageDoorSoundPacket packet, IPayloadContext context) {
        // enqueueWork runs the sound hook later on the main game thread instead of the network
        // thread that received the payload.
        context.enqueueWork(() -> GarageDoorSoundHooks.handleGarageDoorSound(packet.pos, packet.start));
    }
}
