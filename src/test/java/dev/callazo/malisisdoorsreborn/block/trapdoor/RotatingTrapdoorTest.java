/*
 * Covers the rotating trapdoors. Each placed one gets a RotatingTrapdoorBlockEntity, and it starts
 * open and powered when a signal already stands beside it. Wooden ones toggle by hand, while iron
 * ones answer only to redstone. A signal opens or closes the trapdoor only when it switches on or
 * off, not while it holds steady. During the swing the client hides the outline and interaction
 * shape but keeps the server's collision box.
 */
package dev.callazo.malisisdoorsreborn.block.trapdoor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.blockentity.trapdoor.RotatingTrapdoorBlockEntity;
import dev.callazo.malisisdoorsreborn.registry.MdrBlocks;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.TrapDoorBlock;
import org.junit.jupiter.api.Test;

/** A trapdoor placed on the floor at 0 1 2 by the player at 0.5 1 0.5 facing south. */
class RotatingTrapdoorTest extends GameTest {
    private final BlockPos trapdoor = pos(0, 1, 2);

    /**
     * Reads OPEN from the server-side state, so it only works while a trapdoor block stands at
     * that position.
     */
    private boolean open(BlockPos pos) {
        return state(pos).getValue(TrapDoorBlock.OPEN);
    }

    @Test
    void placedItGetsItsBlockEntityAndBesideASignalItIsPlacedOpen() {
        place(MdrItems.OAK_TRAPDOOR.get(), trapdoor);
        assertTrue(state(trapdoor).is(MdrBlocks.OAK_TRAPDOOR.get()));
        assertInstanceOf(RotatingTrapdoorBlockEntity.class, blockEntity(trapdoor));
        assertFalse(open(trapdoor));

        // The power source sits beside 2 1 3 before that trapdoor exists, so the trapdoor sees the
        // signal at placement rather than as a later change.
        game.power(pos(3, 1, 3), true);
        place(MdrItems.DUNGEON_TRAPDOOR.get(), pos(2, 1, 3));
        assertTrue(open(pos(2, 1, 3)) && state(pos(2, 1, 3)).getValue(TrapDoorBlock.POWERED));
        assertInstanceOf(RotatingTrapdoorBlockEntity.class, blockEntity(pos(2, 1, 3)));
    }

    @Test
    void aWoodenOneOpensByHandAnIronOneOnlyByRedstone() {
        place(MdrItems.OAK_TRAPDOOR.get(), trapdoor);
        use(trapdoor);
        assertTrue(open(trapdoor));
        // Checks that the opened state has also reached the client level's copy of the block.
        assertTrue(clientState(trapdoor).getValue(TrapDoorBlock.OPEN));
        use(trapdoor);
        assertFalse(open(trapdoor));

        place(MdrItems.IRON_TRAPDOOR.get(), pos(2, 1, 2));
        // An empty hand rules out any item interaction, so the PASS result comes from the iron
        // trapdoor refusing to open by hand.
        hold(ItemStack.EMPTY);
        assertEquals(InteractionResult.PASS, use(pos(2, 1, 2)));
        assertFalse(open(pos(2, 1, 2)));
        game.power(pos(3, 1, 2), true);
        assertTrue(open(pos(2, 1, 2)));
    }

    @Test
    void itFollowsSignalEdgesOnly() {
        place(MdrItems.OAK_TRAPDOOR.get(), trapdoor);
        game.power(pos(1, 1, 2), true);
        assertTrue(open(trapdoor));
        // After the hand closes it, the signal at 1 1 2 stays on.
        use(trapdoor); // closed by hand under a steady signal
        // Placing stone above the trapdoor sends it a neighbour update while the signal is still
        // on. Because the signal has not changed, the trapdoor stays closed.
        game.level.setBlock(pos(0, 2, 2), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        assertFalse(open(trapdoor));
        // The signal now switches off. The trapdoor is already closed, so it stays closed.
        game.power(pos(1, 1, 2), false);
        assertFalse(open(trapdoor));
        // The signal switches back on, and this rising change opens the trapdoor again.
        game.power(pos(1, 1, 2), true);
        assertTrue(open(trapdoor));
    }

    @Test
    void theClientOutlineAndTargetHideWhileItSwings() {
        place(MdrItems.OAK_TRAPDOOR.get(), trapdoor);
        use(trapdoor);
        // One tick into the swing, the client has begun the animation.
        tick(1);
        assertTrue(clientState(trapdoor).getShape(game.clientLevel, trapdoor).isEmpty());
        assertTrue(clientState(trapdoor).getInteractionShape(game.clientLevel, trapdoor).isEmpty());
        assertFalse(state(trapdoor).getShape(game.level, trapdoor).isEmpty());
        // The client's collision box must match the server's, so players collide the same on both
        // sides while the visible shape is hidden.
        assertEquals(state(trapdoor).getCollisionShape(game.level, trapdoor).bounds(),
                clientState(trapdoor).getCollisionShape(game.clientLevel, trapdoor).bounds(), "the client collides as the server");

        // Once openingTime ticks have passed, the swing is over and the client outline returns.
        tick(MdrBlocks.OAK_TRAPDOOR.get().descriptor().openingTime());
        assertFalse(clientState(trapdoor).getShape(game.clientLevel, trapdoor).isEmpty());
    }
}
