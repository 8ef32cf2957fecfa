// Stand-in for Minecraft 1.21.1 rendering (not rebuilt): records what is drawn and draws nothing.
package com.mojang.blaze3d.systems;

import org.joml.Matrix4fStack;

import java.util.function.Supplier;

public class RenderSystem {
    private static final Matrix4fStack MODEL_VIEW_STACK = new Matrix4fStack(16);

    public static Matrix4fStack getModelViewStack() {
        return MODEL_VIEW_STACK;
    }

    /**
     * These calls do nothing here; Minecraft's set OpenGL render state.
     */
    public static void applyModelViewMatrix() {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void depthMask(boolean flag) {
    }

    public static void enableDepthTest() {
    }

    public static void defaultBlendFunc() {
    }

    public static void setShader(Supplier<?> shader) {
    }
}
