/*
 * Supplies the item form of the secure access door: the stack's skin index is looked up through
 * the block item and drawn by the block entity renderer's item routine. The game calls
 * extractArgument for a stack and passes its value to submit, which adds nothing beyond defaulting
 * a missing index. getExtents reports fixed corners, and the nested Unbaked record, serialised by
 * a codec with no fields, bakes the renderer.
 */
package dev.callazo.malisisdoorsreborn.hbm.client.render.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import dev.callazo.malisisdoorsreborn.hbm.client.render.HbmSecureAccessDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmSecureAccessDoorBlockItem;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public class HbmSecureAccessDoorItemRenderer implements SpecialModelRenderer<Integer> {

    public static final Identifier TYPE = Identifier.fromNamespaceAndPath("malisisdoorsreborn", "hbm_secure_access_door");

    @Override
    public @Nullable Integer extractArgument(@NotNull ItemStack stack) {
        return HbmSecureAccessDoorBlockItem.skinIndexForRender(stack);
    }

    @Override
    public void submit(@Nullable Integer skinIndex, @NotNull PoseStack poseStack,
            @NotNull SubmitNodeCollector submitNodeCollector, int lightCoords, int overlayCoords,
            boolean hasFoil, int outlineColor) {
        // A missing index becomes 0, which avoids a NullPointerException when the Integer is
        // unboxed for submitItem.
        HbmSecureAccessDoorBlockEntityRenderer.submitItem(
                poseStack, submitNodeCollector, lightCoords, overlayCoords, skinIndex == null ? 0 : skinIndex);
    }

    @Override
    public void getExtents(@NotNull Consumer<Vector3fc> accumulator) {
        // Minimum corner; together with the maximum below, the box is 3 units across (-1 to 2), 2
        // high and 0.25 deep around z 0.5.
        accumulator.accept(new Vector3f(-1.0F, 0.0F, 0.375F));
        accumulator.accept(new Vector3f(2.0F, 2.0F, 0.625F));
    }

    public record Unbaked() implements SpecialModelRenderer.Unbaked<Integer> {

        public static final MapCodec<HbmSecureAccessDoorItemRenderer.Unbaked> MAP_CODEC = MapCodec.unit(new Unbaked());

        @Override
        public @NotNull MapCodec<HbmSecureAccessDoorItemRenderer.Unbaked> type() {
            return MAP_CODEC;
        }

        @Override
        public @NotNull SpecialModelRenderer<Integer> bake(BakingContext context) {
            return new HbmSecureAccessDoorItemRenderer();
        }
    }
}
