/*
 * Checks the behaviour of rotating doors. A plain door opens by hand on both halves and on the
 * client. Reinforced doors take their redstone mode from the item stack, and the mode decides
 * whether hand or redstone moves the door. Paired doors swing together, and a redstone-lock pair
 * refuses the hand while powered. The client outline is empty while a reinforced door is moving,
 * and a forcefield door keeps its outline with no collision. The redstone mode survives both
 * picking the block and breaking it.
 */
package dev.callazo.malisisdoorsreborn.block.door;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.blockentity.door.RotatingDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;
import dev.callazo.malisisdoorsreborn.common.MdrRedstoneBehaviour;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMode;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMovement;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySound;
import dev.callazo.malisisdoorsreborn.item.ReinforcedDoorBlockItem;
import dev.callazo.malisisdoorsreborn.registry.MdrBlocks;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class RotatingDoorTest extends GameTest {
    private final BlockPos door = pos(0, 1, 2);

    /**
     * Builds a reinforced door stack carrying the given redstone mode; placeStack places it.
     */
    private ItemStack reinforced(DoorRedstoneMode mode) {
        ItemStack stack = new ItemStack(MdrItems.REINFORCED_DOOR.get());
        ReinforcedDoorBlockItem.setRedstoneMode(stack, mode);
        return stack;
    }

    private void placeStack(ItemStack stack, BlockPos pos) {
        hold(stack);
        // Uses the top face of the block under pos with the held stack, so the lower half lands at
        // pos.
        use(pos.below(), Direction.UP);
    }

    private boolean open(BlockPos pos) {
        return state(pos).getValue(DoorBlock.OPEN);
    }

    @Test
    void placedDoorOpensByHandOnBothSides() {
        place(MdrItems.OAK_DOOR.get(), door);
        assertTrue(state(door).is(MdrBlocks.OAK_DOOR.get()));
        assertEquals(DoubleBlockHalf.UPPER, state(door.above()).getValue(DoorBlock.HALF));

        use(door);

        assertTrue(state(door).getValue(DoorBlock.OPEN));
        assertTrue(state(door.above()).getValue(DoorBlock.OPEN));
        assertTrue(clientState(door).getValue(DoorBlock.OPEN));
        // One tick in, the door is mid-swing, and the server's and client's collision bounds must
        // match.
        tick(1);
        assertEquals(state(door).getCollisionShape(game.level, door).bounds(),
                clientState(door).getCollisionShape(game.clientLevel, door).bounds(), "mid-swing, the client collides as the server");
    }

    @Test
    void placedReinforcedDoorTakesTheStackRedstoneMode() {
        // The signal is switched on before the door exists, at its west neighbour, so
        // ALWAYS_IGNORE is what keeps the placed door closed.
        game.power(pos(-1, 1, 2), true);
        placeStack(reinforced(DoorRedstoneMode.ALWAYS_IGNORE), door);

        assertEquals(DoorRedstoneMode.ALWAYS_IGNORE, this.<RotatingDoorBlockEntity>blockEntity(door).getRedstoneMode());
        assertFalse(open(door.above()), "placed beside a signal, the mode keeps it closed");
    }

    @Test
    void handIsRefusedByRedstoneOnlyDoorsAndMode() {
        // Three doors three blocks apart. Of the three, only the reinforced door in DEFAULT mode
        // is expected to open by hand.
        place(MdrItems.IRON_DOOR.get(), door);
        placeStack(reinforced(DoorRedstoneMode.REDSTONE_ONLY), pos(3, 1, 2));
        placeStack(reinforced(DoorRedstoneMode.DEFAULT), pos(6, 1, 2));

        use(door);
        use(pos(3, 1, 2));
        use(pos(6, 1, 2));

        assertFalse(open(door));
        assertFalse(open(pos(3, 1, 2)));
        assertTrue(open(pos(6, 1, 2)));
    }

    @Test
    void redstoneOpensAndClosesTheDoorAsItsModeSays() {
        BlockPos latch = pos(3, 1, 2);
        place(MdrItems.IRON_DOOR.get(), door);
        placeStack(reinforced(DoorRedstoneMode.OPEN_WHEN_POWERED), latch);

        // The plain iron door is powered beside its upper half, and the latch beside its lower
        // half.
        game.power(pos(1, 2, 2), true);
        game.power(pos(4, 1, 2), true);
        assertTrue(open(door.above()) && open(latch));

        // With the power removed, the plain door closes while the OPEN_WHEN_POWERED door stays
        // open.
        game.power(pos(1, 2, 2), false);
        game.power(pos(4, 1, 2), false);
        assertFalse(open(door.above()));
        assertTrue(open(latch));
    }

    @Test
    void doubleDoorSwingsTogether() {
        BlockPos partner = pos(1, 1, 2);
        place(MdrItems.OAK_DOOR.get(), door);
        place(MdrItems.OAK_DOOR.get(), partner);

        // Opening through the partner's upper half opens both doors, and closing the other door
        // closes the partner too.
        use(partner.above());
        assertTrue(open(door) && open(partner));

        use(door);
        assertFalse(open(partner));
    }

    @Test
    void redstoneLockRefusesTheHandWhileEitherLeafOfThePairIsPowered() {
        BlockPos partner = pos(1, 1, 2);
        // The seventh argument is the double-door setting, here switched on, with REDSTONE_LOCK
        // behaviour.
        DoorFactorySettings lock = new DoorFactorySettings(DoorFactoryMode.CREATE, DoorFactoryMovement.ROTATING,
                DoorFactorySound.WOOD, MdrRedstoneBehaviour.REDSTONE_LOCK, 6, 0, true, false, "");
        placeFactoryDoor(lock, door);
        placeFactoryDoor(lock, partner);
        hold(ItemStack.EMPTY);

        // Power at x = 2 reaches only the partner, yet the unpowered door at x = 0 must still
        // refuse the hand.
        game.power(pos(2, 1, 2), true);
        assertFalse(open(partner), "the lock's signal never opens the door");
        // A refused use returns PASS.
        assertEquals(InteractionResult.PASS, use(door));
        assertFalse(open(door));

        game.power(pos(2, 1, 2), false);
        use(door);
        assertTrue(open(door) && open(partner));
    }

    @Test
    void theClientOutlineHidesMidSwingAndAReinforcedDoorClosesSlowerThanItOpens() {
        place(MdrItems.REINFORCED_DOOR.get(), door);
        hold(ItemStack.EMPTY);
        use(door);
        // After one tick the client outline is empty, and it returns at tick 60 of the opening.
        // Closing leaves it empty at 60 ticks and restores it by 70.
        tick(1);
        assertTrue(clientState(door).getShape(game.clientLevel, door).isEmpty());
        tick(59);
        assertFalse(clientState(door).getShape(game.clientLevel, door).isEmpty(), "opened in 60 ticks");

        use(door);
        tick(60);
        assertTrue(clientState(door).getShape(game.clientLevel, door).isEmpty());
        tick(10);
        assertFalse(clientState(door).getShape(game.clientLevel, door).isEmpty(), "closed in 70 ticks");
    }

    @Test
    void openForcefieldDoorLetsThroughButStaysSelectable() {
        place(MdrItems.FORCEFIELD_DOOR.get(), door);
        // Runs 1/32 either side of z = 0.5: from 0.46875 to 0.53125.
        AABB plane = new AABB(0, 0, 0.5 - 1 / 32.0, 1, 1, 0.5 + 1 / 32.0);
        assertEquals(plane, state(door).getCollisionShape(game.level, door).bounds());

        use(door);

        assertTrue(state(door).getCollisionShape(game.level, door).isEmpty());
        assertEquals(plane, state(door).getShape(game.level, door).bounds());
    }

    @Test
    void pickAndBreakKeepTheRedstoneMode() {
        placeStack(reinforced(DoorRedstoneMode.CLOSE_WHEN_POWERED), door);

        // Picking the upper half must still give a stack that carries the block's mode.
        ItemStack picked = game.player.gameMode.pickBlock(door.above(), true);
        assertEquals(DoorRedstoneMode.CLOSE_WHEN_POWERED, ReinforcedDoorBlockItem.redstoneModeFromStack(picked));

        hold(Items.IRON_PICKAXE);
        game.player.gameMode.destroyBlock(door.above());
        // Breaking the upper half with a pickaxe must drop exactly one reinforced door stack, and
        // that stack keeps the mode.
        List<ItemStack> drops = game.level.takeDrops().stream().map(drop -> drop.stack()).toList();
        assertEquals(1, drops.size());
        assertTrue(drops.get(0).is(MdrItems.REINFORCED_DOOR.get()));
        assertEquals(DoorRedstoneMode.CLOSE_WHEN_POWERED, ReinforcedDoorBlockItem.redstoneModeFromStack(drops.get(0)));
    }
}
