/*
 * Overrides PMWeather's Sounding.getRisk so it returns the risk value from OutlookManager, unless
 * OutlookManager asks for a bypass. The level passed to OutlookManager comes from the sounding's
 * shadowed weather handler. The advance argument has no effect on the returned value.
 */
package dev.cynotro.soundingsoutlooks.mixin;

import dev.cynotro.soundingsoutlooks.PMWUSoundingsOutlooks;
import dev.cynotro.soundingsoutlooks.outlook.OutlookManager;
import dev.cynotro.soundingsoutlooks.util.SODebugLogger;
import dev.protomanly.pmweather.weather.Sounding;
import dev.protomanly.pmweather.weather.WeatherHandler;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Sounding.class, remap = false)
public class SoundingRiskMixin {

    /**
     * Gives access to the target Sounding's own handler field; when it is null, a null level goes
     * to OutlookManager.
     */
    @Shadow
    public WeatherHandler weatherHandler;

    /**
     * Static, so the first-interception log fires once across all Sounding instances, not once per
     * instance.
     */
    @Unique
    private static boolean pmwuso$hasLoggedInit = false;

    @Inject(method = "getRisk", at = @At("HEAD"), cancellable = true)
    private void pmwuso$overrideRisk(int advance, CallbackInfoReturnable<Float> cir) {
        if (!pmwuso$hasLoggedInit) {
            pmwuso$hasLoggedInit = true;
            SODebugLogger.debug("[SoundingRiskMixin] First getRisk() interception - mixin active");
            PMWUSoundingsOutlooks.LOGGER.debug("[SoundingRiskMixin] Mixin successfully intercepting PMWeather Sounding.getRisk()");
        }

        // Returning without setting a value lets PMWeather's original getRisk compute the result.
        if (OutlookManager.shouldBypassMixin()) {
            SODebugLogger.debug("[SoundingRiskMixin] Bypass active - letting PMWeather handle getRisk()");
            return;
        }

        Level level = null;
        if (this.weatherHandler != null) {
            level = this.weatherHandler.getWorld();
        }

        // The same value is returned for every advance, e.g. getRisk(0) and getRisk(3) agree
        // within one call window.
        float riskValue = OutlookManager.getCurrentRiskValue(level);
        SODebugLogger.debug("[SoundingRiskMixin] Returning outlook risk: {} (advance param ignored: {})", riskValue, advance);
        cir.setReturnValue(riskValue);
    }
}
