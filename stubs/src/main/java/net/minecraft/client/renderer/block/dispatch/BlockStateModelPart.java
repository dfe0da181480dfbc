// Stand-in for Minecraft's BlockStateModelPart, written for this mod: one part of a block model, its quads and particle sprite.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import org.jetbrains.annotations.Nullable;

public interface BlockStateModelPart {
    /** The quads culled against the given side, or the unculled ones for null. */
    List<BakedQuad> getQuads(@Nullable Direction direction);

    BakedQuad.MaterialInfo particleMaterial();
}
