/*
 * Renders the QE sliding door item: the skin index read from the stack goes to the block entity
 * renderer's static item method, which does the actual drawing. For each stack the game calls
 * extractArgument, then calls submit with that value; getExtents supplies a fixed bounding box.
 * The nested Unbaked record has no fields, so its unit codec always yields the same empty record
 * and bake returns a new renderer.
 */
package dev.callazo.malisisdoorsreborn.hbm.client.render.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import dev.callazo.malisisdoorsreborn.hbm.client.render.HbmQeSlidingDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmQeSlidingDoorBlockItem;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public class HbmQeSlidingDoorItemRenderer implements SpecialModelRenderer<Integer> {

    public static final Identifier TYPE = Identifier.fromNamespaceAndPath("malisisdoorsreborn", "hbm_qe_sliding_door");

    @Override
    public @Nullable Integer extractArgument(@NotNull ItemStack stack) {
        return HbmQeSlidingDoorBlockItem.skinIndexForRender(stack);
    }

    @Override
    public void submit(@Nullable Integer skinIndex, @NotNull PoseStack poseStack,
            @NotNull SubmitNodeCollector submitNodeCollector, int lightCoords, int overlayCoords,
            boolean hasFoil, int outlineColor) {
        // Unboxing with a default of 0 lets a stack with no resolvable skin still draw as the
        // first skin.
        HbmQeSlidingDoorBlockEntityRenderer.submitItem(
                poseStack, submitNodeCollector, lightCoords, overlayCoords, skinIndex == null ? 0 : skinIndex);
    }

    @Override
    public void getExtents(@NotNull Consumer<Vector3fc> accumulator) {
        // Wider than the other doors: x from -1.5 to 2.5 gives 4 units, with 2 units of height and
        // a 0.25 slab centred on z 0.5.
        accumulator.accept(new Vector3f(-1.5F, 0.0F, 0.375F));
        accumulator.accept(new Vector3f(2.5F, 2.0F, 0.625F));
    }

    public record Unbaked() implements SpecialModelRenderer.Unbaked<Integer> {

        /**
         * A unit codec reads no keys from the model definition and decodes to this one instance.
         */
        public static final MapCodec<HbmQeSlidingDoorItemRenderer.Unbaked> MAP_CODEC = MapCodec.unit(new Unbaked());

        @Override
        public @NotNull MapCodec<HbmQeSlidingDoorItemRenderer.Unbaked> type() {
            return MAP_CODEC;
        }

        @Override
        public @NotNull SpecialModelRenderer<Integer> bake(BakingContext context) {
            return new HbmQeSlidingDoorItemRenderer();
        }
    }
}
