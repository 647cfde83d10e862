package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

/** Stand-in for Minecraft's custom-data item component: a compound tag held by copy. */
public final class CustomData {
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }

    @Override
    public String toString() {
        return tag.toString();
    }
}
