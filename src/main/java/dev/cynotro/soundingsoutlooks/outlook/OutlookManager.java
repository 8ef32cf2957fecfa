package dev.cynotro.soundingsoutlooks.outlook;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.cynotro.soundingsoutlooks.PMWUSoundingsOutlooks;
import dev.cynotro.soundingsoutlooks.compat.SereneSeasonsCompat;
import dev.cynotro.soundingsoutlooks.util.SODebugLogger;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Server-side manager for the custom SPC outlook system.
 *
 * <p>Manages server-side variables that represent the current outlook.
 * Each day (Day 1, 2, 3, 4, 5, 6, 7) has either a risk category or probability.</p>
 *
 * <p>Rollover Mechanism:</p>
 * <ul>
 *   <li>At midnight (18000 ticks of the MC day), each day's risk is rolled for upgrades</li>
 *   <li>Day 2 becomes Day 1 (with possible upgrade)</li>
 *   <li>Day 3 becomes Day 2 (with possible upgrade)</li>
 *   <li>Day 4 (probability) becomes Day 3 (with possible upgrade, converted to risk)</li>
 *   <li>Day 5 becomes Day 4 (with possible upgrade)</li>
 *   <li>Day 6 becomes Day 5 (with possible upgrade)</li>
 *   <li>Day 7 becomes Day 6 (with possible upgrade)</li>
 *   <li>New random Day 7 is generated</li>
 * </ul>
 */
public class OutlookManager {
    
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String SAVE_FILE = "wxmc_outlook.json";
    
    /**
     * SPC Risk Categories for Days 1-3, with TSTM minimal tier
     */
    public enum RiskCategory {
        NONE("NONE", 0xAAAAAA, 0.0f),
        TSTM("TSTM", 0xC0E8C0, 0.16f),     // Minimal/sub-marginal tier
        MRGL("MRGL", 0x66A366, 0.35f),
        SLGT("SLGT", 0xFFE066, 0.65f),
        ENH("ENH", 0xFFA500, 0.85f),
        MDT("MDT", 0xFF0000, 1.25f),
        HIGH("HIGH", 0xFF00FF, 1.55f);
        
        private final String name;
        private final int color;
        private final float riskValue;
        
        RiskCategory(String name, int color, float riskValue) {
            this.name = name;
            this.color = color;
            this.riskValue = riskValue;
        }
        
        public String getName() { return name; }
        public int getColor() { return color; }
        public float getRiskValue() { return riskValue; }
        /**
         * %06X gives six uppercase hex digits with zero padding, so 0xFFA500 becomes "FFA500".
         */
        public String getColorCode() { return String.format("%06X", color); }
        
        /**
         * Get the next risk level for upgrade purposes.
         */
        public RiskCategory upgrade() {
            return switch (this) {
                case NONE -> TSTM;
                case TSTM -> MRGL;
                case MRGL -> SLGT;
                case SLGT -> ENH;
                case ENH -> MDT;
                case MDT -> HIGH;
                case HIGH -> HIGH; // Already at max
            };
        }
        
        /**
         * Parse a risk category from string name.
         */
        public static RiskCategory fromName(String name) {
            for (RiskCategory cat : values()) {
                // Matches the display name case-insensitively. A null or unknown name returns
                // null, and the setters turn that into NONE. For this enum the display names equal
                // the constant names that load() reads.
                if (cat.name.equalsIgnoreCase(name)) {
                    return cat;
                }
            }
            return null;
        }
    }
    
    /**
     * Probability Categories for Days 4+
     */
    public enum ProbCategory {
        NONE("NONE", 0xAAAAAA),
        PROB_15("15%", 0xFFE066),
        PROB_30("30%", 0xFFA500);
        
        private final String name;
        private final int color;
        
        ProbCategory(String name, int color) {
            this.name = name;
            this.color = color;
        }
        
        public String getName() { return name; }
        public int getColor() { return color; }
        public String getColorCode() { return String.format("%06X", color); }
        
        /**
         * Get the next probability level for upgrade purposes.
         */
        public ProbCategory upgradeProb() {
            return switch (this) {
                case NONE -> PROB_15;
                case PROB_15 -> PROB_30;
                case PROB_30 -> PROB_30; // Already at max
            };
        }
        
        /**
         * Parse a probability category from string name.
         */
        public static ProbCategory fromName(String name) {
            for (ProbCategory cat : values()) {
                // Accepts "15%", "30%" and "NONE" in any case, plus the bare digits "15" and "30".
                // Display names here differ from the constant names (PROB_15) that save() writes.
                if (cat.name.equalsIgnoreCase(name) || cat.name.replace("%", "").equals(name)) {
                    return cat;
                }
            }
            return null;
        }
    }
    
    // Server-side outlook variables
    private static RiskCategory day1 = RiskCategory.NONE;
    private static RiskCategory day2 = RiskCategory.NONE;
    private static RiskCategory day3 = RiskCategory.NONE;
    private static ProbCategory day4 = ProbCategory.NONE;
    private static ProbCategory day5 = ProbCategory.NONE;
    private static ProbCategory day6 = ProbCategory.NONE;
    private static ProbCategory day7 = ProbCategory.NONE;
    
    // Per-day upgrade chances (0-100)
    private static int upgradeDay1 = 20;
    private static int upgradeDay2 = 20;
    private static int upgradeDay3 = 20;
    private static int upgradeDay4 = 20;
    private static int upgradeDay5 = 20;
    private static int upgradeDay6 = 20;
    
    // Midnight at 18000 ticks of the MC day
    static final long MIDNIGHT_TICKS = 18000L;
    // Full day cycle length in Minecraft ticks
    static final long TICKS_PER_DAY = 24000L;
    
    private static boolean rolledOverToday = false;
    private static long lastTickTime = -1;
    
    private static MinecraftServer server = null;
    private static Path savePath = null;
    
    // Bypass mixin flag for viewing actual PMWeather data
    private static boolean bypassMixin = false;
    
    // Manual mode flag - when true, PMWeather auto-updates are disabled
    private static boolean manualMode = false;
    
    /**
     * Initialize the manager with a server instance.
     */
    public static void init(MinecraftServer minecraftServer) {
        server = minecraftServer;
        // Rollover tracking is reset for the new session. The day and chance fields are not reset,
        // so keys missing from the file keep their in-memory values.
        rolledOverToday = false;
        lastTickTime = -1;
        // The file lives in the world root, so each world keeps its own outlook.
        savePath = server.getWorldPath(LevelResource.ROOT).resolve(SAVE_FILE);
        load();
        SODebugLogger.info("[OUTLOOK] Manager initialized, save path: {}", savePath);
    }
    
    /**
     * Shutdown the manager and save data.
     */
    public static void shutdown() {
        // Saves only if init ran. Clearing server makes onServerTick ignore later ticks.
        if (server != null) {
            save();
        }
        server = null;
        savePath = null;
        SODebugLogger.info("[OUTLOOK] Manager shutdown");
    }
    
    /**
     * Called each server tick to check for day rollover.
     */
    public static void onServerTick(long gameTime) {
        if (server == null) return;
        
        // Constrain to 24000 tick day
        long timeOfDay = gameTime % TICKS_PER_DAY;
        // lastTickTime is -1 after init, so the first tick only records a baseline and can never
        // roll over. A world loaded already past 18000 waits for the next midnight. Any backward
        // step, including setting the time earlier in the same day, clears rolledOverToday, so
        // crossing 18000 again triggers another rollover.
        long lastTimeOfDay = lastTickTime >= 0 ? lastTickTime % TICKS_PER_DAY : -1;
        
        // Check if we just crossed midnight (18000 ticks)
        if (!rolledOverToday && lastTimeOfDay >= 0) {
            // The previous tick must be before 18000 and this one at or after it. A jump from
            // 17000 to 20000 still counts; one from 19000 to 20000 does not.
            boolean crossedMidnight = lastTimeOfDay < MIDNIGHT_TICKS && timeOfDay >= MIDNIGHT_TICKS;
            
            if (crossedMidnight) {
                SODebugLogger.info("[OUTLOOK] Midnight reached - triggering day rollover");
                performDayRollover();
                // Set after the rollover so the same night cannot roll twice.
                rolledOverToday = true;
                // Saved at once so a restart after midnight keeps the shifted outlook.
                save();
            }
        }
        
        // Reset rollover flag when the day cycle wraps around
        // This happens when timeOfDay wraps around from high (near 24000) to low (near 0)
        if (lastTimeOfDay > timeOfDay) {
            // We wrapped around (e.g., from 23999 to 0), reset the flag
            rolledOverToday = false;
        }
        
        // Updated only after both checks, which compare against the previous tick.
        lastTickTime = gameTime;
    }
    
    /**
     * Save outlook data to file.
     */
    public static void save() {
        // Before init or after shutdown there is no path, and saving does nothing.
        if (savePath == null) return;
        
        try {
            JsonObject json = new JsonObject();
            // name() writes constant names such as PROB_15, not getName()'s "15%". load() reads
            // them back with valueOf, so both sides must use constant names, and renaming a
            // constant makes older files fail to load.
            json.addProperty("day1", day1.name());
            json.addProperty("day2", day2.name());
            json.addProperty("day3", day3.name());
            json.addProperty("day4", day4.name());
            json.addProperty("day5", day5.name());
            json.addProperty("day6", day6.name());
            json.addProperty("day7", day7.name());
            json.addProperty("upgradeDay1", upgradeDay1);
            json.addProperty("upgradeDay2", upgradeDay2);
            json.addProperty("upgradeDay3", upgradeDay3);
            json.addProperty("upgradeDay4", upgradeDay4);
            json.addProperty("upgradeDay5", upgradeDay5);
            json.addProperty("upgradeDay6", upgradeDay6);
            
            // Overwrites the whole file. An IOException is only logged, and the in-memory outlook
            // is kept.
            Files.writeString(savePath, GSON.toJson(json));
            SODebugLogger.debug("[OUTLOOK] Saved outlook data to {}", savePath);
        } catch (IOException e) {
            PMWUSoundingsOutlooks.LOGGER.error("[OUTLOOK] Failed to save outlook data: {}", e.getMessage());
        }
    }
    
    /**
     * Load outlook data from file.
     */
    public static void load() {
        // With no world path the generated outlook stays in memory only, because save() returns at
        // once.
        if (savePath == null || !Files.exists(savePath)) {
            // No saved data - generate initial random outlook
            SODebugLogger.info("[OUTLOOK] No saved outlook data found, generating initial random outlook");
            generateInitialOutlook();
            save();
            return;
        }
        
        try {
            String content = Files.readString(savePath);
            JsonObject json = JsonParser.parseString(content).getAsJsonObject();
            
            // valueOf throws on an unknown name, and the catch below ends loading. Fields read
            // before the bad entry keep the file values; the rest keep what was already in memory.
            if (json.has("day1")) day1 = RiskCategory.valueOf(json.get("day1").getAsString());
            if (json.has("day2")) day2 = RiskCategory.valueOf(json.get("day2").getAsString());
            if (json.has("day3")) day3 = RiskCategory.valueOf(json.get("day3").getAsString());
            if (json.has("day4")) day4 = ProbCategory.valueOf(json.get("day4").getAsString());
            if (json.has("day5")) day5 = ProbCategory.valueOf(json.get("day5").getAsString());
            if (json.has("day6")) day6 = ProbCategory.valueOf(json.get("day6").getAsString());
            if (json.has("day7")) day7 = ProbCategory.valueOf(json.get("day7").getAsString());
            
            // Chances from the file are not clamped. In maybeUpgrade a value over 100 always
            // upgrades and a negative one never does.
            if (json.has("upgradeDay1")) upgradeDay1 = json.get("upgradeDay1").getAsInt();
            if (json.has("upgradeDay2")) upgradeDay2 = json.get("upgradeDay2").getAsInt();
            if (json.has("upgradeDay3")) upgradeDay3 = json.get("upgradeDay3").getAsInt();
            if (json.has("upgradeDay4")) upgradeDay4 = json.get("upgradeDay4").getAsInt();
            if (json.has("upgradeDay5")) upgradeDay5 = json.get("upgradeDay5").getAsInt();
            if (json.has("upgradeDay6")) upgradeDay6 = json.get("upgradeDay6").getAsInt();
            
            SODebugLogger.info("[OUTLOOK] Loaded outlook data: D1={}, D2={}, D3={}, D4={}, D5={}, D6={}, D7={}", 
                day1.getName(), day2.getName(), day3.getName(), 
                day4.getName(), day5.getName(), day6.getName(), day7.getName());
        } catch (Exception e) {
            PMWUSoundingsOutlooks.LOGGER.error("[OUTLOOK] Failed to load outlook data: {}", e.getMessage());
        }
    }
    
    /**
     * Perform the nightly outlook rollover.
     * Days shift up, new random outlook for Day 7.
     */
    private static void performDayRollover() {
        SODebugLogger.info("[OUTLOOK] Day rollover triggered");
        
        // Store old values for rollover
        RiskCategory oldDay2 = day2;
        // Snapshot so each shift reads the pre-rollover value, whatever order the assignments run
        // in.
        RiskCategory oldDay3 = day3;
        ProbCategory oldDay4 = day4;
        ProbCategory oldDay5 = day5;
        ProbCategory oldDay6 = day6;
        ProbCategory oldDay7 = day7;
        
        // Rollover Day 1-3 (risks with upgrade chance)
        day1 = maybeUpgrade(oldDay2, upgradeDay1);
        // New day N uses upgradeDayN on old day N+1, so upgradeDay1 decides whether old Day 2
        // grows as it becomes Day 1.
        day2 = maybeUpgrade(oldDay3, upgradeDay2);
        // Day 3: convert probability (day4) to risk, max MDT (can't upgrade to HIGH)
        day3 = convertProbToRisk(maybeUpgradeProb(oldDay4, upgradeDay3));
        if (day3 == RiskCategory.HIGH) {
            day3 = RiskCategory.MDT; // Day 3 cannot be HIGH
        }
        
        // Rollover Day 4-6 (probabilities with upgrade chance)
        day4 = maybeUpgradeProb(oldDay5, upgradeDay4);
        // Days 4 to 6 stay probabilities; upgradeDay4 to upgradeDay6 apply to old Days 5 to 7.
        day5 = maybeUpgradeProb(oldDay6, upgradeDay5);
        day6 = maybeUpgradeProb(oldDay7, upgradeDay6);
        
        // Generate new random Day 7 (probability)
        day7 = generateRandomDay7();
        
        SODebugLogger.info("[OUTLOOK] New outlook: D1={}, D2={}, D3={}, D4={}, D5={}, D6={}, D7={}", 
            day1.getName(), day2.getName(), day3.getName(), 
            day4.getName(), day5.getName(), day6.getName(), day7.getName());
    }
    
    /**
     * Generate initial random outlook for a new world.
     * Used for first launch when no saved data exists.
     */
    private static void generateInitialOutlook() {
        day1 = generateRandomRisk();
        day2 = generateRandomRisk();
        day3 = generateRandomRisk();
        // Day 3 cannot be HIGH - cap at MDT
        if (day3 == RiskCategory.HIGH) {
            // Capping moves the 1% HIGH share onto MDT, so a fresh Day 3 is MDT about 5% of the
            // time.
            day3 = RiskCategory.MDT;
        }
        // Days 4 to 7 start from the same 50/35/15 split as a new Day 7.
        day4 = generateRandomDay7(); // Use same logic as Day 7 (15%/30%/etc)
        day5 = generateRandomDay7();
        day6 = generateRandomDay7();
        day7 = generateRandomDay7();
        
        SODebugLogger.info("[OUTLOOK] Generated initial outlook: D1={}, D2={}, D3={}, D4={}, D5={}, D6={}, D7={}", 
            day1.getName(), day2.getName(), day3.getName(), 
            day4.getName(), day5.getName(), day6.getName(), day7.getName());
    }
    
    /**
     * Generate a random risk category for Day 1-3.
     * Distribution: More likely to be less severe.
     */
    private static RiskCategory generateRandomRisk() {
        // nextInt(100) yields 0-99, so the bands give NONE 30%, TSTM 25%, MRGL 20%, SLGT 12%, ENH
        // 8%, MDT 4%, HIGH 1%.
        int roll = ThreadLocalRandom.current().nextInt(100);
        if (roll < 30) return RiskCategory.NONE;
        if (roll < 55) return RiskCategory.TSTM;
        if (roll < 75) return RiskCategory.MRGL;
        if (roll < 87) return RiskCategory.SLGT;
        if (roll < 95) return RiskCategory.ENH;
        if (roll < 99) return RiskCategory.MDT;
        return RiskCategory.HIGH; // Only 1% chance
    }
    
    /**
     * Generate a random probability for Day 7.
     * Distribution: 50% none, 35% chance of 15%, 15% chance of 30%
     */
    private static ProbCategory generateRandomDay7() {
        int roll = ThreadLocalRandom.current().nextInt(100);
        if (roll < 50) return ProbCategory.NONE;      // 50% chance
        if (roll < 85) return ProbCategory.PROB_15;   // 35% chance
        return ProbCategory.PROB_30;                   // 15% chance
    }
    
    /**
     * Maybe upgrade a risk category based on chance percentage.
     */
    private static RiskCategory maybeUpgrade(RiskCategory risk, int chance) {
        // HIGH returns before any roll, so it is never logged as an upgrade.
        if (risk == RiskCategory.HIGH) return risk; // Can't upgrade HIGH
        // The roll is 0-99. A chance of 0 never upgrades and 100 always does; 20 upgrades on rolls
        // 0-19. A success moves exactly one step.
        if (ThreadLocalRandom.current().nextInt(100) < chance) {
            RiskCategory upgraded = risk.upgrade();
            SODebugLogger.info("[OUTLOOK] Risk upgraded: {} -> {}", risk.getName(), upgraded.getName());
            return upgraded;
        }
        return risk;
    }
    
    /**
     * Maybe upgrade a probability category based on chance percentage.
     */
    private static ProbCategory maybeUpgradeProb(ProbCategory prob, int chance) {
        // Same rule as maybeUpgrade: one step on a roll below chance, none at PROB_30.
        if (prob == ProbCategory.PROB_30) return prob; // At max
        if (ThreadLocalRandom.current().nextInt(100) < chance) {
            ProbCategory upgraded = prob.upgradeProb();
            SODebugLogger.info("[OUTLOOK] Prob upgraded: {} -> {}", prob.getName(), upgraded.getName());
            return upgraded;
        }
        return prob;
    }
    
    /**
     * Convert a probability to a risk category for Day 3.
     * 15% -> SLGT, 30% -> ENH
     */
    private static RiskCategory convertProbToRisk(ProbCategory prob) {
        // Only NONE, SLGT or ENH come out, so a Day 3 reached by rollover tops out at ENH. The
        // upgrade runs first: old Day 4 NONE becomes SLGT on a successful roll, skipping TSTM and
        // MRGL, and PROB_15 becomes ENH instead of SLGT.
        return switch (prob) {
            case NONE -> RiskCategory.NONE;
            case PROB_15 -> RiskCategory.SLGT;
            case PROB_30 -> RiskCategory.ENH;
        };
    }
    
    // Getters
    public static RiskCategory getDay1() { return day1; }
    public static RiskCategory getDay2() { return day2; }
    public static RiskCategory getDay3() { return day3; }
    public static ProbCategory getDay4() { return day4; }
    public static ProbCategory getDay5() { return day5; }
    public static ProbCategory getDay6() { return day6; }
    public static ProbCategory getDay7() { return day7; }
    
    // Setters 
    public static void setDay1(RiskCategory risk) {
        // A null argument clears the day to NONE. Every setter saves at once.
        day1 = risk != null ? risk : RiskCategory.NONE;
        SODebugLogger.info("[OUTLOOK] Day 1 set to: {}", day1.getName());
        save();
    }
    
    public static void setDay2(RiskCategory risk) {
        day2 = risk != null ? risk : RiskCategory.NONE;
        SODebugLogger.info("[OUTLOOK] Day 2 set to: {}", day2.getName());
        save();
    }
    
    public static void setDay3(RiskCategory risk) {
        // Day 3 cannot be HIGH - cap at MDT
        if (risk == RiskCategory.HIGH) {
            // Checked before the null fallback, so HIGH is stored as MDT.
            risk = RiskCategory.MDT;
            SODebugLogger.debug("[OUTLOOK] Day 3 cannot be HIGH, capping at MDT");
        }
        day3 = risk != null ? risk : RiskCategory.NONE;
        SODebugLogger.info("[OUTLOOK] Day 3 set to: {}", day3.getName());
        save();
    }
    
    public static void setDay4(ProbCategory prob) {
        day4 = prob != null ? prob : ProbCategory.NONE;
        SODebugLogger.info("[OUTLOOK] Day 4 set to: {}", day4.getName());
        save();
    }
    
    public static void setDay5(ProbCategory prob) {
        day5 = prob != null ? prob : ProbCategory.NONE;
        SODebugLogger.info("[OUTLOOK] Day 5 set to: {}", day5.getName());
        save();
    }
    
    public static void setDay6(ProbCategory prob) {
        day6 = prob != null ? prob : ProbCategory.NONE;
        SODebugLogger.info("[OUTLOOK] Day 6 set to: {}", day6.getName());
        save();
    }
    
    public static void setDay7(ProbCategory prob) {
        day7 = prob != null ? prob : ProbCategory.NONE;
        SODebugLogger.info("[OUTLOOK] Day 7 set to: {}", day7.getName());
        save();
    }
    
    /**
     * Clear all outlook days to NONE.
     */
    public static void clearAll() {
        day1 = RiskCategory.NONE;
        day2 = RiskCategory.NONE;
        day3 = RiskCategory.NONE;
        day4 = ProbCategory.NONE;
        day5 = ProbCategory.NONE;
        day6 = ProbCategory.NONE;
        day7 = ProbCategory.NONE;
        SODebugLogger.info("[OUTLOOK] All days cleared to NONE");
        save();
    }
    
    /**
     * Set the upgrade chance for a specific day (1-6).
     * @param day Day number (1-6)
     * @param chance Percentage chance (0-100)
     */
    public static void setUpgradeChance(int day, int chance) {
        // For example, 150 is stored as 100 and -5 as 0.
        chance = Math.max(0, Math.min(100, chance)); // Clamp to 0-100
        switch (day) {
            case 1 -> upgradeDay1 = chance;
            case 2 -> upgradeDay2 = chance;
            case 3 -> upgradeDay3 = chance;
            case 4 -> upgradeDay4 = chance;
            case 5 -> upgradeDay5 = chance;
            case 6 -> upgradeDay6 = chance;
            // Unknown day numbers change nothing and skip the save.
            default -> {
                SODebugLogger.debug("[OUTLOOK] Invalid day for upgrade chance: {}", day);
                return;
            }
        }
        SODebugLogger.info("[OUTLOOK] Day {} upgrade chance set to: {}%", day, chance);
        save();
    }
    
    /**
     * Set all upgrade chances to the same value.
     * @param chance Percentage chance (0-100)
     */
    public static void setAllUpgradeChances(int chance) {
        chance = Math.max(0, Math.min(100, chance)); // Clamp to 0-100
        upgradeDay1 = chance;
        upgradeDay2 = chance;
        upgradeDay3 = chance;
        upgradeDay4 = chance;
        upgradeDay5 = chance;
        upgradeDay6 = chance;
        SODebugLogger.info("[OUTLOOK] All upgrade chances set to: {}%", chance);
        save();
    }
    
    /**
     * Get the upgrade chance for a specific day (1-6).
     */
    public static int getUpgradeChance(int day) {
        return switch (day) {
            case 1 -> upgradeDay1;
            case 2 -> upgradeDay2;
            case 3 -> upgradeDay3;
            case 4 -> upgradeDay4;
            case 5 -> upgradeDay5;
            case 6 -> upgradeDay6;
            // Day 7 and any other number report 0. Day 7 is always freshly generated, never
            // upgraded.
            default -> 0;
        };
    }
    
    /**
     * Get the current outlook's risk value for Day 1 (most immediate).
     * No seasonal modifier is applied.
     */
    public static float getCurrentRiskValue() {
        return day1.getRiskValue();
    }
    
    /**
     * Get the current outlook's risk value for Day 1, adjusted for the current season.
     * When Serene Seasons is loaded, this modifies the base risk by the seasonal modifier.
     * 
     * @param level The Minecraft level (used to get the seasonal modifier)
     * @return The seasonally-adjusted risk value for Day 1
     */
    public static float getCurrentRiskValue(Level level) {
        float baseRisk = day1.getRiskValue();
        
        // Apply Serene Seasons modifier if available
        if (level != null && SereneSeasonsCompat.isLoaded()) {
            float seasonalModifier = SereneSeasonsCompat.getSeasonalRiskModifier(level);
            // Multiplies the base value, for example SLGT 0.65 with a modifier of 1.2 gives 0.78.
            float modifiedRisk = baseRisk * seasonalModifier;
            
            SereneSeasonsCompat.Season season = SereneSeasonsCompat.getCurrentSeason(level);
            // Season only affects logging; the modified value is returned even when it is null.
            if (season != null) {
                SODebugLogger.debug("[OUTLOOK] Seasonal modifier applied: {} x {} ({}) = {}", 
                    baseRisk, seasonalModifier, season.name(), modifiedRisk);
            }
            
            return modifiedRisk;
        }
        
        return baseRisk;
    }
    
    /**
     * Check if there's an active outlook (any non-NONE values).
     */
    public static boolean hasActiveOutlook() {
        return day1 != RiskCategory.NONE || day2 != RiskCategory.NONE || day3 != RiskCategory.NONE
            || day4 != ProbCategory.NONE || day5 != ProbCategory.NONE || day6 != ProbCategory.NONE
            || day7 != ProbCategory.NONE;
    }
    
    /**
     * Force a day rollover.
     */
    public static void forceRollover() {
        // Unlike the midnight path, this neither saves nor sets rolledOverToday. The natural
        // rollover still runs at the next midnight, and the result is written on the next save.
        performDayRollover();
    }
    
    /**
     * Check if the mixin should bypass (return actual PMWeather data instead of outlook).
     */
    public static boolean shouldBypassMixin() {
        return bypassMixin;
    }
    
    /**
     * Set the bypass mixin flag.
     * When true, the PMWeather mixin will return actual weather data.
     */
    public static void setBypassMixin(boolean bypass) {
        // Not written by save(), so it starts false when the class loads and init does not reset
        // it.
        bypassMixin = bypass;
    }
    
    // ==================== Manual Mode ====================
    
    /**
     * Check if manual mode is enabled.
     * @return true if manual mode is on (PMWeather won't auto-update)
     */
    public static boolean isManualMode() {
        return manualMode;
    }
    
    /**
     * Enable manual mode.
     * Disables PMWeather's auto-updates so admin-set outlook stays in effect.
     */
    public static void enableManualMode() {
        // Logs only on an actual change; repeated calls do nothing. Like bypassMixin, the flag is
        // not saved.
        if (!manualMode) {
            manualMode = true;
            SODebugLogger.info("[OUTLOOK] Manual mode enabled - PMWeather auto-updates disabled");
            SODebugLogger.info("[OUTLOOK] Use '/outlook auto' to re-enable automatic updates");
        }
    }
    
    /**
     * Disable manual mode.
     * Re-enables PMWeather's normal auto-updates.
     */
    public static void disableManualMode() {
        if (manualMode) {
            manualMode = false;
            SODebugLogger.info("[OUTLOOK] Manual mode disabled - PMWeather auto-updates enabled");
        }
    }
    
    /**
     * Convert a risk value to a RiskCategory enum.
     * 
     * @param riskValue The PMWeather risk value (0.0 - 1.55+)
     * @return The corresponding RiskCategory, or NONE if below minimum threshold
     */
    public static RiskCategory riskValueToCategory(float riskValue) {
        // Strict > thresholds sit just below each category's riskValue, so every getRiskValue maps
        // back to its own category: 0.16 gives TSTM, 1.25 gives MDT. Exactly 0.15 gives NONE.
        if (riskValue > 1.5f) return RiskCategory.HIGH;
        if (riskValue > 1.2f) return RiskCategory.MDT;
        if (riskValue > 0.8f) return RiskCategory.ENH;
        if (riskValue > 0.6f) return RiskCategory.SLGT;
        if (riskValue > 0.3f) return RiskCategory.MRGL;
        if (riskValue > 0.15f) return RiskCategory.TSTM;
        return RiskCategory.NONE;
    }
}
