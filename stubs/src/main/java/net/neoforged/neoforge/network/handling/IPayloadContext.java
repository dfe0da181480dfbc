// Stand-in for NeoForge's IPayloadContext, written for this mod: the receiving side's player and main-thread work.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The player on the receiving side: the server's player for serverbound payloads, the client's for clientbound. */
    Player player();

    CompletableFuture<Void> enqueueWork(Runnable task);
}
