// Stand-in for Minecraft's Mth, written for this mod: small maths helpers.
package net.minecraft.util;

public final class Mth {
    public static float cos(float a) {
        return (float) Math.cos(a);
    }

    public static int clamp(int v, int min, int max) {
        return Math.min(Math.max(v, min), max);
    }

    public static float clamp(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }

    /** Moves value towards target by at most step. */
    public static float approach(float value, float target, float step) {
        step = Math.abs(step);
        return value < target ? clamp(value + step, value, target) : clamp(value - step, target, value);
    }

    public static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }
}
