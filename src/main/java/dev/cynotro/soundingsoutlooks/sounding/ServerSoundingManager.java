/*
 * Loads weather sounding files from per-risk-category folders under the config directory and keeps
 * one of them as the server's current sounding, which it sends to clients. loadAllSoundings builds
 * the folder tree, copies bundled files out of the mod on first run, and parses each JSON file
 * into a list for its category. onServerTick runs two timers: a tick counter that reselects after
 * the configured interval, and a five-second wall-clock check that reselects when the risk from
 * calculateCurrentRisk changes. Selection prefers the target category, then lower categories, then
 * any category. All state is static and shared; init must supply the server before ticking has any
 * effect.
 */
package dev.cynotro.soundingsoutlooks.sounding;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.cynotro.soundingsoutlooks.Config;
import dev.cynotro.soundingsoutlooks.PMWUSoundingsOutlooks;
import dev.cynotro.soundingsoutlooks.network.SoundingNetworkHandler;
import dev.cynotro.soundingsoutlooks.outlook.OutlookManager;
import dev.cynotro.soundingsoutlooks.util.SODebugLogger;
import dev.protomanly.pmweather.event.GameBusEvents;
import dev.protomanly.pmweather.weather.WeatherHandler;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforgespi.locating.IModFile;

public class ServerSoundingManager {

    /**
     * One Gson instance is built once and reused to parse every sounding file into SoundingData.
     */
    private static final Gson GSON = new GsonBuilder().create();

    /**
     * Constants run from highest to lowest risk, and that ordinal order matters: the fallback in
     * selectSoundingForRisk walks to higher ordinals, so it moves toward lower risk. Each folder
     * name equals its constant name, which lets getSoundingCount(String) use valueOf on an
     * uppercased folder name.
     */
    public enum RiskCategory {
        HIGH("HIGH"),
        MDT("MDT"),
        ENH("ENH"),
        SLGT("SLGT"),
        MRGL("MRGL"),
        TSTM("TSTM");

        private final String folderName;

        RiskCategory(String folderName) {
            this.folderName = folderName;
        }

        public String getFolderName() {
            return folderName;
        }
    }

    /**
     * After loadAllSoundings, every category has a list, possibly empty. Before loading or after
     * shutdown, the map is empty and get returns null, so readers check for null.
     */
    private static final Map<RiskCategory, List<SoundingData>> soundingsByCategory = new EnumMap<>(RiskCategory.class);

    /**
     * Stays null until a selection succeeds; both sync methods send nothing while it is null.
     */
    private static SoundingData currentSounding = null;
    /**
     * The category that was requested when currentSounding was picked. This can differ from the
     * folder the sounding came from after a fallback or an unmatched pick.
     */
    private static RiskCategory currentRisk = null;
    /**
     * The last risk seen by the tick check. Setting it to null makes the next check treat any
     * non-null risk as a change and pick again.
     */
    private static RiskCategory previousRisk = null;
    /**
     * When non-null, calculateCurrentRisk returns this value without reading the outlook at all.
     */
    private static RiskCategory riskOverride = null;

    // Day-specific outlook overrides
    private static RiskCategory day1Override = null;  // Day 1 outlook (0 to 24000 ticks)
    private static RiskCategory day2Override = null;  // Day 2 outlook (24000 to 48000 ticks)
    private static RiskCategory day3Override = null;  // Day 3 outlook (48000+ ticks)

    /**
     * Starts at 0, so the first tick after init passes the five-second test immediately.
     */
    private static long lastRiskCheck = 0;
    /**
     * Measured in real milliseconds, so the risk check runs at most every five seconds no matter
     * how fast the server ticks.
     */
    private static final long RISK_CHECK_INTERVAL_MS = 5000;

    // Server ticks since the current sounding was picked (20 ticks a second)
    private static long ticksSinceChange = 0;

    /**
     * Set by init and cleared by shutdown. While it is null, onServerTick returns at once and
     * calculateCurrentRisk returns TSTM.
     */
    private static MinecraftServer server = null;

    /**
     * Stores the server and loads files but selects nothing. The first sounding is picked on the
     * first tick check, because currentSounding is still null then.
     */
    public static void init(MinecraftServer minecraftServer) {
        server = minecraftServer;
        loadAllSoundings();
        SODebugLogger.info("[SERVER SOUNDING] Manager initialized");

        // Print sounding debug summary on initialization
        if (Config.shouldLogSoundingDebug()) {
            // Counts are read after loadAllSoundings, so they reflect the files just parsed.
            int total = getTotalSoundingCount();
            SODebugLogger.debug("[SOUNDING DEBUG] ========== INITIALIZATION SUMMARY ==========");
            SODebugLogger.debug("[SOUNDING DEBUG] Real-world soundings enabled: {}", Config.isRealWorldSoundingsEnabled());
            SODebugLogger.debug("[SOUNDING DEBUG] Match risk to PMWeather: {}", Config.shouldMatchSoundingToRisk());
            SODebugLogger.debug("[SOUNDING DEBUG] Change interval: {} minutes", Config.getSoundingChangeIntervalMinutes());
            SODebugLogger.debug("[SOUNDING DEBUG] Soundings directory: {}", getSoundingsPath().toAbsolutePath());
            SODebugLogger.debug("[SOUNDING DEBUG] Total soundings loaded: {}", total);

            for (RiskCategory cat : RiskCategory.values()) {
                int count = getSoundingCount(cat);
                SODebugLogger.debug("[SOUNDING DEBUG]   {}: {} soundings", cat.getFolderName(), count);
            }

            if (total == 0) {
                SODebugLogger.debug("[SOUNDING DEBUG] WARNING: No soundings loaded! PMWeather fallback will be used.");
                SODebugLogger.debug("[SOUNDING DEBUG] Add JSON sounding files to: {}", getSoundingsPath().toAbsolutePath());
            }
            SODebugLogger.debug("[SOUNDING DEBUG] =============================================");
        }
    }

    /**
     * Only the server, current sounding, current risk and lists are reset. previousRisk, the
     * override fields and the tick counter keep their values into the next init in the same JVM.
     */
    public static void shutdown() {
        server = null;
        currentSounding = null;
        currentRisk = null;
        soundingsByCategory.clear();
        SODebugLogger.info("[SERVER SOUNDING] Manager shutdown");
    }

    /**
     * The map is cleared and rebuilt. The folders are created before any reading, and on first run
     * that step also extracts the bundled files, so those files are loaded in the same pass.
     */
    public static void loadAllSoundings() {
        soundingsByCategory.clear();
        Path soundingsRoot = getSoundingsPath();
        createDirectoryStructure(soundingsRoot);

        int totalLoaded = 0;
        for (RiskCategory category : RiskCategory.values()) {
            // For example, HIGH resolves to the HIGH folder inside the Soundings folder. The
            // folder name is also recorded on each sounding read from it.
            Path categoryPath = soundingsRoot.resolve(category.getFolderName());
            List<SoundingData> soundings = loadSoundingsFromDirectory(categoryPath);
            soundingsByCategory.put(category, soundings);
            totalLoaded += soundings.size();

            if (!soundings.isEmpty()) {
                SODebugLogger.info("[SERVER SOUNDING] Loaded {} soundings for {}", soundings.size(), category.getFolderName());
            }
        }

        SODebugLogger.info("[SERVER SOUNDING] Total loaded: {} soundings across {} categories",
                totalLoaded, RiskCategory.values().length);
    }

    /**
     * Resolved again on each call from the loader's config directory, not cached.
     */
    public static Path getSoundingsPath() {
        return FMLPaths.CONFIGDIR.get().resolve("PMWU-SO").resolve("Soundings");
    }

    /**
     * Public method to extract bundled soundings on first run.
     */
    public static void extractBundledSoundingsIfNeeded() {
        Path soundingsRoot = getSoundingsPath();
        // Existence must be checked before createDirectories below; checked afterward it would
        // always be false, and extraction would never run.
        boolean firstRun = !Files.exists(soundingsRoot);

        PMWUSoundingsOutlooks.LOGGER.info("[SERVER SOUNDING] Checking soundings folder: {}", soundingsRoot.toAbsolutePath());
        PMWUSoundingsOutlooks.LOGGER.info("[SERVER SOUNDING] First run (folder doesn't exist): {}", firstRun);

        try {
            // createDirectories does not fail when a folder already exists, so repeated calls just
            // confirm the six category folders.
            Files.createDirectories(soundingsRoot);
            for (RiskCategory category : RiskCategory.values()) {
                Files.createDirectories(soundingsRoot.resolve(category.getFolderName()));
            }
            PMWUSoundingsOutlooks.LOGGER.info("[SERVER SOUNDING] Directory structure created/verified");

            // Extract bundled soundings if this is the first run
            if (firstRun) {
                // Extraction happens only when the Soundings folder was absent. Deleting that
                // folder makes the next run copy the bundled files again.
                extractBundledSoundings(soundingsRoot);
            } else {
                PMWUSoundingsOutlooks.LOGGER.info("[SERVER SOUNDING] Soundings folder already exists - skipping extraction");
            }
        } catch (IOException e) {
            PMWUSoundingsOutlooks.LOGGER.error("[SERVER SOUNDING] Failed to create directory structure: {}", e.getMessage());
        }
    }

    /**
     * Performs the same check, create and extract steps as extractBundledSoundingsIfNeeded, for
     * loadAllSoundings' own use.
     */
    private static void createDirectoryStructure(Path root) {
        // Check if soundings directory exists BEFORE creating it
        boolean firstRun = !Files.exists(root);

        PMWUSoundingsOutlooks.LOGGER.info("[SERVER SOUNDING] Checking soundings folder: {}", root.toAbsolutePath());
        PMWUSoundingsOutlooks.LOGGER.info("[SERVER SOUNDING] First run (folder doesn't exist): {}", firstRun);

        try {
            // An IOException on any folder skips the remaining folders and the extraction; it is
            // only logged, and loading goes on with whatever folders exist.
            Files.createDirectories(root);
            for (RiskCategory category : RiskCategory.values()) {
                Files.createDirectories(root.resolve(category.getFolderName()));
            }
            PMWUSoundingsOutlooks.LOGGER.info("[SERVER SOUNDING] Directory structure created/verified");

            // Extract bundled soundings if this is the first run
            if (firstRun) {
                extractBundledSoundings(root);
            } else {
                PMWUSoundingsOutlooks.LOGGER.info("[SERVER SOUNDING] Soundings folder already exists - skipping extraction");
            }
        } catch (IOException e) {
            PMWUSoundingsOutlooks.LOGGER.error("[SERVER SOUNDING] Failed to create directory structure: {}", e.getMessage());
        }
    }

    /**
     * Extract bundled sounding files from the mod JAR to the user's config directory.
     * This only runs on first launch when the Soundings directory doesn't exist.
     */
    private static void extractBundledSoundings(Path targetRoot) {
        PMWUSoundingsOutlooks.LOGGER.info("[SERVER SOUNDING] First run detected - extracting bundled soundings...");

        try {
            // Get the mod file from the mod list using the mod ID
            IModFile modFile = ModList.get().getModFileById("pmwusoundingsoutlooks").getFile();
            if (modFile == null) {
                PMWUSoundingsOutlooks.LOGGER.error("[SERVER SOUNDING] Could not find mod file!");
                return;
            }

            // Try to read the soundings.index file which lists all bundled soundings
            Path indexPath = modFile.findResource("data", "pmwu-so", "soundings.index");
            if (!Files.exists(indexPath)) {
                PMWUSoundingsOutlooks.LOGGER.warn("[SERVER SOUNDING] No bundled soundings index found at: {}", indexPath);
                return;
            }

            PMWUSoundingsOutlooks.LOGGER.info("[SERVER SOUNDING] Found soundings.index at: {}", indexPath);

            // Parse the index file to know which soundings to extract
            int extractedCount = 0;
            int failedCount = 0;

            // Each line is trimmed before testing, so indented comments and blank lines are
            // skipped too.
            List<String> lines = Files.readAllLines(indexPath);
            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }

                // Format: category/filename.json
                String[] parts = line.split("/", 2);
                if (parts.length != 2) {
                    failedCount++;
                    continue;
                }

                String category = parts[0];
                String filename = parts[1];

                // Try to find the sounding in the JAR
                Path soundingPath = modFile.findResource("data", "pmwu-so", "soundings", category, filename);
                // The category text from the index is not checked against the enum. A name without
                // a created folder makes Files.copy throw, and that line counts as failed.
                Path targetPath = targetRoot.resolve(category).resolve(filename);

                if (Files.exists(soundingPath)) {
                    try {
                        // REPLACE_EXISTING means a file listed twice is copied twice and counted
                        // twice.
                        Files.copy(soundingPath, targetPath, StandardCopyOption.REPLACE_EXISTING);
                        extractedCount++;
                    } catch (IOException e) {
                        PMWUSoundingsOutlooks.LOGGER.debug("[SERVER SOUNDING] Failed to extract {}: {}", line, e.getMessage());
                        failedCount++;
                    }
                } else {
                    PMWUSoundingsOutlooks.LOGGER.debug("[SERVER SOUNDING] Could not find bundled resource: {}", soundingPath);
                    failedCount++;
                }
            }

            PMWUSoundingsOutlooks.LOGGER.info("[SERVER SOUNDING] Extracted {} bundled soundings to config folder", extractedCount);
            if (failedCount > 0) {
                PMWUSoundingsOutlooks.LOGGER.warn("[SERVER SOUNDING] Failed to extract {} soundings", failedCount);
            }

        } catch (Exception e) {
            PMWUSoundingsOutlooks.LOGGER.error("[SERVER SOUNDING] Failed to extract bundled soundings: {}", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Always returns a list, empty when the folder is missing or unreadable. DirectoryStream is
     * not recursive, so only .json files directly inside the folder are read.
     */
    private static List<SoundingData> loadSoundingsFromDirectory(Path directory) {
        List<SoundingData> soundings = new ArrayList<>();

        if (!Files.exists(directory) || !Files.isDirectory(directory)) {
            return soundings;
        }

        String folderName = directory.getFileName().toString();

        try (DirectoryStream<Path> stream = Files.newDirectoryStream(directory, "*.json")) {
            for (Path file : stream) {
                try {
                    String json = Files.readString(file);
                    // A result that is null or fails isValid is skipped with a debug line. An
                    // exception for one file is caught per file, so the rest of the folder still
                    // loads.
                    SoundingData data = GSON.fromJson(json, SoundingData.class);
                    if (data != null && data.isValid()) {
                        data.setSourceFile(file.getFileName().toString(), folderName);
                        soundings.add(data);
                    } else {
                        SODebugLogger.debug("[SERVER SOUNDING] Invalid sounding file: {}", file.getFileName());
                    }
                } catch (Exception e) {
                    PMWUSoundingsOutlooks.LOGGER.error("[SERVER SOUNDING] Failed to load {}: {}", file.getFileName(), e.getMessage());
                }
            }
        } catch (IOException e) {
            PMWUSoundingsOutlooks.LOGGER.error("[SERVER SOUNDING] Failed to read directory {}: {}", directory, e.getMessage());
        }

        return soundings;
    }

    /**
     * Meant to run once per server tick. Nothing advances, not even the interval counter, while
     * the feature is disabled or before init.
     */
    public static void onServerTick() {
        if (!Config.isRealWorldSoundingsEnabled()) {
            return;
        }

        if (server == null) {
            return;
        }

        // Pick a new random sounding from the category once the change interval has passed
        if (++ticksSinceChange >= Config.getSoundingChangeIntervalMinutes() * 60L * SoundingManager.TICKS_PER_SECOND) {
            updateSounding();
        }

        long now = System.currentTimeMillis();
        // Wall-clock based, unlike the tick counter above, so lag does not stretch the five-second
        // spacing.
        if (now - lastRiskCheck >= RISK_CHECK_INTERVAL_MS) {
            lastRiskCheck = now;

            RiskCategory newRisk = calculateCurrentRisk();

            // Debug logging for risk check
            if (Config.shouldLogSoundingDebug()) {
                SODebugLogger.debug("[SOUNDING DEBUG] Tick check - Current risk: {}, Previous risk: {}, Has sounding: {}",
                        newRisk != null ? newRisk.getFolderName() : "null",
                        previousRisk != null ? previousRisk.getFolderName() : "null",
                        currentSounding != null);
            }

            // Update if no current sounding OR risk has changed
            if (currentSounding == null || (newRisk != previousRisk && newRisk != null)) {
                // The first selection after start has previousRisk null, so it is not logged as a
                // change.
                if (previousRisk != null && newRisk != previousRisk) {
                    SODebugLogger.info("[SERVER SOUNDING] Risk changed from {} to {}",
                        previousRisk.getFolderName(), newRisk.getFolderName());
                }

                if (currentSounding == null && Config.shouldLogSoundingDebug()) {
                    SODebugLogger.debug("[SOUNDING DEBUG] No current sounding - attempting to select one for risk: {}",
                            newRisk != null ? newRisk.getFolderName() : "null");
                }

                // previousRisk is updated before selecting. If no sounding is found, the same risk
                // does not trigger again; only the currentSounding == null branch keeps retrying
                // every five seconds.
                previousRisk = newRisk;
                updateSoundingForRisk(newRisk);
            }
        }
    }

    /**
     * Recomputes the risk and selects, but leaves previousRisk as it is.
     */
    public static void updateSounding() {
        RiskCategory risk = calculateCurrentRisk();
        updateSoundingForRisk(risk);
    }

    /**
     * A null risk or an empty selection leaves the current sounding, risk and counter unchanged
     * and sends nothing. On success, the interval counter restarts from this pick, whichever path
     * requested it.
     */
    private static void updateSoundingForRisk(RiskCategory risk) {
        if (risk == null) {
            return;
        }

        SoundingData newSounding = selectSoundingForRisk(risk);
        if (newSounding != null) {
            currentSounding = newSounding;
            currentRisk = risk;
            ticksSinceChange = 0;

            SODebugLogger.info("[SERVER SOUNDING] Selected {} sounding: {} ({})",
                risk.getFolderName(), newSounding.getStationId(), newSounding.getStationName());

            syncToAllClients();
        }
    }

    /**
     * Checks run in order: the manual override, then a missing server, a missing overworld or a
     * missing PMWeather handler, each giving TSTM. Otherwise the category comes from
     * OutlookManager's value.
     */
    public static RiskCategory calculateCurrentRisk() {
        // If there's a manual override, use it instead of PMWeather calculation
        if (riskOverride != null) {
            if (Config.shouldLogSoundingDebug()) {
                SODebugLogger.debug("[SOUNDING DEBUG] Using manual risk override: {}", riskOverride.getFolderName());
            }
            return riskOverride;
        }

        if (server == null) {
            if (Config.shouldLogSoundingDebug()) {
                SODebugLogger.debug("[SOUNDING DEBUG] calculateCurrentRisk: Server is null, defaulting to TSTM");
            }
            return RiskCategory.TSTM;
        }

        try {
            ServerLevel level = server.overworld();
            if (level == null) {
                if (Config.shouldLogSoundingDebug()) {
                    SODebugLogger.debug("[SOUNDING DEBUG] calculateCurrentRisk: Overworld level is null, defaulting to TSTM");
                }
                return RiskCategory.TSTM;
            }

            // Access PMWeather's registered WeatherHandler for this dimension
            WeatherHandler weatherHandler = GameBusEvents.MANAGERS.get(level.dimension());

            if (weatherHandler == null) {
                if (Config.shouldLogSoundingDebug()) {
                    SODebugLogger.debug("[SOUNDING DEBUG] calculateCurrentRisk: PMWeather WeatherHandler not available for dimension {}, defaulting to TSTM",
                            level.dimension().location());
                }
                return RiskCategory.TSTM;
            }

            float riskValue = OutlookManager.getCurrentRiskValue();
            RiskCategory category = riskValueToCategory(riskValue);

            if (Config.shouldLogSoundingDebug()) {
                SODebugLogger.debug("[SOUNDING DEBUG] Current Day 1 risk: {} (value: {})",
                        category.getFolderName(), String.format("%.3f", riskValue));
            }

            return category;

        } catch (Exception e) {
            PMWUSoundingsOutlooks.LOGGER.error("[SERVER SOUNDING] Error calculating risk from PMWeather: {}", e.getMessage());
            if (Config.shouldLogSoundingDebug()) {
                SODebugLogger.debug("[SOUNDING DEBUG] Full exception: ", e);
            }
            return RiskCategory.TSTM;
        }
    }

    /**
     * Each threshold is strict. For example, 1.2 is not greater than 1.2, so it gives ENH, while
     * 1.21 gives MDT; 0.3 gives TSTM. NaN and negative values fail every test and also give TSTM.
     */
    public static RiskCategory riskValueToCategory(float riskValue) {
        if (riskValue > 1.5f) return RiskCategory.HIGH;
        if (riskValue > 1.2f) return RiskCategory.MDT;
        if (riskValue > 0.8f) return RiskCategory.ENH;
        if (riskValue > 0.6f) return RiskCategory.SLGT;
        if (riskValue > 0.3f) return RiskCategory.MRGL;
        return RiskCategory.TSTM;
    }

    /**
     * Picks uniformly at random within one list in up to three stages: the target, then lower
     * categories, then the first non-empty category from HIGH down. Returns null only when every
     * list is empty. The target must not be null, because the fallback reads its ordinal.
     */
    private static SoundingData selectSoundingForRisk(RiskCategory targetRisk) {
        if (Config.shouldLogSoundingDebug()) {
            SODebugLogger.debug("[SOUNDING DEBUG] Selecting sounding for risk category: {}", targetRisk.getFolderName());
        }

        // Null when the map has not been loaded; the checks below treat that the same as an empty
        // list.
        List<SoundingData> candidates = soundingsByCategory.get(targetRisk);

        // When not matching the risk, pick from all folders
        if (!Config.shouldMatchSoundingToRisk()) {
            // Merging all lists makes every file equally likely, and targetRisk then only affects
            // logging. If the merged list is empty, every category is empty, and the later stages
            // find nothing either.
            candidates = new ArrayList<>();
            for (List<SoundingData> list : soundingsByCategory.values()) {
                candidates.addAll(list);
            }
        }

        if (candidates != null && !candidates.isEmpty()) {
            // nextInt(size) returns a value in [0, size). The non-empty check above guarantees
            // size > 0, since nextInt rejects a zero bound.
            int index = ThreadLocalRandom.current().nextInt(candidates.size());
            SoundingData selected = candidates.get(index);

            if (Config.shouldLogSoundingDebug()) {
                SODebugLogger.debug("[SOUNDING DEBUG] Selected from target category {}: {} ({}) - {} of {} available",
                        targetRisk.getFolderName(), selected.getStationId(), selected.getStationName(),
                        1, candidates.size());
            }

            return selected;
        }

        if (Config.shouldLogSoundingDebug()) {
            SODebugLogger.debug("[SOUNDING DEBUG] No soundings in target category {}, trying fallback...", targetRisk.getFolderName());
        }

        RiskCategory[] fallbackOrder = RiskCategory.values();
        // Starts just past the target. For example, target ENH (ordinal 2) tries SLGT, MRGL, then
        // TSTM, and takes a random file from the first list that is not empty.
        int startIdx = targetRisk.ordinal() + 1;

        for (int i = startIdx; i < fallbackOrder.length; i++) {
            candidates = soundingsByCategory.get(fallbackOrder[i]);
            if (candidates != null && !candidates.isEmpty()) {
                int index = ThreadLocalRandom.current().nextInt(candidates.size());
                SoundingData selected = candidates.get(index);
                SODebugLogger.info("[SERVER SOUNDING] Falling back from {} to {}", targetRisk, fallbackOrder[i]);

                if (Config.shouldLogSoundingDebug()) {
                    SODebugLogger.debug("[SOUNDING DEBUG] Fallback selected: {} ({}) from category {}",
                            selected.getStationId(), selected.getStationName(), fallbackOrder[i].getFolderName());
                }

                return selected;
            }
        }

        if (Config.shouldLogSoundingDebug()) {
            SODebugLogger.debug("[SOUNDING DEBUG] No soundings in lower categories, trying any category...");
        }

        // Reached only when the target and every lower category are empty, so this picks from a
        // category above the target. For example, target SLGT with files only in HIGH and MDT
        // gives a HIGH file.
        for (RiskCategory cat : RiskCategory.values()) {
            candidates = soundingsByCategory.get(cat);
            if (candidates != null && !candidates.isEmpty()) {
                int index = ThreadLocalRandom.current().nextInt(candidates.size());
                SoundingData selected = candidates.get(index);

                if (Config.shouldLogSoundingDebug()) {
                    SODebugLogger.debug("[SOUNDING DEBUG] Last resort - selected {} ({}) from category {}",
                            selected.getStationId(), selected.getStationName(), cat.getFolderName());
                }

                return selected;
            }
        }

        SODebugLogger.debug("[SERVER SOUNDING] No soundings available in any category!");

        if (Config.shouldLogSoundingDebug()) {
            SODebugLogger.debug("[SOUNDING DEBUG] ========================================");
            SODebugLogger.debug("[SOUNDING DEBUG] FALLBACK TO PMWEATHER ACTIVATED!");
            SODebugLogger.debug("[SOUNDING DEBUG] No sounding files found.");
            SODebugLogger.debug("[SOUNDING DEBUG] PMWeather's noise-based simulation will be used.");
            SODebugLogger.debug("[SOUNDING DEBUG] To use real soundings, add JSON files to:");
            SODebugLogger.debug("[SOUNDING DEBUG]   {}", getSoundingsPath().toAbsolutePath());
            SODebugLogger.debug("[SOUNDING DEBUG] ========================================");
        }

        // Callers keep the previous sounding when they get null.
        return null;
    }

    /**
     * Sends the sounding together with the requested risk, which may differ from the sounding's
     * source folder.
     */
    public static void syncToAllClients() {
        if (currentSounding == null) {
            return;
        }

        SoundingNetworkHandler.broadcastSounding(currentSounding, currentRisk);
    }

    public static void syncToPlayer(ServerPlayer player) {
        if (currentSounding == null) {
            return;
        }

        // Sends the same pair as the broadcast, but only to this player.
        SoundingNetworkHandler.sendSounding(player, currentSounding, currentRisk);
    }

    /**
     * Selects now. Because previousRisk is cleared, the next five-second check also sees a change
     * and selects once more.
     */
    public static void forceUpdate() {
        previousRisk = null;
        updateSounding();
    }

    public static void forceRisk(RiskCategory risk) {
        // Bypasses riskOverride and the outlook, and leaves previousRisk and the interval counter
        // alone. The forced pick lasts until the risk next differs from previousRisk or the
        // interval elapses. The risk must not be null.
        SoundingData sounding = selectSoundingForRisk(risk);
        if (sounding != null) {
            currentSounding = sounding;
            currentRisk = risk;
            syncToAllClients();
        }
    }

    /**
     * Set a manual risk override for the sounding system.
     * When set, PMWeather calculations are ignored.
     * The sounding will be synced to clients immediately.
     *
     * @param risk The risk category to override with, or null to clear the override
     */
    public static void setRiskOverride(RiskCategory risk) {
        RiskCategory previousOverride = riskOverride;
        riskOverride = risk;

        if (risk != null) {
            SODebugLogger.info("[SERVER SOUNDING] Risk override SET to: {}", risk.getFolderName());
            // Force an immediate sounding update with the new override
            previousRisk = null;
            // The override is applied directly rather than recomputed. Since previousRisk is null,
            // the following five-second check picks again for the same override.
            updateSoundingForRisk(risk);
        } else {
            SODebugLogger.info("[SERVER SOUNDING] Risk override CLEARED - reverting to PMWeather calculation");
            // Recalculate now and again on the next check
            previousRisk = null;
            // With the override now null, updateSounding takes its risk from the outlook path in
            // calculateCurrentRisk.
            updateSounding();
        }
    }

    /**
     * Clear the manual risk override.
     * System will return to using PMWeather calculations.
     */
    public static void clearRiskOverride() {
        setRiskOverride(null);
    }

    /**
     * Check if a manual risk override is active.
     *
     * @return true if an override is set, false otherwise
     */
    public static boolean hasRiskOverride() {
        return riskOverride != null;
    }

    /**
     * Get the current manual risk override, if any.
     *
     * @return The override risk category, or null if no override is set
     */
    public static RiskCategory getRiskOverride() {
        return riskOverride;
    }

    /**
     * Set a day-specific outlook override for Day 1 (0-24000 ticks).
     *
     * @param risk The risk category for Day 1, or null to clear
     */
    public static void setDay1Override(RiskCategory risk) {
        // Day overrides are only stored and logged here; setting one does not reselect the current
        // sounding.
        day1Override = risk;
        if (risk != null) {
            SODebugLogger.info("[SERVER SOUNDING] Day 1 outlook override SET to: {}", risk.getFolderName());
        } else {
            SODebugLogger.info("[SERVER SOUNDING] Day 1 outlook override CLEARED");
        }
    }

    /**
     * Set a day-specific outlook override for Day 2 (24000-48000 ticks).
     *
     * @param risk The risk category for Day 2, or null to clear
     */
    public static void setDay2Override(RiskCategory risk) {
        day2Override = risk;
        if (risk != null) {
            SODebugLogger.info("[SERVER SOUNDING] Day 2 outlook override SET to: {}", risk.getFolderName());
        } else {
            SODebugLogger.info("[SERVER SOUNDING] Day 2 outlook override CLEARED");
        }
    }

    /**
     * Set a day-specific outlook override for Day 3+ (48000+ ticks).
     *
     * @param risk The risk category for Day 3+, or null to clear
     */
    public static void setDay3Override(RiskCategory risk) {
        day3Override = risk;
        if (risk != null) {
            SODebugLogger.info("[SERVER SOUNDING] Day 3 outlook override SET to: {}", risk.getFolderName());
        } else {
            SODebugLogger.info("[SERVER SOUNDING] Day 3 outlook override CLEARED");
        }
    }

    /**
     * Clear all day-specific outlook overrides.
     */
    public static void clearDayOverrides() {
        day1Override = null;
        day2Override = null;
        day3Override = null;
        SODebugLogger.info("[SERVER SOUNDING] All day outlook overrides CLEARED");
    }

    /**
     * Get the current Day 1 outlook override, if any.
     */
    public static RiskCategory getDay1Override() {
        return day1Override;
    }

    /**
     * Get the current Day 2 outlook override, if any.
     */
    public static RiskCategory getDay2Override() {
        return day2Override;
    }

    /**
     * Get the current Day 3 outlook override, if any.
     */
    public static RiskCategory getDay3Override() {
        return day3Override;
    }

    /**
     * Check if any day-specific override is active.
     */
    public static boolean hasAnyDayOverride() {
        return day1Override != null || day2Override != null || day3Override != null;
    }

    /**
     * Get the appropriate day override based on the current advance ticks.
     * Day 1 = 0 to 24000 ticks
     * Day 2 = 24000 to 48000 ticks
     * Day 3+ = 48000+ ticks
     *
     * @param advanceTicks Current world time advancement in ticks
     * @return The appropriate day override, or null if none set
     */
    public static RiskCategory getOverrideForAdvance(int advanceTicks) {
        // Boundaries are half-open: 23999 gives Day 1, 24000 gives Day 2, and 48000 or more gives
        // Day 3. Negative values fall into Day 1. 24000 ticks is one Minecraft day.
        if (advanceTicks < 24000) {
            return day1Override;
        } else if (advanceTicks < 48000) {
            return day2Override;
        } else {
            return day3Override;
        }
    }

    /**
     * Reloads the files, then selects with the current risk, leaving previousRisk unchanged. If
     * the reload finds no files, the old sounding object stays current.
     */
    public static void reload() {
        loadAllSoundings();
        updateSounding();
    }

    public static SoundingData getCurrentSounding() {
        return currentSounding;
    }

    public static SoundingData getCurrentSounding(ServerLevel level) {
        // The level is not read; every level gets the same shared sounding.
        return currentSounding;
    }

    public static RiskCategory getCurrentRisk() {
        return currentRisk;
    }

    public static int getSoundingCount(RiskCategory category) {
        List<SoundingData> list = soundingsByCategory.get(category);
        // Returns 0 for a missing list, such as before loading or after shutdown.
        return list != null ? list.size() : 0;
    }

    public static int getSoundingCount(String categoryName) {
        try {
            // Uppercasing makes the lookup case-insensitive, so "mdt" finds MDT. An unknown name
            // gives 0 through the catch. A null name is not handled here.
            RiskCategory category = RiskCategory.valueOf(categoryName.toUpperCase());
            return getSoundingCount(category);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public static int getTotalSoundingCount() {
        int total = 0;
        // Sums the lists present in the map, so the total is 0 before loading.
        for (List<SoundingData> list : soundingsByCategory.values()) {
            total += list.size();
        }
        return total;
    }

    /**
     * Behaves like forceUpdate; the level argument is not read.
     */
    public static void refreshSounding(ServerLevel level) {
        previousRisk = null;
        updateSounding();
    }

    public static int reloadSoundings() {
        // Reloads the lists without selecting, so the current sounding stays the object picked
        // earlier, even if its file has since been removed.
        loadAllSoundings();
        return getTotalSoundingCount();
    }
}
