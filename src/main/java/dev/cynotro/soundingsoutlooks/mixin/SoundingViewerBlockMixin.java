/*
 * Makes sneak-use on PMWeather's sounding viewer block switch its display between Skew-T and
 * hodograph instead of running the block's own item-use handling. SoundingDisplayMode keeps the
 * display mode for each block position, and the mode is flipped only on the client, which then
 * shows the new mode in the action bar. Both client and server return SUCCESS for a sneaking
 * player, so the original handler is skipped on each side. Use without sneaking falls through to
 * the original method.
 */
package dev.cynotro.soundingsoutlooks.mixin;

import dev.cynotro.soundingsoutlooks.PMWUSoundingsOutlooks;
import dev.cynotro.soundingsoutlooks.client.SoundingDisplayMode;
import dev.cynotro.soundingsoutlooks.util.SODebugLogger;
import dev.protomanly.pmweather.block.SoundingViewerBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to intercept PMWeather's SoundingViewerBlock interactions.
 * Allows Shift+Right-Click to toggle between Skew-T and Hodograph display modes.
 */
@Mixin(value = SoundingViewerBlock.class, remap = false)
public class SoundingViewerBlockMixin {

    /**
     * Static, so the first-interception log fires once for all viewer blocks.
     */
    @Unique
    private static boolean pmwuso$hasLoggedInit = false;

    @Inject(method = "useItemOn", at = @At("HEAD"), cancellable = true)
    private void pmwuso$onUseItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                     Player player, InteractionHand hand, BlockHitResult hitResult,
                                     CallbackInfoReturnable<ItemInteractionResult> cir) {
        if (!pmwuso$hasLoggedInit) {
            pmwuso$hasLoggedInit = true;
            SODebugLogger.debug("[SoundingViewerBlockMixin] First useItemOn interception - mixin active");
            PMWUSoundingsOutlooks.LOGGER.debug("[SoundingViewerBlockMixin] Mixin successfully intercepting SoundingViewerBlock.useItemOn()");
        }

        // The sneak check runs on both sides, so the server also cancels its own handling while
        // only the client changes the mode.
        if (player.isShiftKeyDown()) {
            if (level.isClientSide()) {
                // toggle returns the new state for this position: true means hodograph and false
                // means Skew-T.
                boolean isHodograph = SoundingDisplayMode.toggle(pos);
                String mode = isHodograph ? "Hodograph" : "Skew-T";
                // The true argument sends the text to the action bar instead of the chat log.
                player.displayClientMessage(Component.literal("Display mode: " + mode), true);
                SODebugLogger.debug("[SoundingViewerBlockMixin] Player {} toggled display mode at {} to {}",
                        player.getName().getString(), pos, mode);
            }
            // Reached on both sides for a sneaking player, so the original useItemOn never runs
            // for sneak-use.
            cir.setReturnValue(ItemInteractionResult.SUCCESS);
        }
    }
}
