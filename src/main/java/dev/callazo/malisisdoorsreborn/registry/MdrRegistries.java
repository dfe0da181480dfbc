package dev.callazo.malisisdoorsreborn.registry;

import dev.callazo.malisisdoorsreborn.client.MdrClientSetup;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Central registry owner for MDR blocks/items.
 * We keep this thin and split entries into domain-specific registry classes.
 */
public final class MdrRegistries {

    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("malisisdoorsreborn");

    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("malisisdoorsreborn");

    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "malisisdoorsreborn");

    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, "malisisdoorsreborn");

    private MdrRegistries() {}

    /**
     * Call this once with the mod event bus. A DeferredRegister refuses to be registered to a bus
     * a second time.
     */
    public static void register(IEventBus modEventBus) {
        // Touch domain classes so their static fields are initialized and registered into the
        // DeferredRegisters before we register the DeferredRegisters to the event bus.
        // (Java class initialization order is otherwise non-obvious and is easy to break.)
        forceClassLoad(MdrBlocks.class);
        forceClassLoad(MdrItems.class);
        forceClassLoad(MdrCreativeTabs.class);
        forceClassLoad(MdrBlockEntities.class);
        forceClassLoad(MdrMenus.class);
        forceClassLoad(MdrSounds.class);
        forceClassLoad(MdrRecipeSerializers.class);
        forceClassLoad(MdrConditions.class);

        // Every register is filled by this point, so the holders above are all in place when the
        // bus fires the registry events.
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        CREATIVE_TABS.register(modEventBus);
        MdrBlockEntities.BLOCK_ENTITIES.register(modEventBus);
        MdrMenus.MENUS.register(modEventBus);
        SOUND_EVENTS.register(modEventBus);
        MdrRecipeSerializers.RECIPE_SERIALIZERS.register(modEventBus);
        MdrConditions.CONDITION_CODECS.register(modEventBus);

        // Client setup runs only on the physical client, so client-only classes stay unloaded on a
        // dedicated server.
        if (FMLEnvironment.getDist().isClient()) {
            MdrClientSetup.register(modEventBus);
        }
    }

    /**
     * A class literal alone does not run static initializers. Class.forName with initialize set to
     * true does, and those initializers are what fill the registers.
     */
    private static void forceClassLoad(Class<?> clazz) {
        try {
            Class.forName(clazz.getName(), true, clazz.getClassLoader());
        } catch (ClassNotFoundException e) {
            // The class is already resolved through its literal, so this catch only turns the
            // checked exception into an unchecked one.
            throw new RuntimeException("Failed to load registry class: " + clazz.getName(), e);
        }
    }
}
