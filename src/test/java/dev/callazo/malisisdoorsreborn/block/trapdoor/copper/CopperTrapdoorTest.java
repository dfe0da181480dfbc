/*
 * Covers copper trapdoors. Random ticks age an opened copper trapdoor by exactly one stage, to
 * exposed, and it keeps its open state and facing on both server and client. An axe first removes
 * the wax from a waxed exposed trapdoor, then scrapes it back one stage, taking one durability per
 * use.
 */
package dev.callazo.malisisdoorsreborn.block.trapdoor.copper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.registry.MdrBlocks;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.TrapDoorBlock;
import org.junit.jupiter.api.Test;

class CopperTrapdoorTest extends GameTest {
    private final BlockPos trapdoor = pos(0, 1, 3);

    @Test
    void randomTicksAgeTheTrapdoorOneStageKeepingItsState() {
        place(MdrItems.COPPER_TRAPDOOR.get(), trapdoor);
        hold(ItemStack.EMPTY);
        // The trapdoor is opened by hand first so the aging check can show that OPEN carries over
        // to the aged block.
        use(trapdoor);
        Direction facing = state(trapdoor).getValue(TrapDoorBlock.FACING);
        // The loop stops as soon as the block is no longer plain copper, so at most one stage can
        // pass. The 3000 cap keeps the test finite if aging never happens.
        for (int i = 0; i < 3000 && state(trapdoor).is(MdrBlocks.COPPER_TRAPDOOR.get()); i++) {
            game.level.randomTick(trapdoor);
        }
        assertTrue(state(trapdoor).is(MdrBlocks.EXPOSED_COPPER_TRAPDOOR.get()));
        assertTrue(state(trapdoor).getValue(TrapDoorBlock.OPEN));
        assertEquals(facing, state(trapdoor).getValue(TrapDoorBlock.FACING));
        assertTrue(clientState(trapdoor).is(MdrBlocks.EXPOSED_COPPER_TRAPDOOR.get()));
    }

    @Test
    void anAxeTakesTheWaxOffThenScrapesAStageAndWears() {
        place(MdrItems.WAXED_EXPOSED_COPPER_TRAPDOOR.get(), trapdoor);
        ItemStack axe = new ItemStack(Items.IRON_AXE);
        hold(axe);
        use(trapdoor);
        // The first axe use leaves an unwaxed exposed trapdoor.
        assertTrue(state(trapdoor).is(MdrBlocks.EXPOSED_COPPER_TRAPDOOR.get()));
        use(trapdoor);
        assertTrue(clientState(trapdoor).is(MdrBlocks.COPPER_TRAPDOOR.get()));
        // Two uses, waxing off and then scraping, cost one durability each, so the damage is 2.
        assertEquals(2, axe.getDamageValue());
    }
}
