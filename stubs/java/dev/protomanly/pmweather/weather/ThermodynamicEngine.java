// Stand-in for PMWeather (dev.protomanly.pmweather, not served here): only what the mod and the stand-in host call,
// with plain bodies of its own that the mod's mixins replace.
package dev.protomanly.pmweather.weather;

import dev.protomanly.pmweather.block.entity.RadarBlockEntity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ThermodynamicEngine {
    public record AtmosphericDataPoint(float temperature, float dewPoint, float pressure, float virtualTemperature) {
    }

    /** PMWeather's own atmosphere at a point: the standard atmosphere above the ground. */
    public static AtmosphericDataPoint samplePoint(WeatherHandler weatherHandler, Vec3 pos, Level level,
            RadarBlockEntity radar, int advance, Integer preCalcGroundHeight) {
        int ground = preCalcGroundHeight != null ? preCalcGroundHeight : level.getSeaLevel();
        float height = (float) Math.max(0, pos.y - ground);
        float temperature = 15f - 0.0065f * height;
        float pressure = 1013.25f * (float) Math.pow(1 - 2.25577e-5 * height, 5.25588);
        float dewPoint = temperature - 10f;
        return new AtmosphericDataPoint(temperature, dewPoint, pressure, temperature + 1f);
    }
}
