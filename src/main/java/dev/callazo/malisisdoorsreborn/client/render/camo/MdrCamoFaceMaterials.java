/*
 * Builds, for one block state at a position, a list of sprite-and-colour layers for each face that
 * camouflage renderers can draw. resolve first collects the model parts chosen for the state and
 * computes one RGB colour per tint source. For each direction it then turns the matching quads
 * into de-duplicated Layer records, whose colour multiplies the quad's baked colour by its tint
 * layer. A face with no quads gets a single fallback layer built from the first part's particle
 * sprite and the first tint colour. Both factories fill all six directions with non-empty lists,
 * so layers never returns an empty list.
 */
package dev.callazo.malisisdoorsreborn.client.render.camo;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.quad.BakedColors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves per-face camouflage materials from the world block's baked geometry
 * and block colors (tint)
 */
public final class MdrCamoFaceMaterials {
    /**
     * Real colours are masked to 24 bits by rgbColour and so are never negative, which keeps this
     * marker from colliding with a real colour.
     */
    private static final int NO_COLOUR = -1;
    private static final int WHITE = 0xFFFFFF;

    private static final Identifier BLOCK_ATLAS_ID = Identifier.withDefaultNamespace("blocks");

    private final Map<Direction, List<Layer>> layers;
    private final Layer fallback;

    private MdrCamoFaceMaterials(Map<Direction, List<Layer>> layers, Layer fallback) {
        this.layers = layers;
        this.fallback = fallback;
    }

    /**
     * The render type is ignored; this overload gives the same result as the three-argument one.
     */
    public static MdrCamoFaceMaterials resolve(Level level, BlockPos pos, BlockState state, RenderType renderType) {
        return resolve(level, pos, state);
    }

    public static MdrCamoFaceMaterials resolve(Level level, BlockPos pos, BlockState state) {
        List<BlockStateModelPart> parts = collectParts(level, pos, state);
        int[] tintLayers = tintLayers(level, pos, state);
        Layer fallback = new Layer(particleIcon(parts), fallbackColour(tintLayers));
        Map<Direction, List<Layer>> layers = new EnumMap<>(Direction.class);
        for (Direction direction : Direction.values()) {
            List<Layer> resolved = layersForFace(tintLayers, parts, direction);
            // An empty face is replaced by the fallback layer, and the copy leaves every stored
            // list unmodifiable.
            layers.put(direction, resolved.isEmpty() ? List.of(fallback) : List.copyOf(resolved));
        }
        return new MdrCamoFaceMaterials(layers, fallback);
    }

    /**
     * Every face shares one untinted layer built from the given sprite.
     */
    public static MdrCamoFaceMaterials fallback(TextureAtlasSprite sprite) {
        Layer fallback = new Layer(sprite, NO_COLOUR);
        Map<Direction, List<Layer>> layers = new EnumMap<>(Direction.class);
        for (Direction direction : Direction.values()) {
            layers.put(direction, List.of(fallback));
        }
        return new MdrCamoFaceMaterials(layers, fallback);
    }

    public @NotNull List<Layer> layers(Direction direction) {
        // The default only matters for a direction missing from the map, which neither factory
        // produces.
        return layers.getOrDefault(direction, List.of(fallback));
    }

    private static List<BlockStateModelPart> collectParts(Level level, BlockPos pos, BlockState state) {
        // Parts can only be gathered when the level supplies tints. Otherwise the list is empty,
        // and every face ends up with the fallback layer.
        if (level instanceof BlockAndTintGetter tintLevel) {
            List<BlockStateModelPart> parts = new ArrayList<>();
            Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(state)
                    .collectParts(tintLevel, pos, state, RandomSource.create(state.getSeed(pos)), parts);
            return parts;
        }
        return List.of();
    }

    private static TextureAtlasSprite particleIcon(List<BlockStateModelPart> parts) {
        if (!parts.isEmpty()) {
            return parts.getFirst().particleMaterial().sprite();
        }
        // With no parts, the oak planks sprite from the block atlas is used; getAtlasOrThrow
        // throws if that atlas is not registered.
        return Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(BLOCK_ATLAS_ID)
                .getSprite(Identifier.parse("minecraft:block/oak_planks"));
    }

    /**
     * Quads culled to this direction are used first. Only when there are none are the unculled
     * quads (getQuads(null)) facing this direction used, so the two sets are never mixed on one
     * face.
     */
    private static List<Layer> layersForFace(int[] tintLayers, List<BlockStateModelPart> parts, Direction direction) {
        List<Layer> layers = new ArrayList<>();
        for (BlockStateModelPart part : parts) {
            addQuadLayers(layers, tintLayers, part.getQuads(direction));
        }
        if (!layers.isEmpty()) {
            return layers;
        }
        for (BlockStateModelPart part : parts) {
            for (BakedQuad quad : part.getQuads(null)) {
                if (quad.direction() == direction) {
                    addLayer(layers, layerForQuad(tintLayers, quad));
                }
            }
        }
        return layers;
    }

    private static void addQuadLayers(List<Layer> layers, int[] tintLayers, @Nullable List<BakedQuad> quads) {
        if (quads == null || quads.isEmpty()) {
            return;
        }
        for (BakedQuad quad : quads) {
            addLayer(layers, layerForQuad(tintLayers, quad));
        }
    }

    private static void addLayer(List<Layer> layers, Layer layer) {
        // Layer is a record, so contains compares sprite and colour by value; two quads that share
        // both yield one layer, kept in first-seen order.
        if (!layers.contains(layer)) {
            layers.add(layer);
        }
    }

    private static Layer layerForQuad(int[] tintLayers, BakedQuad quad) {
        BakedQuad.MaterialInfo materialInfo = quad.materialInfo();
        int tintIndex = materialInfo.tintIndex();
        // A tint index outside the array, including the negative index of an untinted quad, gives
        // no tint colour.
        int tintColour = tintIndex >= 0 && tintIndex < tintLayers.length ? tintLayers[tintIndex] : NO_COLOUR;
        int bakedColour = bakedColour(quad.bakedColors());
        return new Layer(materialInfo.sprite(), combineColours(bakedColour, tintColour));
    }

    private static int[] tintLayers(Level level, BlockPos pos, BlockState state) {
        Minecraft minecraft = Minecraft.getInstance();
        List<BlockTintSource> sources = minecraft.getBlockColors().getTintSources(state);
        // The array has one slot per tint source, indexed by the same number quads carry as their
        // tint index.
        int[] colours = new int[sources.size()];
        for (int i = 0; i < colours.length; i++) {
            colours[i] = blockTint(minecraft, state, level, pos, i);
        }
        return colours;
    }

    private static int blockTint(Minecraft minecraft, BlockState state, Level level, BlockPos pos, int layer) {
        BlockTintSource tintSource = minecraft.getBlockColors().getTintSource(state, layer);
        if (tintSource == null) {
            return NO_COLOUR;
        }
        // The position-aware colour is used when the level can supply tints, and the state-only
        // colour otherwise; either way alpha is stripped.
        int colour = level instanceof BlockAndTintGetter tintLevel
                ? tintSource.colorInWorld(state, tintLevel, pos)
                : tintSource.color(state);
        return rgbColour(colour);
    }

    /**
     * The fallback layer takes the first tint colour, or no colour if the state has no tint
     * sources.
     */
    private static int fallbackColour(int[] tintLayers) {
        return tintLayers.length == 0 ? NO_COLOUR : tintLayers[0];
    }

    // Reads the first baked colour. Multi-tinted blocks still use their structured
    // tint-layer index when tint sources are available.
    private static int bakedColour(BakedColors colours) {
        // A null set of baked colours counts as no colour.
        return colours == null ? NO_COLOUR : rgbColour(colours.color(0));
    }

    /**
     * Missing baked colour counts as white, and the channels are multiplied. For example, baked
     * 0x808080 with tint 0xFF0000 gives red 128 * 255 / 255 = 128 and green 0, so the result is
     * 0x800000. A pure white result collapses to NO_COLOUR, so untinted layers compare equal
     * however the white arose.
     */
    private static int combineColours(int bakedColour, int tintColour) {
        int baked = bakedColour == NO_COLOUR ? WHITE : bakedColour;
        if (tintColour == NO_COLOUR) {
            return baked == WHITE ? NO_COLOUR : baked;
        }
        int red = component(baked, 16) * component(tintColour, 16) / 255;
        int green = component(baked, 8) * component(tintColour, 8) / 255;
        int blue = component(baked, 0) * component(tintColour, 0) / 255;
        int combined = red << 16 | green << 8 | blue;
        return combined == WHITE ? NO_COLOUR : combined;
    }

    private static int rgbColour(int colour) {
        return colour & 0xFFFFFF;
    }

    private static int component(int colour, int shift) {
        return colour >> shift & 0xFF;
    }

    /**
     * The colour is either a 24-bit RGB value or NO_COLOUR; value equality is what lets addLayer
     * drop duplicates.
     */
    public record Layer(TextureAtlasSprite sprite, int colour) {
    }
}
