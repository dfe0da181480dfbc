// Stand-in for Minecraft's BlockColors, written for this mod: the tint sources registered for each block.
package net.minecraft.client.color.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class BlockColors {
    private final Map<Block, List<BlockTintSource>> sources = new HashMap<>();

    public void register(List<BlockTintSource> tintSources, Block... blocks) {
        for (Block block : blocks) {
            sources.put(block, List.copyOf(tintSources));
        }
    }

    /** The sources by tint index; empty for a block with none. */
    public List<BlockTintSource> getTintSources(BlockState state) {
        return sources.getOrDefault(state.getBlock(), List.of());
    }

    public @Nullable BlockTintSource getTintSource(BlockState state, int tintIndex) {
        List<BlockTintSource> list = getTintSources(state);
        return tintIndex >= 0 && tintIndex < list.size() ? list.get(tintIndex) : null;
    }
}
