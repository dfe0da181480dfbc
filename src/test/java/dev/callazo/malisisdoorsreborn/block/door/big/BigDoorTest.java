/*
 * Checks the carriage door, which one item places as twenty cells, through placement, opening by
 * hand and by redstone, sounds, the client swing, breaking, picking and water. placeDoor runs
 * before each test: it writes stone as the frame onto the stack, places it on the block below
 * root, then takes what the level recorded so far so that each test sees only its own events.
 * cells counts cells in the 4 by 5 area that are carriage door blocks in a given open state, and
 * sounds takes the recorded events and keeps the names of sound events.
 */
package dev.callazo.malisisdoorsreborn.block.door.big;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.blockentity.door.big.BigDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.door.big.BigDoorFrameMaterial;
import dev.callazo.malisisdoorsreborn.registry.MdrBlocks;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A carriage door framed with stone, placed by the player facing south: root 0 1 3, cells x -3..0, y 1..5. */
class BigDoorTest extends GameTest {
    private final BlockPos root = pos(0, 1, 3);
    /**
     * The top west cell, the one furthest from root, used to show that any cell acts for the whole
     * door.
     */
    private final BlockPos farCorner = pos(-3, 5, 3);

    @BeforeEach
    void placeDoor() {
        ItemStack stack = new ItemStack(MdrItems.CARRIAGE_DOOR.get());
        BigDoorFrameMaterial.writeFrameToStack(stack, "minecraft:stone");
        hold(stack);
        use(root.below());
        game.level.takeRecorded();
    }

    /**
     * Cells that are not carriage door blocks count as neither open nor closed, so cells(false) is
     * 0 once the door is gone.
     */
    private int cells(boolean open) {
        int cells = 0;
        // betweenClosed includes both corners: x -3..0 and y 1..5 give 4 × 5 = 20 positions.
        for (BlockPos p : BlockPos.betweenClosed(pos(-3, 1, 3), pos(0, 5, 3))) {
            cells += state(p).is(MdrBlocks.CARRIAGE_DOOR.get()) && state(p).getValue(BigDoorBlock.OPEN) == open ? 1 : 0;
        }
        return cells;
    }

    private List<String> sounds() {
        // The tests treat takeRecorded as draining, so each call returns only what happened since
        // the last one.
        return game.level.takeRecorded().stream().filter(r -> r.kind().equals("sound")).map(Level.Recorded::what).toList();
    }

    @Test
    void placingBuildsTwentyCellsThatKeepTheItemsFrame() {
        assertEquals(20, cells(false));
        assertEquals(BigDoorBlock.BigDoorPart.ROOT, state(root).getValue(BigDoorBlock.PART));
        // The stone frame is present in the root's block entity on both server and client right
        // after placement.
        assertEquals(Blocks.STONE.defaultBlockState(), this.<BigDoorBlockEntity>blockEntity(root).frameState());
        assertEquals(Blocks.STONE.defaultBlockState(), ((BigDoorBlockEntity) game.clientLevel.getBlockEntity(root)).frameState());

        hold(new ItemStack(MdrItems.MEDIEVAL_DOOR.get()));
        // A medieval door placed on 2 0 3 would need cells the carriage door already holds, so use
        // returns FAIL and its own root cell stays air.
        assertEquals(InteractionResult.FAIL, use(pos(2, 0, 3)), "its cells overlap the first door");
        assertTrue(state(pos(2, 1, 3)).isAir());
        // Placing on stone at y 315 puts the root at y 316, which is itself free, but rows above
        // it would pass the build height.
        game.level.setBlockAndUpdate(pos(2, 315, 3), Blocks.STONE.defaultBlockState());
        assertEquals(InteractionResult.FAIL, use(pos(2, 315, 3)), "its top row would leave the build height");
        assertTrue(state(pos(2, 316, 3)).isAir());
    }

    @Test
    void usingAnyCellOpensAndClosesTheWholeDoor() {
        hold(ItemStack.EMPTY);
        // Using the far corner opens all twenty cells, and exactly one opening sound plays for the
        // whole door.
        use(farCorner);
        assertEquals(20, cells(true));
        assertEquals(List.of("malisisdoorsreborn:carriage_opening"), sounds());
        use(root);
        assertEquals(20, cells(false));
    }

    @Test
    void theDoorFollowsASignalAtAnyCellButKeepsAHandOpening() {
        // The source at -4 5 3 touches only the far corner's west side, yet every cell opens with
        // it and closes when it stops.
        game.power(pos(-4, 5, 3), true);
        assertEquals(20, cells(true));
        game.power(pos(-4, 5, 3), false);
        assertEquals(20, cells(false));

        hold(ItemStack.EMPTY);
        // After a hand opening, a new signal beside root leaves the door open, with POWERED set
        // even at the far corner.
        use(root);
        game.power(pos(1, 1, 3), true);
        assertEquals(20, cells(true));
        assertTrue(state(farCorner).getValue(BigDoorBlock.POWERED));
    }

    @Test
    void theClosedThudFollowsAFullCloseAndReopeningCancelsIt() {
        hold(ItemStack.EMPTY);
        // Open, then close at once: the closed sound is absent after 20 ticks and arrives on tick
        // 21 after the close.
        use(root);
        use(root);
        tick(20);
        assertFalse(sounds().contains("malisisdoorsreborn:carriage_closed"));
        tick(1);
        assertEquals(List.of("malisisdoorsreborn:carriage_closed"), sounds());

        // Open, close, then reopen 5 ticks into the close: the pending thud is cancelled, so none
        // plays in the next 30 ticks.
        use(root);
        use(root);
        tick(5);
        use(root);
        tick(30);
        assertFalse(sounds().contains("malisisdoorsreborn:carriage_closed"));
    }

    @Test
    void theClientSwingsTheDoorOpenOverItsOpeningTime() {
        hold(ItemStack.EMPTY);
        // The client swing is a 0..1 fraction: 0.25 after 5 ticks and 1 after 25 fits an opening
        // of 20 ticks, since 5 / 20 = 0.25.
        use(root);
        BigDoorBlockEntity client = (BigDoorBlockEntity) game.clientLevel.getBlockEntity(root);
        tick(5);
        assertEquals(0.25F, client.getSwing(1), 0.01F);
        tick(20);
        assertEquals(1F, client.getSwing(1));
    }

    @Test
    void breakingAnyCellClearsTheDoorAndDropsOneFramedItem() {
        hold(ItemStack.EMPTY);
        // Breaking a non-root cell with an empty hand removes all twenty cells and drops a single
        // carriage door whose frame is still stone.
        game.player.gameMode.destroyBlock(farCorner);
        assertEquals(0, cells(false));
        List<ItemStack> drops = game.level.takeDrops().stream().map(drop -> drop.stack()).toList();
        assertEquals(1, drops.size());
        assertTrue(drops.getFirst().is(MdrItems.CARRIAGE_DOOR.get()));
        assertEquals(Blocks.STONE.defaultBlockState(), BigDoorFrameMaterial.frameStateFromStack(drops.getFirst()));
    }

    @Test
    void aRootSwappedForABarrierTakesTheDoorOneTickLaterUnlessItComesBack() {
        // Swapping the root for a barrier and back in the same tick leaves the door whole after 2
        // ticks; leaving the barrier removes that cell at once (19 left) and the rest within 2
        // ticks.
        BlockState rootState = state(root);
        game.level.setBlock(root, Blocks.BARRIER.defaultBlockState(), Block.UPDATE_ALL);
        game.level.setBlock(root, rootState, Block.UPDATE_ALL);
        tick(2);
        assertEquals(20, cells(false));

        game.level.setBlock(root, Blocks.BARRIER.defaultBlockState(), Block.UPDATE_ALL);
        assertEquals(19, cells(false));
        tick(2);
        assertEquals(0, cells(false));
    }

    @Test
    void pickingAnyCellGivesTheFramedItemWhoseTooltipNamesTheFrame() {
        // Picking a non-root cell gives the carriage door item with a stone frame, and its tooltip
        // must mention the stone block's translation key.
        ItemStack picked = game.player.gameMode.pickBlock(farCorner, true);
        assertTrue(picked.is(MdrItems.CARRIAGE_DOOR.get()));
        assertEquals(Blocks.STONE.defaultBlockState(), BigDoorFrameMaterial.frameStateFromStack(picked));
        assertTrue(picked.getTooltipLines(Item.TooltipContext.EMPTY, game.player, TooltipFlag.NORMAL).stream()
                .map(Component::getString).anyMatch(line -> line.contains("block.minecraft.stone")));
    }

    @Test
    void aCreativePickPutsTheFramedDoorInTheHandToBePlacedAgain() {
        // In creative, pickItemFromBlock puts the framed door in the hand; placing it on 5 0 8
        // builds a door whose root at 5 1 8 keeps stone as its frame.
        game.setCreative(true);
        game.player.gameMode.pickItemFromBlock(farCorner, true);
        use(pos(5, 0, 8));
        assertEquals(Blocks.STONE.defaultBlockState(), this.<BigDoorBlockEntity>blockEntity(pos(5, 1, 8)).frameState());
    }

    @Test
    void aDoorPlacedInWaterHoldsItInThoseCellsAndLeavesItWhenBroken() {
        // Water emptied onto 5 0 8 fills 5 1 8, which then becomes the new door's root; only that
        // cell is waterlogged, and its neighbour at 4 1 8 is not.
        hold(Items.WATER_BUCKET);
        use(pos(5, 0, 8));
        hold(MdrItems.CARRIAGE_DOOR.get());
        use(pos(5, 0, 8));
        assertTrue(state(pos(5, 1, 8)).getValue(BigDoorBlock.WATERLOGGED));
        assertFalse(state(pos(4, 1, 8)).getValue(BigDoorBlock.WATERLOGGED));

        // Breaking the top cell 2 5 8 removes the door; water is left where the root held it and
        // air elsewhere.
        game.player.gameMode.destroyBlock(pos(2, 5, 8));
        assertTrue(state(pos(5, 1, 8)).is(Blocks.WATER));
        assertTrue(state(pos(4, 1, 8)).isAir());
    }
}
