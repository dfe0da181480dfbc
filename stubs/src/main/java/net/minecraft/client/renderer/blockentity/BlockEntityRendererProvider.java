// Stand-in for Minecraft's BlockEntityRendererProvider, written for this mod: makes a block-entity renderer from the client's context.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity, S extends BlockEntityRenderState> {
    BlockEntityRenderer<T, S> create(Context context);

    /** What a renderer may take from the client when it is made; nothing the mod reads. */
    class Context {
        public Context() {}
    }
}
