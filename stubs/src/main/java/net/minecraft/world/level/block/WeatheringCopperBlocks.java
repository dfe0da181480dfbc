// Stand-in for Minecraft's WeatheringCopperBlocks, written for this mod: a copper block family's four ages and their waxed twins.
package net.minecraft.world.level.block;

public record WeatheringCopperBlocks(WeatheringCopperCollection<Block> weathering,
                                     WeatheringCopperCollection<Block> waxed) {
}
