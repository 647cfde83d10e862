package net.minecraft;

/** Stand-in for Minecraft's chat colours. */
public enum ChatFormatting {
    GOLD,
    WHITE
}
