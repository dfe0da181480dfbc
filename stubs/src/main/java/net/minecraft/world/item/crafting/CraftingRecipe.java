// Stand-in for Minecraft's CraftingRecipe, written for this mod: a recipe of the crafting grid.
package net.minecraft.world.item.crafting;

public interface CraftingRecipe extends Recipe<CraftingInput> {
    @Override
    default RecipeType<CraftingRecipe> getType() {
        return RecipeType.CRAFTING;
    }

    @Override
    RecipeSerializer<? extends CraftingRecipe> getSerializer();

    record CraftingBookInfo(CraftingBookCategory category, String group) {
    }
}
