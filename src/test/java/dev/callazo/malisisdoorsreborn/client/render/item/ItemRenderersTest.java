/*
 * Tests the mod's special item renderers by baking one by id and submitting a stack into a fresh
 * SubmitNodeStorage, then reading back its submissions. drawnBy picks the renderer type for an
 * item the way the renderers do. The model test walks every mod item that has a type and checks
 * that its model, for the GUI and both first-person contexts, names that type or its first-person
 * variant. It also checks that baking that model draws something. The other tests check the door
 * preview's two halves, clock-chosen skins and factory doors that need settings.
 */
package dev.callazo.malisisdoorsreborn.client.render.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.common.MdrRedstoneBehaviour;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMode;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMovement;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySound;
import dev.callazo.malisisdoorsreborn.item.CamoDoorPreviewBlockItem;
import dev.callazo.malisisdoorsreborn.item.DoorFactoryDoorItem;
import dev.callazo.malisisdoorsreborn.item.DoorPreviewBlockItem;
import dev.callazo.malisisdoorsreborn.item.ForcefieldDoorItem;
import dev.callazo.malisisdoorsreborn.registry.MdrCreativeTabs;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.SubmitNodeStorage.Submission;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import org.junit.jupiter.api.Test;

/** The special item renderers, as the item renderer runs the one an item's model names. */
class ItemRenderersTest extends GameTest {
    /**
     * The factory doors in this file are built with these settings, since a bare factory door
     * stack draws nothing (see factoryDoorItemIsDrawnFromItsSettings).
     */
    private static final DoorFactorySettings SETTINGS = new DoorFactorySettings(DoorFactoryMode.CREATE, DoorFactoryMovement.ROTATING,
            DoorFactorySound.WOOD, MdrRedstoneBehaviour.STANDARD, 6, 0, false, false, "");

    private static List<Submission> renderItem(SpecialModelRenderer<?> renderer, ItemStack stack) {
        // A new storage for each call keeps one render's submissions out of the next one's list.
        SubmitNodeStorage storage = new SubmitNodeStorage();
        SpecialModelRenderers.submit(renderer, stack, new PoseStack(), storage);
        return storage.submissions();
    }

    private static List<Submission> renderItem(String type, ItemStack stack) {
        // Baked with an empty map, so the renderer gets no model arguments, unlike the model test,
        // which passes the shipped model.
        return renderItem(SpecialModelRenderers.bake(Identifier.fromNamespaceAndPath("malisisdoorsreborn", type), Map.of()), stack);
    }

    private static List<Submission> renderItem(String type, ItemLike item) {
        return renderItem(type, new ItemStack(item));
    }

    /** The renderer type that draws the mod's item, as the renderers' code picks items (one named after the item wins); null if none. */
    private static String drawnBy(Item item) {
        // The registry path is tried first as a renderer id; after that the instanceof checks run
        // in order, so an item matching more than one gets the earliest type.
        String id = BuiltInRegistries.ITEM.getKey(item).getPath();
        return SpecialModelRenderers.types().containsKey(Identifier.fromNamespaceAndPath("malisisdoorsreborn", id)) ? id
                : item instanceof CamoDoorPreviewBlockItem ? "camo_door_preview"
                : item instanceof ForcefieldDoorItem ? "forcefield_door_preview"
                : item instanceof DoorFactoryDoorItem ? "door_factory_door_preview"
                : item instanceof DoorPreviewBlockItem && new DoorPreviewItemRenderer().extractArgument(new ItemStack(item)) != null
                ? "door_preview" : null;
    }

    /** The item's shipped model definition, as the game resolves it for the display context, names the renderer that draws it. */
    @Test
    void everyDrawnItemsModelNamesItsRendererAndFirstPersonItsOwn() {
        // Items outside the mod namespace, and mod items no renderer draws, are skipped.
        BuiltInRegistries.ITEM.stream().filter(item -> BuiltInRegistries.ITEM.getKey(item).getNamespace().equals("malisisdoorsreborn")
                && drawnBy(item) != null).forEach(item -> {
            Identifier id = BuiltInRegistries.ITEM.getKey(item);
            ItemStack stack = item instanceof DoorFactoryDoorItem door ? DoorFactoryDoorItem.create(door, SETTINGS) : new ItemStack(item);
            Identifier type = Identifier.fromNamespaceAndPath("malisisdoorsreborn", drawnBy(item));
            // For example, door_preview becomes door_preview_first_person.
            Identifier firstPerson = Identifier.fromNamespaceAndPath("malisisdoorsreborn", type.getPath() + "_first_person");
            for (ItemDisplayContext context : List.of(ItemDisplayContext.GUI, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
                    ItemDisplayContext.FIRST_PERSON_LEFT_HAND)) {
                Map<String, Object> model = SpecialModelRenderers.itemModel(id, context);
                assertNotNull(model, id + " has an item model");
                // The first-person variant is expected only outside the GUI, and only when a
                // renderer is registered under it; otherwise the base type is expected.
                Identifier expected = context != ItemDisplayContext.GUI && SpecialModelRenderers.types().containsKey(firstPerson) ? firstPerson : type;
                assertEquals(expected, Identifier.parse((String) model.get("type")), id + " " + context.getSerializedName());
                // Baked with the model's own map, so its arguments reach the renderer the way the
                // game passes them.
                assertFalse(renderItem(SpecialModelRenderers.bake(expected, model), stack).isEmpty(), id + " " + context.getSerializedName());
            }
        });
    }

    @Test
    void doorPreviewDrawsBothClosedHalvesAtHalfSize() {
        List<Submission> door = renderItem("door_preview", MdrItems.OAK_DOOR.get());
        // A closed door draws as two parts: the lower at y 0 and the upper at 0.5, one half-scale
        // block up.
        assertEquals(2, door.size());
        assertEquals(0f, door.get(0).translation().y(), 1e-3f);
        assertEquals(0.5f, door.get(1).translation().y(), 1e-3f);
        // The garage door is not a door preview item, so this renderer draws nothing for it.
        assertTrue(renderItem("door_preview", MdrItems.GARAGE_DOOR.get()).isEmpty(), "not a door preview item");
    }

    /** The creative tab's hi-tech and HBM doors are drawn in the skin of the current second (4 and 5 skins). */
    @Test
    void tabsDoorsAreDrawnInTheSkinOfTheClock() {
        CreativeModeTab tab = MdrCreativeTabs.MALISISDOORSREBORN.get();
        // Fills the tab's display items, which getDisplayItems reads next.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        Map.of("hitech_door", 4, "hbm_fire_door", 5).forEach((name, skins) -> {
            ItemStack shown = tab.getDisplayItems().stream().filter(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().equals(name))
                    .findFirst().orElseThrow();
            // The clock is read on both sides of the render because the second can roll over in
            // between; for example, 1001 and 1002 with 4 skins allow "_1]" or "_2]".
            long before = System.currentTimeMillis() / 1000;
            String drawn = renderItem(name, shown).getFirst().drawnWith().getFirst();
            long after = System.currentTimeMillis() / 1000;
            assertTrue(drawn.endsWith("_" + before % skins + "]") || drawn.endsWith("_" + after % skins + "]"), drawn);
        });
    }

    @Test
    void factoryDoorItemIsDrawnFromItsSettings() {
        // Without settings on the stack, the factory door renderer submits nothing.
        assertTrue(renderItem("door_factory_door_preview", MdrItems.CUSTOM_DOOR.get()).isEmpty());
        ItemStack door = DoorFactoryDoorItem.create((DoorFactoryDoorItem) MdrItems.CUSTOM_ROTATING_DOOR.get(), SETTINGS);
        assertFalse(renderItem("door_factory_door_preview", door).isEmpty());
    }
}
