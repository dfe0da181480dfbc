/*
 * Checks the block-outline submissions for large and big doors and for the rusty hatch. A closed
 * large door adds no outline of its own. Once open, it is outlined by one line box that is
 * identical from whichever of its cells is targeted. A resting hatch also gets one whole outline,
 * which disappears while the hatch is moving.
 */
package dev.callazo.malisisdoorsreborn.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeStorage.Submission;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The selection outline of a large door, big door or rusty hatch covers the whole door. */
class LargeDoorSelectionHighlightTest extends GameTest {
    private static List<Submission> outline(BlockPos pos) {
        // The submissions from drawing the selection outline at pos. An empty list means the mod
        // adds nothing there.
        return Minecraft.getInstance().gameRenderer.renderBlockOutline(pos).submissions();
    }

    @Test
    void openLargeOrBigDoorIsOutlinedWhole() {
        BlockPos door = pos(0, 1, 4);
        BlockPos big = pos(0, 1, 9);
        place(MdrItems.LARGE_OAK_DOUBLE_DOOR.get(), door);
        place(MdrItems.CARRIAGE_DOOR.get(), big);
        assertTrue(outline(door.above()).isEmpty(), "a closed door keeps the game's own outline");

        hold(ItemStack.EMPTY);
        use(door);
        use(big);
        // The 60 ticks give both doors time to finish opening before their outlines are checked.
        tick(60);

        List<Submission> whole = outline(door.above());
        assertEquals(1, whole.size());
        assertEquals(RenderTypes.lines(), whole.getFirst().renderType());
        // The cell at offset 1, 2, 0 is a different part of the same large door, so equal lists
        // prove the outline does not depend on the targeted cell.
        assertEquals(whole, outline(door.offset(1, 2, 0)), "the same outline from any part");
        // Likewise for the big door, compared between its base cell and the cell at offset -2, 3,
        // 0.
        assertEquals(outline(big), outline(big.offset(-2, 3, 0)));
        assertEquals(1, outline(big).size());
    }

    @Test
    void restingRustyHatchIsOutlinedWhole() {
        // A stone column at x 0, z 3 for y 1 to 4 gives the hatch a wall to hang on.
        for (int y = 1; y <= 4; y++) {
            game.level.setBlock(pos(0, y, 3), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        }
        hold(MdrItems.RUSTY_HATCH.get());
        use(pos(0, 3, 3), Direction.NORTH);

        // Asked from 1 1 1, away from the clicked cell, the resting hatch still yields one whole
        // outline.
        assertEquals(1, outline(pos(1, 1, 1)).size());
        hold(ItemStack.EMPTY);
        // Using the hatch at 0 3 2 sets it moving, and two ticks later it has no whole outline.
        use(pos(0, 3, 2));
        tick(2);
        assertTrue(outline(pos(1, 1, 1)).isEmpty(), "no whole outline while the hatch moves");
    }
}
