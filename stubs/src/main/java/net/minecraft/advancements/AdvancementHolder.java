package net.minecraft.advancements;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's loaded advancement: its id and the names of its criteria. */
public record AdvancementHolder(ResourceLocation id, Set<String> criteria) {
}
