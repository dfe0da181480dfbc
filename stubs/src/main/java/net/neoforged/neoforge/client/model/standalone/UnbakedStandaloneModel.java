// Stand-in for NeoForge's UnbakedStandaloneModel, written for this mod: a declared standalone model before baking.
package net.neoforged.neoforge.client.model.standalone;

@FunctionalInterface
public interface UnbakedStandaloneModel<T> {
    T bake();
}
