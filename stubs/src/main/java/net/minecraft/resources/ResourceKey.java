package net.minecraft.resources;

/** Stand-in for Minecraft's ResourceKey: names a registry. */
public record ResourceKey<T>(ResourceLocation location) {
}
