/*
 * Builds a special item-model renderer that draws a forcefield door preview by handing the pose
 * stack and node collector to ForcefieldDoorRenderHelper.renderItemPreview, along with a
 * first-person flag fixed when the renderer is built. The two Unbaked records are the entry
 * points. Their unit codecs decode to one shared instance, and bake() picks the flag: false for
 * Unbaked, true for FirstPersonUnbaked. No per-stack data is needed, so submit takes no argument,
 * and getExtents reports a fixed box.
 */
package dev.callazo.malisisdoorsreborn.client.render.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import dev.callazo.malisisdoorsreborn.client.render.door.ForcefieldDoorRenderHelper;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.NoDataSpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Special model renderer that draws a forcefield door as a 3D item preview.
 *
 * <p>Delegates to {@code ForcefieldDoorRenderHelper.renderItemPreview()}.
 */
public class ForcefieldDoorItemRenderer implements NoDataSpecialModelRenderer {

    public static final Identifier TYPE =
        Identifier.fromNamespaceAndPath("malisisdoorsreborn", "forcefield_door_preview");

    public static final Identifier FIRST_PERSON_TYPE =
        Identifier.fromNamespaceAndPath("malisisdoorsreborn", "forcefield_door_preview_first_person");

    /**
     * Set once at construction and read on every submit. Only the private constructor, reached
     * through FirstPersonUnbaked.bake, sets it to true.
     */
    private final boolean firstPerson;

    public ForcefieldDoorItemRenderer() {
        this(false);
    }

    private ForcefieldDoorItemRenderer(boolean firstPerson) {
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
        // Only the overlay and the flag are forwarded. No pose is pushed or transformed here
        // before delegating.
        ForcefieldDoorRenderHelper.renderItemPreview(poseStack, nodeCollector, overlay, firstPerson);
    }

    @Override
    public void getExtents(@NotNull Consumer<Vector3fc> output) {
        // Min and max corners of the reported bounds: x 0.25 to 0.75, y 0 to 1, and z 0.40625 to
        // 0.90625 of a block.
        output.accept(new Vector3f( 4.0f / 16.0f, 0.0f,  6.5f / 16.0f));
        output.accept(new Vector3f(12.0f / 16.0f, 1.0f, 14.5f / 16.0f));
    }

    public record Unbaked() implements SpecialModelRenderer.Unbaked<Void> {
        /**
         * A unit codec reads no fields and always decodes to this one instance, so this type needs
         * no extra data in its definition.
         */
        public static final MapCodec<Unbaked> MAP_CODEC = MapCodec.unit(new Unbaked());

        @Override
        public @NotNull MapCodec<Unbaked> type() {
            return MAP_CODEC;
        }

        @Override
        public @NotNull SpecialModelRenderer<Void> bake(@NotNull BakingContext ctx) {
            return new ForcefieldDoorItemRenderer();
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
            // The only path that yields a first-person forcefield renderer.
            return new ForcefieldDoorItemRenderer(true);
        }
    }
}
