/*
 * Checks the big door recipe through a crafting grid: a door plus at least five blocks of one
 * frame kind crafts a big door, and taking the result uses up the door and five frame blocks.
 * craft asks the loaded recipes for a match, and the first test then takes the result through a
 * result slot so that the grid is consumed.
 */
package dev.callazo.malisisdoorsreborn.recipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.door.big.BigDoorFrameMaterial;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The big door recipe (data/malisisdoorsreborn/recipe/big_door.json) and BigDoorCraftingEvents, through the crafting grid. */
class BigDoorRecipeTest extends GameTest {
    /**
     * JUnit makes a new test instance for each test method, so each test starts with its own empty
     * grid.
     */
    private final TransientCraftingContainer grid = new TransientCraftingContainer(3, 3);

    private ItemStack craft(ItemStack... slots) {
        for (int i = 0; i < 9; i++) {
            // Slots past the given stacks are cleared; craft(door, stone) fills slots 0 and 1 and
            // empties 2 to 8.
            grid.setItem(i, i < slots.length ? slots[i] : ItemStack.EMPTY);
        }
        // Matching and assembling consume nothing; with no matching recipe the result is
        // ItemStack.EMPTY, which the rejection checks expect.
        return game.loader.recipes().getRecipeFor(RecipeType.CRAFTING, grid.asCraftInput(), game.level)
                .map(recipe -> recipe.value().assemble(grid.asCraftInput())).orElse(ItemStack.EMPTY);
    }

    @Test
    void takingTheDoorUsesExactlyFiveFrameBlocksFromTwoStacks() {
        ItemStack result = craft(new ItemStack(Items.OAK_DOOR), new ItemStack(Items.STONE, 3), new ItemStack(Items.STONE, 3));
        assertTrue(result.is(MdrItems.CARRIAGE_DOOR.get()));

        SimpleContainer output = new SimpleContainer(1);
        output.setItem(0, result);
        ResultSlot slot = new ResultSlot(grid, output, 0, 0, 0);
        ItemStack taken = slot.remove(1);
        // onTake is what removes the ingredients from the grid; remove only takes the result out
        // of the output container.
        slot.onTake(game.player, taken);

        // Seven items went in (a door and 3 + 3 stone), so one left means six were used: the door
        // and five stone.
        assertEquals(1, grid.getItems().stream().mapToInt(ItemStack::getCount).sum());
        assertEquals(Blocks.STONE.defaultBlockState(), BigDoorFrameMaterial.frameStateFromStack(taken));
        assertEquals(0, BigDoorFrameMaterial.extraCraftingFrameConsumption(taken));
    }

    @Test
    void oneDoorAndFiveOfOneFrameBlockAreNeeded() {
        assertTrue(craft(new ItemStack(MdrItems.SPRUCE_DOOR.get()), new ItemStack(Items.OAK_PLANKS, 5)).is(MdrItems.MEDIEVAL_DOOR.get()));
        // Four stone is one short; the next lines reject a second door, stone and bricks mixed
        // even at six blocks, and a stray honeycomb.
        assertTrue(craft(new ItemStack(Items.OAK_DOOR), new ItemStack(Items.STONE, 4)).isEmpty());
        assertTrue(craft(new ItemStack(Items.OAK_DOOR), new ItemStack(Items.SPRUCE_DOOR), new ItemStack(Items.STONE, 5)).isEmpty());
        assertTrue(craft(new ItemStack(Items.OAK_DOOR), new ItemStack(Items.STONE, 3), new ItemStack(Items.BRICKS, 3)).isEmpty());
        assertTrue(craft(new ItemStack(Items.OAK_DOOR), new ItemStack(Items.STONE, 5), new ItemStack(Items.HONEYCOMB)).isEmpty());
    }
}
