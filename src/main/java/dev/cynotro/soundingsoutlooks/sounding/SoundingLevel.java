/*
 * Holds one level of an atmospheric sounding and derives wind components and virtual temperature
 * from its readings. Gson fills it from the snake_case JSON keys, or the constructors do. Both
 * wind fields are nullable, while height, temperature, dewpoint and pressure default to zero when
 * absent.
 */
package dev.cynotro.soundingsoutlooks.sounding;

import com.google.gson.annotations.SerializedName;

public class SoundingLevel {
  @SerializedName("height_m")
  private float heightM;
  @SerializedName("temperature_c")
  private float temperatureC;
  @SerializedName("dewpoint_c")
  private float dewpointC;
  @SerializedName("pressure_mb")
  private float pressureMb;
  @SerializedName("wind_direction_deg")
  private Float windDirectionDeg;
  @SerializedName("wind_speed_kts")
  private Float windSpeedKts;
  
  /**
   * Gson can use this no-arg constructor before setting fields; any wind value missing from the
   * JSON stays null.
   */
  public SoundingLevel() {}
  
  public SoundingLevel(float heightM, float temperatureC, float dewpointC, float pressureMb) {
    this.heightM = heightM;
    this.temperatureC = temperatureC;
    this.dewpointC = dewpointC;
    this.pressureMb = pressureMb;
  }
  
  public SoundingLevel(float heightM, float temperatureC, float dewpointC, float pressureMb, 
                        Float windDirectionDeg, Float windSpeedKts) {
    this.heightM = heightM;
    this.temperatureC = temperatureC;
    this.dewpointC = dewpointC;
    this.pressureMb = pressureMb;
    this.windDirectionDeg = windDirectionDeg;
    this.windSpeedKts = windSpeedKts;
  }
  
  public float getHeightM() {
    return heightM;
  }
  
  public float getTemperatureC() {
    return temperatureC;
  }
  
  public float getDewpointC() {
    return dewpointC;
  }
  
  public float getPressureMb() {
    return pressureMb;
  }
  
  public Float getWindDirectionDeg() {
    return windDirectionDeg;
  }
  
  public Float getWindSpeedKts() {
    return windSpeedKts;
  }
  
  public boolean hasWindData() {
    return windDirectionDeg != null && windSpeedKts != null;
  }
  
  /**
   * Direction is where the wind blows from, so 10 kts at 270° gives U = -10·sin(270°) = +10
   * (eastward) and V = -10·cos(270°) ≈ 0; this returns 0 when either wind value is null.
   */
  public float getWindU() {
    if (!hasWindData()) return 0f;
    return -windSpeedKts * (float)Math.sin(Math.toRadians(windDirectionDeg));
  }
  
  public float getWindV() {
    if (!hasWindData()) return 0f;
    return -windSpeedKts * (float)Math.cos(Math.toRadians(windDirectionDeg));
  }
  
  public float getVirtualTemperatureC() {
    // Vapour pressure in mb from the dewpoint (Magnus-Tetens form); a dewpoint of 0 C gives e =
    // 6.11.
    final float e = 6.11f * (float)Math.pow(10, (7.5f * dewpointC) / (237.3f + dewpointC));
    final float tKelvin = temperatureC + 273.15f;
    // With T = 20 C, e = 6.11 and P = 1000 mb, the divisor is about 0.99768, so Tv is about 293.83
    // K, or about 20.68 C.
    final float tvKelvin = tKelvin / (1 - 0.379f * e / pressureMb);
    
    return tvKelvin - 273.15f;
  }
  
  @Override
  public String toString() {
    return String.format("SoundingLevel[height=%.0fm, T=%.1f C, Td=%.1f C, P=%.1fmb]", 
                          heightM, temperatureC, dewpointC, pressureMb);
  }
}
