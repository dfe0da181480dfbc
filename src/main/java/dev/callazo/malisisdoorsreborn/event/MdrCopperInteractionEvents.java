/*
 * Handles right-clicks on copper doors and trapdoors. Honeycomb waxes weathering variants, and an
 * axe either strips wax from waxed variants or scrapes oxidation from weathering ones; copper
 * large doors take a separate axe path. For other blocks, actionFor maps the block and held item
 * to a CopperAction, the event is cancelled, and on the server the block's own wax, unwax or
 * scrape method runs. applyEffects then plays feedback and spends the item, but only if that
 * method reports a change.
 */
package dev.callazo.malisisdoorsreborn.event;

import dev.callazo.malisisdoorsreborn.block.door.copper.AbstractCopperRotatingDoorBlock;
import dev.callazo.malisisdoorsreborn.block.door.copper.WaxedCopperRotatingDoorBlock;
import dev.callazo.malisisdoorsreborn.block.door.copper.WeatheringCopperRotatingDoorBlock;
import dev.callazo.malisisdoorsreborn.block.door.large.CopperLargeDoorBlock;
import dev.callazo.malisisdoorsreborn.block.door.large.LargeDoorBlock;
import dev.callazo.malisisdoorsreborn.block.trapdoor.copper.WaxedCopperRotatingTrapdoorBlock;
import dev.callazo.malisisdoorsreborn.block.trapdoor.copper.WeatheringCopperRotatingTrapdoorBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Intercepts right-click-with-item interactions on MDR-owned copper door/trapdoor block
 * instances and performs the wax-on / wax-off / axe-scrape behaviour directly, cancelling
 * the event before vanilla handling.
 */
@EventBusSubscriber(modid = "malisisdoorsreborn")
public final class MdrCopperInteractionEvents {

    /**
     * Each constant names one change. door is true for two-block rotating doors, whose particles
     * fire at both halves; WAX_LARGE_DOOR uses its own effect position and particle call.
     */
    private enum CopperAction {
        WAX_DOOR(true),
        WAX_TRAPDOOR(false),
        WAX_LARGE_DOOR(false),
        UNWAX_DOOR(true),
        UNWAX_TRAPDOOR(false),
        SCRAPE_DOOR(true),
        SCRAPE_TRAPDOOR(false);

        private final boolean door;

        CopperAction(final boolean door) {
            this.door = door;
        }
    }

    private MdrCopperInteractionEvents() {}

    @SubscribeEvent
    public static void onRightClickBlock(final PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);

        Player player = event.getEntity();
        InteractionHand hand = event.getHand();
        ItemStack stack = player.getItemInHand(hand);

        // The block's tryUseAxe settles this case on its own, and the event is cancelled only when
        // it succeeds. The return stops even a failed attempt from reaching actionFor, which
        // leaves default handling to run.
        if (state.getBlock() instanceof CopperLargeDoorBlock copper
                && stack.is(ItemTags.AXES)
                && copper.canUseAxe()) {
            if (copper.tryUseAxe(level, state, pos, player, hand)) {
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
            }
            return;
        }

        CopperAction action = actionFor(state, stack);
        if (action == null) {
            return;
        }

        // Cancelling before the client check lets the client skip the default interaction and
        // report success, while only the server changes the block.
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
        if (level.isClientSide()) {
            return;
        }

        // Each cast holds because actionFor chose the constant from an instanceof check on this
        // same block. A false result means no change, so no item is spent and no effects play.
        boolean acted = switch (action) {
            case WAX_DOOR -> ((WeatheringCopperRotatingDoorBlock) state.getBlock()).wax(level, pos, state);
            case WAX_TRAPDOOR -> ((WeatheringCopperRotatingTrapdoorBlock) state.getBlock()).wax(level, pos);
            case WAX_LARGE_DOOR -> ((CopperLargeDoorBlock) state.getBlock()).wax(level, pos, state);
            case UNWAX_DOOR -> ((WaxedCopperRotatingDoorBlock) state.getBlock()).unwax(level, pos, state);
            case UNWAX_TRAPDOOR -> ((WaxedCopperRotatingTrapdoorBlock) state.getBlock()).unwax(level, pos);
            case SCRAPE_DOOR -> ((WeatheringCopperRotatingDoorBlock) state.getBlock()).scrape(level, pos, state);
            case SCRAPE_TRAPDOOR -> ((WeatheringCopperRotatingTrapdoorBlock) state.getBlock()).scrape(level, pos);
        };
        if (!acted) {
            return;
        }

        // Effects anchor on the large door's root, on a rotating door's lower half (so a click on
        // the upper half still lights lower and above), or on the clicked trapdoor.
        BlockPos effectPos = action == CopperAction.WAX_LARGE_DOOR
                ? LargeDoorBlock.rootPos(pos, state)
                : action.door
                ? AbstractCopperRotatingDoorBlock.lowerPos(state, pos)
                : pos;
        applyEffects(level, effectPos, player, stack, hand, action, state);
    }

    /**
     * Returns null unless the item is honeycomb or an axe that fits the block. Honeycomb never
     * reaches the axe checks, and a large door qualifies for waxing only while unwaxed.
     */
    private static CopperAction actionFor(final BlockState state, final ItemStack stack) {
        if (stack.is(Items.HONEYCOMB)) {
            if (state.getBlock() instanceof CopperLargeDoorBlock copper && !copper.isWaxed()) {
                return CopperAction.WAX_LARGE_DOOR;
            }
            if (state.getBlock() instanceof WeatheringCopperRotatingDoorBlock) {
                return CopperAction.WAX_DOOR;
            }
            if (state.getBlock() instanceof WeatheringCopperRotatingTrapdoorBlock) {
                return CopperAction.WAX_TRAPDOOR;
            }
            return null;
        }

        if (!stack.is(ItemTags.AXES)) {
            return null;
        }
        // Waxed types are matched before scraping, so an axe on a waxed block removes wax, not
        // oxidation. Scraping also needs canScrape to agree.
        if (state.getBlock() instanceof WaxedCopperRotatingDoorBlock) {
            return CopperAction.UNWAX_DOOR;
        }
        if (state.getBlock() instanceof WaxedCopperRotatingTrapdoorBlock) {
            return CopperAction.UNWAX_TRAPDOOR;
        }
        if (state.getBlock() instanceof WeatheringCopperRotatingDoorBlock door && door.canScrape()) {
            return CopperAction.SCRAPE_DOOR;
        }
        if (state.getBlock() instanceof WeatheringCopperRotatingTrapdoorBlock trapdoor && trapdoor.canScrape()) {
            return CopperAction.SCRAPE_TRAPDOOR;
        }
        return null;
    }

    private static void applyEffects(
            final Level level,
            final BlockPos pos,
            final Player player,
            final ItemStack stack,
            final InteractionHand hand,
            final CopperAction action,
            final BlockState state) {
        // The item is read before shrink or hurtAndBreak can empty the stack, because an empty
        // stack reports air and the statistic would go to the wrong item.
        Item usedItem = stack.getItem();
        switch (action) {
            case WAX_DOOR, WAX_TRAPDOOR -> {
                // A null player sends the sound to every nearby listener, the acting player
                // included.
                level.playSound(null, pos, SoundEvents.HONEYCOMB_WAX_ON, SoundSource.BLOCKS, 1.0F, 1.0F);
                applyLevelEvent(level, pos, action.door, LevelEvent.PARTICLES_AND_SOUND_WAX_ON);
                if (!player.isCreative()) {
                    stack.shrink(1);
                }
            }
            case WAX_LARGE_DOOR -> {
                level.playSound(null, pos, SoundEvents.HONEYCOMB_WAX_ON, SoundSource.BLOCKS, 1.0F, 1.0F);
                CopperLargeDoorBlock.playCopperChangeEffect(level, pos, state, LevelEvent.PARTICLES_AND_SOUND_WAX_ON);
                if (!player.isCreative()) {
                    stack.shrink(1);
                }
            }
            case UNWAX_DOOR, UNWAX_TRAPDOOR -> {
                level.playSound(null, pos, SoundEvents.AXE_WAX_OFF.value(), SoundSource.BLOCKS, 1.0F, 1.0F);
                applyLevelEvent(level, pos, action.door, LevelEvent.PARTICLES_WAX_OFF);
                damageAxe(player, stack, hand);
            }
            case SCRAPE_DOOR, SCRAPE_TRAPDOOR -> {
                level.playSound(null, pos, SoundEvents.AXE_SCRAPE.value(), SoundSource.BLOCKS, 1.0F, 1.0F);
                applyLevelEvent(level, pos, action.door, LevelEvent.PARTICLES_SCRAPE);
                damageAxe(player, stack, hand);
            }
        }
        // These run after every action's own effects.
        level.gameEvent(player, GameEvent.BLOCK_CHANGE, pos);
        player.awardStat(Stats.ITEM_USED.get(usedItem));
    }

    /**
     * pos must be a door's lower half for the second event to land on its upper half.
     */
    private static void applyLevelEvent(final Level level, final BlockPos pos, final boolean door, final int eventId) {
        level.levelEvent(null, eventId, pos, 0);
        if (door) {
            level.levelEvent(null, eventId, pos.above(), 0);
        }
    }

    /**
     * Costs one durability point. The hand is mapped to its slot so that an axe which breaks is
     * cleared from the right slot. Creative players take no wear.
     */
    private static void damageAxe(final Player player, final ItemStack stack, final InteractionHand hand) {
        if (player.isCreative()) {
            return;
        }
        EquipmentSlot slot = hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
        stack.hurtAndBreak(1, player, slot);
    }
}
