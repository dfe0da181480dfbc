package dev.callazo.malisisdoorsreborn.common;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Explosion;

import org.jetbrains.annotations.Nullable;

/**
 * Lets one wind-charge burst act on a door, or a door and its pair, only once. An explosion hits
 * every block of both halves of both wings, so without a claim the same burst would reach the pair
 * several times.
 */
public final class MdrWindChargeHelper {
    /**
     * Lower door positions already claimed, per explosion. The explosion is held weakly, so its
     * entry goes away once the game drops the explosion.
     */
    private static final Map<Explosion, Set<BlockPos>> CLAIMED = new WeakHashMap<>();

    private MdrWindChargeHelper() {}

    /**
     * Claims the door at {@code lowerPos} and its paired door, if any, for this explosion.
     * Returns false, claiming nothing, when either door was already claimed by the same explosion.
     */
    public static boolean claim(Explosion explosion, BlockPos lowerPos, @Nullable BlockPos pairedPos) {
        Set<BlockPos> claimed = CLAIMED.computeIfAbsent(explosion, key -> new HashSet<>());
        if (claimed.contains(lowerPos) || (pairedPos != null && claimed.contains(pairedPos))) {
            return false;
        }
        claimed.add(lowerPos);
        if (pairedPos != null) {
            claimed.add(pairedPos);
        }
        return true;
    }
}
