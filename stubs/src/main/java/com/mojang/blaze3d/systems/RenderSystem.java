package com.mojang.blaze3d.systems;

/** Stand-in for Mojang's render state; the stand-in renderer only records what is drawn, so there is no depth buffer. */
public final class RenderSystem {
    private RenderSystem() {
    }

    public static void enableDepthTest() {
    }
}
