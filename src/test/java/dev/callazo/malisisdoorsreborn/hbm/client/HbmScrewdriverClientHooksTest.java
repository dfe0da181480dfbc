/*
 * Checks that sneaking and turning the mouse wheel with the screwdriver in either hand steps its
 * mode on the client first, then on the server once the packet arrives. Each test puts the
 * screwdriver in a hand, sets sneaking through the game fixture, calls Minecraft.scroll and reads
 * the mode back from the stack in that hand on game.clientPlayer and game.player. A tick or
 * SinglePlayerNetwork.deliverPending must run before the server side is checked. An unsneaked
 * scroll falls through to the hotbar, and the server applies its own sneak check.
 */
package dev.callazo.malisisdoorsreborn.hbm.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.callazo.malisisdoorsreborn.GameTest;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmScrewdriverItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmScrewdriverMode;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.SinglePlayerNetwork;
import org.junit.jupiter.api.Test;

/** Sneak + mouse wheel with the screwdriver in a hand: the client steps the mode, the packet makes the server take the same step. */
class HbmScrewdriverClientHooksTest extends GameTest {
    /**
     * Reads the mode from whatever stack is in the given hand, so the same helper serves both the
     * client and the server player.
     */
    private static HbmScrewdriverMode mode(Player player, InteractionHand hand) {
        return HbmScrewdriverItem.modeFromStack(player.getItemInHand(hand));
    }

    @Test
    void sneakScrollCyclesTheModeOnBothSides() {
        hold(new ItemStack(MdrItems.HBM_SCREWDRIVER.get()));
        game.sneak(true);

        // A true return means the hook took the wheel; the selected slot checked at the end stays
        // at 0. Scrolling -1 from the starting mode gives TOGGLE_DOOR_PLACEMENT.
        assertTrue(Minecraft.getInstance().scroll(-1), "the scroll is taken, the hotbar stays");
        assertEquals(HbmScrewdriverMode.TOGGLE_DOOR_PLACEMENT, mode(game.clientPlayer, InteractionHand.MAIN_HAND));
        // The server stack changes only after this tick delivers the packet.
        game.tick();

        assertEquals(HbmScrewdriverMode.TOGGLE_DOOR_PLACEMENT, mode(game.player, InteractionHand.MAIN_HAND));
        // The server also sends the player a message naming the new mode.
        assertTrue(game.player.takeMessages().getFirst().getString().contains("toggle_door_placement"));
        assertEquals(0, game.clientPlayer.getInventory().getSelectedSlot());
    }

    @Test
    void scrollNeedsSneakingOnBothSidesAndTakesTheScrewdriverFromEitherHand() {
        game.hold(InteractionHand.OFF_HAND, new ItemStack(MdrItems.HBM_SCREWDRIVER.get()));

        // Not sneaking, so the scroll returns false, the mode stays CYCLE_REDSTONE_BEHAVIOUR and a
        // scroll of 1 from slot 0 wraps the hotbar to slot 8.
        assertFalse(Minecraft.getInstance().scroll(1));
        assertEquals(HbmScrewdriverMode.CYCLE_REDSTONE_BEHAVIOUR, mode(game.clientPlayer, InteractionHand.OFF_HAND));
        assertEquals(8, game.clientPlayer.getInventory().getSelectedSlot(), "an unsneaked scroll moves the hotbar");
        // Flushes the slot-change packet without a full tick, so the server has slot 8 before the
        // sneaking scroll.
        SinglePlayerNetwork.deliverPending();
        assertEquals(8, game.player.getInventory().getSelectedSlot(), "the new slot reaches the server before the next action");

        game.sneak(true);
        Minecraft.getInstance().scroll(1);
        game.tick();
        assertEquals(HbmScrewdriverMode.CYCLE_CARD_LEVELS, mode(game.player, InteractionHand.OFF_HAND));

        // Only the server player stops sneaking, so the client steps on to CYCLE_DOOR_SKIN while
        // the server keeps CYCLE_CARD_LEVELS.
        game.player.setShiftKeyDown(false);
        Minecraft.getInstance().scroll(1);
        assertEquals(HbmScrewdriverMode.CYCLE_DOOR_SKIN, mode(game.clientPlayer, InteractionHand.OFF_HAND));
        game.tick();
        assertEquals(HbmScrewdriverMode.CYCLE_CARD_LEVELS, mode(game.player, InteractionHand.OFF_HAND), "the server refuses a player who is not sneaking");
    }
}
