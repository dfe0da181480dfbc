// Stand-in for Minecraft's copper collections, written for this mod: one thing per copper age, in age order.
package net.minecraft.world.level.block;

public record WeatheringCopperCollection<T>(T unaffected, T exposed, T weathered, T oxidized) {
}
