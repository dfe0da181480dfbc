/*
 * Links forcefield panels with two clicks. The first server-side use on a panel saves its position
 * in the stack's custom data. The second use builds a field and then forgets the saved position,
 * whether or not the build worked: clicking the same panel again builds a one-panel field, and
 * clicking another panel builds a field between the two. Any inventory tick where the stack is not
 * in its holder's main or off hand also drops the saved position. While a position is saved the
 * tooltip shows it, and all feedback goes to the player's overlay message line.
 */
package dev.callazo.malisisdoorsreborn.item;

import dev.callazo.malisisdoorsreborn.block.forcefield.ForcefieldLinkerSupport;
import dev.callazo.malisisdoorsreborn.block.forcefield.ForcefieldPanelBlock;
import dev.callazo.malisisdoorsreborn.util.TooltipHelper;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ForcefieldLinkerItem extends TooltipItem {

    /**
     * Key of the compound inside custom data that holds the first panel's coordinates; if this key
     * is present, a selection is pending.
     */
    private static final String TAG_LINK = "ForcefieldLink";
    private static final String TAG_X = "X";
    private static final String TAG_Y = "Y";
    private static final String TAG_Z = "Z";

    public ForcefieldLinkerItem(Item.Properties props, String tooltipKey) {
        super(props, tooltipKey);
    }

    /**
     * Drives the click sequence: PASS when the block is not a panel, SUCCESS on the client without
     * touching the stack, and CONSUME after the server either stores the first corner or attempts
     * the link.
     */
    @NotNull
    @Override
    public InteractionResult useOn(@NotNull UseOnContext context) {
        Level level = context.getLevel();
        BlockPos clickedPos = context.getClickedPos();
        BlockState clickedState = level.getBlockState(clickedPos);
        // Clicks on any other block return PASS before the stack is read, so they never start,
        // finish or clear a selection.
        if (!(clickedState.getBlock() instanceof ForcefieldPanelBlock)) return InteractionResult.PASS;

        ItemStack stack = context.getItemInHand();
        // Only the server reads or writes the saved position; the client just reports success for
        // the click.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.PASS;

        BlockPos firstPos = readStoredPos(stack);
        // No pending selection, so this click only records the first corner and nothing is built
        // yet.
        if (firstPos == null) {
            storePos(stack, clickedPos);
            message(
                    context.getPlayer(),
                    Component.translatable(
                                    "message.malisisdoorsreborn.forcefield_linker.selected_panel",
                                    clickedPos.getX(),
                                    clickedPos.getY(),
                                    clickedPos.getZ())
                            .withStyle(ChatFormatting.YELLOW));
            return InteractionResult.CONSUME;
        }

        Player player = context.getPlayer();
        Direction clickedFace = context.getClickedFace();
        // When the context has no player, a null facing is passed to the field builder.
        Direction playerFacing = player == null ? null : player.getDirection();
        // Clicking the stored panel again, e.g. (5,64,5) then (5,64,5), takes the single-field
        // path; any other panel sends both corners with the clicked face and the player's facing
        // to the two-corner builder.
        boolean linked = firstPos.equals(clickedPos)
                ? ForcefieldLinkerSupport.createSingleField(serverLevel, clickedPos)
                : ForcefieldLinkerSupport.createField(
                        serverLevel, firstPos, clickedPos, clickedFace, playerFacing);
        // The selection is cleared before the result is reported, so a failed link also resets and
        // the next click starts a new first corner instead of retrying with the old one.
        clearStoredPos(stack);

        if (linked) {
            message(
                    context.getPlayer(),
                    Component.translatable(
                                    "message.malisisdoorsreborn.forcefield_linker.linked_target",
                                    clickedPos.getX(),
                                    clickedPos.getY(),
                                    clickedPos.getZ())
                            .withStyle(ChatFormatting.GREEN));
        } else {
            message(
                    context.getPlayer(),
                    Component.translatable("message.malisisdoorsreborn.forcefield_linker.failed")
                            .withStyle(ChatFormatting.RED));
        }

        return InteractionResult.CONSUME;
    }

    @Override
    public void inventoryTick(
            @NotNull ItemStack stack,
            @NotNull ServerLevel level,
            @NotNull Entity entity,
            @Nullable EquipmentSlot slot) {
        super.inventoryTick(stack, level, entity, slot);

        // isHeldBy compares references, so only this exact stack object in a hand keeps the
        // selection; putting it in any other slot, or holding it with no player, clears the
        // pending link.
        if (!isHeldBy(entity, stack)) {
            clearStoredPos(stack);
        }
    }

    private static void message(Player player, Component component) {
        // The player is checked for null because a UseOnContext can come without one.
        if (player != null) player.sendOverlayMessage(component);
    }

    private static boolean isHeldBy(@NotNull Entity entity, @NotNull ItemStack stack) {
        return entity instanceof Player player
                && (player.getMainHandItem() == stack || player.getOffhandItem() == stack);
    }

    @Override
    public void appendHoverText(
            @NotNull ItemStack stack,
            @NotNull TooltipContext context,
            @NotNull TooltipDisplay tooltipDisplay,
            @NotNull Consumer<Component> consumer,
            @NotNull TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltipDisplay, consumer, flag);
        BlockPos storedPos = readStoredPos(stack);
        if (storedPos != null) {
            TooltipHelper.add(
                    consumer,
                    Component.translatable(
                                    "tooltip.malisisdoorsreborn.forcefield_linker.selected",
                                    storedPos.getX(),
                                    storedPos.getY(),
                                    storedPos.getZ())
                            .withStyle(ChatFormatting.YELLOW));
        }
    }

    /**
     * Existing custom data is copied first so other keys survive; only the link compound is
     * replaced, and a second store overwrites the earlier position.
     */
    private static void storePos(@NotNull ItemStack stack, @NotNull BlockPos pos) {
        CustomData existingData = stack.get(DataComponents.CUSTOM_DATA);
        CompoundTag tag = existingData == null ? new CompoundTag() : existingData.copyTag();
        CompoundTag linkTag = new CompoundTag();
        linkTag.putInt(TAG_X, pos.getX());
        linkTag.putInt(TAG_Y, pos.getY());
        linkTag.putInt(TAG_Z, pos.getZ());
        tag.put(TAG_LINK, linkTag);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    private static void clearStoredPos(@NotNull ItemStack stack) {
        CustomData existingData = stack.get(DataComponents.CUSTOM_DATA);
        if (existingData == null) return;

        CompoundTag tag = existingData.copyTag();
        // With no link stored, the method returns without writing, so the stack's components stay
        // unchanged on the idle ticks that call this.
        if (!tag.contains(TAG_LINK)) return;

        tag.remove(TAG_LINK);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    private static @Nullable BlockPos readStoredPos(@NotNull ItemStack stack) {
        CustomData existingData = stack.get(DataComponents.CUSTOM_DATA);
        if (existingData == null) return null;

        CompoundTag tag = existingData.copyTag();
        if (!tag.contains(TAG_LINK)) return null;

        CompoundTag linkTag = tag.getCompoundOrEmpty(TAG_LINK);
        // A coordinate key that is missing reads as 0, so a partial link compound still gives a
        // position rather than null.
        return new BlockPos(linkTag.getIntOr(TAG_X, 0), linkTag.getIntOr(TAG_Y, 0), linkTag.getIntOr(TAG_Z, 0));
    }
}
