/*
 * Exercises sliding doors in the test world: each test places one or more doors near the origin,
 * drives them by hand use, redstone power, picking or breaking, and checks the resulting block
 * states, block entities and shapes. Laboratory doors carry a DoorRedstoneMode on their item
 * stack, so labDoor and placeStack go together: labDoor writes the mode onto a fresh stack and
 * placeStack puts that stack down. Server state is read through state and client state through
 * clientState, so several tests check that both sides agree after a use or a few ticks.
 */
package dev.callazo.malisisdoorsreborn.block.door;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.blockentity.door.SlidingDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;
import dev.callazo.malisisdoorsreborn.item.RedstoneSlidingDoorBlockItem;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class SlidingDoorTest extends GameTest {
    /**
     * Lower half of the door used by most tests; its upper half is door.above(), so the door fills
     * y 1 and 2.
     */
    private final BlockPos door = pos(0, 1, 2);

    /**
     * Unlike place, which takes only an item, this places a stack with its data: it holds the
     * stack and uses the UP face of the block under pos, so the lower half lands at pos.
     */
    private void placeStack(ItemStack stack, BlockPos pos) {
        hold(stack);
        use(pos.below(), Direction.UP);
    }

    /**
     * A laboratory door stack with the mode written by setRedstoneMode, so tests can check that
     * the mode reaches the placed block.
     */
    private ItemStack labDoor(DoorRedstoneMode mode) {
        ItemStack stack = new ItemStack(MdrItems.LABORATORY_DOOR.get());
        RedstoneSlidingDoorBlockItem.setRedstoneMode(stack, mode);
        return stack;
    }

    /**
     * Reads OPEN on the server; tests call it on either half because both halves must agree.
     */
    private boolean open(BlockPos pos) {
        return state(pos).getValue(DoorBlock.OPEN);
    }

    @Test
    void placedDoorKeepsTheStackSettingsOnItsLowerHalf() {
        // The power source east of the lower cell is set before placement, so the door is placed
        // already powered.
        game.power(pos(1, 1, 2), true);
        placeStack(labDoor(DoorRedstoneMode.CLOSE_WHEN_POWERED), door);

        assertEquals(DoubleBlockHalf.UPPER, state(door.above()).getValue(DoorBlock.HALF));
        // The mode lives only in the lower half's block entity; the upper half has none, yet its
        // state still carries POWERED and OPEN.
        assertEquals(DoorRedstoneMode.CLOSE_WHEN_POWERED, this.<SlidingDoorBlockEntity>blockEntity(door).getRedstoneMode());
        assertNull(blockEntity(door.above()));
        assertTrue(state(door.above()).getValue(DoorBlock.POWERED));
        assertFalse(open(door.above()), "placed beside a signal, the mode keeps it closed");
    }

    @Test
    void handSlidesTheWholeDoorFromEitherHalf() {
        place(MdrItems.WOOD_SLIDING_DOOR.get(), door);

        // Using the upper half must slide both halves, and the client copy must show OPEN at once,
        // with no ticks in between.
        use(door.above());
        assertTrue(open(door) && open(door.above()));
        assertTrue(clientState(door).getValue(DoorBlock.OPEN));

        // Using the lower half closes both again, so either half toggles the pair.
        use(door);
        assertFalse(open(door) || open(door.above()));
    }

    @Test
    void handIsRefusedByRedstoneOnlyDoorsAndMode() {
        // Three doors spaced three blocks apart along x: an airlock door, a laboratory door in
        // REDSTONE_ONLY and one in DEFAULT.
        place(MdrItems.AIRLOCK_DOOR.get(), door);
        placeStack(labDoor(DoorRedstoneMode.REDSTONE_ONLY), pos(3, 1, 2));
        placeStack(labDoor(DoorRedstoneMode.DEFAULT), pos(6, 1, 2));

        use(door);
        use(pos(3, 1, 2));
        use(pos(6, 1, 2));

        // Only the DEFAULT laboratory door opens: the airlock door refuses the hand without any
        // mode, and REDSTONE_ONLY makes the laboratory door refuse it.
        assertFalse(open(door));
        assertFalse(open(pos(3, 1, 2)));
        assertTrue(open(pos(6, 1, 2)));
    }

    @Test
    void redstoneOpensAndClosesOnlyOnASignalChange() {
        place(MdrItems.WOOD_SLIDING_DOOR.get(), door);

        // Power at 1 2 2 is beside the upper half, yet POWERED and OPEN show on the lower half, so
        // a signal at either half drives the whole door.
        game.power(pos(1, 2, 2), true);
        assertTrue(open(door) && state(door).getValue(DoorBlock.POWERED));
        game.power(pos(1, 2, 2), false);
        assertFalse(open(door.above()));

        // Opened by hand with no signal present; the stone placed at -1 1 2 only sends a neighbour
        // update, not a signal change, so the door must stay open.
        use(door);
        game.level.setBlockAndUpdate(pos(-1, 1, 2), Blocks.STONE.defaultBlockState());
        assertTrue(open(door), "an unrelated neighbour update keeps a door opened by hand");
    }

    @Test
    void redstoneModesOfTheLaboratoryDoor() {
        // One laboratory door per mode; closer is opened by hand first so that CLOSE_WHEN_POWERED
        // has something to close.
        BlockPos latch = door, closer = pos(3, 1, 2), ignore = pos(6, 1, 2);
        placeStack(labDoor(DoorRedstoneMode.OPEN_WHEN_POWERED), latch);
        placeStack(labDoor(DoorRedstoneMode.CLOSE_WHEN_POWERED), closer);
        placeStack(labDoor(DoorRedstoneMode.ALWAYS_IGNORE), ignore);
        use(closer);

        for (BlockPos pos : List.of(latch, closer, ignore)) {
            // Powers the block east of each lower half.
            game.power(pos.relative(Direction.EAST), true);
        }
        // On the rising signal latch opens, closer is shut, and ignore stays as it was placed.
        assertTrue(open(latch));
        assertFalse(open(closer));
        assertFalse(open(ignore));

        for (BlockPos pos : List.of(latch, closer, ignore)) {
            game.power(pos.relative(Direction.EAST), false);
        }
        // After the signal drops, latch stays open and closer stays shut: neither mode undoes its
        // action on the falling edge.
        assertTrue(open(latch));
        assertFalse(open(closer));
    }

    @Test
    void doubleDoorSlidesTogether() {
        // partner sits directly east of door, so the two pair; the shoji door to the west is
        // another kind of door and must not join in.
        BlockPos partner = pos(1, 1, 2);
        place(MdrItems.WOOD_SLIDING_DOOR.get(), door);
        place(MdrItems.WOOD_SLIDING_DOOR.get(), partner);
        place(MdrItems.SHOJI_DOOR.get(), pos(-1, 1, 2));

        use(door);
        assertTrue(open(partner));
        assertFalse(open(pos(-1, 1, 2)));

        // Using the partner's upper half also closes door, so the pairing works both ways and from
        // either half.
        use(partner.above());
        assertFalse(open(door));
    }

    @Test
    void verticalSlidersPairWhateverTheirHinges() {
        BlockPos partner = pos(1, 1, 2);
        place(MdrItems.LABORATORY_DOOR.get(), partner);
        place(MdrItems.LABORATORY_DOOR.get(), door);
        // Both doors end up with the same hinge, yet using partner still opens door, so these
        // vertical sliders pair whatever their hinge sides.
        assertEquals(state(door).getValue(DoorBlock.HINGE), state(partner).getValue(DoorBlock.HINGE));

        use(partner);

        assertTrue(open(door) && open(partner));
    }

    @Test
    void openDoorCollidesOnlyWithItsPocketStripAndHidesItsOutlineWhileSliding() {
        place(MdrItems.WOOD_SLIDING_DOOR.get(), door);
        use(door);

        // Facing south, hinge right: the slab slides west, and the part still in the cell is 3/16 wide.
        AABB strip = state(door).getCollisionShape(game.level, door).bounds();
        assertEquals(new AABB(0, 0, 0, 3 / 16.0, 1, 3 / 16.0), strip);

        // Right after the use the client outline is empty while the slide plays, and it returns
        // after 6 ticks; the client collision shape matches the server strip throughout.
        Level client = game.clientLevel;
        assertTrue(clientState(door).getShape(client, door).isEmpty());
        tick(6);
        assertFalse(clientState(door).getShape(client, door).isEmpty());
        assertEquals(strip, clientState(door).getCollisionShape(client, door).bounds(), "the client collides with the same strip");
    }

    @Test
    void eachMovementShapesTheOpenDoorItsOwnWay() {
        // One door per movement kind, spaced three blocks apart along x.
        BlockPos accordion = door, french = pos(3, 1, 2), split = pos(6, 1, 2);
        place(MdrItems.WOOD_ACCORDION_DOOR.get(), accordion);
        place(MdrItems.WOODEN_FRENCH_SLIDING_DOOR.get(), french);
        place(MdrItems.FACTORY_DOOR.get(), split);
        // Empties the hand so each use acts on a door with nothing held.
        hold(ItemStack.EMPTY);
        List.of(accordion, french, split).forEach(this::use);
        tick(1);

        // The accordion collides with its folded corner post on the hinge (west) side at once, even while the client
        // animates; the french panels leave the doorway free, and the factory door's lower half drops away while its
        // upper half rises by 13/16.
        assertEquals(new AABB(0, 0, 0, 3 / 16.0, 1, 3 / 16.0),
                clientState(accordion).getCollisionShape(game.clientLevel, accordion).bounds());
        assertTrue(state(french).getCollisionShape(game.level, french).isEmpty());
        assertTrue(state(split).getCollisionShape(game.level, split).isEmpty());
        // 0.8125 is 13/16: the upper half's box moves from y 0..1 to 0.8125..1.8125 and stays 3/16
        // deep.
        assertEquals(new AABB(0, 0.8125, 0, 1, 1.8125, 3 / 16.0),
                state(split.above()).getCollisionShape(game.level, split.above()).bounds());
    }

    @Test
    void pickAndBreakKeepTheRedstoneMode() {
        placeStack(labDoor(DoorRedstoneMode.OPEN_WHEN_POWERED), door);

        // Picking the upper half must still yield the mode, although only the lower half has a
        // block entity.
        ItemStack picked = game.player.gameMode.pickBlock(door.above(), true);
        assertEquals(DoorRedstoneMode.OPEN_WHEN_POWERED, RedstoneSlidingDoorBlockItem.redstoneModeFromStack(picked));

        // An iron pickaxe breaks the upper half; the two-block door must drop exactly one
        // laboratory door that keeps OPEN_WHEN_POWERED.
        hold(Items.IRON_PICKAXE);
        game.player.gameMode.destroyBlock(door.above());
        List<ItemStack> drops = game.level.takeDrops().stream().map(drop -> drop.stack()).toList();
        assertEquals(1, drops.size());
        assertTrue(drops.get(0).is(MdrItems.LABORATORY_DOOR.get()));
        assertEquals(DoorRedstoneMode.OPEN_WHEN_POWERED, RedstoneSlidingDoorBlockItem.redstoneModeFromStack(drops.get(0)));
    }
}
