/*
 * Tests the mod's HBM doors, each a grid of cells in which the root block entity holds the skin,
 * redstone mode, access level and card-level mode and runs the opening move. Most tests use the
 * fire door: fireDoor builds a stack carrying those settings, placeDoor uses the block under the
 * intended root, and open and door read a cell's OPEN state and the root's entity. They cover
 * placement and what blocks it, which hands, cards and signals may open the door and when,
 * screwdriver changes, and the creative tab item. One parameterized test runs the shared path for
 * all eleven doors: opening by card, sounds, pick-block and breaking back into the placed stack.
 */
package dev.callazo.malisisdoorsreborn.hbm.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode;
import dev.callazo.malisisdoorsreborn.block.CustomSkinnedDoorTarget;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.blockentity.HbmFireDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmFireDoorBlockItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmScrewdriverItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmScrewdriverMode;
import dev.callazo.malisisdoorsreborn.item.HiTechDoorBlockItem;
import dev.callazo.malisisdoorsreborn.registry.MdrBlocks;
import dev.callazo.malisisdoorsreborn.registry.MdrCreativeTabs;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import java.util.List;
import java.util.stream.IntStream;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The HBM fire door stands for the HBM doors (a 4x3 grid of cells whose root holds the settings and the move); the path they share runs for each of the eleven. */
class HbmDoorTest extends GameTest {
    /** Placed by clicking the top of the block below; the door faces the player, its cells run x -1..2, y 1..3. */
    private final BlockPos root = pos(0, 1, 3);
    /**
     * The grid's far top corner, two cells right of and two above the root; clicking, powering
     * next to or blocking it shows each action reaches the whole door.
     */
    private final BlockPos cell = pos(2, 3, 3);
    /** Enough ticks for the fire door's two-second move. */
    private static final int MOVE = 45;

    private static ItemStack fireDoor(int skin, DoorRedstoneMode mode, DoorAccessLevel access) {
        // The card-level mode is always EXACT_LEVEL here, which the placement test and the
        // card-level screwdriver test rely on as the starting value.
        return HbmFireDoorBlockItem.stackWithSkinRedstoneAccess(MdrItems.HBM_FIRE_DOOR.get(), skin, mode, access,
                AccessCardReaderCardLevelMode.EXACT_LEVEL);
    }

    private static ItemStack plainFireDoor() {
        return fireDoor(0, DoorRedstoneMode.DEFAULT, DoorAccessLevel.DEFAULT);
    }

    private void placeDoor(ItemStack stack, BlockPos root) {
        hold(stack);
        use(root.below());
    }

    private boolean open(BlockPos pos) {
        return state(pos).getValue(HbmFireDoorBlock.OPEN);
    }

    private HbmFireDoorBlockEntity door(BlockPos root) {
        return blockEntity(root);
    }

    /** A sneaking right-click with a screwdriver set to the mode. */
    private void screwdriver(HbmScrewdriverMode mode, BlockPos pos) {
        ItemStack screwdriver = new ItemStack(MdrItems.HBM_SCREWDRIVER.get());
        // Cycles a fresh screwdriver forward until it is in the wanted mode; this assumes cycling
        // forward reaches every mode, or the loop would not end.
        while (HbmScrewdriverItem.modeFromStack(screwdriver) != mode) {
            HbmScrewdriverItem.cycleMode(screwdriver, true);
        }
        hold(screwdriver);
        game.sneak(true);
        use(pos);
        game.sneak(false);
    }

    /** The textures the client draws the door at root with. */
    private List<String> drawnWith() {
        // Distinct, so each texture is listed once however many submissions the door's cells
        // produce.
        return render(root).stream().flatMap(s -> s.drawnWith().stream()).distinct().toList();
    }

    private String messages() {
        // takeMessages drains the player's messages, so each call sees only those since the last
        // drain; tests drain once after placing so placement messages are not counted.
        return String.join("\n", game.player.takeMessages().stream().map(message -> message.getString()).toList());
    }

    @Test
    void placedDoorFillsItsGridAndTakesTheItemsSettings() {
        placeDoor(fireDoor(3, DoorRedstoneMode.OPEN_WHEN_POWERED, DoorAccessLevel.LEVEL_2), root);

        for (int x = -1; x <= 2; x++) {
            for (int y = 1; y <= 3; y++) {
                assertTrue(state(pos(x, y, 3)).is(MdrBlocks.HBM_FIRE_DOOR.get()), "cell " + x + " " + y);
                assertEquals(3, state(pos(x, y, 3)).getValue(HbmFireDoorBlock.SKIN));
            }
        }
        // Settings are checked on the server and on the client level, so they must be synced to
        // the client as well as stored.
        for (Level side : List.<Level>of(game.level, game.clientLevel)) {
            HbmFireDoorBlockEntity door = (HbmFireDoorBlockEntity) side.getBlockEntity(root);
            assertEquals(3, door.getSkinIndex());
            assertEquals(DoorRedstoneMode.OPEN_WHEN_POWERED, door.getRedstoneMode());
            assertEquals(DoorAccessLevel.LEVEL_2, door.getAccessLevel());
            assertEquals(AccessCardReaderCardLevelMode.EXACT_LEVEL, door.getCardLevelMode());
        }
    }

    @Test
    void doorIsNotPlacedWhereOneOfItsCellsIsTaken() {
        // Stone in the top corner cell leaves one of the twelve cells taken, so nothing is placed
        // and the stack stays in the hand.
        game.level.setBlockAndUpdate(cell, Blocks.STONE.defaultBlockState());

        placeDoor(plainFireDoor(), root);

        assertTrue(state(root).isAir());
        assertTrue(game.player.getMainHandItem().is(MdrItems.HBM_FIRE_DOOR.get()));

        game.level.setBlockAndUpdate(pos(0, 317, 3), Blocks.STONE.defaultBlockState());
        // Clicking stone at y 317 puts the root at y 318 and the top row at y 320, the case the
        // message names.
        placeDoor(plainFireDoor(), pos(0, 318, 3));
        assertTrue(state(pos(0, 318, 3)).isAir(), "its top row would leave the build height");
    }

    @Test
    void handOpensTheWholeDoorAndIsIgnoredWhileItMoves() {
        placeDoor(plainFireDoor(), root);

        // A use on the far corner opens every cell at once and starts the move; the second use
        // lands while isMoving is true.
        use(cell);
        assertTrue(open(root));
        assertTrue(open(pos(-1, 1, 3)));
        assertTrue(door(root).isMoving());
        use(root);
        assertTrue(open(root), "a use while moving is ignored");

        tick(MOVE);
        assertFalse(door(root).isMoving());
        // After the move a use closes the door, and the OPEN state of a far cell flips immediately
        // even though the closing move then runs.
        use(root);
        assertFalse(open(cell));
    }

    @Test
    void redstoneOnlyAndLockedDoorsRefuseABareHand() {
        placeDoor(fireDoor(0, DoorRedstoneMode.REDSTONE_ONLY, DoorAccessLevel.DEFAULT), root);
        BlockPos locked = pos(0, 1, 8);
        placeDoor(fireDoor(0, DoorRedstoneMode.REDSTONE_ONLY, DoorAccessLevel.LEVEL_2), locked);
        game.player.takeMessages();

        // With a bare hand, the REDSTONE_ONLY door stays shut silently, while the locked door
        // stays shut and sends a message naming level 2.
        hold(ItemStack.EMPTY);
        use(root);
        use(locked);
        assertFalse(open(root));
        assertFalse(open(locked));
        assertTrue(messages().contains("access.level_2"));

        hold(MdrItems.ACCESS_CARD_02.get());
        use(locked);
        assertTrue(open(locked), "a door with an access level opens by hand for its card, whatever its redstone mode");
    }

    @Test
    void aSignalAtAnyCellOpensAndClosesTheDoor() {
        placeDoor(plainFireDoor(), root);

        // pos(3, 3, 3) is outside the grid, next to the top corner cell at x 2, so this signal
        // reaches the door through a cell far from the root; in DEFAULT mode the door follows the
        // signal both ways.
        game.power(pos(3, 3, 3), true);
        assertTrue(open(root));
        tick(MOVE);
        game.power(pos(3, 3, 3), false);
        assertFalse(open(root));
    }

    @Test
    void redstoneModeLockAndMovementDecideWhatASignalDoes() {
        placeDoor(fireDoor(0, DoorRedstoneMode.OPEN_WHEN_POWERED, DoorAccessLevel.DEFAULT), root);
        game.power(pos(3, 1, 3), true);
        tick(MOVE);
        game.power(pos(3, 1, 3), false);
        assertTrue(open(root), "OPEN_WHEN_POWERED ignores the signal going off");

        BlockPos locked = pos(0, 1, 7);
        placeDoor(fireDoor(0, DoorRedstoneMode.DEFAULT, DoorAccessLevel.LEVEL_2), locked);
        game.power(pos(3, 1, 7), true);
        assertFalse(open(locked), "a door with an access level ignores redstone");

        BlockPos moving = pos(0, 1, 11);
        placeDoor(plainFireDoor(), moving);
        hold(ItemStack.EMPTY);
        // The hand starts an opening move; power arrives while it runs and is switched off only
        // after MOVE ticks, once the door has stopped.
        use(moving);
        game.power(pos(3, 1, 11), true);
        tick(MOVE);
        game.power(pos(3, 1, 11), false);
        assertFalse(open(moving), "the signal that came while the door moved is read when it stops, so its end closes it");
    }

    @Test
    void aDoorPlacedBesideASignalTakesItWholeWithItsItemsSettings() {
        // The signal is already on before the door exists; every one of the twelve cells is open
        // right after placing.
        game.power(pos(3, 1, 3), true);
        placeDoor(plainFireDoor(), root);
        for (int x = -1; x <= 2; x++) {
            for (int y = 1; y <= 3; y++) {
                assertTrue(state(pos(x, y, 3)).getValue(HbmFireDoorBlock.OPEN), "cell " + x + " " + y);
            }
        }

        game.power(pos(3, 1, 7), true);
        BlockPos locked = pos(0, 1, 7);
        placeDoor(fireDoor(0, DoorRedstoneMode.DEFAULT, DoorAccessLevel.LEVEL_2), locked);
        assertFalse(door(locked).isMoving(), "a door with an access level ignores the signal it is placed beside");
    }

    /** The door's cells in the rows above the floor at z 3, lowest row first: the last is its top corner. */
    private List<BlockPos> cells(Block door) {
        // Scans y 1 to 5 and x -4 to 4 row by row, so cells outside that window are never found.
        return IntStream.rangeClosed(1, 5).boxed().flatMap(y -> IntStream.rangeClosed(-4, 4).mapToObj(x -> pos(x, y, 3)))
                .filter(cell -> state(cell).is(door)).toList();
    }

    /** Each of the eleven: opened by its card, it moves to its end with its sounds; a cell broken gives the stack it was placed from. */
    @ParameterizedTest
    @ValueSource(strings = {"cargo", "fire", "qe_containment", "qe_sliding", "round_airlock", "secure_access", "sliding_blast",
            "sliding_seal", "vault", "vehicle", "water"})
    void eachDoorOpensToItsEndWithItsSoundsAndBreaksWholeIntoTheStackItWasPlacedFrom(String name) {
        // Each door item is looked up by name, and its skin count sets lastSkin, so the stack asks
        // for the highest skin each door has.
        BlockItem item = (BlockItem) BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("malisisdoorsreborn", "hbm_" + name + "_door"));
        int lastSkin = ((CustomSkinnedDoorTarget) item.getBlock()).customDoorSkinCount() - 1;
        CompoundTag settings = new CompoundTag();
        // The skin tag is written only when the door has more than one skin, which leaves one-skin
        // doors without it.
        if (lastSkin > 0) settings.putInt(HiTechDoorBlockItem.SKIN_TAG, lastSkin);
        settings.putInt(HiTechDoorBlockItem.REDSTONE_MODE_TAG, DoorRedstoneMode.OPEN_WHEN_POWERED.ordinal());
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(settings));
        DoorAccessHelper.setAccessSettings(stack, DoorAccessLevel.LEVEL_2, AccessCardReaderCardLevelMode.EXACT_LEVEL);
        // A copy is placed, so stack stays unchanged as the reference for the pick-block and drop
        // checks.
        placeDoor(stack.copy(), root);
        List<BlockPos> cells = cells(item.getBlock());
        BlockPos corner = cells.getLast();
        // Drains the sound log so only sounds from the opening below are inspected.
        Minecraft.getInstance().getSoundManager().takeLog();

        hold(MdrItems.ACCESS_CARD_02.get());
        use(corner);
        assertTrue(cells.stream().allMatch(cell -> state(cell).getValue(BlockStateProperties.OPEN)));
        HbmDoorBlockEntity door = blockEntity(root);
        // Ticks until the door stops, giving up after 100 ticks, then one more tick so the end of
        // the move also reaches the client before the checks.
        for (int i = 0; i < 100 && door.isMoving(); i++) {
            tick(1);
        }
        tick(1);
        assertFalse(door.isMoving());
        List<String> played = Minecraft.getInstance().getSoundManager().takeLog().stream()
                .filter(line -> line.startsWith("play ") && line.contains("malisisdoorsreborn:hbm_")).toList();
        // The third space-separated field of each play line is taken as the sound, and at least
        // two different HBM sounds must have played.
        assertTrue(played.stream().map(line -> line.split(" ")[2]).distinct().count() >= 2, "a start and an end: " + played);
        assertTrue(Minecraft.getInstance().getSoundManager().playing().stream().noneMatch(sound -> sound.isLooping()), "the motor loop ended");

        assertTrue(ItemStack.isSameItemSameComponents(stack, game.player.gameMode.pickBlock(corner, true)));
        // Drains drops left from earlier, so the single drop counted below comes from the break
        // alone.
        game.level.takeDrops();
        hold(ItemStack.EMPTY);
        // Breaking one corner removes every cell and yields exactly one item equal, components
        // included, to the stack the door was placed from.
        game.player.gameMode.destroyBlock(corner);
        assertEquals(List.of(), cells(item.getBlock()));
        List<ItemStack> drops = game.level.takeDrops().stream().map(drop -> drop.stack()).toList();
        assertEquals(1, drops.size());
        assertTrue(ItemStack.isSameItemSameComponents(stack, drops.getFirst()), drops.getFirst().getComponentsPatch().toString());
    }

    @Test
    void cellsGoOnTheTickAfterTheirRootIsReplacedByABarrier() {
        placeDoor(plainFireDoor(), root);

        // Replacing the root leaves the other cells in place for the rest of this tick; they are
        // removed on the next one.
        game.level.setBlockAndUpdate(root, Blocks.BARRIER.defaultBlockState());
        assertTrue(state(cell).is(MdrBlocks.HBM_FIRE_DOOR.get()));
        tick(1);

        assertTrue(state(cell).isAir());
    }

    @Test
    void creativeTabShowsTheDoorCyclingItsSkinsUntilItIsTaken() {
        CreativeModeTab tab = MdrCreativeTabs.MALISISDOORSREBORN.get();
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        ItemStack shown = tab.getDisplayItems().stream().filter(stack -> stack.is(MdrItems.HBM_FIRE_DOOR.get())).findFirst().orElseThrow();

        // The display skin follows the clock in seconds modulo the five skins; the clock is read
        // before and after so a second boundary in between still passes, for example 1003 seconds
        // gives skin 3.
        long before = System.currentTimeMillis() / 1000;
        int skin = HbmFireDoorBlockItem.skinIndexForRender(shown);
        long after = System.currentTimeMillis() / 1000;
        assertTrue(skin == before % 5 || skin == after % 5, "skin " + skin + " follows the clock");

        // Held and ticked in the player's hand, the shown stack becomes a plain fire door, no
        // longer equal to the cycling display stack.
        hold(shown.copy());
        tick(1);
        ItemStack taken = game.player.getMainHandItem();
        assertTrue(ItemStack.isSameItemSameComponents(taken, new ItemStack(MdrItems.HBM_FIRE_DOOR.get())), "taken, it is a plain door");
        assertFalse(ItemStack.isSameItemSameComponents(shown, taken));
    }

    @Test
    void screwdriverCyclesTheRedstoneModeWhichThenRulesTheHand() {
        placeDoor(plainFireDoor(), root);

        // One cycle from DEFAULT gives REDSTONE_ONLY, reported by message and a lever click, and a
        // bare hand then fails to open the door.
        screwdriver(HbmScrewdriverMode.CYCLE_REDSTONE_BEHAVIOUR, cell);

        assertEquals(DoorRedstoneMode.REDSTONE_ONLY, door(root).getRedstoneMode());
        assertTrue(messages().contains("redstone_only"));
        assertTrue(game.level.takeRecorded().stream().anyMatch(r -> r.what().equals("minecraft:block.lever.click")));
        hold(ItemStack.EMPTY);
        use(root);
        assertFalse(open(root));
    }

    @Test
    void screwdriverCyclesCardLevelsOnlyOnADoorWithAnAccessLevel() {
        placeDoor(plainFireDoor(), root);
        BlockPos locked = pos(0, 1, 8);
        placeDoor(fireDoor(0, DoorRedstoneMode.DEFAULT, DoorAccessLevel.LEVEL_2), locked);

        // On the door without an access level the card-level mode stays EXACT_LEVEL, while on the
        // locked door it moves to LEVEL_OR_HIGHER.
        screwdriver(HbmScrewdriverMode.CYCLE_CARD_LEVELS, root);
        screwdriver(HbmScrewdriverMode.CYCLE_CARD_LEVELS, locked);

        assertEquals(AccessCardReaderCardLevelMode.EXACT_LEVEL, door(root).getCardLevelMode());
        assertEquals(AccessCardReaderCardLevelMode.LEVEL_OR_HIGHER, door(locked).getCardLevelMode());
    }

    @Test
    void screwdriverCyclesTheSkinOfEveryCellButNotWhileTheDoorMoves() {
        placeDoor(fireDoor(4, DoorRedstoneMode.DEFAULT, DoorAccessLevel.DEFAULT), root);
        assertEquals(List.of("sprite[malisisdoorsreborn:block/hbm_fire_door_4]"), drawnWith());

        // Skin 4 is the last of five, so one cycle wraps to 0; the new skin is checked on the root
        // entity, another cell's state, the client's state and the drawn texture.
        screwdriver(HbmScrewdriverMode.CYCLE_DOOR_SKIN, cell);
        assertEquals(0, door(root).getSkinIndex(), "past the last skin it wraps");
        assertEquals(0, state(pos(-1, 3, 3)).getValue(HbmFireDoorBlock.SKIN));
        assertEquals(0, clientState(cell).getValue(HbmFireDoorBlock.SKIN));
        assertEquals(List.of("sprite[malisisdoorsreborn:block/hbm_fire_door_0]"), drawnWith());

        hold(ItemStack.EMPTY);
        // The bare-hand use starts a move, so the following screwdriver use leaves the skin at 0.
        use(root);
        screwdriver(HbmScrewdriverMode.CYCLE_DOOR_SKIN, cell);
        assertEquals(0, door(root).getSkinIndex());
    }
}
