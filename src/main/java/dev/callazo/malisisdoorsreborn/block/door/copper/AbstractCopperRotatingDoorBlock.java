/*
 * Holds the two-block logic shared by copper rotating doors, plain or waxed. Subclasses report a
 * copper age and a waxed flag. updateShape compares these between the lower and upper halves to
 * decide whether a half keeps its block or takes its partner's. replaceDoor swaps both halves to a
 * target block, and copyDoorState carries facing, open, hinge and powered across. The scraping,
 * waxing and oxidizing paths in the subclasses all go through replaceDoor, using the lower
 * position from lowerPos.
 */
package dev.callazo.malisisdoorsreborn.block.door.copper;

import dev.callazo.malisisdoorsreborn.block.door.RotatingDoorBlock;
import dev.callazo.malisisdoorsreborn.door.RotatingDoorDescriptor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import org.jetbrains.annotations.NotNull;

/**
 * Shared behavior for copper-tier rotating doors, whether plain or waxed.
 */
public abstract class AbstractCopperRotatingDoorBlock extends RotatingDoorBlock
{
	/**
	 * Both setBlock calls in replaceDoor pass these same flags. Neighbours are then notified
	 * explicitly with updateNeighborsAt once both halves are in place.
	 */
	private static final int VARIANT_REPLACEMENT_FLAGS = 18;

	protected AbstractCopperRotatingDoorBlock(RotatingDoorDescriptor descriptor, BlockBehaviour.Properties properties) {
		super(descriptor, properties);
	}

	// Open copper doors survive copper oxidation variant replacement by carrying the existing OPEN value across.
	@Override
	protected boolean preserveOpenDuringVariantReplacement(@NotNull BlockState oldState) {
		return oldState.getBlock() instanceof AbstractCopperRotatingDoorBlock && oldState.getValue(OPEN);
	}

	/**
	 * Returns the current copper age for comparing this half with its partner.
	 */
	@NotNull
	protected abstract WeatheringCopper.WeatherState copperAge();

	/**
	 * Returns whether this copper variant represents the waxed block line.
	 */
	protected abstract boolean isWaxed();

	// Keep copper locked together and allow only monotonic unwaxed copper aging/waxing displacement.
	@Override
	@NotNull
	protected BlockState updateShape(@NotNull BlockState state, @NotNull LevelReader level,
			@NotNull ScheduledTickAccess scheduledTickAccess, @NotNull BlockPos pos,
			@NotNull Direction direction, @NotNull BlockPos neighbourPos,
			@NotNull BlockState neighbourState, @NotNull RandomSource random)
	{
		DoubleBlockHalf half = state.getValue(HALF);
		// True only when direction points at the partner half: a lower half looking UP, or an
		// upper half looking DOWN. For example, LOWER with DOWN gives true == false, so the result
		// is false.
		boolean checkingOtherHalf = direction.getAxis() == Direction.Axis.Y && (half == DoubleBlockHalf.LOWER) == (direction == Direction.UP);

		if(checkingOtherHalf) {
			if(neighbourState.getBlock() instanceof AbstractCopperRotatingDoorBlock && neighbourState.getValue(HALF) != half) {
				if(state.getBlock() instanceof AbstractCopperRotatingDoorBlock currentCopper
						&& neighbourState.getBlock() instanceof AbstractCopperRotatingDoorBlock neighbourCopper)
				{
					// WeatherState ordinals run from least to most oxidized, so a negative result
					// means the partner is more oxidized and this half is left as it is.
					int ageComparison = currentCopper.copperAge().compareTo(neighbourCopper.copperAge());
					if(ageComparison < 0) {
						return state;
					}
					// At equal age an unwaxed half also stays when its partner is waxed. In every
					// other case, such as this half being older or both halves matching, it falls
					// through and takes the partner's block.
					if(ageComparison == 0 && !currentCopper.isWaxed() && neighbourCopper.isWaxed()) {
						return state;
					}
				}
				// Takes the partner's block along with the partner's facing, open, hinge and
				// powered values, but keeps this half, so the two halves stay in step. For
				// example, an EXPOSED half whose partner is UNAFFECTED becomes UNAFFECTED.
				return copyDoorState(neighbourState.getBlock().defaultBlockState(), neighbourState, half);
			}
			// A missing partner, or one of the same half, removes this half.
			return Blocks.AIR.defaultBlockState();
		}

		// Only the lower half checks survival, and only when the block below it changes.
		if(half == DoubleBlockHalf.LOWER && direction == Direction.DOWN && !state.canSurvive(level, pos)) {
			return Blocks.AIR.defaultBlockState();
		}

		return super.updateShape(state, level, scheduledTickAccess, pos, direction, neighbourPos, neighbourState, random);
	}

	public static BlockPos lowerPos(BlockState state, BlockPos pos) {
		// For an upper half, the lower half is taken to be directly below.
		return state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos : pos.below();
	}

	// Replace both copper halves atomically enough for the feature: validate both sides first, then swap together.
	public static boolean replaceDoor(Level level, BlockPos lowerPos, Block targetBlock) {
		BlockPos upperPos = lowerPos.above();
		BlockState lowerState = level.getBlockState(lowerPos);
		BlockState upperState = level.getBlockState(upperPos);
		// Validation runs before any write, so a mismatched pair returns false and leaves the
		// world unchanged.
		if(!(lowerState.getBlock() instanceof AbstractCopperRotatingDoorBlock)
				|| !(upperState.getBlock() instanceof AbstractCopperRotatingDoorBlock)
				|| lowerState.getValue(HALF) != DoubleBlockHalf.LOWER
				|| upperState.getValue(HALF) != DoubleBlockHalf.UPPER)
		{
			return false;
		}

		// Both replacement states are built from the old states before either half is overwritten.
		BlockState replacementLower = copyDoorState(targetBlock.defaultBlockState(), lowerState, DoubleBlockHalf.LOWER);
		BlockState replacementUpper = copyDoorState(targetBlock.defaultBlockState(), upperState, DoubleBlockHalf.UPPER);
		level.setBlock(upperPos, replacementUpper, VARIANT_REPLACEMENT_FLAGS);
		level.setBlock(lowerPos, replacementLower, VARIANT_REPLACEMENT_FLAGS);
		level.updateNeighborsAt(lowerPos, targetBlock, null);
		level.updateNeighborsAt(upperPos, targetBlock, null);
		return true;
	}

	// Preserve visible door state across copper variant changes and set the requested half.
	static BlockState copyDoorState(BlockState target, BlockState source, DoubleBlockHalf half) {
		// The target block must define all five of these properties, or setValue throws.
		return target
				.setValue(FACING, source.getValue(FACING))
				.setValue(OPEN, source.getValue(OPEN))
				.setValue(HINGE, source.getValue(HINGE))
				.setValue(POWERED, source.getValue(POWERED))
				.setValue(HALF, half);
	}
}
