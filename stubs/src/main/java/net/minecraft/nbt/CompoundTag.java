// Stand-in for Minecraft's CompoundTag, written for this mod: named values with typed puts and
// Optional/defaulted getters (numbers are stored as boxed values, nested data as tags).
package net.minecraft.nbt;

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

    public void putFloat(String key, float v) {
        values.put(key, v);
    }

    /** Stored as a byte, 1 or 0, as the game does. */
    public void putBoolean(String key, boolean v) {
        values.put(key, (byte) (v ? 1 : 0));
    }

    public void putString(String key, String v) {
        values.put(key, v);
    }

    /**
     * Only nested tags come back here: numbers and strings give null, while the game returns a tag
     * for every key.
     */
    public Tag get(String key) {
        return values.get(key) instanceof Tag t ? t : null;
    }

    private Optional<Number> number(String key) {
        return values.get(key) instanceof Number n ? Optional.of(n) : Optional.empty();
    }

    public Optional<Integer> getInt(String key) {
        return number(key).map(Number::intValue);
    }

    public Optional<Float> getFloat(String key) {
        return number(key).map(Number::floatValue);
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

    public int getIntOr(String key, int def) {
        return getInt(key).orElse(def);
    }

    public float getFloatOr(String key, float def) {
        return getFloat(key).orElse(def);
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

    @Override
    public CompoundTag copy() {
        CompoundTag out = new CompoundTag();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            out.values.put(e.getKey(), copyOf(e.getValue()));
        }
        return out;
    }

    private static Object copyOf(Object v) {
        return v instanceof Tag t ? t.copy() : v;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    /** Written like the game's text form: {Key:1,Name:"text",Flag:1b,Size:0.5f}. */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (out.length() > 1) {
                out.append(',');
            }
            // Keys are written bare and strings always in double quotes, while the game quotes
            // keys holding other characters and may use single quotes for a string containing a
            // double quote.
            out.append(e.getKey()).append(':').append(format(e.getValue()));
        }
        return out.append('}').toString();
    }

    private static String format(Object v) {
        return switch (v) {
            case String s -> '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
            case Byte b -> b + "b";
            case Long l -> l + "L";
            case Float f -> f + "f";
            default -> String.valueOf(v);
        };
    }
}
