package dev.callazo.malisisdoorsreborn.hbm.item;

import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;
import dev.callazo.malisisdoorsreborn.item.BunkerDoorBlockItem;
import dev.callazo.malisisdoorsreborn.item.HiTechDoorBlockItem;
import dev.callazo.malisisdoorsreborn.item.TooltipBlockItem;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shared base of the HBM door items. The skin index, redstone mode and access settings live in the
 * stack's custom data under the same keys as the hi-tech door item; default values are stored by
 * leaving the key out. Each door item names its own skins and exposes the static skin helpers its
 * block calls, passing its skin count and skin names down to the helpers here; the helpers that
 * need no skin count are the static members here, which the blocks call through the door's item.
 */
public abstract class HbmDoorBlockItem extends TooltipBlockItem {

    private static final String SKIN_PREVIEW_CYCLE_TAG = "SkinPreviewCycle";

    /**
     * One translation key per skin; the length of this array is the door's skin count.
     */
    private final String[] skinTranslationKeys;

    protected HbmDoorBlockItem(
            Supplier<? extends Block> block,
            Item.Properties properties,
            String tooltipKey,
            String[] skinTranslationKeys) {
        super(block, properties, tooltipKey);
        this.skinTranslationKeys = skinTranslationKeys;
    }

    /**
     * Builds one translation key per skin name, e.g. "tooltip.malisisdoorsreborn.hbm_fire_door.skin.black".
     */
    protected static String[] skinKeys(String doorId, String... skinNames) {
        String[] keys = new String[skinNames.length];
        for (int i = 0; i < skinNames.length; i++) {
            keys[i] = "tooltip.malisisdoorsreborn." + doorId + ".skin." + skinNames[i];
        }
        return keys;
    }

    protected static Component nameOfSkin(String[] skinTranslationKeys, int skinIndex) {
        return Component.translatable(skinTranslationKeys[Math.floorMod(skinIndex, skinTranslationKeys.length)]);
    }

    protected static int readSkinIndex(@NotNull ItemStack stack, int skinCount) {
        CompoundTag tag = tagCopy(stack);
        // floorMod wraps stored values into range, e.g. -1 becomes skinCount - 1.
        if (tag != null && tag.contains(HiTechDoorBlockItem.SKIN_TAG))
            return Math.floorMod(tag.getIntOr(HiTechDoorBlockItem.SKIN_TAG, 0), skinCount);
        return 0;
    }

    /**
     * A preview stack cycles one skin per second from the wall clock; any other stack shows its
     * stored skin.
     */
    protected static int readSkinIndexForRender(@NotNull ItemStack stack, int skinCount) {
        CompoundTag tag = tagCopy(stack);
        if (tag != null && tag.getBooleanOr(SKIN_PREVIEW_CYCLE_TAG, false)) {
            return (int) ((System.currentTimeMillis() / 1000L) % skinCount);
        }
        return readSkinIndex(stack, skinCount);
    }

    /**
     * Creates a stack flagged to cycle through skins when rendered, under the hi-tech door item's
     * flag. The flag is cleared on its first inventory tick.
     */
    public static ItemStack stackWithSkinPreviewCycle(@NotNull Item item) {
        return HiTechDoorBlockItem.stackWithSkinPreviewCycle(item);
    }

    @NotNull
    public static DoorRedstoneMode redstoneModeFromStack(@NotNull ItemStack stack) {
        return HiTechDoorBlockItem.redstoneModeFromStack(stack);
    }

    @NotNull
    public static DoorAccessLevel accessLevelFromStack(@NotNull ItemStack stack) {
        return DoorAccessHelper.accessLevelFromStack(stack);
    }

    /**
     * The stack a broken or picked door gives back: the skin wrapped into range, the redstone mode,
     * and the access level with its card-level mode.
     */
    protected static ItemStack settingsStack(
            @NotNull Item item,
            int skinCount,
            int skinIndex,
            @NotNull DoorRedstoneMode redstoneMode,
            @NotNull DoorAccessLevel accessLevel,
            @NotNull AccessCardReaderCardLevelMode cardLevelMode) {
        ItemStack stack = new ItemStack(item);
        CompoundTag tag = tagCopyOrCreate(stack);
        int normalisedSkin = Math.floorMod(skinIndex, skinCount);
        if (normalisedSkin != 0) tag.putInt(HiTechDoorBlockItem.SKIN_TAG, normalisedSkin);
        if (redstoneMode != DoorRedstoneMode.DEFAULT)
            tag.putInt(HiTechDoorBlockItem.REDSTONE_MODE_TAG, redstoneMode.ordinal());
        writeTag(stack, tag);
        DoorAccessHelper.setAccessSettings(stack, accessLevel, cardLevelMode);
        return stack;
    }

    private static void clearSkinPreviewCycle(@NotNull ItemStack stack) {
        CompoundTag tag = tagCopy(stack);
        if (tag == null || !tag.contains(SKIN_PREVIEW_CYCLE_TAG)) return;
        tag.remove(SKIN_PREVIEW_CYCLE_TAG);
        writeTag(stack, tag);
    }

    private static CompoundTag tagCopy(@NotNull ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? null : data.copyTag();
    }

    private static CompoundTag tagCopyOrCreate(@NotNull ItemStack stack) {
        CompoundTag tag = tagCopy(stack);
        return tag == null ? new CompoundTag() : tag;
    }

    private static void writeTag(@NotNull ItemStack stack, @NotNull CompoundTag tag) {
        // An empty tag removes the component entirely instead of leaving empty custom data behind.
        if (tag.isEmpty()) stack.remove(DataComponents.CUSTOM_DATA);
        else stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    @Override
    public void inventoryTick(
            @NotNull ItemStack stack,
            @NotNull ServerLevel level,
            @NotNull Entity entity,
            @Nullable EquipmentSlot slot) {
        // A preview stack that lands in an inventory stops cycling and shows its stored skin.
        clearSkinPreviewCycle(stack);
        super.inventoryTick(stack, level, entity, slot);
    }

    @Override
    public void appendHoverText(
            @NotNull ItemStack stack,
            @NotNull TooltipContext context,
            @NotNull TooltipDisplay tooltipDisplay,
            @NotNull Consumer<Component> consumer,
            @NotNull TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltipDisplay, consumer, flag);

        // Lines follow the base tooltip in a fixed order: skin, then redstone, then access.
        consumer.accept(Component.translatable(
                        "tooltip.malisisdoorsreborn.label.skin",
                        nameOfSkin(skinTranslationKeys, readSkinIndex(stack, skinTranslationKeys.length)))
                .withStyle(ChatFormatting.WHITE));
        BunkerDoorBlockItem.appendRedstoneAndAccessTooltip(consumer, stack);
    }
}
