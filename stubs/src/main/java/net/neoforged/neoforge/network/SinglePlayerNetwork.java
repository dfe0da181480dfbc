// Stand-in for NeoForge's payload channel, written for this mod: in one process, a sent payload is encoded
// through its registered codec into bytes, queued, and at delivery decoded and handed to its handler.
package net.neoforged.neoforge.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Stand-in hooks for the launcher:
 * - setClientPlayer / setServerPlayer: where the receiving players come from (the client's local player
 *   receives clientbound payloads, the server's player receives serverbound ones);
 * - deliverPending(): decodes and handles every queued payload in the order sent (also those sent while
 *   handling), as the game's main threads do each tick;
 * - setTrace: optional, told "to client: id" / "to server: id" for each payload delivered.
 */
public final class SinglePlayerNetwork {
    /** Chunks around the player that its client keeps (the game's default render distance). */
    public static final int VIEW_DISTANCE = 12;

    private static final Map<Identifier, Registration<?>> REGISTERED = new HashMap<>();
    private static final Deque<Pending> QUEUE = new ArrayDeque<>();
    private static Supplier<? extends Player> clientPlayer = () -> null;
    private static Supplier<? extends ServerPlayer> serverPlayer = () -> null;
    private static Consumer<String> trace = line -> { };

    /** Which way a payload kind may travel. */
    public enum Direction {
        TO_CLIENT, TO_SERVER
    }

    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, Direction direction) {
    }

    /** A payload's bytes, or a packet of the game's own (gamePacket, handled by the server's player). */
    private record Pending(Identifier id, byte[] bytes, boolean toClient, Consumer<ServerPlayer> gamePacket) {
    }

    public static void setClientPlayer(Supplier<? extends Player> supplier) {
        clientPlayer = supplier;
    }

    public static void setServerPlayer(Supplier<? extends ServerPlayer> supplier) {
        serverPlayer = supplier;
    }

    public static ServerPlayer serverPlayer() {
        return serverPlayer.get();
    }

    public static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, Direction direction) {
        if (REGISTERED.putIfAbsent(type.id(), new Registration<>(codec, handler, direction)) != null) {
            throw new IllegalStateException("Duplicate payload registration: " + type.id());
        }
    }

    /** Whether the player's view takes in the chunk. */
    public static boolean tracks(Player player, ChunkPos chunk) {
        int px = (int) Math.floor(player.getX()) >> 4;
        int pz = (int) Math.floor(player.getZ()) >> 4;
        return Math.max(Math.abs(px - chunk.x()), Math.abs(pz - chunk.z())) <= VIEW_DISTANCE;
    }

    public static void sendToServer(CustomPacketPayload payload) {
        QUEUE.add(new Pending(payload.type().id(), encode(payload, false), false, null));
    }

    /** A packet of the game's own to the server (such as the hotbar slot the client holds), on the same connection as the payloads. */
    public static void sendToServer(Consumer<ServerPlayer> gamePacket) {
        QUEUE.add(new Pending(null, null, false, gamePacket));
    }

    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        QUEUE.add(new Pending(payload.type().id(), encode(payload, true), true, null));
    }

    @SuppressWarnings("unchecked")
    private static byte[] encode(CustomPacketPayload payload, boolean toClient) {
        Registration<CustomPacketPayload> reg = (Registration<CustomPacketPayload>) registration(payload.type().id(), toClient);
        ByteBuf raw = Unpooled.buffer();
        ((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) reg.codec())
                .encode(new RegistryFriendlyByteBuf(raw, RegistryAccess.BUILT_IN), payload);
        byte[] bytes = new byte[raw.readableBytes()];
        raw.readBytes(bytes);
        return bytes;
    }

    private static Registration<?> registration(Identifier id, boolean toClient) {
        Registration<?> reg = REGISTERED.get(id);
        if (reg == null) {
            throw new UnsupportedOperationException("Attempted to send payload with unknown type: " + id);
        }
        Direction wrong = toClient ? Direction.TO_SERVER : Direction.TO_CLIENT;
        if (reg.direction() == wrong) {
            throw new UnsupportedOperationException("Payload " + id + " may not be sent " + (toClient ? "to the client" : "to the server"));
        }
        return reg;
    }

    /** Delivers every queued payload, in order; returns how many were delivered. */
    @SuppressWarnings("unchecked")
    public static int deliverPending() {
        int count = 0;
        while (!QUEUE.isEmpty()) {
            Pending p = QUEUE.poll();
            if (p.gamePacket() != null) {
                p.gamePacket().accept(serverPlayer.get());
                count++;
                continue;
            }
            Registration<CustomPacketPayload> reg = (Registration<CustomPacketPayload>) registration(p.id(), p.toClient());
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(p.bytes()), RegistryAccess.BUILT_IN);
            CustomPacketPayload payload = ((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) reg.codec()).decode(buf);
            if (buf.readableBytes() > 0) {
                throw new IllegalStateException("Payload " + p.id() + " was larger than expected: " + buf.readableBytes() + " bytes left");
            }
            Player receiver = p.toClient() ? clientPlayer.get() : serverPlayer.get();
            trace.accept((p.toClient() ? "to client: " : "to server: ") + p.id());
            reg.handler().handle(payload, new Context(receiver));
            count++;
        }
        return count;
    }

    /** Delivery already runs on the receiving side's main thread, so enqueued work runs at once. */
    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
