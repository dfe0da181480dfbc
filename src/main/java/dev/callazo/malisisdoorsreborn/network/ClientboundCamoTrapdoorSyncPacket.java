/*
 * Sends a camo trapdoor's block position and optional camouflage block state to the client. The
 * state goes over the wire as its global block-state id, with -1 used when there is none. On
 * receipt, both values go to CamoClientHooks.handleCamoTrapdoorSync, queued to run on the main
 * thread.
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

public record ClientboundCamoTrapdoorSyncPacket(BlockPos pos, @Nullable BlockState camoState)
    implements CustomPacketPayload {

    /**
     * Sentinel written in place of a null camoState. It is negative, so it lies outside the range
     * of real block-state ids.
     */
    private static final int NO_CAMO_STATE = -1;

    /**
     * The identifier under which this payload type is matched. The path differs from the door and
     * fence gate packets, which keeps the three apart.
     */
    public static final CustomPacketPayload.Type<ClientboundCamoTrapdoorSyncPacket> TYPE =
        new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("malisisdoorsreborn", "camo_trapdoor_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundCamoTrapdoorSyncPacket> STREAM_CODEC =
        new StreamCodec<>() {
            @Override
            public @NotNull ClientboundCamoTrapdoorSyncPacket decode(@NotNull RegistryFriendlyByteBuf buf) {
                BlockPos pos = buf.readBlockPos();
                // The varint follows the position because encode writes them in that order; both
                // sides must keep the same sequence.
                int stateId = buf.readVarInt();
                BlockState camoState = stateId == NO_CAMO_STATE ? null : Block.stateById(stateId);
                return new ClientboundCamoTrapdoorSyncPacket(pos, camoState);
            }

            @Override
            public void encode(@NotNull RegistryFriendlyByteBuf buf, @NotNull ClientboundCamoTrapdoorSyncPacket packet) {
                buf.writeBlockPos(packet.pos);
                // A null state travels as -1: null is written as -1, and -1 decodes back to null.
                buf.writeVarInt(packet.camoState == null ? NO_CAMO_STATE : Block.getId(packet.camoState));
            }
        };

    @Override
    public @NotNull CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ClientboundCamoTrapdoorSyncPacket packet, IPayloadContext context) {
        // enqueueWork defers the hook to the main game thread rather than running it on the
        // network thread.
        context.enqueueWork(() -> CamoClientHooks.handleCamoTrapdoorSync(packet.pos, packet.camoState));
    }
}
