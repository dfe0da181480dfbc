package dev.callazo.malisisdoorsreborn.core;

/**
 * Centralised defaults for Malisis Doors Reborn.
 */
public final class MdrDefaults {

    /** Mod id used for registry and asset lookups. */
    public static final String MOD_ID = "malisisdoorsreborn";

    /** Build tag of this release. */
    public static final String MDR_BUILD_TAG = "P261022_release_116";

    /**
     * Enable or disable gameplay/debug tracing for MDR.
     *
     * Note: This is a compile-time constant.
     */
    public static final boolean DEBUG = false;

    /**
     * 60 ticks is 3 seconds at 20 ticks per second.
     */
    public static final int ACCESS_CARD_READER_PULSE_DURATION_TICKS = 60;

    /**
     * Global default fallback for single-block doors (pixels).
     *
     * 13px ≈ 0.27 blocks.
     *
     * Individual door variants override this: {@link #AIRLOCK_DOOR_SLIDE_DISTANCE_PIXELS}.
     */
    public static final float DEFAULT_DOOR_SLIDE_DISTANCE_PIXELS = 13f;

    /**
     * Extended slide distance for airlock doors (pixels).
     *
     * Pixel override for door variants that specifically support this distance.
     * 15.5px ≈ 0.3229 blocks.
     */
    public static final float AIRLOCK_DOOR_SLIDE_DISTANCE_PIXELS = 15.5f;

    /** Extended slide distance for laboratory doors (pixels); 29px ≈ 0.6042 blocks. */
    public static final float LABORATORY_DOOR_SLIDE_DISTANCE_PIXELS = 29.0f;

    /** Base slide distance for factory doors (pixels). */
    public static final float FACTORY_DOOR_SLIDE_DISTANCE_PIXELS = 13f;

    /**
     * Default slide distance for single-block trapdoors (pixels).
     * 13f ≈ 0.271 blocks.
     */
    public static final float DEFAULT_TRAPDOOR_SLIDE_DISTANCE_PIXELS = 13f;

    /** Extended slide distance for airlock trapdoors (pixels); 15.5px ≈ 0.3229 blocks. */
    public static final float AIRLOCK_TRAPDOOR_SLIDE_DISTANCE_PIXELS = 15.5f;

    /**
     * Lower panel slide distance for factory doors (blocks).
     */
    public static final double FACTORY_DOOR_LOWER_SLIDE_DISTANCE_BLOCKS = -0.8125;

    // ==================== Fence Gate ====================

    /**
     * At what fractional progress (0.0–1.0) the texture basis of a fence gate's
     * flip animation ends and the parametric rotation begins.
     */
    public static final float FENCE_GATE_TEXTURE_BASIS_FLIP_PROGRESS = 0.35f;

    // ==================== Proximity Sensor ====================

    /** Trigger radius for proximity sensors (blocks) */
    public static final double PROXIMITY_SENSOR_RANGE = 2.0;

    /**
     * Extra AABB padding added to the horizontal sides of each activator box (blocks).
     */
    public static final double PROXIMITY_SENSOR_SIDE_PAD = 0.5;

    /** Entity scan rate (ticks) */
    public static final int PROXIMITY_SCAN_INTERVAL_TICKS = 5;

    /** Ticks after last detection before door auto-closes */
    public static final int PROXIMITY_CLOSE_DELAY_TICKS = 20;

    // ==================== Force Field ====================

    /** How thick the highlighted edge lines are around a hovered force-field segment. */
    public static final float FORCEFIELD_HIGHLIGHT_LINE_WIDTH = 3.0f;

    // ==================== Large Door View Distance ====================

    /**
     * View distance used for large special doors.
     */
    public static final int LARGE_SPECIAL_DOOR_VIEW_DISTANCE = 192;

    // ==================== Fire Door Rendering ====================

    /**
     * Whether fire doors clip their rendered panel to their own frame.
     */
    public static final boolean FIRE_DOOR_CLIP_TO_FRAME = true;

    /**
     * Whether secure access doors use the frame-clipping filter.
     */
    public static final boolean SECURE_ACCESS_DOOR_CLIP_TO_FRAME = true;

    // ==================== Garage Doors ====================

    /**
     * Maximum garage door height in blocks.
     */
    public static final int GARAGE_DOOR_MAX_HEIGHT = 10;

    /**
     * Maximum number of doors connected in width.
     */
    public static final int GARAGE_DOOR_MAX_CONNECTED_WIDTH = 10;

    // ==================== Door Factory ====================

    /** Default opening time (in ticks) for doors built by the Door Factory. 6 = 0.3s. */
    public static final int DOOR_FACTORY_OPENING_TIME_DEFAULT_TICKS = 6;
    /** Minimum permitted opening time for a factory door. */
    public static final int DOOR_FACTORY_OPENING_TIME_MIN_TICKS = 1;
    /** Maximum permitted opening time for a factory door (10 seconds). */
    public static final int DOOR_FACTORY_OPENING_TIME_MAX_TICKS = 200;

    /** Default auto-close delay (ticks). */
    public static final int DOOR_FACTORY_AUTO_CLOSE_DEFAULT_TICKS = 0;
    /** Minimum auto-close delay. */
    public static final int DOOR_FACTORY_AUTO_CLOSE_MIN_TICKS = 0;
    /** Maximum auto-close delay (60 seconds). */
    public static final int DOOR_FACTORY_AUTO_CLOSE_MAX_TICKS = 1200;

    // ==================== Debug Logging ====================

    /**
     * When {@link #DEBUG} is true, run with:
     * -Dmdr.debug.log=true
     */
    public static final boolean DEBUG_LOG_FILE = DEBUG && Boolean.getBoolean("mdr.debug.log");

    /**
     * Fine-grained debug categories.
     * All are false by default — set to true temporarily for debugging.
     * Runtime overrides: -Dmdr.debug.general=true etc.
     */
    public static final boolean DBG_FACTORY = DEBUG && Boolean.getBoolean("mdr.debug.factory");
    /**
     * Each flag needs both DEBUG and its system property. Because DEBUG is false, &&
     * short-circuits, so the property is never read and every flag stays false. The value is fixed
     * once at class initialisation, so the property must be set at JVM launch; Boolean.getBoolean
     * accepts only "true", ignoring case.
     */
    public static final boolean DBG_CREATE  = DEBUG && Boolean.getBoolean("mdr.debug.create");
    /**
     * Follows the same rule as the other flags: it is read once when the class loads and can be
     * true only when DEBUG is also true.
     */
    public static final boolean DBG_GENERAL = DEBUG && Boolean.getBoolean("mdr.debug.general");

    /**
     * Factory Door NBT debug logging.
     */
    public static final boolean DEBUG_FACTORY_DOOR_NBT_ENABLED = DEBUG && Boolean.getBoolean("mdr.debug.factoryDoorNbt");
}
