package dev.callazo.malisisdoorsreborn.block.door.copper;

import dev.callazo.malisisdoorsreborn.door.RotatingDoorDescriptor;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

/**
 * Terminal waxed-copper rotating door in the copper variant line.
 */
public final class WaxedCopperRotatingDoorBlock extends AbstractCopperRotatingDoorBlock
{
	private final Supplier<? extends Block> unwaxedDoor;

	public WaxedCopperRotatingDoorBlock(RotatingDoorDescriptor descriptor, Supplier<? extends Block> unwaxedDoor, Properties properties) {
		super(descriptor, properties);
		this.unwaxedDoor = unwaxedDoor;
	}

	@Override
	@NotNull
	protected WeatheringCopper.WeatherState copperAge() {
		// The age comes from the unwaxed counterpart, so that block must implement
		// WeatheringCopper or this cast fails.
		return ((WeatheringCopper) unwaxedDoor.get()).getAge();
	}

	@Override
	protected boolean isWaxed() {
		return true;
	}

	/**
	 * Removes wax by replacing both door halves with the unwaxed copper variant for this stage.
	 */
	public boolean unwax(Level level, BlockPos pos, BlockState state) {
		// Either half may be passed in. The pair is always replaced from its lower position.
		return replaceDoor(level, lowerPos(state, pos), unwaxedDoor.get());
	}
}
