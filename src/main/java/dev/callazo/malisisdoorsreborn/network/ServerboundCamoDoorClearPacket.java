/*
 * Removes the camouflage from a door when a sneaking player with an empty main hand asks for it.
 * The packet carries only the block position. After the same reach and loaded-chunk checks as the
 * apply packet, handle clears the camo state held in the door's block entity.
 */
package dev.callazo.malisisdoorsreborn.network;

import dev.callazo.malisisdoorsreborn.block.door.RotatingDoorBlock;
import dev.callazo.malisisdoorsreborn.blockentity.door.RotatingDoorBlockEntity;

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

public record ServerboundCamoDoorClearPacket(BlockPos pos) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ServerboundCamoDoorClearPacket> TYPE =
        new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("malisisdoorsreborn", "camo_door_clear"));
    /**
     * Only the position is sent; the empty-hand check always uses the main hand, so no hand is
     * encoded.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ServerboundCamoDoorClearPacket> STREAM_CODEC =
        new StreamCodec<>() {
            @Override
            public @NotNull ServerboundCamoDoorClearPacket decode(@NotNull RegistryFriendlyByteBuf buf) {
                return new ServerboundCamoDoorClearPacket(buf.readBlockPos());
            }

            @Override
            public void encode(@NotNull RegistryFriendlyByteBuf buf, @NotNull ServerboundCamoDoorClearPacket packet) {
                buf.writeBlockPos(packet.pos);
            }
        };

    @Override
    public @NotNull CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ServerboundCamoDoorClearPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            ServerLevel level = player.level();
            // Sneaking with an empty main hand is the only state that counts as a clear request,
            // and anything else returns early.
            if (!player.isShiftKeyDown() || !player.getItemInHand(InteractionHand.MAIN_HAND).isEmpty()) {
                return;
            }

            // Squared distance above 64 means the player is more than 8 blocks from the block
            // centre.
            if (player.distanceToSqr(
                packet.pos.getX() + 0.5D,
                packet.pos.getY() + 0.5D,
                packet.pos.getZ() + 0.5D) > 64.0D) {
                return;
            }
            if (!level.isLoaded(packet.pos)) {
                return;
            }

            BlockState state = level.getBlockState(packet.pos);
            // Only camo-enabled doors are cleared, and trapdoors and fence gates are not handled
            // by this packet.
            if (!(state.getBlock() instanceof RotatingDoorBlock door) || !door.descriptor().camo()) {
                return;
            }

            // The block entity is looked up at the exact position sent, and if no
            // RotatingDoorBlockEntity is there, nothing is cleared.
            BlockEntity blockEntity = level.getBlockEntity(packet.pos);
            if (blockEntity instanceof RotatingDoorBlockEntity doorBlockEntity) {
                doorBlockEntity.clearCamoState();
            }
        });
    }
}
