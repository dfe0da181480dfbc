// Stand-in for Minecraft's VoxelShape, written for this mod: a shape held as a list of boxes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = Collections.unmodifiableList(new ArrayList<>(boxes));
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    public double min(Direction.Axis axis) {
        double v = Double.POSITIVE_INFINITY;
        for (AABB b : boxes) {
            v = Math.min(v, b.min(axis));
        }
        return v;
    }

    public double max(Direction.Axis axis) {
        double v = Double.NEGATIVE_INFINITY;
        for (AABB b : boxes) {
            v = Math.max(v, b.max(axis));
        }
        return v;
    }

    /** The box around the whole shape; an empty shape has none, as in the game. */
    public AABB bounds() {
        if (isEmpty()) {
            throw new UnsupportedOperationException("No bounds for empty shape.");
        }
        return new AABB(min(Direction.Axis.X), min(Direction.Axis.Y), min(Direction.Axis.Z),
                max(Direction.Axis.X), max(Direction.Axis.Y), max(Direction.Axis.Z));
    }

    public VoxelShape move(double dx, double dy, double dz) {
        List<AABB> out = new ArrayList<>();
        for (AABB b : boxes) {
            out.add(b.move(dx, dy, dz));
        }
        return new VoxelShape(out);
    }

    /** The same space as a few merged boxes. */
    public VoxelShape optimize() {
        return Shapes.join(this, Shapes.empty(), BooleanOp.FIRST);
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
