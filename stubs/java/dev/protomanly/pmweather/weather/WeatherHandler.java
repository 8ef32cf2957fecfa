// Stand-in for PMWeather (dev.protomanly.pmweather, not served here): only what the mod and the stand-in host call,
// with plain bodies of its own that the mod's mixins replace.
package dev.protomanly.pmweather.weather;

import net.minecraft.world.level.Level;

/** PMWeather's weather for one dimension. */
public class WeatherHandler {
    private final Level world;

    public WeatherHandler(Level world) {
        this.world = world;
    }

    public Level getWorld() {
        return world;
    }
}
