/*
 * Carries a Door Factory menu action from the client to the server. The payload holds the open
 * menu's container id, one of two actions, and the full DoorFactorySettings. On the server thread,
 * handle forwards it only when the player's current menu is a DoorFactoryMenu with that same id.
 * The menu's handleFactoryAction then decides what each action does.
 */
package dev.callazo.malisisdoorsreborn.network;

import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;
import dev.callazo.malisisdoorsreborn.menu.doorfactory.DoorFactoryMenu;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/**
 * Door Factory menu action sent to the server.
 * Carries the menu container ID for staleness detection, an action enum,
 * and the current DoorFactorySettings for the server-side menu to handle.
 */
public record ServerboundDoorFactoryActionPacket(int containerId, Action action, DoorFactorySettings settings)
        implements CustomPacketPayload {

    /**
     * The payload id under the mod namespace, used to route this action to handle.
     */
    public static final Type<ServerboundDoorFactoryActionPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("malisisdoorsreborn", "door_factory_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ServerboundDoorFactoryActionPacket> STREAM_CODEC =
            new StreamCodec<RegistryFriendlyByteBuf, ServerboundDoorFactoryActionPacket>() {

                @Override
                public @NotNull ServerboundDoorFactoryActionPacket decode(@NotNull RegistryFriendlyByteBuf buffer) {
                    // Fields are read in the order encode writes them: a varint container id, the
                    // action ordinal, then the settings block.
                    int containerId = buffer.readVarInt();
                    Action action = Action.STREAM_CODEC.decode(buffer);
                    // DoorFactorySettings reads its own fields, so any change to its layout must
                    // change its encode and decode together.
                    DoorFactorySettings settings = DoorFactorySettings.decode(buffer);
                    return new ServerboundDoorFactoryActionPacket(containerId, action, settings);
                }

                @Override
                public void encode(
                        @NotNull RegistryFriendlyByteBuf buffer, @NotNull ServerboundDoorFactoryActionPacket packet) {
                    buffer.writeVarInt(packet.containerId);
                    Action.STREAM_CODEC.encode(buffer, packet.action);
                    packet.settings.encode(buffer);
                }
            };

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ServerboundDoorFactoryActionPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            var menu = context.player().containerMenu;
            if (!(menu instanceof DoorFactoryMenu factoryMenu)) return;
            // A mismatched container id means the packet refers to a menu that has since been
            // closed or replaced, so it is ignored rather than applied to the new one.
            if (factoryMenu.containerId != packet.containerId) return;
            // The settings sent with the packet are handed over together with the action, so the
            // server menu receives the client's current values with every action.
            factoryMenu.handleFactoryAction(context.player(), packet.action, packet.settings);
        });
    }

    public enum Action {
        SAVE_SETTINGS,
        CREATE_OUTPUT;

        /**
         * The values array is cached once, so decoding does not create a fresh array on every
         * call.
         */
        private static final Action[] VALUES = values();

        /**
         * Each action goes over the wire as its ordinal, so SAVE_SETTINGS is 0 and CREATE_OUTPUT
         * is 1. Reordering or inserting constants changes these ids, so client and server must use
         * the same enum order.
         */
        private static final StreamCodec<ByteBuf, Action> STREAM_CODEC =
                ByteBufCodecs.idMapper(i -> VALUES[i], Action::ordinal);
    }
}
