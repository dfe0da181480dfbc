// Stand-in for Minecraft's WeatheringCopperItems, written for this mod: the items of a copper block family.
package net.minecraft.world.item;

import net.minecraft.world.level.block.WeatheringCopperCollection;

public record WeatheringCopperItems(WeatheringCopperCollection<Item> weathering, WeatheringCopperCollection<Item> waxed) {
}
