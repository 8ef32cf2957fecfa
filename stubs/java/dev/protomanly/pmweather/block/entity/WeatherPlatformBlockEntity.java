// Stand-in for PMWeather (dev.protomanly.pmweather, not served here): only what the mod and the stand-in host call,
// with plain bodies of its own that the mod's mixins replace.
package dev.protomanly.pmweather.block.entity;

import dev.protomanly.pmweather.weather.Sounding;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class WeatherPlatformBlockEntity extends BlockEntity {
    /** The balloon sounding in flight, null until launch. */
    public Sounding sounding;

    public WeatherPlatformBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
