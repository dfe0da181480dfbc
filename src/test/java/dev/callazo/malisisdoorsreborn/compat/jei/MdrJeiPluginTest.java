/*
 * Collects every crafting recipe registered by classes the game loader finds annotated with
 * JeiPlugin, each created through its no-argument constructor. It then checks the big door
 * recipes: fourteen in all, one for each door and frame material. One recipe is then checked for
 * the door it takes in the middle of the bottom row and for the frame the result carries.
 */
package dev.callazo.malisisdoorsreborn.compat.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.door.big.BigDoorFrameMaterial;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import java.util.List;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.library.load.registration.RecipeRegistration;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The big doors' recipes JEI shows, from the plugin JEI finds (the launcher's jei command). */
class MdrJeiPluginTest extends GameTest {
    @Test
    void jeiShowsABigDoorRecipePerDoorAndFrameWhoseResultCarriesTheFrame() throws ReflectiveOperationException {
        RecipeRegistration registration = new RecipeRegistration();
        for (Class<?> plugin : game.loader.annotated(JeiPlugin.class)) {
            ((IModPlugin) plugin.getConstructor().newInstance()).registerRecipes(registration);
        }
        List<Object> recipes = registration.recipes().get(RecipeTypes.CRAFTING);
        // Fourteen recipes are seven frames for each of the two doors, so index 9 is the third
        // medieval one, over bricks.
        assertEquals(14, recipes.size());

        // Carriage doors come first, then medieval ones, each over the frames quartz, stone bricks, bricks, ...
        ShapedRecipe medievalBricks = (ShapedRecipe) ((RecipeHolder<?>) recipes.get(9)).value();
        ItemStack bricks = new ItemStack(Items.BRICKS);
        // A 3 by 2 grid filled row by row: bricks across the top, then bricks, a spruce door and
        // bricks, so the door sits in the middle of the bottom row.
        CraftingInput grid = CraftingInput.of(3, 2, List.of(bricks, bricks, bricks, bricks, new ItemStack(Items.SPRUCE_DOOR), bricks));
        assertTrue(medievalBricks.matches(grid, game.level));
        // The same grid with an oak door must not match, so the recipe asks for that exact door
        // item and not any door.
        assertFalse(medievalBricks.matches(CraftingInput.of(3, 2,
                List.of(bricks, bricks, bricks, bricks, new ItemStack(Items.OAK_DOOR), bricks)), game.level));
        ItemStack result = medievalBricks.assemble(grid);
        assertEquals(MdrItems.MEDIEVAL_DOOR.get(), result.getItem());
        assertEquals(Blocks.BRICKS, BigDoorFrameMaterial.frameStateFromStack(result).getBlock());
    }
}
