package dev.callazo.malisisdoorsreborn.util;

import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LogHandler {

    /**
     * Resolved once, when the class first loads, from whichever mod context is active at that
     * moment.
     */
    private static final String MOD_ID = ModLoadingContext.get().getActiveNamespace();
    private static final Logger LOGGER = LogManager.getLogger(MOD_ID);

    // Build tag stamped into the log prefix, used to tell builds apart.
    private static final String MDR_BUILD_TAG = "P261022_release_116";
    // Mod version read from the mod list, or "?" when the mod container is not found.
    private static final String MDR_VERSION = ModList.get().getModContainerById("malisisdoorsreborn")
            .map(c -> c.getModInfo().getVersion().toString())
            .orElse("?");
    // Name of the mod's file appender.
    private static final String MDR_FILE_APPENDER = "MDR_FILE";

    private static String prefix() {
        return "[MDR v" + MDR_VERSION + " @" + MDR_BUILD_TAG + "]";
    }

    /**
     * Hook for setting up the mod's file logging; currently does nothing.
     */
    public static void initModFileLogging() {
    }

    // --- Dev-side debug taxonomy -------------------------------------------------------

    public enum DebugCat { GENERAL, FACTORY, CREATE }

    // Every debug category is currently switched off.
    private static boolean enabled(DebugCat cat) {
        // A switch expression over an enum must be exhaustive, so adding a DebugCat constant
        // without a case here fails to compile.
        return switch (cat) {
            case GENERAL -> false;
            case FACTORY -> false;
            case CREATE -> false;
        };
    }

    // Logs at INFO when forced, otherwise at DEBUG.
    private static void log(boolean forceInfo, String msg) {
        if (!forceInfo) { LOGGER.debug(msg); } else { LOGGER.info(msg); }
    }

    public static void info(String str) {
        // Only info lines get the version and build prefix. warn and error lines are logged bare.
        LOGGER.info(prefix() + " " + str);
    }

    // Debug line in the GENERAL category.
    public static void debug(String str) { dbg(DebugCat.GENERAL, str); }

    // Category-tagged debug line; CREATE lines are logged at INFO, the rest at DEBUG.
    public static void dbg(DebugCat cat, String msg) {
        // Checked before building the message, so disabled categories skip the string
        // concatenation.
        if (!enabled(cat)) return;
        // CREATE lines go out at INFO so they show even where DEBUG output is filtered.
        final boolean forceInfo = cat == DebugCat.CREATE;
        log(forceInfo, prefix() + "[" + cat.name() + "] " + msg);
    }

    public static void warn(String str) {
        LOGGER.warn(str);
    }

    public static void error(String str) {
        LOGGER.error(str);
    }

    public static void error(String str, Throwable t) {
        LOGGER.error(str, t);
    }
}
