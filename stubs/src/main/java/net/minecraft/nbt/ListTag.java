package net.minecraft.nbt;

import java.util.ArrayList;

/** Stand-in for Minecraft's NBT list. */
public class ListTag extends ArrayList<Tag> implements Tag {
    /** The type id shared by the elements; an empty list has none and matches any. */
    public byte elementType() {
        return isEmpty() ? 0 : get(0).getId();
    }

    public String getString(int index) {
        return get(index) instanceof StringTag s ? s.value() : "";
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        forEach(tag -> copy.add(tag.copy()));
        return copy;
    }
}
