/*
 * Checks what client setup leaves registered. Every block used by a block entity type that renders
 * as INVISIBLE must have a block-entity renderer provider, since nothing else would draw it.
 * Exactly 22 special item model renderers must exist in the mod's namespace, and each must bake to
 * a non-null renderer.
 */
package dev.callazo.malisisdoorsreborn.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import dev.callazo.malisisdoorsreborn.GameTest;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntityType;
import org.junit.jupiter.api.Test;

/** What the client setup and registration events leave registered, as the client then uses it. */
class MdrClientSetupTest extends GameTest {
    @Test
    void everyInvisibleBlockHasARendererAndEveryItemRendererBakes() {
        // The door-like blocks draw nothing of their own; their block entity's renderer draws them.
        for (BlockEntityType<?> type : BuiltInRegistries.BLOCK_ENTITY_TYPE) {
            // Every valid block of every block entity type is checked, so a renderer is required
            // for each invisible block, not just one per type.
            for (Block block : type.getValidBlocks()) {
                if (block.defaultBlockState().getRenderShape() == RenderShape.INVISIBLE) {
                    // The block's name is the failure message, identifying which block lacks a
                    // renderer.
                    assertNotNull(BlockEntityRenderers.provider(type), block.toString());
                }
            }
        }
        List<Identifier> itemRenderers = SpecialModelRenderers.types().keySet().stream()
                .filter(type -> type.getNamespace().equals("malisisdoorsreborn")).toList();
        // The exact count makes any added or removed item renderer fail here until this number is
        // updated.
        assertEquals(22, itemRenderers.size());
        // Each type is baked with an empty map and must not come back null.
        itemRenderers.forEach(type -> assertNotNull(SpecialModelRenderers.bake(type, Map.of()), type.toString()));
    }
}
