// Stand-in for Minecraft's BlockPos, written for this mod: a block position with its arithmetic.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static BlockPos containing(Vec3 v) {
        return containing(v.x, v.y, v.z);
    }

    /** Packs the position in one long: 26 bits x, 26 bits z, 12 bits y, as the game does. */
    public long asLong() {
        return asLong(x, y, z);
    }

    public static long asLong(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }

    public static BlockPos of(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    @Override
    public BlockPos offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos offset(Vec3i v) {
        return offset(v.getX(), v.getY(), v.getZ());
    }

    public BlockPos subtract(Vec3i v) {
        return offset(-v.getX(), -v.getY(), -v.getZ());
    }

    public BlockPos above() {
        return relative(Direction.UP);
    }

    public BlockPos above(int n) {
        return relative(Direction.UP, n);
    }

    public BlockPos below() {
        return relative(Direction.DOWN);
    }

    public BlockPos below(int n) {
        return relative(Direction.DOWN, n);
    }

    public BlockPos relative(Direction dir) {
        return offset(dir.getStepX(), dir.getStepY(), dir.getStepZ());
    }

    public BlockPos relative(Direction dir, int n) {
        return offset(dir.getStepX() * n, dir.getStepY() * n, dir.getStepZ() * n);
    }

    public BlockPos immutable() {
        return this;
    }

    /** Every position in the box between the two corners, x fastest, then y, then z. */
    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        return betweenClosed(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()),
                Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
    }

    /**
     * Builds a list of separate positions up front, while the game yields one reused mutable
     * position lazily, which callers must copy with immutable() to keep.
     */
    public static Iterable<BlockPos> betweenClosed(int x0, int y0, int z0, int x1, int y1, int z1) {
        List<BlockPos> out = new ArrayList<>();
        for (int z = z0; z <= z1; z++) {
            for (int y = y0; y <= y1; y++) {
                for (int x = x0; x <= x1; x++) {
                    out.add(new BlockPos(x, y, z));
                }
            }
        }
        return out;
    }

    /** Positions within the given Manhattan distance of the centre, nearest first. */
    public static Iterable<BlockPos> withinManhattan(BlockPos centre, int dx, int dy, int dz) {
        // Collects the whole box into a list of separate positions, while the game yields one
        // reused mutable position; the order within one distance may differ from the game's.
        List<BlockPos> out = new ArrayList<>();
        for (int x = -dx; x <= dx; x++) {
            for (int y = -dy; y <= dy; y++) {
                for (int z = -dz; z <= dz; z++) {
                    out.add(centre.offset(x, y, z));
                }
            }
        }
        out.sort(Comparator.comparingInt(p -> p.distManhattan(centre)));
        return out;
    }

    public static Iterable<BlockPos> withinManhattan(BlockPos centre, int range) {
        List<BlockPos> out = new ArrayList<>();
        for (BlockPos p : withinManhattan(centre, range, range, range)) {
            if (p.distManhattan(centre) <= range) {
                out.add(p);
            }
        }
        return out;
    }
}
