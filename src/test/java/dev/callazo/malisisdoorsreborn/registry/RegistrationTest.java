/*
 * Starts the game with the mod and checks what it registers: entry counts per registry, that each
 * of its block entity types accepts its block, the creative tab's contents and order, and that
 * every block its items place drops that item once when mined. ofTheMod narrows a registry to the
 * mod's namespace for the counts and the loops.
 */
package dev.callazo.malisisdoorsreborn.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import java.util.List;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.junit.jupiter.api.Test;

class RegistrationTest extends GameTest {
    /**
     * Keeps entries whose registry key is in the malisisdoorsreborn namespace, in the registry's
     * own order, so the game's entries and other mods' entries, such as create's, are left out.
     */
    private static <T> List<T> ofTheMod(Registry<T> registry) {
        List<T> entries = new java.util.ArrayList<>();
        registry.forEach(entry -> {
            if (registry.getKey(entry).getNamespace().equals("malisisdoorsreborn")) {
                entries.add(entry);
            }
        });
        return entries;
    }

    @Test
    void startUpRegistersEveryBlockItemAndBlockEntityType() {
        assertTrue(game.loader.modIds().contains("malisisdoorsreborn 1.0.0"));
        // Registering or removing any block, item or block entity type changes these counts, and
        // they must then be updated here.
        assertEquals(187, ofTheMod(BuiltInRegistries.BLOCK).size());
        assertEquals(166, ofTheMod(BuiltInRegistries.ITEM).size());
        assertEquals(28, ofTheMod(BuiltInRegistries.BLOCK_ENTITY_TYPE).size());
        assertEquals(41, ofTheMod(BuiltInRegistries.SOUND_EVENT).size());
        assertEquals(List.of(1, 1, 3), List.of(ofTheMod(BuiltInRegistries.MENU).size(),
                ofTheMod(BuiltInRegistries.RECIPE_SERIALIZER).size(), ofTheMod(NeoForgeRegistries.CONDITION_SERIALIZERS).size()));
        // Each block that makes a block entity can be placed: its block entity's type accepts it.
        for (Block block : ofTheMod(BuiltInRegistries.BLOCK)) {
            if (block instanceof EntityBlock entityBlock) {
                // The block entity is only constructed at pos(0, 1, 0); it is never put into the
                // level.
                BlockEntity blockEntity = entityBlock.newBlockEntity(pos(0, 1, 0), block.defaultBlockState());
                // A block may give no block entity for its default state, so null passes; the
                // block's name is the failure message.
                assertTrue(blockEntity == null || blockEntity.getType().isValid(block.defaultBlockState()), block.toString());
            }
        }
    }

    @Test
    void creativeTabListsItsItemsInOrder() {
        CreativeModeTab tab = MdrCreativeTabs.MALISISDOORSREBORN.get();
        // The tab's contents are filled only by buildContents, so it must run before
        // getDisplayItems is read.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        List<Item> items = tab.getDisplayItems().stream().map(ItemStack::getItem).toList();

        // 141 of the mod's 166 items are shown; the order is checked only for the first two
        // entries and the last.
        assertEquals(141, items.size());
        assertEquals(List.of(MdrItems.DOOR_FACTORY.get(), MdrItems.HBM_SCREWDRIVER.get()), items.subList(0, 2));
        assertEquals(MdrItems.WARPED_FENCE_GATE.get(), items.getLast());
        assertTrue(tab.getIconItem().is(MdrItems.WOOD_ACCORDION_DOOR.get()));
        // The factory's output doors and the doors the tab never names stay out of it.
        for (Item unlisted : List.of(MdrItems.CUSTOM_DOOR.get(), MdrItems.POPLAR_DOOR.get(), MdrItems.TAVERN_DOOR.get(),
                MdrItems.LARGE_COPPER_DOUBLE_DOOR.get())) {
            assertFalse(items.contains(unlisted), unlisted.toString());
        }
    }

    /**
     * Each block the mod's items place, broken with a pickaxe, drops its own item once, whether its loot table
     * (src/main/resources/data) or its own code gives the drop; a two-half block is broken by its upper half.
     */
    @Test
    void everyPlacedBlockDropsItsItemOnceWhenBroken() {
        for (Item item : ofTheMod(BuiltInRegistries.ITEM)) {
            if (!(item instanceof BlockItem)) {
                continue;
            }
            // A fresh server for each item gives each block an empty world, so nothing placed or
            // dropped for an earlier item is counted.
            game = new IntegratedServer();
            BlockPos at = pos(0, 1, 3);
            place(item, at);
            // A block that can't stand on the ground leaves air, so it is placed again, this time
            // against a wall.
            if (state(at).isAir()) {
                // The ladder and the hatch hang on the north face of a stone column.
                for (int y = 1; y <= 4; y++) {
                    game.level.setBlock(pos(0, y, 4), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
                }
                at = pos(0, 3, 3);
                // The click hits the north face of the stone at (0, 3, 4), so the new block goes
                // to (0, 3, 3), where at already points.
                game.player.gameMode.rightClickBlock(new BlockHitResult(new Vec3(0.5, 3.25, 4), Direction.NORTH, pos(0, 3, 4), false));
            }
            assertFalse(state(at).isAir(), item.toString());
            // A two-half block is placed from its lower half, so the position one above is its
            // upper half.
            if (state(at).hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) {
                at = at.above();
            }
            hold(Items.IRON_PICKAXE);
            // Collecting the drops once before breaking throws away anything left over from
            // placing.
            game.level.takeDrops();
            game.player.gameMode.destroyBlock(at);
            List<ItemStack> drops = game.level.takeDrops().stream().map(drop -> drop.stack()).toList();
            // If both halves of a two-half block dropped their item, there would be two drops
            // here.
            assertEquals(1, drops.size(), item.toString());
            assertTrue(drops.getFirst().is(item) && drops.getFirst().getCount() == 1, item + " dropped " + drops.getFirst());
        }
    }
}
