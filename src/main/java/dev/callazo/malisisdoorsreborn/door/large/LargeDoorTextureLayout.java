/*
 * Describes where a large door's edge faces sit within its texture. A layout either gives explicit
 * pixel rectangles over a stated texture size, or is the shared 16 by 16 automatic layout with no
 * rectangles.
 */
package dev.callazo.malisisdoorsreborn.door.large;

public record LargeDoorTextureLayout(int textureWidth, int textureHeight,
                                     TextureRect top, TextureRect bottom,
                                     TextureRect hingeSide, TextureRect meetingSide) {
    private static final LargeDoorTextureLayout AUTOMATIC =
            new LargeDoorTextureLayout(16, 16, null, null, null, null);

    public static LargeDoorTextureLayout automatic() {
        return AUTOMATIC;
    }

    public static LargeDoorTextureLayout explicit(int textureWidth, int textureHeight,
                                                  TextureRect top, TextureRect bottom,
                                                  TextureRect hingeSide, TextureRect meetingSide) {
        return new LargeDoorTextureLayout(textureWidth, textureHeight, top, bottom, hingeSide, meetingSide);
    }

    /**
     * Returns true if any of the four rectangles is missing, so a layout with only some rectangles
     * set still counts as automatic. The automatic instance, with all four null, always returns
     * true.
     */
    public boolean automaticEdges() {
        return top == null || bottom == null || hingeSide == null || meetingSide == null;
    }

    public record TextureRect(int x, int y, int width, int height) {}
}
