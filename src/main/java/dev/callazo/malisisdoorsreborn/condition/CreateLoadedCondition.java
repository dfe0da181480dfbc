/*
 * Recipe-loading condition that passes only when a mod with id "create" is loaded, as reported by
 * the mod list.
 */
package dev.callazo.malisisdoorsreborn.condition;

import com.mojang.serialization.MapCodec;

import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.conditions.ICondition;

import org.jetbrains.annotations.NotNull;

public record CreateLoadedCondition() implements ICondition {

    public static final CreateLoadedCondition INSTANCE = new CreateLoadedCondition();
    /**
     * A unit codec reads and writes no fields, so every decode yields the shared INSTANCE.
     */
    public static final MapCodec<CreateLoadedCondition> CODEC = MapCodec.unit(INSTANCE);

    @Override
    public boolean test(IContext context) {
        return ModList.get().isLoaded("create");
    }

    @Override
    public @NotNull MapCodec<? extends ICondition> codec() {
        return CODEC;
    }
}
