// Stand-in for Minecraft's Stat, written for this mod: one counted statistic (a kind and its subject).
package net.minecraft.stats;

public record Stat<T>(StatType<T> type, T value) {
    @Override
    public String toString() {
        return type.getName() + ":" + value;
    }
}
