/*
 * Checks large double doors as one nine-cell unit: placement with its overlap and build height
 * checks, toggling from any cell, the iron door's need for redstone, following a signal, and
 * breaking. cells counts cells in the 3 by 3 area that are the given block in the given open
 * state, so a door of another kind or a removed cell adds nothing.
 */
package dev.callazo.malisisdoorsreborn.block.door.large;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.registry.MdrBlocks;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Large double doors placed by the player facing south: root 0 1 3 in the bottom middle, cells x -1..1, y 1..3. */
class LargeDoorTest extends GameTest {
    private final BlockPos root = pos(0, 1, 3);
    private final BlockPos corner = pos(1, 3, 3);

    private int cells(Block door, boolean open) {
        int cells = 0;
        for (BlockPos p : BlockPos.betweenClosed(pos(-1, 1, 3), pos(1, 3, 3))) {
            cells += state(p).is(door) && state(p).getValue(LargeDoorBlock.OPEN) == open ? 1 : 0;
        }
        return cells;
    }

    @Test
    void placingBuildsNineCellsAroundABottomMiddleRoot() {
        place(MdrItems.LARGE_OAK_DOUBLE_DOOR.get(), root);
        assertEquals(9, cells(MdrBlocks.LARGE_OAK_DOUBLE_DOOR.get(), false));
        assertEquals(LargeDoorBlock.LargeDoorPart.ROOT, state(root).getValue(LargeDoorBlock.PART));

        // A root at 2 1 3 needs cells at x 1..3, and x 1 is already taken, so placement fails and
        // the root cell stays air.
        assertEquals(InteractionResult.FAIL, place(MdrItems.LARGE_SPRUCE_DOUBLE_DOOR.get(), pos(2, 1, 3)), "its cells overlap the first door");
        assertTrue(state(pos(2, 1, 3)).isAir());
        // Stone at y 317 puts the root at 318, so the door's rows would reach 320, past the build
        // height.
        game.level.setBlockAndUpdate(pos(4, 317, 3), Blocks.STONE.defaultBlockState());
        assertEquals(InteractionResult.FAIL, use(pos(4, 317, 3)), "its top row would leave the build height");
        assertTrue(state(pos(4, 318, 3)).isAir());
    }

    @Test
    void usingAnyCellTogglesTheWholeDoorButIronNeedsRedstone() {
        place(MdrItems.LARGE_OAK_DOUBLE_DOOR.get(), root);
        hold(ItemStack.EMPTY);
        // The top corner opens all nine cells and the root closes them.
        use(corner);
        assertEquals(9, cells(MdrBlocks.LARGE_OAK_DOUBLE_DOOR.get(), true));
        use(root);
        assertEquals(9, cells(MdrBlocks.LARGE_OAK_DOUBLE_DOOR.get(), false));

        BlockPos ironRoot = pos(0, 1, 6);
        place(MdrItems.LARGE_IRON_DOUBLE_DOOR.get(), ironRoot);
        hold(ItemStack.EMPTY);
        // The iron door ignores the empty hand and stays closed.
        use(ironRoot);
        assertFalse(state(ironRoot).getValue(LargeDoorBlock.OPEN));
    }

    @Test
    void aSignalAtAnyCellOpensTheDoorUntilItStops() {
        place(MdrItems.LARGE_IRON_DOUBLE_DOOR.get(), root);
        // 2 3 3 touches only the top east cell, yet all nine cells open, and all close when the
        // signal stops.
        game.power(pos(2, 3, 3), true);
        assertEquals(9, cells(MdrBlocks.LARGE_IRON_DOUBLE_DOOR.get(), true));
        game.power(pos(2, 3, 3), false);
        assertEquals(9, cells(MdrBlocks.LARGE_IRON_DOUBLE_DOOR.get(), false));
    }

    @Test
    void breakingACellOrTheRootClearsTheDoorAndDropsOneItem() {
        // Runs once breaking a corner and once breaking the root, placing a fresh door each time;
        // both must clear all nine cells and drop exactly one item.
        for (BlockPos broken : List.of(corner, root)) {
            place(MdrItems.LARGE_OAK_DOUBLE_DOOR.get(), root);
            game.player.gameMode.destroyBlock(broken);
            assertEquals(0, cells(MdrBlocks.LARGE_OAK_DOUBLE_DOOR.get(), false));
            List<ItemStack> drops = game.level.takeDrops().stream().map(drop -> drop.stack()).toList();
            assertEquals(1, drops.size(), broken.toShortString());
            assertTrue(drops.getFirst().is(MdrItems.LARGE_OAK_DOUBLE_DOOR.get()));
        }
    }
}
