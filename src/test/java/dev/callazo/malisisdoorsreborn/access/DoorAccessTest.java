/*
 * Drives a laboratory sliding door through the player's actions and checks its access level, its
 * open state and the messages the player receives. Locked doors are made by writing the access and
 * redstone settings onto the item stack before placing it, so the placed block entity starts with
 * them. Plain doors are placed from an empty-settings stack and start at DEFAULT. A sneaking click
 * with a card changes the door's level, and a plain click with a card tests whether the door
 * admits it.
 */
package dev.callazo.malisisdoorsreborn.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode;
import dev.callazo.malisisdoorsreborn.blockentity.door.SlidingDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;
import dev.callazo.malisisdoorsreborn.item.RedstoneSlidingDoorBlockItem;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.DoorBlock;
import org.junit.jupiter.api.Test;

/** Access cards on a card-controlled door (the laboratory sliding door). */
class DoorAccessTest extends GameTest {
    /**
     * This is the lower half. Placing clicks the top of the block at 0 0 2, in front of the player
     * who stands at 0.5 1 0.5 facing south.
     */
    private final BlockPos door = pos(0, 1, 2);

    private void placeLockedDoor(DoorAccessLevel level, DoorRedstoneMode redstoneMode) {
        ItemStack stack = new ItemStack(MdrItems.LABORATORY_DOOR.get());
        // LEVEL_OR_HIGHER is used for every locked door here, so a level 3 door admits card 04 but
        // refuses card 02.
        DoorAccessHelper.setAccessSettings(stack, level, AccessCardReaderCardLevelMode.LEVEL_OR_HIGHER);
        RedstoneSlidingDoorBlockItem.setRedstoneMode(stack, redstoneMode);
        hold(stack);
        use(door.below(), Direction.UP);
    }

    private DoorAccessLevel accessLevel() {
        return ((SlidingDoorBlockEntity) blockEntity(door)).getAccessLevel();
    }

    private boolean open() {
        return state(door).getValue(DoorBlock.OPEN);
    }

    /**
     * The click goes to the upper half. Sneaking is switched off again afterwards so that later
     * clicks in the same test are plain uses.
     */
    private void sneakUse(Item card) {
        hold(card);
        game.sneak(true);
        use(door.above());
        game.sneak(false);
    }

    @Test
    void adminCardCyclesTheAccessLevelWhileSneaking() {
        // A door placed from a plain stack starts at DEFAULT. Each sneaking admin-card click steps
        // the level once, from DEFAULT to LEVEL_1 and then to LEVEL_2, and none of these clicks
        // opens the door.
        place(MdrItems.LABORATORY_DOOR.get(), door);

        sneakUse(MdrItems.ACCESS_CARD_ADMIN.get());
        assertEquals(DoorAccessLevel.LEVEL_1, accessLevel());
        sneakUse(MdrItems.ACCESS_CARD_ADMIN.get());

        assertEquals(DoorAccessLevel.LEVEL_2, accessLevel());
        assertFalse(open());
        assertTrue(game.player.takeMessages().getLast().getString().contains("access.level_2"));
    }

    @Test
    void levelCardAssignsItsLevelAndClearsItAgain() {
        place(MdrItems.LABORATORY_DOOR.get(), door);

        // A level card sets its own level, and a different card (02) leaves LEVEL_3 as it is. The
        // same card used again resets the door to DEFAULT.
        sneakUse(MdrItems.ACCESS_CARD_03.get());
        assertEquals(DoorAccessLevel.LEVEL_3, accessLevel());
        sneakUse(MdrItems.ACCESS_CARD_02.get());
        assertEquals(DoorAccessLevel.LEVEL_3, accessLevel());
        sneakUse(MdrItems.ACCESS_CARD_03.get());

        assertEquals(DoorAccessLevel.DEFAULT, accessLevel());
        assertFalse(open());
    }

    @Test
    void lockedDoorOpensOnlyForAnAcceptedCard() {
        placeLockedDoor(DoorAccessLevel.LEVEL_3, DoorRedstoneMode.DEFAULT);
        // Drops any messages from the placement, so that getFirst below reads the refusal of the
        // empty-handed use.
        game.player.takeMessages();

        use(door);
        assertFalse(open());
        assertTrue(game.player.takeMessages().getFirst().getString().contains("access.level_3"));
        hold(MdrItems.ACCESS_CARD_02.get());
        use(door);
        assertFalse(open());

        hold(MdrItems.ACCESS_CARD_04.get());
        use(door);
        assertTrue(open());
    }

    @Test
    void lockedDoorIgnoresRedstoneAndRedstoneOnlyMode() {
        placeLockedDoor(DoorAccessLevel.LEVEL_3, DoorRedstoneMode.REDSTONE_ONLY);

        // The block at 1 1 2 is beside the door. Once a level is set, that signal leaves the door
        // closed even in REDSTONE_ONLY mode, while a use with card 03 opens it.
        game.power(pos(1, 1, 2), true);
        assertFalse(open());
        hold(MdrItems.ACCESS_CARD_03.get());
        use(door);

        assertTrue(open());
    }

    @Test
    void accessSettingsTravelWithThePickedDoorAndItsTooltip() {
        placeLockedDoor(DoorAccessLevel.LEVEL_3, DoorRedstoneMode.DEFAULT);

        // The picked stack must carry the settings. Its tooltip must show them, and placing it at
        // 3 1 2 must give the new door LEVEL_3 and LEVEL_OR_HIGHER.
        ItemStack picked = game.player.gameMode.pickBlock(door.above(), true);
        String tooltip = String.join("\n", picked.getTooltipLines(Item.TooltipContext.EMPTY, game.player, TooltipFlag.NORMAL)
                .stream().map(line -> line.getString()).toList());
        hold(picked);
        use(pos(3, 0, 2), Direction.UP);

        SlidingDoorBlockEntity copy = blockEntity(pos(3, 1, 2));
        assertEquals(DoorAccessLevel.LEVEL_3, copy.getAccessLevel());
        assertEquals(AccessCardReaderCardLevelMode.LEVEL_OR_HIGHER, copy.getCardLevelMode());
        assertTrue(tooltip.contains("access.level_3"), tooltip);
    }
}
