/*
 * Clears the camouflage on a swinging fence gate at a block position sent by the client. The codec
 * carries only that position. handle runs on the server thread through a chain of early returns:
 * the sender must be a server player who is sneaking with an empty main hand, within reach, and
 * the chunk must be loaded. The block must be a camo fence gate with a matching block entity, and
 * that block entity does the clearing.
 */
package dev.callazo.malisisdoorsreborn.network;

import dev.callazo.malisisdoorsreborn.block.fencegate.SwingingFenceGateBlock;
import dev.callazo.malisisdoorsreborn.blockentity.fencegate.SwingingFenceGateBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/**
 * Sent by the client when a player shift-clicks an empty hand on a camouflaged fence gate to clear
 * the disguise. The server handler verifies the player is in reach and that the target block is a
 * CAMO descriptor before clearing.
 *
 * @param pos the fence gate block whose camo state should be cleared
 */
public record ServerboundCamoFenceGateClearPacket(BlockPos pos) implements CustomPacketPayload {

    /**
     * The client sender and the payload registration must use this same TYPE, or the payload will
     * not be routed to this handler.
     */
    public static final Type<ServerboundCamoFenceGateClearPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("malisisdoorsreborn", "camo_fence_gate_clear"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ServerboundCamoFenceGateClearPacket>
            STREAM_CODEC = new StreamCodec<RegistryFriendlyByteBuf, ServerboundCamoFenceGateClearPacket>() {

                @Override
                public @NotNull ServerboundCamoFenceGateClearPacket decode(@NotNull RegistryFriendlyByteBuf buf) {
                    // The position is the whole wire format, so decode reads exactly what encode
                    // writes.
                    return new ServerboundCamoFenceGateClearPacket(buf.readBlockPos());
                }

                @Override
                public void encode(
                        @NotNull RegistryFriendlyByteBuf buf,
                        @NotNull ServerboundCamoFenceGateClearPacket packet) {
                    buf.writeBlockPos(packet.pos);
                }
            };

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ServerboundCamoFenceGateClearPacket packet, IPayloadContext context) {
        // Deferred with enqueueWork so the block and block entity reads run on the main server
        // thread rather than the network thread.
        context.enqueueWork(() -> {
            if (!(context.player()instanceof ServerPlayer player)) return;
            ServerLevel level = player.level();

            // The sneak and empty-main-hand gesture is checked again on the server rather than
            // taken from the client.
            if (!player.isShiftKeyDown()) return;
            if (!player.getItemInHand(InteractionHand.MAIN_HAND).isEmpty()) return;

            // Squared distance to the block centre, with 64.0 meaning a reach of 8 blocks. A gate
            // 8 blocks away gives 64 and passes, while 8.1 blocks gives 65.61 and is ignored.
            if (player.distanceToSqr(packet.pos.getX() + 0.5, packet.pos.getY() + 0.5, packet.pos.getZ() + 0.5) > 64.0)
                return;
            // Returns unless the chunk holding the position is already loaded, so the lookups
            // below only read loaded chunks.
            if (!level.isLoaded(packet.pos)) return;

            BlockState state = level.getBlockState(packet.pos);
            if (!(state.getBlock()instanceof SwingingFenceGateBlock fenceGate)) return;
            if (!fenceGate.descriptor().camo()) return;

            BlockEntity be = level.getBlockEntity(packet.pos);
            // If the block entity is missing or of another type, the request is dropped silently.
            if (be instanceof SwingingFenceGateBlockEntity gateBe) {
                gateBe.clearCamoState();
            }
        });
    }
}
