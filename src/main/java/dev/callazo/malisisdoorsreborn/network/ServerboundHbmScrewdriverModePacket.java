package dev.callazo.malisisdoorsreborn.network;

import dev.callazo.malisisdoorsreborn.hbm.item.HbmScrewdriverItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmScrewdriverMode;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/**
 * Sent by the client to cycle a held screwdriver to the next (or previous) mode.
 * The server handler requires the player to be sneaking, validates the item,
 * applies the mode change and shows the new mode to the player.
 *
 * @param hand    the hand holding the screwdriver
 * @param forward true = cycle forward, false = cycle backward
 */
public record ServerboundHbmScrewdriverModePacket(InteractionHand hand, boolean forward)
        implements CustomPacketPayload {

    /**
     * Cached because values() copies the array each time it is called.
     */
    private static final InteractionHand[] HAND_VALUES = InteractionHand.values();

    /**
     * The hand is sent as its ordinal, so the enum order decides the number: MAIN_HAND is 0 and
     * OFF_HAND is 1.
     */
    private static final StreamCodec<ByteBuf, InteractionHand> HAND_STREAM_CODEC =
            ByteBufCodecs.idMapper(i -> HAND_VALUES[i], InteractionHand::ordinal);

    public static final Type<ServerboundHbmScrewdriverModePacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("malisisdoorsreborn", "hbm_screwdriver_mode"));

    /**
     * The layout is the hand ordinal followed by one boolean for the direction.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ServerboundHbmScrewdriverModePacket> STREAM_CODEC =
            new StreamCodec<RegistryFriendlyByteBuf, ServerboundHbmScrewdriverModePacket>() {

                @Override
                public @NotNull ServerboundHbmScrewdriverModePacket decode(@NotNull RegistryFriendlyByteBuf buf) {
                    InteractionHand hand = HAND_STREAM_CODEC.decode(buf);
                    boolean forward = buf.readBoolean();
                    return new ServerboundHbmScrewdriverModePacket(hand, forward);
                }

                @Override
                public void encode(
                        @NotNull RegistryFriendlyByteBuf buf,
                        @NotNull ServerboundHbmScrewdriverModePacket pkt) {
                    HAND_STREAM_CODEC.encode(buf, pkt.hand);
                    buf.writeBoolean(pkt.forward);
                }
            };

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Handle the packet on the server thread.
     * Cycles the screwdriver mode and shows the new mode to the player.
     */
    public static void handle(ServerboundHbmScrewdriverModePacket pkt, IPayloadContext ctx) {
        // Queued to the server thread because it modifies a player's item stack.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            // The server requires sneaking regardless of what the client sent.
            if (!player.isShiftKeyDown()) return;

            // The stack comes from the hand named in the packet, so a screwdriver in either hand
            // works. Any other item in that hand makes this a no-op.
            ItemStack stack = player.getItemInHand(pkt.hand);
            if (!stack.is(MdrItems.HBM_SCREWDRIVER.get())) return;

            // The mode returned by cycleMode is what gets shown, so the message matches the
            // stack's new mode.
            HbmScrewdriverMode newMode = HbmScrewdriverItem.cycleMode(stack, pkt.forward);
            HbmScrewdriverItem.showMode(player, newMode);
        });
    }
}
