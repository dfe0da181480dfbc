/*
 * Places curtains as the player and checks their two-block form and that the block entity sits on
 * the lower half only. It also checks opening by hand on either half, following redstone, the
 * pairing of two curtains with opposite hinges, the sound played, and how the client outline and
 * the server collision differ while a curtain folds. Positions follow from the player placing from
 * 0.5 1 0.5 while facing south.
 */
package dev.callazo.malisisdoorsreborn.block.curtain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.blockentity.curtain.CurtainBlockEntity;
import dev.callazo.malisisdoorsreborn.registry.MdrBlocks;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import dev.callazo.malisisdoorsreborn.registry.MdrSounds;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Curtains placed by the player at 0.5 1 0.5 facing south: at 0 1 2 (and its pair at 1 1 2). */
class CurtainTest extends GameTest {
    private final BlockPos curtain = pos(0, 1, 2);
    private final BlockPos pair = pos(1, 1, 2);

    private boolean open(BlockPos pos) {
        return state(pos).getValue(DoorBlock.OPEN);
    }

    @Test
    void placedItStandsTwoHighAndBesideASignalItIsPlacedOpen() {
        place(MdrItems.WHITE_CURTAIN.get(), curtain);
        assertTrue(state(curtain).is(MdrBlocks.WHITE_CURTAIN.get()));
        assertEquals(DoubleBlockHalf.UPPER, state(curtain.above()).getValue(DoorBlock.HALF));
        assertInstanceOf(CurtainBlockEntity.class, blockEntity(curtain));
        assertNull(blockEntity(curtain.above()));
        assertFalse(open(curtain));

        // This spot is north of the upper half of the red curtain placed at 3 1 3. The curtain is
        // therefore placed already open on both halves and marked powered.
        game.power(pos(3, 2, 2), true);
        place(MdrItems.RED_CURTAIN.get(), pos(3, 1, 3));
        assertTrue(open(pos(3, 1, 3)) && open(pos(3, 2, 3)));
        assertTrue(state(pos(3, 1, 3)).getValue(DoorBlock.POWERED));
    }

    @Test
    void usingEitherHalfOpensAndClosesBothHalves() {
        place(MdrItems.WHITE_CURTAIN.get(), curtain);
        // Drains what the placement recorded, so the check below sees only the records of the use.
        game.level.takeRecorded();

        use(curtain.above());
        assertTrue(open(curtain) && open(curtain.above()));
        assertTrue(clientState(curtain.above()).getValue(DoorBlock.OPEN));
        // The sound is matched by the location string of the registered curtain sound.
        assertTrue(game.level.takeRecorded().stream().anyMatch(r -> r.what().equals(MdrSounds.CURTAIN.get().location().toString())));

        use(curtain);
        assertFalse(open(curtain) || open(curtain.above()));
    }

    @Test
    void itFollowsTheSignalButKeepsAHandOpeningWhileTheSignalIsSteady() {
        place(MdrItems.WHITE_CURTAIN.get(), curtain);
        game.power(pos(0, 2, 3), true); // beside the upper half
        // The signal opens the curtain and sets POWERED, and removing it closes the curtain again.
        assertTrue(open(curtain) && state(curtain).getValue(DoorBlock.POWERED));
        game.power(pos(0, 2, 3), false);
        assertFalse(open(curtain));

        use(curtain);
        // The stone at 0 1 3 causes a neighbour update with no signal, and the opening made by
        // hand stays.
        game.level.setBlock(pos(0, 1, 3), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        assertTrue(open(curtain));
    }

    @Test
    void aPairWithOppositeHingesOpensTogether() {
        place(MdrItems.WHITE_CURTAIN.get(), curtain);
        place(MdrItems.WHITE_CURTAIN.get(), pair);
        // The second curtain, placed beside the first, gets the other hinge, and this is what
        // makes the two a pair.
        assertTrue(state(pair).getValue(DoorBlock.HINGE) != state(curtain).getValue(DoorBlock.HINGE));

        use(pair);
        assertTrue(open(curtain) && open(curtain.above()) && open(pair));
        // A signal beside the first curtain turns on and then off. Both curtains end closed, so
        // the change reaches the pair as well.
        game.power(pos(0, 1, 3), true);
        game.power(pos(0, 1, 3), false);
        assertFalse(open(curtain) || open(pair));
    }

    @Test
    void theClientOutlineHidesWhileItFoldsWhileCollisionSettlesAtOnce() {
        place(MdrItems.WHITE_CURTAIN.get(), curtain);
        // The closed curtain's server collision bounds, kept for comparison once it is open.
        AABB closed = state(curtain).getCollisionShape(game.level, curtain).bounds();

        use(curtain);
        tick(1);
        // One tick after the use, the client outline is empty while the curtain folds, yet the
        // server collision is already narrower along x.
        assertTrue(clientState(curtain).getShape(game.clientLevel, curtain).isEmpty());
        AABB open = state(curtain).getCollisionShape(game.level, curtain).bounds();
        assertTrue(open.getXsize() < closed.getXsize());

        // After openingTime more ticks, the client outline equals the open collision bounds taken
        // from the server.
        tick(MdrBlocks.WHITE_CURTAIN.get().descriptor().openingTime());
        assertEquals(open, clientState(curtain).getShape(game.clientLevel, curtain).bounds());
    }
}
