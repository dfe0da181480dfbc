/*
 * Checks the particles the client logs while the player mines and breaks the mod's doors. Holding
 * attack on a sliding door logs a hit particle every third tick. Breaking a camo door logs at
 * least 64 block particles, none of them from the default batch, while a plain door's particles
 * all come from the default batch.
 */
package dev.callazo.malisisdoorsreborn.client.particle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The mod's own hit and break particles, as the client shows them while the player mines its doors. */
class BreakingParticlesTest extends GameTest {
    private final BlockPos door = pos(0, 1, 4);

    private static List<String> particles() {
        // Returns the particle log lines since the previous call. The tests also call it just to
        // discard earlier entries.
        return Minecraft.getInstance().particleEngine.takeLog();
    }

    @AfterEach
    void releaseAttack() {
        // Releasing attack and clearing the target, then ticking once, stops any mining still
        // going from carrying into the next test.
        Minecraft.getInstance().options.keyAttack.setDown(false);
        Minecraft.getInstance().hitResult = null;
        tick(1);
    }

    @Test
    void minedDoorShowsAHitParticleEveryThirdTick() {
        place(MdrItems.WOOD_SLIDING_DOOR.get(), door);
        particles();
        // Aiming the client at the door's north face and holding attack makes the client mine it
        // on every tick.
        Minecraft.getInstance().hitResult = new BlockHitResult(Vec3.atCenterOf(door), Direction.NORTH, door, false);
        Minecraft.getInstance().options.keyAttack.setDown(true);

        tick(2);
        assertEquals(List.of(), particles());
        tick(4);
        // Over ticks 1 to 6 a hit particle appears on ticks 3 and 6, so two lines name the door
        // and ticks 1 and 2 log nothing.
        assertEquals(2, particles().stream().filter(line -> line.contains("wood_sliding_door")).count());
    }

    @Test
    void brokenCamoDoorScattersItsOwnParticlesInsteadOfTheDefault() {
        place(MdrItems.CAMO_DOOR.get(), door);
        place(MdrItems.OAK_DOOR.get(), pos(3, 1, 4));
        particles();

        game.player.gameMode.destroyBlock(door);
        List<String> camo = particles();
        game.player.gameMode.destroyBlock(pos(3, 1, 4));
        List<String> plain = particles();

        // The camo door's own particles number at least 64, and none end with "(64 default)", so
        // none come from the default batch. Every line from the oak door does end with it.
        assertTrue(camo.stream().filter(line -> line.startsWith("particle minecraft:block")).count() >= 64);
        assertTrue(camo.stream().noneMatch(line -> line.endsWith("(64 default)")));
        assertTrue(plain.stream().allMatch(line -> line.endsWith("(64 default)")));
    }
}
