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
import net.neoforged.neoforge.client.model.quad.BakedColors;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public class BlockStateModelSet {
    private final TextureAtlas blockAtlas;
    private final Map<Block, BlockStateModel> models = new HashMap<>();

    public BlockStateModelSet(TextureAtlas blockAtlas) {
        this.blockAtlas = blockAtlas;
    }

    /**
     * No block model files are loaded, so each block's model is a blank placeholder, as the game's
     * missing model: one part holding a full cube (a quad per face), whose sprite is named after
     * the block ("ns:block/path").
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
                    return direction == null ? List.of() : List.of(cubeFace(direction, particle));
                }

                @Override
                public BakedQuad.MaterialInfo particleMaterial() {
                    return particle;
                }
            };
            return (level, pos, blockState, random, output) -> output.add(part);
        });
    }

    /** The face of the unit cube on that side, its UVs spanning the sprite's region of the atlas. */
    private static BakedQuad cubeFace(Direction face, BakedQuad.MaterialInfo material) {
        float side = face.getStepX() + face.getStepY() + face.getStepZ() > 0 ? 1 : 0;
        Vector3fc[] corners = new Vector3fc[4];
        long[] uvs = new long[4];
        for (int i = 0; i < 4; i++) {
            float a = i == 1 || i == 2 ? 1 : 0;
            float b = i >= 2 ? 1 : 0;
            corners[i] = switch (face.getAxis()) {
                case X -> new Vector3f(side, a, b);
                case Y -> new Vector3f(a, side, b);
                case Z -> new Vector3f(a, b, side);
            };
            float u = a == 0 ? material.sprite().getU0() : material.sprite().getU1();
            float v = b == 0 ? material.sprite().getV0() : material.sprite().getV1();
            uvs[i] = (long) Float.floatToIntBits(u) << 32 | (Float.floatToIntBits(v) & 0xFFFFFFFFL);
        }
        return new BakedQuad(corners, uvs, face, material, new BakedColors(new int[] {-1, -1, -1, -1}));
    }
}
