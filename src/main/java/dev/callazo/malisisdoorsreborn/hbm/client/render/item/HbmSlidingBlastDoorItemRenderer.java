/*
 * Turns a sliding blast door item stack into a drawn model by reusing the block entity renderer:
 * extractArgument reads the skin index, and submit passes it to submitItem along with the pose,
 * light and overlay. No state is kept between calls, so one baked renderer can serve any number of
 * stacks. getExtents describes a fixed box; Unbaked carries no configuration, so its unit codec
 * and bake simply yield a new renderer.
 */
package dev.callazo.malisisdoorsreborn.hbm.client.render.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import dev.callazo.malisisdoorsreborn.hbm.client.render.HbmSlidingBlastDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmSlidingBlastDoorBlockItem;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public class HbmSlidingBlastDoorItemRenderer implements SpecialModelRenderer<Integer> {

    public static final Identifier TYPE = Identifier.fromNamespaceAndPath("malisisdoorsreborn", "hbm_sliding_blast_door");

    @Override
    public @Nullable Integer extractArgument(@NotNull ItemStack stack) {
        // A null here reaches submit, which substitutes skin 0.
        return HbmSlidingBlastDoorBlockItem.skinIndexForRender(stack);
    }

    @Override
    public void submit(@Nullable Integer skinIndex, @NotNull PoseStack poseStack,
            @NotNull SubmitNodeCollector submitNodeCollector, int lightCoords, int overlayCoords,
            boolean hasFoil, int outlineColor) {
        // Defaulting to 0 keeps submitItem's int argument defined for stacks that lack a skin.
        HbmSlidingBlastDoorBlockEntityRenderer.submitItem(
                poseStack, submitNodeCollector, lightCoords, overlayCoords, skinIndex == null ? 0 : skinIndex);
    }

    @Override
    public void getExtents(@NotNull Consumer<Vector3fc> accumulator) {
        accumulator.accept(new Vector3f(-1.0F, 0.0F, 0.375F));
        // Maximum corner (2, 2, 0.625); paired with (-1, 0, 0.375) this spans 3 by 2 units and
        // 0.25 in depth.
        accumulator.accept(new Vector3f(2.0F, 2.0F, 0.625F));
    }

    public record Unbaked() implements SpecialModelRenderer.Unbaked<Integer> {

        public static final MapCodec<HbmSlidingBlastDoorItemRenderer.Unbaked> MAP_CODEC = MapCodec.unit(new Unbaked());

        @Override
        public @NotNull MapCodec<HbmSlidingBlastDoorItemRenderer.Unbaked> type() {
            return MAP_CODEC;
        }

        @Override
        public @NotNull SpecialModelRenderer<Integer> bake(BakingContext context) {
            return new HbmSlidingBlastDoorItemRenderer();
        }
    }
}
