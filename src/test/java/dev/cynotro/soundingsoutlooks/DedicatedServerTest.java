package dev.cynotro.soundingsoutlooks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.cynotro.soundingsoutlooks.client.SoundingFetcher;

import org.junit.jupiter.api.Test;

/** A dedicated server: no client, no player; its own JVM, as its mixins are applied for the server side. */
class DedicatedServerTest extends GameTestBase {
    @Test
    void pmweathersAtmosphereIsTheServersSoundingAndNothingIsDelivered() throws Exception {
        start("--dedicated");
        // Time 0 is inside the hours when Day 1 may be set.
        run("/time set 0");
        assertTrue(run("outlook day1 MDT").contains("Day 1 set to: MDT"));
        run("/sounding reload");
        assertEquals("T=27.80 Td=23.80 P=965.00 Tv=31.33\n", run("sample 0"), "OAX at its surface");
        // No client runs here, so the client-side copy stays null.
        assertNull(SoundingFetcher.getCurrentSounding());
    }
}
