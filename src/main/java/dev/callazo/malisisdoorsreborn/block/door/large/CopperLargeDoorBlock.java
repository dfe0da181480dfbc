/*
 * Copper large door for one oxidation stage, either weathering or waxed, tied to neighbouring
 * stages through suppliers. Only the root part random-ticks, and randomTick weighs nearby copper
 * ages before replacing the whole door with the next stage through replaceVariant. The lightning
 * methods step back toward the least oxidized unwaxed stage while copying every door property. wax
 * and tryUseAxe move the door into its waxed variant or one step back, and playCopperChangeEffect
 * plays effects over a three-by-three block area.
 */
package dev.callazo.malisisdoorsreborn.block.door.large;

import dev.callazo.malisisdoorsreborn.common.copper.MdrCopperAxeInteraction;
import dev.callazo.malisisdoorsreborn.common.copper.MdrLightningCopper;
import dev.callazo.malisisdoorsreborn.door.large.LargeDoorDescriptor;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Copper variant of the large-door family, either weathering or waxed.
 */
public final class CopperLargeDoorBlock
		extends LargeDoorBlock
		implements WeatheringCopper, MdrLightningCopper, MdrCopperAxeInteraction
{
	/**
	 * Gate before the neighbour scan: only draws below this value go on to the age ratio.
	 */
	private static final float OXIDATION_CHANCE = 0.05688889F;
	private final WeatheringCopper.WeatherState age;
	private final boolean waxed;
	@Nullable
	private final Supplier<? extends Block> next;
	@Nullable
	private final Supplier<? extends Block> previous;
	@Nullable
	private final Supplier<? extends Block> waxedVariant;

	public CopperLargeDoorBlock(LargeDoorDescriptor descriptor, WeatheringCopper.WeatherState age, boolean waxed,
			@Nullable Supplier<? extends Block> next, @Nullable Supplier<? extends Block> previous,
			@Nullable Supplier<? extends Block> waxedVariant, Properties properties)
	{
		super(descriptor, properties);
		this.age = age;
		this.waxed = waxed;
		this.next = next;
		this.previous = previous;
		this.waxedVariant = waxedVariant;
	}

	@Override
	@NotNull
	public WeatheringCopper.WeatherState getAge() {
		return age;
	}

	@Override
	public boolean isWaxed() {
		return waxed;
	}

	/**
	 * Returns the least oxidized unwaxed stage of this line, or the state itself if waxed.
	 */
	@Override
	@NotNull
	public BlockState firstLightningState(@NotNull BlockState state) {
		if(waxed) {
			return state;
		}

		CopperLargeDoorBlock first = this;
		// Walks back stage by stage, stopping at the first earlier block that is not an unwaxed
		// copper large door. For example, a chain of OXIDIZED, WEATHERED, EXPOSED and UNAFFECTED
		// links ends at UNAFFECTED.
		while(first.previous != null) {
			Block earlier = first.previous.get();
			if(earlier instanceof CopperLargeDoorBlock copper && !copper.waxed) {
				first = copper;
			} else {
				break;
			}
		}

		// All seven door properties are copied, so the rebuilt state keeps its place and shape
		// within the multi-block door.
		return first.defaultBlockState()
				.setValue(FACING, state.getValue(FACING))
				.setValue(OPEN, state.getValue(OPEN))
				.setValue(POWERED, state.getValue(POWERED))
				.setValue(WATERLOGGED, state.getValue(WATERLOGGED))
				.setValue(X_PART, state.getValue(X_PART))
				.setValue(Y_PART, state.getValue(Y_PART))
				.setValue(PART, state.getValue(PART));
	}

	/**
	 * Returns the previous less-oxidized copper state, or empty when waxed or there is no earlier stage.
	 */
	@Override
	@NotNull
	public Optional<BlockState> previousLightningState(@NotNull BlockState state) {
		if(waxed || previous == null) {
			return Optional.empty();
		}

		return Optional.of(previous.get().defaultBlockState()
				.setValue(FACING, state.getValue(FACING))
				.setValue(OPEN, state.getValue(OPEN))
				.setValue(POWERED, state.getValue(POWERED))
				.setValue(WATERLOGGED, state.getValue(WATERLOGGED))
				.setValue(X_PART, state.getValue(X_PART))
				.setValue(Y_PART, state.getValue(Y_PART))
				.setValue(PART, state.getValue(PART)));
	}

	/**
	 * Only root parts tick, so one large door triggers one oxidation attempt.
	 */
	@Override
	public boolean isRandomlyTicking(@NotNull BlockState state) {
		return next != null && state.getValue(PART) == LargeDoorPart.ROOT;
	}

	/**
	 * Runs a modified vanilla copper-door random oxidation pass for large door roots only.
	 */
	@Override
	public void randomTick(@NotNull BlockState state, @NotNull ServerLevel level, @NotNull BlockPos pos,
			@NotNull RandomSource random)
	{
		if(next == null || state.getValue(PART) != LargeDoorPart.ROOT || random.nextFloat() >= OXIDATION_CHANCE) {
			return;
		}

		int same = 0;
		int older = 0;
		// Scans every position within Manhattan distance 4, excluding the door's own root.
		for(BlockPos near : BlockPos.withinManhattan(pos, 4)) {
			if(near.equals(pos)) {
				continue;
			}

			Block neighbour = level.getBlockState(near).getBlock();
			// Waxed copper large doors and non-root parts are skipped, so each unwaxed large door
			// counts once even though every part is a WeatheringCopper block.
			if(neighbour instanceof CopperLargeDoorBlock copper
					&& (copper.waxed || level.getBlockState(near).getValue(PART) != LargeDoorPart.ROOT))
			{
				continue;
			}
			if(!(neighbour instanceof WeatheringCopper weathering)) {
				continue;
			}

			int neighbourAge = weathering.getAge().ordinal();
			// Any less oxidized neighbour cancels this tick's oxidation entirely.
			if(neighbourAge < age.ordinal()) {
				return;
			}
			if(neighbourAge > age.ordinal()) {
				older++;
			} else {
				same++;
			}
		}

		// For example, one older and two same-age neighbours give 2/4 = 0.5, which squared is
		// 0.25, or 0.1875 at UNAFFECTED. With no counted neighbours the ratio is 1.
		float ratio = (older + 1.0F) / (older + same + 1.0F);
		if(random.nextFloat() < ratio * ratio * (age == WeatheringCopper.WeatherState.UNAFFECTED ? 0.75F : 1.0F)) {
			replaceVariant(level, pos, (LargeDoorBlock) next.get());
		}
	}

	/**
	 * Replaces the whole door with its waxed variant.
	 */
	public boolean wax(Level level, BlockPos pos, BlockState state) {
		// Doors that are already waxed, or have no waxed variant, return false without touching
		// the world.
		return !waxed && waxedVariant != null && replaceVariant(level, rootPos(pos, state), (LargeDoorBlock) waxedVariant.get());
	}

	public boolean canUseAxe() {
		return previous != null;
	}

	/**
	 * Scrapes or unwaxes one step when an axe is used; returns false otherwise.
	 */
	@Override
	public boolean tryUseAxe(@NotNull Level level, @NotNull BlockState state, @NotNull BlockPos pos,
			@NotNull Player player, @NotNull InteractionHand hand)
	{
		if(previous == null || !player.getItemInHand(hand).is(ItemTags.AXES)) {
			return false;
		}

		// On the client only the axe checks decide the result. The replacement, effects, stat and
		// durability loss happen only on the server.
		if(level.isClientSide()) {
			return true;
		}

		BlockPos root = rootPos(pos, state);
		// If the replacement fails, nothing is played or damaged and the axe use reports false.
		if(!replaceVariant(level, root, (LargeDoorBlock) previous.get())) {
			return false;
		}

		ItemStack axe = player.getItemInHand(hand);
		level.playSound(null, pos, waxed ? SoundEvents.AXE_WAX_OFF.value() : SoundEvents.AXE_SCRAPE.value(),
				SoundSource.BLOCKS, 1.0F, 1.0F);
		playCopperChangeEffect(level, root, state, waxed ? 3004 : 3005);
		level.gameEvent(player, GameEvent.BLOCK_CHANGE, root);
		player.awardStat(Stats.ITEM_USED.get(axe.getItem()));
		if(!player.isCreative()) {
			axe.hurtAndBreak(1, player, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
		}
		return true;
	}

	public static void playCopperChangeEffect(Level level, BlockPos root, BlockState state, int effectId) {
		// Effects run on nine positions: heights 0 to 2 above the root, and one block either side
		// along the direction clockwise of the facing.
		Direction lateral = state.getValue(FACING).getClockWise();
		for(int y = 0; y < 3; y++) {
			for(int x = -1; x <= 1; x++) {
				level.levelEvent(null, effectId, root.above(y).relative(lateral, x), 0);
			}
		}
	}
}
