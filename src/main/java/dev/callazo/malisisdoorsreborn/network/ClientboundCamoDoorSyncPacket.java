/*
 * Sends a camo door's block position and optional camouflage block state from the server to the
 * client. The codec writes the position, then the state as its global block-state id, with -1
 * meaning no state. The handler passes both values to CamoClientHooks.handleCamoDoorSync on the
 * main thread.
 */
package dev.callazo.malisisdoorsreborn.network;

import dev.callazo.malisisdoorsreborn.client.CamoClientHooks;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public record ClientboundCamoDoorSyncPacket(BlockPos pos, @Nullable BlockState camoState) implements CustomPacketPayload {

    /**
     * Sentinel id for a null camoState. Block-state ids start at zero, so -1 cannot be mistaken
     * for a real state.
     */
    private static final int NO_CAMO_STATE = -1;

    public static final CustomPacketPayload.Type<ClientboundCamoDoorSyncPacket> TYPE =
        new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("malisisdoorsreborn", "camo_door_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundCamoDoorSyncPacket> STREAM_CODEC =
        new StreamCodec<>() {
            @Override
            public @NotNull ClientboundCamoDoorSyncPacket decode(@NotNull RegistryFriendlyByteBuf buf) {
                // Fields are read in the same order encode writes them, position first and then
                // the varint id. Swapping either side would misread the buffer.
                BlockPos pos = buf.readBlockPos();
                int stateId = buf.readVarInt();
                BlockState camoState = stateId == NO_CAMO_STATE ? null : Block.stateById(stateId);
                return new ClientboundCamoDoorSyncPacket(pos, camoState);
            }

            @Override
            public void encode(@NotNull RegistryFriendlyByteBuf buf, @NotNull ClientboundCamoDoorSyncPacket packet) {
                buf.writeBlockPos(packet.pos);
                // A null camoState is written as -1 and decodes back to null, so clearing the
                // camouflage reaches the client as an absent state.
                buf.writeVarInt(packet.camoState == null ? NO_CAMO_STATE : Block.getId(packet.camoState));
            }
        };

    @Override
    public @NotNull CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ClientboundCamoDoorSyncPacket packet, IPayloadContext context) {
        // enqueueWork runs the hook later on the main game thread, not on the network thread that
        // received the payload.
        context.enqueueWork(() -> CamoClientHooks.handleCamoDoorSync(packet.pos, packet.camoState));
    }
}
