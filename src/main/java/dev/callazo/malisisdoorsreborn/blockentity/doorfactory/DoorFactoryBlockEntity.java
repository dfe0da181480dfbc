/*
 * Holds a door factory's five-slot inventory and its door settings, serves both to a
 * DoorFactoryMenu, and persists them. Choice settings are kept as serialized name strings and
 * turned back into values through byName when settings() builds a DoorFactorySettings snapshot.
 * setSettings writes a whole snapshot back, and the single-field setters change one value each.
 * saveAdditional and loadAdditional use the same keys, and the update-tag methods reuse them to
 * sync the client. Every mutator calls setChanged so the level saves the change.
 */
package dev.callazo.malisisdoorsreborn.blockentity.doorfactory;

import dev.callazo.malisisdoorsreborn.common.MdrRedstoneBehaviour;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryAppearance;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMaterialProfile;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMode;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMovement;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySound;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryUiTab;
import dev.callazo.malisisdoorsreborn.menu.doorfactory.DoorFactoryMenu;
import dev.callazo.malisisdoorsreborn.registry.MdrBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DoorFactoryBlockEntity extends BlockEntity implements Container, MenuProvider {
    /**
     * The item list is created at this fixed size and never grows, so valid slot indexes are 0 to
     * 4; any other index makes items.get or items.set throw.
     */
    private static final int SLOT_COUNT = 5;
    private static final Component TITLE = Component.translatable("block.malisisdoorsreborn.door_factory");

    private final NonNullList<ItemStack> items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
    private DoorFactoryMode mode = DoorFactoryMode.CREATE;
    /**
     * These fields hold names rather than values; settings() and loadAdditional both pass them
     * through byName.
     */
    private String movementId = DoorFactoryMovement.ROTATING.getSerializedName();
    private String soundId = DoorFactorySound.WOOD.getSerializedName();
    private String appearanceId = DoorFactoryAppearance.CUSTOM.getSerializedName();
    private DoorFactoryMaterialProfile materialProfile = DoorFactoryMaterialProfile.defaults();
    /**
     * An empty string means no external appearance. saveAdditional omits the key when it is blank,
     * and loading falls back to "".
     */
    private String externalAppearanceId = "";
    /**
     * Opening time is in ticks; 6 matches the default used by loadAdditional.
     */
    private int openingTime = 6;
    private int autoCloseTime = 0;
    private MdrRedstoneBehaviour redstoneBehaviour = MdrRedstoneBehaviour.STANDARD;
    private boolean doubleDoor = true;
    private boolean proximityDetection = false;
    private String code = "";
    private String uiTabId = DoorFactoryUiTab.PROPERTIES.getSerializedName();

    public DoorFactoryBlockEntity(BlockPos pos, BlockState state) {
        super(MdrBlockEntities.DOOR_FACTORY.get(), pos, state);
    }

    @Override
    public @NotNull Component getDisplayName() {
        return TITLE;
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, @NotNull Inventory playerInventory, @NotNull Player player) {
        // The menu receives this entity as its container, so slot edits made in the menu land
        // directly in items.
        return new DoorFactoryMenu(containerId, playerInventory, this);
    }

    public DoorFactorySettings settings() {
        // Builds a new snapshot on each call; changes to it do not reach this entity until passed
        // to setSettings.
        return new DoorFactorySettings(
                mode,
                DoorFactoryMovement.byName(movementId),
                DoorFactorySound.byName(soundId),
                redstoneBehaviour,
                openingTime,
                autoCloseTime,
                doubleDoor,
                proximityDetection,
                code,
                DoorFactoryAppearance.byName(appearanceId),
                materialProfile,
                DoorFactoryUiTab.byName(uiTabId),
                externalAppearanceId
        );
    }

    public void setSettings(DoorFactorySettings settings) {
        // A null argument resets every field to the defaults rather than keeping the old values.
        DoorFactorySettings safeSettings = settings == null ? DoorFactorySettings.defaults() : settings;
        this.mode = safeSettings.mode();
        this.movementId = safeSettings.movement().getSerializedName();
        this.soundId = safeSettings.sound().getSerializedName();
        this.redstoneBehaviour = safeSettings.redstoneBehaviour();
        this.appearanceId = safeSettings.appearance().getSerializedName();
        this.materialProfile = safeSettings.materialProfile();
        this.externalAppearanceId = safeSettings.externalAppearanceId();
        this.uiTabId = safeSettings.uiTab().getSerializedName();
        // Unlike setOpeningTime, this path does not clamp; the snapshot's tick values are stored
        // as given.
        this.openingTime = safeSettings.openingTimeTicks();
        this.autoCloseTime = safeSettings.autoCloseTimeTicks();
        this.doubleDoor = safeSettings.doubleDoor();
        this.proximityDetection = safeSettings.proximityDetection();
        this.code = safeSettings.keycode();
        setChanged();
    }

    public int openingTime() {
        return openingTime;
    }

    public void setOpeningTime(int openingTime) {
        // Negative input is stored as 0; for example, -3 becomes 0.
        this.openingTime = Math.max(0, openingTime);
        setChanged();
    }

    public MdrRedstoneBehaviour redstoneBehaviour() {
        return redstoneBehaviour;
    }

    public void setRedstoneBehaviour(MdrRedstoneBehaviour redstoneBehaviour) {
        // Null becomes STANDARD, so saveAdditional always has a value to call name() on.
        this.redstoneBehaviour = redstoneBehaviour == null ? MdrRedstoneBehaviour.STANDARD : redstoneBehaviour;
        setChanged();
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        // The container counts as empty only when every slot is empty.
        for (ItemStack stack : items) {
            if (!stack.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public @NotNull ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public @NotNull ItemStack removeItem(int slot, int amount) {
        // ContainerHelper splits off up to amount from the slot; setChanged runs only if something
        // was actually removed.
        ItemStack stack = ContainerHelper.removeItem(items, slot, amount);
        if (!stack.isEmpty()) {
            setChanged();
        }
        return stack;
    }

    @Override
    public @NotNull ItemStack removeItemNoUpdate(int slot) {
        // Takes the whole stack without calling setChanged.
        return ContainerHelper.takeItem(items, slot);
    }

    @Override
    public void setItem(int slot, @NotNull ItemStack stack) {
        // The stack is stored first and then trimmed in place, so a count above getMaxStackSize is
        // cut down to that limit on the stored object itself.
        items.set(slot, stack);
        if (stack.getCount() > getMaxStackSize()) {
            stack.setCount(getMaxStackSize());
        }
        setChanged();
    }

    @Override
    public boolean stillValid(@NotNull Player player) {
        // Returns false once this entity is no longer the one at its position, for example after
        // the block is broken or replaced.
        if (level == null || level.getBlockEntity(worldPosition) != this) {
            return false;
        }
        // Compares the squared distance to the block's centre; 64.0 means a reach of 8 blocks.
        return player.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5) <= 64.0;
    }

    @Override
    public void clearContent() {
        items.clear();
        setChanged();
    }

    @Override
    protected void loadAdditional(@NotNull ValueInput input) {
        super.loadAdditional(input);
        // Clearing first leaves slots missing from the saved data empty instead of keeping stale
        // stacks.
        items.clear();
        ContainerHelper.loadAllItems(input, items);
        // Stored names go through byName, and the result is serialized again, so the fields hold
        // whatever byName resolves.
        mode = DoorFactoryMode.byName(input.getStringOr("mode", DoorFactoryMode.CREATE.getSerializedName()));
        movementId = DoorFactoryMovement.byName(input.getStringOr("movementId", DoorFactoryMovement.ROTATING.getSerializedName())).getSerializedName();
        soundId = DoorFactorySound.byName(input.getStringOr("soundId", DoorFactorySound.WOOD.getSerializedName())).getSerializedName();
        // Opening time is read unclamped, while auto-close time on the next line is raised to at
        // least 0.
        openingTime = input.getIntOr("openingTime", 6);
        autoCloseTime = Math.max(0, input.getIntOr("autoCloseTime", 0));
        // Uses the enum constant name rather than a serialized name, matching how saveAdditional
        // writes it.
        redstoneBehaviour = readRedstoneBehaviour(input.getStringOr("redstoneBehaviour", MdrRedstoneBehaviour.STANDARD.name()));
        doubleDoor = input.getBooleanOr("doubleDoor", true);
        proximityDetection = input.getBooleanOr("proximityDetection", false);
        code = input.getStringOr("code", "");
        appearanceId = DoorFactoryAppearance.byName(input.getStringOr("appearanceId", DoorFactoryAppearance.CUSTOM.getSerializedName())).getSerializedName();
        // Material settings sit in a nested "Materials" child, the same one saveAdditional writes
        // to.
        materialProfile = DoorFactoryMaterialProfile.load(input.childOrEmpty("Materials"));
        externalAppearanceId = input.getStringOr("externalAppearanceId", "");
        uiTabId = DoorFactoryUiTab.byName(input.getStringOr("uiTabId", DoorFactoryUiTab.PROPERTIES.getSerializedName())).getSerializedName();
    }

    @Override
    protected void saveAdditional(@NotNull ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
        output.putString("mode", mode.getSerializedName());
        output.putString("movementId", movementId);
        output.putString("soundId", soundId);
        output.putInt("openingTime", openingTime);
        output.putInt("autoCloseTime", autoCloseTime);
        output.putString("redstoneBehaviour", redstoneBehaviour.name());
        output.putBoolean("doubleDoor", doubleDoor);
        output.putBoolean("proximityDetection", proximityDetection);
        output.putString("code", code);
        output.putString("appearanceId", appearanceId);
        materialProfile.save(output.child("Materials"));
        // A blank id is not written, and loading then yields "".
        if (!externalAppearanceId.isBlank()) {
            output.putString("externalAppearanceId", externalAppearanceId);
        }
        output.putString("uiTabId", uiTabId);
    }

    @Override
    public @NotNull CompoundTag getUpdateTag(@NotNull HolderLookup.Provider registries) {
        // The update tag carries the full saved data, items included, so the client receives every
        // setting.
        return saveWithoutMetadata(registries);
    }

    public void handleUpdateTag(@NotNull ValueInput input) {
        // The client replaces its whole state through loadAdditional, inventory included.
        loadAdditional(input);
    }

    private static MdrRedstoneBehaviour readRedstoneBehaviour(String name) {
        // Null, blank and unrecognised names all map to STANDARD; for example, "FOO" makes valueOf
        // throw, and the catch returns STANDARD.
        if (name == null || name.isBlank()) {
            return MdrRedstoneBehaviour.STANDARD;
        }
        try {
            return MdrRedstoneBehaviour.valueOf(name);
        } catch (IllegalArgumentException ignored) {
            return MdrRedstoneBehaviour.STANDARD;
        }
    }
}
