// Stand-in for NeoForge's SubmitCustomGeometryEvent, written for this mod: fired on the game bus each frame so mods submit world geometry.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.neoforged.bus.api.Event;

public class SubmitCustomGeometryEvent extends Event {
    private final PoseStack poseStack;
    private final SubmitNodeCollector submitNodeCollector;

    public SubmitCustomGeometryEvent(PoseStack poseStack, SubmitNodeCollector submitNodeCollector) {
        this.poseStack = poseStack;
        this.submitNodeCollector = submitNodeCollector;
    }

    /** Camera-relative: the origin is the camera position. */
    public PoseStack getPoseStack() {
        return poseStack;
    }

    public SubmitNodeCollector getSubmitNodeCollector() {
        return submitNodeCollector;
    }
}
