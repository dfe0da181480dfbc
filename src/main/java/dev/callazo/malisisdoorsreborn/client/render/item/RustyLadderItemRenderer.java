/*
 * Builds a special item-model renderer for the rusty ladder that passes the pose stack, node
 * collector, light and overlay to RustyLadderRenderHelper.submitLadderItem. The renderer has no
 * first-person variant and no per-stack argument. A single Unbaked record with a unit codec bakes
 * it.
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
 * Special model renderer that draws the rusty ladder as a 3D item.
 *
 * <p>Delegates geometry and texture logic to {@link RustyLadderRenderHelper}.
 */
public class RustyLadderItemRenderer implements NoDataSpecialModelRenderer {

    public static final Identifier TYPE =
        Identifier.fromNamespaceAndPath("malisisdoorsreborn", "rusty_ladder");

    @Override
    public void submit(
        @NotNull PoseStack poseStack,
        @NotNull SubmitNodeCollector nodeCollector,
        int light,
        int overlay,
        boolean hasFoil,
        int outlineColor
    ) {
        // Delegates directly with the caller's pose; this method pushes no pose and applies no
        // transform.
        RustyLadderRenderHelper.submitLadderItem(poseStack, nodeCollector, light, overlay);
    }

    @Override
    public void getExtents(@NotNull Consumer<Vector3fc> output) {
        // The reported bounds run from −1 to 1 in x and z and from 0 to 1 in y, so the box is two
        // blocks wide and deep and one block high.
        output.accept(new Vector3f(-1.0f, 0.0f, -1.0f));
        output.accept(new Vector3f( 1.0f, 1.0f,  1.0f));
    }

    public record Unbaked() implements SpecialModelRenderer.Unbaked<Void> {
        /**
         * A unit codec reads no fields and always decodes to this one instance.
         */
        public static final MapCodec<Unbaked> MAP_CODEC = MapCodec.unit(new Unbaked());

        @Override
        public @NotNull MapCodec<Unbaked> type() {
            return MAP_CODEC;
        }

        @Override
        public @NotNull SpecialModelRenderer<Void> bake(@NotNull BakingContext ctx) {
            // Each bake call returns a new renderer, which keeps no state between submits.
            return new RustyLadderItemRenderer();
        }
    }
}
