/*
 * Turns a fire door item stack into a drawing of the fire door model. extractArgument reads the
 * stack's skin index, and submit hands that index, with the light and overlay, to the block entity
 * renderer's static item entry point. getExtents reports the two corners of the space the model
 * fills. The Unbaked record is the codec-backed form that bake turns into a live renderer.
 */
package dev.callazo.malisisdoorsreborn.hbm.client.render.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import dev.callazo.malisisdoorsreborn.hbm.client.render.HbmFireDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmFireDoorBlockItem;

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
 * Draws the fire door item through the block entity renderer, so the item and the placed door share
 * one model. The argument taken from each stack is its skin index.
 */
public class HbmFireDoorItemRenderer implements SpecialModelRenderer<Integer> {

    public static final Identifier TYPE = Identifier.fromNamespaceAndPath("malisisdoorsreborn", "hbm_fire_door");

    @Override
    public @Nullable Integer extractArgument(@NotNull ItemStack stack) {
        return HbmFireDoorBlockItem.skinIndexForRender(stack);
    }

    @Override
    public void submit(@Nullable Integer skinIndex, @NotNull PoseStack poseStack,
            @NotNull SubmitNodeCollector submitNodeCollector, int lightCoords, int overlayCoords,
            boolean hasFoil, int outlineColor) {
        // A stack without a skin index comes through as null and is drawn with skin 0, so
        // submitItem always receives a plain int.
        HbmFireDoorBlockEntityRenderer.submitItem(
                poseStack, submitNodeCollector, lightCoords, overlayCoords, skinIndex == null ? 0 : skinIndex);
    }

    @Override
    public void getExtents(@NotNull Consumer<Vector3fc> accumulator) {
        // The corners span 4 wide (-2 to 2), 3 tall (0 to 3) and 0.375 deep (5/16 to 11/16), centred
        // in z.
        accumulator.accept(new Vector3f(-2.0F, 0.0F, 0.3125F));
        accumulator.accept(new Vector3f(2.0F, 3.0F, 0.6875F));
    }

    public record Unbaked() implements SpecialModelRenderer.Unbaked<Integer> {

        /**
         * MapCodec.unit decodes any input to this one shared instance and encodes nothing, as the
         * record has no fields to store.
         */
        public static final MapCodec<HbmFireDoorItemRenderer.Unbaked> MAP_CODEC = MapCodec.unit(new Unbaked());

        @Override
        public @NotNull MapCodec<HbmFireDoorItemRenderer.Unbaked> type() {
            return MAP_CODEC;
        }

        @Override
        public @NotNull SpecialModelRenderer<Integer> bake(BakingContext context) {
            // The renderer holds no fields, so every bake yields an instance that draws the same
            // way.
            return new HbmFireDoorItemRenderer();
        }
    }
}
