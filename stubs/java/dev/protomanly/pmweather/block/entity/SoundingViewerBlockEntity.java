// Stand-in for PMWeather (dev.protomanly.pmweather, not served here): only what the mod and the stand-in host call,
// with plain bodies of its own that the mod's mixins replace.
package dev.protomanly.pmweather.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class SoundingViewerBlockEntity extends BlockEntity {
    public boolean isConnected;
    public BlockPos connectedTo;

    public SoundingViewerBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
