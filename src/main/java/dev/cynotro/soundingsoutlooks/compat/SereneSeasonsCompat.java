/*
 * Maps the Serene Seasons season of a level onto a risk multiplier, reaching that mod's API only
 * through reflection so this class does not need it at compile time. isLoaded checks the mod list
 * once, caches the answer, and on the first positive check looks up the two API methods.
 * getCurrentSeason then calls them in turn: the helper gives a season state and the state gives a
 * season. A missing mod, null level, failed lookup or unrecognised season gives null, which the
 * modifier methods turn into a neutral 1.0 and the name method into "Unknown".
 */
package dev.cynotro.soundingsoutlooks.compat;

import dev.cynotro.soundingsoutlooks.PMWUSoundingsOutlooks;

import java.lang.reflect.Method;

import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

public class SereneSeasonsCompat {
    /**
     * Boxed so that null means "not yet checked"; isLoaded fills it on first call and never
     * rechecks.
     */
    private static Boolean sereneSeasonsLoaded = null;
    /**
     * Limits the method lookup to one attempt, even when that attempt fails.
     */
    private static boolean reflectionInitialized = false;
    private static Method getSeasonStateMethod = null;
    private static Method getSeasonMethod = null;

    /**
     * Each season carries the multiplier applied to risk, e.g. SPRING raises it by 1.4 and WINTER
     * cuts it to a quarter (0.25).
     */
    public enum Season {
        SPRING(1.4f),
        SUMMER(0.75f),
        AUTUMN(0.9f),
        WINTER(0.25f);

        private final float riskModifier;

        Season(float riskModifier) {
            this.riskModifier = riskModifier;
        }

        public float getRiskModifier() {
            return riskModifier;
        }
    }

    public static boolean isLoaded() {
        if (sereneSeasonsLoaded == null) {
            sereneSeasonsLoaded = ModList.get().isLoaded("sereneseasons");
            // Reflection is set up only on the first call that finds the mod, so later calls just
            // return the cached flag.
            if (sereneSeasonsLoaded) {
                PMWUSoundingsOutlooks.LOGGER.info("Serene Seasons detected - seasonal risk modifiers enabled");
                initReflection();
            }
        }
        return sereneSeasonsLoaded;
    }

    public static boolean isAvailable() {
        return isLoaded();
    }

    private static void initReflection() {
        if (reflectionInitialized) return;
        // Set before the try, so a failed lookup is not retried and both methods stay null for the
        // rest of the session.
        reflectionInitialized = true;

        try {
            // Get SeasonHelper.getSeasonState(Level)
            Class<?> seasonHelperClass = Class.forName("sereneseasons.api.season.SeasonHelper");
            getSeasonStateMethod = seasonHelperClass.getMethod("getSeasonState", Level.class);

            // Get ISeasonState.getSeason()
            Class<?> seasonStateClass = Class.forName("sereneseasons.api.season.ISeasonState");
            getSeasonMethod = seasonStateClass.getMethod("getSeason");

            PMWUSoundingsOutlooks.LOGGER.info("Serene Seasons reflection initialized successfully");
        } catch (Exception e) {
            PMWUSoundingsOutlooks.LOGGER.warn("Failed to initialize Serene Seasons reflection: {}", e.getMessage());
            getSeasonStateMethod = null;
            getSeasonMethod = null;
        }
    }

    public static Season getCurrentSeason(Level level) {
        if (!isLoaded() || level == null) {
            return null;
        }

        // Both are null when the lookup failed, so every call ends here without trying to invoke
        // anything.
        if (getSeasonStateMethod == null || getSeasonMethod == null) {
            return null;
        }

        try {
            // getSeasonState is looked up as a static method, hence the null receiver.
            Object seasonState = getSeasonStateMethod.invoke(null, level);
            if (seasonState == null) {
                return null;
            }

            Object seasonEnum = getSeasonMethod.invoke(seasonState);
            if (seasonEnum == null) {
                return null;
            }

            // Matching is by the upper-cased name of the returned enum constant, so FALL is
            // renamed to fit this enum's AUTUMN.
            String seasonName = seasonEnum.toString().toUpperCase();
            // Serene Seasons uses FALL, we use AUTUMN internally
            if (seasonName.equals("FALL")) {
                seasonName = "AUTUMN";
            }

            try {
                return Season.valueOf(seasonName);
            } catch (IllegalArgumentException e) {
                PMWUSoundingsOutlooks.LOGGER.warn("Unknown season from Serene Seasons: {}", seasonName);
                return null;
            }

        } catch (Exception e) {
            PMWUSoundingsOutlooks.LOGGER.warn("Failed to get current season: {}", e.getMessage());
            return null;
        }
    }

    public static float getSeasonalRiskModifier(Level level) {
        Season season = getCurrentSeason(level);
        // The neutral 1.0 leaves any risk it multiplies unchanged, e.g. 0.6 stays 0.6.
        if (season == null) {
            return 1.0f;
        }
        return season.getRiskModifier();
    }

    public static float getSeasonalModifier(Level level) {
        return getSeasonalRiskModifier(level);
    }

    /**
     * Overload without Level.
     * Note: Without level context, returns default modifier
     */
    public static float getSeasonalRiskModifier() {
        return 1.0f;
    }

    public static String getCurrentSeasonName(Level level) {
        Season season = getCurrentSeason(level);
        if (season == null) {
            return "Unknown";
        }
        // Turns the constant into title case, e.g. AUTUMN becomes "Autumn".
        return season.name().charAt(0) + season.name().substring(1).toLowerCase();
    }
}
