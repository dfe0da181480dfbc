package dev.callazo.malisisdoorsreborn.hbm.network;

import dev.callazo.malisisdoorsreborn.hbm.client.sound.HbmDoorSoundHooks;
import dev.callazo.malisisdoorsreborn.registry.MdrSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.NotNull;

/**
 * Tells the client which water door sound to play at pos. Unlike the other door sound packets it
 * carries a byte action instead of a start flag, because the water door has three sounds: the
 * lever that unlocks or locks the leaf, the leaf's move loop, and the stop when the leaf settles.
 */
public record ClientboundHbmWaterDoorSoundPacket(BlockPos pos, byte action) implements CustomPacketPayload {
    /**
     * Ends the move loop and plays the stop sound.
     */
    public static final byte ACTION_STOP = 0;
    /**
     * Starts the move loop while the leaf swings.
     */
    public static final byte ACTION_MOVE = 1;
    /**
     * Plays the lever sound while the leaf is shut.
     */
    public static final byte ACTION_LEVER = 2;

    /**
     * Both sides must register this same id.
     */
    public static final Type<ClientboundHbmWaterDoorSoundPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("malisisdoorsreborn", "hbm_water_door_sound"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundHbmWaterDoorSoundPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public @NotNull ClientboundHbmWaterDoorSoundPacket decode(@NotNull RegistryFriendlyByteBuf buffer) {
            // Fields are read in the order encode writes them: position, then action.
            return new ClientboundHbmWaterDoorSoundPacket(buffer.readBlockPos(), buffer.readByte());
        }

        @Override
        public void encode(@NotNull RegistryFriendlyByteBuf buffer, @NotNull ClientboundHbmWaterDoorSoundPacket packet) {
            buffer.writeBlockPos(packet.pos);
            buffer.writeByte(packet.action);
        }
    };

    @Override
    public @NotNull Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ClientboundHbmWaterDoorSoundPacket packet, IPayloadContext context) {
        // enqueueWork runs the hook on the main game thread, whatever thread this handler is
        // called on. The leaf's swing loop starts and stops as the other doors' loops do; the lever
        // is a one-shot sound. Any other action plays nothing.
        context.enqueueWork(() -> {
            if (packet.action == ACTION_MOVE || packet.action == ACTION_STOP) {
                HbmDoorSoundHooks.WATER.handle(packet.pos, packet.action == ACTION_MOVE);
            } else if (packet.action == ACTION_LEVER) {
                HbmDoorSoundHooks.WATER.playAtDoor(packet.pos, MdrSounds.HBM_WATER_DOOR_LEVER);
            }
        });
    }
}
