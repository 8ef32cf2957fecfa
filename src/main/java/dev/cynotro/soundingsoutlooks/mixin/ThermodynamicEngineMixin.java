package dev.cynotro.soundingsoutlooks.mixin;

import dev.cynotro.soundingsoutlooks.Config;
import dev.cynotro.soundingsoutlooks.PMWUSoundingsOutlooks;
import dev.cynotro.soundingsoutlooks.sounding.ServerSoundingManager;
import dev.cynotro.soundingsoutlooks.sounding.SoundingData;
import dev.cynotro.soundingsoutlooks.sounding.SoundingInterpolator;
import dev.cynotro.soundingsoutlooks.util.SODebugLogger;
import dev.protomanly.pmweather.block.entity.RadarBlockEntity;
import dev.protomanly.pmweather.weather.ThermodynamicEngine;
import dev.protomanly.pmweather.weather.WeatherHandler;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.FMLEnvironment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to inject real-world sounding data into PMWeather's atmospheric lookups.
 * Replaces PMWeather's own values with the actual sounding profile when available.
 * 
 * Uses HEAD injection with cancellable=true to completely replace the return value.
 * Works on both client and server sides.
 */
@Mixin(value = ThermodynamicEngine.class, remap = false)
public class ThermodynamicEngineMixin {

    /**
     * These static counters are shared by every samplePoint call. They are cleared only when a
     * summary is printed.
     */
    @Unique
    private static long pmwuso$lastDebugLogTime = 0;
    @Unique
    private static int pmwuso$injectionCount = 0;
    @Unique
    private static int pmwuso$fallbackCount = 0;
    /**
     * This is the minimum time between two injection summaries.
     */
    @Unique
    private static final long PMWUSO$DEBUG_LOG_INTERVAL_MS = 10000; // 10 seconds

    /**
     * Inject at HEAD of samplePoint to return real sounding data instead of PMWeather's own calculation.
     * When real-world soundings are enabled and available, completely replaces the calculation.
     */
    @Inject(
            method = "samplePoint(Ldev/protomanly/pmweather/weather/WeatherHandler;Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/level/Level;Ldev/protomanly/pmweather/block/entity/RadarBlockEntity;ILjava/lang/Integer;)Ldev/protomanly/pmweather/weather/ThermodynamicEngine$AtmosphericDataPoint;",
            at = @At("HEAD"),
            cancellable = true
    )
    private static void pmwuso$injectRealWorldSounding(
            WeatherHandler weatherHandler,
            Vec3 ambientPos,
            Level level,
            @Nullable RadarBlockEntity radarBlockEntity,
            int advance,
            @Nullable Integer preCalcGroundHeight,
            CallbackInfoReturnable<ThermodynamicEngine.AtmosphericDataPoint> cir
    ) {
        // Check if real-world soundings are enabled
        if (!Config.isRealWorldSoundingsEnabled()) {
            // Returning without a value leaves samplePoint entirely to PMWeather.
            pmwuso$logFallback("Real-world soundings disabled in config");
            return; // Let PMWeather continue with default calculation
        }

        // Get sounding data (side-safe)
        SoundingData sounding = pmwuso$getSoundingData();

        // A null or invalid sounding falls back to PMWeather's calculation.
        if (sounding != null && sounding.isValid()) {
            // Calculate height above ground; the altitude may not align exactly
            // with sounding levels, so we interpolate
            int groundHeight = preCalcGroundHeight != null ? preCalcGroundHeight : level.getSeaLevel();
            float heightAGL = (float) ambientPos.y - groundHeight;

            // Clamp to valid range
            if (heightAGL < 0) heightAGL = 0;

            // Interpolate from sounding profile
            float[] interpolated = SoundingInterpolator.interpolateForPMWeather(sounding, sounding.getMinHeight() + heightAGL);

            // A null result returns without a value, so PMWeather computes this point itself.
            if (interpolated != null) {
                // The array order must match the AtmosphericDataPoint constructor arguments.
                ThermodynamicEngine.AtmosphericDataPoint result =
                    new ThermodynamicEngine.AtmosphericDataPoint(
                        interpolated[0],  // temperature (C)
                        interpolated[1],  // dewPoint (C)
                        interpolated[2],  // pressure (mb)
                        interpolated[3]
                    );

                // Debug logging
                pmwuso$injectionCount++;
                if (Config.isDebugMode()) {
                    PMWUSoundingsOutlooks.LOGGER.info(
                        "[REAL SOUNDING] {}m AGL: T={}C, Td={}C, P={}mb",
                        (int)heightAGL,
                        String.format("%.1f", interpolated[0]),
                        String.format("%.1f", interpolated[1]),
                        String.format("%.1f", interpolated[2])
                    );
                }

                // Periodic summary logging
                pmwuso$logDebugSummary();

                // Cancel the original method and return our real sounding data
                cir.setReturnValue(result);
            } else {
                // Interpolation failed
                pmwuso$logFallback("Interpolation failed at " + (int)heightAGL + "m AGL");
                if (Config.isDebugMode()) {
                    PMWUSoundingsOutlooks.LOGGER.info("[REAL SOUNDING] Interpolation failed at {}m AGL, falling back to PMWeather", (int)heightAGL);
                }
            }
        } else {
            pmwuso$logFallback("Sounding is null or invalid");
        }
    }

    /**
     * Get sounding data in a side-safe way (works on both client and server).
     * Client: Uses SoundingFetcher.getCurrentSounding()
     * Dedicated server: Uses ServerSoundingManager.getCurrentSounding()
     */
    @Unique
    private static SoundingData pmwuso$getSoundingData() {
        // Only the dedicated server uses ServerSoundingManager. The client and the integrated
        // server both read the client fetcher.
        if (FMLEnvironment.dist.isDedicatedServer()) {
            // Dedicated server: use server sounding manager
            return ServerSoundingManager.getCurrentSounding();
        } else {
            // Client or integrated server: use client fetcher via reflection to avoid class loading issues
            try {
                // Loaded by name, so this code does not refer to the client class directly. Any
                // reflection failure returns null, which triggers a fallback.
                Class<?> fetcherClass = Class.forName("dev.cynotro.soundingsoutlooks.client.SoundingFetcher");
                Method hasSoundingMethod = fetcherClass.getMethod("hasSounding");
                // Unboxing throws if hasSounding returns null. The catch below turns that into a
                // null sounding.
                boolean hasSounding = (Boolean) hasSoundingMethod.invoke(null);
                if (!hasSounding) {
                    return null;
                }
                Method getCurrentMethod = fetcherClass.getMethod("getCurrentSounding");
                return (SoundingData) getCurrentMethod.invoke(null);
            } catch (Exception e) {
                SODebugLogger.debug("[MIXIN] Failed to get client sounding: {}", e.getMessage());
                return null;
            }
        }
    }

    /**
     * Log fallback to PMWeather default calculation.
     */
    @Unique
    private static void pmwuso$logFallback(String reason) {
        pmwuso$fallbackCount++;
        if (Config.shouldLogSoundingDebug()) {
            // Logs the 1st, 101st, 201st… fallback. Because the count resets after each summary,
            // this numbering restarts each interval.
            if (pmwuso$fallbackCount % 100 == 1) {
                SODebugLogger.debug("[SOUNDING DEBUG] [MIXIN] Fallback to PMWeather: {} (count: {})", reason, pmwuso$fallbackCount);
            }
        }
        // Also called on fallbacks, so a summary appears even when nothing has been injected.
        pmwuso$logDebugSummary();
    }

    /**
     * Periodically log summary of injection vs fallback ratio.
     */
    @Unique
    private static void pmwuso$logDebugSummary() {
        if (!Config.shouldLogSoundingDebug()) return;

        long now = System.currentTimeMillis();
        // The last log time starts at 0, so the first call always prints a summary.
        if (now - pmwuso$lastDebugLogTime >= PMWUSO$DEBUG_LOG_INTERVAL_MS) {
            pmwuso$lastDebugLogTime = now;

            int total = pmwuso$injectionCount + pmwuso$fallbackCount;
            if (total > 0) {
                // For example, 30 injections and 70 fallbacks show as 30.0% and 70.0%.
                float injectionPct = (100.0f * pmwuso$injectionCount) / total;
                SODebugLogger.debug("[SOUNDING DEBUG] [MIXIN] === Injection Summary ===");
                SODebugLogger.debug("[SOUNDING DEBUG] [MIXIN] Real Sounding Injections: {} ({}%)", pmwuso$injectionCount, String.format("%.1f", injectionPct));
                SODebugLogger.debug("[SOUNDING DEBUG] [MIXIN] PMWeather Fallbacks: {} ({}%)", pmwuso$fallbackCount, String.format("%.1f", 100f - injectionPct));
                SODebugLogger.debug("[SOUNDING DEBUG] [MIXIN] Total Samples: {}", total);
                if (pmwuso$injectionCount == 0 && pmwuso$fallbackCount > 0) {
                    SODebugLogger.debug("[SOUNDING DEBUG] [MIXIN] WARNING: All samples falling back to PMWeather!");
                    SODebugLogger.debug("[SOUNDING DEBUG] [MIXIN] Check: sounding files loaded? sounding synced to client?");
                }
            }

            // Reset counters for next interval
            pmwuso$injectionCount = 0;
            pmwuso$fallbackCount = 0;
        }
    }
}
