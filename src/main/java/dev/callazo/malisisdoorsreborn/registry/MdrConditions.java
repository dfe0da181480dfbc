/*
 * Registers the mod's three condition codecs with NeoForge under the malisisdoorsreborn namespace.
 * MdrRegistries.register force-loads this class, so the three register calls below run before
 * CONDITION_CODECS is attached to the mod event bus.
 */
package dev.callazo.malisisdoorsreborn.registry;

import com.mojang.serialization.MapCodec;

import dev.callazo.malisisdoorsreborn.condition.CreateLoadedCondition;
import dev.callazo.malisisdoorsreborn.condition.HbmFallbackRecipesEnabledCondition;
import dev.callazo.malisisdoorsreborn.condition.ImmersiveEngineeringLoadedCondition;

import java.util.function.Supplier;

import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class MdrConditions {

    /**
     * Each name registered here becomes malisisdoorsreborn:<name>, which is the id a data file
     * uses to pick that condition type.
     */
    public static final DeferredRegister<MapCodec<? extends ICondition>> CONDITION_CODECS =
            DeferredRegister.create(NeoForgeRegistries.Keys.CONDITION_CODECS, "malisisdoorsreborn");

    /**
     * The lambda hands over the codec held by the condition class only when the registry event
     * fires. Calling get() on the returned holder before then fails, because the holder is not yet
     * bound.
     */
    public static final Supplier<MapCodec<CreateLoadedCondition>> CREATE_LOADED =
            CONDITION_CODECS.register("create_loaded", () -> CreateLoadedCondition.CODEC);
    public static final Supplier<MapCodec<ImmersiveEngineeringLoadedCondition>> IMMERSIVE_ENGINEERING_LOADED =
            CONDITION_CODECS.register("immersiveengineering_loaded", () -> ImmersiveEngineeringLoadedCondition.CODEC);
    public static final Supplier<MapCodec<HbmFallbackRecipesEnabledCondition>> HBM_FALLBACK_RECIPES_ENABLED =
            CONDITION_CODECS.register("hbm_fallback_recipes_enabled", () -> HbmFallbackRecipesEnabledCondition.CODEC);

    private MdrConditions() {}
}
