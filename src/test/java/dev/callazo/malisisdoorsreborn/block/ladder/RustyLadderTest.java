/*
 * Checks the rusty ladder against a stone wall. Used on the wall's north face, the item puts a
 * north-facing ladder in the cell north of the wall. That ladder has no collision shape, a player
 * standing in it can climb, and it turns to air once the wall is removed. Used with no wall behind
 * the target cell, the item places nothing.
 */
package dev.callazo.malisisdoorsreborn.block.ladder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.registry.MdrBlocks;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class RustyLadderTest extends GameTest {
    private final BlockPos wall = pos(0, 1, 3);
    /**
     * The cell directly north of the wall, so using the item on the wall's north face places the
     * ladder here.
     */
    private final BlockPos ladder = pos(0, 1, 2);

    @Test
    void hungOnAWallItIsClimbedThroughAndFallsWhenTheWallGoes() {
        game.level.setBlock(wall, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        hold(MdrItems.RUSTY_LADDER.get());
        use(wall, Direction.NORTH);
        assertTrue(state(ladder).is(MdrBlocks.RUSTY_LADDER.get()));
        assertEquals(Direction.NORTH, state(ladder).getValue(RustyLadderBlock.FACING));
        // An empty collision shape means the player is not stopped by the ladder and can stand
        // inside its cell.
        assertTrue(state(ladder).getCollisionShape(game.level, ladder).isEmpty());

        // The point 0.5, 1, 2.5 is the middle of the ladder cell, so onClimbable can only come
        // from the ladder block itself.
        game.moveTo(0.5, 1, 2.5, 0);
        assertTrue(game.player.onClimbable());

        game.level.setBlock(wall, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        // Setting the wall to air with UPDATE_ALL notifies its neighbours, and the ladder, left
        // with nothing to hang on, becomes air in the same call.
        assertTrue(state(ladder).isAir());
    }

    @Test
    void itNeedsAWallToHangOn() {
        hold(MdrItems.RUSTY_LADDER.get());
        // No stone stands at 0 1 3 here, so the ladder cell at 0 1 2 must stay air.
        use(pos(0, 0, 2));
        assertTrue(state(ladder).isAir());
    }
}
