// Stand-in for Minecraft's BlockEntityRenderers, written for this mod: the renderer provider of each block-entity type.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import org.jetbrains.annotations.Nullable;

/**
 * One provider per block-entity type; registering a type again replaces its provider, and an
 * unregistered type gives null.
 */
public final class BlockEntityRenderers {
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> PROVIDERS = new HashMap<>();

    public static synchronized <T extends BlockEntity, S extends BlockEntityRenderState> void register(
            BlockEntityType<? extends T> type, BlockEntityRendererProvider<T, S> provider) {
        PROVIDERS.put(type, provider);
    }

    public static synchronized @Nullable BlockEntityRendererProvider<?, ?> provider(BlockEntityType<?> type) {
        return PROVIDERS.get(type);
    }
}
