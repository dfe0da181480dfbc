// Stand-in for Minecraft's ContainerHelper, written for this mod: stack-list helpers for containers.
package net.minecraft.world;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class ContainerHelper {
    /** Saves the non-empty stacks as the list "Items", each with its "Slot". */
    public static void saveAllItems(ValueOutput output, NonNullList<ItemStack> items) {
        ValueOutput.ValueOutputList list = output.childrenList("Items");
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty()) {
                ValueOutput saved = list.addChild();
                saved.putInt("Slot", i);
                items.get(i).save(saved);
            }
        }
    }

    /** Puts each saved stack back into its slot (slots outside the list are skipped). */
    public static void loadAllItems(ValueInput input, NonNullList<ItemStack> items) {
        for (ValueInput saved : input.childrenListOrEmpty("Items")) {
            int slot = saved.getIntOr("Slot", -1);
            if (slot >= 0 && slot < items.size()) {
                items.set(slot, ItemStack.parse(saved));
            }
        }
    }

    /** Splits up to amount items off the slot's stack. */
    public static ItemStack removeItem(List<ItemStack> items, int slot, int amount) {
        return slot >= 0 && slot < items.size() && !items.get(slot).isEmpty() && amount > 0
                ? items.get(slot).split(amount)
                : ItemStack.EMPTY;
    }

    /** Takes the slot's whole stack, leaving it empty. */
    public static ItemStack takeItem(List<ItemStack> items, int slot) {
        return slot >= 0 && slot < items.size() ? items.set(slot, ItemStack.EMPTY) : ItemStack.EMPTY;
    }
}
