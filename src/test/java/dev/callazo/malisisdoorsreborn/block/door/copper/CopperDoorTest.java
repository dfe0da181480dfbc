/*
 * Checks that copper rotating doors age under random ticks and keep both halves on the same copper
 * stage. The first test opens the door, then random-ticks only the lower half until its block
 * changes, at most 3000 times; the second sets the upper half back to plain copper alone and
 * expects the lower half to follow.
 */
package dev.callazo.malisisdoorsreborn.block.door.copper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.registry.MdrBlocks;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

/** A copper rotating door placed by the player facing south at 0 1 3. */
class CopperDoorTest extends GameTest {
    private final BlockPos lower = pos(0, 1, 3);

    @Test
    void randomTicksAgeBothHalvesOneStageKeepingTheDoorsState() {
        place(MdrItems.COPPER_DOOR.get(), lower);
        hold(ItemStack.EMPTY);
        // Opened first, so the test can show that the aged door keeps OPEN and FACING.
        use(lower);
        // Ageing is random, so the loop stops as soon as the block changes and gives up after 3000
        // ticks; only the lower half is ticked, so a changed upper half shows it followed.
        for (int i = 0; i < 3000 && state(lower).is(MdrBlocks.COPPER_DOOR.get()); i++) {
            game.level.randomTick(lower);
        }
        assertTrue(state(lower).is(MdrBlocks.EXPOSED_COPPER_DOOR.get()));
        assertTrue(state(lower.above()).is(MdrBlocks.EXPOSED_COPPER_DOOR.get()));
        assertTrue(state(lower).getValue(DoorBlock.OPEN) && state(lower.above()).getValue(DoorBlock.OPEN));
        assertEquals(Direction.SOUTH, state(lower).getValue(DoorBlock.FACING));
    }

    @Test
    void aHalfSetToAnEarlierStageAloneIsFollowedByTheOtherHalf() {
        place(MdrItems.WEATHERED_COPPER_DOOR.get(), lower);
        BlockState upper = state(lower.above());
        // Copies HALF, FACING and HINGE from the old upper state onto a plain copper door, so only
        // the stage changes.
        game.level.setBlock(lower.above(), MdrBlocks.COPPER_DOOR.get().defaultBlockState()
                .setValue(DoorBlock.HALF, upper.getValue(DoorBlock.HALF))
                .setValue(DoorBlock.FACING, upper.getValue(DoorBlock.FACING))
                .setValue(DoorBlock.HINGE, upper.getValue(DoorBlock.HINGE)), Block.UPDATE_ALL);
        // The lower half, placed weathered, has turned to plain copper to match and kept its
        // facing.
        assertTrue(state(lower).is(MdrBlocks.COPPER_DOOR.get()));
        assertEquals(Direction.SOUTH, state(lower).getValue(DoorBlock.FACING));
    }
}
