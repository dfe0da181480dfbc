// Stand-in for Minecraft's BlockStateModelSet, written for this mod: the model of each block state.
package net.minecraft.client.renderer.block.dispatch;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockStateModelSet {
    private final TextureAtlas blockAtlas;
    private final Map<Block, BlockStateModel> models = new HashMap<>();

    public BlockStateModelSet(TextureAtlas blockAtlas) {
        this.blockAtlas = blockAtlas;
    }

    /**
     * No block model files are loaded, so each block's model is a blank placeholder: one part
     * without quads, whose particle sprite is named after the block ("ns:block/path").
     */
    public synchronized BlockStateModel get(BlockState state) {
        return models.computeIfAbsent(state.getBlock(), block -> {
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            Identifier sprite = id == null ? Identifier.withDefaultNamespace("missingno")
                    : Identifier.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath());
            BakedQuad.MaterialInfo particle = new BakedQuad.MaterialInfo(blockAtlas.getSprite(sprite), -1);
            BlockStateModelPart part = new BlockStateModelPart() {
                @Override
                public List<BakedQuad> getQuads(Direction direction) {
                    return List.of();
                }

                @Override
                public BakedQuad.MaterialInfo particleMaterial() {
                    return particle;
                }
            };
            return (level, pos, blockState, random, output) -> output.add(part);
        });
    }
}
