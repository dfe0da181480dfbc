/*
 * Checks that a sneaking use with a block stack gives a camo door, trapdoor or fence gate that
 * block's default state as its look, that an empty hand clears it, and that other items leave it
 * alone. Each test places the host, then calls sneakUse, which holds the stack, sneaks, uses the
 * position, stops sneaking and ticks once. Assertions read the camo from the server block entity
 * through doorCamo. Some tests also read the client level, the picked item's tooltip and placed
 * copy, or the rendered submissions, to show the camo reaches them too.
 */
package dev.callazo.malisisdoorsreborn.common.camo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.blockentity.door.RotatingDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.fencegate.SwingingFenceGateBlockEntity;
import dev.callazo.malisisdoorsreborn.blockentity.trapdoor.RotatingTrapdoorBlockEntity;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import java.util.List;
import net.minecraft.client.renderer.SubmitNodeStorage.Submission;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

class MdrCamoInteractionEventsTest extends GameTest {
    /**
     * The door's lower cell; clicks often go to door.above() while doorCamo reads here, showing
     * that a click on the upper half changes the camo read from the lower half.
     */
    private final BlockPos door = pos(0, 1, 2);

    private void sneakUse(ItemStack held, BlockPos pos) {
        hold(held);
        game.sneak(true);
        use(pos);
        game.sneak(false);
        // The one tick after the use gives the client level time to receive the change, which
        // clientsReceiveCamoChanges reads right after calling this.
        tick(1);
    }

    private BlockState doorCamo() {
        // The cast requires the block entity at door to be a rotating door; a null result is what
        // the tests treat as no camo.
        return ((RotatingDoorBlockEntity) blockEntity(door)).camoState();
    }

    @Test
    void sneakClickWithABlockCamouflagesTheWholeDoor() {
        place(MdrItems.CAMO_DOOR.get(), door);

        sneakUse(new ItemStack(Items.BRICKS), door.above());

        assertEquals(Blocks.BRICKS.defaultBlockState(), doorCamo());
        // pos(0, 3, 2) is the cell above the upper half (lower half at y 1, upper at y 2), so air
        // there shows the sneak use went to the door and did not place the bricks on top.
        assertTrue(state(pos(0, 3, 2)).isAir(), "the bricks are not placed");
    }

    @Test
    void sneakClickWithAnEmptyHandClearsTheCamo() {
        place(MdrItems.CAMO_DOOR.get(), door);
        sneakUse(new ItemStack(Items.BRICKS), door);

        sneakUse(ItemStack.EMPTY, door.above());

        assertNull(doorCamo());
    }

    @Test
    void sneakClickWithAnItemThatIsNoCamoKeepsTheCamoWhenTheOffhandIsEmpty() {
        place(MdrItems.CAMO_DOOR.get(), door);
        sneakUse(new ItemStack(Items.BRICKS), door);

        sneakUse(new ItemStack(Items.IRON_PICKAXE), door.above());

        assertEquals(Blocks.BRICKS.defaultBlockState(), doorCamo());
    }

    @Test
    void clientsReceiveCamoChanges() {
        place(MdrItems.CAMO_DOOR.get(), door);

        sneakUse(new ItemStack(Items.BRICKS), door);
        assertEquals(Blocks.BRICKS.defaultBlockState(), ((RotatingDoorBlockEntity) game.clientLevel.getBlockEntity(door)).camoState());
        sneakUse(ItemStack.EMPTY, door);

        assertNull(((RotatingDoorBlockEntity) game.clientLevel.getBlockEntity(door)).camoState());
    }

    @Test
    void camoTravelsWithThePickedDoorAndNamesItInTheTooltip() {
        place(MdrItems.CAMO_DOOR.get(), door);
        sneakUse(new ItemStack(Items.BRICKS), door);

        // The picked stack is built before any placement, so its tooltip and its later placement
        // both show whether the camo travels on the item.
        ItemStack picked = game.player.gameMode.pickBlock(door.above(), true);
        String tooltip = String.join("\n", picked.getTooltipLines(Item.TooltipContext.EMPTY, game.player, TooltipFlag.NORMAL)
                .stream().map(line -> line.getString()).toList());
        hold(picked);
        // Using the top face of pos(3, 0, 2) places the picked door at pos(3, 1, 2), where its
        // camo is read back.
        use(pos(3, 0, 2), Direction.UP);

        assertEquals(Blocks.BRICKS.defaultBlockState(), ((RotatingDoorBlockEntity) blockEntity(pos(3, 1, 2))).camoState());
        assertTrue(tooltip.contains("camo.appearance[block.minecraft.bricks]"), tooltip);
    }

    @Test
    void bothHalvesAreDrawnInTheCamoAsTheDoorsOwnThinShape() {
        place(MdrItems.CAMO_DOOR.get(), door);
        sneakUse(new ItemStack(Items.BRICKS), door);

        List<Submission> drawn = render(door);

        // Two submissions, one for each half of the door.
        assertEquals(2, drawn.size());
        // Each half is the door's closed box in the camo's look; without camo the block model (a cube here) is drawn.
        drawn.forEach(half -> assertEquals(3 / 16f, half.max().z() - half.min().z(), 1e-3f));
        drawn.forEach(half -> assertEquals(List.of("sprite[minecraft:block/bricks]"), half.drawnWith()));
    }

    @Test
    void onlySneakClicksWithAModelBlockOtherThanTheHostApplyCamo() {
        place(MdrItems.CAMO_DOOR.get(), door);

        // A plain use without sneaking, even while holding a block, opens the door, as the OPEN
        // check shows, rather than applying camo.
        hold(Items.BRICKS);
        use(door);
        assertTrue(state(door).getValue(DoorBlock.OPEN));
        // An ender pearl is no block, and the camo door item is the host itself, so neither of
        // these sneak uses sets a camo.
        sneakUse(new ItemStack(Items.ENDER_PEARL), door);
        sneakUse(new ItemStack(MdrItems.CAMO_DOOR.get()), door);

        assertNull(doorCamo());
    }

    @Test
    void trapdoorAndFenceGateTakeAndLoseCamo() {
        BlockPos trapdoor = pos(2, 1, 2);
        BlockPos gate = pos(4, 1, 2);
        place(MdrItems.CAMO_TRAPDOOR.get(), trapdoor);
        place(MdrItems.CAMO_FENCE_GATE.get(), gate);

        sneakUse(new ItemStack(Items.STONE_BRICKS), trapdoor);
        sneakUse(new ItemStack(Items.GLASS), gate);
        assertEquals(Blocks.STONE_BRICKS.defaultBlockState(), ((RotatingTrapdoorBlockEntity) blockEntity(trapdoor)).camoState());
        assertEquals(Blocks.GLASS.defaultBlockState(), ((SwingingFenceGateBlockEntity) blockEntity(gate)).camoState());
        sneakUse(ItemStack.EMPTY, trapdoor);
        sneakUse(ItemStack.EMPTY, gate);

        assertNull(((RotatingTrapdoorBlockEntity) blockEntity(trapdoor)).camoState());
        assertNull(((SwingingFenceGateBlockEntity) blockEntity(gate)).camoState());
        // The two sneak uses on the gate changed only its camo and did not toggle it open.
        assertFalse(state(gate).getValue(FenceGateBlock.OPEN));
    }
}
