/*
 * Tests garage door runs: buildRun stacks two panels in each of two columns before every test, and
 * settle waits 40 ticks afterwards so no client sound carries into the next test. Phase and
 * progress are read from the top panel's block entity in each column. Sound checks read the client
 * sound manager's log, which each read drains, and count its looping instances that are playing.
 */
package dev.callazo.malisisdoorsreborn.block.garagedoor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.blockentity.garagedoor.GarageDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.garagedoor.GarageDoorBlockEntity.DoorPhase;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A run of two garage door columns, two panels high, built by the player facing south: x 0..1, y 1..2, z 3. */
class GarageDoorTest extends GameTest {
    /**
     * The top of each column holds the block entity whose phase and progress the tests read;
     * besideA is next to column A's lower panel, on the side away from the placing player.
     */
    private final BlockPos topA = pos(0, 2, 3);
    private final BlockPos topB = pos(1, 2, 3);
    private final BlockPos besideA = pos(0, 1, 4);

    @BeforeEach
    void buildRun() {
        hold(new ItemStack(MdrItems.GARAGE_DOOR.get(), 4));
        // Using the ground and then the panel just placed stacks two panels per column, taking all
        // four items.
        for (BlockPos floor : new BlockPos[] {pos(0, 0, 3), pos(0, 1, 3), pos(1, 0, 3), pos(1, 1, 3)}) {
            use(floor);
        }
        hold(ItemStack.EMPTY);
        // Empties the log of placement sounds, so the first soundLog call in a test sees only
        // movement.
        soundLog();
    }

    /** Lets a movement end and its client sound fade, so the next game starts without one. */
    @AfterEach
    void settle() {
        tick(40);
    }

    private GarageDoorBlockEntity top(BlockPos pos) {
        return blockEntity(pos);
    }

    private long soundLog(String what) {
        // Counts log lines that start with the action word and a space and name a garage sound of
        // the mod, so other sounds are never counted.
        return soundLog().stream().filter(line -> line.startsWith(what + " ") && line.contains("malisisdoorsreborn:garage")).count();
    }

    private java.util.List<String> soundLog() {
        return Minecraft.getInstance().getSoundManager().takeLog();
    }

    private long motorLoops() {
        return Minecraft.getInstance().getSoundManager().playing().stream().filter(SoundInstance::isLooping).count();
    }

    @Test
    void panelsStackIntoColumnsMarkedTopOnlyAtTheHighest() {
        assertTrue(state(topA).getValue(GarageDoorBlock.TOP));
        assertFalse(state(pos(0, 1, 3)).getValue(GarageDoorBlock.TOP));
        assertEquals(Direction.NORTH, state(topB).getValue(GarageDoorBlock.FACING));

        // After the top panel is broken and one tick passes, the panel below takes over the TOP
        // mark.
        game.player.gameMode.destroyBlock(topA);
        tick(1);
        assertTrue(state(pos(0, 1, 3)).getValue(GarageDoorBlock.TOP));
    }

    @Test
    void aSignalBesideOneColumnMovesTheWholeRunWithOneSound() {
        game.power(besideA, true);
        assertEquals(DoorPhase.OPENING, top(topA).phase());
        assertEquals(DoorPhase.OPENING, top(topB).phase());
        assertTrue(state(pos(1, 1, 3)).getValue(GarageDoorBlock.OPEN));
        // One tick lets the client start the sound; a single play entry for two moving columns
        // shows the run shares one sound.
        tick(1);
        assertEquals(1, soundLog("play"));

        tick(20);
        game.power(besideA, false);
        assertEquals(DoorPhase.CLOSING, top(topA).phase());
        assertEquals(DoorPhase.CLOSING, top(topB).phase());
    }

    @Test
    void theTopPanelDrivesTheColumnToItsEndThenStopsTheSound() {
        game.power(besideA, true);
        tick(10);
        // Half the travel is done after 10 ticks, so a full move takes 20, which the OPENED check
        // after 10 more ticks confirms.
        assertEquals(0.5F, top(topA).progress(1), 0.01F);
        // A lower panel loses its collision while the door moves.
        assertTrue(state(pos(0, 1, 3)).getCollisionShape(game.level, pos(0, 1, 3)).isEmpty());
        tick(10);
        assertEquals(DoorPhase.OPENED, top(topA).phase());
        assertEquals(1.0F, ((GarageDoorBlockEntity) game.clientLevel.getBlockEntity(topA)).progress(1));
        // Six more ticks pass before the stop entry for the motor appears in the log.
        tick(6);
        assertEquals(1, soundLog("stop"));

        game.power(besideA, false);
        tick(20);
        assertEquals(DoorPhase.CLOSED, top(topB).phase());
        assertFalse(state(pos(1, 1, 3)).getCollisionShape(game.level, pos(1, 1, 3)).isEmpty());
        assertFalse(state(topB).getValue(GarageDoorBlock.POWERED));
    }

    @Test
    void breakingTheTopOfAMovingColumnStopsTheRunsMotorLoop() {
        game.power(besideA, true);
        tick(3);
        // Three ticks in, one looping motor sound plays for the whole run.
        assertEquals(1, motorLoops());
        game.player.gameMode.destroyBlock(topB);
        // Breaking column B's top, not the powered column A, is enough to end the run's motor
        // loop.
        tick(6);
        assertEquals(0, motorLoops());
    }

    @Test
    void aButtonPressTogglesTheRunAndNoControlActsWhileItMoves() {
        hold(new ItemStack(Items.STONE_BUTTON));
        // Places a stone button on the north face of 0 1 3, which puts it at 0 1 2, the spot the
        // next use presses.
        use(pos(0, 1, 3), Direction.NORTH);
        hold(ItemStack.EMPTY);
        use(pos(0, 1, 2));
        assertEquals(DoorPhase.OPENING, top(topA).phase());
        tick(25);
        assertEquals(DoorPhase.OPENED, top(topB).phase());
        use(pos(0, 1, 2));
        assertEquals(DoorPhase.CLOSING, top(topB).phase());
        tick(25);

        // The signal comes and goes while the door is still opening, yet after 25 ticks it is
        // OPENED, so the falling edge that came mid-move did not close it.
        game.power(besideA, true);
        tick(2);
        game.power(besideA, false);
        tick(25);
        assertEquals(DoorPhase.OPENED, top(topA).phase());
    }
}
