// Stand-in for Minecraft's RenderTypes, written for this mod: the shared render types the mod draws with.
package net.minecraft.client.renderer.rendertype;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final RenderType CUTOUT_MOVING_BLOCK = new RenderType("cutout_moving_block", Identifier.withDefaultNamespace("blocks"));
    private static final RenderType TRANSLUCENT_MOVING_BLOCK = new RenderType("translucent_moving_block", Identifier.withDefaultNamespace("blocks"));
    private static final RenderType LINES = new RenderType("lines");
    private static final Map<Identifier, RenderType> CRUMBLING = new HashMap<>();

    public static RenderType cutoutMovingBlock() {
        return CUTOUT_MOVING_BLOCK;
    }

    public static RenderType translucentMovingBlock() {
        return TRANSLUCENT_MOVING_BLOCK;
    }

    public static RenderType lines() {
        return LINES;
    }

    /** One render type per destroy-stage texture, the same instance for the same texture. */
    public static synchronized RenderType crumbling(Identifier texture) {
        return CRUMBLING.computeIfAbsent(texture, id -> new RenderType("crumbling[" + id + "]"));
    }
}
