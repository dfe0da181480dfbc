/*
 * Checks saloon doors. A pushed door swings away from the pushing player and plays one saloon
 * sound, and its paired wing follows silently. Players pass through the collision shape and open
 * the door by walking into the doorway, while projectiles still collide. The door closes 40 ticks
 * after the doorway clears. On the client the swing eases open and drops to zero on closing.
 * Redstone neither opens the door nor marks it powered.
 */
package dev.callazo.malisisdoorsreborn.block.door;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.blockentity.door.SaloonDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.phys.shapes.CollisionContext;
import org.junit.jupiter.api.Test;

class SaloonDoorTest extends GameTest {
    private final BlockPos door = pos(0, 1, 2);
    private final BlockPos partner = pos(1, 1, 2);

    private boolean open(BlockPos pos) {
        return state(pos).getValue(DoorBlock.OPEN);
    }

    /**
     * Records which way the door swung; it is read on both halves.
     */
    private boolean backward(BlockPos pos) {
        return state(pos).getValue(SaloonDoorBlock.SWING_BACKWARD);
    }

    /**
     * Counts the saloon sound records, clearing the recording as it reads.
     */
    private long saloonSounds() {
        return game.level.takeRecorded().stream()
                .filter(r -> r.kind().equals("sound") && r.what().equals("malisisdoorsreborn:saloon")).count();
    }

    @Test
    void placedDoorSwingsAwayFromThePlayerWhoPushesIt() {
        place(MdrItems.SALOON_DOOR.get(), door);
        assertFalse(open(door) || backward(door));

        // The player stands south of the door at z = 4.5, facing yaw 180, so the push makes the
        // door swing backward.
        game.moveTo(0.5, 1, 4.5, 180);
        use(door.above());

        assertTrue(open(door) && open(door.above()));
        assertTrue(backward(door) && backward(door.above()));
        assertEquals(1, saloonSounds());
    }

    @Test
    void pairedWingSwingsWithItSilently() {
        place(MdrItems.SALOON_DOOR.get(), door);
        place(MdrItems.SALOON_DOOR.get(), partner);
        // Clears the placement records so the count below covers only the push.
        game.level.takeRecorded();

        use(door);

        assertTrue(open(partner) && open(partner.above()));
        // The partner opens without swinging backward, and the single sound belongs to the pushed
        // door.
        assertFalse(backward(partner));
        assertEquals(1, saloonSounds());
    }

    @Test
    void walkingIntoTheDoorwayPushesItOpenAndOnlyProjectilesCollide() {
        place(MdrItems.SALOON_DOOR.get(), door);
        // A player gets an empty collision shape, while a bare anonymous projectile gets a solid
        // one.
        assertTrue(state(door).getCollisionShape(game.level, door, CollisionContext.of(game.player)).isEmpty());
        Projectile arrow = new Projectile(game.level) {
        };
        assertFalse(state(door).getCollisionShape(game.level, door, CollisionContext.of(arrow)).isEmpty());

        // Standing inside the door's block for one tick is enough to open it.
        game.moveTo(0.5, 1, 2.5, 0);
        tick(1);

        assertTrue(open(door));
    }

    @Test
    void doorClosesByItselfOnceTheDoorwayIsClear() {
        place(MdrItems.SALOON_DOOR.get(), door);
        use(door);
        game.moveTo(0.5, 1, 2.5, 0);
        // Forty ticks with the player in the doorway keep it open. Once the player is at z = -2,
        // the door stays open for 39 ticks and closes on the 40th, so the delay counts from when
        // the doorway clears.
        tick(40);
        assertTrue(open(door), "a player in the doorway holds the door open");

        game.moveTo(0.5, 1, -2, 0);
        tick(39);
        assertTrue(open(door));
        tick(1);
        assertFalse(open(door) || open(door.above()));
    }

    @Test
    void onTheClientItSwingsOpenGraduallyAndSnapsShut() {
        place(MdrItems.SALOON_DOOR.get(), door);
        SaloonDoorBlockEntity client = (SaloonDoorBlockEntity) game.clientLevel.getBlockEntity(door);
        use(door);
        tick(10);
        // The swing is read at partial tick 1: 10 of 40 ticks gives 0.25.
        assertEquals(0.25f, client.getSwing(1), 1e-4f); // 10 of its 40 ticks

        tick(30);
        assertFalse(open(door), "closed by itself after 40 ticks");
        // Once closed, the swing is 0 at both partial ticks, with no easing back.
        assertEquals(0f, client.getSwing(0));
        assertEquals(0f, client.getSwing(1));
    }

    @Test
    void redstoneNeverMovesTheDoor() {
        // The door is placed beside a signal at its lower half's west neighbour, and the signal is
        // then moved to the upper half's neighbour; neither change opens it.
        game.power(pos(-1, 1, 2), true);
        place(MdrItems.SALOON_DOOR.get(), door);
        assertFalse(open(door) || state(door).getValue(DoorBlock.POWERED));

        game.power(pos(-1, 2, 2), true);
        game.power(pos(-1, 1, 2), false);
        assertFalse(open(door));
    }
}
