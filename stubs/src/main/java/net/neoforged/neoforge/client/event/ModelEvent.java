// Stand-in for NeoForge's ModelEvent, written for this mod: model loading events; RegisterStandalone declares extra models.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.resources.model.ModelManager;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;
import net.neoforged.neoforge.client.model.standalone.UnbakedStandaloneModel;

public abstract class ModelEvent extends Event {
    protected ModelEvent() {}

    public static class RegisterStandalone extends ModelEvent implements IModBusEvent {
        private final ModelManager modelManager;

        public RegisterStandalone(ModelManager modelManager) {
            this.modelManager = modelManager;
        }

        /** Declares a model to bake; it can be looked up with its key afterwards. */
        public <T> void register(StandaloneModelKey<T> key, UnbakedStandaloneModel<T> model) {
            modelManager.registerStandalone(key, model);
        }
    }
}
