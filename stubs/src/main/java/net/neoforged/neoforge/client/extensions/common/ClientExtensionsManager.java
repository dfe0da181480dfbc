// Stand-in for NeoForge's ClientExtensionsManager, written for this mod: the client extensions registered per block.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.block.Block;

public final class ClientExtensionsManager {
    private static final Map<Block, IClientBlockExtensions> BLOCKS = new HashMap<>();

    static synchronized void register(IClientBlockExtensions extensions, Block block) {
        if (BLOCKS.putIfAbsent(block, extensions) != null) {
            throw new IllegalStateException("Client extensions already registered for " + block);
        }
    }

    public static synchronized IClientBlockExtensions of(Block block) {
        return BLOCKS.getOrDefault(block, IClientBlockExtensions.DEFAULT);
    }
}
