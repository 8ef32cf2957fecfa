/*
 * Registers an /outlook command tree, limited to permission level 2, that shows and edits a
 * seven-day convective outlook held in static OutlookManager state. Brigadier routes each
 * subcommand to a handler here. Days 1–3 take a risk category name, days 4–7 take a probability
 * word, and upgrade takes an integer chance for all days or for one of days 1–6. Each risk or
 * probability setter validates its input, then enables manual mode, writes the day and reports
 * back, so a rejected command returns 0 before touching OutlookManager. Day 1 edits are further
 * limited to an early-morning window of the world clock.
 */
package dev.cynotro.soundingsoutlooks.outlook;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

/**
 * Handlers return 1 on success and 0 on rejection, which Brigadier passes back as the command
 * result.
 */
public class OutlookCommand {
    /**
     * Offers every RiskCategory name in enum order, for tab completion only; the typed word is
     * still checked by fromName inside each handler.
     */
    private static final SuggestionProvider<CommandSourceStack> RISK_SUGGESTIONS = (context, builder) -> {
        for (OutlookManager.RiskCategory cat : OutlookManager.RiskCategory.values()) {
            builder.suggest(cat.getName());
        }
        return builder.buildFuture();
    };

    // Riskjók amik 3. napon elérhetők (nincs HIGH)
    private static final SuggestionProvider<CommandSourceStack> RISK_NO_HIGH_SUGGESTIONS = (context, builder) -> {
        // Filtering HIGH here only hides it from completion; a player can still type HIGH, which
        // is why setDay3 rejects it explicitly.
        for (OutlookManager.RiskCategory cat : OutlookManager.RiskCategory.values()) {
            if (cat != OutlookManager.RiskCategory.HIGH) {
                builder.suggest(cat.getName());
            }
        }
        return builder.buildFuture();
    };

    // 4-7. nap valószínűség javaslatok
    private static final SuggestionProvider<CommandSourceStack> PROB_SUGGESTIONS = (context, builder) -> {
        // Only the bare forms are offered; parseProbCategory alone decides which words are
        // accepted.
        builder.suggest("NONE");
        builder.suggest("15");
        builder.suggest("30");
        return builder.buildFuture();
    };

    /**
     * The permission check sits on the root literal, so it guards every subcommand. Each word()
     * argument takes a single unquoted token. The upgrade chance arguments are bounded to 0..100,
     * so Brigadier rejects out-of-range numbers before any handler runs. Upgrade literals exist
     * only for days 1 to 6, matching what showOutlook lists.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("outlook")
            .requires(source -> source.hasPermission(2))
            // Show outlook
            .executes(context -> showOutlook(context))
            // Set Day 1 (only 12:00 AM - 7:59 AM MC time)
            .then(Commands.literal("day1")
                .then(Commands.argument("risk", StringArgumentType.word())
                    .suggests(RISK_SUGGESTIONS)
                    .executes(context -> setDay1(context, StringArgumentType.getString(context, "risk")))
                )
            )
            // Set Day 2
            .then(Commands.literal("day2")
                .then(Commands.argument("risk", StringArgumentType.word())
                    .suggests(RISK_SUGGESTIONS)
                    .executes(context -> setDay2(context, StringArgumentType.getString(context, "risk")))
                )
            )
            // Set Day 3 (no HIGH allowed)
            .then(Commands.literal("day3")
                .then(Commands.argument("risk", StringArgumentType.word())
                    .suggests(RISK_NO_HIGH_SUGGESTIONS)
                    .executes(context -> setDay3(context, StringArgumentType.getString(context, "risk")))
                )
            )
            // Set Day 4 (probability)
            .then(Commands.literal("day4")
                .then(Commands.argument("prob", StringArgumentType.word())
                    .suggests(PROB_SUGGESTIONS)
                    .executes(context -> setDay4(context, StringArgumentType.getString(context, "prob")))
                )
            )
            // Set Day 5
            .then(Commands.literal("day5")
                .then(Commands.argument("prob", StringArgumentType.word())
                    .suggests(PROB_SUGGESTIONS)
                    .executes(context -> setDay5(context, StringArgumentType.getString(context, "prob")))
                )
            )
            // Set Day 6
            .then(Commands.literal("day6")
                .then(Commands.argument("prob", StringArgumentType.word())
                    .suggests(PROB_SUGGESTIONS)
                    .executes(context -> setDay6(context, StringArgumentType.getString(context, "prob")))
                )
            )
            // Set Day 7
            .then(Commands.literal("day7")
                .then(Commands.argument("prob", StringArgumentType.word())
                    .suggests(PROB_SUGGESTIONS)
                    .executes(context -> setDay7(context, StringArgumentType.getString(context, "prob")))
                )
            )
            // Force rollover
            .then(Commands.literal("rollover")
                .executes(context -> forceRollover(context))
            )
            // Set upgrade chances
            .then(Commands.literal("upgrade")
                .then(Commands.argument("chance", IntegerArgumentType.integer(0, 100))
                    .executes(context -> setAllUpgradeChances(context, IntegerArgumentType.getInteger(context, "chance")))
                )
                .then(Commands.literal("day1")
                    .then(Commands.argument("chance", IntegerArgumentType.integer(0, 100))
                        .executes(context -> setDayUpgradeChance(context, 1, IntegerArgumentType.getInteger(context, "chance")))
                    )
                )
                .then(Commands.literal("day2")
                    .then(Commands.argument("chance", IntegerArgumentType.integer(0, 100))
                        .executes(context -> setDayUpgradeChance(context, 2, IntegerArgumentType.getInteger(context, "chance")))
                    )
                )
                .then(Commands.literal("day3")
                    .then(Commands.argument("chance", IntegerArgumentType.integer(0, 100))
                        .executes(context -> setDayUpgradeChance(context, 3, IntegerArgumentType.getInteger(context, "chance")))
                    )
                )
                // Day 4-6 upgrade chances
                .then(Commands.literal("day4")
                    .then(Commands.argument("chance", IntegerArgumentType.integer(0, 100))
                        .executes(context -> setDayUpgradeChance(context, 4, IntegerArgumentType.getInteger(context, "chance")))
                    )
                )
                .then(Commands.literal("day5")
                    .then(Commands.argument("chance", IntegerArgumentType.integer(0, 100))
                        .executes(context -> setDayUpgradeChance(context, 5, IntegerArgumentType.getInteger(context, "chance")))
                    )
                )
                .then(Commands.literal("day6")
                    .then(Commands.argument("chance", IntegerArgumentType.integer(0, 100))
                        .executes(context -> setDayUpgradeChance(context, 6, IntegerArgumentType.getInteger(context, "chance")))
                    )
                )
            )
        );
    }

    /**
     * Reads all seven days and six upgrade chances from OutlookManager and sends them as a single
     * multi-line chat component, so the reply cannot show a mix of old and new lines.
     */
    private static int showOutlook(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();

        // The header carries its own colour; each appended label sets an explicit style, so later
        // parts do not inherit the header colour.
        MutableComponent message = Component.literal("=== 7-Day Convective Outlook ===\n")
            .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFAA00)));

        // Day 1-3: Risk categories
        message.append(Component.literal("Day-1: ").withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFFFFF))));
        // Days 1–3 hold risk categories and are coloured by the category's own RGB value.
        message.append(formatRisk(OutlookManager.getDay1()));
        message.append(Component.literal("\n"));

        message.append(Component.literal("Day-2: ").withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFFFFF))));
        message.append(formatRisk(OutlookManager.getDay2()));
        message.append(Component.literal("\n"));

        message.append(Component.literal("Day-3: ").withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFFFFF))));
        message.append(formatRisk(OutlookManager.getDay3()));
        message.append(Component.literal("\n"));

        // Day 4-7: Probabilities
        message.append(Component.literal("Day-4: ").withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFFFFF))));
        // Days 4–7 hold probability categories instead, using formatProb.
        message.append(formatProb(OutlookManager.getDay4()));
        message.append(Component.literal("\n"));

        message.append(Component.literal("Day-5: ").withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFFFFF))));
        message.append(formatProb(OutlookManager.getDay5()));
        message.append(Component.literal("\n"));

        message.append(Component.literal("Day-6: ").withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFFFFF))));
        message.append(formatProb(OutlookManager.getDay6()));
        message.append(Component.literal("\n"));

        message.append(Component.literal("Day-7: ").withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFFFFF))));
        message.append(formatProb(OutlookManager.getDay7()));
        message.append(Component.literal("\n"));

        // Upgrade chances
        message.append(Component.literal("\nUpgrade Chances: ")
            .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xAAAAAA))));
        // Only days 1 to 6 have an upgrade chance shown; the last entry omits the trailing space
        // so the line ends cleanly.
        message.append(Component.literal("D1:" + OutlookManager.getUpgradeChance(1) + "% ")
            .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0x888888))));
        message.append(Component.literal("D2:" + OutlookManager.getUpgradeChance(2) + "% ")
            .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0x888888))));
        message.append(Component.literal("D3:" + OutlookManager.getUpgradeChance(3) + "% ")
            .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0x888888))));
        message.append(Component.literal("D4:" + OutlookManager.getUpgradeChance(4) + "% ")
            .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0x888888))));
        message.append(Component.literal("D5:" + OutlookManager.getUpgradeChance(5) + "% ")
            .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0x888888))));
        message.append(Component.literal("D6:" + OutlookManager.getUpgradeChance(6) + "%")
            .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(0x888888))));

        // The false flag keeps this read-only reply from being relayed to other operators, unlike
        // the setters below, which pass true.
        source.sendSuccess(() -> message, false);
        return 1;
    }

    /**
     * Uses the category's display name as text and its integer colour as an RGB text colour.
     */
    private static MutableComponent formatRisk(OutlookManager.RiskCategory risk) {
        return Component.literal(risk.getName())
            .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(risk.getColor())));
    }

    /**
     * Same as formatRisk, but for probability categories.
     */
    private static MutableComponent formatProb(OutlookManager.ProbCategory prob) {
        return Component.literal(prob.getName())
            .withStyle(Style.EMPTY.withColor(TextColor.fromRgb(prob.getColor())));
    }

    /**
     * The time gate runs before the name is parsed, so outside the window even a misspelt risk
     * gets the time error. If the source has no level, the gate is skipped and Day 1 can be set at
     * any hour.
     */
    private static int setDay1(CommandContext<CommandSourceStack> context, String riskName) {
        // Day 1 can only be changed between 12:00 AM (midnight) and 7:59 AM MC time
        // 12:00 AM MC = 18000 ticks, 8:00 AM MC = 2000 ticks
        if (context.getSource().getLevel() != null) {
            // Folding the absolute day time into one day makes the check independent of how many
            // days have passed.
            long timeOfDay = context.getSource().getLevel().getDayTime() % OutlookManager.TICKS_PER_DAY;
            // MC time: 12:00 AM = 18000, 1:00 AM = 19000, ..., 6:00 AM = 0, ..., 8:00 AM = 2000
            // So we need: timeOfDay >= 18000 OR timeOfDay < 2000
            boolean isAllowedTime = timeOfDay >= OutlookManager.MIDNIGHT_TICKS || timeOfDay < 2000;

            // The allowed window wraps past the tick counter's reset, so it needs OR rather than
            // AND. For example, 1999 ticks reads as 7:59 AM and passes, 2000 is 8:00 AM and fails,
            // and 12000 is 6:00 PM and fails.
            if (!isAllowedTime) {
                // The current time is shown in 12-hour form so the player can see how far they are
                // from the window.
                context.getSource().sendFailure(Component.literal("Day 1 outlook can only be changed between 12:00 AM and 7:59 AM (current time: " + formatMCTime(timeOfDay) + ")"));
                return 0;
            }
        }

        OutlookManager.RiskCategory risk = OutlookManager.RiskCategory.fromName(riskName);
        if (risk == null) {
            context.getSource().sendFailure(Component.literal("Invalid risk: " + riskName));
            // This list is fixed text, not built from the enum, so it must be edited by hand if
            // categories change.
            context.getSource().sendFailure(Component.literal("Valid options: NONE, TSTM, MRGL, SLGT, ENH, MDT, HIGH"));
            return 0;
        }

        // Manuális mód bekapcsolása risk parancsoknál
        OutlookManager.enableManualMode();
        // Manual mode is enabled only after every check has passed, so a rejected command leaves
        // the mode as it was.
        OutlookManager.setDay1(risk);
        // The true flag relays the change to other operators, so admins see who altered the
        // outlook.
        context.getSource().sendSuccess(() -> Component.literal("Day 1 set to: ")
            .append(formatRisk(risk)), true);
        return 1;
    }

    /**
     * Tick 0 is 6:00 AM, so six hours are added before wrapping to 24. For example, 18000 gives
     * (18+6)%24 = 0, shown as 12:00 AM; 6500 gives hour 12 with minute 500*60/1000 = 30, so 12:30
     * PM; 13750 gives hour 19 with minute 45, so 7:45 PM.
     */
    private static String formatMCTime(long ticks) {
        // Convert MC ticks to hour:minute format
        // 6:00 AM = 0 ticks, so add 6 hours to convert to standard time
        int mcHour = (int) ((ticks / 1000 + 6) % 24);
        // Each hour spans 1000 ticks, and integer division truncates, so 16 ticks (0.96 minute)
        // shows as minute 0.
        int mcMinute = (int) ((ticks % 1000) * 60 / 1000);
        // The period is chosen before the hour is folded, so hours 12 to 23 are PM and 0 to 11 are
        // AM.
        String period = mcHour >= 12 ? "PM" : "AM";
        if (mcHour > 12) mcHour -= 12;
        // Hour 0 becomes 12, and hours above 12 drop by 12, which gives 12 AM at midnight and 12
        // PM at noon.
        if (mcHour == 0) mcHour = 12;
        return String.format("%d:%02d %s", mcHour, mcMinute, period);
    }

    /**
     * Unlike Day 1, Day 2 has no time gate; any valid category is accepted at any hour.
     */
    private static int setDay2(CommandContext<CommandSourceStack> context, String riskName) {
        OutlookManager.RiskCategory risk = OutlookManager.RiskCategory.fromName(riskName);
        if (risk == null) {
            context.getSource().sendFailure(Component.literal("Invalid risk: " + riskName));
            context.getSource().sendFailure(Component.literal("Valid options: NONE, TSTM, MRGL, SLGT, ENH, MDT, HIGH"));
            return 0;
        }

        // Manuális mód bekapcsolása risk parancsoknál
        OutlookManager.enableManualMode();
        OutlookManager.setDay2(risk);
        context.getSource().sendSuccess(() -> Component.literal("Day 2 set to: ")
            .append(formatRisk(risk)), true);
        return 1;
    }

    /**
     * Day 3 accepts every category up to MDT.
     */
    private static int setDay3(CommandContext<CommandSourceStack> context, String riskName) {
        OutlookManager.RiskCategory risk = OutlookManager.RiskCategory.fromName(riskName);
        if (risk == null) {
            context.getSource().sendFailure(Component.literal("Invalid risk: " + riskName));
            context.getSource().sendFailure(Component.literal("Valid options: NONE, TSTM, MRGL, SLGT, ENH, MDT (HIGH not allowed for Day 3)"));
            return 0;
        }

        // This check is needed because fromName evidently accepts HIGH for days 1 and 2, and
        // suggestion filtering does not stop typed input.
        if (risk == OutlookManager.RiskCategory.HIGH) {
            context.getSource().sendFailure(Component.literal("Day 3 cannot be set to HIGH (max is MDT)"));
            return 0;
        }

        // Manuális mód bekapcsolása risk parancsoknál
        OutlookManager.enableManualMode();
        OutlookManager.setDay3(risk);
        context.getSource().sendSuccess(() -> Component.literal("Day 3 set to: ")
            .append(formatRisk(risk)), true);
        return 1;
    }

    // 4-7. nap beállító parancsok
    private static int setDay4(CommandContext<CommandSourceStack> context, String probName) {
        // Days 4–7 share this parse-validate-enable-write sequence and differ only in which
        // OutlookManager setter they call.
        OutlookManager.ProbCategory prob = parseProbCategory(probName);
        if (prob == null) {
            context.getSource().sendFailure(Component.literal("Invalid probability: " + probName));
            context.getSource().sendFailure(Component.literal("Valid options: NONE, 15, 30"));
            return 0;
        }
        // Like the risk setters, probability setters also switch on manual mode, and only after
        // parsing succeeds.
        OutlookManager.enableManualMode();
        OutlookManager.setDay4(prob);
        context.getSource().sendSuccess(() -> Component.literal("Day 4 set to: ")
            .append(formatProb(prob)), true);
        return 1;
    }

    /**
     * Same flow as setDay4, writing Day 5.
     */
    private static int setDay5(CommandContext<CommandSourceStack> context, String probName) {
        OutlookManager.ProbCategory prob = parseProbCategory(probName);
        if (prob == null) {
            context.getSource().sendFailure(Component.literal("Invalid probability: " + probName));
            context.getSource().sendFailure(Component.literal("Valid options: NONE, 15, 30"));
            return 0;
        }
        OutlookManager.enableManualMode();
        OutlookManager.setDay5(prob);
        context.getSource().sendSuccess(() -> Component.literal("Day 5 set to: ")
            .append(formatProb(prob)), true);
        return 1;
    }

    /**
     * Same flow as setDay4, writing Day 6.
     */
    private static int setDay6(CommandContext<CommandSourceStack> context, String probName) {
        OutlookManager.ProbCategory prob = parseProbCategory(probName);
        if (prob == null) {
            context.getSource().sendFailure(Component.literal("Invalid probability: " + probName));
            context.getSource().sendFailure(Component.literal("Valid options: NONE, 15, 30"));
            return 0;
        }
        OutlookManager.enableManualMode();
        OutlookManager.setDay6(prob);
        context.getSource().sendSuccess(() -> Component.literal("Day 6 set to: ")
            .append(formatProb(prob)), true);
        return 1;
    }

    /**
     * Same flow as setDay4, writing Day 7, which has no upgrade chance.
     */
    private static int setDay7(CommandContext<CommandSourceStack> context, String probName) {
        OutlookManager.ProbCategory prob = parseProbCategory(probName);
        if (prob == null) {
            context.getSource().sendFailure(Component.literal("Invalid probability: " + probName));
            context.getSource().sendFailure(Component.literal("Valid options: NONE, 15, 30"));
            return 0;
        }
        OutlookManager.enableManualMode();
        OutlookManager.setDay7(prob);
        context.getSource().sendSuccess(() -> Component.literal("Day 7 set to: ")
            .append(formatProb(prob)), true);
        return 1;
    }

    /**
     * Maps the command word to a probability category and returns null for anything unrecognised,
     * which callers turn into a failure message. NONE matches in any case. The numbers match
     * exactly, with or without a percent sign.
     */
    private static OutlookManager.ProbCategory parseProbCategory(String name) {
        if (name.equalsIgnoreCase("NONE")) return OutlookManager.ProbCategory.NONE;
        // The percent forms contain no letters, so equalsIgnoreCase behaves the same as equals for
        // them.
        if (name.equals("15") || name.equalsIgnoreCase("15%")) return OutlookManager.ProbCategory.PROB_15;
        if (name.equals("30") || name.equalsIgnoreCase("30%")) return OutlookManager.ProbCategory.PROB_30;
        return null;
    }

    /**
     * Rollover skips the Day 1 time gate and does not touch manual mode; it delegates straight to
     * OutlookManager.
     */
    private static int forceRollover(CommandContext<CommandSourceStack> context) {
        OutlookManager.forceRollover();
        context.getSource().sendSuccess(() -> Component.literal("Day rollover triggered"), true);
        return 1;
    }

    /**
     * The chance is already limited to 0..100 by the argument type, so no range check is repeated
     * here.
     */
    private static int setAllUpgradeChances(CommandContext<CommandSourceStack> context, int chance) {
        OutlookManager.setAllUpgradeChances(chance);
        context.getSource().sendSuccess(() -> Component.literal("All upgrade chances set to: " + chance + "%"), true);
        return 1;
    }

    /**
     * The day is a constant from the literal node, always 1 to 6, and the chance is range-checked
     * by Brigadier, so OutlookManager gets only validated pairs from this command.
     */
    private static int setDayUpgradeChance(CommandContext<CommandSourceStack> context, int day, int chance) {
        OutlookManager.setUpgradeChance(day, chance);
        context.getSource().sendSuccess(() -> Component.literal("Day " + day + " upgrade chance set to: " + chance + "%"), true);
        return 1;
    }
}
