package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Minecraft's NBT compound: named tags and booleans. */
public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String key, Tag tag) {
        values.put(key, tag);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    /** A missing key, or one of another type, reads as false. */
    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(values.get(key));
    }

    /** A missing key, or a list of other elements, reads as a new empty list. */
    public ListTag getList(String key, int elementType) {
        if (values.get(key) instanceof ListTag list && (list.isEmpty() || list.elementType() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    public void remove(String key) {
        values.remove(key);
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key, value instanceof Tag tag ? tag.copy() : value));
        return copy;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
