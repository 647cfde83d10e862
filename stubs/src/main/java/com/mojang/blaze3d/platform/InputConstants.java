package com.mojang.blaze3d.platform;

/** Stand-in for Mojang's input constants: the kinds of key a mapping can name. */
public final class InputConstants {
    private InputConstants() {
    }

    public enum Type {
        KEYSYM
    }
}
