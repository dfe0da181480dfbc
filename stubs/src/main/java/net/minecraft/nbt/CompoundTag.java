// Stand-in for Minecraft's CompoundTag, written for this mod: named values with typed puts and
// Optional/defaulted getters (numbers are stored as boxed values, nested data as tags).
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new TreeMap<>();

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public Set<String> keySet() {
        return values.keySet();
    }

    public int size() {
        return values.size();
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public void remove(String key) {
        values.remove(key);
    }

    public Tag put(String key, Tag tag) {
        Object old = values.put(key, tag);
        return old instanceof Tag t ? t : null;
    }

    public void putInt(String key, int v) {
        values.put(key, v);
    }

    public void putLong(String key, long v) {
        values.put(key, v);
    }

    public void putShort(String key, short v) {
        values.put(key, v);
    }

    public void putByte(String key, byte v) {
        values.put(key, v);
    }

    public void putFloat(String key, float v) {
        values.put(key, v);
    }

    public void putDouble(String key, double v) {
        values.put(key, v);
    }

    /** Stored as a byte, 1 or 0, as the game does. */
    public void putBoolean(String key, boolean v) {
        values.put(key, (byte) (v ? 1 : 0));
    }

    public void putString(String key, String v) {
        values.put(key, v);
    }

    public void putIntArray(String key, int[] v) {
        values.put(key, v.clone());
    }

    public void putLongArray(String key, long[] v) {
        values.put(key, v.clone());
    }

    /** The raw stored value (a boxed number, String, array or Tag), or null. */
    public Object getRaw(String key) {
        return values.get(key);
    }

    public Tag get(String key) {
        return values.get(key) instanceof Tag t ? t : null;
    }

    private Optional<Number> number(String key) {
        return values.get(key) instanceof Number n ? Optional.of(n) : Optional.empty();
    }

    public Optional<Integer> getInt(String key) {
        return number(key).map(Number::intValue);
    }

    public Optional<Long> getLong(String key) {
        return number(key).map(Number::longValue);
    }

    public Optional<Short> getShort(String key) {
        return number(key).map(Number::shortValue);
    }

    public Optional<Byte> getByte(String key) {
        return number(key).map(Number::byteValue);
    }

    public Optional<Float> getFloat(String key) {
        return number(key).map(Number::floatValue);
    }

    public Optional<Double> getDouble(String key) {
        return number(key).map(Number::doubleValue);
    }

    public Optional<Boolean> getBoolean(String key) {
        return number(key).map(n -> n.byteValue() != 0);
    }

    public Optional<String> getString(String key) {
        return values.get(key) instanceof String s ? Optional.of(s) : Optional.empty();
    }

    public Optional<CompoundTag> getCompound(String key) {
        return values.get(key) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public Optional<int[]> getIntArray(String key) {
        return values.get(key) instanceof int[] a ? Optional.of(a) : Optional.empty();
    }

    public Optional<long[]> getLongArray(String key) {
        return values.get(key) instanceof long[] a ? Optional.of(a) : Optional.empty();
    }

    public int getIntOr(String key, int def) {
        return getInt(key).orElse(def);
    }

    public long getLongOr(String key, long def) {
        return getLong(key).orElse(def);
    }

    public short getShortOr(String key, short def) {
        return getShort(key).orElse(def);
    }

    public byte getByteOr(String key, byte def) {
        return getByte(key).orElse(def);
    }

    public float getFloatOr(String key, float def) {
        return getFloat(key).orElse(def);
    }

    public double getDoubleOr(String key, double def) {
        return getDouble(key).orElse(def);
    }

    public boolean getBooleanOr(String key, boolean def) {
        return getBoolean(key).orElse(def);
    }

    public String getStringOr(String key, String def) {
        return getString(key).orElse(def);
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return getCompound(key).orElseGet(CompoundTag::new);
    }

    /** Copies the other tag's entries over this one's, merging nested compounds. */
    public CompoundTag merge(CompoundTag other) {
        for (Map.Entry<String, Object> e : other.values.entrySet()) {
            if (e.getValue() instanceof CompoundTag c && values.get(e.getKey()) instanceof CompoundTag mine) {
                mine.merge(c);
            } else {
                values.put(e.getKey(), copyOf(e.getValue()));
            }
        }
        return this;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag out = new CompoundTag();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            out.values.put(e.getKey(), copyOf(e.getValue()));
        }
        return out;
    }

    private static Object copyOf(Object v) {
        if (v instanceof Tag t) {
            return t.copy();
        }
        if (v instanceof int[] a) {
            return a.clone();
        }
        if (v instanceof long[] a) {
            return a.clone();
        }
        return v;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CompoundTag c) || !c.values.keySet().equals(values.keySet())) {
            return false;
        }
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object a = e.getValue();
            Object b = c.values.get(e.getKey());
            boolean same = a instanceof int[] x && b instanceof int[] y ? Arrays.equals(x, y)
                    : a instanceof long[] x2 && b instanceof long[] y2 ? Arrays.equals(x2, y2) : a.equals(b);
            if (!same) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return values.keySet().hashCode();
    }

    /** Written like the game's text form: {Key:1,Name:"text",Flag:1b,Size:0.5f}. */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (out.length() > 1) {
                out.append(',');
            }
            out.append(e.getKey()).append(':').append(format(e.getValue()));
        }
        return out.append('}').toString();
    }

    private static String format(Object v) {
        return switch (v) {
            case String s -> '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
            case Byte b -> b + "b";
            case Short s -> s + "s";
            case Long l -> l + "L";
            case Float f -> f + "f";
            case Double d -> d + "d";
            case int[] a -> "[I;" + Arrays.toString(a).replaceAll("[\\[\\] ]", "") + "]";
            case long[] a -> "[L;" + Arrays.toString(a).replaceAll("[\\[\\] ]", "") + "]";
            default -> String.valueOf(v);
        };
    }
}
