// Stand-in for Minecraft 1.21.1 rendering (not rebuilt): records what is drawn and draws nothing.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
