// Stand-in for Minecraft 1.21.1 (not served here): only what the mod and the stand-in host call.
package net.minecraft.network.chat;

public class TextColor {
    public static TextColor fromRgb(int rgb) {
        // The rgb value is dropped; Minecraft keeps it.
        return new TextColor();
    }
}
