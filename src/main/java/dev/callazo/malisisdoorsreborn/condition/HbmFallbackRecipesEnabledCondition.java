/*
 * Condition whose test reads the mod list and is true only when neither "create" nor
 * "immersiveengineering" is loaded, the inverse of the other two loaded checks combined.
 */
package dev.callazo.malisisdoorsreborn.condition;

import com.mojang.serialization.MapCodec;

import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.conditions.ICondition;

import org.jetbrains.annotations.NotNull;

/**
 * Enables the HBM fallback recipes.
 * Activates only when neither Create nor Immersive Engineering is present.
 */
public record HbmFallbackRecipesEnabledCondition() implements ICondition {

    public static final HbmFallbackRecipesEnabledCondition INSTANCE = new HbmFallbackRecipesEnabledCondition();
    public static final MapCodec<HbmFallbackRecipesEnabledCondition> CODEC =
            MapCodec.unit(INSTANCE);

    @Override
    public boolean test(IContext context) {
        // The && short-circuits: if "create" is loaded, the second lookup is skipped and the
        // result is false.
        return !ModList.get().isLoaded("create")
                && !ModList.get().isLoaded("immersiveengineering");
    }

    @Override
    public @NotNull MapCodec<? extends ICondition> codec() {
        return CODEC;
    }
}
