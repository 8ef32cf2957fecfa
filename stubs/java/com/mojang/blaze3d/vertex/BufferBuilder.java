// Stand-in for Minecraft 1.21.1 rendering (not rebuilt): records what is drawn and draws nothing.
package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;

/** Counts the vertices added; each vertex is one call of addVertex. */
public class BufferBuilder {
    private final VertexFormat.Mode mode;
    private int vertices;

    BufferBuilder(VertexFormat.Mode mode) {
        this.mode = mode;
    }

    public BufferBuilder addVertex(float x, float y, float z) {
        vertices++;
        return this;
    }

    public BufferBuilder addVertex(Vector3f position) {
        return addVertex(position.x, position.y, position.z);
    }

    /**
     * Colour dropped here; Minecraft writes it per vertex.
     */
    public BufferBuilder setColor(float red, float green, float blue, float alpha) {
        return this;
    }

    /** The finished mesh, or null when nothing was added. */
    public MeshData build() {
        return vertices == 0 ? null : new MeshData(mode, vertices);
    }
}
