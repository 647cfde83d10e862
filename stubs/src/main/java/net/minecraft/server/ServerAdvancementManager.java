package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's loaded advancements, by id. */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();

    /**
     * Minecraft loads advancements from data; this stub holds only those added here.
     */
    public void add(AdvancementHolder advancement) {
        advancements.put(advancement.id(), advancement);
    }

    public AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }
}
