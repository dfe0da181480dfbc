package dev.callazo.malisisdoorsreborn.door.big;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

/**
 * Stores the frame block used by a big door.
 */
public final class BigDoorFrameMaterial {
    /** NBT key holding the big-door frame material subtree. */
    public static final String TAG_BIG_DOOR_FRAME = "BigDoorFrame";
    /**
     * This entry is temporary crafting metadata and is removed again by
     * clearExtraCraftingFrameConsumption.
     */
    private static final String TAG_EXTRA_CRAFTING_FRAME_CONSUMPTION = "BigDoorExtraCraftingFrameConsumption";
    private static final String TAG_BLOCK = "block";
    private static final String TAG_COUNT = "count";

    private BigDoorFrameMaterial() {
    }

    /**
     * Returns whether an item can be consumed as a big-door frame surround.
     *
     * @param stack candidate frame-material stack
     * @return {@code true} for block items whose default state renders as a model
     */
    public static boolean canUseAsFrameMaterial(@NotNull ItemStack stack) {
        // Non-block items and empty stacks are rejected before the block is inspected. Blocks
        // whose default state is not drawn as a model, such as invisible ones, are rejected as
        // well.
        if (stack.isEmpty() || !(stack.getItem() instanceof BlockItem blockItem)) {
            return false;
        }

        return blockItem.getBlock().defaultBlockState().getRenderShape() == RenderShape.MODEL;
    }

    /**
     * Returns whether two block items place the same frame block.
     *
     * @param first first candidate
     * @param second second candidate
     * @return {@code true} when both items wrap the same block
     */
    public static boolean sameFrameBlock(@NotNull ItemStack first, @NotNull ItemStack second) {
        if (!(first.getItem() instanceof BlockItem firstBlockItem)
                || !(second.getItem() instanceof BlockItem secondBlockItem)) {
            return false;
        }
        return firstBlockItem.getBlock() == secondBlockItem.getBlock();
    }

    /**
     * Resolves the frame block id selected by a frame-material stack.
     *
     * @param stack selected frame material
     * @return resolved block id string
     */
    public static String materialIdFromStack(@NotNull ItemStack stack) {
        // A non-block item falls back to the quartz block id instead of failing.
        if (stack.getItem() instanceof BlockItem blockItem) {
            return defaultBlockId(blockItem.getBlock());
        }
        return defaultBlockId(Blocks.QUARTZ_BLOCK);
    }

    /**
     * Reads frame state from item stack custom data.
     *
     * @param stack stack containing optional frame payload
     * @return resolved frame state
     */
    public static BlockState frameStateFromStack(@NotNull ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        CompoundTag tag = customData == null ? null : customData.copyTag();
        // A missing frame entry, a missing block string and an unknown id all resolve to quartz.
        // The last case is handled by frameState.
        if (tag != null && tag.contains(TAG_BIG_DOOR_FRAME)) {
            CompoundTag frame = tag.getCompoundOrEmpty(TAG_BIG_DOOR_FRAME);
            String blockId = frame.getStringOr(TAG_BLOCK, "minecraft:quartz_block");
            return frameState(blockId);
        }
        return Blocks.QUARTZ_BLOCK.defaultBlockState();
    }

    /**
     * Writes frame block id into item stack custom data.
     *
     * @param stack target item stack
     * @param blockId frame block id to persist
     */
    public static void writeFrameToStack(@NotNull ItemStack stack, @NotNull String blockId) {
        CompoundTag frame = new CompoundTag();
        // The id is sanitised before storing, so the saved string always parses and names a
        // registered block.
        frame.putString(TAG_BLOCK, sanitiseBlockId(blockId));

        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        // Existing custom data is copied and extended so that other keys survive. Setting the
        // component replaces the previous value as a whole.
        CompoundTag tag = customData == null ? new CompoundTag() : customData.copyTag();
        tag.put(TAG_BIG_DOOR_FRAME, frame);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Converts a saved frame state back to a block id.
     *
     * @param state saved frame state
     * @return block id string
     */
    public static String frameIdFromState(@NotNull BlockState state) {
        return defaultBlockId(state.getBlock());
    }

    /**
     * Stores extra frame-material consumption requested by the crafting recipe.
     *
     * @param stack crafted big-door stack
     * @param blockId selected surplus frame block id
     * @param count number of additional frame items to consume
     */
    public static void writeExtraCraftingFrameConsumption(@NotNull ItemStack stack,
                                                          @NotNull String blockId,
                                                          int count) {
        // A zero or negative count removes the entry instead of storing it. Readers therefore see
        // either a positive count or no entry.
        if (count <= 0) {
            clearExtraCraftingFrameConsumption(stack);
            return;
        }

        CompoundTag consumption = new CompoundTag();
        consumption.putString(TAG_BLOCK, sanitiseBlockId(blockId));
        consumption.putInt(TAG_COUNT, count);

        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        CompoundTag tag = customData == null ? new CompoundTag() : customData.copyTag();
        tag.put(TAG_EXTRA_CRAFTING_FRAME_CONSUMPTION, consumption);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Reads extra frame-material consumption requested by crafting.
     *
     * @param stack crafted big-door stack
     * @return number of extra frame items to consume
     */
    public static int extraCraftingFrameConsumption(@NotNull ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        CompoundTag tag = customData == null ? null : customData.copyTag();
        if (tag == null || !tag.contains(TAG_EXTRA_CRAFTING_FRAME_CONSUMPTION)) {
            return 0;
        }
        CompoundTag consumption = tag.getCompoundOrEmpty(TAG_EXTRA_CRAFTING_FRAME_CONSUMPTION);
        // Clamped so a negative count stored by other means reads as 0.
        return Math.max(0, consumption.getIntOr(TAG_COUNT, 0));
    }

    /**
     * Reads the surplus frame material selected during crafting.
     *
     * @param stack crafted big-door stack
     * @return sanitized block id of the extra frame material
     */
    public static String extraCraftingFrameMaterialId(@NotNull ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        CompoundTag tag = customData == null ? null : customData.copyTag();
        if (tag == null || !tag.contains(TAG_EXTRA_CRAFTING_FRAME_CONSUMPTION)) {
            return defaultBlockId(Blocks.QUARTZ_BLOCK);
        }

        CompoundTag consumption = tag.getCompoundOrEmpty(TAG_EXTRA_CRAFTING_FRAME_CONSUMPTION);
        // Sanitised on read as well, so a hand-edited or stale id still yields a registered block
        // id.
        return sanitiseBlockId(consumption.getStringOr(TAG_BLOCK, "minecraft:quartz_block"));
    }

    /**
     * Clears temporary crafting-only consumption metadata from an item stack.
     *
     * @param stack target item stack
     */
    public static void clearExtraCraftingFrameConsumption(@NotNull ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        CompoundTag tag = customData == null ? null : customData.copyTag();
        // Without custom data there is nothing to remove, and the stack is left untouched.
        if (tag == null) {
            return;
        }

        tag.remove(TAG_EXTRA_CRAFTING_FRAME_CONSUMPTION);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Resolves a saved block-id string to a usable block state.
     *
     * @param blockId saved frame block id
     * @return resolved block state, or quartz fallback when invalid
     */
    public static BlockState frameState(@NotNull String blockId) {
        Identifier key;
        try {
            // A malformed id string makes parsing throw; that case returns quartz.
            key = Identifier.parse(blockId);
        } catch (Exception ignored) {
            return Blocks.QUARTZ_BLOCK.defaultBlockState();
        }

        // Unknown keys come back as air from the block registry. Because of this, air is treated
        // as invalid, and a literal air id also becomes quartz.
        Block block = BuiltInRegistries.BLOCK.getValue(key);
        if (block == Blocks.AIR) {
            return Blocks.QUARTZ_BLOCK.defaultBlockState();
        }
        return block.defaultBlockState();
    }

    private static String sanitiseBlockId(String blockId) {
        Identifier key;
        try {
            key = Identifier.parse(blockId);
        } catch (Exception ignored) {
            return defaultBlockId(Blocks.QUARTZ_BLOCK);
        }

        // Registered ids pass unchanged, including air. frameState later turns air into quartz.
        return BuiltInRegistries.BLOCK.containsKey(key) ? key.toString() : defaultBlockId(Blocks.QUARTZ_BLOCK);
    }

    private static String defaultBlockId(Block block) {
        return BuiltInRegistries.BLOCK.getKey(block).toString();
    }
}
