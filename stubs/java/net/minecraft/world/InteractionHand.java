// Stand-in for Minecraft 1.21.1 (not served here): only what the mod and the stand-in host call.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND
}
