package dev.callazo.malisisdoorsreborn.compat.jei;

import dev.callazo.malisisdoorsreborn.core.MdrDefaults;
import dev.callazo.malisisdoorsreborn.door.big.BigDoorFrameMaterial;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapedRecipePattern;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.jetbrains.annotations.NotNull;

/**
 * JEI integration for MDR.
 *
 * Registers synthetic crafting recipes for Carriage Door and Medieval Door so
 * players can see their recipe grid in JEI.  Each door type gets one
 * variant per display frame block (quartz, stone bricks, bricks, iron, copper,
 * oak planks, deepslate tiles).
 *
 * <p>Big door (Carriage/Medieval) recipes use "FFF/FDF" (frame + door).
 *
 * These are preview-only recipes using {@link RecipeTypes#CRAFTING}; they are never
 * registered with the game's actual recipe manager.
 */
@JeiPlugin
public final class MdrJeiPlugin implements IModPlugin {

    /**
     * Identifies this plugin to JEI. It must not collide with any other plugin UID, which the mod
     * namespace prevents.
     */
    private static final Identifier UID =
            Identifier.fromNamespaceAndPath(MdrDefaults.MOD_ID, "jei_plugin");

    /**
     * Resolved through getOrThrow at registration time, so JEI recipe registration fails if this
     * tag is absent from the item registry.
     */
    private static final TagKey<Item> OAK_DOORS = ItemTags.create(
            Identifier.fromNamespaceAndPath(MdrDefaults.MOD_ID, "oak_doors"));
    private static final TagKey<Item> SPRUCE_DOORS = ItemTags.create(
            Identifier.fromNamespaceAndPath(MdrDefaults.MOD_ID, "spruce_doors"));

    /**
     * One display recipe per frame block material shown in JEI.
     * Kept as a single union list to avoid duplication between door types.
     */
    private static final List<Block> DISPLAY_FRAMES = List.of(
            Blocks.QUARTZ_BLOCK,
            Blocks.STONE_BRICKS,
            Blocks.BRICKS,
            Blocks.IRON_BLOCK,
            Blocks.COPPER_BLOCK.weathering().unaffected(),
            Blocks.OAK_PLANKS,
            Blocks.DEEPSLATE_TILES
    );

    @Override
    public @NotNull Identifier getPluginUid() {
        return UID;
    }

    @Override
    public void registerRecipes(@NotNull IRecipeRegistration registry) {
        // All display recipes for both door types are gathered here and handed to JEI in a single
        // addRecipes call.
        List<RecipeHolder<CraftingRecipe>> recipes = new ArrayList<>();
        addBigDoorRecipes(recipes, "carriage_door", OAK_DOORS, MdrItems.CARRIAGE_DOOR.get());
        addBigDoorRecipes(recipes, "medieval_door", SPRUCE_DOORS, MdrItems.MEDIEVAL_DOOR.get());
        registry.addRecipes(RecipeTypes.CRAFTING, recipes);
    }

    /**
     * Adds one shaped {@code FFF/FDF} crafting recipe per frame block for the given door tag
     * and result item.  The frame block is written into the result stack.
     */
    private static void addBigDoorRecipes(List<RecipeHolder<CraftingRecipe>> out,
                                          String namePrefix,
                                          TagKey<Item> doorTag,
                                          Item resultItem) {
        // JEI lists the variants in the order of DISPLAY_FRAMES.
        for (Block frameBlock : DISPLAY_FRAMES) {
            // Looked up before the air check, but used only for kept frames: once as the stack
            // component and once in the recipe id.
            var frameId = BuiltInRegistries.BLOCK.getKey(frameBlock);
            // Skip frame blocks without an item form to avoid an invalid Ingredient.
            if (frameBlock.asItem() == Items.AIR) continue;
            Ingredient frameIngredient = Ingredient.of(frameBlock.asItem());

            // A two-row shaped pattern needs five frame blocks and one door. Being 3x2, it fits in
            // either the top or bottom two rows of the grid.
            ShapedRecipePattern pattern = ShapedRecipePattern.of(
                    Map.of(
                            'F', frameIngredient,
                            'D', Ingredient.of(BuiltInRegistries.ITEM.getOrThrow(doorTag))
                    ),
                    "FFF", "FDF"
            );

            ItemStack stack = new ItemStack(resultItem);
            // The frame is stored as the full block id string, for example
            // "minecraft:quartz_block", so the preview output shows that frame.
            BigDoorFrameMaterial.writeFrameToStack(stack, frameId.toString());

            // Result template keeps the frame component written above.
            ShapedRecipe recipe = new ShapedRecipe(
                    new Recipe.CommonInfo(false),
                    new CraftingRecipe.CraftingBookInfo(CraftingBookCategory.BUILDING, ""),
                    pattern,
                    new ItemStackTemplate(stack.getItem(), stack.getCount(), stack.getComponentsPatch())
            );
            // Example id is malisisdoorsreborn:jei/carriage_door_minecraft_quartz_block. Including
            // both the namespace and the path keeps ids unique per door and frame pair.
            Identifier recipeId = Identifier.fromNamespaceAndPath(MdrDefaults.MOD_ID,
                    "jei/" + namePrefix + "_" + frameId.getNamespace() + "_" + frameId.getPath());
            out.add(new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, recipeId), recipe));
        }
    }

}
