/*
 * Sends a digicode attempt from the client to the server. The payload carries a block position and
 * the typed keycode string, encoded in that order. On the server thread, handle checks the level,
 * reach and chunk. It then passes the code to whichever door block is at the position, sliding
 * doors before rotating ones, and that block decides whether the door opens.
 */
package dev.callazo.malisisdoorsreborn.network;

import dev.callazo.malisisdoorsreborn.block.door.RotatingDoorBlock;
import dev.callazo.malisisdoorsreborn.block.door.SlidingDoorBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/**
 * Client-to-server packet submitting a digicode attempt for a MDR door.
 * The server hands the keycode to the sliding or rotating door block at the given position,
 * which decides whether the door opens.
 */
public record ServerboundDoorDigicodePacket(BlockPos pos, String keycode) implements CustomPacketPayload {

    /**
     * The payload id under the mod namespace; both sides must register it under this TYPE.
     */
    public static final Type<ServerboundDoorDigicodePacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("malisisdoorsreborn", "door_digicode"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ServerboundDoorDigicodePacket> STREAM_CODEC =
            new StreamCodec<RegistryFriendlyByteBuf, ServerboundDoorDigicodePacket>() {
                @Override
                public @NotNull ServerboundDoorDigicodePacket decode(@NotNull RegistryFriendlyByteBuf buffer) {
                    // The position is read before the keycode, mirroring the write order in
                    // encode; swapping either side would corrupt the stream.
                    return new ServerboundDoorDigicodePacket(buffer.readBlockPos(), buffer.readUtf());
                }

                @Override
                public void encode(
                        @NotNull RegistryFriendlyByteBuf buffer, @NotNull ServerboundDoorDigicodePacket packet) {
                    buffer.writeBlockPos(packet.pos);
                    buffer.writeUtf(packet.keycode);
                }
            };

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ServerboundDoorDigicodePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Uses the player's own level, and returns unless that level is a ServerLevel.
            var level = context.player().level();
            if (!(level instanceof ServerLevel serverLevel)) return;

            // The same 8-block reach as the camo packets. The squared distance to the block centre
            // must not exceed 64, so a door 9 blocks away (81) is ignored.
            if (context.player().distanceToSqr(packet.pos.getX() + 0.5, packet.pos.getY() + 0.5, packet.pos.getZ() + 0.5) > 64.0)
                return;
            // Returns unless the chunk is already loaded, so the block state read only looks at
            // loaded chunks.
            if (!serverLevel.isLoaded(packet.pos)) return;

            var blockState = serverLevel.getBlockState(packet.pos);

            // Sliding doors are tested first and return afterwards, so a sliding door never also
            // reaches the rotating-door branch.
            if (blockState.getBlock()
                    instanceof
                    SlidingDoorBlock slidingDoor) {
                slidingDoor.tryOpenWithDigicode(
                        serverLevel, packet.pos, context.player(), packet.keycode);
                return;
            }

            // Any block that is neither door type falls through and the keycode is discarded.
            if (blockState.getBlock()
                    instanceof
                    RotatingDoorBlock rotatingDoor) {
                rotatingDoor.tryOpenWithDigicode(
                        serverLevel, packet.pos, context.player(), packet.keycode);
            }
        });
    }
}
