// Stand-in for Serene Seasons' API (not served here): what SereneSeasonsCompat reaches by reflection.
package sereneseasons.api.season;

import net.minecraft.world.level.Level;

public class SeasonHelper {
    /** Days in one season (three sub-seasons of eight days). */
    public static final int DAYS_PER_SEASON = 24;

    /** The season taken plainly from the world's day count, starting in spring. */
    public static ISeasonState getSeasonState(Level level) {
        long day = level.getDayTime() / 24000L;
        return () -> Season.values()[(int) (day / DAYS_PER_SEASON % 4)];
    }
}
