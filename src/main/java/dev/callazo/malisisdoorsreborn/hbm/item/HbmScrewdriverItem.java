package dev.callazo.malisisdoorsreborn.hbm.item;

import dev.callazo.malisisdoorsreborn.hbm.block.HbmScrewdriverDoorTarget;
import dev.callazo.malisisdoorsreborn.item.TooltipItem;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

/**
 * Screwdriver that adjusts doors and card readers. Its mode is kept on the stack and cycled by
 * sneak-scrolling; a use on a block hands that mode to the block's HbmScrewdriverDoorTarget.
 */
public class HbmScrewdriverItem extends TooltipItem {

    /**
     * The mode is stored by ordinal. The first mode is stored as an absent key, so a new
     * screwdriver carries no custom data.
     */
    public static final String MODE_TAG = "ScrewdriverMode";

    public HbmScrewdriverItem(Properties properties, String tooltipKey) {
        super(properties, tooltipKey);
    }

    @NotNull
    public static HbmScrewdriverMode modeFromStack(@NotNull ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return HbmScrewdriverMode.fromOrdinal(0);
        CompoundTag tag = data.copyTag();
        return HbmScrewdriverMode.fromOrdinal(tag.getIntOr(MODE_TAG, 0));
    }

    /**
     * Steps the stack's mode one place forward or back, wrapping at either end, stores it on the
     * stack and returns it. Client and server each call this with the same direction, so both
     * stacks land on the same mode.
     */
    @NotNull
    public static HbmScrewdriverMode cycleMode(@NotNull ItemStack stack, boolean forward) {
        HbmScrewdriverMode current = modeFromStack(stack);
        HbmScrewdriverMode mode = forward ? current.next() : current.previous();
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        CompoundTag tag = data == null ? new CompoundTag() : data.copyTag();
        if (mode.ordinal() == 0) tag.remove(MODE_TAG);
        else tag.putInt(MODE_TAG, mode.ordinal());
        // An empty tag removes the component instead of leaving empty custom data behind.
        if (tag.isEmpty()) stack.remove(DataComponents.CUSTOM_DATA);
        else stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return mode;
    }

    /**
     * Shows the mode on the player's action bar.
     */
    public static void showMode(@NotNull Player player, @NotNull HbmScrewdriverMode mode) {
        player.sendOverlayMessage(Component.translatable(
                "tooltip.malisisdoorsreborn.hbm_screwdriver.mode",
                mode.displayName()));
    }

    /**
     * Applies the stack's mode to the targeted block. The target answers on both sides: the client
     * side reports success and the server side makes the change.
     */
    @Override
    @NotNull
    public InteractionResult useOn(@NotNull UseOnContext context) {
        Player player = context.getPlayer();
        // Without a player the target has no one to show its message to, so the use passes on.
        if (player == null) return InteractionResult.PASS;
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        // Only blocks implementing HbmScrewdriverDoorTarget react to the screwdriver.
        if (!(state.getBlock() instanceof HbmScrewdriverDoorTarget target)) return InteractionResult.PASS;
        return target.applyHbmScrewdriverMode(level, pos, state, player, modeFromStack(context.getItemInHand()));
    }

    @Override
    public void appendHoverText(
            @NotNull ItemStack stack,
            @NotNull TooltipContext context,
            @NotNull TooltipDisplay tooltipDisplay,
            @NotNull Consumer<Component> consumer,
            @NotNull TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltipDisplay, consumer, flag);
        consumer.accept(Component.translatable(
                        "tooltip.malisisdoorsreborn.hbm_screwdriver.mode",
                        modeFromStack(stack).displayName())
                .withStyle(ChatFormatting.WHITE));
    }
}
