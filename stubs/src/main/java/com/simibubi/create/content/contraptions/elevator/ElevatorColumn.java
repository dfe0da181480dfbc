// Stand-in for Create's ElevatorColumn, written for this mod: the elevator contacts stacked at one x and z of a level, and the floor an elevator there is called to.
package com.simibubi.create.content.contraptions.elevator;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import org.jetbrains.annotations.Nullable;

public class ElevatorColumn {
    private static final Map<LevelAccessor, Map<ColumnCoords, ElevatorColumn>> COLUMNS = new WeakHashMap<>();

    public record ColumnCoords(int x, int z) {
    }

    private final ColumnCoords coords;
    private final Set<Integer> contacts = new TreeSet<>();
    private Integer targetedYLevel;

    private ElevatorColumn(ColumnCoords coords) {
        this.coords = coords;
    }

    /** The column at coords in the level, if a contact was ever placed there. */
    public static @Nullable ElevatorColumn get(LevelAccessor level, ColumnCoords coords) {
        Map<ColumnCoords, ElevatorColumn> columns = COLUMNS.get(level);
        return columns == null ? null : columns.get(coords);
    }

    static ElevatorColumn getOrCreate(LevelAccessor level, ColumnCoords coords) {
        return COLUMNS.computeIfAbsent(level, l -> new HashMap<>()).computeIfAbsent(coords, ElevatorColumn::new);
    }

    void addContact(int y) {
        contacts.add(y);
    }

    void removeContact(int y) {
        contacts.remove(y);
    }

    /** Calls the elevator to the floor of the contact at y. */
    public void target(int yLevel) {
        if (!contacts.contains(yLevel)) {
            throw new IllegalArgumentException("no elevator contact at y " + yLevel + " in " + coords);
        }
        targetedYLevel = yLevel;
    }

    public @Nullable Integer getTargetedYLevel() {
        return targetedYLevel;
    }

    public BlockPos contactAt(int y) {
        return new BlockPos(coords.x(), y, coords.z());
    }
}
