package dev.cynotro.soundingsoutlooks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** With Serene Seasons present (its own JVM, as the mod caches whether it is loaded). */
class SereneSeasonsTest extends GameTestBase {
    @Test
    void pmweathersStormRiskIsTheDay1OutlookTimesTheSeasonalModifier() throws Exception {
        // Only this option loads Serene Seasons.
        start("--serene-seasons");
        run("/time set 0");
        run("/outlook day1 MDT");
        assertEquals("risk=1.7500\n", run("risk"), "spring: 1.25 x 1.4");
        // 24 days of 24000 ticks each.
        run("/time set " + 24 * 24000);
        assertEquals("risk=0.9375\n", run("risk"), "summer: 1.25 x 0.75");
    }
}
