// Stand-in for Minecraft's WeatheringCopper, written for this mod: copper's four ages, the vanilla stage maps and random-tick ageing.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public interface WeatheringCopper {
    /** The chance that a random tick tries to age a copper block. */
    float AGEING_CHANCE = 0.05688889F;

    WeatherState getAge();

    /** The next stage's state, from the vanilla stage map; subclasses name their own. */
    default Optional<BlockState> getNext(BlockState state) {
        return getNext(state.getBlock()).map(next -> withPropertiesOf(next.defaultBlockState(), state));
    }

    default float getChanceModifier() {
        return getAge() == WeatherState.UNAFFECTED ? 0.75F : 1.0F;
    }

    /** A random tick: with the ageing chance, the block moves to its next stage if its neighbours let it. */
    default void changeOverTime(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (random.nextFloat() < AGEING_CHANCE) {
            getNextState(state, level, pos, random).ifPresent(next -> level.setBlockAndUpdate(pos, next));
        }
    }

    /**
     * The next stage, if it happens this time: any less-aged copper within a Manhattan distance of 4 stops it;
     * otherwise the chance is ((older + 1) / (older + same + 1))^2, times the chance modifier.
     */
    default Optional<BlockState> getNextState(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int age = getAge().ordinal();
        int same = 0;
        int older = 0;
        for (BlockPos near : BlockPos.withinManhattan(pos, 4)) {
            if (near.equals(pos) || !(level.getBlockState(near).getBlock() instanceof WeatheringCopper other)) {
                continue;
            }
            int otherAge = other.getAge().ordinal();
            if (otherAge < age) {
                return Optional.empty();
            }
            if (otherAge > age) {
                older++;
            } else {
                same++;
            }
        }
        float ratio = (older + 1.0F) / (older + same + 1.0F);
        float chance = ratio * ratio * getChanceModifier();
        return random.nextFloat() < chance ? getNext(state) : Optional.empty();
    }

    static Optional<Block> getNext(Block block) {
        return Optional.ofNullable(Stages.NEXT.get(block));
    }

    static Optional<Block> getPrevious(Block block) {
        return Optional.ofNullable(Stages.PREVIOUS.get(block));
    }

    static Optional<BlockState> getPrevious(BlockState state) {
        return getPrevious(state.getBlock()).map(previous -> withPropertiesOf(previous.defaultBlockState(), state));
    }

    static Block getFirst(Block block) {
        Block first = block;
        for (Block previous = Stages.PREVIOUS.get(first); previous != null; previous = Stages.PREVIOUS.get(first)) {
            first = previous;
        }
        return first;
    }

    static BlockState getFirst(BlockState state) {
        Block first = getFirst(state.getBlock());
        return first == state.getBlock() ? state : withPropertiesOf(first.defaultBlockState(), state);
    }

    /** The target state with every property value of the source that it also has. */
    private static BlockState withPropertiesOf(BlockState target, BlockState source) {
        BlockState out = target;
        for (Property<?> property : source.getProperties()) {
            if (out.hasProperty(property)) {
                out = copyValue(out, source, property);
            }
        }
        return out;
    }

    private static <T extends Comparable<T>> BlockState copyValue(BlockState target, BlockState source, Property<T> property) {
        return target.setValue(property, source.getValue(property));
    }

    enum WeatherState {
        UNAFFECTED, EXPOSED, WEATHERED, OXIDIZED
    }

    /** The vanilla stage chains: each weathering set's four blocks in order. */
    final class Stages {
        static final Map<Block, Block> NEXT = new HashMap<>();
        static final Map<Block, Block> PREVIOUS = new HashMap<>();

        static {
            for (WeatheringCopperBlocks set : new WeatheringCopperBlocks[]{
                    Blocks.COPPER_BLOCK, Blocks.COPPER_DOOR, Blocks.COPPER_TRAPDOOR}) {
                link(set.weathering().unaffected(), set.weathering().exposed());
                link(set.weathering().exposed(), set.weathering().weathered());
                link(set.weathering().weathered(), set.weathering().oxidized());
            }
        }

        /** A modded block's next stage, from the data map neoforge:oxidizables (read with the mods' data). */
        public static void addOxidizable(Block from, Block to) {
            link(from, to);
        }

        private static void link(Block from, Block to) {
            NEXT.put(from, to);
            PREVIOUS.put(to, from);
        }
    }
}
