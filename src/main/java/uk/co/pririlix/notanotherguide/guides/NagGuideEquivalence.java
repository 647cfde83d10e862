/*
 * Decides whether a server player's inventory already holds a guide that counts as the same as a
 * target stack. Each non-empty slot is tested in turn: same item and components, same stack key,
 * same Patchouli book id, or a Patchouli book whose mapped model item equals the other stack's
 * item, in either direction. The book-to-item map comes from the server guide index.
 */
package uk.co.pririlix.notanotherguide.guides;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Treats a Patchouli book stack and the item its book model maps to as the same guide.
 */
public final class NagGuideEquivalence {
    private NagGuideEquivalence() {}

    public static boolean playerHasGuide(ServerPlayer player, ItemStack target) {
        if (target == null || target.isEmpty()) {
            return false;
        }
        String targetBook = NagGuideDiscovery.getPatchouliBookId(target);
        String targetKey = NagGuideDiscovery.stackKey(target);
        ResourceLocation targetItem = BuiltInRegistries.ITEM.getKey(target.getItem());

        // The index snapshot is fetched once, before the slot loop, so every slot is checked
        // against the same map.
        var snap = NagPackGuideIndex.ensureServer(player.server);
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack existing = player.getInventory().getItem(i);
            if (existing.isEmpty()) {
                continue;
            }
            if (ItemStack.isSameItemSameComponents(existing, target)) {
                return true;
            }
            if (targetKey.equals(NagGuideDiscovery.stackKey(existing))) {
                return true;
            }

            String existingBook = NagGuideDiscovery.getPatchouliBookId(existing);
            if (targetBook != null && targetBook.equals(existingBook)) {
                return true;
            }

            // Matches a target book against a held plain item. For example, if the target book
            // "foo:bar" maps to "foo:manual" and the player holds foo:manual, the result is true.
            if (targetBook != null) {
                String mappedItem = snap.patchouliBookToItem().get(targetBook);
                ResourceLocation existingId = BuiltInRegistries.ITEM.getKey(existing.getItem());
                if (mappedItem != null && existingId != null && mappedItem.equals(existingId.toString())) {
                    return true;
                }
            }

            // This is the reverse check: a held Patchouli book whose mapped model item is the
            // target's item id.
            if (targetItem != null && existingBook != null) {
                String mapped = snap.patchouliBookToItem().get(existingBook);
                if (mapped != null && mapped.equals(targetItem.toString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rejects null, empty, and the bare Patchouli item id, which carries no book id. Keys such as
     * "patchouli:guide_book|foo:bar" pass.
     */
    public static boolean isAllowedKeyForStorage(String key) {
        return key != null && !key.isEmpty() && !"patchouli:guide_book".equals(key);
    }
}
