package uk.co.pririlix.notanotherguide.guides;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import uk.co.pririlix.extraspecial.esc.mod.EscMods;

/**
 * Build catalog stacks for Patchouli guides.
 * Guides whose model is {@code patchouli:guide_book}, a {@code *:patchouli_book} item, or
 * unparseable get the {@code patchouli:book} component.
 */
public final class NagPatchouliCatalogHelper {
    private NagPatchouliCatalogHelper() {
    }

    /**
     * Catalog display stack for a Patchouli book. Uses the book's model item when it is registered;
     * otherwise falls back to {@code patchouli:guide_book} with {@code patchouli:book}, but only when
     * the book's namespace is a loaded mod.
     */
    public static ItemStack catalogStackForBook(
            String fullBookId,
            String modelItemId,
            Item patchouliGuideItem) {
        // A null or empty book id gives EMPTY.
        if (fullBookId == null || fullBookId.isEmpty()) {
            return ItemStack.EMPTY;
        }
        String namespace = namespaceOf(fullBookId);
        // A registered model item is preferred. It gets the book component only when it is one of
        // the generic Patchouli items.
        if (modelItemId != null && !modelItemId.isEmpty()) {
            Item item = resolveItem(modelItemId);
            if (item != null && item != Items.AIR) {
                ItemStack stack = new ItemStack(item);
                if (needsPatchouliBookTag(modelItemId)) {
                    NagStackData.writePatchouliBook(stack, fullBookId);
                }
                return stack;
            }
        }
        // The fallback applies only to loaded namespaces. An id with no usable colon has a null
        // namespace and skips this check.
        if (namespace != null && !EscMods.isLoaded(namespace)) {
            return ItemStack.EMPTY;
        }
        if (patchouliGuideItem == null || patchouliGuideItem == Items.AIR) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = new ItemStack(patchouliGuideItem);
        NagStackData.writePatchouliBook(stack, fullBookId);
        return stack;
    }

    /**
     * Grant stack built from the book's model item or the default Patchouli guide item,
     * falling back to a copy of the catalog stack.
     */
    public static ItemStack resolveGrantStack(
            String fullBookId,
            String modelItemId,
            ItemStack catalogStack) {
        // Builds from the default Patchouli item, not from the catalog stack's item. The catalog
        // copy is used only when nothing could be built.
        ItemStack fromModel = catalogStackForBook(fullBookId, modelItemId, defaultPatchouliItem());
        if (!fromModel.isEmpty()) {
            return fromModel;
        }
        return catalogStack == null ? ItemStack.EMPTY : catalogStack.copy();
    }

    /**
     * True for unparseable ids, for patchouli:guide_book, and for any namespace whose path is
     * patchouli_book. So "foo:patchouli_book" gives true and "foo:manual" gives false.
     */
    public static boolean needsPatchouliBookTag(String modelItemId) {
        ResourceLocation model = parseItemId(modelItemId);
        if (model == null) {
            return true;
        }
        if ("patchouli".equals(model.getNamespace()) && "guide_book".equals(model.getPath())) {
            return true;
        }
        return "patchouli_book".equals(model.getPath());
    }

    public static Item defaultPatchouliItem() {
        Item item = resolveItem("patchouli:guide_book");
        // AIR, not null, marks the item as absent, so callers test for both.
        return item != null ? item : Items.AIR;
    }

    public static Item resolveItem(String itemId) {
        ResourceLocation id = parseItemId(itemId);
        if (id == null) {
            return null;
        }
        Item item = BuiltInRegistries.ITEM.getOptional(id).orElse(null);
        return item == Items.AIR ? null : item;
    }

    public static ResourceLocation parseItemId(String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        int colon = id.indexOf(':');
        // Needs a colon that is neither first nor last: "foo", ":bar" and "foo:" all give null.
        // tryBuild also gives null for invalid characters.
        if (colon < 1 || colon >= id.length() - 1) {
            return null;
        }
        return ResourceLocation.tryBuild(id.substring(0, colon), id.substring(colon + 1));
    }

    private static String namespaceOf(String fullBookId) {
        int colon = fullBookId.indexOf(':');
        // Null when there is no colon or it comes first.
        return colon < 1 ? null : fullBookId.substring(0, colon);
    }
}
