/*
 * Builds a special item-model renderer that draws a reinforced door by passing the pose stack,
 * node collector, light, overlay and a first-person flag straight to
 * ReinforcedDoorRenderHelper.submitItem. The flag is fixed at construction. Unbaked bakes the
 * regular renderer and FirstPersonUnbaked bakes the first-person one, each through a unit codec
 * with no fields. The renderer reads no per-stack data, and getExtents reports a fixed box.
 */
package dev.callazo.malisisdoorsreborn.client.render.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import dev.callazo.malisisdoorsreborn.client.render.door.ReinforcedDoorRenderHelper;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.NoDataSpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Special model renderer that draws a reinforced door as a 3D item preview.
 *
 * <p>Delegates to {@link ReinforcedDoorRenderHelper#submitItem}.
 */
public class ReinforcedDoorItemRenderer implements NoDataSpecialModelRenderer {

    public static final Identifier TYPE =
        Identifier.fromNamespaceAndPath("malisisdoorsreborn", "reinforced_door");

    public static final Identifier FIRST_PERSON_TYPE =
        Identifier.fromNamespaceAndPath("malisisdoorsreborn", "reinforced_door_first_person");

    /**
     * True only for renderers baked by FirstPersonUnbaked; the public constructor sets false.
     */
    private final boolean firstPerson;

    public ReinforcedDoorItemRenderer() {
        this(false);
    }

    private ReinforcedDoorItemRenderer(boolean firstPerson) {
        this.firstPerson = firstPerson;
    }

    @Override
    public void submit(
        @NotNull PoseStack poseStack,
        @NotNull SubmitNodeCollector nodeCollector,
        int light,
        int overlay,
        boolean hasFoil,
        int outlineColor
    ) {
        // Light and overlay reach the helper unchanged, and no transform is applied here first.
        ReinforcedDoorRenderHelper.submitItem(poseStack, nodeCollector, light, overlay, firstPerson);
    }

    @Override
    public void getExtents(@NotNull Consumer<Vector3fc> output) {
        // The bounds run from x 0 to 1, y 0 to 2 (two blocks tall) and z −0.125 to 0.3125.
        output.accept(new Vector3f( 0.0f / 16.0f, 0.0f, -2.0f / 16.0f));
        output.accept(new Vector3f(16.0f / 16.0f, 2.0f,  5.0f / 16.0f));
    }

    public record Unbaked() implements SpecialModelRenderer.Unbaked<Void> {
        /**
         * A unit codec: no fields are read and decoding always gives this one instance.
         */
        public static final MapCodec<Unbaked> MAP_CODEC = MapCodec.unit(new Unbaked());

        @Override
        public @NotNull MapCodec<Unbaked> type() {
            return MAP_CODEC;
        }

        @Override
        public @NotNull SpecialModelRenderer<Void> bake(@NotNull BakingContext ctx) {
            return new ReinforcedDoorItemRenderer();
        }
    }

    /**
     * Unbaked variant for first-person rendering.
     */
    public record FirstPersonUnbaked() implements SpecialModelRenderer.Unbaked<Void> {
        public static final MapCodec<FirstPersonUnbaked> MAP_CODEC = MapCodec.unit(new FirstPersonUnbaked());

        @Override
        public @NotNull MapCodec<FirstPersonUnbaked> type() {
            return MAP_CODEC;
        }

        @Override
        public @NotNull SpecialModelRenderer<Void> bake(@NotNull BakingContext ctx) {
            // The only route to a first-person reinforced renderer.
            return new ReinforcedDoorItemRenderer(true);
        }
    }
}
