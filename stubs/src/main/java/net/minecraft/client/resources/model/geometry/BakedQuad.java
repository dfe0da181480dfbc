// Stand-in for Minecraft's BakedQuad, written for this mod: four positioned, textured vertices facing one direction.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.client.model.quad.BakedColors;
import org.joml.Vector3fc;

public final class BakedQuad {
    private final Vector3fc[] positions;
    private final long[] packedUVs;
    private final Direction direction;
    private final MaterialInfo materialInfo;
    private final BakedColors bakedColors;

    public BakedQuad(Vector3fc[] positions, long[] packedUVs, Direction direction, MaterialInfo materialInfo,
            BakedColors bakedColors) {
        this.positions = positions.clone();
        this.packedUVs = packedUVs.clone();
        this.direction = direction;
        this.materialInfo = materialInfo;
        this.bakedColors = bakedColors;
    }

    public Vector3fc position(int vertex) {
        return positions[vertex];
    }

    /** U's float bits in the high 32 bits, V's in the low 32 bits. */
    public long packedUV(int vertex) {
        return packedUVs[vertex];
    }

    public Direction direction() {
        return direction;
    }

    public MaterialInfo materialInfo() {
        return materialInfo;
    }

    public BakedColors bakedColors() {
        return bakedColors;
    }

    /** The sprite a quad (or a model part's particles) is drawn with, and its tint index (-1 for none). */
    public record MaterialInfo(TextureAtlasSprite sprite, int tintIndex) {
    }
}
