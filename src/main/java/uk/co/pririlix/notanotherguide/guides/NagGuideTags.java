package uk.co.pririlix.notanotherguide.guides;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Pack-defined guide members, tagged with either {@code nag:guidebooks} or the
 * legacy {@code not_another_guide_book:guidebooks} item tag.
 */
public final class NagGuideTags {
    /** Preferred item tag for NAG pack guides. */
    public static final TagKey<Item> NAG_GUIDEBOOKS = TagKey.create(
            Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("nag", "guidebooks")
    );

    /** Legacy item tag, also accepted. */
    public static final TagKey<Item> NAG_GUIDEBOOKS_LEGACY = TagKey.create(
            Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("not_another_guide_book", "guidebooks")
    );

    private NagGuideTags() {}

    /**
     * An empty stack never matches, and either tag on its own is enough.
     */
    public static boolean stackMatchesPackGuideTag(ItemStack stack) {
        return !stack.isEmpty()
                && (stack.is(NAG_GUIDEBOOKS) || stack.is(NAG_GUIDEBOOKS_LEGACY));
    }
}
