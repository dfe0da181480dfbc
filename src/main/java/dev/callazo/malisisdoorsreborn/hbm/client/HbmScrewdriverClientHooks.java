/*
 * While shift is held with the HBM screwdriver in either hand and no screen is open, the mouse
 * wheel cycles the tool's mode. The mode is changed on the local stack and shown to the player at
 * once. The same request, hand and direction only, goes to the server. The event is then cancelled
 * so the normal scroll handling does not also act on it.
 */
package dev.callazo.malisisdoorsreborn.hbm.client;

import dev.callazo.malisisdoorsreborn.hbm.item.HbmScrewdriverItem;
import dev.callazo.malisisdoorsreborn.hbm.item.HbmScrewdriverMode;
import dev.callazo.malisisdoorsreborn.network.MdrNetwork;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;

/**
 * Client hook for HBM screwdriver shift-scroll mode cycling.
 */
@EventBusSubscriber(modid = "malisisdoorsreborn", value = Dist.CLIENT)
public final class HbmScrewdriverClientHooks {
    private HbmScrewdriverClientHooks() {}

    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        // With any screen open, the scroll belongs to that screen.
        if (minecraft.gui.screen() != null) return;

        LocalPlayer player = minecraft.player;
        if (player == null) return;
        if (!player.isShiftKeyDown()) return;

        InteractionHand hand = screwdriverHand(player);
        if (hand == null) return;

        double scrollDelta = event.getScrollDeltaY();
        // A zero delta has no direction, so it does nothing. Positive values (scrolling up) cycle
        // forward and negative values cycle backward.
        if (scrollDelta == 0) return;

        boolean forward = scrollDelta > 0;
        ItemStack stack = player.getItemInHand(hand);
        HbmScrewdriverMode mode = HbmScrewdriverItem.cycleMode(stack, forward);
        HbmScrewdriverItem.showMode(player, mode);
        // The server receives the hand and direction rather than the mode that resulted.
        MdrNetwork.sendHbmScrewdriverModeCycle(hand, forward);
        event.setCanceled(true);
    }

    /**
     * The main hand is checked first, so if both hands hold a screwdriver, the main-hand one is
     * cycled. Returns null when neither hand holds one.
     */
    private static InteractionHand screwdriverHand(Player player) {
        if (player.getItemInHand(InteractionHand.MAIN_HAND).is(MdrItems.HBM_SCREWDRIVER.get())) {
            return InteractionHand.MAIN_HAND;
        }
        if (player.getItemInHand(InteractionHand.OFF_HAND).is(MdrItems.HBM_SCREWDRIVER.get())) {
            return InteractionHand.OFF_HAND;
        }
        return null;
    }
}
