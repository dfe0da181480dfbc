// Stand-in for NeoForge's ModelData, written for this mod: extra data for a model; EMPTY carries none.
package net.neoforged.neoforge.client.model.data;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {}
}
