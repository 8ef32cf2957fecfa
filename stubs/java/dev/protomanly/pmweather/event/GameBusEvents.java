// Stand-in for PMWeather (dev.protomanly.pmweather, not served here): only what the mod and the stand-in host call,
// with plain bodies of its own that the mod's mixins replace.
package dev.protomanly.pmweather.event;

import dev.protomanly.pmweather.weather.WeatherHandler;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

public class GameBusEvents {
    /** PMWeather's weather handler for each loaded dimension. */
    public static final Map<ResourceKey<Level>, WeatherHandler> MANAGERS = new HashMap<>();

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        MANAGERS.put(event.getServer().overworld().dimension(), new WeatherHandler(event.getServer().overworld()));
    }
}
