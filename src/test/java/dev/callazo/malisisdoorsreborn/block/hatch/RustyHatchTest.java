/*
 * Tests the rusty hatch, a multi-block structure. placeHatch right-clicks the north face of the
 * stone column, and the height of the hit picks a bottom or a top hatch. The block entity at the
 * origin holds the movement phase, read through hatch(), while hatchCells counts hatch blocks in a
 * box to show the whole structure appears or vanishes together. Cells share the OPEN and POWERED
 * state, so using or powering any cell is checked against the origin.
 */
package dev.callazo.malisisdoorsreborn.block.hatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.blockentity.hatch.RustyHatchBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.hatch.RustyHatchBlockEntity.DoorPhase;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;
import dev.callazo.malisisdoorsreborn.item.RustyHatchBlockItem;
import dev.callazo.malisisdoorsreborn.registry.MdrBlocks;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A bottom hatch hung on the north face of a stone column at z = 3: origin 0 3 2, cells x 0..1, y 1..3, z 1..2. */
class RustyHatchTest extends GameTest {
    /**
     * wall is the block the hatch hangs on; member is the far corner cell, used to show that any
     * cell acts for the whole hatch.
     */
    private final BlockPos wall = pos(0, 3, 3);
    private final BlockPos origin = pos(0, 3, 2);
    private final BlockPos member = pos(1, 1, 1);

    @BeforeEach
    void buildWall() {
        // A column from y 1 to 6 gives a face for the bottom hatch at y 3 and for the top hatch at
        // y 5.
        for (int y = 1; y <= 6; y++) {
            game.level.setBlock(pos(0, y, 3), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    /** Right-clicks the north face of the wall block at the given height on it (0..1). */
    private void placeHatch(ItemStack stack, BlockPos wall, double hitY) {
        hold(stack);
        // The hit is centred in x, lies on the wall's north face in z, and sits hitY up the block,
        // which is what chooses bottom or top.
        Vec3 hit = new Vec3(wall.getX() + 0.5, wall.getY() + hitY, wall.getZ());
        game.player.gameMode.rightClickBlock(new BlockHitResult(hit, Direction.NORTH, wall, false));
    }

    private void placeHatch(ItemStack stack) {
        // 0.25 hits the lower half of the face, so this overload always hangs a bottom hatch.
        placeHatch(stack, wall, 0.25);
    }

    private ItemStack hatchWith(DoorRedstoneMode mode) {
        ItemStack stack = new ItemStack(MdrItems.RUSTY_HATCH.get());
        RustyHatchBlockItem.setRedstoneMode(stack, mode);
        return stack;
    }

    private int hatchCells(BlockPos from, BlockPos to) {
        int cells = 0;
        for (BlockPos p : BlockPos.betweenClosed(from, to)) {
            // betweenClosed includes both corners, so a full hatch box of 2 by 3 by 2 gives 12.
            cells += state(p).is(MdrBlocks.RUSTY_HATCH.get()) ? 1 : 0;
        }
        return cells;
    }

    private RustyHatchBlockEntity hatch() {
        return blockEntity(origin);
    }

    @Test
    void theLowerHalfOfAWallFaceHangsABottomHatchAndTheUpperHalfATopOne() {
        placeHatch(new ItemStack(MdrItems.RUSTY_HATCH.get()));
        // 12 cells fill x 0..1, y 1..3, z 1..2, so the whole hatch was placed.
        assertEquals(12, hatchCells(pos(0, 1, 1), pos(1, 3, 2)));
        assertEquals(Direction.NORTH, state(origin).getValue(RustyHatchBlock.FACING));
        assertFalse(state(origin).getValue(RustyHatchBlock.TOP));
        assertEquals(DoorPhase.CLOSED, hatch().phase());

        // The upper half of the face above it places a top hatch growing up from y 5; one of its cells is taken.
        game.level.setBlock(pos(1, 6, 1), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        // The stone at 1 6 1 lies inside the top hatch's box of y 5..7, so nothing is placed at
        // all, not even the free cells.
        placeHatch(new ItemStack(MdrItems.RUSTY_HATCH.get()), pos(0, 5, 3), 0.75);
        assertEquals(0, hatchCells(pos(0, 5, 1), pos(1, 7, 2)));
        game.level.setBlock(pos(1, 6, 1), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        placeHatch(new ItemStack(MdrItems.RUSTY_HATCH.get()), pos(0, 5, 3), 0.75);
        assertEquals(12, hatchCells(pos(0, 5, 1), pos(1, 7, 2)));
        assertTrue(state(pos(0, 5, 2)).getValue(RustyHatchBlock.TOP));
    }

    @Test
    void handOpensTheWholeHatchAtOnceAndClosingClearsOpenOnlyAtTheEnd() {
        placeHatch(new ItemStack(MdrItems.RUSTY_HATCH.get()));

        use(member);
        assertTrue(state(member).getValue(RustyHatchBlock.OPEN));
        assertTrue(state(origin).getValue(RustyHatchBlock.OPEN));
        assertEquals(DoorPhase.OPENING, hatch().phase());
        use(member); // dropped while moving
        // Had the second use counted, the hatch would not be OPENED after exactly one opening
        // time.
        tick(RustyHatchBlockEntity.OPENING_TIME_TICKS);
        assertEquals(DoorPhase.OPENED, hatch().phase());
        assertEquals(DoorPhase.OPENED, ((RustyHatchBlockEntity) game.clientLevel.getBlockEntity(origin)).phase());

        use(origin);
        assertEquals(DoorPhase.CLOSING, hatch().phase());
        // OPEN stays true until the last closing tick and clears only on that tick, and the client
        // state follows it.
        tick(RustyHatchBlockEntity.CLOSING_TIME_TICKS - 1);
        assertTrue(state(member).getValue(RustyHatchBlock.OPEN));
        tick(1);
        assertFalse(state(member).getValue(RustyHatchBlock.OPEN));
        assertFalse(clientState(member).getValue(RustyHatchBlock.OPEN));
        assertEquals(DoorPhase.CLOSED, hatch().phase());
    }

    @Test
    void aSignalAtAnyCellOpensItAndAnEdgeMissedWhileMovingIsSeenWhenItStops() {
        placeHatch(new ItemStack(MdrItems.RUSTY_HATCH.get()));

        // 2 1 1 sits beside the cell at 1 1 1, away from the origin, so any cell passes the signal
        // on.
        game.power(pos(2, 1, 1), true);
        assertTrue(state(origin).getValue(RustyHatchBlock.POWERED));
        assertEquals(DoorPhase.OPENING, hatch().phase());
        game.power(pos(2, 1, 1), false);
        // POWERED stays set after the signal drops mid-move, so the falling edge waits until the
        // hatch stops.
        assertTrue(state(origin).getValue(RustyHatchBlock.POWERED));

        tick(RustyHatchBlockEntity.OPENING_TIME_TICKS);
        // Once the hatch is open the missed edge is applied: POWERED clears and the hatch starts
        // closing.
        assertFalse(state(origin).getValue(RustyHatchBlock.POWERED));
        assertEquals(DoorPhase.CLOSING, hatch().phase());
    }

    @Test
    void redstoneModesAndAccessDecideWhatMayMoveIt() {
        // REDSTONE_ONLY: the hand is refused, a signal still opens it.
        placeHatch(hatchWith(DoorRedstoneMode.REDSTONE_ONLY));
        use(member);
        assertEquals(DoorPhase.CLOSED, hatch().phase());
        game.power(pos(2, 1, 1), true);
        assertEquals(DoorPhase.OPENING, hatch().phase());
        // Each case removes its hatch and drops the signal, so the next one can be placed on the
        // same wall.
        game.player.gameMode.destroyBlock(member);
        game.power(pos(2, 1, 1), false);

        // CLOSE_WHEN_POWERED: placed beside a signal it stays closed, and a signal never opens it.
        game.power(pos(1, 3, 3), true);
        placeHatch(hatchWith(DoorRedstoneMode.CLOSE_WHEN_POWERED));
        assertFalse(state(origin).getValue(RustyHatchBlock.OPEN));
        game.power(pos(1, 3, 3), false);
        // A fresh rising edge still leaves the hatch closed in this mode.
        game.power(pos(1, 3, 3), true);
        assertEquals(DoorPhase.CLOSED, hatch().phase());
        game.player.gameMode.destroyBlock(member);
        game.power(pos(1, 3, 3), false);

        // An access level: redstone is ignored, and a player without a card can't open it.
        ItemStack locked = new ItemStack(MdrItems.RUSTY_HATCH.get());
        DoorAccessHelper.setAccessLevel(locked, DoorAccessLevel.LEVEL_1);
        placeHatch(locked);
        game.power(pos(2, 1, 1), true);
        // POWERED never sets on a hatch with an access level.
        assertFalse(state(origin).getValue(RustyHatchBlock.POWERED));
        use(member);
        assertEquals(DoorPhase.CLOSED, hatch().phase());
    }

    @Test
    void farRowCellsAgainstAWallAreClimbable() {
        // The stone at 0 1 0 is the wall beyond the far row cell at 0 1 1.
        game.level.setBlock(pos(0, 1, 0), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        placeHatch(new ItemStack(MdrItems.RUSTY_HATCH.get()));

        game.moveTo(0.5, 1, 1.5, 0);
        assertTrue(game.player.onClimbable());
        assertEquals(SoundType.LADDER, state(pos(0, 1, 1)).getBlock().getSoundType(state(pos(0, 1, 1)), game.level, pos(0, 1, 1), game.player));
        game.moveTo(1.5, 1, 1.5, 0); // no wall beyond this cell
        assertFalse(game.player.onClimbable());
        game.moveTo(0.5, 1, 2.5, 0); // the row next to the support
        assertFalse(game.player.onClimbable());
    }

    @Test
    void breakingAnyCellRemovesTheWholeHatchAndDropsOneItemWithItsSettings() {
        placeHatch(hatchWith(DoorRedstoneMode.OPEN_WHEN_POWERED));
        // Picking a cell yields a stack that carries the hatch's redstone mode.
        assertEquals(DoorRedstoneMode.OPEN_WHEN_POWERED,
                RustyHatchBlockItem.redstoneModeFromStack(game.player.gameMode.pickBlock(member, true)));

        game.player.gameMode.destroyBlock(member);

        assertEquals(0, hatchCells(pos(0, 1, 1), pos(1, 3, 2)));
        var drops = game.level.takeDrops();
        // Breaking one cell gives one drop, not one per cell, and that drop keeps the mode.
        assertEquals(1, drops.size());
        assertEquals(DoorRedstoneMode.OPEN_WHEN_POWERED, RustyHatchBlockItem.redstoneModeFromStack(drops.getFirst().stack()));

        // An origin replaced without neighbour updates leaves orphans, which clear themselves on shape updates.
        placeHatch(new ItemStack(MdrItems.RUSTY_HATCH.get()));
        game.level.setBlock(origin, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        assertEquals(0, hatchCells(pos(0, 1, 1), pos(1, 3, 2)));
    }
}
