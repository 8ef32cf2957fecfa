/*
 * Runs the mod end to end in a game with an integrated server, one player and a client. Each test
 * starts a new game in its own temporary folder, types commands through run and checks the text
 * they print. The tests cover the common config, the extraction and loading of the bundled
 * soundings, picking a sounding by the Day-1 risk, the outlook commands and their daily rollover,
 * and saving the outlook with the world. They also cover sending the sounding to the client and
 * what that changes in PMWeather's atmosphere, storm risk, viewer and drawing. Results are read
 * straight from the mod's static managers after a command. The periodic risk check runs on real
 * time, so some steps poll with runUntil instead of reading once.
 */
package dev.cynotro.soundingsoutlooks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.cynotro.soundingsoutlooks.client.ClientSoundingManager;
import dev.cynotro.soundingsoutlooks.client.SoundingFetcher;
import dev.cynotro.soundingsoutlooks.network.SoundingNetworkHandler;
import dev.cynotro.soundingsoutlooks.outlook.OutlookManager;
import dev.cynotro.soundingsoutlooks.sounding.ServerSoundingManager;
import dev.cynotro.soundingsoutlooks.sounding.SoundingData;
import dev.cynotro.soundingsoutlooks.sounding.SoundingLevel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.commands.CommandSourceStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.junit.jupiter.api.Test;

/** The jobs through the stand-in game on an integrated server with one player and a client. */
class GameTest extends GameTestBase {

    /**
     * The folder the bundled soundings are extracted into, with one subfolder per risk category
     * such as HIGH or MDT; the tests below add and delete files there before a reload.
     */
    private Path soundings() {
        return gameDir.resolve("config/PMWU-SO/Soundings");
    }

    @Test
    void modLoadsWritesItsConfigAndAnEditedValueReachesConfigOnTheNextStart() throws Exception {
        start();
        Path config = gameDir.resolve("config/pmwusoundingsoutlooks-common.toml");
        String toml = Files.readString(config);
        assertTrue(toml.contains("#How often to potentially change the active sounding (in minutes)"), toml);
        assertTrue(toml.contains("change_interval_minutes = 5") && toml.contains("debug_mode = false"), toml);
        assertTrue(Files.readString(Path.of("logs/pmwu-so-debug.log")).contains("PMWU Soundings and Outlooks mod constructor complete"));
        run("/sounding reload");
        // T=15.00 is PMWeather's own surface temperature, as the disabled case further down shows,
        // so its absence means the loaded sounding is in use.
        assertFalse(run("sample 0").contains("T=15.00"), "the sounding replaces PMWeather's atmosphere");

        // Turns soundings off and asks for a 999-minute interval; after the restart, status must
        // still show 5 minutes and the file must be rewritten with 5.
        Files.writeString(config, toml.replace("enabled = true", "enabled = false").replace("change_interval_minutes = 5", "change_interval_minutes = 999"));
        restart();
        String status = run("/sounding status");
        assertTrue(status.contains("Enabled: No") && status.contains("Change Interval: 5 minutes"), status);
        assertTrue(Files.readString(config).contains("change_interval_minutes = 5"), "an out-of-range value falls back to its default");
        assertTrue(run("sample 0").contains("T=15.00 Td=5.00 P=1013.25"), "PMWeather's own atmosphere while soundings are disabled");
        // Sprints 40 ticks and waits 300 ms so any periodic work gets a chance to run; with
        // soundings disabled, none may be loaded even then.
        run("/tick sprint 40");
        Thread.sleep(300);
        assertTrue(run("/sounding status").contains("Current Sounding: None loaded"));
    }

    @Test
    void firstStartExtractsTheBundledSoundingsAndALaterStartKeepsTheUsersEdits() throws Exception {
        start();
        String status = run("/sounding status");
        // A new game folder has no Soundings folder, so this first start must extract exactly one
        // bundled file into each of the six risk folders.
        for (String risk : new String[] {"HIGH", "MDT", "ENH", "SLGT", "MRGL", "TSTM"}) {
            assertTrue(status.contains("  " + risk + ": 1"), status);
        }
        assertTrue(Files.exists(soundings().resolve("HIGH/BMX_20110428_00Z.json")));
        // Deleting a file and restarting shows whether extraction runs again; if it did, HIGH
        // would come back and the total would be 6, not 5.
        Files.delete(soundings().resolve("HIGH/BMX_20110428_00Z.json"));
        restart();
        status = run("/sounding status");
        assertTrue(status.contains("Total Soundings: 5") && !status.contains("HIGH: 1"), status);
    }

    @Test
    void aMalformedSoundingIsSkippedWithAnErrorAndTheOthersLoad() throws Exception {
        start();
        // Truncated JSON beside the bundled MDT file: the reload must still report 6 files with
        // MDT at 1, so the broken file is skipped, not counted.
        Files.writeString(soundings().resolve("MDT/broken.json"), "{\"levels\": [ {\"height_m\": ");
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        // System.err is swapped to capture the load error and is put back in finally, so a failing
        // run does not leave later output captured.
        System.setErr(new PrintStream(err, true));
        String reload;
        try {
            reload = run("/sounding reload");
        } finally {
            System.setErr(stderr);
        }
        assertTrue(reload.contains("Loaded 6 sounding files") && reload.contains("  MDT: 1"), reload);
        assertTrue(err.toString().contains("[SERVER SOUNDING] Failed to load broken.json"), err.toString());
    }

    @Test
    void theSoundingMatchesTheDay1RiskAndFallsBackToLowerFoldersThenAny() throws Exception {
        start();
        // Day-1 can only be set between 12:00 AM and 7:59 AM of game time, and time 0 is 6:00 AM,
        // so the change is accepted.
        run("/time set 0");
        run("/outlook day1 MDT");
        // The server notices a new Day-1 risk only on its periodic check, so the status is polled
        // until the MDT file is picked.
        runUntil("/sounding status", "File: MDT/OAX_20140616_19Z.json");
        assertTrue(run("sample 0").contains("T=27.80 Td=23.80 P=965.00"), "broadcast to the client: OAX at its surface");

        // NONE has no folder of its own; the reload picks again at once and must land in TSTM.
        run("/outlook day1 NONE");
        assertTrue(run("/sounding reload").contains("Loaded 6"));
        assertTrue(run("/sounding status").contains("File: TSTM/"), "NONE picks TSTM");

        run("/outlook day1 MDT");
        // With MDT emptied, the pick drops to the next lower folder, ENH; once ENH, SLGT, MRGL and
        // TSTM are emptied too, only HIGH is left, above the risk, so any folder is taken.
        Files.delete(soundings().resolve("MDT/OAX_20140616_19Z.json"));
        run("/sounding reload");
        assertTrue(run("/sounding status").contains("File: ENH/"), "the next lower folder");
        for (String lower : new String[] {"ENH/BNA_20140728_00Z", "SLGT/IAD_20000715_00Z", "MRGL/ABR_20020607_00Z", "TSTM/TBW_19970817_00Z"}) {
            Files.delete(soundings().resolve(lower + ".json"));
        }
        run("/sounding reload");
        assertTrue(run("/sounding status").contains("File: HIGH/"), "any folder");
    }

    @Test
    void aPlayerWhoJoinsGetsTheCurrentSoundingAndAClearPacketEmptiesIt() throws Exception {
        start();
        run("/sounding reload");
        // Clears only the client's copy, so sample falls back to PMWeather's default point until
        // the rejoin sends the server's current sounding again.
        SoundingNetworkHandler.broadcastClear();
        assertTrue(run("sample 0").contains("T=15.00"), "no sounding on the client: PMWeather's own point");
        assertNull(SoundingFetcher.getCurrentSounding());
        run("rejoin");
        SoundingData server = ServerSoundingManager.getCurrentSounding();
        assertEquals(server.getStationId(), SoundingFetcher.getCurrentSounding().getStationId());
        assertFalse(run("sample 0").contains("T=15.00"));
    }

    @Test
    void theBroadcastSoundingReachesTheClientWithItsLevelsWindsAndIndices() throws Exception {
        start();
        run("/time set 0");
        run("/outlook day1 HIGH");
        // HIGH has one bundled file, BMX, and the reload sends it out, so the client's copy can be
        // compared with the server's level by level.
        run("/sounding reload");
        SoundingData sent = ServerSoundingManager.getCurrentSounding();
        SoundingData received = ClientSoundingManager.getCurrentSounding();
        assertEquals("BMX", received.getStationId());
        assertEquals("HIGH", ClientSoundingManager.getCurrentRiskCategory());
        assertEquals(sent.getStationName(), received.getStationName());
        assertEquals(sent.getLevelCount(), received.getLevelCount());
        for (int i = 0; i < sent.getLevelCount(); i++) {
            SoundingLevel a = sent.getLevels().get(i);
            SoundingLevel b = received.getLevels().get(i);
            // Levels are compared by their text form, with the wind fields checked on their own;
            // BMX levels without wind must still be without wind after the trip.
            assertEquals(a.toString(), b.toString());
            assertEquals(a.getWindDirectionDeg(), b.getWindDirectionDeg());
            assertEquals(a.getWindSpeedKts(), b.getWindSpeedKts());
        }
        assertTrue(received.getLevels().stream().anyMatch(l -> !l.hasWindData()), "BMX has levels without wind");
        assertTrue(ClientSoundingManager.hasCape());
        assertEquals(3709f, ClientSoundingManager.getCape());
        assertEquals(-2f, ClientSoundingManager.getCin());
        assertEquals(554, received.getIndices().getLCL());
    }

    @Test
    void outlookListsTheSevenDaysAndNeedsPermissionLevel2() throws Exception {
        start();
        String outlook = run("/outlook");
        for (int day = 1; day <= 7; day++) assertTrue(outlook.contains("Day-" + day + ": "), outlook);
        // The last line must list whole-number upgrade chances for days 1 to 6 only, with no
        // Day-7.
        assertTrue(outlook.matches("(?s).*Upgrade Chances: D1:\\d+% D2:\\d+% D3:\\d+% D4:\\d+% D5:\\d+% D6:\\d+%\n"), outlook);

        // A new dispatcher, filled by posting the registration event, is run with a source at
        // permission level 0; both commands must be refused.
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        CommandSourceStack guest = new CommandSourceStack("Guest", 0, null, c -> { });
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("outlook", guest));
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("sounding status", guest));
    }

    @Test
    void outlookDaysAreSetAndRefused() throws Exception {
        start();
        // Time 6000 is noon, outside Day-1's window; 19000 is 1:00 AM, inside it, counting from
        // 6:00 AM at time 0.
        run("/time set 6000");
        assertTrue(run("/outlook day1 SLGT").contains("Day 1 outlook can only be changed between 12:00 AM and 7:59 AM (current time: 12:00 PM)"));
        run("/time set 19000");
        // Risk names are taken in lower case and echoed in upper case.
        assertTrue(run("/outlook day1 slgt").contains("Day 1 set to: SLGT"));
        assertTrue(run("/outlook day2 HIGH").contains("Day 2 set to: HIGH"));
        // Day-3 refuses HIGH; days 4 and 5 take 15 or 30, with or without a percent sign; day 6
        // refuses 45; and day8 matches no command at all.
        assertTrue(run("/outlook day3 HIGH").contains("Day 3 cannot be set to HIGH (max is MDT)"));
        assertTrue(run("/outlook day3 MDT").contains("Day 3 set to: MDT"));
        assertTrue(run("/outlook day2 EXTREME").contains("Invalid risk: EXTREME"));
        assertTrue(run("/outlook day4 30").contains("Day 4 set to: 30%"));
        assertTrue(run("/outlook day5 15%").contains("Day 5 set to: 15%"));
        assertTrue(run("/outlook day6 45").contains("Invalid probability: 45"));
        assertTrue(run("/outlook day7 NONE").contains("Day 7 set to: NONE"));
        assertTrue(run("/outlook day8 NONE").contains("Unknown or incomplete command"));
        String outlook = run("/outlook");
        assertTrue(outlook.contains("Day-1: SLGT\nDay-2: HIGH\nDay-3: MDT\nDay-4: 30%\nDay-5: 15%"), outlook);
    }

    /**
     * Sets the days in order from Day-1 at game time 0, inside Day-1's edit window; the replies
     * are not checked, so a refused value goes unnoticed here.
     */
    private void setOutlook(String... days) throws Exception {
        run("/time set 0");
        for (int day = 1; day <= days.length; day++) run("/outlook day" + day + " " + days[day - 1]);
    }

    @Test
    void rolloverShiftsTheDaysWithTheirUpgradeChancesByCommandAndAtMidnight() throws Exception {
        start();
        // Chances at 0 keep the rollover plain: each day moves down one, and Day-4's 30% becomes
        // ENH on reaching Day-3.
        setOutlook("TSTM", "ENH", "MRGL", "30", "15", "NONE", "30");
        assertTrue(run("/outlook upgrade 0").contains("All upgrade chances set to: 0%"));
        assertTrue(run("/outlook rollover").contains("Day rollover triggered"));
        assertTrue(run("/outlook").contains("Day-1: ENH\nDay-2: MRGL\nDay-3: ENH\nDay-4: 15%\nDay-5: NONE\nDay-6: 30%"));

        assertTrue(run("/outlook upgrade 101").contains("Integer must not be more than 100, found 101"));
        // With every chance at 100 except Day-2's, MRGL comes out of the shift into Day-1 as SLGT,
        // and afterwards the chances read 100, 0 and 100 for days 1 to 3.
        run("/outlook upgrade 100");
        assertTrue(run("/outlook upgrade day2 0").contains("Day 2 upgrade chance set to: 0%"));
        run("/outlook rollover");
        String outlook = run("/outlook");
        assertTrue(outlook.contains("Day-1: SLGT\nDay-2: ENH\nDay-3: ENH\nDay-4: 15%\nDay-5: 30%"), outlook);
        assertTrue(outlook.contains("D1:100% D2:0% D3:100%"), outlook);

        setOutlook("MRGL", "SLGT", "TSTM", "15");
        run("/outlook upgrade 0");
        // From time 0, 17000 ticks is still short of midnight at 18000; 1000 more reach it, and
        // one rollover turns Day-4's 15% into SLGT in Day-3.
        run("/tick sprint 17000");
        assertTrue(run("/outlook").contains("Day-1: MRGL\nDay-2: SLGT"), "not before midnight");
        run("/tick sprint 1000");
        assertTrue(run("/outlook").contains("Day-1: SLGT\nDay-2: TSTM\nDay-3: SLGT"), "at midnight (game time 18000)");
        // 23000 more ticks end at 41000, just before the next midnight at 42000, so the days must
        // not have shifted again.
        run("/tick sprint 23000");
        assertTrue(run("/outlook").contains("Day-1: SLGT\nDay-2: TSTM"), "once a day");
    }

    @Test
    void theOutlookIsSavedWithTheWorldAndReadBackOnTheNextStart() throws Exception {
        start();
        // The outlook is kept as JSON in the world folder, and a new world already has all seven
        // days written there.
        Path save = gameDir.resolve("world/wxmc_outlook.json");
        assertTrue(Files.readString(save).contains("\"day7\""), "a new world gets a generated outlook");
        setOutlook("ENH", "MDT", "SLGT", "15", "30", "NONE", "15");
        // The restart between setting and reading shows that the days and Day-4's upgrade chance
        // of 55 are read back from the saved file.
        run("/outlook upgrade day4 55");
        restart();
        assertTrue(Files.readString(save).contains("\"upgradeDay4\": 55"));
        String outlook = run("/outlook");
        assertTrue(outlook.contains("Day-1: ENH\nDay-2: MDT\nDay-3: SLGT\nDay-4: 15%\nDay-5: 30%\nDay-6: NONE\nDay-7: 15%"), outlook);
        assertTrue(outlook.contains("D4:55%"), outlook);
    }

    @Test
    void soundingStatusAndReloadShowTheCountsAndTheCurrentSounding() throws Exception {
        start();
        // SLGT has one bundled file, IAD, so the pick is fixed and status can be checked field by
        // field.
        setOutlook("SLGT");
        String reload = run("/sounding reload");
        assertTrue(reload.contains("Reloading sounding files...\nLoaded 6 sounding files"), reload);
        String status = run("/sounding status");
        assertTrue(status.contains("Match Risk: Yes") && status.contains("Total Soundings: 6"), status);
        assertTrue(status.contains("Station: IAD (38.96, -77.45)\n  Risk: SLGT\n  Levels: 91") && status.contains("File: SLGT/IAD_20000715_00Z.json"), status);
    }

    @Test
    void tabSuggestionsForTheOutlooksArguments() throws Exception {
        start();
        // Suggestions follow each day's limits: Day-3 stops at MDT, Day-2 includes HIGH, and Day-6
        // offers only NONE, 15 and 30.
        assertEquals("NONE\nTSTM\nMRGL\nSLGT\nENH\nMDT\n", run("complete /outlook day3 "));
        assertTrue(run("complete /outlook day2 ").contains("HIGH"));
        assertEquals("NONE\n15\n30\n", run("complete /outlook day6 "));
        assertEquals("rollover\n", run("complete /outlook r"));
    }

    @Test
    void theMetarBlockShowsTheSevenDayCategoricalRisks() throws Exception {
        start();
        setOutlook("MDT", "ENH", "SLGT", "30", "15", "NONE", "30");
        // Using the METAR item must print the seven days exactly as the outlook holds them.
        String metar = run("use metar");
        assertEquals("Categorical risks through the next 7 days:\nDay-1: MDT\nDay-2: ENH\nDay-3: SLGT\nDay-4: 30%\nDay-5: 15%\nDay-6: NONE\nDay-7: 30%\n", metar);
    }

    @Test
    void pmweathersStormRiskIsTheDay1OutlookUnlessBypassed() throws Exception {
        start();
        setOutlook("MDT");
        // MDT as Day-1 gives a storm risk of 1.25; with the bypass set, PMWeather's own 0.5 comes
        // back, and finally clears the bypass so later tests in this JVM see it off.
        assertEquals("risk=1.2500\n", run("risk"));
        OutlookManager.setBypassMixin(true);
        try {
            assertEquals("risk=0.5000\n", run("risk"), "PMWeather's own value");
        } finally {
            OutlookManager.setBypassMixin(false);
        }
    }

    @Test
    void pmweathersAtmosphereIsTheSoundingInterpolatedAboveItsSurface() throws Exception {
        start();
        setOutlook("SLGT");
        run("/sounding reload");
        SoundingData iad = ServerSoundingManager.getCurrentSounding();
        // Sample heights count from the sounding's lowest level, so the expected level is
        // interpolated at the minimum height plus 1500 m and formatted as sample prints it.
        SoundingLevel expected = dev.cynotro.soundingsoutlooks.sounding.SoundingInterpolator.interpolate(iad, iad.getMinHeight() + 1500);
        assertEquals(String.format("T=%.2f Td=%.2f P=%.2f Tv=%.2f%n", expected.getTemperatureC(), expected.getDewpointC(),
                expected.getPressureMb(), expected.getVirtualTemperatureC()), run("sample 1500"));
    }

    @Test
    void shiftRightClickOnTheViewerTogglesSkewTAndHodograph() throws Exception {
        start();
        // The starting display mode is not fixed, so it is read from the first toggle, and the
        // second toggle must print the other mode.
        String toggled = run("sneak-use viewer");
        String mode = toggled.startsWith("Display mode: Hodograph") ? "Hodograph" : "Skew-T";
        assertEquals("Display mode: " + mode + "\nuse viewer (client): SUCCESS\nuse viewer (server): SUCCESS\n", toggled);
        assertTrue(run("sneak-use viewer").startsWith("Display mode: " + (mode.equals("Hodograph") ? "Skew-T" : "Hodograph")));
        assertEquals("use viewer (client): PASS_TO_DEFAULT_BLOCK_INTERACTION\nuse viewer (server): PASS_TO_DEFAULT_BLOCK_INTERACTION\n",
                run("use viewer"), "a plain right-click is PMWeather's");
    }

    /**
     * Reads the vertex count of the first draw in the given mode from the render output, or 0 when
     * none is printed; a second draw in the same mode is not counted.
     */
    private static int vertices(String frame, String mode) {
        Matcher m = Pattern.compile("draw " + mode + " (\\d+) vertices").matcher(frame);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    private void revealAllLevels() throws Exception {
        // Sets the renderer's static animation start a million ms in the past through reflection,
        // so an animation timed from it counts as finished and every level is drawn.
        var start = dev.protomanly.pmweather.render.SoundingViewerRenderer.class.getDeclaredField("pmwuso$animationStartTime");
        start.setAccessible(true);
        start.setLong(null, System.currentTimeMillis() - 1_000_000);
    }

    @Test
    void theViewerDrawsTheSkewTOrTheHodographAfterLaunch() throws Exception {
        start();
        setOutlook("HIGH");
        run("/sounding reload");
        // Nothing is drawn before launch; after launch, with the client's sounding cleared, only
        // one four-vertex quad is drawn, and the rejoin brings the sounding back.
        assertEquals("Nothing drawn\n", run("render"), "before launch");
        SoundingNetworkHandler.broadcastClear();
        run("launch");
        assertEquals("draw QUADS 4 vertices\n", run("render"), "PMWeather's own face while the client has no sounding");
        run("rejoin");
        String first = run("render");
        assertTrue(first.startsWith("draw QUADS 4 vertices\n"), first);
        int grid = vertices(first, "DEBUG_LINES");
        // Before the levels are revealed, the first frame's lines are the chart grid alone.
        assertEquals(2396 + 466, grid, "isobars, isotherms, dry adiabats and moist adiabats cooling with height off the cold side");
        revealAllLevels();
        SoundingData bmx = ClientSoundingManager.getCurrentSounding();
        long shown = bmx.getSortedLevels().stream().filter(l -> l.getPressureMb() >= 100).count();
        // Each trace joins the shown levels with shown - 1 two-vertex segments, two traces give 4
        // * (shown - 1), and the three marks add 6; 50 levels at or above 100 mb would add 196 +
        // 6.
        assertEquals(grid + 4 * (shown - 1) + 6, vertices(run("render"), "DEBUG_LINES"), "both traces and the LCL, LFC and EL marks");

        run("sneak-use viewer");
        String hodograph = run("render");
        int winds = 0;
        // Hodograph lines are 720 for the rings, 4 for the axes and one two-vertex segment between
        // consecutive wind levels within 12 km of the surface; the four markers are 12 triangles
        // each, 144 vertices.
        for (SoundingLevel level : bmx.getWindLevels()) if (level.getHeightM() - bmx.getMinHeight() <= 12000) winds++;
        assertEquals(720 + 4 + 2 * (winds - 1), vertices(hodograph, "DEBUG_LINES"), "rings, axes and the trace to 12 km");
        assertEquals(4 * 12 * 3, vertices(hodograph, "TRIANGLES"), "Bunkers right and left, mean wind and DTM");

        // Teleporting to 30 64 0 must put the player more than 25 blocks from the viewer, where
        // nothing is drawn.
        run("/tp 30 64 0");
        assertEquals("Nothing drawn\n", run("render"), "further than 25 blocks");
    }

    @Test
    void theSoundingIsRepickedAndBroadcastOnceTheChangeIntervalHasPassed() throws Exception {
        start();
        setOutlook("MRGL");
        runUntil("/sounding status", "File: MRGL/");
        // Waits for the MRGL pick, then reloads so the interval counts from a known pick; the 20
        // ms sleep makes any later update time differ from this one.
        run("/sounding reload");
        long picked = ClientSoundingManager.getLastUpdateTime();
        Thread.sleep(20);
        // At 20 ticks per second, 5 minutes are 6000 ticks: 5800 is short of it, and 300 more make
        // 6100, past it.
        run("/tick sprint 5800");
        assertEquals(picked, ClientSoundingManager.getLastUpdateTime(), "not before 5 minutes");
        run("/tick sprint 300");
        assertNotEquals(picked, ClientSoundingManager.getLastUpdateTime(), "after 5 minutes (6000 ticks)");
    }

    @Test
    void withMatchRiskFalseThePicksComeFromEveryFolder() throws Exception {
        start();
        Path config = gameDir.resolve("config/pmwusoundingsoutlooks-common.toml");
        // With match_risk off and NONE as Day-1, a matching pick would always be TSTM, so three
        // distinct folders within up to 40 reloads show that the picks ignore the risk.
        Files.writeString(config, Files.readString(config).replace("match_risk = true", "match_risk = false"));
        restart();
        setOutlook("NONE");
        Set<String> folders = new HashSet<>();
        for (int i = 0; i < 40 && folders.size() < 3; i++) {
            run("/sounding reload");
            folders.add(ServerSoundingManager.getCurrentSounding().getSourceFolder());
        }
        assertTrue(folders.size() >= 3, "picked from " + folders);
    }
}
