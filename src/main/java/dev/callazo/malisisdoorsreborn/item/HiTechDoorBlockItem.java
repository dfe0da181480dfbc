/*
 * Stores per-stack door settings in the item's custom data and lists them, with the access
 * settings, in the tooltip. The two settings are a skin index and a redstone mode. Each setter
 * stores its default by removing the key, and writeTag drops the custom-data component once the
 * tag is empty, so a stack left at defaults has no custom data. A separate preview flag makes the
 * rendered skin change over time. stackWithSkinPreviewCycle sets the flag, and the first inventory
 * tick of the stack removes it.
 */
package dev.callazo.malisisdoorsreborn.item;

import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.common.DoorRedstoneMode;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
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

public class HiTechDoorBlockItem extends TooltipBlockItem {

    public static final String REDSTONE_MODE_TAG = "RedstoneMode";
    public static final String SKIN_TAG = "SkinIndex";
    private static final String SKIN_PREVIEW_CYCLE_TAG = "SkinPreviewCycle";
    /**
     * Must equal the length of SKIN_TRANSLATION_KEYS, because every skin index is reduced modulo
     * this value before the array is indexed.
     */
    public static final int SKIN_COUNT = 4;

    private static final String[] SKIN_TRANSLATION_KEYS = {
        "tooltip.malisisdoorsreborn.hitech_door.skin.default",
        "tooltip.malisisdoorsreborn.hitech_door.skin.charcoal",
        "tooltip.malisisdoorsreborn.hitech_door.skin.graphite",
        "tooltip.malisisdoorsreborn.hitech_door.skin.white"
    };

    public HiTechDoorBlockItem(Supplier<? extends Block> block, Properties properties, String tooltipKey) {
        super(block, properties, tooltipKey);
    }

    public static int skinIndexFromStack(@NotNull ItemStack stack) {
        CompoundTag tag = tagCopy(stack);
        // The stored value is reduced again when read, so a raw 6 reads as skin 2.
        if (tag != null && tag.contains(SKIN_TAG)) return Math.floorMod(tag.getIntOr(SKIN_TAG, 0), SKIN_COUNT);
        return 0;
    }

    public static void setSkinIndex(@NotNull ItemStack stack, int skinIndex) {
        // floorMod keeps the result in 0..3 even for negative input: -1 becomes 3 and 4 becomes 0.
        int normalisedSkin = Math.floorMod(skinIndex, SKIN_COUNT);
        // Skin 0 is stored as a missing key, so it is removed rather than written; a stack without
        // custom data is left as it is.
        if (normalisedSkin == 0) {
            CompoundTag tag = tagCopy(stack);
            if (tag != null) {
                tag.remove(SKIN_TAG);
                writeTag(stack, tag);
            }
            return;
        }

        CompoundTag tag = tagCopyOrCreate(stack);
        tag.putInt(SKIN_TAG, normalisedSkin);
        writeTag(stack, tag);
    }

    public static Component skinName(int skinIndex) {
        return Component.translatable(SKIN_TRANSLATION_KEYS[Math.floorMod(skinIndex, SKIN_COUNT)]);
    }

    public static ItemStack stackWithSkinPreviewCycle(@NotNull Item item) {
        ItemStack stack = new ItemStack(item);
        CompoundTag tag = tagCopyOrCreate(stack);
        tag.putBoolean(SKIN_PREVIEW_CYCLE_TAG, true);
        writeTag(stack, tag);
        return stack;
    }

    public static int skinIndexForRender(@NotNull ItemStack stack) {
        CompoundTag tag = tagCopy(stack);
        if (tag != null && tag.getBooleanOr(SKIN_PREVIEW_CYCLE_TAG, false)) {
            // Whole seconds since the epoch modulo 4, so the shown skin moves on once per second;
            // 10,002,500 ms gives 10002 s, which gives skin 2.
            return (int) ((System.currentTimeMillis() / 1000L) % SKIN_COUNT);
        }
        return skinIndexFromStack(stack);
    }

    private static void clearSkinPreviewCycle(@NotNull ItemStack stack) {
        CompoundTag tag = tagCopy(stack);
        if (tag == null || !tag.contains(SKIN_PREVIEW_CYCLE_TAG)) return;
        tag.remove(SKIN_PREVIEW_CYCLE_TAG);
        writeTag(stack, tag);
    }

    @NotNull
    public static DoorRedstoneMode redstoneModeFromStack(@NotNull ItemStack stack) {
        CompoundTag tag = tagCopy(stack);
        // The mode is stored by ordinal, so reordering DoorRedstoneMode constants changes what
        // existing stacks decode to.
        if (tag != null && tag.contains(REDSTONE_MODE_TAG))
            return DoorRedstoneMode.fromOrdinal(tag.getIntOr(REDSTONE_MODE_TAG, 0));
        return DoorRedstoneMode.DEFAULT;
    }

    public static void setRedstoneMode(@NotNull ItemStack stack, @NotNull DoorRedstoneMode redstoneMode) {
        // DEFAULT is stored as a missing key, the same scheme setSkinIndex uses for skin 0.
        if (redstoneMode == DoorRedstoneMode.DEFAULT) {
            CompoundTag tag = tagCopy(stack);
            if (tag != null) {
                tag.remove(REDSTONE_MODE_TAG);
                writeTag(stack, tag);
            }
            return;
        }
        CompoundTag tag = tagCopyOrCreate(stack);
        tag.putInt(REDSTONE_MODE_TAG, redstoneMode.ordinal());
        writeTag(stack, tag);
    }

    public static DoorAccessLevel accessLevelFromStack(@NotNull ItemStack stack) {
        return DoorAccessHelper.accessLevelFromStack(stack);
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
        // Removing the component once the tag is empty gives a stack with default settings the
        // same components as a freshly made one.
        if (tag.isEmpty()) stack.remove(DataComponents.CUSTOM_DATA);
        else stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    @Override
    public void inventoryTick(
            @NotNull ItemStack stack,
            @NotNull ServerLevel level,
            @NotNull Entity entity,
            @Nullable EquipmentSlot slot) {
        // Clearing runs before super, so a preview stack that reaches an inventory stops cycling
        // and renders its stored skin, which is 0 unless set.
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

        DoorAccessLevel accessLevel = accessLevelFromStack(stack);
        MutableComponent redstoneTooltip = Component.translatable(
                        "tooltip.malisisdoorsreborn.label.redstone",
                        redstoneModeFromStack(stack).displayName())
                .withStyle(ChatFormatting.WHITE);
        // The redstone line gets an "overridden" suffix whenever the stack's access level is not
        // DEFAULT.
        if (accessLevel != DoorAccessLevel.DEFAULT)
            redstoneTooltip
                    .append(Component.literal(" "))
                    .append(Component.translatable("tooltip.malisisdoorsreborn.tooltip_suffix.overridden")
                            .withStyle(ChatFormatting.YELLOW));

        consumer.accept(Component.translatable(
                        "tooltip.malisisdoorsreborn.label.skin", skinName(skinIndexFromStack(stack)))
                .withStyle(ChatFormatting.WHITE));
        consumer.accept(redstoneTooltip);
        // The access lines come last; the superclass constructor was called with the access
        // tooltip off, so these lines appear only once.
        DoorAccessHelper.appendAccessTooltip(consumer, stack);
    }
}
