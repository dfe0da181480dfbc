/*
 * Item for doors produced by the door factory: create writes DoorFactorySettings into a fresh
 * stack, and getName and appendHoverText read them back. A stack without factory settings gets the
 * inherited name and tooltip. A stack with settings takes its aqua name from one of three sources,
 * checked in order: an external appearance id, the CUSTOM appearance, or the appearance's source
 * block. Its tooltip replaces the inherited one, listing movement, an active keycode, and either
 * the external appearance or the three custom material ids.
 */
package dev.callazo.malisisdoorsreborn.item;

import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryAppearance;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactoryMaterialProfile;
import dev.callazo.malisisdoorsreborn.doorfactory.DoorFactorySettings;
import dev.callazo.malisisdoorsreborn.registry.MdrBlocks;
import dev.callazo.malisisdoorsreborn.util.TooltipHelper;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.NotNull;

public class DoorFactoryDoorItem extends TooltipBlockItem {
    public DoorFactoryDoorItem(Supplier<? extends Block> block, Item.Properties props, String tooltipKey) {
        super(block, props, tooltipKey);
    }

    /**
     * Settings are written into the new stack before it is returned, so hasFactorySettings reports
     * true for it in getName and appendHoverText.
     */
    public static ItemStack create(DoorFactoryDoorItem item, DoorFactorySettings settings) {
        ItemStack stack = new ItemStack(item);
        DoorFactorySettings.writeToStack(stack, settings);
        return stack;
    }

    @Override
    public @NotNull Component getName(@NotNull ItemStack stack) {
        if (DoorFactorySettings.hasFactorySettings(stack)) {
            DoorFactorySettings settings = DoorFactorySettings.readFromStack(stack);
            return factoryDisplayName(settings).withStyle(ChatFormatting.AQUA);
        }
        return super.getName(stack);
    }

    /**
     * An external appearance takes priority over the appearance enum; CUSTOM gets a fixed name;
     * any other appearance is named after its source block.
     */
    private MutableComponent factoryDisplayName(DoorFactorySettings settings) {
        if (settings.hasExternalAppearance()) {
            return externalAppearanceName(settings);
        }

        if (settings.appearance() == DoorFactoryAppearance.CUSTOM) {
            return Component.translatable("item.malisisdoorsreborn.custom_door");
        }

        // sourceBlock receives whether this item places the custom rotating door, so one
        // appearance can name a different block for the rotating variant; copy() makes the name
        // mutable so getName can style it.
        boolean rotatingOutput = getBlock() == MdrBlocks.CUSTOM_ROTATING_DOOR.get();
        return settings.appearance().sourceBlock(rotatingOutput).getName().copy();
    }

    /**
     * Any exception from parsing or lookup, and an id that names no registered block, both leave
     * the raw id as literal text.
     */
    private MutableComponent externalAppearanceName(DoorFactorySettings settings) {
        try {
            Identifier id = Identifier.parse(settings.externalAppearanceId());
            if (BuiltInRegistries.BLOCK.containsKey(id)) {
                return Component.translatable(BuiltInRegistries.BLOCK.getValue(id).asItem().getDescriptionId());
            }
        } catch (Exception ignored) {
        }
        return Component.literal(settings.externalAppearanceId());
    }

    @Override
    public void appendHoverText(
        @NotNull ItemStack stack,
        @NotNull TooltipContext context,
        @NotNull TooltipDisplay tooltipDisplay,
        @NotNull Consumer<Component> consumer,
        @NotNull TooltipFlag flag
    ) {
        // Without factory settings the inherited tooltip is used; with settings the parent is
        // never called, so only the lines below appear.
        if (!DoorFactorySettings.hasFactorySettings(stack)) {
            super.appendHoverText(stack, context, tooltipDisplay, consumer, flag);
            return;
        }

        TooltipHelper.add(consumer, Component.translatable("tooltip.malisisdoorsreborn.custom_door").withStyle(ChatFormatting.GRAY));
        DoorFactorySettings settings = DoorFactorySettings.readFromStack(stack);
        TooltipHelper.add(consumer, Component.translatable(
            "tooltip.malisisdoorsreborn.custom_door.movement",
            settings.movement().displayName()
        ).withStyle(ChatFormatting.WHITE));
        if (settings.hasKeycode()) {
            TooltipHelper.add(consumer, Component.translatable("tooltip.malisisdoorsreborn.custom_door.digital_code_active")
                .withStyle(ChatFormatting.GOLD));
        }
        if (settings.hasExternalAppearance()) {
            TooltipHelper.add(consumer, Component.literal("Appearance: ")
                .append(externalAppearanceName(settings))
                .withStyle(ChatFormatting.WHITE));
            // An unresolved external appearance still shows its name, followed by a yellow warning
            // line.
            if (!settings.hasResolvedExternalAppearance()) {
                TooltipHelper.add(consumer, Component.literal("Appearance source missing; using default door appearance.")
                    .withStyle(ChatFormatting.YELLOW));
            }
        } else if (settings.appearance() == DoorFactoryAppearance.CUSTOM) {
            // Material lines appear only for CUSTOM appearance with no external appearance; each
            // one reads a material id from the settings' material profile.
            TooltipHelper.add(consumer, materialLine("Frame: ", settings.materialProfile().frame()));
            TooltipHelper.add(consumer, materialLine("Top Block: ", settings.materialProfile().topMaterial()));
            TooltipHelper.add(consumer, materialLine("Bottom Block: ", settings.materialProfile().bottomMaterial()));
        }
    }

    private static Component materialLine(String label, String materialId) {
        return Component.literal(label)
            .append(DoorFactoryMaterialProfile.displayName(materialId))
            .withStyle(ChatFormatting.WHITE);
    }

    /**
     * Shows the DoorFactory compound in dark grey; returns early when the stack has no custom data
     * or no DoorFactory key.
     */
    private static void addDebugNbtTooltip(ItemStack stack, Consumer<Component> consumer) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) {
            return;
        }

        CompoundTag tag = customData.copyTag();
        if (!tag.contains("DoorFactory")) {
            return;
        }

        TooltipHelper.add(consumer, Component.literal("NBT: " + tag.getCompoundOrEmpty("DoorFactory"))
            .withStyle(ChatFormatting.DARK_GRAY));
    }
}
