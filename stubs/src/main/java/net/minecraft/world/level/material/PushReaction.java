// Stand-in for Minecraft's PushReaction, written for this mod: how pistons treat a block.
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL, DESTROY
}
