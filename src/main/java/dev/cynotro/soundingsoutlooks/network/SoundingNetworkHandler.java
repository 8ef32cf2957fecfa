/*
 * Defines two server-to-client payloads, one carrying a sounding profile and one telling the
 * client to clear it, plus the server helpers that build and send them. createPacket flattens a
 * SoundingData and a risk category into a SoundingSyncPacket, putting placeholders in place of
 * null fields. sendSounding and broadcastSounding send that packet, or a SoundingClearPacket when
 * the data is null, and syncToPlayer feeds them the current values from ServerSoundingManager.
 * register has to be given the payload registrar so that both types get their codecs and receive
 * handlers. On receipt, each handler looks up a client class by name through reflection and passes
 * the packet on.
 */
package dev.cynotro.soundingsoutlooks.network;

import com.google.gson.Gson;

import dev.cynotro.soundingsoutlooks.PMWUSoundingsOutlooks;
import dev.cynotro.soundingsoutlooks.sounding.ServerSoundingManager;
import dev.cynotro.soundingsoutlooks.sounding.SoundingData;
import dev.cynotro.soundingsoutlooks.sounding.SoundingLevel;
import dev.cynotro.soundingsoutlooks.util.SODebugLogger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Network handler for syncing sounding data to clients.
 * 
 * <p>Handles packet registration and sending sounding profiles to clients.</p>
 */
public class SoundingNetworkHandler {

    /**
     * Used only in the registration log message; the payload types carry their own namespace in
     * their resource locations.
     */
    private static final String CHANNEL_ID = "pmwu_so";
    /**
     * Resolved by name each time a packet arrives, so renaming or moving that class breaks both
     * handlers only at run time, and the failure shows up only in the error log.
     */
    private static final String CLIENT_HANDLER_CLASS = "dev.cynotro.soundingsoutlooks.client.ClientNetworkHandlers";
    /**
     * Serializes Indices to a JSON string in encode and parses it back in decode; the same
     * instance serves both directions.
     */
    private static final Gson GSON = new Gson();

    /**
     * Packet containing sounding data.
     */
    public record SoundingSyncPacket(
        String stationId,
        String stationName,
        String timestamp,
        String riskCategory,
        List<LevelData> levels,
        SoundingData.Indices indices
    ) implements CustomPacketPayload {
        
        /**
         * This id is how the receiving side matches incoming bytes to this payload's codec and
         * handler, so both sides must register the same path.
         */
        public static final Type<SoundingSyncPacket> TYPE = 
                new Type<>(ResourceLocation.fromNamespaceAndPath("pmwu_soundings_outlooks", "sounding_sync"));
        
        /**
         * Wires the static encode and decode methods below; the two must read and write the same
         * fields in the same order or every later field is misread.
         */
        public static final StreamCodec<FriendlyByteBuf, SoundingSyncPacket> STREAM_CODEC = StreamCodec.of(
                (buf, packet) -> encode(buf, packet),
                buf -> decode(buf)
        );
        
        /**
         * Level data container; wind values are only written when present.
         */
        public record LevelData(
            float heightM, float temperatureC, float dewpointC, float pressureMb,
            float windDirectionDeg, float windSpeedKts, boolean hasWind
        ) {
            /**
             * Wire layout is four floats, a boolean flag, then two more floats only when the flag
             * is set: 17 bytes for a windless level and 25 bytes with wind.
             */
            public static void encode(FriendlyByteBuf buf, LevelData level) {
                buf.writeFloat(level.heightM);
                buf.writeFloat(level.temperatureC);
                buf.writeFloat(level.dewpointC);
                buf.writeFloat(level.pressureMb);
                buf.writeBoolean(level.hasWind);
                if (level.hasWind) {
                    buf.writeFloat(level.windDirectionDeg);
                    buf.writeFloat(level.windSpeedKts);
                }
            }
            
            /**
             * Reads fields in exactly the order encode writes them; when the flag is false the
             * wind values come back as 0f.
             */
            public static LevelData decode(FriendlyByteBuf buf) {
                float height = buf.readFloat();
                float temp = buf.readFloat();
                float dewpoint = buf.readFloat();
                float pressure = buf.readFloat();
                boolean hasWind = buf.readBoolean();
                float windDir = 0f, windSpd = 0f;
                if (hasWind) {
                    windDir = buf.readFloat();
                    windSpd = buf.readFloat();
                }
                return new LevelData(height, temp, dewpoint, pressure, windDir, windSpd, hasWind);
            }
        }
        
        /**
         * Strings are written with caps of 32, 128, 64 and 16 characters, and decode must use the
         * same caps. The level count goes first so decode knows how many level records follow, and
         * a presence flag comes before the optional indices JSON, which is capped at 1024.
         */
        public static void encode(FriendlyByteBuf buf, SoundingSyncPacket packet) {
            buf.writeUtf(packet.stationId, 32);
            buf.writeUtf(packet.stationName, 128);
            buf.writeUtf(packet.timestamp, 64);
            buf.writeUtf(packet.riskCategory, 16);
            buf.writeInt(packet.levels.size());
            for (LevelData level : packet.levels) {
                LevelData.encode(buf, level);
            }
            buf.writeBoolean(packet.indices != null);
            if (packet.indices != null) {
                buf.writeUtf(GSON.toJson(packet.indices), 1024);
            }
        }
        
        /**
         * Mirrors encode step by step: the four strings, the int count, that many levels, then the
         * indices flag.
         */
        public static SoundingSyncPacket decode(FriendlyByteBuf buf) {
            String stationId = buf.readUtf(32);
            String stationName = buf.readUtf(128);
            String timestamp = buf.readUtf(64);
            String riskCategory = buf.readUtf(16);
            int levelCount = buf.readInt();
            List<LevelData> levels = new ArrayList<>(levelCount);
            for (int i = 0; i < levelCount; i++) {
                levels.add(LevelData.decode(buf));
            }
            // The flag has to be read before the string; indices that were null on the server
            // arrive as null here.
            SoundingData.Indices indices = buf.readBoolean() ? GSON.fromJson(buf.readUtf(1024), SoundingData.Indices.class) : null;
            return new SoundingSyncPacket(stationId, stationName, timestamp, riskCategory, levels, indices);
        }
        
        /**
         * Returns the shared static TYPE so the registrar routes this payload to its codec and
         * handler.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
        
        /**
         * Converts this packet to a SoundingData object.
         */
        public SoundingData toSoundingData() {
            // For each level, the wind flag chooses between the six-argument and the four-argument
            // SoundingLevel constructor, so the zero wind placeholders of a windless level are not
            // passed on as readings.
            List<SoundingLevel> soundingLevels = new ArrayList<>(levels.size());
            for (LevelData level : levels) {
                if (level.hasWind) {
                    soundingLevels.add(new SoundingLevel(
                            level.heightM, level.temperatureC, level.dewpointC, level.pressureMb,
                            level.windDirectionDeg, level.windSpeedKts));
                } else {
                    soundingLevels.add(new SoundingLevel(
                            level.heightM, level.temperatureC, level.dewpointC, level.pressureMb));
                }
            }
            // Only station id, name, levels and indices reach the SoundingData; timestamp and
            // riskCategory stay on the packet.
            SoundingData data = new SoundingData(stationId, stationName, soundingLevels);
            data.setIndices(indices);
            return data;
        }
    }
    
    /**
     * Packet to clear sounding data on the client.
     */
    public record SoundingClearPacket() implements CustomPacketPayload {
        
        /**
         * The clear packet has no fields: encode writes nothing and decode just builds a new
         * instance, so only its type identifies it.
         */
        public static final Type<SoundingClearPacket> TYPE = 
                new Type<>(ResourceLocation.fromNamespaceAndPath("pmwu_soundings_outlooks", "sounding_clear"));
        
        public static final StreamCodec<FriendlyByteBuf, SoundingClearPacket> STREAM_CODEC = StreamCodec.of(
                (buf, packet) -> encode(buf, packet),
                buf -> decode(buf)
        );

        public static void encode(FriendlyByteBuf buf, SoundingClearPacket packet) {}

        public static SoundingClearPacket decode(FriendlyByteBuf buf) {
            return new SoundingClearPacket();
        }
        
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Registers all network packets for sounding data.
     */
    public static void register(PayloadRegistrar registrar) {
        // Sounding sync (from server to client)
        registrar.playToClient(
            SoundingSyncPacket.TYPE,
            SoundingSyncPacket.STREAM_CODEC,
            SoundingNetworkHandler::handleSoundingSyncClient
        );
        
        // Sounding clear (from server to client)
        registrar.playToClient(
            SoundingClearPacket.TYPE,
            SoundingClearPacket.STREAM_CODEC,
            SoundingNetworkHandler::handleSoundingClearClient
        );

        SODebugLogger.info("[SOUNDING NET] Sounding network packets registered with channel: {}", CHANNEL_ID);
        PMWUSoundingsOutlooks.LOGGER.info("[SOUNDING NET] Sounding network packets registered");
    }
    
    /**
     * Client-side handler for sounding sync packets.
     * Delegates to ClientNetworkHandlers via reflection to keep client code separate.
     */
    public static void handleSoundingSyncClient(SoundingSyncPacket packet, IPayloadContext context) {
        // Returns early unless running on the physical client, so the reflective lookup only
        // happens in a client distribution.
        if (!FMLEnvironment.dist.isClient())
            return;
        
        // getMethod finds only public methods, and invoke with a null target needs a static one. A
        // missing class, a wrong signature, or an exception thrown inside the handler (wrapped by
        // invoke) is caught and logged rather than propagated.
        try {
            Class<?> clientHandler = Class.forName(CLIENT_HANDLER_CLASS);
            Method method = clientHandler.getMethod("handleSoundingSync", SoundingSyncPacket.class, IPayloadContext.class);
            method.invoke(null, packet, context);
        } catch (Exception e) {
            SODebugLogger.error("[SOUNDING NET] Failed to invoke client handler", e);
        }
    }
    
    /**
     * Client-side handler for sounding clear packets.
     */
    public static void handleSoundingClearClient(SoundingClearPacket packet, IPayloadContext context) {
        // Same physical-client guard as the sync handler, before reflecting on the clear method.
        if (!FMLEnvironment.dist.isClient())
            return;
        
        // Same reflective dispatch as the sync handler, targeting handleSoundingClear with the
        // clear packet type; failures are logged the same way.
        try {
            Class<?> clientHandler = Class.forName(CLIENT_HANDLER_CLASS);
            Method method = clientHandler.getMethod("handleSoundingClear", SoundingClearPacket.class, IPayloadContext.class);
            method.invoke(null, packet, context);
        } catch (Exception e) {
            SODebugLogger.error("[SOUNDING NET] Failed to invoke client handler", e);
        }
    }

    /**
     * Creates a SoundingSyncPacket from SoundingData.
     */
    private static SoundingSyncPacket createPacket(SoundingData data, ServerSoundingManager.RiskCategory risk) {
        // Null wind direction or speed becomes 0f, and hasWindData becomes the flag, so the
        // encoder leaves those zeros off the wire for windless levels.
        List<SoundingSyncPacket.LevelData> levels = new ArrayList<>();
        for (SoundingLevel level : data.getLevels()) {
            levels.add(new SoundingSyncPacket.LevelData(
                    level.getHeightM(), level.getTemperatureC(), level.getDewpointC(), 
                    level.getPressureMb(), 
                    level.getWindDirectionDeg() != null ? level.getWindDirectionDeg() : 0f,
                    level.getWindSpeedKts() != null ? level.getWindSpeedKts() : 0f,
                    level.hasWindData()));
        }
        
        // Null fields become "UNKNOWN", "Unknown Station", an empty timestamp and "TSTM", so
        // encode always gets a non-null string; the risk folder name must fit the 16-character cap
        // used by encode.
        return new SoundingSyncPacket(
            data.getStationId() != null ? data.getStationId() : "UNKNOWN",
            data.getStationName() != null ? data.getStationName() : "Unknown Station",
            data.getTimestamp() != null ? data.getTimestamp() : "",
            risk != null ? risk.getFolderName() : "TSTM",
            levels,
            data.getIndices());
    }
    
    /**
     * Sends sounding data to a specific player, or a clear packet if the data is null.
     * 
     * @param player The player to send the sounding to
     * @param data The sounding data to send
     * @param risk The risk category for this sounding
     */
    public static void sendSounding(ServerPlayer player, SoundingData data, ServerSoundingManager.RiskCategory risk) {
        // Null data means no sounding: the player gets a clear packet and the risk argument is
        // ignored.
        if (data == null) {
            // Send clear packet
            PacketDistributor.sendToPlayer(player, new SoundingClearPacket());
            SODebugLogger.debug("[SOUNDING NET] Sent clear packet to player: {}", player.getName().getString());
            return;
        }
        
        // The packet is built only for non-null data, since createPacket reads its levels.
        SoundingSyncPacket packet = createPacket(data, risk);
        PacketDistributor.sendToPlayer(player, packet);
        // Repeats the "TSTM" fallback so the log shows the same category the packet carries.
        SODebugLogger.debug("[SOUNDING NET] Sent sounding to {}: {} ({}) - {} levels", 
            player.getName().getString(), data.getStationId(), risk != null ? risk.getFolderName() : "TSTM", data.getLevelCount());
    }
    
    /**
     * Broadcasts sounding data to ALL players on the server, or a clear packet if the data is null.
     * 
     * @param data The sounding data to broadcast
     * @param risk The risk category for this sounding
     */
    public static void broadcastSounding(SoundingData data, ServerSoundingManager.RiskCategory risk) {
        // Same null rule as sendSounding, but the clear packet goes to every connected player.
        if (data == null) {
            // Send clear packet to all
            PacketDistributor.sendToAllPlayers(new SoundingClearPacket());
            SODebugLogger.info("[SOUNDING NET] Broadcast clear sounding to all players");
            return;
        }
        
        SoundingSyncPacket packet = createPacket(data, risk);
        // Every connected player gets the same packet instance.
        PacketDistributor.sendToAllPlayers(packet);
        SODebugLogger.info("[SOUNDING NET] Broadcast sounding to all players: {} ({}) - {} levels",
            data.getStationId(), risk != null ? risk.getFolderName() : "TSTM", data.getLevelCount());
        // Logged a second time through the main mod logger, so the broadcast is recorded even
        // where the debug logger's output is not kept.
        PMWUSoundingsOutlooks.LOGGER.info("[SOUNDING NET] Broadcast sounding to all players: {} ({}) - {} levels",
            data.getStationId(), risk != null ? risk.getFolderName() : "TSTM", data.getLevelCount());
    }
    
    /**
     * Syncs the server's current sounding and risk to a specific player.
     * 
     * @param player The player to sync to
     */
    public static void syncToPlayer(ServerPlayer player) {
        // Reads the manager's current state at call time; when there is no current sounding,
        // sendSounding's null branch sends this player a clear packet instead.
        SoundingData data = ServerSoundingManager.getCurrentSounding();
        ServerSoundingManager.RiskCategory risk = ServerSoundingManager.getCurrentRisk();
        sendSounding(player, data, risk);
    }
    
    /**
     * Broadcasts a clear packet to all players.
     */
    public static void broadcastClear() {
        // Same effect as broadcastSounding with null data, without needing a risk argument.
        PacketDistributor.sendToAllPlayers(new SoundingClearPacket());
        SODebugLogger.info("[SOUNDING NET] Broadcast clear sounding to all players");
    }
    
}
