// Stand-in for Minecraft's CameraRenderState, written for this mod: the camera of the frame being drawn.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
}
