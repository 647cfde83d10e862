/*
 * Runs only when guide ownership is enforced. For each of three hard-coded advancements that hand
 * out a guide book, it revokes the advancement's completed criteria and strips that guide from the
 * player, unless first join is done and the player has chosen the book. A book counts as chosen
 * when an allowed key equals the book id, its Patchouli stack key, or the item the pack guide
 * index maps the book to. Failing those, NagGuideDiscovery decides using a Patchouli guide_book
 * stack tagged with the book id.
 */
package uk.co.pririlix.notanotherguide.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import uk.co.pririlix.notanotherguide.Config;
import uk.co.pririlix.notanotherguide.NagDebug;
import uk.co.pririlix.notanotherguide.guides.NagGuideDiscovery;
import uk.co.pririlix.notanotherguide.guides.NagPackGuideIndex;
import uk.co.pririlix.notanotherguide.guides.NagStackData;
import uk.co.pririlix.notanotherguide.storage.NagPlayerData;

/** Revokes auto-grant advancements for guides the player has not chosen in NAG. */
public final class NagAutoGuideAdvancements {
    /**
     * Maps each auto-grant advancement id to the book id it grants; Map.of gives no fixed
     * iteration order.
     */
    private static final Map<ResourceLocation, String> AUTO_GRANT = Map.of(
            ResourceLocation.fromNamespaceAndPath("superbwarfare", "main/root"),
            "superbwarfare:superb_warfare_manual",
            ResourceLocation.fromNamespaceAndPath("hexcasting", "grant_patchi_book"),
            "hexcasting:thehexbook",
            ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "grant_patchouli"),
            "irons_spellbooks:iss_guide_book");

    private NagAutoGuideAdvancements() {}

    public static void gate(ServerPlayer player) {
        if (!Config.isEnforceGuideOwnership()) {
            return;
        }
        Set<String> allowed = NagPlayerData.getAllowedGuideKeys(player);
        // While first join is pending, every book is treated as not allowed, whatever the allow
        // list holds.
        boolean firstJoinPending = !NagPlayerData.isFirstJoinDone(player);

        for (Map.Entry<ResourceLocation, String> entry : AUTO_GRANT.entrySet()) {
            boolean bookAllowed = !firstJoinPending && isBookAllowed(allowed, entry.getValue(), player);
            if (bookAllowed) {
                continue;
            }
            if (revokeIfEarned(player, entry.getKey())) {
                NagDebug.log("Revoked auto-grant advancement {} (guide {} not chosen in NAG)", entry.getKey(), entry.getValue());
            }
            // The guide is stripped whether or not any criterion was revoked on this call.
            NagGuideGatekeeper.stripAutoGrantGuide(player, entry.getValue());
        }
    }

    private static boolean isBookAllowed(Set<String> allowed, String bookId, ServerPlayer player) {
        // An empty allow list returns false before the pack guide index is built or fetched.
        if (allowed.isEmpty()) {
            return false;
        }
        NagPackGuideIndex.Snapshot snap = NagPackGuideIndex.ensureServer(player.server);
        for (String key : allowed) {
            if (key.equals(bookId)) {
                return true;
            }
            if (key.equals(NagGuideDiscovery.patchouliStackKey(bookId))) {
                return true;
            }
            String mapped = snap.patchouliBookToItem().get(bookId);
            if (mapped != null && key.equals(mapped)) {
                return true;
            }
        }
        // If no patchouli:guide_book item is registered, the empty stack is what reaches the
        // allow-list check.
        return NagGuideDiscovery.matchesAllowList(allowed, patchouliStack(bookId), player.server);
    }

    private static ItemStack patchouliStack(String bookId) {
        Item item = BuiltInRegistries.ITEM
                .getOptional(ResourceLocation.fromNamespaceAndPath("patchouli", "guide_book"))
                .orElse(null);
        if (item == null) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = new ItemStack(item);
        // Tags the stack with the book id so it looks like that specific Patchouli book.
        NagStackData.writePatchouliBook(stack, bookId);
        return stack;
    }

    private static boolean revokeIfEarned(ServerPlayer player, ResourceLocation advancementId) {
        AdvancementHolder advancement = player.server.getAdvancements().get(advancementId);
        if (advancement == null) {
            return false;
        }
        AdvancementProgress progress = player.getAdvancements().getOrStartProgress(advancement);
        // Advancements that are only partly earned are left untouched.
        if (!progress.isDone()) {
            return false;
        }
        // Completed criteria are copied first, so revoking does not change the collection being
        // iterated.
        List<String> completed = new ArrayList<>();
        progress.getCompletedCriteria().forEach(completed::add);
        boolean revokedAny = false;
        for (String criterion : completed) {
            if (player.getAdvancements().revoke(advancement, criterion)) {
                revokedAny = true;
            }
        }
        // True when at least one criterion was actually revoked, which is what triggers the debug
        // log in gate.
        return revokedAny;
    }

    public static List<ResourceLocation> allAutoGrantAdvancements() {
        // Immutable copy of the advancement ids; its order follows the map's unspecified order.
        return List.copyOf(AUTO_GRANT.keySet());
    }
}
