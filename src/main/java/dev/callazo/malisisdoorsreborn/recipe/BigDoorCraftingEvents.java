/*
 * Finishes big door crafts once the crafted event fires. It reads an extra frame count and a frame
 * material id stored on the result stack. It then removes that many more matching frame items from
 * the crafting inventory and clears the stored count. BigDoorRecipe.assemble writes both values,
 * so the two classes rely on BigDoorFrameMaterial to store and read them the same way.
 */
package dev.callazo.malisisdoorsreborn.recipe;

import dev.callazo.malisisdoorsreborn.door.big.BigDoorFrameMaterial;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
@EventBusSubscriber(modid = "malisisdoorsreborn")
public final class BigDoorCraftingEvents {

    private BigDoorCraftingEvents() {}

    @SubscribeEvent
    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        ItemStack crafted = event.getCrafting();
        // A value of zero or less means the result carries nothing extra to take, so ordinary
        // crafts return here untouched.
        int extraConsumption = BigDoorFrameMaterial.extraCraftingFrameConsumption(crafted);
        if (extraConsumption <= 0) return;

        consumeExtraFrameItems(event.getInventory(), BigDoorFrameMaterial.extraCraftingFrameMaterialId(crafted), extraConsumption);
        // Clearing after consumption keeps the stored count from staying on the crafted item.
        BigDoorFrameMaterial.clearExtraCraftingFrameConsumption(crafted);
    }

    private static void consumeExtraFrameItems(
            @NotNull Container inventory,
            @NotNull String frameId,
            int extraConsumption) {
        int remaining = extraConsumption;
        // When the inventory holds more matching frame items than the extra count, one item per
        // slot is left for the grid's own per-slot removal; otherwise whole stacks may be used.
        // Example: two slots of 3 with extra 3 gives 6 > 3, so 2 then 1 are taken, leaving 1 and
        // 2.
        boolean alreadyConsumedOnePerSlot = countFrameItems(inventory, frameId) <= extraConsumption;
        for (int slot = 0; slot < inventory.getContainerSize() && remaining > 0; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!isFrameStack(stack, frameId)) continue;

            int available = alreadyConsumedOnePerSlot
                    ? stack.getCount()
                    : Math.max(0, stack.getCount() - 1);
            int consumed = Math.min(available, remaining);
            if (consumed > 0) {
                stack.shrink(consumed);
                remaining -= consumed;
            }
        }
        // Stacks were shrunk in place, so the container is marked changed.
        inventory.setChanged();
    }

    private static int countFrameItems(@NotNull Container inventory, @NotNull String frameId) {
        int count = 0;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (isFrameStack(stack, frameId)) count += stack.getCount();
        }
        return count;
    }

    private static boolean isFrameStack(@NotNull ItemStack stack, @NotNull String frameId) {
        return BigDoorFrameMaterial.canUseAsFrameMaterial(stack)
                && frameId.equals(BigDoorFrameMaterial.materialIdFromStack(stack));
    }
}
