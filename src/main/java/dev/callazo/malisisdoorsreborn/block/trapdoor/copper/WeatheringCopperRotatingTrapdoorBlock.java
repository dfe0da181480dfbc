/*
 * A copper rotating trapdoor at one oxidation stage that can advance to the next stage on random
 * ticks, be scraped back one stage, or be waxed. The neighbouring stages and the waxed form are
 * given as suppliers. A null next supplier marks the last stage and a null previous supplier marks
 * the first. Every transition goes through replaceTrapdoor, so the trapdoor's facing, open, half,
 * powered and waterlogged state carry over.
 */
package dev.callazo.malisisdoorsreborn.block.trapdoor.copper;

import dev.callazo.malisisdoorsreborn.trapdoor.RotatingTrapdoorDescriptor;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WeatheringCopperRotatingTrapdoorBlock extends AbstractCopperRotatingTrapdoorBlock
    implements WeatheringCopper {

    /**
     * Probability, per random tick, that oxidation is attempted; randomTick compares it against
     * random.nextFloat().
     */
    private static final float OXIDATION_CHANCE = 0.05688889F;

    private final WeatheringCopper.WeatherState weatherState;
    private final @Nullable Supplier<? extends Block> nextTrapdoor;
    private final @Nullable Supplier<? extends Block> previousTrapdoor;
    private final Supplier<? extends Block> waxedTrapdoor;

    public WeatheringCopperRotatingTrapdoorBlock(
        RotatingTrapdoorDescriptor descriptor,
        WeatheringCopper.WeatherState weatherState,
        @Nullable Supplier<? extends Block> nextTrapdoor,
        @Nullable Supplier<? extends Block> previousTrapdoor,
        Supplier<? extends Block> waxedTrapdoor,
        BlockBehaviour.Properties properties
    ) {
        super(descriptor, properties);
        this.weatherState = weatherState;
        this.nextTrapdoor = nextTrapdoor;
        this.previousTrapdoor = previousTrapdoor;
        this.waxedTrapdoor = waxedTrapdoor;
    }

    @Override
    public WeatherState getAge() {
        return weatherState;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean isRandomlyTicking(@NotNull BlockState state) {
        // Only stages that have a next stage get random ticks at all, so the final stage costs
        // nothing per tick.
        return nextTrapdoor != null;
    }

    @Override
    public void randomTick(@NotNull BlockState state, @NotNull ServerLevel level, @NotNull BlockPos pos, @NotNull RandomSource random) {
        // A roll below the chance proceeds and anything at or above it returns. For example, 0.03
        // goes on to getNextState and 0.2 stops here.
        if (nextTrapdoor == null || random.nextFloat() >= OXIDATION_CHANCE) {
            return;
        }

        // getNextState can still return empty. Only the block of the result is used; the trapdoor
        // properties are copied from the current state by replaceTrapdoor.
        getNextState(state, level, pos, random)
            .ifPresent(nextState -> replaceTrapdoor(level, pos, nextState.getBlock()));
    }

    @Override
    public @NotNull Optional<BlockState> getNext(@NotNull BlockState state) {
        // Gives only the next stage's default state; trapdoor properties are not copied here.
        return nextTrapdoor == null ? Optional.empty() : Optional.of(nextTrapdoor.get().defaultBlockState());
    }

    public boolean canScrape() {
        return previousTrapdoor != null;
    }

    public boolean scrape(Level level, BlockPos pos) {
        // Short-circuits on the first stage, returning false without resolving any supplier.
        return previousTrapdoor != null && replaceTrapdoor(level, pos, previousTrapdoor.get());
    }

    public boolean wax(Level level, BlockPos pos) {
        return replaceTrapdoor(level, pos, waxedTrapdoor.get());
    }
}
