/*
 * Checks ageing, blocked ageing and axe scraping of large copper double doors. cells counts how
 * many of the nine cells are a given block, and randomTicks random-ticks the root until it stops
 * being that block or 3000 ticks have passed.
 */
package dev.callazo.malisisdoorsreborn.block.door.large;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.registry.MdrBlocks;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import org.junit.jupiter.api.Test;

/** Large copper doors placed by the player facing south: root 0 1 3, cells x -1..1, y 1..3. */
class CopperLargeDoorTest extends GameTest {
    private final BlockPos root = pos(0, 1, 3);
    private final BlockPos corner = pos(1, 3, 3);

    private int cells(Block door) {
        int cells = 0;
        for (BlockPos p : BlockPos.betweenClosed(pos(-1, 1, 3), pos(1, 3, 3))) {
            cells += state(p).is(door) ? 1 : 0;
        }
        return cells;
    }

    private void randomTicks(Block from) {
        for (int i = 0; i < 3000 && state(root).is(from); i++) {
            game.level.randomTick(root);
        }
    }

    @Test
    void randomTicksAgeTheWholeDoorOneStage() {
        place(MdrItems.LARGE_COPPER_DOUBLE_DOOR.get(), root);
        randomTicks(MdrBlocks.LARGE_COPPER_DOUBLE_DOOR.get());
        assertEquals(9, cells(MdrBlocks.LARGE_EXPOSED_COPPER_DOUBLE_DOOR.get()));
    }

    @Test
    void lessAgedCopperNearbyKeepsTheDoorFromAgeing() {
        place(MdrItems.LARGE_EXPOSED_COPPER_DOUBLE_DOOR.get(), root);
        // A plain copper trapdoor three blocks south is less aged than the exposed door, so the
        // door stays exposed even though all 3000 ticks run.
        place(MdrItems.COPPER_TRAPDOOR.get(), pos(0, 1, 6));
        randomTicks(MdrBlocks.LARGE_EXPOSED_COPPER_DOUBLE_DOOR.get());
        assertEquals(9, cells(MdrBlocks.LARGE_EXPOSED_COPPER_DOUBLE_DOOR.get()));
    }

    @Test
    void anAxeTakesTheWaxOffThenScrapesTheWholeDoorAndWears() {
        place(MdrItems.LARGE_WAXED_EXPOSED_COPPER_DOUBLE_DOOR.get(), root);
        ItemStack axe = new ItemStack(Items.IRON_AXE);
        hold(axe);
        // The first use strips only the wax, the second scrapes one stage down to plain copper;
        // each use costs one point of durability, so the damage is 2.
        use(corner);
        assertEquals(9, cells(MdrBlocks.LARGE_EXPOSED_COPPER_DOUBLE_DOOR.get()));
        use(corner);
        assertEquals(9, cells(MdrBlocks.LARGE_COPPER_DOUBLE_DOOR.get()));
        assertEquals(2, axe.getDamageValue());

        // With nothing left to scrape, the third use opens the door instead, and the cells stay
        // plain copper.
        use(corner);
        assertEquals(9, cells(MdrBlocks.LARGE_COPPER_DOUBLE_DOOR.get()));
        assertTrue(state(root).getValue(LargeDoorBlock.OPEN));
    }
}
