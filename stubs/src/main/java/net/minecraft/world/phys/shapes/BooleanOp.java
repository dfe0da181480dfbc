// Stand-in for Minecraft's BooleanOp, written for this mod: how two shapes combine, cell by cell.
package net.minecraft.world.phys.shapes;

@FunctionalInterface
public interface BooleanOp {
    BooleanOp FALSE = (a, b) -> false;
    BooleanOp AND = (a, b) -> a && b;
    BooleanOp ONLY_FIRST = (a, b) -> a && !b;
    BooleanOp FIRST = (a, b) -> a;
    BooleanOp ONLY_SECOND = (a, b) -> !a && b;
    BooleanOp SECOND = (a, b) -> b;
    BooleanOp NOT_SAME = (a, b) -> a != b;
    BooleanOp OR = (a, b) -> a || b;

    boolean apply(boolean first, boolean second);
}
