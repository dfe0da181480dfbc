// Stand-in for Minecraft's ParticleEngine, written for this mod: records the particles the client spawns, block hit and break effects included.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.extensions.common.IClientBlockExtensions;

public class ParticleEngine {
    private final List<String> log = new ArrayList<>();

    public void createParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy,
            double dz) {
        log.add(String.format(Locale.ROOT, "particle %s at (%.2f, %.2f, %.2f) speed (%.2f, %.2f, %.2f)", particle,
                x, y, z, dx, dy, dz));
    }

    /**
     * The break effect of a block, as the game shows it: the block's client extensions go first,
     * and unless they report it handled, the default 4x4x4 block particles follow.
     */
    public void destroy(BlockPos pos, BlockState state) {
        Level level = Minecraft.getInstance().level;
        if (state.isAir() || level == null) {
            return;
        }
        if (!IClientBlockExtensions.of(state).addDestroyEffects(state, level, pos, this)) {
            log.add("block break particles " + state + " at " + at(pos) + " (64 default)");
        }
    }

    private static String at(BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    /** The particles since the last call, one line each. */
    public List<String> takeLog() {
        List<String> lines = List.copyOf(log);
        log.clear();
        return lines;
    }
}
