// Stand-in for Minecraft's LightCoordsUtil, written for this mod: packs block and sky light (0-15) into one int.
package net.minecraft.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndLightGetter;

public final class LightCoordsUtil {
    public static final int FULL_BRIGHT = pack(15, 15);

    public static int pack(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }

    public static int sky(int packed) {
        return packed >>> 20 & 0xF;
    }

    /** The light at pos as the level reports it: its sky light (the stand-in's level has no block light). */
    public static int getLightCoords(BlockAndLightGetter level, BlockPos pos) {
        return pack(0, level.getRawBrightness(pos, 0));
    }
}
