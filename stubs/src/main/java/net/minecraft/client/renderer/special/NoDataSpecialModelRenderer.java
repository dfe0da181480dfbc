// Stand-in for Minecraft's NoDataSpecialModelRenderer, written for this mod: a special item renderer that takes nothing from the stack.
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

/**
 * Extraction always gives null, and the argument-taking submit forwards to the six-parameter one.
 */
public interface NoDataSpecialModelRenderer extends SpecialModelRenderer<Void> {
    void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords,
            boolean hasFoil, int outlineColor);

    @Override
    default void submit(@Nullable Void argument, PoseStack poseStack, SubmitNodeCollector collector, int lightCoords,
            int overlayCoords, boolean hasFoil, int outlineColor) {
        submit(poseStack, collector, lightCoords, overlayCoords, hasFoil, outlineColor);
    }

    @Override
    default @Nullable Void extractArgument(ItemStack stack) {
        return null;
    }
}
