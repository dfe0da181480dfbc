package dev.callazo.malisisdoorsreborn.hbm.client.render.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import dev.callazo.malisisdoorsreborn.hbm.client.render.HbmSlidingSealDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmSlidingSealDoorBlockItem;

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
 * Draws the sliding seal door item through the block entity renderer, so the item shows the same
 * panel as the placed door. The argument taken from each stack is its skin index.
 */
public class HbmSlidingSealDoorItemRenderer implements SpecialModelRenderer<Integer> {

    public static final Identifier TYPE = Identifier.fromNamespaceAndPath("malisisdoorsreborn", "hbm_sliding_seal_door");

    @Override
    public @Nullable Integer extractArgument(@NotNull ItemStack stack) {
        return HbmSlidingSealDoorBlockItem.skinIndexForRender(stack);
    }

    @Override
    public void submit(@Nullable Integer skinIndex, @NotNull PoseStack poseStack,
            @NotNull SubmitNodeCollector submitNodeCollector, int lightCoords, int overlayCoords,
            boolean hasFoil, int outlineColor) {
        // A stack that yields no skin index draws skin 0.
        HbmSlidingSealDoorBlockEntityRenderer.submitItem(
                poseStack, submitNodeCollector, lightCoords, overlayCoords, skinIndex == null ? 0 : skinIndex);
    }

    @Override
    public void getExtents(@NotNull Consumer<Vector3fc> accumulator) {
        // The box is the door's single column: 1 wide, 2 tall and a full block deep.
        accumulator.accept(new Vector3f(0.0F, 0.0F, 0.0F));
        accumulator.accept(new Vector3f(1.0F, 2.0F, 1.0F));
    }

    public record Unbaked() implements SpecialModelRenderer.Unbaked<Integer> {

        /**
         * This is a unit codec, so the model definition carries no fields and every decode gives
         * this same instance.
         */
        public static final MapCodec<HbmSlidingSealDoorItemRenderer.Unbaked> MAP_CODEC = MapCodec.unit(new Unbaked());

        @Override
        public @NotNull MapCodec<HbmSlidingSealDoorItemRenderer.Unbaked> type() {
            return MAP_CODEC;
        }

        @Override
        public @NotNull SpecialModelRenderer<Integer> bake(BakingContext context) {
            return new HbmSlidingSealDoorItemRenderer();
        }
    }
}
