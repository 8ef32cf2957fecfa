// Stand-in for Minecraft 1.21.1 (not served here): only what the mod and the stand-in host call.
package net.minecraft.client;

import net.minecraft.world.entity.player.Player;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The game client: its player, and its own thread that runs the client's work in order. */
public class Minecraft {
    private static Minecraft instance;

    public Player player;
    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> new Thread(r, "Render thread"));

    public Minecraft(Player player) {
        this.player = player;
        instance = this;
    }

    /** The running client, or null where there is none (a dedicated server). */
    public static Minecraft getInstance() {
        return instance;
    }

    public CompletableFuture<Void> submit(Runnable task) {
        return CompletableFuture.runAsync(task, thread);
    }

    public void stop() {
        thread.shutdown();
        instance = null;
    }
}
