// Stand-in for Minecraft's BucketItem, written for this mod: a bucket of water poured where the player clicks.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.phys.BlockHitResult;

public class BucketItem extends Item {
    private final FlowingFluid content;

    public BucketItem(FlowingFluid content, Item.Properties properties) {
        super(properties);
        this.content = content;
    }

    /**
     * The game traces the player's view from use(); the clicked face stands for that trace here. Water goes into a
     * block that contains liquids at the clicked position, else into the clicked face's neighbour; a survival player's
     * bucket is emptied.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        BlockPos pos = context.getClickedPos();
        BlockPos relative = pos.relative(context.getClickedFace());
        BlockPos placePos = level.getBlockState(pos).getBlock() instanceof LiquidBlockContainer ? pos : relative;
        BlockHitResult hit = new BlockHitResult(context.getClickLocation(), context.getClickedFace(), pos, false);
        if (!emptyContents(player, level, placePos, hit)) {
            return InteractionResult.FAIL;
        }
        if (player != null && !player.hasInfiniteMaterials()) {
            player.setItemInHand(context.getHand(), new ItemStack(Items.BUCKET));
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Pours the fluid at pos: into a container that takes it, in place of air or a replaceable block (broken with its
     * drops on the server), or, when neither, at the hit face's neighbour.
     */
    public boolean emptyContents(Player user, Level level, BlockPos pos, BlockHitResult hit) {
        BlockState state = level.getBlockState(pos);
        Block block = state.getBlock();
        boolean replaceable = state.canBeReplaced();
        boolean canPlace = state.isAir() || replaceable
                || block instanceof LiquidBlockContainer container && container.canPlaceLiquid(user, level, pos, state, content);
        if (!canPlace) {
            return hit != null && emptyContents(user, level, hit.getBlockPos().relative(hit.getDirection()), null);
        }
        if (block instanceof LiquidBlockContainer container) {
            container.placeLiquid(level, pos, state, content.getSource(false));
            playEmptySound(user, level, pos);
            return true;
        }
        if (!level.isClientSide() && replaceable && state.getFluidState().isEmpty()) {
            level.destroyBlock(pos, true);
        }
        if (!level.setBlock(pos, content.defaultFluidState().createLegacyBlock(), Block.UPDATE_ALL_IMMEDIATE)
                && !state.getFluidState().isSource()) {
            return false;
        }
        playEmptySound(user, level, pos);
        return true;
    }

    private static void playEmptySound(Player user, Level level, BlockPos pos) {
        level.playSound(user, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 1.0F, 1.0F);
        level.gameEvent(user, GameEvent.FLUID_PLACE, pos);
    }
}
