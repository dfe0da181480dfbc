/*
 * Covers the door factory's block entity. Its slot contents and settings are written with
 * saveWithoutMetadata and read back into a new entity through loadWithComponents, and must come
 * out equal. When the factory is broken, the block and the items in its slots drop together.
 */
package dev.callazo.malisisdoorsreborn.blockentity.doorfactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.common.MdrRedstoneBehaviour;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMode;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMovement;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySound;
import dev.callazo.malisisdoorsreborn.menu.doorfactory.DoorFactoryMenu;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.TagValueInput;
import org.junit.jupiter.api.Test;

class DoorFactoryBlockEntityTest extends GameTest {
    private final BlockPos factory = pos(0, 1, 2);

    @Test
    void contentsAndSettingsSurviveASaveAndLoad() {
        place(MdrItems.DOOR_FACTORY.get(), factory);
        DoorFactoryBlockEntity saved = blockEntity(factory);
        saved.setItem(DoorFactoryMenu.FRAME_SLOT, new ItemStack(Items.OAK_PLANKS, 5));
        saved.setSettings(new DoorFactorySettings(DoorFactoryMode.EDIT, DoorFactoryMovement.VORTEX, DoorFactorySound.SEALED,
                MdrRedstoneBehaviour.HAND_ONLY, 12, 40, false, false, "42"));

        // A second entity at the same position and state is filled only from the saved tag, so
        // anything not written would show up as a difference.
        DoorFactoryBlockEntity loaded = new DoorFactoryBlockEntity(factory, state(factory));
        loaded.loadWithComponents(TagValueInput.create(saved.saveWithoutMetadata(RegistryAccess.BUILT_IN)));

        assertEquals(5, loaded.getItem(DoorFactoryMenu.FRAME_SLOT).getCount());
        assertEquals(saved.settings(), loaded.settings());
    }

    @Test
    void breakingTheFactoryDropsItAndItsContents() {
        place(MdrItems.DOOR_FACTORY.get(), factory);
        DoorFactoryBlockEntity entity = blockEntity(factory);
        entity.setItem(DoorFactoryMenu.FRAME_SLOT, new ItemStack(Items.OAK_PLANKS, 3));
        entity.setItem(DoorFactoryMenu.OUTPUT_SLOT, new ItemStack(MdrItems.CUSTOM_DOOR.get()));
        // Drains any drops queued so far, so the list after the break holds only what the break
        // produced.
        game.level.takeDrops();

        game.player.gameMode.destroyBlock(factory);

        List<Item> dropped = game.level.takeDrops().stream().map(drop -> drop.stack().getItem()).toList();
        // containsAll ignores order and any extra drops. The message prints the actual list if the
        // check fails.
        assertTrue(dropped.containsAll(List.of(MdrItems.DOOR_FACTORY.get(), Items.OAK_PLANKS, MdrItems.CUSTOM_DOOR.get())), dropped.toString());
    }
}
