// Stand-in for Minecraft's CraftingBookCategory, written for this mod: the crafting recipe book groups.
package net.minecraft.world.item.crafting;

public enum CraftingBookCategory {
    BUILDING
}
