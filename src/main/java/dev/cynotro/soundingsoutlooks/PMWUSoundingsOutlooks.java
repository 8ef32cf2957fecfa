/*
 * Acts as the mod entry point, wiring config, networking, commands and the server lifecycle to the
 * sounding and outlook managers. The constructor registers the common config, puts setup and
 * payload listeners on the mod bus, and registers this instance on the game bus so the annotated
 * handlers run. On server start both managers receive the server, then sounding files are reloaded
 * and counted. Every server tick drives both managers, a joining player is sent the current
 * sounding, and on stop outlooks are saved before the managers and then the debug logger shut
 * down.
 */
package dev.cynotro.soundingsoutlooks;

import dev.cynotro.soundingsoutlooks.network.SoundingNetworkHandler;
import dev.cynotro.soundingsoutlooks.outlook.OutlookCommand;
import dev.cynotro.soundingsoutlooks.outlook.OutlookManager;
import dev.cynotro.soundingsoutlooks.sounding.ServerSoundingManager;
import dev.cynotro.soundingsoutlooks.sounding.SoundingCommand;
import dev.cynotro.soundingsoutlooks.util.SODebugLogger;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main mod class for PMWU Soundings and Outlooks.
 * Manages real-world sounding data and SPC-style weather outlooks.
 */
@Mod(PMWUSoundingsOutlooks.MODID)
public class PMWUSoundingsOutlooks {
    
    public static final String MODID = "pmwusoundingsoutlooks";
    public static final Logger LOGGER = LoggerFactory.getLogger(PMWUSoundingsOutlooks.MODID);
    
    public PMWUSoundingsOutlooks(IEventBus modEventBus, ModContainer modContainer) {
        LOGGER.info("PMWU Soundings and Outlooks initializing...");
        
        // Register our config
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        
        // Register mod event listeners
        modEventBus.addListener(this::onCommonSetup);
        // These go on the mod bus because setup and payload registration are mod lifecycle events,
        // while the @SubscribeEvent methods below are game events reached through
        // NeoForge.EVENT_BUS.
        modEventBus.addListener(this::registerPayloadHandlers);
        
        // Register game event listeners
        NeoForge.EVENT_BUS.register(this);
        
        // Initialize debug logger
        SODebugLogger.init();
        SODebugLogger.info("PMWU Soundings and Outlooks mod constructor complete");
        
        LOGGER.info("PMWU Soundings and Outlooks initialized.");
    }
    
    private void onCommonSetup(FMLCommonSetupEvent event) {
        // FMLCommonSetupEvent may be dispatched off the main thread; enqueueWork defers the
        // bundled-file extraction to run on the main thread afterwards.
        event.enqueueWork(() -> {
            // Extract bundled sounding files if needed
            ServerSoundingManager.extractBundledSoundingsIfNeeded();
            
            SODebugLogger.info("Common setup complete");
            LOGGER.debug("Common setup complete.");
        });
    }
    
    private void registerPayloadHandlers(RegisterPayloadHandlersEvent event) {
        // Every payload registered through this registrar shares the mod's namespace and the
        // "1.0.0" version string.
        final PayloadRegistrar registrar = event.registrar(MODID).versioned("1.0.0");
        
        // Register all sounding network handlers
        SoundingNetworkHandler.register(registrar);
        
        SODebugLogger.info("Network payload handlers registered");
        LOGGER.debug("Network handlers registered.");
    }
    
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Both commands are added to the dispatcher each time this event fires, which can be more
        // than once per session, such as on a data reload.
        SoundingCommand.register(event.getDispatcher());
        OutlookCommand.register(event.getDispatcher());
        SODebugLogger.info("Commands registered: /sounding, /outlook");
        LOGGER.debug("Commands registered.");
    }
    
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // Order: both managers receive the server through init() first, then soundings are
        // reloaded, then the Day 1 outlook name is read for the log.
        LOGGER.info("Server starting - initializing sounding and outlook managers...");
        SODebugLogger.info("=".repeat(60));
        SODebugLogger.info("Server starting - initializing managers");
        SODebugLogger.info("=".repeat(60));
        
        // Initialize sounding manager
        ServerSoundingManager.init(event.getServer());
        SODebugLogger.info("ServerSoundingManager initialized");
        
        // Initialize outlook manager
        OutlookManager.init(event.getServer());
        SODebugLogger.info("OutlookManager initialized");
        
        // Load sounding files
        int soundingsLoaded = ServerSoundingManager.reloadSoundings();
        // reloadSoundings() returns the number of files it loaded, reported to both loggers.
        SODebugLogger.info("Loaded {} sounding files", soundingsLoaded);
        LOGGER.info("Loaded {} sounding files.", soundingsLoaded);
        
        // Log current outlooks
        SODebugLogger.info("Outlook data loaded - Day 1: {}", OutlookManager.getDay1().getName());
        
        LOGGER.info("Sounding and outlook managers initialized.");
    }
    
    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Outlooks are saved before either manager shuts down, and the debug logger is shut down
        // last so the steps above it can still log through it.
        LOGGER.info("Server stopping - shutting down managers and saving data...");
        SODebugLogger.info("=".repeat(60));
        SODebugLogger.info("Server stopping - shutting down managers");
        SODebugLogger.info("=".repeat(60));
        
        // Save outlook data
        OutlookManager.save();
        SODebugLogger.info("Outlook data saved");
        
        // Shutdown sounding manager
        ServerSoundingManager.shutdown();
        SODebugLogger.info("ServerSoundingManager shutdown");
        
        // Shutdown outlook manager
        OutlookManager.shutdown();
        SODebugLogger.info("OutlookManager shutdown");
        
        // Shutdown debug logger (do this last)
        SODebugLogger.shutdown();
        
        // Logged through LOGGER because SODebugLogger has already been shut down at this point.
        LOGGER.info("Managers shutdown complete.");
    }
    
    /**
     * Post runs after each server tick; the sounding manager is ticked unconditionally, the
     * outlook manager only when an overworld is available.
     */
    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // Tick sounding manager
        ServerSoundingManager.onServerTick();
        
        // Tick outlook manager with the overworld game time
        if (event.getServer().overworld() != null) {
            // The overworld's game time is its tick counter, so outlook timing follows world ticks
            // rather than wall-clock time.
            OutlookManager.onServerTick(event.getServer().overworld().getGameTime());
        }
    }
    
    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        // The pattern match skips any entity that is not a ServerPlayer; only the current sounding
        // is pushed to the joining player here.
        if (event.getEntity() instanceof ServerPlayer player) {
            SODebugLogger.info("Player {} joined - syncing sounding and outlook data", player.getName().getString());
            
            // Sync current sounding to joining player
            ServerSoundingManager.syncToPlayer(player);
            SODebugLogger.debug("Synced sounding data to player: {}", player.getName().getString());
            
            LOGGER.debug("Synced sounding and outlook data to player: {}", player.getName().getString());
        }
    }
}
