/*
 * Decides whether an item id or a stack counts as a guide. It must be a real, non-air item that is
 * either a hardcoded known guide or carries a pack guide tag. Stacks of patchouli:guide_book are
 * judged only on whether they carry a book.
 */
package uk.co.pririlix.notanotherguide.guides;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class NagGuideValidation {
    private NagGuideValidation() {}

    /**
     * An id with no registered item yields null from getOptional and so gives false. A known id is
     * accepted before its tags are read.
     */
    public static boolean isAllowedGuide(ResourceLocation itemId) {
        Item item = BuiltInRegistries.ITEM.getOptional(itemId).orElse(null);
        if (item == null || item == Items.AIR) {
            return false;
        }
        if (NagKnownGuides.contains(itemId)) {
            return true;
        }
        return NagGuideTags.stackMatchesPackGuideTag(new ItemStack(item));
    }

    public static boolean isAllowedGuideStack(ItemStack stack) {
        if (stack == null || stack.isEmpty() || stack.getItem() == Items.AIR) {
            return false;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null) {
            return false;
        }
        // A Patchouli guide book without book data is rejected even if it is tagged, because this
        // check returns before the tag test.
        if ("patchouli".equals(id.getNamespace()) && "guide_book".equals(id.getPath())) {
            return NagStackData.hasPatchouliBook(stack);
        }
        if (NagKnownGuides.contains(id)) {
            return true;
        }
        return NagGuideTags.stackMatchesPackGuideTag(stack);
    }
}
