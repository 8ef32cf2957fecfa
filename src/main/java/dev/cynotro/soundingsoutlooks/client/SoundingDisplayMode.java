package dev.cynotro.soundingsoutlooks.client;

import dev.cynotro.soundingsoutlooks.util.SODebugLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Tracks the display mode (Skew-T or Hodograph) for each atmospheric sensor instance.
 * Each sensor maintains its own independent display mode based on its BlockPos.
 * 
 * Default mode is Skew-T for all instances.
 */
@OnlyIn(Dist.CLIENT)
public class SoundingDisplayMode {
    
    /**
     * Display modes available for atmospheric sensor visualization.
     */
    public enum Mode {
        /**
         * SKEW_T is the default. A sensor shows HODOGRAPH only while its position is in
         * hodographMode.
         */
        SKEW_T("Skew-T"),
        HODOGRAPH("Hodograph");
        
        private final String displayName;
        
        Mode(String displayName) {
            this.displayName = displayName;
        }
        
        public String getDisplayName() {
            return displayName;
        }
    }
    
    // Track which sensors are in hodograph mode (default is Skew-T)
    private static final Set<BlockPos> hodographMode = new HashSet<>();
    
    // Last mode set for each tracked position
    private static final Map<BlockPos, Mode> modeCache = new HashMap<>();
    
    /**
     * Check if a sensor is in Hodograph mode.
     * 
     * @param pos Sensor position
     * @return true if Hodograph mode, false if Skew-T mode
     */
    public static boolean isHodographMode(BlockPos pos) {
        // A null position reports Skew-T, so isSkewTMode(null) returns true.
        if (pos == null) {
            SODebugLogger.debug("[DISPLAY MODE] isHodographMode called with null position");
            return false;
        }
        // hodographMode alone decides the mode; modeCache is read only by hasTrackedPositions.
        // Keys are BlockPos values without a dimension, so equal coordinates in different
        // dimensions share one mode.
        boolean result = hodographMode.contains(pos);
        SODebugLogger.debug("[DISPLAY MODE] isHodographMode({}) = {}", pos.toShortString(), result);
        return result;
    }
    
    /**
     * Check if a sensor is in Skew-T mode (default).
     * 
     * @param pos Sensor position
     * @return true if Skew-T mode, false if Hodograph mode
     */
    public static boolean isSkewTMode(BlockPos pos) {
        return !isHodographMode(pos);
    }
    
    /**
     * Get the current display mode for a sensor.
     * 
     * @param pos Sensor position
     * @return Current mode (SKEW_T or HODOGRAPH)
     */
    public static Mode getMode(BlockPos pos) {
        return isHodographMode(pos) ? Mode.HODOGRAPH : Mode.SKEW_T;
    }
    
    /**
     * Toggle between Skew-T and Hodograph display modes.
     * 
     * @param pos Sensor position
     * @return New mode after toggling (true = Hodograph, false = Skew-T)
     */
    public static boolean toggle(BlockPos pos) {
        // A null position returns false, the same as "now Skew-T", so callers cannot tell the two
        // cases apart.
        if (pos == null) {
            SODebugLogger.warn("[DISPLAY MODE] toggle called with null position");
            return false;
        }
        
        boolean nowHodograph;
        // The set and the cache are always updated together, so the cache entry matches the
        // toggled state.
        if (hodographMode.contains(pos)) {
            hodographMode.remove(pos);
            modeCache.put(pos, Mode.SKEW_T);
            nowHodograph = false;
            SODebugLogger.info("[DISPLAY MODE] Toggled {} to Skew-T mode", pos.toShortString());
        } else {
            hodographMode.add(pos);
            modeCache.put(pos, Mode.HODOGRAPH);
            nowHodograph = true;
            SODebugLogger.info("[DISPLAY MODE] Toggled {} to Hodograph mode", pos.toShortString());
        }
        
        return nowHodograph;
    }
    
    /**
     * Set a sensor to Skew-T mode explicitly.
     * 
     * @param pos Sensor position
     */
    public static void setSkewTMode(BlockPos pos) {
        if (pos == null) {
            SODebugLogger.warn("[DISPLAY MODE] setSkewTMode called with null position");
            return;
        }
        
        // remove() returns true only if the position was present, so the log fires only on a real
        // change. The cache entry is written either way.
        boolean wasHodograph = hodographMode.remove(pos);
        if (wasHodograph) {
            SODebugLogger.debug("[DISPLAY MODE] Set {} to Skew-T mode (was Hodograph)", pos.toShortString());
        }
        modeCache.put(pos, Mode.SKEW_T);
    }
    
    /**
     * Set a sensor to Hodograph mode explicitly.
     * 
     * @param pos Sensor position
     */
    public static void setHodographMode(BlockPos pos) {
        if (pos == null) {
            SODebugLogger.warn("[DISPLAY MODE] setHodographMode called with null position");
            return;
        }
        
        // add() returns true only if the position was newly added, that is, it was previously in
        // Skew-T mode.
        boolean wasSkewT = hodographMode.add(pos);
        if (wasSkewT) {
            SODebugLogger.debug("[DISPLAY MODE] Set {} to Hodograph mode (was Skew-T)", pos.toShortString());
        }
        modeCache.put(pos, Mode.HODOGRAPH);
    }
    
    /**
     * Set the display mode explicitly.
     * 
     * @param pos Sensor position
     * @param mode Mode to set
     */
    public static void setMode(BlockPos pos, Mode mode) {
        // A null mode is treated as Skew-T. A null position is handled by the guards in the
        // setters.
        if (mode == Mode.HODOGRAPH) {
            setHodographMode(pos);
        } else {
            setSkewTMode(pos);
        }
    }
    
    /**
     * Remove tracking for a specific sensor.
     * This resets it to the default Skew-T mode.
     * 
     * @param pos Sensor position to remove
     */
    public static void remove(BlockPos pos) {
        if (pos == null) return;
        // Unlike setSkewTMode, this also drops the cache entry, so hasTrackedPositions can become
        // false.
        hodographMode.remove(pos);
        modeCache.remove(pos);
        SODebugLogger.debug("[DISPLAY MODE] Removed tracking for position: {}", pos.toShortString());
    }
    
    /**
     * Clear all stored display modes.
     * Called when resetting client state.
     */
    public static void clear() {
        // The count logged covers only hodograph positions, not Skew-T cache entries.
        int count = hodographMode.size();
        hodographMode.clear();
        modeCache.clear();
        SODebugLogger.info("[DISPLAY MODE] Cleared all display mode tracking ({} positions)", count);
    }
    
    /**
     * Get the number of sensors currently in Hodograph mode.
     * 
     * @return Number of hodograph-mode sensors
     */
    public static int getHodographCount() {
        return hodographMode.size();
    }
    
    /**
     * Check if any positions are being tracked.
     * 
     * @return true if any positions are being tracked
     */
    public static boolean hasTrackedPositions() {
        // Stays true after setSkewTMode even with no hodograph sensors, because the cache keeps
        // the entry until remove or clear.
        return !hodographMode.isEmpty() || !modeCache.isEmpty();
    }
    
    /**
     * Get all positions currently in Hodograph mode.
     * Returns a defensive copy to prevent external modification.
     * 
     * @return Copy of the hodograph positions set
     */
    public static Set<BlockPos> getHodographPositions() {
        return new HashSet<>(hodographMode);
    }
}
