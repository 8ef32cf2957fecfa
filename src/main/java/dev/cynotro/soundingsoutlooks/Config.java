/*
 * Declares the mod's common config spec and a typed accessor for each value. A static initializer
 * defines every value through one builder, grouped under a soundings section and a debug section,
 * then builds them into SPEC, which the mod class registers. Each accessor reads its value inside
 * a try block and returns a fixed fallback when get() throws IllegalStateException, as NeoForge
 * does when a value is read before the config is loaded. The three debug flags cascade: debug mode
 * turns on verbose logging, and either of those turns on sounding debug.
 */
package dev.cynotro.soundingsoutlooks;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Configuration for PMWU Soundings and Outlooks.
 */
public class Config {
    /**
     * Assigned last in the static block, after every value has been defined on the builder; the
     * mod class registers it as the COMMON config.
     */
    public static final ModConfigSpec SPEC;
    
    // Real-world sounding settings
    public static final ModConfigSpec.BooleanValue REAL_WORLD_SOUNDINGS_ENABLED;
    /**
     * Bounded by defineInRange to 1 through 60 minutes, with a default of 5.
     */
    public static final ModConfigSpec.IntValue SOUNDING_CHANGE_INTERVAL;
    public static final ModConfigSpec.BooleanValue SOUNDING_MATCH_RISK;
    
    // Debug and logging settings
    public static final ModConfigSpec.BooleanValue DEBUG_MODE;
    public static final ModConfigSpec.BooleanValue VERBOSE_LOGGING;
    public static final ModConfigSpec.BooleanValue LOG_SOUNDING_DEBUG;
    
    static {
        // Each push opens a section and the matching pop closes it, so keys are stored as
        // soundings.* and debug.* in the file; every push must be popped before build().
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        
        // Real-world sounding section
        builder.comment("========================================",
                        " REAL-WORLD SOUNDINGS",
                        " Server-side sounding data from JSON files",
                        " Files are loaded from config/PMWU-SO/Soundings/<RISK>/",
                        " Risk categories: HIGH, MDT, ENH, SLGT, MRGL, TSTM",
                        "========================================")
               .push("soundings");
        
        REAL_WORLD_SOUNDINGS_ENABLED = builder
                .comment("Enable real-world sounding data from server files",
                         "When enabled, PMWeather's atmospheric sampling will use real data",
                         "Soundings are loaded from config/PMWU-SO/Soundings/<RISK>/*.json")
                .define("enabled", true);
        
        SOUNDING_CHANGE_INTERVAL = builder
                .comment("How often to potentially change the active sounding (in minutes)",
                         "Server will pick a new random sounding from the appropriate category")
                .defineInRange("change_interval_minutes", 5, 1, 60);
        
        SOUNDING_MATCH_RISK = builder
                .comment("Match sounding selection to PMWeather's atmospheric risk",
                         "When true, server picks soundings from category matching current conditions",
                         "When false, soundings are picked randomly from all categories")
                .define("match_risk", true);
        
        builder.pop();
        
        // Debug and logging section
        builder.comment("========================================",
                        " DEBUG & LOGGING",
                        " Console output control - all disabled by default",
                        " Enable these for troubleshooting issues",
                        "========================================")
               .push("debug");
        
        DEBUG_MODE = builder
                .comment("Master debug switch - enables all debug output",
                         "WARNING: Very verbose! Only enable when troubleshooting")
                .define("debug_mode", false);
        
        VERBOSE_LOGGING = builder
                .comment("Enable verbose logging for all sounding/outlook operations",
                         "WARNING: This generates a LOT of console output!")
                .define("verbose_logging", false);
        
        LOG_SOUNDING_DEBUG = builder
                .comment("Log detailed sounding system operations",
                         "Shows: file loading, risk calculations, sounding selection,",
                         "network syncs, and PMWeather injection status")
                .define("sounding_debug", false);
        
        builder.pop();
        
        SPEC = builder.build();
    }
    
    // Helper methods to check debug settings
    
    /**
     * Check if debug mode is enabled (master switch).
     */
    public static boolean isDebugMode() {
        try {
            return DEBUG_MODE.get();
        } catch (IllegalStateException e) {
            return false;
        }
    }
    
    /**
     * Check if verbose logging is enabled.
     */
    public static boolean isVerboseLogging() {
        try {
            // Debug mode implies verbose: verbose_logging=false with debug_mode=true still returns
            // true.
            return VERBOSE_LOGGING.get() || DEBUG_MODE.get();
        } catch (IllegalStateException e) {
            return false;
        }
    }
    
    /**
     * Check if sounding debug logging is enabled.
     */
    public static boolean shouldLogSoundingDebug() {
        try {
            // True if any one of the three flags is set, so enabling only debug_mode also turns on
            // sounding debug output.
            return LOG_SOUNDING_DEBUG.get() || VERBOSE_LOGGING.get() || DEBUG_MODE.get();
        } catch (IllegalStateException e) {
            return false;
        }
    }
    
    // Soundings helper methods
    
    /**
     * Check if real-world soundings are enabled.
     */
    public static boolean isRealWorldSoundingsEnabled() {
        try {
            return REAL_WORLD_SOUNDINGS_ENABLED.get();
        } catch (IllegalStateException e) {
            // On failure this reports soundings as disabled, while the spec's own default is true.
            return false;
        }
    }
    
    /**
     * Get the sounding change interval in minutes.
     */
    public static int getSoundingChangeIntervalMinutes() {
        try {
            return SOUNDING_CHANGE_INTERVAL.get();
        } catch (IllegalStateException e) {
            // Same as the spec default, so callers see 5 minutes whether or not the config has
            // loaded, unless the file changes it.
            return 5;
        }
    }
    
    /**
     * Check if sounding should match PMWeather's risk.
     */
    public static boolean shouldMatchSoundingToRisk() {
        try {
            return SOUNDING_MATCH_RISK.get();
        } catch (IllegalStateException e) {
            // Matches the spec default of true.
            return true;
        }
    }
    
    /**
     * Get the sounding fetch interval in minutes.
     * Same value as getSoundingChangeIntervalMinutes().
     */
    public static int getSoundingFetchIntervalMinutes() {
        // Delegates, so it shares the 1 to 60 range and the fallback of 5.
        return getSoundingChangeIntervalMinutes();
    }
}
