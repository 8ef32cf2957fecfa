/*
 * Replaces the chat report a player gets when using PMWeather's MetarBlock without an item. On the
 * server, the injected handler builds one message from OutlookManager: categorical risks for Day-1
 * to Day-3 and probability categories for Day-4 to Day-7. Each value is coloured with its
 * category's own RGB. The handler sends the message to the player and sets a return value, which
 * cancels the block's original method. On the client it returns without setting anything, so the
 * original method runs there unchanged.
 */
package dev.cynotro.soundingsoutlooks.mixin;

import dev.cynotro.soundingsoutlooks.outlook.OutlookManager;
import dev.protomanly.pmweather.block.MetarBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = MetarBlock.class, remap = false)
public class MetarBlockMixin {

    /**
     * Injects at HEAD with cancellable=true so that setting the return value at the end stops the
     * block's own handler from running on the server.
     */
    @Inject(method = "useWithoutItem", at = @At("HEAD"), cancellable = true)
    private void pmwuso$overrideMetarDisplay(BlockState state, Level level, BlockPos pos,
                                              Player player, BlockHitResult hitResult,
                                              CallbackInfoReturnable<InteractionResult> cir) {
        // No return value is set on the client, so the original useWithoutItem still runs on that
        // side.
        if (level.isClientSide) return;

        // Labels and the header are fixed white (0xFFFFFF), while each day's value takes its
        // category's colour.
        MutableComponent message = Component.literal("Categorical risks through the next 7 days:\n")
                .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFFFFF)));

        message.append(Component.literal("Day-1: ").withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFFFFF))));
        // Days 1 to 3 use RiskCategory through formatRisk; days 4 to 7 use ProbCategory through
        // formatProb.
        message.append(formatRisk(OutlookManager.getDay1()));
        message.append(Component.literal("\n"));

        message.append(Component.literal("Day-2: ").withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFFFFF))));
        message.append(formatRisk(OutlookManager.getDay2()));
        message.append(Component.literal("\n"));

        message.append(Component.literal("Day-3: ").withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFFFFF))));
        message.append(formatRisk(OutlookManager.getDay3()));
        message.append(Component.literal("\n"));

        // Days 4-7: probability categories
        message.append(Component.literal("Day-4: ").withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFFFFF))));
        message.append(formatProb(OutlookManager.getDay4()));
        message.append(Component.literal("\n"));

        message.append(Component.literal("Day-5: ").withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFFFFF))));
        message.append(formatProb(OutlookManager.getDay5()));
        message.append(Component.literal("\n"));

        message.append(Component.literal("Day-6: ").withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFFFFF))));
        message.append(formatProb(OutlookManager.getDay6()));
        message.append(Component.literal("\n"));

        message.append(Component.literal("Day-7: ").withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFFFFF))));
        // Day-7 has no trailing newline, so the message ends on its last value.
        message.append(formatProb(OutlookManager.getDay7()));

        player.sendSystemMessage(message);
        // Sets the interaction result after the message is sent, which cancels the original
        // handler.
        cir.setReturnValue(InteractionResult.SUCCESS_NO_ITEM_USED);
    }

    /**
     * getColor is passed straight to TextColor.fromRgb, so it must be a packed RGB int such as
     * 0xFFFFFF for white.
     */
    private static MutableComponent formatRisk(OutlookManager.RiskCategory risk) {
        return Component.literal(risk.getName())
                .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(risk.getColor())));
    }

    private static MutableComponent formatProb(OutlookManager.ProbCategory prob) {
        return Component.literal(prob.getName())
                .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(prob.getColor())));
    }
}
