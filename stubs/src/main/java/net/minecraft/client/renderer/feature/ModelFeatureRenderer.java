// Stand-in for Minecraft's ModelFeatureRenderer, written for this mod: holds the crumbling overlay of a breaking block.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.PoseStack;

public class ModelFeatureRenderer {
    /** The destroy stage (0..9) of a block being broken, with the camera pose of that frame. */
    public record CrumblingOverlay(int progress, PoseStack.Pose cameraPose) {
    }
}
