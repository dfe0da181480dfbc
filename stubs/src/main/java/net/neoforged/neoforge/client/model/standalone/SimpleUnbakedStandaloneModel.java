// Stand-in for NeoForge's SimpleUnbakedStandaloneModel, written for this mod: a standalone model read from a model file.
package net.neoforged.neoforge.client.model.standalone;

import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.resources.Identifier;

public final class SimpleUnbakedStandaloneModel<T> implements UnbakedStandaloneModel<T> {
    private final Identifier location;
    private final T baked;

    private SimpleUnbakedStandaloneModel(Identifier location, T baked) {
        this.location = location;
        this.baked = baked;
    }

    /** No model files are loaded here, so the model bakes to a blank placeholder with no quads. */
    public static SimpleUnbakedStandaloneModel<QuadCollection> quadCollection(Identifier location) {
        return new SimpleUnbakedStandaloneModel<>(location, QuadCollection.EMPTY);
    }

    @Override
    public T bake() {
        return baked;
    }
}
