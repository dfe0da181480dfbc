/*
 * Recipe-loading condition that passes only when a mod with id "immersiveengineering" is loaded;
 * it has no fields, so the single INSTANCE and a unit codec cover serialization.
 */
package dev.callazo.malisisdoorsreborn.condition;

import com.mojang.serialization.MapCodec;

import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.conditions.ICondition;

import org.jetbrains.annotations.NotNull;

public record ImmersiveEngineeringLoadedCondition() implements ICondition {

    public static final ImmersiveEngineeringLoadedCondition INSTANCE = new ImmersiveEngineeringLoadedCondition();
    public static final MapCodec<ImmersiveEngineeringLoadedCondition> CODEC = MapCodec.unit(INSTANCE);

    @Override
    public boolean test(IContext context) {
        // The mod list is asked again on each test call rather than cached.
        return ModList.get().isLoaded("immersiveengineering");
    }

    @Override
    public @NotNull MapCodec<? extends ICondition> codec() {
        return CODEC;
    }
}
