package dev.cynotro.soundingsoutlooks.sounding;

/**
 * Interpolates sounding data to arbitrary heights.
 * <p>
 * Real-world soundings come at specific pressure levels with arbitrary
 * heights. This interpolator allows querying temperature, dewpoint,
 * and wind at any height within the sounding range.
 * <p>
 * Scalar values are interpolated linearly between sounding levels;
 * wind direction takes the shortest path around the 360 degree wrap.
 */
public class SoundingInterpolator {

    /**
     * Interpolates sounding values at a given height.
     * Uses piecewise linear interpolation between adjacent levels;
     * heights outside the sounding range return the nearest level.
     *
     * @param sounding Sounding data to interpolate
     * @param targetMSL Target height in meters
     * @return Interpolated values, or null if the sounding is missing or invalid
     */
    public static SoundingLevel interpolate(SoundingData sounding, float targetMSL) {
        // Invalid means no levels. Null is returned instead of any default values.
        if (sounding == null || !sounding.isValid()) {
            return null;
        }

        SoundingLevel below = sounding.getLevelBelow(targetMSL);
        SoundingLevel above = sounding.getLevelAbove(targetMSL);

        if (below == null || above == null) {
            return null;
        }

        // If same level, return it directly
        if (below == above || below.getHeightM() == above.getHeightM()) {
            // This path also covers targets outside the range and targets exactly on a level. It
            // avoids dividing by a zero range when two levels share a height. The returned level
            // keeps its own height, not targetMSL.
            return below;
        }

        float range = above.getHeightM() - below.getHeightM();

        // Linear interpolation factor [0, 1]
        float t = (targetMSL - below.getHeightM()) / range;
        // Example: below is 1000 m at 20 °C, above is 2000 m at 10 °C, target is 1250 m. Then t =
        // 0.25 and the temperature is 17.5 °C.
        t = Math.max(0, Math.min(1, t)); // Clamp to valid range

        // Interpolate scalar values
        float interpTemp = lerp(below.getTemperatureC(), above.getTemperatureC(), t);
        float interpDwpt = lerp(below.getDewpointC(), above.getDewpointC(), t);
        // Pressure is also interpolated linearly in height, not logarithmically.
        float interpPres = lerp(below.getPressureMb(), above.getPressureMb(), t);

        // Interpolate wind (shortest-path angle interpolation for direction)
        Float interpWdir = null;
        Float interpWspd = null;

        // Wind is produced only when both neighbours have a direction. Otherwise both wind fields
        // stay null, so the result reports no wind.
        if (below.getWindDirectionDeg() != null && above.getWindDirectionDeg() != null) {
            interpWdir = lerpAngle(below.getWindDirectionDeg(), above.getWindDirectionDeg(), t);
            interpWspd = lerp(below.getWindSpeedKts(), above.getWindSpeedKts(), t);
        }

        // Virtual temperature is not computed here; it comes from SoundingLevel.
        return new SoundingLevel(targetMSL, interpTemp, interpDwpt,
            interpPres, interpWdir, interpWspd);
    }

    /**
     * Interpolates for PMWeather - returns [T, Dp, P, Tv].
     *
     * @param sounding Sounding data
     * @param targetMSL Target height in meters
     * @return float[4] with [T(C), Dp(C), P(mb), Tv(C)], or null if the sounding is missing or invalid
     */
    public static float[] interpolateForPMWeather(SoundingData sounding, float targetMSL) {
        SoundingLevel interpolated = interpolate(sounding, targetMSL);
        if (interpolated == null) {
            return null;
        }

        // The order is fixed, and callers read by position: 0 T, 1 Dp, 2 P, 3 Tv.
        return new float[] {
            interpolated.getTemperatureC(),
            interpolated.getDewpointC(),
            interpolated.getPressureMb(),
            interpolated.getVirtualTemperatureC()
        };
    }

    /**
     * Linear interpolation between two values.
     */
    private static float lerp(float a, float b, float t) {
        // A t outside [0, 1] extrapolates. interpolate clamps t before calling.
        return a + t * (b - a);
    }

    /**
     * Linear interpolation for angles (handles the 360 degree wrap).
     */
    private static float lerpAngle(float a, float b, float t) {
        // Normalize to [0, 360)
        a = ((a % 360) + 360) % 360;
        // Java's % keeps the sign of the dividend, hence the add-360-then-% step: -30 becomes 330.
        b = ((b % 360) + 360) % 360;

        // Calculate shortest path
        float diff = b - a;
        // Example: a = 350 and b = 10 give diff -340, corrected to +20. At t = 0.5 the result is
        // 360, which wraps to 0.
        if (diff > 180) diff -= 360;
        if (diff < -180) diff += 360;

        float result = a + t * diff;
        return ((result % 360) + 360) % 360;
    }

    /**
     * Calculates virtual temperature from temperature, dewpoint, and pressure.
     *
     * @param tempC Temperature in Celsius
     * @param dwptC Dewpoint in Celsius
     * @param pressMb Pressure in millibars
     * @return Virtual temperature in Celsius
     */
    public static float calculateVirtualTemperature(float tempC, float dwptC, float pressMb) {
        // Vapor pressure from dewpoint
        float e = 6.11f * (float) Math.pow(10, (7.5f * dwptC) / (237.3f + dwptC));

        // Virtual temperature
        float tempK = tempC + 273.15f;
        // e is in mb, like pressMb, so the ratio has no units, and pressMb must be positive.
        // Example: T = 20 °C and Td = 20 °C give e ≈ 23.4 mb. At 1000 mb, Tv ≈ 295.8 K ≈ 22.6 °C.
        float tvK = tempK / (1.0f - 0.379f * e / pressMb);

        return tvK - 273.15f;
    }
}
