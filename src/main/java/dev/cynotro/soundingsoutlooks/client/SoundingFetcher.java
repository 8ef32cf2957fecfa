package dev.cynotro.soundingsoutlooks.client;

import dev.cynotro.soundingsoutlooks.sounding.SoundingData;
import dev.cynotro.soundingsoutlooks.util.SODebugLogger;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-side holder for the sounding data received from the server.
 */
@OnlyIn(Dist.CLIENT)
public class SoundingFetcher {
    
    /**
     * Mirrors ClientSoundingManager; the setters below update both, so the two stay in step.
     */
    private static SoundingData currentSounding = null;
    private static String currentRiskCategory = "TSTM";
    
    /**
     * Set the current sounding data (called when sounding is updated).
     */
    public static void setSounding(SoundingData data, String riskCategory) {
        currentSounding = data;
        // The raw riskCategory is passed on below, and ClientSoundingManager applies the same TSTM
        // fallback for null.
        currentRiskCategory = riskCategory != null ? riskCategory : "TSTM";
        
        // Also update ClientSoundingManager for consistency
        ClientSoundingManager.setCurrentSounding(data, riskCategory);
        
        SODebugLogger.debug("[SOUNDING FETCHER] Set sounding: {} ({}) - {} levels",
            data != null ? data.getStationId() : "null",
            currentRiskCategory,
            data != null ? data.getLevelCount() : 0);
    }
    
    /**
     * Clear sounding data.
     */
    public static void clearSounding() {
        // This does not reset ClientSoundingManager's update time or received flag.
        currentSounding = null;
        currentRiskCategory = "TSTM";
        ClientSoundingManager.clearSounding();
        SODebugLogger.debug("[SOUNDING FETCHER] Cleared sounding data");
    }
    
    /**
     * Get the current sounding data (if any).
     * 
     * @return Current sounding or null
     */
    public static SoundingData getCurrentSounding() {
        return currentSounding;
    }
    
    /**
     * Get the current risk category.
     * 
     * @return Risk category string
     */
    public static String getCurrentRiskCategory() {
        return currentRiskCategory;
    }
    
    /**
     * Check if sounding data is available.
     * 
     * @return true if sounding data is available
     */
    public static boolean hasSounding() {
        // Requires isValid() as well, matching ClientSoundingManager.hasSounding().
        return currentSounding != null && currentSounding.isValid();
    }
}
