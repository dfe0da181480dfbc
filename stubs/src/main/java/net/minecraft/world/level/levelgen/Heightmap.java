// Stand-in for Minecraft's Heightmap, written for this mod: the heightmap kinds and which states each counts.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    /** Blocks that stop motion: anything with collision, or holding a fluid. */
    private static final Predicate<BlockState> BLOCKS_MOTION =
            state -> !state.getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).isEmpty()
                    || !state.getFluidState().isEmpty();

    public enum Types {
        MOTION_BLOCKING(BLOCKS_MOTION),
        MOTION_BLOCKING_NO_LEAVES(BLOCKS_MOTION);

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) {
            this.isOpaque = isOpaque;
        }

        public Predicate<BlockState> isOpaque() {
            return isOpaque;
        }
    }
}
