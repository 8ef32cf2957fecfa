// Stand-in for Minecraft 1.21.1 (not served here): only what the mod and the stand-in host call.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

import java.util.function.Consumer;

/** A player: what the game shows it (chat and action bar) goes to its output as plain text. */
public class Player {
    private final String name;
    private final Consumer<Component> output;
    private Vec3 position;
    private boolean shiftKeyDown;

    public Player(String name, Vec3 position, Consumer<Component> output) {
        this.name = name;
        this.position = position;
        this.output = output;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public Vec3 position() {
        return position;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public void sendSystemMessage(Component message) {
        output.accept(message);
    }

    /**
     * Ignores actionBar; the game shows such messages above the hotbar, not in chat.
     */
    public void displayClientMessage(Component message, boolean actionBar) {
        output.accept(message);
    }
}
