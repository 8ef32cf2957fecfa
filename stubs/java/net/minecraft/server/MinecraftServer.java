// Stand-in for Minecraft 1.21.1 (not served here): only what the mod and the stand-in host call.
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.LevelResource;

import java.nio.file.Path;

public class MinecraftServer {
    private final Path worldDir;
    private final ServerLevel overworld;
    private int tickCount;

    public MinecraftServer(Path worldDir, ServerLevel overworld) {
        this.worldDir = worldDir;
        this.overworld = overworld;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.id()).normalize();
    }

    public int getTickCount() {
        return tickCount;
    }

    /** One server tick of the clocks; the host posts the tick events around it. */
    public void tickServer() {
        tickCount++;
        overworld.tickTime();
    }
}
