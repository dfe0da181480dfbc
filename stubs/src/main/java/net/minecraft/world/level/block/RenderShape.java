// Stand-in for Minecraft's RenderShape, written for this mod: how a block's model is drawn.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE, MODEL
}
