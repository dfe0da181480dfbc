/*
 * Double-high block item for door previews. Its tooltip is a single grey line from its tooltip
 * key, plus the stack's access tooltip when enabled. It keeps the block supplier so that
 * previewBlock resolves the block each time it is called.
 */
package dev.callazo.malisisdoorsreborn.item;

import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.util.TooltipHelper;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.NotNull;

public class DoorPreviewBlockItem extends DoubleHighBlockItem {
    private final String tooltipKey;
    private final Supplier<? extends Block> previewBlock;
    private final boolean showAccessTooltip;

    public DoorPreviewBlockItem(Supplier<? extends Block> block, Item.Properties props, String tooltipKey) {
        // The three-argument form leaves the access tooltip off.
        this(block, props, tooltipKey, false);
    }

    public DoorPreviewBlockItem(
        Supplier<? extends Block> block,
        Item.Properties props,
        String tooltipKey,
        boolean showAccessTooltip) {
        // block.get() runs during construction, so the supplier must already resolve here; the
        // supplier is also kept for previewBlock.
        super(block.get(), props);
        this.previewBlock = block;
        this.tooltipKey = tooltipKey;
        this.showAccessTooltip = showAccessTooltip;
    }

    @Override
    public void appendHoverText(
        @NotNull ItemStack stack,
        @NotNull TooltipContext context,
        @NotNull TooltipDisplay tooltipDisplay,
        @NotNull Consumer<Component> consumer,
        @NotNull TooltipFlag flag) {
        // super.appendHoverText is not called, so only these lines appear.
        TooltipHelper.add(consumer, Component.translatable(this.tooltipKey)
            .withStyle(ChatFormatting.GRAY));

        if (this.showAccessTooltip) {
            DoorAccessHelper.appendAccessTooltip(consumer, stack);
        }
    }

    public Block previewBlock() {
        return this.previewBlock.get();
    }
}
