/*
 * Registers the serializer for BigDoorRecipe as malisisdoorsreborn:big_door, the type id that
 * recipe data files name. MdrRegistries.register loads this class before attaching the register.
 */
package dev.callazo.malisisdoorsreborn.registry;

import dev.callazo.malisisdoorsreborn.recipe.BigDoorRecipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class MdrRecipeSerializers {

    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "malisisdoorsreborn");

    /**
     * Pairs BigDoorRecipe's codec, which reads recipe data files, with its stream codec, which
     * encodes the recipe into network buffers.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<BigDoorRecipe>> BIG_DOOR =
            RECIPE_SERIALIZERS.register("big_door",
                    () -> new RecipeSerializer<>(BigDoorRecipe.CODEC, BigDoorRecipe.STREAM_CODEC));

    private MdrRecipeSerializers() {}
}
