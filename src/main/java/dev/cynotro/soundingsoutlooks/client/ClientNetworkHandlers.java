package dev.cynotro.soundingsoutlooks.client;

import dev.cynotro.soundingsoutlooks.network.SoundingNetworkHandler;
import dev.cynotro.soundingsoutlooks.sounding.SoundingData;
import dev.cynotro.soundingsoutlooks.util.SODebugLogger;

import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client-side network packet handlers.
 * Receives sounding data from server and updates local SoundingFetcher.
 */
public class ClientNetworkHandlers {
    
    /**
     * Handle sounding sync packet from server.
     * Updates local sounding data.
     */
    public static void handleSoundingSync(final SoundingNetworkHandler.SoundingSyncPacket packet, 
                                          final IPayloadContext context) {
        // The handler's state changes are queued onto the main client thread, so the static client
        // fields are only written there.
        context.enqueueWork(() -> {
            // Convert packet to SoundingData
            SoundingData data = packet.toSoundingData();
            // May be null; SoundingFetcher and ClientSoundingManager each replace null with TSTM.
            String riskCategory = packet.riskCategory();
            
            // Update local sounding data
            SoundingFetcher.setSounding(data, riskCategory);
            
            SODebugLogger.debug("[SOUNDING NET] Received sounding from server: {} ({}) - {} levels",
                packet.stationId(), riskCategory, packet.levels().size());
        });
    }
    
    /**
     * Handle sounding clear packet from server.
     * Clears local sounding data.
     */
    public static void handleSoundingClear(final SoundingNetworkHandler.SoundingClearPacket packet, 
                                           final IPayloadContext context) {
        // Queued like the sync handler, so that a clear and a sync take effect in the order they
        // arrive.
        context.enqueueWork(() -> {
            // Clear local sounding data
            SoundingFetcher.clearSounding();
            
            SODebugLogger.debug("[SOUNDING NET] Received clear sounding command from server");
        });
    }
}
