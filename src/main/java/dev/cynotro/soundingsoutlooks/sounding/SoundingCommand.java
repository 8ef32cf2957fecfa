/*
 * Registers an operator-only /sounding command with two subcommands, one that reports on the
 * server's sounding state and one that refreshes it. Both handlers read everything through static
 * ServerSoundingManager and Config getters and reply to the caller with a series of colored chat
 * lines. The reload handler calls ServerSoundingManager.reload() first and reads the counts only
 * afterwards. getRiskColor maps the current risk category to a color for the status report.
 */
package dev.cynotro.soundingsoutlooks.sounding;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import dev.cynotro.soundingsoutlooks.Config;
import dev.cynotro.soundingsoutlooks.util.SODebugLogger;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public class SoundingCommand {

    /**
     * Registers the /sounding command.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Both subcommands hang off one literal node, so the permission check in requires covers
        // status and reload alike. A bare /sounding with no subcommand has no executes, so
        // Brigadier rejects it as incomplete.
        dispatcher.register(Commands.literal("sounding")
            .requires(source -> source.hasPermission(2))  // Requires op level 2+

            // /sounding status
            .then(Commands.literal("status")
                .executes(SoundingCommand::showStatus))

            // /sounding reload
            .then(Commands.literal("reload")
                .executes(SoundingCommand::reloadFiles)));

        SODebugLogger.info("[SOUNDING CMD] /sounding command registered");
    }

    /**
     * Shows current sounding status information.
     */
    private static int showStatus(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();

        // These values are copied into locals before any message is built because the reply
        // lambdas may only capture effectively final variables. The match-risk and interval
        // settings, by contrast, are read inside their own lambdas.
        boolean enabled = Config.isRealWorldSoundingsEnabled();
        SoundingData currentSounding = ServerSoundingManager.getCurrentSounding();
        ServerSoundingManager.RiskCategory currentRisk = ServerSoundingManager.getCurrentRisk();
        int totalCount = ServerSoundingManager.getTotalSoundingCount();

        // Header
        source.sendSuccess(() -> Component.literal("=== Server Sounding Status ===")
            .withStyle(ChatFormatting.GOLD), false);

        // Enabled status
        source.sendSuccess(() -> Component.literal("Enabled: ")
            .withStyle(ChatFormatting.GRAY)
            .append(Component.literal(enabled ? "Yes" : "No")
                .withStyle(enabled ? ChatFormatting.GREEN : ChatFormatting.RED)), false);

        // Match to risk setting
        source.sendSuccess(() -> Component.literal("Match Risk: ")
            .withStyle(ChatFormatting.GRAY)
            .append(Component.literal(Config.shouldMatchSoundingToRisk() ? "Yes" : "No")
                .withStyle(ChatFormatting.WHITE)), false);

        // Change interval
        source.sendSuccess(() -> Component.literal("Change Interval: ")
            .withStyle(ChatFormatting.GRAY)
            .append(Component.literal(Config.getSoundingChangeIntervalMinutes() + " minutes")
                .withStyle(ChatFormatting.WHITE)), false);

        // Total loaded soundings
        source.sendSuccess(() -> Component.literal("Total Soundings: ")
            .withStyle(ChatFormatting.GRAY)
            .append(Component.literal(String.valueOf(totalCount))
                .withStyle(totalCount > 0 ? ChatFormatting.GREEN : ChatFormatting.RED)), false);

        // Soundings by category
        source.sendSuccess(() -> Component.literal("By Category:")
            .withStyle(ChatFormatting.GRAY), false);

        // Walks every RiskCategory in declaration order but prints only categories with at least
        // one sounding, so empty ones leave no line. count is declared inside the loop, so each
        // lambda captures its own value.
        for (ServerSoundingManager.RiskCategory cat : ServerSoundingManager.RiskCategory.values()) {
            int count = ServerSoundingManager.getSoundingCount(cat);
            if (count > 0) {
                source.sendSuccess(() -> Component.literal("  " + cat.getFolderName() + ": ")
                    .withStyle(ChatFormatting.DARK_GRAY)
                    .append(Component.literal(String.valueOf(count))
                        .withStyle(ChatFormatting.WHITE)), false);
            }
        }

        // Current sounding info
        if (currentSounding != null) {
            source.sendSuccess(() -> Component.literal("")
                .append(Component.literal("Current Sounding:")
                    .withStyle(ChatFormatting.AQUA)), false);

            // Either part may be null, which string concatenation prints as the word null. The
            // name part is a latitude, longitude pair when the sounding's metadata carries nonzero
            // coordinates.
            source.sendSuccess(() -> Component.literal("  Station: ")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal(
                    currentSounding.getStationId() + " (" +
                    currentSounding.getStationName() + ")")
                    .withStyle(ChatFormatting.WHITE)), false);

            // currentRisk is checked on its own, apart from currentSounding, so a sounding with no
            // known category shows Unknown. getRiskColor returns gray for that same null case.
            source.sendSuccess(() -> Component.literal("  Risk: ")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal(
                    currentRisk != null ? currentRisk.getFolderName() : "Unknown")
                    .withStyle(getRiskColor(currentRisk))), false);

            // The int casts truncate toward zero, e.g. a min of 312.8 and a max of 16450.6 show as
            // (312m - 16450m). An empty level list shows 0 for both.
            source.sendSuccess(() -> Component.literal("  Levels: ")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal(String.valueOf(currentSounding.getLevelCount()))
                    .withStyle(ChatFormatting.WHITE))
                .append(Component.literal(" (" +
                    (int) currentSounding.getMinHeight() + "m - " +
                    (int) currentSounding.getMaxHeight() + "m)")
                    .withStyle(ChatFormatting.DARK_GRAY)), false);

            // The file line appears only when both the folder and the file name were set through
            // setSourceFile, so a half-set source never prints a path with null in it.
            if (currentSounding.hasSourceInfo()) {
                source.sendSuccess(() -> Component.literal("  File: ")
                    .withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(
                        currentSounding.getSourceFolder() + "/" +
                        currentSounding.getSourceFileName())
                        .withStyle(ChatFormatting.AQUA)), false);
            }
        } else {
            source.sendSuccess(() -> Component.literal("Current Sounding: ")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal("None loaded")
                    .withStyle(ChatFormatting.RED)), false);
        }

        // Returning 1 reports a successful run to Brigadier; this handler has no failure path.
        return 1;
    }

    /**
     * Reloads the sounding files and reports the counts.
     */
    private static int reloadFiles(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();

        // Sent before reload() is called, so it reaches the caller even if reloading takes time.
        source.sendSuccess(() -> Component.literal("Reloading sounding files...")
            .withStyle(ChatFormatting.YELLOW), false);

        ServerSoundingManager.reload();

        // The total is read only after reload() returns.
        int totalCount = ServerSoundingManager.getTotalSoundingCount();

        source.sendSuccess(() -> Component.literal("Loaded ")
            .withStyle(ChatFormatting.GREEN)
            .append(Component.literal(String.valueOf(totalCount))
                .withStyle(ChatFormatting.WHITE))
            .append(Component.literal(" sounding files")
                .withStyle(ChatFormatting.GREEN)), false);

        // Show breakdown by category
        for (ServerSoundingManager.RiskCategory cat : ServerSoundingManager.RiskCategory.values()) {
            int count = ServerSoundingManager.getSoundingCount(cat);
            if (count > 0) {
                source.sendSuccess(() -> Component.literal("  " + cat.getFolderName() + ": ")
                    .withStyle(ChatFormatting.DARK_GRAY)
                    .append(Component.literal(String.valueOf(count))
                        .withStyle(ChatFormatting.WHITE)), false);
            }
        }

        // getTextName records in the server log who triggered the reload, next to the number of
        // files found.
        SODebugLogger.info("[SOUNDING CMD] Reload triggered by {} - loaded {} files",
            source.getTextName(), totalCount);

        return 1;
    }

    /**
     * Gets the display color for a risk category.
     */
    private static ChatFormatting getRiskColor(ServerSoundingManager.RiskCategory risk) {
        // This null guard must come before the switch, because switching on a null enum reference
        // throws a NullPointerException.
        if (risk == null)
            return ChatFormatting.GRAY;
        // The switch expression has no default branch, so it must name every RiskCategory
        // constant. Adding a constant to that enum needs a case here or this method no longer
        // compiles.
        return switch (risk) {
            case TSTM -> ChatFormatting.DARK_GREEN;
            case MRGL -> ChatFormatting.GREEN;
            case SLGT -> ChatFormatting.YELLOW;
            case ENH -> ChatFormatting.GOLD;
            case MDT -> ChatFormatting.RED;
            case HIGH -> ChatFormatting.LIGHT_PURPLE;
        };
    }
}
