// Stand-in for Minecraft 1.21.1 rendering (not rebuilt): records what is drawn and draws nothing.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferUploader {
    /** Every mesh drawn since the host last took them. */
    public static final List<MeshData> DRAWN = new ArrayList<>();

    public static void drawWithShader(MeshData mesh) {
        DRAWN.add(mesh);
    }
}
