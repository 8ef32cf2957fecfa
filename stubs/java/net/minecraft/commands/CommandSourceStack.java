// Stand-in for Minecraft 1.21.1 (not served here): only what the mod and the stand-in host call.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

import java.util.function.Consumer;
import java.util.function.Supplier;

/** Who runs a command: a player or the server console; what it is told goes to its output. */
public class CommandSourceStack {
    private final String textName;
    private final int permissionLevel;
    private final ServerLevel level;
    private final Consumer<Component> output;

    public CommandSourceStack(String textName, int permissionLevel, ServerLevel level, Consumer<Component> output) {
        this.textName = textName;
        this.permissionLevel = permissionLevel;
        this.level = level;
        this.output = output;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored; Minecraft also relays the message to operators and the log when
        // it is true.
        output.accept(message.get());
    }

    public void sendFailure(Component message) {
        output.accept(message);
    }

    public ServerLevel getLevel() {
        return level;
    }

    public String getTextName() {
        return textName;
    }
}
