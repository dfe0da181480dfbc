/*
 * Checks swinging fence gates: how they face when placed, how they turn to open away from the
 * player, how they follow redstone, and that the client outline hides during the swing. open reads
 * OPEN on the server at the gate position.
 */
package dev.callazo.malisisdoorsreborn.block.fencegate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.blockentity.fencegate.SwingingFenceGateBlockEntity;
import dev.callazo.malisisdoorsreborn.registry.MdrBlocks;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.FenceGateBlock;
import org.junit.jupiter.api.Test;

/** A gate placed at 0 1 2 by the player at 0.5 1 0.5 facing south. */
class SwingingFenceGateTest extends GameTest {
    private final BlockPos gate = pos(0, 1, 2);

    private boolean open() {
        return state(gate).getValue(FenceGateBlock.OPEN);
    }

    @Test
    void placedItFacesAwayFromThePlayerAndBesideASignalItIsPlacedOpen() {
        // Placed by a player looking south, the gate faces south, gets a
        // SwingingFenceGateBlockEntity and starts closed.
        place(MdrItems.OAK_FENCE_GATE.get(), gate);
        assertTrue(state(gate).is(MdrBlocks.OAK_FENCE_GATE.get()));
        assertEquals(Direction.SOUTH, state(gate).getValue(FenceGateBlock.FACING));
        assertInstanceOf(SwingingFenceGateBlockEntity.class, blockEntity(gate));
        assertFalse(open());

        // With power already at 3 1 3, a gate placed beside it at 2 1 3 starts open and powered.
        game.power(pos(3, 1, 3), true);
        place(MdrItems.OAK_FENCE_GATE.get(), pos(2, 1, 3));
        assertTrue(state(pos(2, 1, 3)).getValue(FenceGateBlock.OPEN));
        assertTrue(state(pos(2, 1, 3)).getValue(FenceGateBlock.POWERED));
    }

    @Test
    void usedFromTheFarSideItTurnsToOpenAwayFromThePlayer() {
        place(MdrItems.OAK_FENCE_GATE.get(), gate);
        // Moves the player to the far side at z 3.5, looking north, so the use turns the gate to
        // face north as it opens.
        game.moveTo(0.5, 1, 3.5, Direction.NORTH.toYRot());

        use(gate);
        assertTrue(open());
        assertTrue(clientState(gate).getValue(FenceGateBlock.OPEN));
        assertEquals(Direction.NORTH, state(gate).getValue(FenceGateBlock.FACING));

        // Back on the south side at z 0.5, closing keeps the north facing instead of turning the
        // gate again.
        game.moveTo(0.5, 1, 0.5, Direction.SOUTH.toYRot());
        use(gate);
        assertFalse(open());
        assertEquals(Direction.NORTH, state(gate).getValue(FenceGateBlock.FACING));
    }

    @Test
    void itFollowsTheSignalButKeepsAHandOpeningWhileTheSignalIsSteady() {
        place(MdrItems.OAK_FENCE_GATE.get(), gate);
        // A rising signal opens the gate and the falling one closes it.
        game.power(pos(1, 1, 2), true);
        assertTrue(open() && state(gate).getValue(FenceGateBlock.POWERED));
        game.power(pos(1, 1, 2), false);
        assertFalse(open());

        // Opened by hand with no signal present; the rise that follows leaves it open, but the
        // fall after it still closes the gate.
        use(gate);
        game.power(pos(0, 1, 3), true); // a rise on an open gate changes nothing
        assertTrue(open());
        game.power(pos(0, 1, 3), false);
        assertFalse(open());
    }

    @Test
    void theClientOutlineHidesWhileItSwings() {
        place(MdrItems.OAK_FENCE_GATE.get(), gate);
        use(gate);
        tick(1);
        // One tick in, the client outline is empty while the server still reports the gate's
        // shape.
        assertTrue(clientState(gate).getShape(game.clientLevel, gate).isEmpty());
        assertFalse(state(gate).getShape(game.level, gate).isEmpty());

        // Ticking for the openingTime from the gate's descriptor lets the swing finish, after
        // which the client outline returns.
        tick(MdrBlocks.OAK_FENCE_GATE.get().descriptor().openingTime());
        assertFalse(clientState(gate).getShape(game.clientLevel, gate).isEmpty());
    }
}
