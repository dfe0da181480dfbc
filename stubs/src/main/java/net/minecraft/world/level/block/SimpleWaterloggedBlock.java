// Stand-in for Minecraft's SimpleWaterloggedBlock, written for this mod: a block that can hold still water
// (the block keeps it in its WATERLOGGED property).
package net.minecraft.world.level.block;

public interface SimpleWaterloggedBlock {
}
