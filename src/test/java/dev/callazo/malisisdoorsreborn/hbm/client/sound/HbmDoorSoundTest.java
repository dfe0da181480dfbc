/*
 * Checks the HBM door motor sounds: the server's start and stop reach the client, whose hooks loop
 * the move sound and end it with a stop, opened or shut sound. placeDoor clears the client sound
 * log and the server level's recorded sounds, so each test reads only the sounds it causes. sounds
 * drains the client log, has searches the drained lines, and looping inspects what is playing
 * right now. A door is used, the test ticks a set number of times, and then it checks the log or
 * the playing loops.
 */
package dev.callazo.malisisdoorsreborn.hbm.client.sound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmFireDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.network.MdrNetwork;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import org.junit.jupiter.api.Test;

/** The HBM doors' motor sounds: the server's start and stop reach the client, whose hooks loop and end them. */
class HbmDoorSoundTest extends GameTest {
    private final BlockPos root = pos(0, 1, 3);

    /** Places the door (its root where clicked), lets the placing sound pass and forgets the sounds so far. */
    private void placeDoor(ItemLike door) {
        place(door, root);
        hold(ItemStack.EMPTY);
        tick(1);
        // The result is dropped; draining the log is the point.
        sounds();
        game.level.takeRecorded();
    }

    private static List<String> sounds() {
        return Minecraft.getInstance().getSoundManager().takeLog();
    }

    private static boolean has(List<String> log, String what, String sound) {
        // A line must start with the action and a space and contain ":" plus the sound plus a
        // space. For example "hbm_fire_door_move" does not match a longer name that begins with
        // it.
        return log.stream().anyMatch(line -> line.startsWith(what + " ") && line.contains(":" + sound + " "));
    }

    private static boolean looping(String sound) {
        // Reads the sounds currently playing rather than the log, so it tells whether the loop is
        // still running now.
        return Minecraft.getInstance().getSoundManager().playing().stream()
                .anyMatch(playing -> playing.isLooping() && playing.getIdentifier().getPath().equals(sound));
    }

    @Test
    void fireDoorMovesOnBothSidesUnderItsMotorLoop() {
        placeDoor(MdrItems.HBM_FIRE_DOOR.get());

        use(root);
        // One tick after use, the client door is part way through its motion under the looping
        // move sound.
        tick(1);
        HbmFireDoorBlockEntity client = (HbmFireDoorBlockEntity) game.clientLevel.getBlockEntity(root);
        assertTrue(client.isMoving());
        assertTrue(client.getProgress(1) > 0 && client.getProgress(1) < 1);
        assertTrue(looping("hbm_fire_door_move"));

        // Together with the tick above, 45 ticks bring the fire door to progress 1. By then the
        // loop has been stopped and the stop sound played.
        tick(44);
        assertEquals(1, client.getProgress(1));
        List<String> log = sounds();
        assertTrue(has(log, "stop", "hbm_fire_door_move"), log.toString());
        assertTrue(has(log, "play", "hbm_fire_door_stop"), log.toString());
    }

    @Test
    void qeSlidingDoorEndsItsLoopWithTheOpenedOrTheShutSound() {
        placeDoor(MdrItems.HBM_QE_SLIDING_DOOR.get());

        use(root);
        tick(1);
        assertTrue(looping("hbm_qe_sliding_door_move"));
        // After 12 ticks in all the QE sliding door has finished opening. Its loop is gone and the
        // opened sound has played.
        tick(11);
        List<String> opened = sounds();
        assertFalse(looping("hbm_qe_sliding_door_move"));
        assertTrue(has(opened, "play", "hbm_qe_sliding_door_opened"), opened.toString());

        use(root);
        tick(12);
        List<String> shut = sounds();
        // Closing restarts the move sound and ends with the shut sound, never the opened one.
        assertTrue(has(shut, "play", "hbm_qe_sliding_door_move"), shut.toString());
        assertTrue(has(shut, "play", "hbm_qe_sliding_door_shut"), shut.toString());
        assertFalse(has(shut, "play", "hbm_qe_sliding_door_opened"), shut.toString());
    }

    @Test
    void aMotorLoopWhoseStopIsLostEndsAfterTwoSeconds() {
        placeDoor(MdrItems.HBM_SLIDING_BLAST_DOOR.get());

        // Sends only a start, as if the matching stop were lost. The loop still runs after 30
        // ticks and is gone by 45, around the 40 ticks that two seconds take at 20 ticks per
        // second.
        MdrNetwork.sendHbmSlidingBlastDoorSound(game.level, root, true);
        tick(30);
        assertTrue(looping("hbm_sliding_blast_door_move"));
        tick(15);
        assertFalse(looping("hbm_sliding_blast_door_move"));
    }

    @Test
    void waterDoorTurnsItsLeverBeforeTheLeafSwingsAndAfterItOnTheWayBack() {
        placeDoor(MdrItems.HBM_WATER_DOOR.get());

        use(root);
        tick(1);
        List<String> start = sounds();
        // On opening, the lever sound comes first and the leaf's move sound has not yet started.
        assertTrue(has(start, "play", "hbm_water_door_lever"), start.toString());
        assertFalse(has(start, "play", "hbm_water_door_move"), start.toString());
        tick(60);
        List<String> opened = sounds();
        assertTrue(has(opened, "play", "hbm_water_door_move") && has(opened, "play", "hbm_water_door_stop"), opened.toString());
        assertFalse(has(opened, "play", "hbm_water_door_lever"), opened.toString());

        use(root);
        tick(1);
        List<String> closing = sounds();
        assertTrue(has(closing, "play", "hbm_water_door_move"), closing.toString());
        tick(60);
        List<String> shut = sounds();
        // On closing, the order reverses: move plays first, and the lever sound comes with the
        // stop at the end.
        assertTrue(has(shut, "play", "hbm_water_door_lever") && has(shut, "play", "hbm_water_door_stop"), shut.toString());
    }

    @Test
    void slidingSealDoorPlaysItsMoveAndStopFromTheServer() {
        placeDoor(MdrItems.HBM_SLIDING_SEAL_DOOR.get());

        use(root);
        // The sliding seal door's sounds are recorded on the server level right at use, not only
        // on the client.
        assertTrue(game.level.takeRecorded().stream().anyMatch(r -> r.what().equals("malisisdoorsreborn:hbm_sliding_seal_door_move")));
        tick(60);
        assertTrue(game.level.takeRecorded().stream().anyMatch(r -> r.what().equals("malisisdoorsreborn:hbm_sliding_seal_door_stop")));
    }
}
