/*
 * Builds a special item-model renderer for the hi-tech door whose per-stack argument is a skin
 * slot. extractArgument reads the slot from the ItemStack through
 * HiTechDoorBlockItem.skinIndexForRender, and submit receives that value back. submit shrinks the
 * model inside a pushed pose, then hands it to HiTechDoorBlockEntityRenderer.submitItem with the
 * slot and a first-person flag fixed at construction. Unbaked and FirstPersonUnbaked are
 * unit-codec entry points whose bake() picks that flag.
 */
package dev.callazo.malisisdoorsreborn.client.render.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import dev.callazo.malisisdoorsreborn.client.render.hitech.HiTechDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.item.HiTechDoorBlockItem;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Special model renderer that draws a hi-tech door as a 3D item preview.
 *
 * <p>The skin index comes from {@link HiTechDoorBlockItem#skinIndexForRender} via
 * {@link #extractArgument}.
 *
 * <p>The hi-tech model is scaled down ({@value #SCALE}x) around the block centre.
 */
public class HiTechDoorItemRenderer implements SpecialModelRenderer<Integer> {

    public static final Identifier TYPE =
        Identifier.fromNamespaceAndPath("malisisdoorsreborn", "hitech_door");

    public static final Identifier FIRST_PERSON_TYPE =
        Identifier.fromNamespaceAndPath("malisisdoorsreborn", "hitech_door_first_person");

    /** Scale factor applied around the block centre. */
    static final float SCALE = 0.32f;

    /**
     * False for the public constructor and Unbaked, true only through FirstPersonUnbaked.bake.
     */
    private final boolean firstPerson;

    public HiTechDoorItemRenderer() {
        this(false);
    }

    private HiTechDoorItemRenderer(boolean firstPerson) {
        this.firstPerson = firstPerson;
    }

    /**
     * Runs per stack, and whatever it returns is passed to submit as the argument. A null result
     * is allowed and is handled there.
     */
    @Override
    public @Nullable Integer extractArgument(@NotNull ItemStack stack) {
        return HiTechDoorBlockItem.skinIndexForRender(stack);
    }

    @Override
    public void submit(
        @Nullable Integer argument,
        @NotNull PoseStack poseStack,
        @NotNull SubmitNodeCollector nodeCollector,
        int light,
        int overlay,
        boolean hasFoil,
        int outlineColor
    ) {
        // A null argument falls back to skin slot 0.
        int slot = argument != null ? argument : 0;
        // The push and pop pair keeps the translations and scale from leaking into the caller's
        // pose after this item is drawn.
        poseStack.pushPose();
        // Translate, scale, then translate back scales around (0.5, 0, 0.5). The model stays
        // centred in x and z, and its base stays at y = 0. For example, x = 0 maps to 0.5 + 0.32 ×
        // (0 − 0.5) = 0.34, x = 1 maps to 0.66, and y = 1 maps to 0.32. Dropping either translate
        // would scale around another point and shift the model.
        poseStack.translate(0.5, 0.0, 0.5);
        poseStack.scale(SCALE, SCALE, SCALE);
        poseStack.translate(-0.5, 0.0, -0.5);
        HiTechDoorBlockEntityRenderer.submitItem(
            poseStack, nodeCollector, light, overlay, firstPerson, slot);
        poseStack.popPose();
    }

    @Override
    public void getExtents(@NotNull Consumer<Vector3fc> output) {
        // The reported bounds span x −1 to 2, y 0 to 2 and z 0.375 to 0.625, so the box is three
        // wide, two high and a quarter of a block deep.
        output.accept(new Vector3f(-1.0f, 0.0f, 0.375f));
        output.accept(new Vector3f( 2.0f, 2.0f, 0.625f));
    }

    public record Unbaked() implements SpecialModelRenderer.Unbaked<Integer> {
        /**
         * A unit codec with no fields that always decodes to this shared instance.
         */
        public static final MapCodec<Unbaked> MAP_CODEC = MapCodec.unit(new Unbaked());

        @Override
        public @NotNull MapCodec<Unbaked> type() {
            return MAP_CODEC;
        }

        @Override
        public @NotNull SpecialModelRenderer<Integer> bake(@NotNull BakingContext ctx) {
            return new HiTechDoorItemRenderer();
        }
    }

    /**
     * Unbaked variant for first-person rendering.
     */
    public record FirstPersonUnbaked() implements SpecialModelRenderer.Unbaked<Integer> {
        public static final MapCodec<FirstPersonUnbaked> MAP_CODEC = MapCodec.unit(new FirstPersonUnbaked());

        @Override
        public @NotNull MapCodec<FirstPersonUnbaked> type() {
            return MAP_CODEC;
        }

        @Override
        public @NotNull SpecialModelRenderer<Integer> bake(@NotNull BakingContext ctx) {
            // The only path that yields a first-person hi-tech renderer.
            return new HiTechDoorItemRenderer(true);
        }
    }
}
