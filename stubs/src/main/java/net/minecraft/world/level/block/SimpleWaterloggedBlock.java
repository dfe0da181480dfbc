// Stand-in for Minecraft's SimpleWaterloggedBlock, written for this mod: a block that can hold still water in its WATERLOGGED property.
package net.minecraft.world.level.block;

public interface SimpleWaterloggedBlock {
}
