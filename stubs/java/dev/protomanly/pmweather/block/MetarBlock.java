// Stand-in for PMWeather (dev.protomanly.pmweather, not served here): only what the mod and the stand-in host call,
// with plain bodies of its own that the mod's mixins replace.
package dev.protomanly.pmweather.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class MetarBlock {
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide) {
            player.sendSystemMessage(Component.literal("PMWeather METAR report"));
        }
        return InteractionResult.SUCCESS;
    }
}
