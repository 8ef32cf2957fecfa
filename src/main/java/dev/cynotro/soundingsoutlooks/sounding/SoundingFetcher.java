/*
 * Keeps a single process-wide current sounding in static fields, together with the time it was
 * last set and a risk category string. setSounding and clearCache write that shared state;
 * hasSounding, isStale and the getters read it, and getDebugStatus and hasSoundingWithDebug render
 * it for logs. Staleness is judged from the stored timestamp against a fixed five-minute
 * threshold. The risk category falls back to TSTM whenever none is given or the cache is cleared.
 */
package dev.cynotro.soundingsoutlooks.sounding;

import dev.cynotro.soundingsoutlooks.util.SODebugLogger;

/**
 * Holds the current sounding data and its SPC risk category.
 */
public class SoundingFetcher {

    /** Cached sounding data */
    private static SoundingData currentSounding = null;

    /** Last update timestamp */
    private static long lastUpdateTime = 0;

    /** Current SPC risk category */
    private static String currentRiskCategory = "TSTM";

    /** Stale threshold in milliseconds (5 minutes) */
    private static final long STALE_THRESHOLD_MS = 300000;

    /**
     * Checks if valid sounding data is available.
     */
    public static boolean hasSounding() {
        // Needs both a stored sounding and at least one level, so a sounding with an empty level
        // list counts as absent.
        return currentSounding != null && currentSounding.isValid();
    }

    /**
     * Checks for sounding data with debug output.
     */
    public static boolean hasSoundingWithDebug() {
        // The result is computed before any logging, so the debug lines only report state and
        // never affect the return value.
        boolean hasSounding = hasSounding();

        SODebugLogger.debug("[SOUNDING FETCHER] hasSoundingWithDebug() called");
        SODebugLogger.debug("[SOUNDING FETCHER]   currentSounding: {}",
            currentSounding != null ? "present" : "null");

        if (currentSounding != null) {
            SODebugLogger.debug("[SOUNDING FETCHER]   isValid: {}",
                currentSounding.isValid());
            SODebugLogger.debug("[SOUNDING FETCHER]   stationId: {}",
                currentSounding.getStationId());
            SODebugLogger.debug("[SOUNDING FETCHER]   levelCount: {}",
                currentSounding.getLevelCount());
            SODebugLogger.debug("[SOUNDING FETCHER]   riskCategory: {}", currentRiskCategory);
            SODebugLogger.debug("[SOUNDING FETCHER]   lastUpdateTime: {} ms ago",
                System.currentTimeMillis() - lastUpdateTime);
            SODebugLogger.debug("[SOUNDING FETCHER]   isStale: {}",
                isStale());
        }

        SODebugLogger.debug("[SOUNDING FETCHER]   result: {}", hasSounding);

        return hasSounding;
    }

    /**
     * Sets the current sounding data.
     */
    public static void setSounding(SoundingData data) {
        setSounding(data, null);
    }

    /**
     * Sets sounding data with risk category.
     */
    public static void setSounding(SoundingData data, String riskCategory) {
        // The timestamp is refreshed even when data is null. isStale still reports true then,
        // because it checks for a null sounding first.
        currentSounding = data;
        lastUpdateTime = System.currentTimeMillis();

        // An empty string is treated like null and both store TSTM. Any other string is kept as
        // given, without checking it against RiskCategory.
        if (riskCategory != null && !riskCategory.isEmpty()) {
            currentRiskCategory = riskCategory;
        } else {
            // Default to TSTM
            currentRiskCategory = "TSTM";
        }

        if (data != null) {
            SODebugLogger.info("[SOUNDING FETCHER] Sounding set: {} ({}) - {} levels, risk: {}",
                    data.getStationId(),
                    data.getStationName(),
                    data.getLevelCount(),
                    currentRiskCategory);
        } else {
            SODebugLogger.info("[SOUNDING FETCHER] Sounding cleared");
        }
    }

    /**
     * Clears the cached sounding data.
     */
    public static void clearCache() {
        SODebugLogger.debug("[SOUNDING FETCHER] Clearing cache");
        currentSounding = null;
        // Zeroing the timestamp makes getDebugStatus print never and keeps isStale true until the
        // next setSounding.
        lastUpdateTime = 0;
        currentRiskCategory = "TSTM";

        SODebugLogger.info("[SOUNDING FETCHER] Cache cleared");
    }

    /**
     * Returns debug information as a string.
     */
    public static String getDebugStatus() {
        StringBuilder sb = new StringBuilder();
        sb.append("=== SoundingFetcher Debug Status ===\n");
        sb.append("Has Sounding: ").append(hasSounding()).append("\n");

        if (currentSounding != null) {
            sb.append("Station ID: ").append(currentSounding.getStationId()).append("\n");
            sb.append("Station Name: ").append(currentSounding.getStationName()).append("\n");
            sb.append("Level Count: ").append(currentSounding.getLevelCount()).append("\n");
            sb.append("Is Valid: ").append(currentSounding.isValid()).append("\n");
            sb.append("Has Wind Data: ").append(currentSounding.hasWindData()).append("\n");

            // The CAPE and CIN lines appear only when hasCape or hasCin hold, so a zero index
            // prints no line.
            if (currentSounding.hasCape()) {
                sb.append("CAPE: ").append(currentSounding.getCape()).append(" J/kg\n");
            }
            if (currentSounding.hasCin()) {
                sb.append("CIN: ").append(currentSounding.getCin()).append(" J/kg\n");
            }

            sb.append("Height Range: ")
                    .append(String.format("%.0f - %.0f m",
                            currentSounding.getMinHeight(),
                            currentSounding.getMaxHeight()))
                    .append("\n");
        } else {
            sb.append("Sounding Data: null\n");
        }

        sb.append("Risk Category: ").append(currentRiskCategory).append("\n");
        sb.append("Last Update: ");

        if (lastUpdateTime > 0) {
            long elapsed = System.currentTimeMillis() - lastUpdateTime;
            sb.append(formatElapsedTime(elapsed)).append(" ago\n");
        } else {
            sb.append("never\n");
        }

        sb.append("Is Stale: ").append(isStale()).append("\n");
        // Integer division turns the threshold into 300 seconds.
        sb.append("Stale Threshold: ").append(STALE_THRESHOLD_MS / 1000).append(" seconds\n");
        sb.append("=====================================");

        return sb.toString();
    }

    /**
     * Checks if the current data is stale.
     */
    public static boolean isStale() {
        // A missing sounding or a zero timestamp counts as stale regardless of elapsed time.
        if (currentSounding == null || lastUpdateTime == 0) {
            return true;
        }
        long elapsed = System.currentTimeMillis() - lastUpdateTime;
        // The comparison is strictly greater than, so data exactly 300000 ms old is still fresh
        // and one millisecond more is stale.
        return elapsed > STALE_THRESHOLD_MS;
    }

    /**
     * Gets the current cached sounding data.
     */
    public static SoundingData getCurrentSounding() {
        return currentSounding;
    }

    /**
     * Gets the current SPC risk category.
     */
    public static String getCurrentRiskCategory() {
        return currentRiskCategory;
    }

    /**
     * Gets the last update timestamp.
     */
    public static long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * Truncates to whole units and shows only the two largest: 3725000 ms gives 3725 s, 62 min and
     * 1 h, so "1h 2m"; 95000 ms gives "1m 35s"; 42000 ms gives "42s".
     */
    private static String formatElapsedTime(long elapsedMs) {
        long seconds = elapsedMs / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;

        if (hours > 0) {
            return String.format("%dh %dm", hours, minutes % 60);
        } else if (minutes > 0) {
            return String.format("%dm %ds", minutes, seconds % 60);
        } else {
            return String.format("%ds", seconds);
        }
    }
}
