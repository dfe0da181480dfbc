// Stand-in for Minecraft's BlockAndLightGetter, written for this mod: a block getter answering light (full light everywhere).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface BlockAndLightGetter extends BlockGetter {
    default int getRawBrightness(BlockPos pos, int skyDarken) {
        return Math.max(0, 15 - skyDarken);
    }
}
