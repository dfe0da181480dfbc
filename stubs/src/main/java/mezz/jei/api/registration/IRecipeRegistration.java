// Stand-in for JEI's IRecipeRegistration, written for this mod: where a plugin adds the recipes JEI shows.
package mezz.jei.api.registration;

import java.util.List;
import mezz.jei.api.recipe.RecipeType;

public interface IRecipeRegistration {
    <T> void addRecipes(RecipeType<T> recipeType, List<T> recipes);
}
