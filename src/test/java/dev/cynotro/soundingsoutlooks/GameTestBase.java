package dev.cynotro.soundingsoutlooks;

import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.GameHost;

/** Starts the stand-in game with the mod loaded, in a new game folder, and stops it after each test. */
abstract class GameTestBase {
    @TempDir
    Path gameDir;
    GameHost host;

    GameHost start(String... options) throws Exception {
        // Each test gets a new temporary folder, and restart reuses it, so edited files carry
        // over.
        List<String> args = new ArrayList<>(List.of("--gameDir", gameDir.toString()));
        args.addAll(List.of(options));
        host = GameHost.start(System.out, args.toArray(String[]::new));
        return host;
    }

    void restart(String... options) throws Exception {
        host.stop();
        start(options);
    }

    String run(String line) throws Exception {
        return host.run(line);
    }

    /** Runs the line until what it prints contains the text; the risk check runs every 5 s of real time. */
    String runUntil(String line, String expected) throws Exception {
        // 8 s outlasts one 5 s risk check; the line is rerun every 200 ms.
        long end = System.currentTimeMillis() + 8000;
        String out = run(line);
        while (!out.contains(expected)) {
            if (System.currentTimeMillis() > end) fail("'" + line + "' never printed '" + expected + "', last:\n" + out);
            Thread.sleep(200);
            out = run(line);
        }
        return out;
    }

    @AfterEach
    void stopGame() throws Exception {
        // Null when start was never reached or failed.
        if (host != null) host.stop();
    }
}
