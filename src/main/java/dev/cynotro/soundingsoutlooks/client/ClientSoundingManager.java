package dev.cynotro.soundingsoutlooks.client;

import dev.cynotro.soundingsoutlooks.sounding.SoundingData;
import dev.cynotro.soundingsoutlooks.sounding.SoundingLevel;
import dev.cynotro.soundingsoutlooks.util.SODebugLogger;

import java.util.List;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-side sounding data manager.
 * Receives sounding data from server via network packet and provides it for rendering.
 */
@OnlyIn(Dist.CLIENT)
public class ClientSoundingManager {
    
    // Current sounding data
    private static SoundingData currentSounding = null;
    /**
     * TSTM is the lowest risk level (0) and the value restored by clearSounding and reset.
     */
    private static String currentRiskCategory = "TSTM";
    private static long lastUpdateTime = 0;
    /**
     * Stays true after clearSounding; only reset() sets it back to false.
     */
    private static boolean hasReceivedData = false;
    
    /**
     * Set the current sounding data (called when packet received from server).
     * 
     * @param data The sounding data to use
     * @param riskCategory The risk category (SPC-style)
     */
    public static void setCurrentSounding(SoundingData data, String riskCategory) {
        // The previous values are captured before being overwritten, so risk and station changes
        // can be logged.
        SoundingData previousSounding = currentSounding;
        String previousRisk = currentRiskCategory;
        
        currentSounding = data;
        // A null risk becomes TSTM. A null data argument still stamps the update time and marks
        // data as received.
        currentRiskCategory = riskCategory != null ? riskCategory : "TSTM";
        lastUpdateTime = System.currentTimeMillis();
        hasReceivedData = true;
        
        if (data != null) {
            SODebugLogger.info("[CLIENT SOUNDING] Set sounding: {} ({}) - {} levels", 
                data.getStationId(), currentRiskCategory, data.getLevelCount());
            
            // Log significant changes
            if (!currentRiskCategory.equals(previousRisk)) {
                SODebugLogger.info("[CLIENT SOUNDING] Risk category changed: {} -> {}", 
                    previousRisk, currentRiskCategory);
            }
            
            // A station change is logged only when there was an earlier sounding and the new
            // station id is not null.
            if (previousSounding != null && data.getStationId() != null && 
                !data.getStationId().equals(previousSounding.getStationId())) {
                SODebugLogger.info("[CLIENT SOUNDING] Station changed: {} -> {}", 
                    previousSounding.getStationId(), data.getStationId());
            }
        } else {
            SODebugLogger.debug("[CLIENT SOUNDING] Set sounding to null");
        }
    }
    
    /**
     * Get the current sounding data.
     * 
     * @return The current sounding, or null if not set
     */
    public static SoundingData getCurrentSounding() {
        return currentSounding;
    }
    
    /**
     * Get the current risk category.
     * 
     * @return The risk category
     */
    public static String getCurrentRiskCategory() {
        return currentRiskCategory;
    }
    
    /**
     * Clear the current sounding.
     */
    public static void clearSounding() {
        // Clearing leaves lastUpdateTime and hasReceivedData untouched; only reset() clears those.
        if (currentSounding != null) {
            SODebugLogger.info("[CLIENT SOUNDING] Clearing sounding data (was: {})", 
                currentSounding.getStationId());
        }
        currentSounding = null;
        currentRiskCategory = "TSTM";
    }
    
    /**
     * Check if a sounding is available.
     * 
     * @return true if sounding data is available and valid
     */
    public static boolean hasSounding() {
        // Non-null data can still fail isValid(), and then this reports no sounding.
        return currentSounding != null && currentSounding.isValid();
    }
    
    /**
     * Check if sounding data has been received from server.
     * 
     * @return true if data has been received at some point
     */
    public static boolean hasReceivedData() {
        return hasReceivedData;
    }
    
    /**
     * Get the time of the last update.
     * 
     * @return Timestamp in milliseconds
     */
    public static long getLastUpdateTime() {
        return lastUpdateTime;
    }
    
    /**
     * Get the age of the current sounding in milliseconds.
     * 
     * @return Age in ms, or -1 if no sounding
     */
    public static long getSoundingAge() {
        // Returns -1 whenever hasSounding() is false, including when an invalid sounding is
        // stored.
        if (!hasSounding()) {
            return -1;
        }
        // Wall-clock milliseconds since the last setCurrentSounding call.
        return System.currentTimeMillis() - lastUpdateTime;
    }
    
    /**
     * Get the station ID of the current sounding.
     * 
     * @return Station ID, or null if no sounding
     */
    public static String getStationId() {
        return currentSounding != null ? currentSounding.getStationId() : null;
    }
    
    /**
     * Get the station name of the current sounding.
     * 
     * @return Station name, or null if no sounding
     */
    public static String getStationName() {
        return currentSounding != null ? currentSounding.getStationName() : null;
    }
    
    /**
     * Get the number of levels in the current sounding.
     * 
     * @return Number of levels, or 0 if no sounding
     */
    public static int getLevelCount() {
        return currentSounding != null ? currentSounding.getLevelCount() : 0;
    }
    
    /**
     * Get the levels from the current sounding.
     * 
     * @return List of sounding levels, or null if no sounding
     */
    public static List<SoundingLevel> getLevels() {
        return currentSounding != null ? currentSounding.getLevels() : null;
    }
    
    /**
     * Get the levels in sorted order.
     * 
     * @return Sorted list of levels, or null if no sounding
     */
    public static List<SoundingLevel> getSortedLevels() {
        return currentSounding != null ? currentSounding.getSortedLevels() : null;
    }
    
    /**
     * Get the wind levels from the current sounding.
     * 
     * @return List of wind levels, or null if no sounding
     */
    public static List<SoundingLevel> getWindLevels() {
        return currentSounding != null ? currentSounding.getWindLevels() : null;
    }
    
    /**
     * Check if the sounding has wind data.
     * 
     * @return true if wind data is available
     */
    public static boolean hasWindData() {
        return currentSounding != null && currentSounding.hasWindData();
    }
    
    /**
     * Get the minimum height in the sounding.
     * 
     * @return Min height in meters, or 0 if no sounding
     */
    public static float getMinHeight() {
        // The 0 fallbacks here and below cannot be told apart from real zero values. Check
        // hasSounding() or hasCape() first.
        return currentSounding != null ? currentSounding.getMinHeight() : 0;
    }
    
    /**
     * Get the maximum height in the sounding.
     * 
     * @return Max height in meters, or 0 if no sounding
     */
    public static float getMaxHeight() {
        return currentSounding != null ? currentSounding.getMaxHeight() : 0;
    }
    
    /**
     * Get CAPE if available.
     * 
     * @return CAPE in J/kg, or 0 if not available
     */
    public static float getCape() {
        return currentSounding != null ? currentSounding.getCape() : 0;
    }
    
    /**
     * Get CIN if available.
     * 
     * @return CIN in J/kg, or 0 if not available
     */
    public static float getCin() {
        return currentSounding != null ? currentSounding.getCin() : 0;
    }
    
    /**
     * Check if CAPE data is available.
     * 
     * @return true if CAPE is available
     */
    public static boolean hasCape() {
        return currentSounding != null && currentSounding.hasCape();
    }
    
    // ===== RISK CATEGORY HELPERS =====
    
    /**
     * Check if the current risk is at or above a certain level.
     * 
     * @param minRisk Minimum risk level to check
     * @return true if current risk is at or above the minimum
     */
    public static boolean isRiskAtOrAbove(String minRisk) {
        // Example: current ENH (3) against minimum SLGT (2) gives true. An unknown or null minRisk
        // maps to 0, so the result is always true.
        int currentLevel = getRiskLevel(currentRiskCategory);
        int minLevel = getRiskLevel(minRisk);
        return currentLevel >= minLevel;
    }
    
    /**
     * Convert a risk category to a numeric level for comparison.
     * 
     * @param risk The risk category
     * @return Numeric risk level (0-5)
     */
    private static int getRiskLevel(String risk) {
        // Matching is case-insensitive, and any unrecognised string ranks as TSTM (0).
        if (risk == null) return 0;
        switch (risk.toUpperCase()) {
            case "HIGH": return 5;
            case "MDT": return 4;
            case "ENH": return 3;
            case "SLGT": return 2;
            case "MRGL": return 1;
            case "TSTM":
            default: return 0;
        }
    }
    
    /**
     * Get the color for the current risk category.
     * 
     * @return ARGB color value
     */
    public static int getRiskColor() {
        return getRiskColor(currentRiskCategory);
    }
    
    /**
     * Get the color for a risk category.
     * 
     * @param risk The risk category
     * @return ARGB color value
     */
    public static int getRiskColor(String risk) {
        // All colours use full alpha (0xFF). A null or unknown risk gets the TSTM colour.
        if (risk == null) {
            return 0xFFC0E8C0; // TSTM default (light green)
        }
        
        switch (risk.toUpperCase()) {
            case "HIGH": return 0xFFFF00FF;
            case "MDT": return 0xFFFF0000;
            case "ENH": return 0xFFFF8C00;
            case "SLGT": return 0xFFFFFF00;
            case "MRGL": return 0xFF006400;
            case "TSTM":
            default: return 0xFFC0E8C0;
        }
    }
    
    /**
     * Get a status string for debugging/info display.
     * 
     * @return Status string
     */
    public static String getStatusString() {
        if (!hasSounding()) {
            return "No sounding data";
        }
        // Integer division truncates the age: 2999 ms is shown as 2s.
        return String.format("Station: %s | Risk: %s | Levels: %d | Age: %ds",
            getStationId(),
            currentRiskCategory,
            getLevelCount(),
            getSoundingAge() / 1000);
    }
    
    /**
     * Log the current client sounding state (for debugging).
     */
    public static void logState() {
        SODebugLogger.debug("[CLIENT SOUNDING] === Current State ===");
        SODebugLogger.debug("[CLIENT SOUNDING] Has sounding: {}", hasSounding());
        SODebugLogger.debug("[CLIENT SOUNDING] Station: {}", getStationId());
        SODebugLogger.debug("[CLIENT SOUNDING] Risk: {}", currentRiskCategory);
        SODebugLogger.debug("[CLIENT SOUNDING] Levels: {}", getLevelCount());
        SODebugLogger.debug("[CLIENT SOUNDING] Has wind: {}", hasWindData());
        SODebugLogger.debug("[CLIENT SOUNDING] Height range: {} - {} m", getMinHeight(), getMaxHeight());
        SODebugLogger.debug("[CLIENT SOUNDING] Age: {} ms", getSoundingAge());
        SODebugLogger.debug("[CLIENT SOUNDING] =====================");
    }
    
    /**
     * Reset all client state, including display modes.
     */
    public static void reset() {
        // Unlike clearSounding, this also resets the update time and received flag, and clears all
        // per-sensor display modes.
        SODebugLogger.info("[CLIENT SOUNDING] Resetting all client sounding state");
        currentSounding = null;
        currentRiskCategory = "TSTM";
        lastUpdateTime = 0;
        hasReceivedData = false;
        SoundingDisplayMode.clear();
    }
}
