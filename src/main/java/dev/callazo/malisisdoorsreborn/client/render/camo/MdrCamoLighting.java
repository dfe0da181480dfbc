/*
 * Computes the colour and packed light for each vertex of a camouflage face. vertexLight starts
 * from the face-shaded colour given by MdrRenderColours. When the lighting mode allows it,
 * vertexLight darkens each channel by an ambient occlusion factor, then samples packed light
 * either at the block itself or at the neighbour the face points toward. Occlusion counts
 * solid-rendering blocks beside the cell in front of the face, along the edges and corners the
 * vertex lies on, using Bounds to decide which edges those are.
 */
package dev.callazo.malisisdoorsreborn.client.render.camo;

import dev.callazo.malisisdoorsreborn.client.render.MdrRenderColours;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.BlockAndLightGetter;

/**
 * Shared lighting for camouflage renderers
 */
public final class MdrCamoLighting {
    /**
     * Tolerance used when matching a vertex coordinate against a bound.
     */
    private static final float VERTEX_EPS = 1.0E-4F;
    private static final float OCCLUSION_STEP = 0.16F;
    private static final float MIN_OCCLUSION = 0.58F;

    public static final Bounds FULL_BLOCK = new Bounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);

    private MdrCamoLighting() {
    }

    /**
     * x, y and z are compared directly against bounds, so they must be in the same coordinate
     * space, for example 0..1 when FULL_BLOCK is passed.
     */
    public static VertexLight vertexLight(BlockAndLightGetter level, BlockPos pos, Direction direction,
                                          boolean shade, int colour, Bounds bounds, LightingMode lightingMode,
                                          float x, float y, float z) {
        int shadedColour = MdrRenderColours.shadedColour(level, direction, shade, colour);
        float ambientOcclusion = lightingMode.applyAmbientOcclusion
                ? ambientOcclusion(level, pos, direction, bounds, x, y, z)
                : 1.0F;
        int red = scale(MdrRenderColours.red(shadedColour), ambientOcclusion);
        int green = scale(MdrRenderColours.green(shadedColour), ambientOcclusion);
        int blue = scale(MdrRenderColours.blue(shadedColour), ambientOcclusion);
        int packedLight = LightCoordsUtil.getLightCoords(level, lightSamplePos(pos, direction, lightingMode));
        return new VertexLight(red, green, blue, packedLight);
    }

    private static float ambientOcclusion(BlockAndLightGetter level, BlockPos pos, Direction direction,
                                          Bounds bounds, float x, float y, float z) {
        int occluders = direction.getAxis() == Direction.Axis.Y
                ? horizontalAmbientOccluders(level, pos, direction, bounds, x, z)
                : verticalAmbientOccluders(level, pos, direction, bounds, x, y, z);
        if (occluders <= 0) {
            return 1.0F;
        }
        // Each occluder removes 0.16, with a floor of 0.58: one occluder gives 0.84, two give
        // 0.68, and three would give 0.52 but are clamped to 0.58.
        return Math.max(MIN_OCCLUSION, 1.0F - OCCLUSION_STEP * occluders);
    }

    /**
     * For side faces, a vertex on the bottom or top edge checks the block below or above the cell
     * in front of the face. A vertex on a side edge also checks the sideways neighbour and its
     * diagonals, for up to five occluders.
     */
    private static int verticalAmbientOccluders(BlockAndLightGetter level, BlockPos pos, Direction direction,
                                                Bounds bounds, float x, float y, float z) {
        int occluders = 0;
        BlockPos faceEdgePos = pos.relative(direction);
        Direction cornerSide = cornerSide(direction, bounds, x, z);
        if (near(y, bounds.minY()) && occludes(level, faceEdgePos.below())) {
            occluders++;
        }
        if (near(y, bounds.maxY()) && occludes(level, faceEdgePos.above())) {
            occluders++;
        }
        if (cornerSide != null) {
            if (occludes(level, faceEdgePos.relative(cornerSide))) {
                occluders++;
            }
            if (near(y, bounds.minY()) && occludes(level, faceEdgePos.below().relative(cornerSide))) {
                occluders++;
            }
            if (near(y, bounds.maxY()) && occludes(level, faceEdgePos.above().relative(cornerSide))) {
                occluders++;
            }
        }
        return occluders;
    }

    /**
     * For up and down faces, the vertex's x and z edges pick the neighbours of the cell above or
     * below, and a corner vertex also checks the diagonal, for up to three occluders.
     */
    private static int horizontalAmbientOccluders(BlockAndLightGetter level, BlockPos pos, Direction direction,
                                                  Bounds bounds, float x, float z) {
        int occluders = 0;
        BlockPos verticalEdgePos = pos.relative(direction);
        Direction xSide = xSide(bounds, x);
        Direction zSide = zSide(bounds, z);
        if (xSide != null && occludes(level, verticalEdgePos.relative(xSide))) {
            occluders++;
        }
        if (zSide != null && occludes(level, verticalEdgePos.relative(zSide))) {
            occluders++;
        }
        if (xSide != null && zSide != null
                && occludes(level, verticalEdgePos.relative(xSide).relative(zSide))) {
            occluders++;
        }
        return occluders;
    }

    /**
     * The sideways edge runs along x for north and south faces and along z for east and west
     * faces. The min bound is tested first, so it wins when both bounds match.
     */
    private static Direction cornerSide(Direction faceDirection, Bounds bounds, float x, float z) {
        return switch (faceDirection) {
            case NORTH, SOUTH -> near(x, bounds.minX())
                    ? Direction.WEST
                    : near(x, bounds.maxX()) ? Direction.EAST : null;
            case EAST, WEST -> near(z, bounds.minZ())
                    ? Direction.NORTH
                    : near(z, bounds.maxZ()) ? Direction.SOUTH : null;
            default -> null;
        };
    }

    private static Direction xSide(Bounds bounds, float x) {
        if (near(x, bounds.minX())) {
            return Direction.WEST;
        }
        if (near(x, bounds.maxX())) {
            return Direction.EAST;
        }
        return null;
    }

    private static Direction zSide(Bounds bounds, float z) {
        if (near(z, bounds.minZ())) {
            return Direction.NORTH;
        }
        if (near(z, bounds.maxZ())) {
            return Direction.SOUTH;
        }
        return null;
    }

    /**
     * Thin edges and up or down faces sample light at the block itself; broad side faces sample
     * the neighbour the face points toward.
     */
    private static BlockPos lightSamplePos(BlockPos pos, Direction direction, LightingMode lightingMode) {
        if (lightingMode == LightingMode.THIN_EDGE) {
            return pos;
        }
        if (direction.getAxis() == Direction.Axis.Y) {
            return pos;
        }
        return pos.relative(direction);
    }

    private static boolean occludes(BlockAndLightGetter level, BlockPos pos) {
        // Only blocks whose state reports solid rendering count as occluders.
        return level.getBlockState(pos).isSolidRender();
    }

    private static boolean near(float value, float target) {
        return Math.abs(value - target) <= VERTEX_EPS;
    }

    private static int scale(int component, float scale) {
        // Rounds and then clamps, so a channel always stays within 0..255.
        return Math.max(0, Math.min(255, Math.round(component * scale)));
    }

    /**
     * BROAD_FACE applies ambient occlusion; THIN_EDGE skips it and, in lightSamplePos, always
     * samples light at the block's own position.
     */
    public enum LightingMode {
        BROAD_FACE(true),
        THIN_EDGE(false);

        private final boolean applyAmbientOcclusion;

        LightingMode(boolean applyAmbientOcclusion) {
            this.applyAmbientOcclusion = applyAmbientOcclusion;
        }
    }

    public record Bounds(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
    }

    public record VertexLight(int red, int green, int blue, int packedLight) {
    }
}
