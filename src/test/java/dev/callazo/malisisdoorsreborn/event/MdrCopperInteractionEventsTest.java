/*
 * Checks honeycomb and axes on the mod's copper doors, trapdoors and large double doors. Each use
 * should swap the whole door to its waxed, unwaxed or less oxidised block, consume the honeycomb
 * or wear the axe, and not toggle the door. The both helper asserts the server's lower and upper
 * cells and the client's upper cell all hold the expected block, so a conversion must reach both
 * halves and the client.
 */
package dev.callazo.malisisdoorsreborn.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.registry.MdrBlocks;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import org.junit.jupiter.api.Test;

/** Honeycomb and axes on the mod's copper doors and trapdoors, placed by the player facing south. */
class MdrCopperInteractionEventsTest extends GameTest {
    private final BlockPos door = pos(0, 1, 3);

    private boolean both(Block block) {
        return state(door).is(block) && state(door.above()).is(block) && clientState(door.above()).is(block);
    }

    @Test
    void honeycombWaxesADoorATrapdoorAndALargeDoor() {
        place(MdrItems.EXPOSED_COPPER_DOOR.get(), door);
        place(MdrItems.COPPER_TRAPDOOR.get(), pos(2, 1, 3));
        place(MdrItems.LARGE_COPPER_DOUBLE_DOOR.get(), pos(0, 1, 6));
        // Three honeycomb for three uses; a count of zero at the end shows each conversion took
        // exactly one.
        ItemStack honeycomb = new ItemStack(Items.HONEYCOMB, 3);
        hold(honeycomb);

        use(door.above());
        assertTrue(both(MdrBlocks.WAXED_EXPOSED_COPPER_DOOR.get()));
        assertFalse(state(door).getValue(DoorBlock.OPEN));
        use(pos(2, 1, 3));
        assertTrue(state(pos(2, 1, 3)).is(MdrBlocks.WAXED_COPPER_TRAPDOOR.get()));
        // The large double door placed at pos(0, 1, 6) covers x -1 to 1 and y 1 to 3; clicking the
        // far top cell and checking the opposite bottom cell shows the whole door is waxed.
        use(pos(1, 3, 6));
        assertTrue(state(pos(-1, 1, 6)).is(MdrBlocks.LARGE_WAXED_COPPER_DOUBLE_DOOR.get()));
        assertTrue(state(pos(1, 3, 6)).is(MdrBlocks.LARGE_WAXED_COPPER_DOUBLE_DOOR.get()));
        assertEquals(0, honeycomb.getCount());
    }

    @Test
    void anAxeTakesTheWaxOffADoorAndWears() {
        place(MdrItems.WAXED_WEATHERED_COPPER_DOOR.get(), door);
        ItemStack axe = new ItemStack(Items.IRON_AXE);
        hold(axe);
        use(door);
        assertTrue(both(MdrBlocks.WEATHERED_COPPER_DOOR.get()));
        // Removing the wax costs the axe one point of damage.
        assertEquals(1, axe.getDamageValue());
    }

    @Test
    void anAxeScrapesOneStageOffButLeavesTheFirstStageToTheDoor() {
        place(MdrItems.EXPOSED_COPPER_DOOR.get(), door);
        hold(new ItemStack(Items.IRON_AXE));
        use(door);
        assertTrue(both(MdrBlocks.COPPER_DOOR.get()));
        assertFalse(state(door).getValue(DoorBlock.OPEN));

        // The door is now at the first stage, with nothing left to scrape, so the same axe use
        // falls through to a normal use and opens it.
        use(door);
        assertTrue(both(MdrBlocks.COPPER_DOOR.get()));
        assertTrue(state(door).getValue(DoorBlock.OPEN));
    }
}
