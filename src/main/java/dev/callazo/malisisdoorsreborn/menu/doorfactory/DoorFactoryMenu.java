/*
 * Runs the menu for a door factory block: five factory slots followed by the 36 player inventory
 * slots, with the material slots shown or hidden according to the factory mode. The buffer
 * constructor reads a block position and then encoded settings. The block-entity constructor takes
 * the entity's saved settings. When no factory block entity is found, the menu falls back to a
 * fresh container with no level access. Action packets pass through handleFactoryAction, which
 * either saves the settings or builds a door into the output slot from the current inputs and
 * consumes one of each input.
 */
package dev.callazo.malisisdoorsreborn.menu.doorfactory;

import dev.callazo.malisisdoorsreborn.blockentity.doorfactory.DoorFactoryBlockEntity;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryAppearance;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryConversions;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMaterialProfile;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMode;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;
import dev.callazo.malisisdoorsreborn.item.DoorFactoryDoorItem;
import dev.callazo.malisisdoorsreborn.network.ServerboundDoorFactoryActionPacket;
import dev.callazo.malisisdoorsreborn.registry.MdrBlocks;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;
import dev.callazo.malisisdoorsreborn.registry.MdrMenus;

import java.util.Optional;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DoorFactoryMenu extends AbstractContainerMenu
{
    /**
     * These indexes serve as both container indexes and menu slot indexes, because addFactorySlots
     * runs first; quickMoveStack relies on player slots starting at FACTORY_SLOT_COUNT.
     */
    public static final int FRAME_SLOT = 0;
    public static final int TOP_MATERIAL_SLOT = 1;
    public static final int BOTTOM_MATERIAL_SLOT = 2;
    public static final int DOOR_EDIT_SLOT = 3;
    public static final int OUTPUT_SLOT = 4;
    public static final int FACTORY_SLOT_COUNT = 5;
    /**
     * Screen pixel positions. The top material slot and the door edit slot share 168,64;
     * updateActiveFactorySlots keeps only one of them active per mode.
     */
    public static final int FRAME_SLOT_X = 168;
    public static final int FRAME_SLOT_Y = 38;
    public static final int TOP_MATERIAL_SLOT_X = 168;
    public static final int TOP_MATERIAL_SLOT_Y = 64;
    public static final int BOTTOM_MATERIAL_SLOT_X = 168;
    public static final int BOTTOM_MATERIAL_SLOT_Y = 90;
    public static final int DOOR_EDIT_SLOT_X = 168;
    public static final int DOOR_EDIT_SLOT_Y = 64;
    public static final int OUTPUT_SLOT_X = 147;
    public static final int OUTPUT_SLOT_Y = 139;
    /**
     * The 3x9 main grid starts here with 18-pixel spacing; the hotbar sits on its own row at
     * HOTBAR_Y.
     */
    public static final int PLAYER_INVENTORY_X = 38;
    public static final int PLAYER_INVENTORY_Y = 173;
    public static final int HOTBAR_Y = 231;

    private final Container factoryInventory;
    private final ContainerLevelAccess access;
    /**
     * initialSettings stays fixed from opening, while currentSettings is replaced by every action
     * packet and drives slot activation and shift-click routing.
     */
    private final DoorFactorySettings initialSettings;
    private DoorFactorySettings currentSettings;

    public DoorFactoryMenu(int containerId, Inventory playerInventory, FriendlyByteBuf buf)
    {
        // The block position must be read before the settings, since the writer puts them in that
        // order; a position without a factory block entity yields null here.
        this(containerId, playerInventory, blockEntityFromBuffer(playerInventory, buf), DoorFactorySettings.decode(buf));
    }

    public DoorFactoryMenu(int containerId, Inventory playerInventory, DoorFactoryBlockEntity blockEntity)
    {
        // A null block entity opens the menu with default settings.
        this(containerId, playerInventory, blockEntity, blockEntity == null ? DoorFactorySettings.defaults() : blockEntity.settings());
    }

    private DoorFactoryMenu(int containerId, Inventory playerInventory, @Nullable DoorFactoryBlockEntity blockEntity, DoorFactorySettings initialSettings)
    {
        // Without a block entity, a new SimpleContainer of FACTORY_SLOT_COUNT slots is used;
        // without a block entity or level, access is NULL.
        this(containerId, playerInventory,
            blockEntity == null ? new SimpleContainer(FACTORY_SLOT_COUNT) : blockEntity,
            blockEntity != null && blockEntity.getLevel() != null ?
                ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos()) :
                ContainerLevelAccess.NULL,
            initialSettings);
    }

    private DoorFactoryMenu(int containerId, Inventory playerInventory, Container factoryInventory, ContainerLevelAccess access, DoorFactorySettings initialSettings)
    {
        super(MdrMenus.DOOR_FACTORY.get(), containerId);
        this.factoryInventory = factoryInventory;
        this.access = access;
        // Null settings (for example, when decoding yields none) fall back to defaults, so
        // currentSettings is never null afterwards.
        this.initialSettings = initialSettings == null ? DoorFactorySettings.defaults() : initialSettings;
        this.currentSettings = this.initialSettings;
        factoryInventory.startOpen(playerInventory.player);

        addFactorySlots();
        addPlayerInventorySlots(playerInventory);
        // addFactorySlots deactivates every material slot, and this call then re-enables only the
        // set that matches the current mode.
        updateActiveFactorySlots();
    }

    public DoorFactorySettings initialSettings()
    {
        return initialSettings;
    }

    private static @Nullable DoorFactoryBlockEntity blockEntityFromBuffer(Inventory playerInventory, FriendlyByteBuf buf)
    {
        Level level = playerInventory.player.level();
        BlockEntity blockEntity = level.getBlockEntity(buf.readBlockPos());
        return blockEntity instanceof DoorFactoryBlockEntity doorFactory ? doorFactory : null;
    }

    private void addFactorySlots()
    {
        addSlot(new MaterialSlot(factoryInventory, FRAME_SLOT, FRAME_SLOT_X, FRAME_SLOT_Y, true));
        addSlot(new MaterialSlot(factoryInventory, TOP_MATERIAL_SLOT, TOP_MATERIAL_SLOT_X, TOP_MATERIAL_SLOT_Y, false));
        addSlot(new MaterialSlot(factoryInventory, BOTTOM_MATERIAL_SLOT, BOTTOM_MATERIAL_SLOT_X, BOTTOM_MATERIAL_SLOT_Y, false));
        addSlot(new ModifyDoorSlot(factoryInventory, DOOR_EDIT_SLOT, DOOR_EDIT_SLOT_X, DOOR_EDIT_SLOT_Y));
        addSlot(new OutputSlot(factoryInventory, OUTPUT_SLOT, OUTPUT_SLOT_X, OUTPUT_SLOT_Y));
        setMaterialSlotsActive(false);
    }

    public void setMaterialSlotsActive(boolean active)
    {
        setCreateMaterialSlotsActive(active);
        setModifyMaterialSlotActive(active);
    }

    public void setCreateMaterialSlotsActive(boolean active)
    {
        setSlotActive(FRAME_SLOT, active);
        setSlotActive(TOP_MATERIAL_SLOT, active);
        setSlotActive(BOTTOM_MATERIAL_SLOT, active);
    }

    public void setModifyMaterialSlotActive(boolean active)
    {
        setSlotActive(DOOR_EDIT_SLOT, active);
    }

    private void setSlotActive(int slotIndex, boolean active)
    {
        // Indexes out of range are ignored, and only ToggleableSlot instances change, so the
        // output and player slots are never toggled.
        if (slotIndex < 0 || slotIndex >= slots.size())
            return;

        if (slots.get(slotIndex) instanceof ToggleableSlot slot)
            slot.setActive(active);
    }

    private void addPlayerInventorySlots(Inventory playerInventory)
    {
        for (int row = 0; row < 3; row++)
        {
            for (int column = 0; column < 9; column++)
            {
                // Main inventory indexes run from 9 to 35; for example, row 1, column 2 gives
                // index 20 drawn at 74,191.
                addSlot(new Slot(playerInventory,
                    column + row * 9 + 9,
                    PLAYER_INVENTORY_X + column * 18,
                    PLAYER_INVENTORY_Y + row * 18));
            }
        }

        for (int column = 0; column < 9; column++)
        {
            addSlot(new Slot(playerInventory, column, PLAYER_INVENTORY_X + column * 18, HOTBAR_Y));
        }
    }

    @NotNull
    @Override
    public ItemStack quickMoveStack(@NotNull Player player, int slotIndex)
    {
        // On shift-click, returning EMPTY tells the caller that nothing more can move; returning
        // the copy reports what was moved.
        Slot slot = slots.get(slotIndex);
        if (!slot.hasItem())
            return ItemStack.EMPTY;

        ItemStack currentStack = slot.getItem();
        ItemStack movedStack = currentStack.copy();

        if (slotIndex < FACTORY_SLOT_COUNT)
        {
            // Factory items go to slots 5 to the end, searched in reverse so the hotbar, added
            // last, is tried first.
            if (!moveItemStackTo(currentStack, FACTORY_SLOT_COUNT, slots.size(), true))
                return ItemStack.EMPTY;
        }
        else if (currentSettings.mode() == DoorFactoryMode.EDIT)
        {
            // In EDIT mode, the range 3 to 4 covers only the door edit slot; otherwise, 0 to 3
            // covers the frame, top and bottom slots, with each slot's mayPlace filtering items.
            if (!moveItemStackTo(currentStack, DOOR_EDIT_SLOT, OUTPUT_SLOT, false))
                return ItemStack.EMPTY;
        }
        else if (!moveItemStackTo(currentStack, FRAME_SLOT, DOOR_EDIT_SLOT, false))
        {
            return ItemStack.EMPTY;
        }

        // A fully moved stack is cleared from the source slot, and a partly moved one is marked
        // changed.
        if (currentStack.isEmpty())
            slot.set(ItemStack.EMPTY);
        else
            slot.setChanged();

        return movedStack;
    }

    private void updateActiveFactorySlots()
    {
        boolean modifyMode = currentSettings.mode() == DoorFactoryMode.EDIT;
        setCreateMaterialSlotsActive(!modifyMode);
        setModifyMaterialSlotActive(modifyMode);
    }

    /**
     * Ignores the packet once the player can no longer use the block, and otherwise adopts the
     * sent settings before deciding between saving and crafting.
     */
    public void handleFactoryAction(Player player, ServerboundDoorFactoryActionPacket.Action action, DoorFactorySettings settings)
    {
        if (!stillValid(player))
            return;

        currentSettings = settings;
        updateActiveFactorySlots();

        // SAVE_SETTINGS only persists the settings (when backed by a block entity) and never
        // crafts.
        if (action == ServerboundDoorFactoryActionPacket.Action.SAVE_SETTINGS)
        {
            if (factoryInventory instanceof DoorFactoryBlockEntity doorFactory)
                doorFactory.setSettings(settings);
            return;
        }

        // Crafting is refused while the output slot holds anything, so an untaken door is never
        // overwritten.
        if (!factoryInventory.getItem(OUTPUT_SLOT).isEmpty())
            return;

        // The sent settings are saved even if a later check aborts the craft.
        if (factoryInventory instanceof DoorFactoryBlockEntity doorFactory)
            doorFactory.setSettings(settings);

        // Null when the registered item is not a DoorFactoryDoorItem, in which case nothing is
        // crafted or consumed.
        DoorFactoryDoorItem factoryDoorItem = factoryDoorItemFor(settings);
        if (factoryDoorItem == null)
            return;

        DoorFactorySettings outputSettings;
        if (settings.mode() == DoorFactoryMode.EDIT)
        {
            ItemStack inputStack = factoryInventory.getItem(DOOR_EDIT_SLOT);
            Optional<DoorFactorySettings> sourceSettings = DoorFactoryConversions.settingsFromModifyInput(inputStack);
            if (sourceSettings.isEmpty())
                return;

            // Keeps the player's sent settings but takes the appearance and material profile from
            // the door being edited.
            outputSettings = settings
                .withAppearance(sourceSettings.get().appearance())
                .withMaterialProfile(sourceSettings.get().materialProfile());
        }
        else
        {
            Optional<DoorFactoryMaterialProfile> materialProfile = DoorFactoryMaterialProfile.fromStacks(
                factoryInventory.getItem(FRAME_SLOT),
                factoryInventory.getItem(TOP_MATERIAL_SLOT),
                factoryInventory.getItem(BOTTOM_MATERIAL_SLOT));
            // The early return happens before any input is consumed, so invalid materials cost
            // nothing.
            if (materialProfile.isEmpty())
                return;

            outputSettings = settings
                .withAppearance(DoorFactoryAppearance.CUSTOM)
                .withMaterialProfile(materialProfile.get());
        }

        // Replaces the settings saved just above with the ones actually written into the output
        // door.
        if (factoryInventory instanceof DoorFactoryBlockEntity doorFactory)
            doorFactory.setSettings(outputSettings);

        ItemStack outputStack = DoorFactoryDoorItem.create(factoryDoorItem, outputSettings);
        factoryInventory.setItem(OUTPUT_SLOT, outputStack);

        // Inputs are consumed only after the output is placed; for example, a frame stack of 3
        // becomes 2.
        if (settings.mode() == DoorFactoryMode.EDIT)
        {
            ItemStack inputStack = factoryInventory.getItem(DOOR_EDIT_SLOT);
            inputStack.shrink(1);
            // shrink mutates the stack in place; a stack reduced to zero is replaced with EMPTY in
            // the container.
            if (inputStack.isEmpty())
                factoryInventory.setItem(DOOR_EDIT_SLOT, ItemStack.EMPTY);
        }
        else
        {
            consumeCreateMaterial(FRAME_SLOT);
            consumeCreateMaterial(TOP_MATERIAL_SLOT);
            consumeCreateMaterial(BOTTOM_MATERIAL_SLOT);
        }

        // Pushes the slot changes to the player's client.
        broadcastChanges();
    }

    private void consumeCreateMaterial(int slot)
    {
        ItemStack stack = factoryInventory.getItem(slot);
        stack.shrink(1);
        if (stack.isEmpty())
            factoryInventory.setItem(slot, ItemStack.EMPTY);
    }

    private static @Nullable DoorFactoryDoorItem factoryDoorItemFor(DoorFactorySettings settings)
    {
        // Movements that use rotating output get the rotating door item, and all others get the
        // plain custom door item.
        if (settings.movement().usesRotatingOutput())
            return MdrItems.CUSTOM_ROTATING_DOOR.get() instanceof DoorFactoryDoorItem item ? item : null;

        return MdrItems.CUSTOM_DOOR.get() instanceof DoorFactoryDoorItem item ? item : null;
    }

    @Override
    public boolean stillValid(@NotNull Player player)
    {
        // With NULL access, the vanilla helper evaluates to true, so a menu without a block entity
        // stays valid.
        return stillValid(access, player, MdrBlocks.DOOR_FACTORY.get());
    }

    @Override
    public void removed(@NotNull Player player)
    {
        super.removed(player);
        // Pairs with startOpen in the constructor.
        factoryInventory.stopOpen(player);
    }

    private static class MaterialSlot extends ToggleableSlot
    {
        /**
         * True selects the frame-material test, and false selects the panel-material test.
         */
        private final boolean frame;

        private MaterialSlot(Container container, int slot, int x, int y, boolean frame)
        {
            super(container, slot, x, y);
            this.frame = frame;
        }

        @Override
        public boolean mayPlace(@NotNull ItemStack stack)
        {
            return frame
                ? DoorFactoryMaterialProfile.canUseAsFrameMaterial(stack)
                : DoorFactoryMaterialProfile.canUseAsPanelMaterial(stack);
        }
    }

    private static class ToggleableSlot extends Slot
    {
        /**
         * Starts active, but addFactorySlots turns every toggleable slot off right after creation.
         */
        private boolean active = true;

        private ToggleableSlot(Container container, int slot, int x, int y)
        {
            super(container, slot, x, y);
        }

        private void setActive(boolean active)
        {
            this.active = active;
        }

        @Override
        public boolean isActive()
        {
            // The vanilla screen neither draws nor lets players click a slot that reports
            // inactive.
            return active;
        }
    }

    private static class ModifyDoorSlot extends ToggleableSlot
    {
        private ModifyDoorSlot(Container container, int slot, int x, int y)
        {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(@NotNull ItemStack stack)
        {
            // Only items that DoorFactoryConversions accepts for modification can be placed here.
            return DoorFactoryConversions.canModify(stack);
        }
    }

    private static class OutputSlot extends Slot
    {
        private OutputSlot(Container container, int slot, int x, int y)
        {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(@NotNull ItemStack stack)
        {
            // Players can only take the crafted door out; handleFactoryAction is the only code
            // here that fills this slot.
            return false;
        }
    }
}
