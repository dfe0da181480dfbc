// Stand-in for Minecraft's Player, written for this mod: inventory, sneaking, creative, messages, stats.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stat;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    /** The open menu, or null while none is open. */
    public AbstractContainerMenu containerMenu;
    private final List<Component> messages = new ArrayList<>();
    private final Map<Stat<?>, Integer> stats = new HashMap<>();

    protected Player(Level level, String name) {
        super(level);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean isCreative() {
        return abilities.instabuild;
    }

    /** Whether breaking the block drops it: blocks that need a tool drop only for the right one. */
    public boolean hasCorrectToolForDrops(BlockState state) {
        return !state.requiresCorrectToolForDrops() || getMainHandItem().isCorrectToolForDrops(state);
    }

    /** Each game tick: the inventory's stacks tick. */
    @Override
    public void tick() {
        inventory.tick();
    }

    public boolean hasInfiniteMaterials() {
        return isCreative();
    }

    /** Sneaking: a click on a block skips the block's own use while a hand holds something. */
    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelectedItem();
            case OFFHAND -> inventory.getItem(Inventory.SLOT_OFFHAND);
            default -> super.getItemBySlot(slot);
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.setItem(inventory.getSelectedSlot(), stack);
            case OFFHAND -> inventory.setItem(Inventory.SLOT_OFFHAND, stack);
            default -> super.setItemSlot(slot, stack);
        }
    }

    /** The message above the hotbar; recorded so a run can print it. */
    public void sendOverlayMessage(Component message) {
        displayClientMessage(message, true);
    }

    public void displayClientMessage(Component message, boolean overlay) {
        messages.add(message);
    }

    /** The messages shown to this player since the last call, in order. */
    public List<Component> takeMessages() {
        List<Component> out = List.copyOf(messages);
        messages.clear();
        return out;
    }

    public void awardStat(Stat<?> stat) {
        stats.merge(stat, 1, Integer::sum);
    }

    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        return OptionalInt.empty();
    }

    /** Closes the open menu, as pressing escape does. */
    public void closeContainer() {
        if (containerMenu != null) {
            containerMenu.removed(this);
            containerMenu = null;
        }
    }
}
