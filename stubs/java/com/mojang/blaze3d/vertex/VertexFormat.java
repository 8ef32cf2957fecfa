// Stand-in for Minecraft 1.21.1 rendering (not rebuilt): records what is drawn and draws nothing.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode {
        QUADS, TRIANGLES, DEBUG_LINES
    }
}
