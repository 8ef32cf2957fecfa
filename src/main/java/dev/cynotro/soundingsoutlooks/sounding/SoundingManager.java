/*
 * Ties the sounding and outlook managers to the server lifecycle. initialize starts both with the
 * server and shutdown stops both. tick passes the overworld game time to the outlook manager on
 * every call, and runs the sounding manager once per 20 server ticks.
 */
package dev.cynotro.soundingsoutlooks.sounding;

import dev.cynotro.soundingsoutlooks.outlook.OutlookManager;

import net.minecraft.server.MinecraftServer;

public class SoundingManager {
  static final int TICKS_PER_SECOND = 20;

  private static MinecraftServer server = null;

  public static void initialize(MinecraftServer minecraftServer) {
    server = minecraftServer;
    ServerSoundingManager.init(minecraftServer);
    OutlookManager.init(minecraftServer);
  }

  public static void shutdown() {
    ServerSoundingManager.shutdown();
    OutlookManager.shutdown();
    server = null;
  }

  public static void tick(MinecraftServer server) {
    if (server == null) return;
    
    OutlookManager.onServerTick(server.overworld().getGameTime());
    
    // At 20 ticks per second this passes about once a second.
    if (server.getTickCount() % TICKS_PER_SECOND != 0) return;
    ServerSoundingManager.onServerTick();
  }
  
  public static void resetFetchTimer() {
    ServerSoundingManager.forceUpdate();
  }
}
