/*
 * Sends a camo fence gate's block position and optional camouflage block state to the client. The
 * layout is a block position followed by a varint block-state id, with -1 standing for no
 * camouflage. The handler forwards both values to CamoClientHooks.handleCamoFenceGateSync on the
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

public record ClientboundCamoFenceGateSyncPacket(BlockPos pos, @Nullable BlockState camoState)
    implements CustomPacketPayload {

    /**
     * Marks an absent camoState on the wire. Real block-state ids are zero or more, so this value
     * never collides with one.
     */
    private static final int NO_CAMO_STATE = -1;

    /**
     * The channel is identified by this namespace and path, so client and server must agree on it
     * for the payload to be matched.
     */
    public static final CustomPacketPayload.Type<ClientboundCamoFenceGateSyncPacket> TYPE =
        new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("malisisdoorsreborn", "camo_fence_gate_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundCamoFenceGateSyncPacket> STREAM_CODEC =
        new StreamCodec<>() {
            @Override
            public @NotNull ClientboundCamoFenceGateSyncPacket decode(@NotNull RegistryFriendlyByteBuf buf) {
                BlockPos pos = buf.readBlockPos();
                // The id is read after the position, mirroring encode; reading it first would take
                // position bytes as the state id.
                int stateId = buf.readVarInt();
                BlockState camoState = stateId == NO_CAMO_STATE ? null : Block.stateById(stateId);
                return new ClientboundCamoFenceGateSyncPacket(pos, camoState);
            }

            @Override
            public void encode(@NotNull RegistryFriendlyByteBuf buf, @NotNull ClientboundCamoFenceGateSyncPacket packet) {
                buf.writeBlockPos(packet.pos);
                // For example, a null camoState is encoded as -1, and decode turns -1 back into
                // null rather than looking up a state.
                buf.writeVarInt(packet.camoState == null ? NO_CAMO_STATE : Block.getId(packet.camoState));
            }
        };

    @Override
    public @NotNull CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ClientboundCamoFenceGateSyncPacket packet, IPayloadContext context) {
        // The hook is queued onto the main game thread instead of running on the network thread.
        context.enqueueWork(() -> CamoClientHooks.handleCamoFenceGateSync(packet.pos, packet.camoState));
    }
}
