package dev.callazo.malisisdoorsreborn.doorfactory;

import dev.callazo.malisisdoorsreborn.block.door.RotatingDoorBlock;
import dev.callazo.malisisdoorsreborn.block.door.SlidingDoorBlock;
import dev.callazo.malisisdoorsreborn.door.DoorRenderLayer;
import dev.callazo.malisisdoorsreborn.registry.MdrBlocks;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.jetbrains.annotations.NotNull;

/**
 * Selectable appearance for the Door Factory.
 *
 * <p>Each value resolves to the source {@link net.minecraft.world.level.block.Block} whose
 * model and state the produced door uses: rotating appearances resolve to
 * {@link dev.callazo.malisisdoorsreborn.block.door.RotatingDoorBlock}/
 * {@link dev.callazo.malisisdoorsreborn.block.door.copper.WeatheringCopperRotatingDoorBlock},
 * sliding ones to {@link dev.callazo.malisisdoorsreborn.block.door.SlidingDoorBlock} and
 * the saloon to {@link dev.callazo.malisisdoorsreborn.block.door.SaloonDoorBlock}.
 *
 * <p>Adding a value here means providing a concrete block for it.
 */
public enum DoorFactoryAppearance implements StringRepresentable {
    /** Custom door, or the custom rotating door for rotating output. */
    CUSTOM("custom"),
    /** Maps to the sliding factory door. */
    FACTORY("factory"),
    /** Oak rotating door. */
    OAK("oak"),
    /** Spruce rotating door. */
    SPRUCE("spruce"),
    /** Birch rotating door. */
    BIRCH("birch"),
    /** Jungle rotating door. */
    JUNGLE("jungle"),
    /** Acacia rotating door. */
    ACACIA("acacia"),
    /** Dark oak rotating door. */
    DARK_OAK("dark_oak"),
    /** Pale oak rotating door. */
    PALE_OAK("pale_oak"),
    /** Poplar rotating door. */
    POPLAR("poplar"),
    /** Mangrove rotating door. */
    MANGROVE("mangrove"),
    /** Cherry rotating door. */
    CHERRY("cherry"),
    /** Bamboo rotating door. */
    BAMBOO("bamboo"),
    /** Crimson rotating door. */
    CRIMSON("crimson"),
    /** Warped rotating door. */
    WARPED("warped"),
    /** Copper rotating door (weathering copper). */
    COPPER("copper"),
    /** Exposed-copper rotating door (weathering copper). */
    EXPOSED_COPPER("exposed_copper"),
    /** Weathered-copper rotating door (weathering copper). */
    WEATHERED_COPPER("weathered_copper"),
    /** Oxidized-copper rotating door (weathering copper). */
    OXIDIZED_COPPER("oxidized_copper"),
    /** Iron rotating door. */
    IRON("iron"),
    /** Metal rotating door. */
    METAL("metal"),
    /** Office rotating door. */
    OFFICE("office"),
    /** Bunker rotating door. */
    BUNKER("bunker"),
    /** Airlock — sliding; {@code addsSolidCutEdge=false}. */
    AIRLOCK("airlock"),
    /** Jail — jail door, or the swinging jail door for rotating output. */
    JAIL("jail"),
    /** Bostwick gate — sliding. */
    BOSTWICK_GATE("bostwick_gate"),
    /** Laboratory door — sliding. */
    LABORATORY("laboratory"),
    /** Shoji door — sliding. */
    SHOJI("shoji"),
    /** Saloon door. */
    SALOON("saloon"),
    /** Wooden French sliding door — sliding. */
    WOODEN_FRENCH_SLIDING("wooden_french_sliding"),
    /** Wood accordion door — sliding. */
    WOOD_ACCORDION("wood_accordion"),
    /** Wood sliding door — sliding; {@code addsSolidCutEdge=false}. */
    WOOD_SLIDING("wood_sliding"),
    /** Iron sliding door — sliding; {@code addsSolidCutEdge=false}. */
    IRON_SLIDING("iron_sliding"),
    /** Tavern rotating door. */
    TAVERN("tavern"),
    /** Timber rotating door. */
    TIMBER("timber"),
    /** Dark timber rotating door. */
    DARK_TIMBER("dark_timber"),
    /** Light timber rotating door. */
    LIGHT_TIMBER("light_timber"),
    /** Painted timber rotating door. */
    PAINTED_TIMBER("painted_timber"),
    /** Weathered timber rotating door. */
    WEATHERED_TIMBER("weathered_timber"),
    /** White security rotating door. */
    WHITE_SECURITY("white_security"),
    /** Blue security rotating door. */
    BLUE_SECURITY("blue_security"),
    /** Red security rotating door. */
    RED_SECURITY("red_security"),
    /** Dungeon rotating door. */
    DUNGEON("dungeon");

    /**
     * The serialized name, which byName matches exactly. Ids must stay unique, since byName
     * returns the first match in declaration order. Renaming one means stored names no longer
     * resolve.
     */
    private final String id;

    DoorFactoryAppearance(String id) {
        this.id = id;
    }

    @NotNull
    @Override
    public String getSerializedName() {
        return id;
    }

    /**
     * Whether a door built with this appearance adds a solid cut edge. Airlock, wood sliding
     * and iron sliding return {@code false}; every other appearance returns {@code true}.
     */
    public boolean addsSolidCutEdge() {
        // Only the listed appearances return false. Any new constant gets true unless it is added
        // to the first case.
        return switch (this) {
            case AIRLOCK, WOOD_SLIDING, IRON_SLIDING -> false;
            default -> true;
        };
    }

    /** Looks up an appearance by its serialized name (case-sensitive); {@code null}/blank/unknown → {@link #CUSTOM}. */
    public static DoorFactoryAppearance byName(String name) {
        // Null or blank input yields CUSTOM, so absent data still resolves to a usable appearance.
        if (name == null || name.isBlank()) {
            return CUSTOM;
        }
        // The match is case-sensitive. For example, "Oak" does not match "oak" and ends up as
        // CUSTOM.
        for (DoorFactoryAppearance appearance : values()) {
            if (appearance.id.equals(name)) {
                return appearance;
            }
        }
        // Unknown names fall back to CUSTOM instead of failing. A renamed or mistyped id therefore
        // quietly turns into the custom door.
        return CUSTOM;
    }

    /**
     * The source block this appearance resolves the produced door's model from.
     *
     * @param rotatingOutput only meaningful for {@link #CUSTOM} and {@link #JAIL}: when
     *                       {@code true}, returns the rotating/swinging variant
     */
    public Block sourceBlock(boolean rotatingOutput) {
        // This switch expression has no default, so the compiler requires a case for every
        // constant. A newly added appearance will not compile until it is mapped to a block here.
        return switch (this) {
            // CUSTOM and JAIL are the only cases that read rotatingOutput. Every other appearance
            // returns the same block whichever value is passed.
            case CUSTOM -> rotatingOutput
                    ? MdrBlocks.CUSTOM_ROTATING_DOOR.get()
                    : MdrBlocks.CUSTOM_DOOR.get();
            case FACTORY -> MdrBlocks.FACTORY_DOOR.get();
            case OAK -> MdrBlocks.OAK_DOOR.get();
            case SPRUCE -> MdrBlocks.SPRUCE_DOOR.get();
            case BIRCH -> MdrBlocks.BIRCH_DOOR.get();
            case JUNGLE -> MdrBlocks.JUNGLE_DOOR.get();
            case ACACIA -> MdrBlocks.ACACIA_DOOR.get();
            case DARK_OAK -> MdrBlocks.DARK_OAK_DOOR.get();
            case PALE_OAK -> MdrBlocks.PALE_OAK_DOOR.get();
            case POPLAR -> MdrBlocks.POPLAR_DOOR.get();
            case MANGROVE -> MdrBlocks.MANGROVE_DOOR.get();
            case CHERRY -> MdrBlocks.CHERRY_DOOR.get();
            case BAMBOO -> MdrBlocks.BAMBOO_DOOR.get();
            case CRIMSON -> MdrBlocks.CRIMSON_DOOR.get();
            case WARPED -> MdrBlocks.WARPED_DOOR.get();
            case COPPER -> MdrBlocks.COPPER_DOOR.get();
            case EXPOSED_COPPER -> MdrBlocks.EXPOSED_COPPER_DOOR.get();
            case WEATHERED_COPPER -> MdrBlocks.WEATHERED_COPPER_DOOR.get();
            case OXIDIZED_COPPER -> MdrBlocks.OXIDIZED_COPPER_DOOR.get();
            case IRON -> MdrBlocks.IRON_DOOR.get();
            case METAL -> MdrBlocks.METAL_DOOR.get();
            case OFFICE -> MdrBlocks.OFFICE_DOOR.get();
            case BUNKER -> MdrBlocks.BUNKER_DOOR.get();
            case AIRLOCK -> MdrBlocks.AIRLOCK_DOOR.get();
            case JAIL -> rotatingOutput
                    ? MdrBlocks.JAIL_SWING_DOOR.get()
                    : MdrBlocks.JAIL_DOOR.get();
            case BOSTWICK_GATE -> MdrBlocks.BOSTWICK_GATE.get();
            case LABORATORY -> MdrBlocks.LABORATORY_DOOR.get();
            case SHOJI -> MdrBlocks.SHOJI_DOOR.get();
            case SALOON -> MdrBlocks.SALOON_DOOR.get();
            case WOODEN_FRENCH_SLIDING -> MdrBlocks.WOODEN_FRENCH_SLIDING_DOOR.get();
            case WOOD_ACCORDION -> MdrBlocks.WOOD_ACCORDION_DOOR.get();
            case WOOD_SLIDING -> MdrBlocks.WOOD_SLIDING_DOOR.get();
            case IRON_SLIDING -> MdrBlocks.IRON_SLIDING_DOOR.get();
            case TAVERN -> MdrBlocks.TAVERN_DOOR.get();
            case TIMBER -> MdrBlocks.TIMBER_DOOR.get();
            case DARK_TIMBER -> MdrBlocks.DARK_TIMBER_DOOR.get();
            case LIGHT_TIMBER -> MdrBlocks.LIGHT_TIMBER_DOOR.get();
            case PAINTED_TIMBER -> MdrBlocks.PAINTED_TIMBER_DOOR.get();
            case WEATHERED_TIMBER -> MdrBlocks.WEATHERED_TIMBER_DOOR.get();
            case WHITE_SECURITY -> MdrBlocks.WHITE_SECURITY_DOOR.get();
            case BLUE_SECURITY -> MdrBlocks.BLUE_SECURITY_DOOR.get();
            case RED_SECURITY -> MdrBlocks.RED_SECURITY_DOOR.get();
            case DUNGEON -> MdrBlocks.DUNGEON_DOOR.get();
        };
    }

    /** This appearance's source-block render layer; {@link DoorRenderLayer#CUTOUT} if the source has no descriptor. */
    public DoorRenderLayer renderLayer(boolean rotatingOutput) {
        // rotatingOutput changes the result only for CUSTOM and JAIL, because those are the only
        // appearances whose source block depends on it.
        Block source = sourceBlock(rotatingOutput);
        // Sliding is checked before rotating. A source block that is neither type, and so has no
        // descriptor, falls through to CUTOUT.
        if (source instanceof SlidingDoorBlock door) {
            return door.descriptor().renderLayer();
        }
        if (source instanceof RotatingDoorBlock door) {
            return door.descriptor().renderLayer();
        }
        return DoorRenderLayer.CUTOUT;
    }

    /**
     * Carries the produced door's state (facing, half, hinge, open, powered) over to the
     * source block's default state, copying each property both states have and keeping the
     * source block's defaults otherwise.
     */
    public BlockState applyToState(BlockState factoryState, boolean rotatingOutput) {
        // Starting from the source block's default state means any property the factory state
        // lacks keeps the source's default. For example, a factory state without DOOR_HINGE leaves
        // the hinge at the source block's default.
        BlockState state = sourceBlock(rotatingOutput).defaultBlockState();
        // Both hasProperty checks are needed because BlockState.getValue and setValue throw
        // IllegalArgumentException for a property the state does not have. The five copies are
        // independent, so their order does not matter.
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                && factoryState.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING,
                    factoryState.getValue(BlockStateProperties.HORIZONTAL_FACING));
        }
        if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                && factoryState.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) {
            state = state.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF,
                    factoryState.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF));
        }
        if (state.hasProperty(BlockStateProperties.DOOR_HINGE)
                && factoryState.hasProperty(BlockStateProperties.DOOR_HINGE)) {
            state = state.setValue(BlockStateProperties.DOOR_HINGE,
                    factoryState.getValue(BlockStateProperties.DOOR_HINGE));
        }
        if (state.hasProperty(BlockStateProperties.OPEN)
                && factoryState.hasProperty(BlockStateProperties.OPEN)) {
            state = state.setValue(BlockStateProperties.OPEN,
                    factoryState.getValue(BlockStateProperties.OPEN));
        }
        if (state.hasProperty(BlockStateProperties.POWERED)
                && factoryState.hasProperty(BlockStateProperties.POWERED)) {
            state = state.setValue(BlockStateProperties.POWERED,
                    factoryState.getValue(BlockStateProperties.POWERED));
        }
        // If the two states share none of the five properties, the result is just the source
        // block's default state.
        return state;
    }
}
