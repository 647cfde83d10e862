/*
 * Reads and writes the patchouli:book data component by looking its type up in the registry by id
 * on each call, so nothing fails when that type is absent. Writing parses the book id through the
 * component's own codec from a JSON string, and reading turns the stored value back into a string.
 * Both directions return null or false when the type is not registered.
 */
package uk.co.pririlix.notanotherguide.guides;

import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.util.Optional;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Reads and writes the Patchouli book data component and custom-data flags on item stacks.
 */
public final class NagStackData {
    private static final ResourceLocation PATCHOULI_BOOK_COMPONENT = ResourceLocation.fromNamespaceAndPath("patchouli", "book");

    private NagStackData() {
    }

    /**
     * Looked up on each call; {@code null} when the Patchouli component type isn't registered.
     */
    private static DataComponentType<?> patchouliBookComponent() {
        return BuiltInRegistries.DATA_COMPONENT_TYPE.get(PATCHOULI_BOOK_COMPONENT);
    }

    /**
     * Full {@code modid:bookId} read from the stack's {@code patchouli:book} component, or {@code null}.
     */
    public static String readPatchouliBook(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }

        DataComponentType<?> type = patchouliBookComponent();
        if (type == null) {
            return null;
        }
        Object value = stack.get(type);
        if (value == null) {
            return null;
        }
        // The returned id is whatever the component value's toString produces, and an empty result
        // is reported as null.
        String id = value.toString();
        return id.isEmpty() ? null : id;
    }

    public static boolean hasPatchouliBook(ItemStack stack) {
        return readPatchouliBook(stack) != null;
    }

    /** Write {@code patchouli:book} onto a stack (data component). */
    @SuppressWarnings("unchecked")
    public static boolean writePatchouliBook(ItemStack stack, String fullBookId) {
        if (stack == null || stack.isEmpty() || fullBookId == null || fullBookId.isEmpty()) {
            return false;
        }

        DataComponentType<?> type = patchouliBookComponent();
        if (type == null) {
            return false;
        }

        Codec<?> codec = type.codec();
        if (codec == null) {
            return false;
        }

        // If the codec rejects the id, the method returns false and leaves the stack unchanged.
        Optional<?> parsed = codec.parse(JsonOps.INSTANCE, new JsonPrimitive(fullBookId)).result();
        if (parsed.isEmpty()) {
            return false;
        }

        // The unchecked cast holds because the value was produced by this same type's codec.
        stack.set((DataComponentType<Object>) type, parsed.get());
        return true;
    }

    public static boolean readCustomDataFlag(ItemStack stack, String key) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        if (custom == null) {
            return false;
        }
        // A missing key reads as false.
        return custom.copyTag().getBoolean(key);
    }
}
