// Stand-in for Minecraft's SpecialModelRenderers, written for this mod: the registered special renderer types, baked and run for a stack.
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public final class SpecialModelRenderers {
    private static final Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked<?>>> TYPES = new LinkedHashMap<>();

    public static synchronized void register(Identifier id, MapCodec<? extends SpecialModelRenderer.Unbaked<?>> codec) {
        if (TYPES.putIfAbsent(id, codec) != null) {
            throw new IllegalStateException("Special model renderer type registered twice: " + id);
        }
    }

    public static synchronized Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked<?>>> types() {
        return Map.copyOf(TYPES);
    }

    /** Decodes an item model entry of the given type (its fields, none for a unit codec) and bakes it. */
    public static synchronized @Nullable SpecialModelRenderer<?> bake(Identifier type, Map<String, Object> fields) {
        MapCodec<? extends SpecialModelRenderer.Unbaked<?>> codec = TYPES.get(type);
        return codec == null ? null : codec.decode(fields).bake(new SpecialModelRenderer.BakingContext());
    }

    /** As the item renderer does: take the argument from the stack, then submit with full light and no overlay. */
    public static <T> void submit(SpecialModelRenderer<T> renderer, ItemStack stack, PoseStack poseStack,
            SubmitNodeCollector collector) {
        T argument = renderer.extractArgument(stack);
        renderer.submit(argument, poseStack, collector, LightCoordsUtil.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, false, 0);
    }
}
