/*
 * Opens doors empty-handed and compares the sound ids the server recorded during each opening. The
 * sliding door's sound comes from its own descriptor. The factory door with IRON sound plays the
 * vanilla iron door sound, and the SILENT factory door records no sound at all. The three doors
 * stand three blocks apart along x.
 */
package dev.callazo.malisisdoorsreborn.block.door;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.common.MdrRedstoneBehaviour;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMode;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMovement;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySound;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.DoorBlock;
import org.junit.jupiter.api.Test;

/** A door's open sound comes from its descriptor, or from its factory settings when it was made in the door factory. */
class DoorSoundTest extends GameTest {
    private static DoorFactorySettings factory(DoorFactoryMovement movement, DoorFactorySound sound) {
        // Only movement and sound vary. Mode is CREATE, redstone is STANDARD, and the remaining
        // arguments are fixed at 6, 0, false, false and "".
        return new DoorFactorySettings(DoorFactoryMode.CREATE, movement, sound, MdrRedstoneBehaviour.STANDARD, 6, 0, false, false, "");
    }

    /** Opens the door by hand and returns the sounds the server played for it. */
    private List<String> openSounds(BlockPos door) {
        // Clears earlier records, such as placement sounds, so only events caused by this use are
        // returned.
        game.level.takeRecorded();
        // An empty hand keeps the use a plain hand interaction.
        hold(ItemStack.EMPTY);
        use(door);
        assertTrue(state(door).getValue(DoorBlock.OPEN));
        // Keeps sound records in the order they were recorded, so a doubled sound would fail the
        // single-entry list comparisons.
        return game.level.takeRecorded().stream().filter(r -> r.kind().equals("sound")).map(r -> r.what()).toList();
    }

    @Test
    void openingPlaysTheDescriptorsOrTheFactorysSoundOrNone() {
        place(MdrItems.WOOD_SLIDING_DOOR.get(), pos(0, 1, 3));
        placeFactoryDoor(factory(DoorFactoryMovement.SLIDING_SIDEWAYS, DoorFactorySound.IRON), pos(3, 1, 3));
        placeFactoryDoor(factory(DoorFactoryMovement.ROTATING, DoorFactorySound.SILENT), pos(6, 1, 3));

        assertEquals(List.of("malisisdoorsreborn:sliding_door"), openSounds(pos(0, 1, 3)));
        assertEquals(List.of("minecraft:block.iron_door.open"), openSounds(pos(3, 1, 3)));
        assertEquals(List.of(), openSounds(pos(6, 1, 3)));
    }
}
