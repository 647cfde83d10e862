/*
 * Only the item key, unlike Minecraft's many.
 */
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** Stand-in for Minecraft's registry keys. */
public final class Registries {
    public static final ResourceKey<Registry<Item>> ITEM = new ResourceKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", "item"));

    private Registries() {
    }
}
