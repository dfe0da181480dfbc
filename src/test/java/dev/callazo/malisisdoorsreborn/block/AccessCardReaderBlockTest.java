/*
 * Places an access card reader, usually mounted on a stone wall, and checks its facing and the
 * settings it takes from the item. It also checks the redstone power it gives to neighbours and
 * through its support, how it answers cards, how long a pulse lasts, and what happens when it is
 * broken or dropped. Reader items are built by writing an access level, a redstone behaviour and
 * EXACT_LEVEL onto a stack. The opening of a vanilla-style door is the visible sign that power
 * reached a block.
 */
package dev.callazo.malisisdoorsreborn.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.blockentity.AccessCardReaderBlockEntity;
import dev.callazo.malisisdoorsreborn.item.AccessCardReaderBlockItem;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.item.ItemTintSources;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

class AccessCardReaderBlockTest extends GameTest {
    private final BlockPos reader = pos(0, 1, 2);
    /** A stone block north of the wall-mounted reader, and a door beside that stone only. */
    private final BlockPos wall = pos(0, 1, 3);
    /**
     * This door is beside the reader itself. The tests that need a door powered only through the
     * wall use 1 1 3 instead.
     */
    private final BlockPos door = pos(1, 1, 2);

    private static ItemStack readerItem(DoorAccessLevel level, AccessCardReaderRedstoneBehaviour behaviour) {
        ItemStack stack = new ItemStack(MdrItems.ACCESS_CARD_READER.get());
        DoorAccessHelper.setAccessLevel(stack, level);
        AccessCardReaderBlockItem.setRedstoneBehaviour(stack, behaviour);
        // EXACT_LEVEL makes a level 3 reader refuse card 04 and accept card 03, unlike the door
        // test's LEVEL_OR_HIGHER.
        AccessCardReaderBlockItem.setCardLevelMode(stack, AccessCardReaderCardLevelMode.EXACT_LEVEL);
        return stack;
    }

    /** Mounts the reader on the north face of a stone block at wall, so it sits at reader. */
    private void mountOnWall(ItemStack stack) {
        // The stone is set directly into the level. Clicking its north face, towards lower z, puts
        // the reader one step north, at 0 1 2, facing north.
        game.level.setBlockAndUpdate(wall, Blocks.STONE.defaultBlockState());
        hold(stack);
        use(wall, Direction.NORTH);
    }

    private boolean powered() {
        return state(reader).getValue(AccessCardReaderBlock.POWERED);
    }

    private boolean doorOpen() {
        return state(door).getValue(DoorBlock.OPEN);
    }

    @Test
    void placedOnAWallFacesAwayFromItAndTakesTheItemSettings() {
        mountOnWall(readerItem(DoorAccessLevel.LEVEL_2, AccessCardReaderRedstoneBehaviour.ON_OFF));

        assertEquals(Direction.NORTH, state(reader).getValue(AccessCardReaderBlock.FACING));
        AccessCardReaderBlockEntity entity = blockEntity(reader);
        assertEquals(DoorAccessLevel.LEVEL_2, entity.getAccessLevel());
        assertEquals(AccessCardReaderRedstoneBehaviour.ON_OFF, entity.getRedstoneBehaviour());
        assertEquals(AccessCardReaderCardLevelMode.EXACT_LEVEL, entity.getCardLevelMode());
    }

    @Test
    void usingTheReaderPowersItsNeighbours() {
        // Both are placed from plain stacks. An empty-handed use then powers the reader, and the
        // oak door beside it opens.
        place(MdrItems.OAK_DOOR.get(), door);
        place(MdrItems.ACCESS_CARD_READER.get(), reader);

        use(reader);

        assertTrue(powered());
        assertTrue(doorOpen());
    }

    @Test
    void pulseEndsAfterItsDuration() {
        place(MdrItems.OAK_DOOR.get(), door);
        place(MdrItems.ACCESS_CARD_READER.get(), reader);
        use(reader);

        // The reader stays powered for ticks() - 1 ticks and turns off on the next one. If ticks()
        // were 20, it would still be powered after 19 ticks and off after 20, and the door closes
        // with it.
        tick(AccessCardReaderPulseDuration.defaultValue().ticks() - 1);
        assertTrue(powered());
        tick(1);

        assertFalse(powered());
        assertFalse(doorOpen());
    }

    @Test
    void readerStronglyPowersItsSupport() {
        // This spot touches the stone but only meets the reader at 0 1 2 diagonally, so the door
        // can open only through power carried by the stone.
        BlockPos besideWall = pos(1, 1, 3);
        place(MdrItems.OAK_DOOR.get(), besideWall);
        mountOnWall(new ItemStack(MdrItems.ACCESS_CARD_READER.get()));

        use(reader);

        assertTrue(state(besideWall).getValue(DoorBlock.OPEN));
    }

    @Test
    void readerAdmitsOnlyAcceptedCards() {
        mountOnWall(readerItem(DoorAccessLevel.LEVEL_3, AccessCardReaderRedstoneBehaviour.ON_OFF));
        // Drops the placement messages, so that getFirst below reads the refusal.
        game.player.takeMessages();

        // An empty hand is refused with a message naming level 3. Card 04 is refused under
        // EXACT_LEVEL, and card 03 powers the reader. After the admin card's use, the reader is
        // unpowered again.
        use(reader);
        assertFalse(powered());
        assertTrue(game.player.takeMessages().getFirst().getString().contains("access.level_3"));
        hold(MdrItems.ACCESS_CARD_04.get());
        use(reader);
        assertFalse(powered());

        hold(MdrItems.ACCESS_CARD_03.get());
        use(reader);
        assertTrue(powered());
        hold(MdrItems.ACCESS_CARD_ADMIN.get());
        use(reader);
        assertFalse(powered());
    }

    @Test
    void readerDropsWithItsSettingsWhenItsSupportGoes() {
        mountOnWall(readerItem(DoorAccessLevel.LEVEL_2, AccessCardReaderRedstoneBehaviour.ON_OFF));
        // Clears earlier drops, so that getFirst below is the reader's own drop.
        game.level.takeDrops();
        ItemStack picked = game.player.gameMode.pickBlock(reader, true);

        // Removing the stone leaves the mounted reader without support. It becomes air and drops
        // an item carrying its level and behaviour, and the stack picked before carries the same
        // level.
        game.level.setBlockAndUpdate(wall, Blocks.AIR.defaultBlockState());

        assertTrue(state(reader).isAir());
        ItemStack drop = game.level.takeDrops().getFirst().stack();
        assertTrue(drop.is(MdrItems.ACCESS_CARD_READER.get()));
        assertEquals(DoorAccessLevel.LEVEL_2, DoorAccessHelper.accessLevelFromStack(drop));
        assertEquals(AccessCardReaderRedstoneBehaviour.ON_OFF, AccessCardReaderBlockItem.redstoneBehaviourFromStack(drop));
        assertEquals(DoorAccessLevel.LEVEL_2, DoorAccessHelper.accessLevelFromStack(picked));
    }

    @Test
    void readerRemovedWhilePoweredReleasesWhatItsSupportPowered() {
        BlockPos besideWall = pos(1, 1, 3);
        place(MdrItems.OAK_DOOR.get(), besideWall);
        mountOnWall(new ItemStack(MdrItems.ACCESS_CARD_READER.get()));
        use(reader);

        // Breaking the reader while it is on must also take power out of the stone, so the door
        // behind the wall closes.
        game.player.gameMode.destroyBlock(reader);

        assertFalse(state(besideWall).getValue(DoorBlock.OPEN));
    }

    @Test
    void tintAndTooltipShowTheAccessLevel() {
        ItemStack stack = readerItem(DoorAccessLevel.LEVEL_3, AccessCardReaderRedstoneBehaviour.PULSE);
        String tooltip = String.join("\n", stack.getTooltipLines(Item.TooltipContext.EMPTY, game.player, TooltipFlag.NORMAL)
                .stream().map(line -> line.getString()).toList());
        // The item's tints are computed from the stack before it is used to place the reader.
        List<Integer> itemTints = ItemTintSources.calculate(stack, ItemDisplayContext.GUI, game.clientLevel, game.clientPlayer);
        mountOnWall(stack);
        // One tick gives the client level the placed reader, so its state can be read from
        // clientState.
        tick(1);

        BlockState client = clientState(reader);
        int tint = Minecraft.getInstance().getBlockColors().getTintSource(client, 0).colorInWorld(client, game.clientLevel, reader);
        // For a level 3 reader, the block's in-world tint and the item's single tint must both be
        // this value.
        assertEquals(0xFFC30000, tint);
        assertEquals(List.of(0xFFC30000), itemTints, "the item's model lists the reader's tint source");
        assertTrue(tooltip.contains("access.level_3"), tooltip);
        // A PULSE reader's tooltip also names its pulse duration.
        assertTrue(tooltip.contains("pulse_duration"), tooltip);
    }
}
