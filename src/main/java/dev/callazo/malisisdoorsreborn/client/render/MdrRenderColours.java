/*
 * Turns a face direction and an RGB colour into an opaque ARGB vertex colour darkened by
 * directional face shading. shadedColour scales each 8-bit channel of the base colour by one shade
 * factor. That factor comes from the level's cardinal lighting when the level can supply tints,
 * and from a fixed per-direction table otherwise.
 */
package dev.callazo.malisisdoorsreborn.client.render;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockAndLightGetter;

public final class MdrRenderColours {
    private MdrRenderColours() {
    }

    /**
     * A negative colour means "no tint", so white is used instead. For example, a shade of 0.8
     * becomes 204, and a white channel of 255 becomes 204 * 255 / 255 = 204, giving 0xFFCCCCCC.
     * Alpha is always forced to 0xFF.
     */
    public static int shadedColour(BlockAndLightGetter level, Direction direction, boolean shade, int colour) {
        int shadeValue = shadeColour(shade(level, direction, shade));
        int baseColour = colour < 0 ? 0xFFFFFF : colour;
        int red = shadedComponent(shadeValue, baseColour, 16);
        int green = shadedComponent(shadeValue, baseColour, 8);
        int blue = shadedComponent(shadeValue, baseColour, 0);
        return 0xFF000000 | red << 16 | green << 8 | blue;
    }

    public static int red(int colour) {
        return colour >> 16 & 0xFF;
    }

    public static int green(int colour) {
        return colour >> 8 & 0xFF;
    }

    public static int blue(int colour) {
        return colour & 0xFF;
    }

    public static float shade(BlockAndLightGetter level, Direction direction, boolean shade) {
        if (!shade) {
            return 1.0F;
        }
        if (level instanceof BlockAndTintGetter tintGetter) {
            return tintGetter.cardinalLighting().byFace(direction);
        }
        return fallbackShade(direction);
    }

    /**
     * Used only when the level is not a BlockAndTintGetter. The switch covers all six directions,
     * so it needs no default.
     */
    public static float fallbackShade(Direction direction) {
        return switch (direction) {
            case DOWN -> 0.5F;
            case UP -> 1.0F;
            case NORTH, SOUTH -> 0.8F;
            case WEST, EAST -> 0.6F;
        };
    }

    private static int shadedComponent(int shade, int colour, int shift) {
        int value = colour >> shift & 0xFF;
        return shade * value / 255;
    }

    /**
     * Rounds and clamps into 0..255, so a shade above 1 or below 0 cannot push a channel out of
     * its byte.
     */
    private static int shadeColour(float shade) {
        return Math.max(0, Math.min(255, Math.round(shade * 255.0F)));
    }
}
