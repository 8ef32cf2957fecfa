// Stand-in for PMWeather (dev.protomanly.pmweather, not served here): only what the mod and the stand-in host call,
// with plain bodies of its own that the mod's mixins replace.
package dev.protomanly.pmweather.weather;

/** A balloon sounding launched from a weather platform. */
public class Sounding {
    public WeatherHandler weatherHandler;

    public Sounding(WeatherHandler weatherHandler) {
        this.weatherHandler = weatherHandler;
    }

    /** PMWeather's own storm risk for the day this many ticks ahead. */
    public float getRisk(int advance) {
        return 0.5f;
    }
}
