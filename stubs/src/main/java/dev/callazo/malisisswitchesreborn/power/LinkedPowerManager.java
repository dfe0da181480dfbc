// Stand-in for the linked-power manager of another mod by this mod's author, written for this mod: the linked targets per level, each with its source.
package dev.callazo.malisisswitchesreborn.power;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class LinkedPowerManager {
    /** Per level: each linked target position and the position of the source that powers it. */
    public static final Map<Level, Map<BlockPos, BlockPos>> TARGET_SOURCES = new WeakHashMap<>();
}
