// Stand-in for Minecraft's Inventory, written for this mod: 36 main slots, 4 armour, the offhand.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(41, ItemStack.EMPTY);
    private int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        selected = slot;
    }

    public ItemStack getSelectedItem() {
        return items.get(selected);
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < 9;
    }

    /** The first main slot holding the same item with the same data, or -1. */
    public int findSlotMatchingItem(ItemStack stack) {
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            if (!items.get(i).isEmpty() && ItemStack.isSameItemSameComponents(stack, items.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Selects a suitable hotbar slot and swaps the main slot's stack into it. */
    public void pickSlot(int slot) {
        selected = getSuitableHotbarSlot();
        ItemStack held = items.get(selected);
        items.set(selected, items.get(slot));
        items.set(slot, held);
    }

    /** Selects a suitable hotbar slot and puts the stack there; what it held moves to a free main slot, if any. */
    public void addAndPickItem(ItemStack stack) {
        selected = getSuitableHotbarSlot();
        if (!items.get(selected).isEmpty()) {
            for (int i = 0; i < INVENTORY_SIZE; i++) {
                if (items.get(i).isEmpty()) {
                    items.set(i, items.get(selected));
                    break;
                }
            }
        }
        items.set(selected, stack);
    }

    /** The first empty hotbar slot from the selected one on, else the selected one. */
    private int getSuitableHotbarSlot() {
        for (int i = 0; i < 9; i++) {
            int slot = (selected + i) % 9;
            if (items.get(slot).isEmpty()) {
                return slot;
            }
        }
        return selected;
    }

    /** Puts the stack into matching stacks, then into the first free main slot; what is left stays in it. */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            ItemStack held = items.get(i);
            if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack)) {
                int moved = Math.min(stack.getCount(), getMaxStackSize(held) - held.getCount());
                if (moved > 0) {
                    held.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.copyAndClear());
            }
        }
        return stack.isEmpty();
    }

    /** Ticks every stack on the server: the hands and armour with their slot, the rest with none. */
    public void tick() {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (!stack.isEmpty()) {
                stack.getItem().inventoryTick(stack, level, player, slotOf(i));
            }
        }
    }

    private EquipmentSlot slotOf(int index) {
        if (index == selected) {
            return EquipmentSlot.MAINHAND;
        }
        return switch (index) {
            case 36 -> EquipmentSlot.FEET;
            case 37 -> EquipmentSlot.LEGS;
            case 38 -> EquipmentSlot.CHEST;
            case 39 -> EquipmentSlot.HEAD;
            case SLOT_OFFHAND -> EquipmentSlot.OFFHAND;
            default -> null;
        };
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        return ContainerHelper.removeItem(items, slot, amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(items, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }

    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clearContent() {
        items.clear();
    }
}
