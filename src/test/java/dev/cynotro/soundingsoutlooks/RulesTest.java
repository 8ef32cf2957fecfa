/*
 * Checks the mod's rules without starting a game: reading a sounding from JSON with Gson,
 * interpolating between levels, mapping risk values to sounding folders, capping Day-3, and
 * round-tripping the sync packet through its codec. One sample sounding, parsed for each test
 * instance from the JSON text, feeds the first two tests.
 */
package dev.cynotro.soundingsoutlooks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import dev.cynotro.soundingsoutlooks.network.SoundingNetworkHandler.SoundingSyncPacket;
import dev.cynotro.soundingsoutlooks.outlook.OutlookManager;
import dev.cynotro.soundingsoutlooks.sounding.ServerSoundingManager;
import dev.cynotro.soundingsoutlooks.sounding.ServerSoundingManager.RiskCategory;
import dev.cynotro.soundingsoutlooks.sounding.SoundingData;
import dev.cynotro.soundingsoutlooks.sounding.SoundingInterpolator;
import dev.cynotro.soundingsoutlooks.sounding.SoundingLevel;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Test;

/** The rules the jobs rest on, without the game. */
class RulesTest {
    /**
     * The levels are listed out of height order and the 800 m level has no wind, so both sorting
     * and levels without wind are exercised; with no station name given, the expected name is
     * latitude and longitude to two decimals.
     */
    private static final String JSON = """
            {"metadata": {"station_id": "XYZ", "valid_time": "2020-05-01T00:00Z", "latitude": 35.2, "longitude": -97.4, "levels": 3},
             "indices": {"SBCAPE": 1500, "SBCIN": -25, "LCL_m_AGL": 900},
             "levels": [
              {"height_m": 1300, "temperature_c": 10, "dewpoint_c": 0, "pressure_mb": 850, "wind_direction_deg": 10, "wind_speed_kts": 30},
              {"height_m": 300, "temperature_c": 20, "dewpoint_c": 15, "pressure_mb": 970, "wind_direction_deg": 350, "wind_speed_kts": 10},
              {"height_m": 800, "temperature_c": 16, "dewpoint_c": 10, "pressure_mb": 910}
             ]}""";

    private final SoundingData sounding = new Gson().fromJson(JSON, SoundingData.class);

    @Test
    void soundingDataReadsLevelsWithAndWithoutWindAndItsIndices() {
        assertEquals("XYZ", sounding.getStationId());
        assertEquals("35.20, -97.40", sounding.getStationName());
        assertEquals(List.of(300f, 800f, 1300f), sounding.getSortedLevels().stream().map(SoundingLevel::getHeightM).toList());
        assertEquals(300f, sounding.getMinHeight());
        assertFalse(sounding.getLevels().get(2).hasWindData());
        assertEquals(2, sounding.getWindLevels().size());
        assertTrue(sounding.hasCape());
        assertEquals(-25f, sounding.getCin());
        assertEquals(900, sounding.getIndices().getLCL());
        assertNull(new Gson().fromJson("{\"levels\": []}", SoundingData.class).getIndices());
    }

    @Test
    void interpolationIsLinearBetweenLevelsNearestOutsideAndTakesTheShortWayAroundNorth() {
        // 550 m lies halfway between the 300 m and 800 m levels, so T = (20 + 16) / 2 = 18 and P =
        // (970 + 910) / 2 = 940.
        SoundingLevel mid = SoundingInterpolator.interpolate(sounding, 550);
        assertEquals(18f, mid.getTemperatureC(), 1e-4);
        assertEquals(940f, mid.getPressureMb(), 1e-4);
        assertNull(mid.getWindDirectionDeg(), "no wind where a neighbouring level has none");
        // Heights below the lowest or above the highest level give back that very level object.
        assertSame(sounding.getSortedLevels().get(0), SoundingInterpolator.interpolate(sounding, 0));
        assertSame(sounding.getSortedLevels().get(2), SoundingInterpolator.interpolate(sounding, 9000));

        // Winds from 350 and 20 degrees are 30 degrees apart across north, so the midpoint is 5
        // degrees, not the 185 of a plain average; speed averages 10 and 30 to 20.
        SoundingData winds = new SoundingData("W", "W", List.of(new SoundingLevel(0, 0, 0, 1000, 350f, 10f), new SoundingLevel(100, 0, 0, 990, 20f, 30f)));
        SoundingLevel turned = SoundingInterpolator.interpolate(winds, 50);
        assertEquals(5f, turned.getWindDirectionDeg(), 1e-4);
        assertEquals(20f, turned.getWindSpeedKts(), 1e-4);
        assertEquals(4, SoundingInterpolator.interpolateForPMWeather(winds, 50).length);
        assertNull(SoundingInterpolator.interpolateForPMWeather(null, 50));
    }

    @Test
    void riskValuesMapToFoldersAtTheirThresholds() {
        // Each boundary value falls into the lower category and a value 0.01 above it into the
        // higher one, so 1.5 is MDT and 1.51 is HIGH; every Day-1 category's own risk value must
        // map to its folder, with NONE going to TSTM.
        float[] values = {1.51f, 1.5f, 1.21f, 1.2f, 0.81f, 0.8f, 0.61f, 0.6f, 0.31f, 0.3f, 0f};
        RiskCategory[] expected = {RiskCategory.HIGH, RiskCategory.MDT, RiskCategory.MDT, RiskCategory.ENH, RiskCategory.ENH,
            RiskCategory.SLGT, RiskCategory.SLGT, RiskCategory.MRGL, RiskCategory.MRGL, RiskCategory.TSTM, RiskCategory.TSTM};
        for (int i = 0; i < values.length; i++) {
            assertEquals(expected[i], ServerSoundingManager.riskValueToCategory(values[i]), "risk " + values[i]);
        }
        for (OutlookManager.RiskCategory day1 : OutlookManager.RiskCategory.values()) {
            String folder = day1 == OutlookManager.RiskCategory.NONE ? "TSTM" : day1.getName();
            assertEquals(folder, ServerSoundingManager.riskValueToCategory(day1.getRiskValue()).getFolderName(), "Day-1 " + day1);
        }
    }

    @Test
    void day3IsCappedAtModerate() {
        // The setter itself lowers HIGH to MDT for Day-3.
        OutlookManager.setDay3(OutlookManager.RiskCategory.HIGH);
        assertEquals(OutlookManager.RiskCategory.MDT, OutlookManager.getDay3());
    }

    @Test
    void theSyncPacketKeepsAbsentWindsAndIndicesAbsent() {
        SoundingData plain = new SoundingData("ABC", "Somewhere", List.of(new SoundingLevel(100, 20, 10, 1000)));
        // The level is sent with wind flagged absent and zeros in its place, and the indices come
        // from a sounding built from levels alone; after encoding and decoding, both must still be
        // absent rather than zeros.
        SoundingSyncPacket packet = new SoundingSyncPacket("ABC", "Somewhere", "", "TSTM",
                List.of(new SoundingSyncPacket.LevelData(100, 20, 10, 1000, 0, 0, false)), plain.getIndices());
        FriendlyByteBuf buf = new FriendlyByteBuf();
        SoundingSyncPacket.STREAM_CODEC.encode(buf, packet);
        SoundingData received = SoundingSyncPacket.STREAM_CODEC.decode(buf).toSoundingData();
        assertNull(received.getIndices());
        assertFalse(received.getLevels().get(0).hasWindData());
        assertEquals("Somewhere", received.getStationName());
    }
}
