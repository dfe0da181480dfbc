/*
 * Adds a frame material line under the inherited tooltip of the big door item. The frame id comes
 * from the frame state read off the stack. It is shown as the frame block's item name when the id
 * names a registered block, and as the raw id text otherwise.
 */
package dev.callazo.malisisdoorsreborn.item;

import dev.callazo.malisisdoorsreborn.door.big.BigDoorFrameMaterial;
import dev.callazo.malisisdoorsreborn.util.TooltipHelper;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.NotNull;

public class BigDoorBlockItem extends TooltipBlockItem {
    public BigDoorBlockItem(Supplier<? extends Block> block, Item.Properties props, String tooltipKey) {
        super(block, props, tooltipKey);
    }

    @Override
    public void appendHoverText(
        @NotNull ItemStack stack,
        @NotNull TooltipContext context,
        @NotNull TooltipDisplay tooltipDisplay,
        @NotNull Consumer<Component> consumer,
        @NotNull TooltipFlag flag
    ) {
        super.appendHoverText(stack, context, tooltipDisplay, consumer, flag);
        String frameId = BigDoorFrameMaterial.frameIdFromState(BigDoorFrameMaterial.frameStateFromStack(stack));
        TooltipHelper.add(consumer, Component.translatable("tooltip.malisisdoorsreborn.big_door.frame", frameName(frameId))
            .withStyle(ChatFormatting.WHITE));
    }

    /**
     * A malformed id makes Identifier.parse throw IllegalArgumentException. That case and an
     * unregistered id both fall through to the literal id text, so bad frame data still produces a
     * tooltip line instead of an exception.
     */
    private static Component frameName(String frameId) {
        try {
            Identifier id = Identifier.parse(frameId);
            if (BuiltInRegistries.BLOCK.containsKey(id)) {
                Block block = BuiltInRegistries.BLOCK.getValue(id);
                return Component.translatable(block.asItem().getDescriptionId());
            }
        }
        catch (IllegalArgumentException ignored) {
        }
        return Component.literal(frameId);
    }
}
