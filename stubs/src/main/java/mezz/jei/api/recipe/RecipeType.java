// Stand-in for JEI's RecipeType, written for this mod: a recipe category's id and the class of its recipes.
package mezz.jei.api.recipe;

import net.minecraft.resources.Identifier;

public record RecipeType<T>(Identifier uid, Class<? extends T> recipeClass) {
}
