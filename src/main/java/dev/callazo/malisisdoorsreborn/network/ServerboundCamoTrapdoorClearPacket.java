/*
 * Clears the camouflage on a rotating trapdoor at a client-supplied position. It follows the same
 * order of checks as the fence gate clear: server player, sneaking, empty main hand, reach, loaded
 * chunk, then a camo trapdoor block and its block entity. Each failed check returns quietly
 * without replying to the client.
 */
package dev.callazo.malisisdoorsreborn.network;

import dev.callazo.malisisdoorsreborn.block.trapdoor.RotatingTrapdoorBlock;
import dev.callazo.malisisdoorsreborn.blockentity.trapdoor.RotatingTrapdoorBlockEntity;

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
 * Sent by the client when a player shift-clicks an empty hand on a camouflaged trapdoor to clear
 * the disguise. The server handler verifies the player is in reach and that the target block is a
 * CAMO descriptor before clearing.
 *
 * @param pos the trapdoor block whose camo state should be cleared
 */
public record ServerboundCamoTrapdoorClearPacket(BlockPos pos) implements CustomPacketPayload {

    /**
     * The payload id under the mod namespace; it must differ from the fence gate clear id so the
     * two handlers are not confused.
     */
    public static final Type<ServerboundCamoTrapdoorClearPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("malisisdoorsreborn", "camo_trapdoor_clear"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ServerboundCamoTrapdoorClearPacket> STREAM_CODEC =
            new StreamCodec<RegistryFriendlyByteBuf, ServerboundCamoTrapdoorClearPacket>() {

                @Override
                public @NotNull ServerboundCamoTrapdoorClearPacket decode(@NotNull RegistryFriendlyByteBuf buf) {
                    // Reads the single block position that encode writes.
                    return new ServerboundCamoTrapdoorClearPacket(buf.readBlockPos());
                }

                @Override
                public void encode(
                        @NotNull RegistryFriendlyByteBuf buf,
                        @NotNull ServerboundCamoTrapdoorClearPacket packet) {
                    buf.writeBlockPos(packet.pos);
                }
            };

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ServerboundCamoTrapdoorClearPacket packet, IPayloadContext context) {
        // World access is queued onto the server thread; the lambda runs later, not during packet
        // decoding.
        context.enqueueWork(() -> {
            if (!(context.player()instanceof ServerPlayer player)) return;
            ServerLevel level = player.level();

            if (!player.isShiftKeyDown()) return;
            // Only the main hand is checked, so an item in the off hand does not block the clear.
            if (!player.getItemInHand(InteractionHand.MAIN_HAND).isEmpty()) return;

            // A reach limit of 8 blocks, compared as squared distance from the block centre. For a
            // trapdoor at (0,64,0), a player at (0.5,64.5,8.5) is 8 away, gives exactly 64, and is
            // accepted.
            if (player.distanceToSqr(packet.pos.getX() + 0.5, packet.pos.getY() + 0.5, packet.pos.getZ() + 0.5) > 64.0)
                return;
            if (!level.isLoaded(packet.pos)) return;

            BlockState state = level.getBlockState(packet.pos);
            if (!(state.getBlock()instanceof RotatingTrapdoorBlock trapdoor)) return;
            // A trapdoor whose descriptor is not camo has no disguise to clear, so it is left as
            // is.
            if (!trapdoor.descriptor().camo()) return;

            BlockEntity be = level.getBlockEntity(packet.pos);
            // Only a RotatingTrapdoorBlockEntity holds camo state, so any other block entity
            // causes the request to be skipped.
            if (be instanceof RotatingTrapdoorBlockEntity trapdoorBe) {
                trapdoorBe.clearCamoState();
            }
        });
    }
}
