// Stand-in for Minecraft's SpecialModelRenderers, written for this mod: the registered special renderer types, the one an item's model names, baked and run for a stack.
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModLoader;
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

    /**
     * As the game's item models do: the item's definition (assets/NAMESPACE/items/PATH.json in the loaded mods'
     * resources), a minecraft:select on minecraft:display_context taking the case for the context (else its
     * fallback), down to a minecraft:special model, whose renderer entry (its type and fields) is returned; null when
     * the mods ship no definition for the item or it is a plain model (see {@link #resolve}).
     */
    @SuppressWarnings("unchecked")
    public static @Nullable Map<String, Object> itemModel(Identifier item, ItemDisplayContext context) {
        Map<String, Object> model = resolve(item, context);
        return model == null || !isType(model, "special") ? null : (Map<String, Object>) model.get("model");
    }

    /**
     * The model the item's definition gives for the context, down the minecraft:select cases: a minecraft:special or a
     * plain minecraft:model (a model id and its tints); null when the mods ship no definition for the item.
     */
    @SuppressWarnings("unchecked")
    public static @Nullable Map<String, Object> resolve(Identifier item, ItemDisplayContext context) {
        Map<String, Object> definition = ModLoader.readJson("assets/" + item.getNamespace() + "/items/" + item.getPath() + ".json");
        if (definition == null) {
            return null;
        }
        Map<String, Object> model = (Map<String, Object>) definition.get("model");
        while (!isType(model, "special") && !isType(model, "model")) {
            if (!isType(model, "select") || !Identifier.parse((String) model.get("property")).equals(Identifier.withDefaultNamespace("display_context"))) {
                throw new IllegalArgumentException("item model of " + item + " not read by the stand-in: " + model);
            }
            // Every case's contexts are read (an unknown name fails the file); the first case naming the context is taken.
            Map<String, Object> chosen = null;
            for (Object entry : (List<Object>) model.get("cases")) {
                Map<String, Object> option = (Map<String, Object>) entry;
                Object when = option.get("when");
                List<ItemDisplayContext> contexts = (when instanceof List<?> names ? names : List.of(when)).stream()
                        .map(name -> ItemDisplayContext.byName((String) name)).toList();
                if (chosen == null && contexts.contains(context)) {
                    chosen = (Map<String, Object>) option.get("model");
                }
            }
            model = Objects.requireNonNull(chosen != null ? chosen : (Map<String, Object>) model.get("fallback"),
                    "no case of " + item + "'s item model for " + context.getSerializedName() + " and no fallback");
        }
        if (isType(model, "special")) {
            Objects.requireNonNull(model.get("base"), "minecraft:special without a base model in " + item);
        }
        return model;
    }

    private static boolean isType(Map<String, Object> model, String type) {
        return Identifier.parse((String) model.get("type")).equals(Identifier.withDefaultNamespace(type));
    }

    /** As the item renderer does: take the argument from the stack, then submit with full light and no overlay. */
    public static <T> void submit(SpecialModelRenderer<T> renderer, ItemStack stack, PoseStack poseStack,
            SubmitNodeCollector collector) {
        T argument = renderer.extractArgument(stack);
        renderer.submit(argument, poseStack, collector, LightCoordsUtil.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, false, 0);
    }
}
