package dev.callazo.malisisdoorsreborn.client.render.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.common.MdrRedstoneBehaviour;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMode;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMovement;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySound;
import dev.callazo.malisisdoorsreborn.item.DoorFactoryDoorItem;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.SubmitNodeStorage.Submission;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import org.junit.jupiter.api.Test;

/** The special item renderers, as the item renderer runs the one an item's model names. */
class ItemRenderersTest extends GameTest {
    private static List<Submission> renderItem(String type, ItemStack stack) {
        SubmitNodeStorage storage = new SubmitNodeStorage();
        SpecialModelRenderers.submit(SpecialModelRenderers.bake(Identifier.fromNamespaceAndPath("malisisdoorsreborn", type), Map.of()),
                stack, new PoseStack(), storage);
        return storage.submissions();
    }

    private static List<Submission> renderItem(String type, ItemLike item) {
        return renderItem(type, new ItemStack(item));
    }

    @Test
    void everyItemRendererDrawsItsItem() {
        // The renderers named after no item, with the item that uses each.
        Map<String, String> items = Map.of("door_preview", "oak_door", "camo_door_preview", "camo_door",
                "forcefield_door_preview", "forcefield_door", "forcefield_door_preview_first_person", "forcefield_door",
                "hitech_door_first_person", "hitech_door", "reinforced_door_first_person", "reinforced_door");
        SpecialModelRenderers.types().keySet().stream()
                .filter(type -> type.getNamespace().equals("malisisdoorsreborn") && !type.getPath().equals("door_factory_door_preview"))
                .forEach(type -> assertFalse(renderItem(type.getPath(), BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath(
                        "malisisdoorsreborn", items.getOrDefault(type.getPath(), type.getPath())))).isEmpty(), type.toString()));
    }

    @Test
    void doorPreviewDrawsBothClosedHalvesAtHalfSize() {
        List<Submission> door = renderItem("door_preview", MdrItems.OAK_DOOR.get());
        assertEquals(2, door.size());
        assertEquals(0f, door.get(0).translation().y(), 1e-3f);
        assertEquals(0.5f, door.get(1).translation().y(), 1e-3f);
        assertTrue(renderItem("door_preview", MdrItems.GARAGE_DOOR.get()).isEmpty(), "not a door preview item");
    }

    @Test
    void factoryDoorItemIsDrawnFromItsSettings() {
        assertTrue(renderItem("door_factory_door_preview", MdrItems.CUSTOM_DOOR.get()).isEmpty());
        DoorFactorySettings settings = new DoorFactorySettings(DoorFactoryMode.CREATE, DoorFactoryMovement.ROTATING,
                DoorFactorySound.WOOD, MdrRedstoneBehaviour.STANDARD, 6, 0, false, false, "");
        ItemStack door = DoorFactoryDoorItem.create((DoorFactoryDoorItem) MdrItems.CUSTOM_ROTATING_DOOR.get(), settings);
        assertFalse(renderItem("door_factory_door_preview", door).isEmpty());
    }
}
