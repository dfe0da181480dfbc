// Stand-in for Minecraft's RecipeBookCategories, written for this mod: the crafting recipe book tabs.
package net.minecraft.world.item.crafting;

public final class RecipeBookCategories {
    public static final RecipeBookCategory CRAFTING_BUILDING_BLOCKS = new RecipeBookCategory("crafting_building_blocks");
    public static final RecipeBookCategory CRAFTING_MISC = new RecipeBookCategory("crafting_misc");
}
