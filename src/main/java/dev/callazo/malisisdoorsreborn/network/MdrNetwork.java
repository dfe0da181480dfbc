/*
 * Registers the mod's custom network payloads and provides send helpers for them. register must
 * run during NeoForge's payload registration event, before any helper is used, so that each
 * payload type has its codec and handler bound under the mod's namespace. Client-side code calls
 * the serverbound helpers, which send one packet to the server. Server-side code calls the
 * clientbound helpers, which build a packet for a block position and send it to the players
 * tracking the chunk that contains that position. The helpers hold no state and only build and
 * dispatch packets; what each packet does lives in its own handle method.
 */
package dev.callazo.malisisdoorsreborn.network;

import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;
import dev.callazo.malisisdoorsreborn.hbm.network.ClientboundHbmCargoDoorSoundPacket;
import dev.callazo.malisisdoorsreborn.hbm.network.ClientboundHbmFireDoorSoundPacket;
import dev.callazo.malisisdoorsreborn.hbm.network.ClientboundHbmQeContainmentDoorSoundPacket;
import dev.callazo.malisisdoorsreborn.hbm.network.ClientboundHbmQeSlidingDoorSoundPacket;
import dev.callazo.malisisdoorsreborn.hbm.network.ClientboundHbmRoundAirlockDoorSoundPacket;
import dev.callazo.malisisdoorsreborn.hbm.network.ClientboundHbmSecureAccessDoorSoundPacket;
import dev.callazo.malisisdoorsreborn.hbm.network.ClientboundHbmSlidingBlastDoorSoundPacket;
import dev.callazo.malisisdoorsreborn.hbm.network.ClientboundHbmVehicleDoorSoundPacket;
import dev.callazo.malisisdoorsreborn.hbm.network.ClientboundHbmWaterDoorSoundPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.jetbrains.annotations.Nullable;

/**
 * Registers the mod's NeoForge payloads and provides helpers to send them.
 */
public final class MdrNetwork {
    /**
     * Passed to versioned(), which tags the whole registrar with this value. Client and server
     * must agree on it, so changing it makes peers with a different value incompatible for these
     * payloads.
     */
    private static final String PROTOCOL_VERSION = "1";

    /**
     * Private so the class is used only through its static methods.
     */
    private MdrNetwork() {
    }

    /**
     * Binds each payload type to its stream codec and handler in one registrar scoped to the mod's
     * namespace, so a payload must be listed here before it can be sent. Each lambda only forwards
     * to the packet's static handle. To change a handler, edit that packet class, not this method.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("malisisdoorsreborn").versioned(PROTOCOL_VERSION);
        // playToServer entries are packets a client sends and the server decodes and handles. They
        // cover the camo apply and clear actions, the door factory, the digicode entry and the
        // screwdriver mode cycle.
        registrar.playToServer(ServerboundCamoApplyPacket.TYPE, ServerboundCamoApplyPacket.STREAM_CODEC,
                (payload, ctx) -> ServerboundCamoApplyPacket.handle(payload, ctx));
        registrar.playToServer(ServerboundDoorFactoryActionPacket.TYPE, ServerboundDoorFactoryActionPacket.STREAM_CODEC,
                (payload, ctx) -> ServerboundDoorFactoryActionPacket.handle(payload, ctx));
        registrar.playToServer(ServerboundDoorDigicodePacket.TYPE, ServerboundDoorDigicodePacket.STREAM_CODEC,
                (payload, ctx) -> ServerboundDoorDigicodePacket.handle(payload, ctx));
        registrar.playToServer(ServerboundCamoDoorClearPacket.TYPE, ServerboundCamoDoorClearPacket.STREAM_CODEC,
                (payload, ctx) -> ServerboundCamoDoorClearPacket.handle(payload, ctx));
        registrar.playToServer(ServerboundCamoTrapdoorClearPacket.TYPE, ServerboundCamoTrapdoorClearPacket.STREAM_CODEC,
                (payload, ctx) -> ServerboundCamoTrapdoorClearPacket.handle(payload, ctx));
        registrar.playToServer(ServerboundCamoFenceGateClearPacket.TYPE, ServerboundCamoFenceGateClearPacket.STREAM_CODEC,
                (payload, ctx) -> ServerboundCamoFenceGateClearPacket.handle(payload, ctx));
        registrar.playToServer(ServerboundHbmScrewdriverModePacket.TYPE, ServerboundHbmScrewdriverModePacket.STREAM_CODEC,
                (payload, ctx) -> ServerboundHbmScrewdriverModePacket.handle(payload, ctx));
        // playToClient entries are packets the server sends and the client handles: three camo
        // sync packets followed by door sound packets. Each clientbound sender below needs its
        // packet registered here as well.
        registrar.playToClient(ClientboundCamoDoorSyncPacket.TYPE, ClientboundCamoDoorSyncPacket.STREAM_CODEC,
                (payload, ctx) -> ClientboundCamoDoorSyncPacket.handle(payload, ctx));
        registrar.playToClient(ClientboundCamoTrapdoorSyncPacket.TYPE, ClientboundCamoTrapdoorSyncPacket.STREAM_CODEC,
                (payload, ctx) -> ClientboundCamoTrapdoorSyncPacket.handle(payload, ctx));
        registrar.playToClient(ClientboundCamoFenceGateSyncPacket.TYPE, ClientboundCamoFenceGateSyncPacket.STREAM_CODEC,
                (payload, ctx) -> ClientboundCamoFenceGateSyncPacket.handle(payload, ctx));
        registrar.playToClient(ClientboundGarageDoorSoundPacket.TYPE, ClientboundGarageDoorSoundPacket.STREAM_CODEC,
                (payload, ctx) -> ClientboundGarageDoorSoundPacket.handle(payload, ctx));
        registrar.playToClient(ClientboundHbmFireDoorSoundPacket.TYPE, ClientboundHbmFireDoorSoundPacket.STREAM_CODEC,
                (payload, ctx) -> ClientboundHbmFireDoorSoundPacket.handle(payload, ctx));
        registrar.playToClient(ClientboundHbmSecureAccessDoorSoundPacket.TYPE,
                ClientboundHbmSecureAccessDoorSoundPacket.STREAM_CODEC,
                (payload, ctx) -> ClientboundHbmSecureAccessDoorSoundPacket.handle(payload, ctx));
        registrar.playToClient(ClientboundHbmQeContainmentDoorSoundPacket.TYPE,
                ClientboundHbmQeContainmentDoorSoundPacket.STREAM_CODEC,
                (payload, ctx) -> ClientboundHbmQeContainmentDoorSoundPacket.handle(payload, ctx));
        registrar.playToClient(ClientboundHbmCargoDoorSoundPacket.TYPE,
                ClientboundHbmCargoDoorSoundPacket.STREAM_CODEC,
                (payload, ctx) -> ClientboundHbmCargoDoorSoundPacket.handle(payload, ctx));
        registrar.playToClient(ClientboundHbmRoundAirlockDoorSoundPacket.TYPE,
                ClientboundHbmRoundAirlockDoorSoundPacket.STREAM_CODEC,
                (payload, ctx) -> ClientboundHbmRoundAirlockDoorSoundPacket.handle(payload, ctx));
        registrar.playToClient(ClientboundHbmWaterDoorSoundPacket.TYPE,
                ClientboundHbmWaterDoorSoundPacket.STREAM_CODEC,
                (payload, ctx) -> ClientboundHbmWaterDoorSoundPacket.handle(payload, ctx));
        registrar.playToClient(ClientboundHbmVehicleDoorSoundPacket.TYPE,
                ClientboundHbmVehicleDoorSoundPacket.STREAM_CODEC,
                (payload, ctx) -> ClientboundHbmVehicleDoorSoundPacket.handle(payload, ctx));
        registrar.playToClient(ClientboundHbmSlidingBlastDoorSoundPacket.TYPE,
                ClientboundHbmSlidingBlastDoorSoundPacket.STREAM_CODEC,
                (payload, ctx) -> ClientboundHbmSlidingBlastDoorSoundPacket.handle(payload, ctx));
        registrar.playToClient(ClientboundHbmQeSlidingDoorSoundPacket.TYPE,
                ClientboundHbmQeSlidingDoorSoundPacket.STREAM_CODEC,
                (payload, ctx) -> ClientboundHbmQeSlidingDoorSoundPacket.handle(payload, ctx));
    }

    /**
     * Like every ClientPacketDistributor helper here, this sends over the client's connection, so
     * it only makes sense on the client side. The keycode string is not checked here; any checking
     * is left to the packet's handler.
     */
    public static void sendDoorDigicode(BlockPos pos, String keycode) {
        ClientPacketDistributor.sendToServer(new ServerboundDoorDigicodePacket(pos, keycode));
    }

    /**
     * Carries only the position and the hand; the server handler decides what applying means.
     */
    public static void sendApplyCamo(BlockPos pos, InteractionHand hand) {
        ClientPacketDistributor.sendToServer(new ServerboundCamoApplyPacket(pos, hand));
    }

    /**
     * Takes a fully built packet. The two door factory helpers at the end of the class build their
     * packets and route them through here.
     */
    public static void sendDoorFactoryAction(ServerboundDoorFactoryActionPacket packet) {
        ClientPacketDistributor.sendToServer(packet);
    }

    /**
     * forward selects the cycle direction sent to the server; the packet holds only the hand and
     * that flag.
     */
    public static void sendHbmScrewdriverModeCycle(InteractionHand hand, boolean forward) {
        ClientPacketDistributor.sendToServer(new ServerboundHbmScrewdriverModePacket(hand, forward));
    }

    /**
     * The three clear helpers differ only in packet type, so the server can route a door, trapdoor
     * or fence gate clear to its own handler.
     */
    public static void sendClearCamoDoor(BlockPos pos) {
        ClientPacketDistributor.sendToServer(new ServerboundCamoDoorClearPacket(pos));
    }

    public static void sendClearCamoTrapdoor(BlockPos pos) {
        ClientPacketDistributor.sendToServer(new ServerboundCamoTrapdoorClearPacket(pos));
    }

    public static void sendClearCamoFenceGate(BlockPos pos) {
        ClientPacketDistributor.sendToServer(new ServerboundCamoFenceGateClearPacket(pos));
    }

    /**
     * Reaches only players whose client is tracking the chunk found by ChunkPos.containing(pos); a
     * player outside that range gets no packet. camoState may be null and is passed into the
     * packet as is.
     */
    public static void sendCamoDoorSync(net.minecraft.server.level.ServerLevel level, BlockPos pos,
            @Nullable net.minecraft.world.level.block.state.BlockState camoState) {
        PacketDistributor.sendToPlayersTrackingChunk(level, ChunkPos.containing(pos),
                new ClientboundCamoDoorSyncPacket(pos, camoState));
    }

    /**
     * start is forwarded unchanged for the client handler to interpret. The sound helpers below
     * follow the same pattern, each with its own packet type so every door kind is handled
     * separately.
     */
    public static void sendGarageDoorSound(net.minecraft.server.level.ServerLevel level, BlockPos pos,
            boolean start) {
        PacketDistributor.sendToPlayersTrackingChunk(level, ChunkPos.containing(pos),
                new ClientboundGarageDoorSoundPacket(pos, start));
    }

    public static void sendHbmFireDoorSound(net.minecraft.server.level.ServerLevel level, BlockPos pos,
            boolean start) {
        PacketDistributor.sendToPlayersTrackingChunk(level, ChunkPos.containing(pos),
                new ClientboundHbmFireDoorSoundPacket(pos, start));
    }

    public static void sendHbmSecureAccessDoorSound(net.minecraft.server.level.ServerLevel level, BlockPos pos,
            boolean start) {
        PacketDistributor.sendToPlayersTrackingChunk(level, ChunkPos.containing(pos),
                new ClientboundHbmSecureAccessDoorSoundPacket(pos, start));
    }

    public static void sendHbmQeContainmentDoorSound(net.minecraft.server.level.ServerLevel level, BlockPos pos,
            boolean start) {
        PacketDistributor.sendToPlayersTrackingChunk(level, ChunkPos.containing(pos),
                new ClientboundHbmQeContainmentDoorSoundPacket(pos, start));
    }

    public static void sendHbmCargoDoorSound(net.minecraft.server.level.ServerLevel level, BlockPos pos,
            boolean start) {
        PacketDistributor.sendToPlayersTrackingChunk(level, ChunkPos.containing(pos),
                new ClientboundHbmCargoDoorSoundPacket(pos, start));
    }

    public static void sendHbmRoundAirlockDoorSound(net.minecraft.server.level.ServerLevel level, BlockPos pos,
            boolean start) {
        PacketDistributor.sendToPlayersTrackingChunk(level, ChunkPos.containing(pos),
                new ClientboundHbmRoundAirlockDoorSoundPacket(pos, start));
    }

    /**
     * Unlike the other sound helpers, this sends a byte action instead of a boolean, so more than
     * two states can be signalled. Only the packet's handler gives the values meaning.
     */
    public static void sendHbmWaterDoorSound(net.minecraft.server.level.ServerLevel level, BlockPos pos,
            byte action) {
        PacketDistributor.sendToPlayersTrackingChunk(level, ChunkPos.containing(pos),
                new ClientboundHbmWaterDoorSoundPacket(pos, action));
    }

    public static void sendHbmVehicleDoorSound(net.minecraft.server.level.ServerLevel level, BlockPos pos,
            boolean start) {
        PacketDistributor.sendToPlayersTrackingChunk(level, ChunkPos.containing(pos),
                new ClientboundHbmVehicleDoorSoundPacket(pos, start));
    }

    public static void sendHbmSlidingBlastDoorSound(net.minecraft.server.level.ServerLevel level, BlockPos pos,
            boolean start) {
        PacketDistributor.sendToPlayersTrackingChunk(level, ChunkPos.containing(pos),
                new ClientboundHbmSlidingBlastDoorSoundPacket(pos, start));
    }

    public static void sendHbmQeSlidingDoorSound(net.minecraft.server.level.ServerLevel level, BlockPos pos,
            boolean start) {
        PacketDistributor.sendToPlayersTrackingChunk(level, ChunkPos.containing(pos),
                new ClientboundHbmQeSlidingDoorSoundPacket(pos, start));
    }

    /**
     * Both factory helpers wrap settings and the same containerId into one packet type and differ
     * only in the Action; this one sends SAVE_SETTINGS.
     */
    public static void sendDoorFactorySettingsSave(int containerId, DoorFactorySettings settings) {
        sendDoorFactoryAction(new ServerboundDoorFactoryActionPacket(containerId,
                ServerboundDoorFactoryActionPacket.Action.SAVE_SETTINGS, settings));
    }

    /**
     * Although it shares its name with the packet-taking overload, this one always sends
     * CREATE_OUTPUT. Picking the wrong overload changes which action the server performs.
     */
    public static void sendDoorFactoryAction(int containerId, DoorFactorySettings settings) {
        sendDoorFactoryAction(new ServerboundDoorFactoryActionPacket(containerId,
                ServerboundDoorFactoryActionPacket.Action.CREATE_OUTPUT, settings));
    }

    /**
     * Same chunk-tracking broadcast as sendCamoDoorSync, using the trapdoor packet type; a null
     * camoState is passed through.
     */
    public static void sendCamoTrapdoorSync(net.minecraft.server.level.ServerLevel level, BlockPos pos,
            @Nullable net.minecraft.world.level.block.state.BlockState camoState) {
        PacketDistributor.sendToPlayersTrackingChunk(level, ChunkPos.containing(pos),
                new ClientboundCamoTrapdoorSyncPacket(pos, camoState));
    }

    /**
     * Fence gate counterpart of the two camo sync helpers above, sent to the same tracking
     * audience.
     */
    public static void sendCamoFenceGateSync(net.minecraft.server.level.ServerLevel level, BlockPos pos,
            @Nullable net.minecraft.world.level.block.state.BlockState camoState) {
        PacketDistributor.sendToPlayersTrackingChunk(level, ChunkPos.containing(pos),
                new ClientboundCamoFenceGateSyncPacket(pos, camoState));
    }
}
