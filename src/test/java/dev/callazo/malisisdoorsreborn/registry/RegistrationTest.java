package dev.callazo.malisisdoorsreborn.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.junit.jupiter.api.Test;

class RegistrationTest extends GameTest {
    private static <T> List<T> ofTheMod(Registry<T> registry) {
        List<T> entries = new java.util.ArrayList<>();
        registry.forEach(entry -> {
            if (registry.getKey(entry).getNamespace().equals("malisisdoorsreborn")) {
                entries.add(entry);
            }
        });
        return entries;
    }

    @Test
    void startUpRegistersEveryBlockItemAndBlockEntityType() {
        assertTrue(game.loader.modIds().contains("malisisdoorsreborn 1.0.0"));
        assertEquals(187, ofTheMod(BuiltInRegistries.BLOCK).size());
        assertEquals(166, ofTheMod(BuiltInRegistries.ITEM).size());
        assertEquals(28, ofTheMod(BuiltInRegistries.BLOCK_ENTITY_TYPE).size());
        assertEquals(41, ofTheMod(BuiltInRegistries.SOUND_EVENT).size());
        assertEquals(List.of(1, 1, 3), List.of(ofTheMod(BuiltInRegistries.MENU).size(),
                ofTheMod(BuiltInRegistries.RECIPE_SERIALIZER).size(), ofTheMod(NeoForgeRegistries.CONDITION_SERIALIZERS).size()));
        // Each block that makes a block entity can be placed: its block entity's type accepts it.
        for (Block block : ofTheMod(BuiltInRegistries.BLOCK)) {
            if (block instanceof EntityBlock entityBlock) {
                BlockEntity blockEntity = entityBlock.newBlockEntity(pos(0, 1, 0), block.defaultBlockState());
                assertTrue(blockEntity == null || blockEntity.getType().isValid(block.defaultBlockState()), block.toString());
            }
        }
    }

    @Test
    void creativeTabListsItsItemsInOrder() {
        CreativeModeTab tab = MdrCreativeTabs.MALISISDOORSREBORN.get();
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        List<Item> items = tab.getDisplayItems().stream().map(ItemStack::getItem).toList();

        assertEquals(141, items.size());
        assertEquals(List.of(MdrItems.DOOR_FACTORY.get(), MdrItems.HBM_SCREWDRIVER.get()), items.subList(0, 2));
        assertEquals(MdrItems.WARPED_FENCE_GATE.get(), items.getLast());
        assertTrue(tab.getIconItem().is(MdrItems.WOOD_ACCORDION_DOOR.get()));
        // The factory's output doors and the doors the tab never names stay out of it.
        for (Item unlisted : List.of(MdrItems.CUSTOM_DOOR.get(), MdrItems.POPLAR_DOOR.get(), MdrItems.TAVERN_DOOR.get(),
                MdrItems.LARGE_COPPER_DOUBLE_DOOR.get())) {
            assertFalse(items.contains(unlisted), unlisted.toString());
        }
    }
}
