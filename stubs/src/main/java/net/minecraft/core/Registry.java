package net.minecraft.core;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** Stand-in for Minecraft's registries: ids to values in registration order, and their tags. */
public class Registry<T> implements Iterable<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new HashMap<>();
    private final Map<ResourceLocation, Set<T>> tags = new HashMap<>();

    /**
     * Unlike Minecraft, which rejects duplicate ids, a second value for an id replaces the first
     * here.
     */
    public <V extends T> V register(ResourceLocation id, V value) {
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    /** Forgets everything but the given built-in entry; a new game starts from here. */
    public void reset(ResourceLocation keepId) {
        T kept = byId.get(keepId);
        byId.clear();
        byValue.clear();
        tags.clear();
        register(keepId, kept);
    }

    public T get(ResourceLocation id) {
        return byId.get(id);
    }

    public Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    public ResourceLocation getKey(T value) {
        return byValue.get(value);
    }

    public void addToTag(ResourceLocation tag, T value) {
        tags.computeIfAbsent(tag, t -> new HashSet<>()).add(value);
    }

    public boolean isInTag(TagKey<T> tag, T value) {
        return tags.getOrDefault(tag.location(), Set.of()).contains(value);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
