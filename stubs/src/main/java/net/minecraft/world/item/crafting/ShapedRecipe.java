// Stand-in for Minecraft's ShapedRecipe, written for this mod: a crafting recipe drawn as a pattern.
package net.minecraft.world.item.crafting;

import java.util.Optional;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    private final Recipe.CommonInfo commonInfo;
    private final CraftingRecipe.CraftingBookInfo bookInfo;
    private final ShapedRecipePattern pattern;
    private final ItemStackTemplate result;

    public ShapedRecipe(Recipe.CommonInfo commonInfo, CraftingRecipe.CraftingBookInfo bookInfo,
            ShapedRecipePattern pattern, ItemStackTemplate result) {
        this.commonInfo = commonInfo;
        this.bookInfo = bookInfo;
        this.pattern = pattern;
        this.result = result;
    }

    public ItemStackTemplate result() {
        return result;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return pattern.matches(input);
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return result.create();
    }

    /** Shaped recipes here are only built in code (for recipe viewers); none is read from data files. */
    @Override
    public RecipeSerializer<ShapedRecipe> getSerializer() {
        throw new UnsupportedOperationException("no shaped recipe files are read by this stand-in");
    }

    @Override
    public PlacementInfo placementInfo() {
        return new PlacementInfo(pattern.ingredients().stream().flatMap(Optional::stream).toList());
    }

    @Override
    public boolean showNotification() {
        return commonInfo.showNotification();
    }

    @Override
    public String group() {
        return bookInfo.group();
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        // Every category other than building goes to the misc tab in this stub, unlike Minecraft,
        // which sends equipment and redstone recipes to their own tabs.
        return bookInfo.category() == CraftingBookCategory.BUILDING
                ? RecipeBookCategories.CRAFTING_BUILDING_BLOCKS
                : RecipeBookCategories.CRAFTING_MISC;
    }
}
