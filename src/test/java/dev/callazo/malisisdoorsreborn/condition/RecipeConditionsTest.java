package dev.callazo.malisisdoorsreborn.condition;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.callazo.malisisdoorsreborn.GameTest;
import java.util.List;
import net.minecraft.world.item.crafting.RecipeHolder;
import org.junit.jupiter.api.Test;

/**
 * The mod's data conditions on the recipe files of the world's data pack (src/test/resources/datapack; no data file
 * of the mod uses them), as the game's data loading reads them; the tests run with Create loaded and Immersive
 * Engineering absent.
 */
class RecipeConditionsTest extends GameTest {
    @Test
    void aRecipeFileLoadsOnlyWhileItsConditionHolds() {
        List<String> loaded = game.loader.recipes().getRecipes().stream().map(RecipeHolder::id)
                .map(key -> key.identifier().getPath()).filter(path -> path.startsWith("condition_")).toList();

        assertEquals(List.of("condition_create_loaded"), loaded);
        assertEquals(List.of(
                "malisisdoorsreborn/recipe/condition_hbm_fallback_recipes_enabled.json: condition false: malisisdoorsreborn:hbm_fallback_recipes_enabled",
                "malisisdoorsreborn/recipe/condition_immersiveengineering_loaded.json: condition false: malisisdoorsreborn:immersiveengineering_loaded"),
                game.loader.skippedData().stream().filter(line -> line.contains("condition_")).toList());
    }
}
