/*
 * Checks that sneak-using the screwdriver in its placement mode centres a door, for one sliding
 * and one rotating door. Each door is placed, centred through its upper half and put back through
 * its lower half. After the first use, CENTRED must be set on both halves on the server and on the
 * upper half on the client, and the lower half's outline must have moved 6.5/16 along +z. After
 * the second use, the outline must be back where it started.
 */
package dev.callazo.malisisdoorsreborn.block.door;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmScrewdriverItem;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import org.junit.jupiter.api.Test;

/** The screwdriver's placement mode moves a centred sliding or rotating door 6.5/16 along its facing, and back. */
class CentredDoorTest extends GameTest {
    /**
     * The door's lower half; the tests reach the upper half through door.above().
     */
    private final BlockPos door = pos(0, 1, 3);

    private void toggleWithScrewdriver(BlockPos pos) {
        ItemStack screwdriver = new ItemStack(MdrItems.HBM_SCREWDRIVER.get());
        HbmScrewdriverItem.cycleMode(screwdriver, false); // back from the first mode to TOGGLE_DOOR_PLACEMENT
        hold(screwdriver);
        // The use is made while sneaking, and sneaking is switched off afterwards so the second
        // toggle in the same test starts from the same stance.
        game.sneak(true);
        use(pos);
        game.sneak(false);
    }

    private double shapeZ() {
        // Only the minimum z of the outline is compared. If it starts at s, the centred door is
        // expected at s + 0.40625 (6.5 / 16).
        return state(door).getShape(game.level, door).bounds().minZ;
    }

    private void assertTogglesBothHalvesAndShiftsTheShape(ItemLike item) {
        place(item, door);
        // The baseline is read from the placed door rather than written as a constant, so only the
        // shift itself is asserted.
        double standard = shapeZ();

        // Centring goes through the upper half and un-centring through the lower half, so both
        // halves must respond to the screwdriver.
        toggleWithScrewdriver(door.above());
        assertTrue(state(door).getValue(DoorPlacement.CENTRED));
        assertTrue(state(door.above()).getValue(DoorPlacement.CENTRED));
        assertTrue(clientState(door.above()).getValue(DoorPlacement.CENTRED));
        assertEquals(standard + 6.5 / 16, shapeZ(), 1e-6, "the door faces south, so it moves +z");
        // Only the last chat message is checked, and only for the translation key it contains.
        assertTrue(game.player.takeMessages().getLast().getString().contains("door_placement.centred"));

        toggleWithScrewdriver(door);
        assertFalse(state(door.above()).getValue(DoorPlacement.CENTRED));
        assertEquals(standard, shapeZ(), 1e-6);
    }

    @Test
    void screwdriverCentresASlidingDoorAndPutsItBack() {
        assertTogglesBothHalvesAndShiftsTheShape(MdrItems.WOOD_SLIDING_DOOR.get());
    }

    @Test
    void screwdriverCentresARotatingDoorAndPutsItBack() {
        assertTogglesBothHalvesAndShiftsTheShape(MdrItems.METAL_DOOR.get());
    }
}
