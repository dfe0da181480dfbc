/*
 * Applies a camouflage to a door, trapdoor or fence gate when the client sends the block position
 * and the hand holding the item. STREAM_CODEC writes the position and then the hand, and decodes
 * them in that order. handle runs on the server, checks the player, the sneak state, the held
 * item, the reach and whether the chunk is loaded, and then hands the work to the matching block
 * class's tryUpdateCamoState. Any failed check drops the request silently.
 */
package dev.callazo.malisisdoorsreborn.network;

import dev.callazo.malisisdoorsreborn.block.door.RotatingDoorBlock;
import dev.callazo.malisisdoorsreborn.block.fencegate.SwingingFenceGateBlock;
import dev.callazo.malisisdoorsreborn.block.trapdoor.RotatingTrapdoorBlock;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

public record ServerboundCamoApplyPacket(
    BlockPos pos,
    InteractionHand hand) implements CustomPacketPayload {

    /**
     * The values array is cached once, so decoding a hand is an index lookup from the ordinal that
     * encode writes.
     */
    private static final InteractionHand[] HAND_VALUES = InteractionHand.values();
    private static final StreamCodec<ByteBuf, InteractionHand> HAND_STREAM_CODEC =
        ByteBufCodecs.idMapper(id -> HAND_VALUES[id], InteractionHand::ordinal);

    public static final CustomPacketPayload.Type<ServerboundCamoApplyPacket> TYPE =
        new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("malisisdoorsreborn", "camo_apply"));
    /**
     * decode must read fields in the same order encode writes them (position, then hand), or the
     * hand would be read from the position's bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ServerboundCamoApplyPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public @NotNull ServerboundCamoApplyPacket decode(@NotNull RegistryFriendlyByteBuf buf) {
            return new ServerboundCamoApplyPacket(buf.readBlockPos(), HAND_STREAM_CODEC.decode(buf));
        }

        @Override
        public void encode(@NotNull RegistryFriendlyByteBuf buf, @NotNull ServerboundCamoApplyPacket packet) {
            buf.writeBlockPos(packet.pos);
            HAND_STREAM_CODEC.encode(buf, packet.hand);
        }
    };

    @Override
    public @NotNull CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ServerboundCamoApplyPacket packet, IPayloadContext context) {
        // The payload handler is not where world state is changed, so all checks and the camo
        // update are queued as work through the context.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            ServerLevel level = player.level();
            // Applying camo needs the player to be sneaking, so an ordinary use of a held item on
            // these blocks still behaves normally.
            if (!player.isShiftKeyDown()) {
                return;
            }

            ItemStack stack = player.getItemInHand(packet.hand);
            if (stack.isEmpty()) {
                return;
            }
            // The squared distance to the block centre is compared with 64, which allows a reach
            // of 8 blocks; for example, offsets of (6, 4, 3) give 36 + 16 + 9 = 61 and pass, while
            // (6, 6, 0) gives 72 and is rejected.
            if (player.distanceToSqr(
                packet.pos.getX() + 0.5D,
                packet.pos.getY() + 0.5D,
                packet.pos.getZ() + 0.5D) > 64.0D) {
                return;
            }
            // Reading a block state in a chunk that is not loaded is skipped, so a far or made-up
            // position does nothing.
            if (!level.isLoaded(packet.pos)) {
                return;
            }

            BlockState state = level.getBlockState(packet.pos);
            // Only block types whose descriptor allows camo are handled, and any other block at
            // the position is ignored.
            if (state.getBlock() instanceof RotatingDoorBlock door && door.descriptor().camo()) {
                // Camo data lives on the lower half of the door
                BlockPos lowerPos = state.getValue(DoorBlock.HALF)
                    == DoubleBlockHalf.LOWER
                    ? packet.pos
                    : packet.pos.below();
                RotatingDoorBlock.tryUpdateCamoState(state, level, lowerPos, player, packet.hand);
            } else if (state.getBlock() instanceof RotatingTrapdoorBlock trapdoor
                && trapdoor.descriptor().camo()) {
                RotatingTrapdoorBlock.tryUpdateCamoState(state, level, packet.pos, player, packet.hand);
            } else if (state.getBlock() instanceof SwingingFenceGateBlock gate
                && gate.descriptor().camo()) {
                SwingingFenceGateBlock.tryUpdateCamoState(state, level, packet.pos, player, packet.hand);
            }
        });
    }
}
