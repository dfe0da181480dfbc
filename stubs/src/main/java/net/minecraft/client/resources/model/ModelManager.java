// Stand-in for Minecraft's ModelManager, written for this mod: block-state models and registered standalone models.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelSet;
import net.minecraft.client.renderer.texture.AtlasManager;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;
import net.neoforged.neoforge.client.model.standalone.UnbakedStandaloneModel;

public class ModelManager {
    private final BlockStateModelSet blockStateModelSet;
    private final Map<StandaloneModelKey<?>, Object> standaloneModels = new HashMap<>();

    public ModelManager(AtlasManager atlases) {
        this.blockStateModelSet = new BlockStateModelSet(atlases.getAtlasOrThrow(Identifier.withDefaultNamespace("blocks")));
    }

    public BlockStateModelSet getBlockStateModelSet() {
        return blockStateModelSet;
    }

    /** Bakes a model declared in ModelEvent.RegisterStandalone and keeps it under its key. */
    public <T> void registerStandalone(StandaloneModelKey<T> key, UnbakedStandaloneModel<T> model) {
        standaloneModels.put(key, model.bake());
    }

    /** The baked model of a declared key; null for a key never declared, as in the game. */
    @SuppressWarnings("unchecked")
    public <T> T getStandaloneModel(StandaloneModelKey<T> key) {
        return (T) standaloneModels.get(key);
    }
}
