package patchouli;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.common.Mod;

/** Stand-in for Patchouli: registers the {@code patchouli:book} item component, a book id read as a ResourceLocation. */
@Mod("patchouli")
public class Patchouli {
    public Patchouli() {
        BuiltInRegistries.DATA_COMPONENT_TYPE.register(ResourceLocation.fromNamespaceAndPath("patchouli", "book"),
                new DataComponentType<>(ResourceLocation.CODEC));
    }
}
