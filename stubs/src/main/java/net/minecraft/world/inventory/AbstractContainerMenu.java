// Stand-in for Minecraft's AbstractContainerMenu, written for this mod: slots, clicks, shift-click moves, sync.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public abstract class AbstractContainerMenu {
    private final MenuType<?> menuType;
    public final int containerId;
    public final NonNullList<Slot> slots = NonNullList.create();
    private ItemStack carried = ItemStack.EMPTY;
    /** The same menu on the client, which broadcastChanges keeps up to date (set when a server player opens it). */
    public AbstractContainerMenu remoteMenu;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    /** Moves the stack of the slot somewhere else (a shift-click); returns what was moved, or empty to stop. */
    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /** Whether the block is still at the menu's position and the player within reach of it. */
    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block)
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0, true);
    }

    /** Copies every changed slot to the client's menu. */
    public void broadcastChanges() {
        if (remoteMenu == null) {
            return;
        }
        for (int i = 0; i < slots.size() && i < remoteMenu.slots.size(); i++) {
            ItemStack stack = slots.get(i).getItem();
            if (!ItemStack.matches(stack, remoteMenu.slots.get(i).getItem())) {
                remoteMenu.slots.get(i).set(stack.copy());
            }
        }
    }

    /** The menu was closed: the carried stack goes back to the player. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            player.getInventory().add(carried);
            carried = ItemStack.EMPTY;
        }
    }

    /**
     * A click on a slot: PICKUP (button 0 all, 1 half or one) takes, places, adds or swaps with the carried
     * stack; QUICK_MOVE shift-clicks. Other click types change nothing here.
     */
    public void clicked(int slotIndex, int button, ClickType clickType, Player player) {
        if (slotIndex < 0 || slotIndex >= slots.size() || !slots.get(slotIndex).isActive()) {
            return;
        }
        Slot slot = slots.get(slotIndex);
        if (clickType == ClickType.QUICK_MOVE) {
            if (!slot.mayPickup(player)) {
                return;
            }
            ItemStack moved = quickMoveStack(player, slotIndex);
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                moved = quickMoveStack(player, slotIndex);
            }
        } else if (clickType == ClickType.PICKUP) {
            ItemStack inSlot = slot.getItem();
            if (inSlot.isEmpty()) {
                if (!carried.isEmpty() && slot.mayPlace(carried)) {
                    int count = button == 0 ? carried.getCount() : 1;
                    slot.set(carried.split(Math.min(count, slot.getMaxStackSize(carried))));
                }
            } else if (slot.mayPickup(player)) {
                if (carried.isEmpty()) {
                    ItemStack taken = slot.remove(button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2);
                    carried = taken;
                    slot.onTake(player, taken);
                } else if (slot.mayPlace(carried)) {
                    if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                        int count = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(inSlot) - inSlot.getCount());
                        if (count > 0) {
                            inSlot.grow(count);
                            carried.shrink(count);
                        }
                    } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                        ItemStack swapped = inSlot;
                        slot.set(carried);
                        carried = swapped;
                    }
                } else if (ItemStack.isSameItemSameComponents(inSlot, carried)
                        && carried.getCount() + inSlot.getCount() <= carried.getMaxStackSize()) {
                    ItemStack taken = slot.remove(inSlot.getCount());
                    carried.grow(taken.getCount());
                    slot.onTake(player, taken);
                }
            }
            slot.setChanged();
        }
    }

    /**
     * Moves the stack into the slots start (inclusive) to end (exclusive), backwards when reverse: first onto
     * matching stacks, then into the first empty slot that accepts it. Returns whether anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack target = slot.getItem();
                if (!target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target)) {
                    int room = slot.getMaxStackSize(target) - target.getCount();
                    int count = Math.min(room, stack.getCount());
                    if (count > 0) {
                        target.grow(count);
                        stack.shrink(count);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        if (!stack.isEmpty()) {
            for (int i = reverse ? end - 1 : start; reverse ? i >= start : i < end; i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    slot.set(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }
}
