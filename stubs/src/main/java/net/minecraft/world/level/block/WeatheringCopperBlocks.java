// Stand-in for Minecraft's WeatheringCopperBlocks, written for this mod: a copper block family, its four
// weathering stages and their four waxed twins.
package net.minecraft.world.level.block;

public record WeatheringCopperBlocks(WeatheringCopperCollection<Block> weathering,
                                     WeatheringCopperCollection<Block> waxed) {
}
