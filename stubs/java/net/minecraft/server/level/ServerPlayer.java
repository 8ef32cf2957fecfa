// Stand-in for Minecraft 1.21.1 (not served here): only what the mod and the stand-in host call.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import java.util.function.Consumer;

public class ServerPlayer extends Player {
    public ServerPlayer(String name, Vec3 position, Consumer<Component> output) {
        super(name, position, output);
    }
}
