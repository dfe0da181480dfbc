/*
 * Turns a QE containment door item stack into a drawing of that door's model. The skin index read
 * from the stack in extractArgument is the argument passed to submit, which forwards it to the
 * block entity renderer's static item entry point. getExtents gives the model's bounds as a pair
 * of corners. Unbaked is the form loaded through its fieldless codec and baked into a renderer.
 */
package dev.callazo.malisisdoorsreborn.hbm.client.render.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import dev.callazo.malisisdoorsreborn.hbm.client.render.HbmQeContainmentDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmQeContainmentDoorBlockItem;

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
 * Draws the QE containment door item through the block entity renderer. The stack's skin index
 * picks the skin that is drawn.
 */
public class HbmQeContainmentDoorItemRenderer implements SpecialModelRenderer<Integer> {

    public static final Identifier TYPE = Identifier.fromNamespaceAndPath("malisisdoorsreborn", "hbm_qe_containment_door");

    @Override
    public @Nullable Integer extractArgument(@NotNull ItemStack stack) {
        return HbmQeContainmentDoorBlockItem.skinIndexForRender(stack);
    }

    @Override
    public void submit(@Nullable Integer skinIndex, @NotNull PoseStack poseStack,
            @NotNull SubmitNodeCollector submitNodeCollector, int lightCoords, int overlayCoords,
            boolean hasFoil, int outlineColor) {
        // A null index, from a stack that yields none, falls back to skin 0 before the call.
        HbmQeContainmentDoorBlockEntityRenderer.submitItem(
                poseStack, submitNodeCollector, lightCoords, overlayCoords, skinIndex == null ? 0 : skinIndex);
    }

    @Override
    public void getExtents(@NotNull Consumer<Vector3fc> accumulator) {
        // The corners span 3 wide (-1 to 2), 3 tall (0 to 3) and 0.5 deep (0.5 to 1), the half on the
        // facing side.
        accumulator.accept(new Vector3f(-1.0F, 0.0F, 0.5F));
        accumulator.accept(new Vector3f(2.0F, 3.0F, 1.0F));
    }

    public record Unbaked() implements SpecialModelRenderer.Unbaked<Integer> {

        /**
         * The unit codec has nothing to read or write and always produces this same empty record.
         */
        public static final MapCodec<HbmQeContainmentDoorItemRenderer.Unbaked> MAP_CODEC = MapCodec.unit(new Unbaked());

        @Override
        public @NotNull MapCodec<HbmQeContainmentDoorItemRenderer.Unbaked> type() {
            return MAP_CODEC;
        }

        @Override
        public @NotNull SpecialModelRenderer<Integer> bake(BakingContext context) {
            // Baking keeps no state from the context, so each renderer built here behaves the
            // same.
            return new HbmQeContainmentDoorItemRenderer();
        }
    }
}
