// Stand-in for NeoForge's RegisterEvent, written for this mod: fired once per registry on the mod bus;
// listeners put their entries into it.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Registry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    /**
     * Stand-in hook for the launcher: posts one RegisterEvent per registry on the mod bus, in the order
     * the registries were created (BuiltInRegistries.REGISTRY, then NeoForge's own).
     */
    public static void postAll(IEventBus modBus) {
        NeoForgeRegistries.CONDITION_SERIALIZERS.key();
        List<Registry<?>> registries = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(registries::add);
        for (Registry<?> registry : registries) {
            modBus.post(new RegisterEvent(registry.key(), registry));
        }
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    /** Puts a value under the id if this event is for the given registry. */
    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> key, Identifier id, Supplier<T> valueSupplier) {
        if (key == registryKey) {
            Registry<T> target = (Registry<T>) registry;
            target.register(ResourceKey.create(key, id), valueSupplier.get());
        }
    }
}
