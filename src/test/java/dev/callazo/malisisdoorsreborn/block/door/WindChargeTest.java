/*
 * Sets off wind charge explosions next to doors, trapdoors and a gate, and checks which ones
 * toggle. Saloon doors swing open as a pair with SWING_BACKWARD and record their sound once, power
 * keeps a saloon door shut, and other blocks open only where their kind allows. windCharge builds
 * a wind charge explosion centred on a block, with the test player as its source, and runs it in
 * the server level.
 */
package dev.callazo.malisisdoorsreborn.block.door;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class WindChargeTest extends GameTest {
    private void windCharge(BlockPos at) {
        game.level.explode(Explosion.windCharge(Vec3.atCenterOf(at), game.player));
    }

    private boolean open(BlockPos pos) {
        return state(pos).getValue(DoorBlock.OPEN);
    }

    @Test
    void windChargeBlowsBothSaloonWingsAwayFromTheBlastOnce() {
        BlockPos door = pos(0, 1, 2), partner = pos(1, 1, 2);
        place(MdrItems.SALOON_DOOR.get(), door);
        place(MdrItems.SALOON_DOOR.get(), partner);
        // Clears what placement recorded, so the count below sees only the blast.
        game.level.takeRecorded();

        // The blast at z 3 is just south of door; both wings must open with SWING_BACKWARD set,
        // and the saloon sound must be recorded once for the pair, not once per wing.
        windCharge(pos(0, 1, 3));

        assertTrue(open(door) && open(partner.above()));
        assertTrue(state(door).getValue(SaloonDoorBlock.SWING_BACKWARD) && state(partner).getValue(SaloonDoorBlock.SWING_BACKWARD));
        assertEquals(1, game.level.takeRecorded().stream()
                .filter(r -> r.what().equals("malisisdoorsreborn:saloon")).count());
    }

    @Test
    void poweredSaloonDoorResistsTheWindCharge() {
        BlockPos door = pos(0, 1, 2);
        place(MdrItems.SALOON_DOOR.get(), door);
        // Power beside the door at x -1 keeps it shut against the blast.
        game.power(pos(-1, 1, 2), true);

        windCharge(pos(0, 1, 3));

        assertFalse(open(door));
    }

    @Test
    void windChargeTogglesOtherDoorsOnlyWhereTheirBlockSetAllows() {
        ItemLike[] doors = {MdrItems.WOOD_SLIDING_DOOR.get(), MdrItems.OAK_DOOR.get(), MdrItems.IRON_SLIDING_DOOR.get(),
                MdrItems.FORCEFIELD_DOOR.get()};
        // Each block sits 4 apart along x with its blast one block south, e.g. i = 2 places at 8 1
        // 2 and blasts at 8 1 3.
        for (int i = 0; i < doors.length; i++) {
            place(doors[i], pos(4 * i, 1, 2));
            windCharge(pos(4 * i, 1, 3));
        }

        // The wooden sliding and oak doors open with both halves; the iron sliding and forcefield
        // doors stay closed.
        assertTrue(open(pos(0, 1, 2)) && open(pos(0, 2, 2)));
        assertTrue(open(pos(4, 1, 2)) && open(pos(4, 2, 2)));
        assertFalse(open(pos(8, 1, 2)));
        assertFalse(open(pos(12, 1, 2)));
    }

    @Test
    void windChargeTogglesTrapdoorsOnlyWhereTheirBlockSetAllowsAndAGate() {
        ItemLike[] blocks = {MdrItems.OAK_TRAPDOOR.get(), MdrItems.WOOD_SLIDING_TRAPDOOR.get(), MdrItems.IRON_SLIDING_TRAPDOOR.get(),
                MdrItems.OAK_FENCE_GATE.get()};
        for (int i = 0; i < blocks.length; i++) {
            place(blocks[i], pos(4 * i, 1, 2));
            windCharge(pos(4 * i, 1, 3));
        }

        // Expected OPEN per block in array order: only the iron sliding trapdoor stays closed, and
        // each block's name labels its assertion.
        boolean[] opened = {true, true, false, true};
        for (int i = 0; i < blocks.length; i++) {
            assertEquals(opened[i], state(pos(4 * i, 1, 2)).getValue(BlockStateProperties.OPEN), blocks[i].toString());
        }
    }
}
