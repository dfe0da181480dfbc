// Stand-in for Minecraft's ServerPlayerGameMode, written for this mod: a player's right-clicks, block breaking and
// block picking, in the game's order.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        return useItemOn((Player) player, level, stack, hand, hit);
    }

    /**
     * A right-click on a block with one hand, the same on the client and the server: the RightClickBlock event
     * (cancelled: its cancellation result), the block's useItemOn with the held stack, on TRY_WITH_EMPTY_HAND
     * (main hand) the block's useWithoutItem, then the item's useOn. Sneaking while a hand holds something skips
     * the block. Creative players keep the stack's count.
     */
    public static InteractionResult useItemOn(Player player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.getBlockPos();
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit));
        if (event.isCanceled()) {
            return event.getCancellationResult();
        }
        BlockState state = level.getBlockState(pos);
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        if (!(player.isSecondaryUseActive() && holding)) {
            InteractionResult result = state.useItemOn(player.getItemInHand(hand), level, player, hand, hit);
            if (result.consumesAction()) {
                return result;
            }
            if (result == InteractionResult.TRY_WITH_EMPTY_HAND && hand == InteractionHand.MAIN_HAND) {
                InteractionResult emptyHand = state.useWithoutItem(level, player, hit);
                if (emptyHand.consumesAction()) {
                    return emptyHand;
                }
            }
        }
        if (stack.isEmpty()) {
            return InteractionResult.PASS;
        }
        int count = stack.getCount();
        InteractionResult result = stack.useOn(new UseOnContext(level, player, hand, stack, hit));
        if (player.hasInfiniteMaterials()) {
            stack.setCount(count);
        }
        return result;
    }

    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        return useItem((Player) player, level, stack, hand);
    }

    /** A right-click in the air with one hand: the item's use. Creative players keep the stack's count. */
    public static InteractionResult useItem(Player player, Level level, ItemStack stack, InteractionHand hand) {
        if (stack.isEmpty()) {
            return InteractionResult.PASS;
        }
        int count = stack.getCount();
        InteractionResult result = stack.use(level, player, hand);
        if (player.hasInfiniteMaterials()) {
            stack.setCount(count);
        }
        return result;
    }

    /**
     * A whole right-click on a block as a single-player game runs it: for each hand in turn, the client's use (on
     * the client player, when there is one) and the server's; then, with an item, its use in the air. It stops at
     * the first hand whose use acted (the client's answer decides, as the client drives the click). Returns the
     * server's last result.
     */
    public InteractionResult rightClickBlock(BlockHitResult hit) {
        InteractionResult serverResult = InteractionResult.PASS;
        for (InteractionHand hand : InteractionHand.values()) {
            Player client = player.clientPlayer;
            InteractionResult clientResult = null;
            if (client != null) {
                clientResult = useItemOn(client, client.level(), client.getItemInHand(hand), hand, hit);
            }
            serverResult = useItemOn(player, player.level(), player.getItemInHand(hand), hand, hit);
            InteractionResult decides = clientResult != null ? clientResult : serverResult;
            if (decides.consumesAction() || decides == InteractionResult.FAIL) {
                return serverResult;
            }
            if (!player.getItemInHand(hand).isEmpty()) {
                if (client != null) {
                    clientResult = useItem(client, client.level(), client.getItemInHand(hand), hand);
                }
                serverResult = useItem(player, player.level(), player.getItemInHand(hand), hand);
                decides = clientResult != null ? clientResult : serverResult;
                if (decides.consumesAction()) {
                    return serverResult;
                }
            }
        }
        return serverResult;
    }

    /**
     * The player breaks the block: its client goes first (as the game predicts the break there: the block's
     * playerWillDestroy, with its break particles and sound, and its removal); then on the server playerWillDestroy,
     * the block's removal and destroy; then, unless creative and when the held tool may harvest it, playerDestroy,
     * which drops the block's getDrops (with its block entity).
     */
    public boolean destroyBlock(BlockPos pos) {
        Player client = player.clientPlayer;
        BlockState clientState = client == null ? null : client.level().getBlockState(pos);
        if (clientState != null && !clientState.isAir()) {
            clientState.getBlock().playerWillDestroy(client.level(), pos, clientState, client);
            client.level().setBlock(pos, client.level().getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL_IMMEDIATE);
        }
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        Block block = state.getBlock();
        BlockState removedState = block.playerWillDestroy(level, pos, state, player);
        boolean removed = level.removeBlock(pos, false);
        if (removed) {
            block.destroy(level, pos, removedState);
        }
        if (player.isCreative()) {
            return removed;
        }
        ItemStack tool = player.getMainHandItem().copy();
        if (removed && player.hasCorrectToolForDrops(removedState)) {
            block.playerDestroy(level, player, pos, removedState, blockEntity, tool);
        }
        return removed;
    }

    /** The stack a pick-block gives for the block (with its data when asked and creative), or empty for air. */
    public ItemStack pickBlock(BlockPos pos, boolean includeData) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            return ItemStack.EMPTY;
        }
        return state.getBlock().getCloneItemStack(level, pos, state, includeData && player.isCreative(), player);
    }

    /**
     * The player's pick-block as the server takes it: the stack pickBlock gives; a stack like it in the inventory is
     * selected (from the main slots it swaps into the hotbar), else a creative player gets it in an empty hotbar slot
     * (or the selected one). The client gets the selected slot and the slots at once, as the server sends them.
     * Returns the picked stack.
     */
    public ItemStack pickItemFromBlock(BlockPos pos, boolean includeData) {
        ItemStack stack = pickBlock(pos, includeData);
        if (stack.isEmpty()) {
            return stack;
        }
        Inventory inventory = player.getInventory();
        int slot = inventory.findSlotMatchingItem(stack);
        if (slot != -1) {
            if (Inventory.isHotbarSlot(slot)) {
                inventory.setSelectedSlot(slot);
            } else {
                inventory.pickSlot(slot);
            }
        } else if (player.hasInfiniteMaterials()) {
            inventory.addAndPickItem(stack.copy());
        }
        if (player.clientPlayer != null) {
            Inventory client = player.clientPlayer.getInventory();
            client.setSelectedSlot(inventory.getSelectedSlot());
            for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) {
                if (!ItemStack.matches(inventory.getItem(i), client.getItem(i))) {
                    client.setItem(i, inventory.getItem(i).copy());
                }
            }
        }
        return stack;
    }
}
