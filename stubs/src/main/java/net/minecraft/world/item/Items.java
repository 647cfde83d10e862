package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's vanilla items: only air, the empty item. */
public final class Items {
    public static final ResourceLocation AIR_ID = ResourceLocation.fromNamespaceAndPath("minecraft", "air");
    public static final Item AIR = BuiltInRegistries.ITEM.register(AIR_ID, new Item());

    private Items() {
    }
}
