/*
 * Places a two-by-two garage door from a stack of four, powers a block beside it, and counts the
 * client's looping sounds with the path "garage" as ticks pass, once for opening and once for
 * closing.
 */
package dev.callazo.malisisdoorsreborn.client.sound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** A garage door run moves under one motor loop, which ends when the run stops. */
class GarageDoorSoundTest extends GameTest {
    private static List<SoundInstance> motorLoops() {
        return Minecraft.getInstance().getSoundManager().playing().stream()
                .filter(sound -> sound.isLooping() && sound.getIdentifier().getPath().equals("garage")).toList();
    }

    @Test
    void oneMotorLoopRunsWhileTheDoorMovesAndStopsAtItsEnd() {
        hold(new ItemStack(MdrItems.GARAGE_DOOR.get(), 4));
        use(pos(0, 0, 3));
        use(pos(0, 1, 3));
        use(pos(1, 0, 3));
        // The four uses build two columns of two, which share one motor loop.
        use(pos(1, 1, 3));

        game.power(pos(2, 1, 3), true);
        tick(1);
        assertEquals(1, motorLoops().size(), "one loop for the two columns");
        // Eighty ticks are enough for the run to finish and its loop to stop.
        tick(80);
        assertTrue(motorLoops().isEmpty());

        game.power(pos(2, 1, 3), false);
        tick(1);
        assertEquals(1, motorLoops().size(), "closing starts it again");
        tick(80);
        assertTrue(motorLoops().isEmpty());
    }
}
