/*
 * Stores three access card reader settings as string entries in an item stack's custom data and
 * shows them in the tooltip: redstone behaviour, pulse duration and card level mode. Each getter
 * works on a copy of the custom data tag and returns a default when the tag or key is absent. Each
 * setter removes its key when given that same default, so an unconfigured reader carries no entry.
 * When a tag becomes empty, the whole custom data component is removed. appendHoverText reads the
 * settings through the same getters, so what the tooltip shows always matches what the getters
 * return.
 */
package dev.callazo.malisisdoorsreborn.item;

import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode;
import dev.callazo.malisisdoorsreborn.block.AccessCardReaderPulseDuration;
import dev.callazo.malisisdoorsreborn.block.AccessCardReaderRedstoneBehaviour;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AccessCardReaderBlockItem extends TooltipBlockItem {
    public AccessCardReaderBlockItem(Supplier<? extends Block> block, Item.Properties properties, String tooltipKey) {
        super(block, properties, tooltipKey);
    }

    @Override
    public void appendHoverText(
        @NotNull ItemStack stack,
        @NotNull Item.TooltipContext context,
        @NotNull TooltipDisplay tooltipDisplay,
        @NotNull Consumer<Component> consumer,
        @NotNull TooltipFlag tooltipFlag
    ) {
        // Inherited tooltip lines come first, and the reader's own lines follow them.
        super.appendHoverText(stack, context, tooltipDisplay, consumer, tooltipFlag);

        DoorAccessLevel accessLevel = DoorAccessHelper.accessLevelFromStack(stack);
        AccessCardReaderRedstoneBehaviour behaviour = redstoneBehaviourFromStack(stack);
        consumer.accept(Component
            .translatable(
                "tooltip.malisisdoorsreborn.access_card_reader.redstone_behaviour",
                behaviour.displayName()
            )
            .withStyle(ChatFormatting.WHITE));

        // The pulse duration line appears only for PULSE, which is also the result for a stack
        // with no RedstoneBehaviour entry at all.
        if (behaviour == AccessCardReaderRedstoneBehaviour.PULSE) {
            consumer.accept(Component
                .translatable(
                    "tooltip.malisisdoorsreborn.access_card_reader.pulse_duration",
                    pulseDurationFromStack(stack).displayName()
                )
                .withStyle(ChatFormatting.WHITE));
        }

        // The card level line appears only for a non-DEFAULT access level; the access lines
        // themselves are added last, after all the reader's settings.
        if (accessLevel != DoorAccessLevel.DEFAULT) {
            consumer.accept(Component
                .translatable(
                    "tooltip.malisisdoorsreborn.access_card_reader.card_levels",
                    cardLevelModeFromStack(stack).displayName()
                )
                .withStyle(ChatFormatting.WHITE));
        }

        DoorAccessHelper.appendAccessTooltip(consumer, accessLevel);
    }

    /**
     * Returns PULSE when the stack has no custom data or no RedstoneBehaviour key; otherwise the
     * stored serialized name goes to fromSerializedName.
     */
    public static @NotNull AccessCardReaderRedstoneBehaviour redstoneBehaviourFromStack(@NotNull ItemStack stack) {
        CompoundTag tag = tagCopy(stack);
        if (tag == null || !tag.contains("RedstoneBehaviour")) {
            return AccessCardReaderRedstoneBehaviour.PULSE;
        }

        return AccessCardReaderRedstoneBehaviour.fromSerializedName(tag.getStringOr("RedstoneBehaviour", ""));
    }

    public static void setRedstoneBehaviour(
        @NotNull ItemStack stack,
        @NotNull AccessCardReaderRedstoneBehaviour behaviour
    ) {
        // PULSE is stored as the absence of the key, so a stack set back to PULSE ends up with the
        // same custom data as one never configured.
        if (behaviour == AccessCardReaderRedstoneBehaviour.PULSE) {
            removeTag(stack, "RedstoneBehaviour");
            return;
        }

        // Edits a copy of the existing tag and writes it back whole, because writeTag replaces the
        // entire CUSTOM_DATA component; keys other than RedstoneBehaviour are carried over.
        CompoundTag tag = tagCopyOrCreate(stack);
        tag.putString("RedstoneBehaviour", behaviour.serializedName());
        writeTag(stack, tag);
    }

    public static @NotNull AccessCardReaderPulseDuration pulseDurationFromStack(@NotNull ItemStack stack) {
        CompoundTag tag = tagCopy(stack);
        if (tag == null || !tag.contains("PulseDuration")) {
            return AccessCardReaderPulseDuration.defaultValue();
        }

        return AccessCardReaderPulseDuration.fromSerializedName(tag.getStringOr("PulseDuration", ""));
    }

    public static void setPulseDuration(@NotNull ItemStack stack, @NotNull AccessCardReaderPulseDuration duration) {
        // Same pattern as the behaviour setter: the default duration removes the key instead of
        // storing it.
        if (duration == AccessCardReaderPulseDuration.defaultValue()) {
            removeTag(stack, "PulseDuration");
            return;
        }

        CompoundTag tag = tagCopyOrCreate(stack);
        tag.putString("PulseDuration", duration.serializedName());
        writeTag(stack, tag);
    }

    public static @NotNull AccessCardReaderCardLevelMode cardLevelModeFromStack(@NotNull ItemStack stack) {
        CompoundTag tag = tagCopy(stack);
        if (tag == null || !tag.contains("CardLevelMode")) {
            return AccessCardReaderCardLevelMode.defaultValue();
        }

        return AccessCardReaderCardLevelMode.fromSerializedName(tag.getStringOr("CardLevelMode", ""));
    }

    public static void setCardLevelMode(@NotNull ItemStack stack, @NotNull AccessCardReaderCardLevelMode mode) {
        // The default mode is kept as a missing key, matching what cardLevelModeFromStack returns
        // when the key is absent.
        if (mode == AccessCardReaderCardLevelMode.defaultValue()) {
            removeTag(stack, "CardLevelMode");
            return;
        }

        CompoundTag tag = tagCopyOrCreate(stack);
        tag.putString("CardLevelMode", mode.serializedName());
        writeTag(stack, tag);
    }

    /**
     * Does nothing when the stack has no custom data. Example: a tag holding only CardLevelMode,
     * followed by setCardLevelMode(defaultValue()), leaves an empty tag, so writeTag drops the
     * component entirely.
     */
    private static void removeTag(@NotNull ItemStack stack, @NotNull String key) {
        CompoundTag tag = tagCopy(stack);
        if (tag == null) {
            return;
        }

        tag.remove(key);
        writeTag(stack, tag);
    }

    /**
     * Returns a copy, so edits stay off the stack until writeTag stores a new component; returns
     * null when the stack has no custom data.
     */
    private static @Nullable CompoundTag tagCopy(@NotNull ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        return customData == null ? null : customData.copyTag();
    }

    private static @NotNull CompoundTag tagCopyOrCreate(@NotNull ItemStack stack) {
        CompoundTag tag = tagCopy(stack);
        return tag == null ? new CompoundTag() : tag;
    }

    private static void writeTag(@NotNull ItemStack stack, @NotNull CompoundTag tag) {
        // An empty tag removes the component instead of storing empty custom data.
        if (tag.isEmpty()) {
            stack.remove(DataComponents.CUSTOM_DATA);
            return;
        }

        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }
}
