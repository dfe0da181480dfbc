/*
 * Covers sliding trapdoors. The redstone mode stored on the item stack is copied to the block
 * entity at placement. That mode, together with any signal already present, decides whether the
 * trapdoor starts open. The variant and the mode decide whether a hand can open it. Access levels
 * can block both hand and signal. Opening moves the server collision box south by the slide
 * distance at once, while the client slides it over openingTime ticks with the outline hidden.
 * Both the redstone mode and the access level survive pick-block and breaking.
 */
package dev.callazo.malisisdoorsreborn.block.trapdoor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.blockentity.trapdoor.SlidingTrapdoorBlockEntity;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;
import dev.callazo.malisisdoorsreborn.item.RedstoneSlidingTrapdoorBlockItem;
import dev.callazo.malisisdoorsreborn.registry.MdrBlocks;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** A trapdoor placed on the floor at 0 1 2 by the player at 0.5 1 0.5 facing south: it faces north and slides south. */
class SlidingTrapdoorTest extends GameTest {
    private final BlockPos trapdoor = pos(0, 1, 2);

    private boolean open() {
        return state(trapdoor).getValue(TrapDoorBlock.OPEN);
    }

    private SlidingTrapdoorBlockEntity trapdoorEntity() {
        // The block entity at the test trapdoor's cell, returned typed as the sliding trapdoor's
        // entity.
        return blockEntity(trapdoor);
    }

    /**
     * Writes the mode onto a fresh stack, holds it, and clicks the block below 0 1 2, so the
     * trapdoor is placed on the floor at the test cell.
     */
    private void placeWith(DoorRedstoneMode mode) {
        ItemStack stack = new ItemStack(MdrItems.SLIDING_TRAPDOOR.get());
        RedstoneSlidingTrapdoorBlockItem.setRedstoneMode(stack, mode);
        hold(stack);
        use(trapdoor.below());
    }

    @Test
    void placedItTakesTheStacksRedstoneModeWhichDecidesItsStartState() {
        // The signal is on before placement, so the start state shows how each mode reads an
        // existing signal.
        game.power(pos(1, 1, 2), true);
        placeWith(DoorRedstoneMode.CLOSE_WHEN_POWERED);
        assertEquals(DoorRedstoneMode.CLOSE_WHEN_POWERED, trapdoorEntity().getRedstoneMode());
        assertFalse(open());

        // The cell is cleared first so the next placement can land there.
        game.level.removeBlock(trapdoor, false);
        placeWith(DoorRedstoneMode.DEFAULT);
        assertTrue(open());
    }

    @Test
    void handOpeningFollowsTheVariantAndTheMode() {
        place(MdrItems.WOOD_SLIDING_TRAPDOOR.get(), trapdoor);
        use(trapdoor);
        assertTrue(open());
        assertTrue(clientState(trapdoor).getValue(TrapDoorBlock.OPEN));

        // The iron variant at 2 1 2 is used with an empty hand, returns PASS and stays closed.
        place(MdrItems.IRON_SLIDING_TRAPDOOR.get(), pos(2, 1, 2));
        hold(ItemStack.EMPTY);
        assertEquals(InteractionResult.PASS, use(pos(2, 1, 2)));
        assertFalse(state(pos(2, 1, 2)).getValue(TrapDoorBlock.OPEN));

        game.level.removeBlock(trapdoor, false);
        // In REDSTONE_ONLY mode even the plain sliding trapdoor ignores a hand.
        placeWith(DoorRedstoneMode.REDSTONE_ONLY);
        hold(ItemStack.EMPTY);
        use(trapdoor);
        assertFalse(open());
    }

    @Test
    void redstoneModesAndAccessDecideWhatASignalDoes() {
        placeWith(DoorRedstoneMode.OPEN_WHEN_POWERED);
        game.power(pos(1, 1, 2), true);
        game.power(pos(1, 1, 2), false);
        // Under OPEN_WHEN_POWERED, the signal switching off does not close the trapdoor again.
        assertTrue(open()); // latched

        game.level.removeBlock(trapdoor, false);
        ItemStack locked = new ItemStack(MdrItems.SLIDING_TRAPDOOR.get());
        DoorAccessHelper.setAccessLevel(locked, DoorAccessLevel.LEVEL_2);
        hold(locked);
        use(trapdoor.below());
        game.power(pos(1, 1, 2), true);
        assertFalse(open());
        use(trapdoor);
        assertFalse(open());
    }

    @Test
    void itsCollisionSlidesAwayWhileTheClientOutlineHidesUntilTheSlideEnds() {
        place(MdrItems.WOOD_SLIDING_TRAPDOOR.get(), trapdoor);
        AABB closed = state(trapdoor).getCollisionShape(game.level, trapdoor).bounds();
        use(trapdoor);
        AABB open = state(trapdoor).getCollisionShape(game.level, trapdoor).bounds();
        // Opening moves only the near edge south by 0.8125 and keeps the far edge at 1.0. For
        // example, a closed box from z 0 would open to span z 0.8125 to 1.0.
        assertEquals(closed.minZ + 0.8125, open.minZ, 1e-6); // slid south by its slide distance
        assertEquals(1.0, open.maxZ, 1e-6);

        // One tick in, the client is still sliding. Its outline is hidden and its collision box
        // still starts north of where the server's now starts.
        tick(1);
        assertTrue(clientState(trapdoor).getShape(game.clientLevel, trapdoor).isEmpty());
        assertTrue(clientState(trapdoor).getCollisionShape(game.clientLevel, trapdoor).bounds().minZ < open.minZ);
        tick(MdrBlocks.WOOD_SLIDING_TRAPDOOR.get().descriptor().openingTime());
        assertFalse(clientState(trapdoor).getShape(game.clientLevel, trapdoor).isEmpty());
        // After openingTime ticks, the client's collision box has reached exactly the server's
        // open box.
        assertEquals(open, clientState(trapdoor).getCollisionShape(game.clientLevel, trapdoor).bounds());
    }

    @Test
    void itsPickedAndDroppedItemKeepsItsSettings() {
        ItemStack stack = new ItemStack(MdrItems.SLIDING_TRAPDOOR.get());
        // ALWAYS_IGNORE and LEVEL_3 are set on one stack, so the checks below show both settings
        // carried through together.
        RedstoneSlidingTrapdoorBlockItem.setRedstoneMode(stack, DoorRedstoneMode.ALWAYS_IGNORE);
        DoorAccessHelper.setAccessLevel(stack, DoorAccessLevel.LEVEL_3);
        hold(stack);
        use(trapdoor.below());
        ItemStack picked = game.player.gameMode.pickBlock(trapdoor, true);
        assertEquals(DoorRedstoneMode.ALWAYS_IGNORE, RedstoneSlidingTrapdoorBlockItem.redstoneModeFromStack(picked));
        assertEquals(DoorAccessLevel.LEVEL_3, DoorAccessHelper.accessLevelFromStack(picked));

        // The true argument makes the break drop items. takeDrops then returns what fell, and
        // exactly one stack must carry both settings.
        game.level.destroyBlock(trapdoor, true);
        var drops = game.level.takeDrops();
        assertEquals(1, drops.size());
        assertEquals(DoorRedstoneMode.ALWAYS_IGNORE, RedstoneSlidingTrapdoorBlockItem.redstoneModeFromStack(drops.getFirst().stack()));
        assertEquals(DoorAccessLevel.LEVEL_3, DoorAccessHelper.accessLevelFromStack(drops.getFirst().stack()));
    }
}
