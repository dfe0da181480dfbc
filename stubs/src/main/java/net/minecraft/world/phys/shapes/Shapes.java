// Stand-in for Minecraft's Shapes, written for this mod: builds and combines box-list voxel shapes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    /** A box in block units (0 to 1); a box with no volume is empty; min above max is refused, as in the game. */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        if (x1 > x2 || y1 > y2 || z1 > z2) {
            throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        }
        return create(x1, y1, z1, x2, y2, z2);
    }

    public static VoxelShape create(double x1, double y1, double z1, double x2, double y2, double z2) {
        // The game's create gives an empty shape when a max is below its min. Here the corners go
        // through the AABB constructor, which sorts them, so create(1, 0, 0, 0, 1, 1) gives a full
        // unit box.
        return create(new AABB(x1, y1, z1, x2, y2, z2));
    }

    public static VoxelShape create(AABB box) {
        if (box.getXsize() < 1.0E-7 || box.getYsize() < 1.0E-7 || box.getZsize() < 1.0E-7) {
            return EMPTY;
        }
        return new VoxelShape(List.of(box));
    }

    public static VoxelShape or(VoxelShape first, VoxelShape second) {
        // The game's or joins and then optimizes. Here toAabbs of the result is just the two box
        // lists one after the other, with overlapping and touching boxes kept apart.
        return joinUnoptimized(first, second, BooleanOp.OR);
    }

    public static VoxelShape join(VoxelShape a, VoxelShape b, BooleanOp op) {
        return cells(a, b, op, true);
    }

    /** OR keeps both box lists as they are; other operations are worked out on the cell grid. */
    public static VoxelShape joinUnoptimized(VoxelShape a, VoxelShape b, BooleanOp op) {
        if (op == BooleanOp.OR) {
            List<AABB> out = new ArrayList<>(a.toAabbs());
            out.addAll(b.toAabbs());
            return new VoxelShape(out);
        }
        return cells(a, b, op, false);
    }

    /**
     * Splits space along every box edge of both shapes, keeps each grid cell for which the
     * operation holds, and merges the kept cells into boxes (runs along x, then along y and z).
     */
    private static VoxelShape cells(VoxelShape a, VoxelShape b, BooleanOp op, boolean merge) {
        if (op.apply(false, false)) {
            throw new IllegalArgumentException("The operation would give an endless shape");
        }
        double[] xs = edges(a, b, 0);
        double[] ys = edges(a, b, 1);
        double[] zs = edges(a, b, 2);
        List<AABB> out = new ArrayList<>();
        for (int k = 0; k + 1 < zs.length; k++) {
            List<AABB> layer = new ArrayList<>();
            for (int j = 0; j + 1 < ys.length; j++) {
                List<AABB> row = new ArrayList<>();
                int start = -1;
                for (int i = 0; i + 1 <= xs.length; i++) {
                    boolean keep = i + 1 < xs.length && keeps(a, b, op, xs[i], xs[i + 1], ys[j], ys[j + 1], zs[k], zs[k + 1]);
                    if (keep && !merge) {
                        row.add(new AABB(xs[i], ys[j], zs[k], xs[i + 1], ys[j + 1], zs[k + 1]));
                    } else if (keep && start < 0) {
                        start = i;
                    } else if (!keep && start >= 0) {
                        row.add(new AABB(xs[start], ys[j], zs[k], xs[i], ys[j + 1], zs[k + 1]));
                        start = -1;
                    }
                }
                layer = merge ? mergeInto(layer, row, 1) : concat(layer, row);
            }
            out = merge ? mergeInto(out, layer, 2) : concat(out, layer);
        }
        return new VoxelShape(out);
    }

    private static List<AABB> concat(List<AABB> a, List<AABB> b) {
        a.addAll(b);
        return a;
    }

    /** Adds each new box, stretching an earlier box it continues along the given axis (1 = y, 2 = z). */
    private static List<AABB> mergeInto(List<AABB> done, List<AABB> next, int axis) {
        for (AABB n : next) {
            boolean merged = false;
            for (int i = 0; i < done.size() && !merged; i++) {
                AABB d = done.get(i);
                if (axis == 1 && d.minX == n.minX && d.maxX == n.maxX && d.minZ == n.minZ && d.maxZ == n.maxZ && d.maxY == n.minY) {
                    done.set(i, new AABB(d.minX, d.minY, d.minZ, d.maxX, n.maxY, d.maxZ));
                    merged = true;
                } else if (axis == 2 && d.minX == n.minX && d.maxX == n.maxX && d.minY == n.minY && d.maxY == n.maxY && d.maxZ == n.minZ) {
                    done.set(i, new AABB(d.minX, d.minY, d.minZ, d.maxX, d.maxY, n.maxZ));
                    merged = true;
                }
            }
            if (!merged) {
                done.add(n);
            }
        }
        return done;
    }

    private static boolean keeps(VoxelShape a, VoxelShape b, BooleanOp op, double x0, double x1, double y0,
            double y1, double z0, double z1) {
        double cx = (x0 + x1) / 2;
        double cy = (y0 + y1) / 2;
        double cz = (z0 + z1) / 2;
        return op.apply(inside(a, cx, cy, cz), inside(b, cx, cy, cz));
    }

    private static boolean inside(VoxelShape s, double x, double y, double z) {
        for (AABB box : s.toAabbs()) {
            if (box.contains(x, y, z)) {
                return true;
            }
        }
        return false;
    }

    private static double[] edges(VoxelShape a, VoxelShape b, int axis) {
        TreeSet<Double> set = new TreeSet<>();
        for (VoxelShape s : new VoxelShape[] {a, b}) {
            for (AABB box : s.toAabbs()) {
                set.add(axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ);
                set.add(axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ);
            }
        }
        double[] out = new double[set.size()];
        int i = 0;
        for (double d : set) {
            out[i++] = d;
        }
        return out;
    }
}
