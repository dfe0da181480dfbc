// Stand-in for JEI's recipe registration, written for this mod: keeps the recipes plugins added, by recipe type.
package mezz.jei.library.load.registration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IRecipeRegistration;

public class RecipeRegistration implements IRecipeRegistration {
    private final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();

    @Override
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> added) {
        recipes.computeIfAbsent(recipeType, type -> new ArrayList<>()).addAll(added);
    }

    /** Every recipe added, by type, in the order added. */
    public Map<RecipeType<?>, List<Object>> recipes() {
        return recipes;
    }
}
