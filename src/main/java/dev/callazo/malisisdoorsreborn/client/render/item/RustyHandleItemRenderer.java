/*
 * Builds a special item-model renderer for the rusty handle that passes the pose stack, node
 * collector, light and overlay to RustyLadderRenderHelper.submitHandleItem. There is no
 * first-person variant and no per-stack argument. Its one Unbaked record decodes through a unit
 * codec and bakes a fresh renderer.
 */
package dev.callazo.malisisdoorsreborn.client.render.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import dev.callazo.malisisdoorsreborn.client.render.ladder.RustyLadderRenderHelper;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.NoDataSpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Special model renderer that draws the rusty handle as a 3D item.
 *
 * <p>Delegates geometry and texture logic to {@link RustyLadderRenderHelper}.
 */
public class RustyHandleItemRenderer implements NoDataSpecialModelRenderer {

    public static final Identifier TYPE =
        Identifier.fromNamespaceAndPath("malisisdoorsreborn", "rusty_handle");

    @Override
    public void submit(
        @NotNull PoseStack poseStack,
        @NotNull SubmitNodeCollector nodeCollector,
        int light,
        int overlay,
        boolean hasFoil,
        int outlineColor
    ) {
        // Delegates with the caller's pose as given; no push, pop or transform happens here.
        RustyLadderRenderHelper.submitHandleItem(poseStack, nodeCollector, light, overlay);
    }

    @Override
    public void getExtents(@NotNull Consumer<Vector3fc> output) {
        // The reported bounds form a cube from −0.5 to 1.5 on every axis, two blocks wide and
        // centred on 0.5.
        output.accept(new Vector3f(-0.5f, -0.5f, -0.5f));
        output.accept(new Vector3f( 1.5f,  1.5f,  1.5f));
    }

    public record Unbaked() implements SpecialModelRenderer.Unbaked<Void> {
        /**
         * A unit codec: the type definition carries no fields, and decoding always yields this
         * shared instance.
         */
        public static final MapCodec<Unbaked> MAP_CODEC = MapCodec.unit(new Unbaked());

        @Override
        public @NotNull MapCodec<Unbaked> type() {
            return MAP_CODEC;
        }

        @Override
        public @NotNull SpecialModelRenderer<Void> bake(@NotNull BakingContext ctx) {
            // Each bake call creates a new renderer, which holds no state of its own.
            return new RustyHandleItemRenderer();
        }
    }
}
