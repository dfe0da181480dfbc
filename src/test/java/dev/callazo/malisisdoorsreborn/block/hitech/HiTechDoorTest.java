/*
 * Tests the hi-tech door. door() writes a skin index, a redstone mode and access settings onto an
 * item stack, and placeDoor places it from the block below the root, then empties the recorded
 * sounds so blastSounds counts only later ones. openCells counts OPEN door blocks in the 3 by 2
 * box, so 6 means fully open and 0 closed or gone. Tests check that these settings reach the block
 * entity and the states, and come back in drops and picked stacks.
 */
package dev.callazo.malisisdoorsreborn.block.hitech;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode;
import dev.callazo.malisisdoorsreborn.blockentity.hitech.HiTechDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;
import dev.callazo.malisisdoorsreborn.item.HiTechDoorBlockItem;
import dev.callazo.malisisdoorsreborn.registry.MdrBlocks;
import dev.callazo.malisisdoorsreborn.registry.MdrCreativeTabs;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** A hi-tech door placed by the player facing south: root 0 1 3 in the bottom middle, cells x -1..1, y 1..2. */
class HiTechDoorTest extends GameTest {
    /**
     * root is the bottom middle cell, which holds the block entity; corner is the top cell at the
     * far end, used to show any cell controls the door.
     */
    private final BlockPos root = pos(0, 1, 3);
    private final BlockPos corner = pos(1, 2, 3);

    private ItemStack door(int skin, DoorRedstoneMode mode, DoorAccessLevel access) {
        ItemStack stack = new ItemStack(MdrItems.HI_TECH_DOOR.get());
        HiTechDoorBlockItem.setSkinIndex(stack, skin);
        HiTechDoorBlockItem.setRedstoneMode(stack, mode);
        // Access is set along with the default card level mode, so only the access level differs
        // between the test stacks.
        DoorAccessHelper.setAccessSettings(stack, access, AccessCardReaderCardLevelMode.defaultValue());
        return stack;
    }

    private void placeDoor(ItemStack stack) {
        hold(stack);
        use(root.below());
        hold(ItemStack.EMPTY);
        game.level.takeRecorded();
    }

    private int openCells() {
        int cells = 0;
        for (BlockPos p : BlockPos.betweenClosed(pos(-1, 1, 3), pos(1, 2, 3))) {
            // The block check comes first, so air or other blocks in the box count as closed and
            // OPEN is never read on them.
            cells += state(p).is(MdrBlocks.HI_TECH_DOOR.get()) && state(p).getValue(HiTechDoorBlock.OPEN) ? 1 : 0;
        }
        return cells;
    }

    private long blastSounds() {
        // Counts the blast_door sound's recordings, which is the sound this door makes when it
        // moves.
        return game.level.takeRecorded().stream().filter(r -> r.what().equals("malisisdoorsreborn:blast_door")).count();
    }

    @Test
    void placingBuildsSixCellsWithTheItemsSettings() {
        placeDoor(door(2, DoorRedstoneMode.OPEN_WHEN_POWERED, DoorAccessLevel.LEVEL_3));
        HiTechDoorBlockEntity door = blockEntity(root);
        assertEquals(2, door.getSkinIndex());
        assertEquals(DoorRedstoneMode.OPEN_WHEN_POWERED, door.getRedstoneMode());
        assertEquals(DoorAccessLevel.LEVEL_3, door.getAccessLevel());
        for (BlockPos p : BlockPos.betweenClosed(pos(-1, 1, 3), pos(1, 2, 3))) {
            // Every one of the six cells carries the skin index in its state, not only the root.
            assertEquals(2, state(p).getValue(HiTechDoorBlock.SKIN), p.toShortString());
        }
    }

    @Test
    void usingAnyCellTogglesTheDoorUnlessRedstoneOnlyOrLocked() {
        placeDoor(new ItemStack(MdrItems.HI_TECH_DOOR.get()));
        use(corner);
        assertEquals(6, openCells());
        assertEquals(1, blastSounds());
        use(root);
        assertEquals(0, openCells());

        // The next placeDoor uses the same ground, after the root is removed.
        game.level.removeBlock(root, false);
        placeDoor(door(0, DoorRedstoneMode.REDSTONE_ONLY, DoorAccessLevel.DEFAULT));
        use(corner);
        assertEquals(0, openCells());

        game.level.removeBlock(root, false);
        placeDoor(door(0, DoorRedstoneMode.DEFAULT, DoorAccessLevel.LEVEL_1));
        use(corner);
        assertEquals(0, openCells());
        // Refusing the locked door sends the player a message.
        assertFalse(game.player.takeMessages().isEmpty());
    }

    @Test
    void aSignalFlipsTheDoorOnceByItsRedstoneModeButNotALockedOne() {
        placeDoor(new ItemStack(MdrItems.HI_TECH_DOOR.get()));
        // 2 2 3 sits beside the corner cell; in the default mode the rising edge opens the door
        // and the falling edge closes it again.
        game.power(pos(2, 2, 3), true);
        assertEquals(6, openCells());
        assertEquals(1, blastSounds());
        game.power(pos(2, 2, 3), false);
        assertEquals(0, openCells());

        game.level.removeBlock(root, false);
        placeDoor(door(0, DoorRedstoneMode.OPEN_WHEN_POWERED, DoorAccessLevel.DEFAULT));
        game.power(pos(2, 2, 3), true);
        game.power(pos(2, 2, 3), false);
        // With OPEN_WHEN_POWERED the drop of the signal leaves the door open.
        assertEquals(6, openCells());

        game.level.removeBlock(root, false);
        placeDoor(door(0, DoorRedstoneMode.DEFAULT, DoorAccessLevel.LEVEL_1));
        game.power(pos(2, 2, 3), true);
        assertEquals(0, openCells());
        // On a locked door POWERED never sets.
        assertFalse(state(root).getValue(HiTechDoorBlock.POWERED));
    }

    @Test
    void theClientSlidesTheDoorOpenAndTheTabsDoorCyclesItsSkinsUntilTaken() {
        placeDoor(new ItemStack(MdrItems.HI_TECH_DOOR.get()));
        use(root);
        HiTechDoorBlockEntity client = (HiTechDoorBlockEntity) game.clientLevel.getBlockEntity(root);
        // The client block entity is halfway after 20 ticks and fully open after 40.
        tick(20);
        assertEquals(0.5F, client.progress(1), 0.01F);
        tick(20);
        assertEquals(1F, client.progress(1), 0.001F);

        CreativeModeTab tab = MdrCreativeTabs.MALISISDOORSREBORN.get();
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        ItemStack shown = tab.getDisplayItems().stream().filter(stack -> stack.is(MdrItems.HI_TECH_DOOR.get())).findFirst().orElseThrow();
        // The shown stack's skin follows the wall clock's seconds modulo 4; reading the clock
        // before and after lets the check pass when a second boundary falls between.
        long before = System.currentTimeMillis() / 1000;
        int skin = HiTechDoorBlockItem.skinIndexForRender(shown);
        assertTrue(skin == before % 4 || skin == (System.currentTimeMillis() / 1000) % 4, "skin " + skin + " follows the clock");
        // One tick after a copy is held, it becomes a plain door stack with no extra components,
        // so the cycling stops once taken from the tab.
        hold(shown.copy());
        tick(1);
        assertTrue(ItemStack.isSameItemSameComponents(new ItemStack(MdrItems.HI_TECH_DOOR.get()), game.player.getMainHandItem()));
    }

    @Test
    void breakingACellDropsOneItemAndPickingCopiesTheSettings() {
        placeDoor(door(3, DoorRedstoneMode.REDSTONE_ONLY, DoorAccessLevel.LEVEL_2));
        // Picking happens before breaking, while the door still stands to be read.
        ItemStack picked = game.player.gameMode.pickBlock(corner, true);
        game.player.gameMode.destroyBlock(corner);

        assertTrue(state(root).isAir());
        List<ItemStack> drops = game.level.takeDrops().stream().map(drop -> drop.stack()).toList();
        assertEquals(1, drops.size());
        // The single drop and the picked stack must both keep skin, redstone mode and access
        // level.
        for (ItemStack stack : List.of(drops.getFirst(), picked)) {
            assertEquals(3, HiTechDoorBlockItem.skinIndexFromStack(stack));
            assertEquals(DoorRedstoneMode.REDSTONE_ONLY, HiTechDoorBlockItem.redstoneModeFromStack(stack));
            assertEquals(DoorAccessLevel.LEVEL_2, HiTechDoorBlockItem.accessLevelFromStack(stack));
        }
    }
}
