/*
 * Weathering copper rotating door for one oxidation stage, linked by suppliers to the next and
 * previous stages and to its waxed form. Random ticks on the lower half advance the whole door
 * through replaceDoor. Scrape and wax move it back a stage, or into the waxed line, the same way.
 */
package dev.callazo.malisisdoorsreborn.block.door.copper;

import dev.callazo.malisisdoorsreborn.door.RotatingDoorDescriptor;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Weathering rotating-door block in the copper oxidation chain.
 */
public final class WeatheringCopperRotatingDoorBlock
		extends AbstractCopperRotatingDoorBlock
		implements WeatheringCopper
{
	/**
	 * First gate on each random tick: only a draw below this value lets getNextState run.
	 */
	private static final float OXIDATION_CHANCE = 0.05688889F;
	private final WeatheringCopper.WeatherState weatherState;
	@Nullable
	private final Supplier<? extends Block> nextDoor;
	@Nullable
	private final Supplier<? extends Block> previousDoor;
	private final Supplier<? extends Block> waxedDoor;

	public WeatheringCopperRotatingDoorBlock(RotatingDoorDescriptor descriptor,
			WeatheringCopper.WeatherState weatherState, @Nullable Supplier<? extends Block> nextDoor,
			@Nullable Supplier<? extends Block> previousDoor, Supplier<? extends Block> waxedDoor,
			Properties properties)
	{
		super(descriptor, properties);
		this.weatherState = weatherState;
		this.nextDoor = nextDoor;
		this.previousDoor = previousDoor;
		this.waxedDoor = waxedDoor;
	}

	// Expose this block's oxidation stage to the WeatheringCopper contract.
	@Override
	public WeatheringCopper.WeatherState getAge() {
		return weatherState;
	}

	@Override
	@NotNull
	protected WeatheringCopper.WeatherState copperAge() {
		return weatherState;
	}

	@Override
	protected boolean isWaxed() {
		return false;
	}

	// Only the lower half participates in random ticks so oxidation does not run twice per door.
	@Override
	public boolean isRandomlyTicking(@NotNull BlockState state) {
		return nextDoor != null && state.getValue(HALF) == DoubleBlockHalf.LOWER;
	}

	// Oxidize both halves together, driven only by the lower half.
	@Override
	public void randomTick(@NotNull BlockState state, @NotNull ServerLevel level, @NotNull BlockPos pos,
			@NotNull RandomSource random)
	{
		if(nextDoor == null || state.getValue(HALF) != DoubleBlockHalf.LOWER) {
			return;
		}
		if(random.nextFloat() >= OXIDATION_CHANCE) {
			return;
		}

		// The tick is dropped when the block above is not an upper copper door half, so a broken
		// pair is never passed on.
		BlockState upperState = level.getBlockState(pos.above());
		if(!(upperState.getBlock() instanceof AbstractCopperRotatingDoorBlock)
				|| upperState.getValue(HALF) != DoubleBlockHalf.UPPER)
		{
			return;
		}

		// getNextState may return empty, in which case nothing changes. Only the resulting block
		// is used, because replaceDoor carries the door properties itself, and pos is known to be
		// the lower half here.
		getNextState(state, level, pos, random).ifPresent(nextState -> replaceDoor(level, pos, nextState.getBlock()));
	}

	// Oxidation chain progression for vanilla copper WeatherState transitions.
	@Override
	@NotNull
	public Optional<BlockState> getNext(@NotNull BlockState state) {
		// The result is a default state without this door's facing or open values, which is why
		// randomTick keeps only its block.
		return nextDoor == null ? Optional.empty() : Optional.of(nextDoor.get().defaultBlockState());
	}

	// Manual scraping and waxing helpers.
	public boolean canScrape() {
		return previousDoor != null;
	}

	public boolean scrape(Level level, BlockPos pos, BlockState state) {
		return previousDoor != null && replaceDoor(level, lowerPos(state, pos), previousDoor.get());
	}

	public boolean wax(Level level, BlockPos pos, BlockState state) {
		return replaceDoor(level, lowerPos(state, pos), waxedDoor.get());
	}
}
