package net.minecraft.nbt;

/** Stand-in for Minecraft's NBT tag: a stored value with its type id. */
public interface Tag {
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;

    byte getId();

    Tag copy();
}
