/*
 * Lets the round airlock door's item be drawn by the same code as its block entity, forwarding a
 * skin index taken from the stack to the renderer's submitItem. The renderer keeps no state, so
 * extractArgument's return value is the only link between the stack and the later submit call.
 * getExtents gives a fixed box, and Unbaked, a field-free record behind a unit codec, bakes a new
 * renderer.
 */
package dev.callazo.malisisdoorsreborn.hbm.client.render.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import dev.callazo.malisisdoorsreborn.hbm.client.render.HbmRoundAirlockDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmRoundAirlockDoorBlockItem;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public class HbmRoundAirlockDoorItemRenderer implements SpecialModelRenderer<Integer> {

    public static final Identifier TYPE = Identifier.fromNamespaceAndPath("malisisdoorsreborn", "hbm_round_airlock_door");

    @Override
    public @Nullable Integer extractArgument(@NotNull ItemStack stack) {
        // Skin lookup is delegated to the block item; a null result is allowed and handled in
        // submit.
        return HbmRoundAirlockDoorBlockItem.skinIndexForRender(stack);
    }

    @Override
    public void submit(@Nullable Integer skinIndex, @NotNull PoseStack poseStack,
            @NotNull SubmitNodeCollector submitNodeCollector, int lightCoords, int overlayCoords,
            boolean hasFoil, int outlineColor) {
        // With no index, skin 0 is drawn, so the value handed to submitItem is never null.
        HbmRoundAirlockDoorBlockEntityRenderer.submitItem(
                poseStack, submitNodeCollector, lightCoords, overlayCoords, skinIndex == null ? 0 : skinIndex);
    }

    @Override
    public void getExtents(@NotNull Consumer<Vector3fc> accumulator) {
        // Gives a 3 by 2 footprint, 0.25 deep and centred at z 0.5; the box is fixed here, not
        // measured from the model.
        accumulator.accept(new Vector3f(-1.0F, 0.0F, 0.375F));
        accumulator.accept(new Vector3f(2.0F, 2.0F, 0.625F));
    }

    public record Unbaked() implements SpecialModelRenderer.Unbaked<Integer> {

        public static final MapCodec<HbmRoundAirlockDoorItemRenderer.Unbaked> MAP_CODEC = MapCodec.unit(new Unbaked());

        @Override
        public @NotNull MapCodec<HbmRoundAirlockDoorItemRenderer.Unbaked> type() {
            return MAP_CODEC;
        }

        @Override
        public @NotNull SpecialModelRenderer<Integer> bake(BakingContext context) {
            // Each bake creates a separate renderer; as it holds no fields, the instances are
            // interchangeable.
            return new HbmRoundAirlockDoorItemRenderer();
        }
    }
}
