package net.minecraft.core.component;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;

/** Stand-in for Minecraft's built-in data components: only custom data. */
public final class DataComponents {
    public static final ResourceLocation CUSTOM_DATA_ID = ResourceLocation.fromNamespaceAndPath("minecraft", "custom_data");
    /**
     * Null codec here; Minecraft's type has one for custom data.
     */
    public static final DataComponentType<CustomData> CUSTOM_DATA =
            BuiltInRegistries.DATA_COMPONENT_TYPE.register(CUSTOM_DATA_ID, new DataComponentType<>(null));

    private DataComponents() {
    }
}
