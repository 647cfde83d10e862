/*
 * Applies a player's guide selection on the server. It checks the submitted stack keys against the
 * discovered catalog, records which guide keys the player may keep, and hands out the chosen
 * guides. handleGuideSelection resolves each key to a one-count grant stack and stores the allowed
 * keys, replacing them on a first-join submit and adding to them otherwise. It records the Dead
 * Air decision once, then gives any missing stacks inside NagGuideGatekeeper.runWithGrant so
 * ownership enforcement cannot strip them mid-grant. Afterwards it schedules enforcement, gates
 * advancements, queues a sweep of startup guides and pushes the updated flags to the client
 * through sendStateTo.
 */
package uk.co.pririlix.notanotherguide.server;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

import uk.co.pririlix.extraspecial.esc.mod.EscMods;
import uk.co.pririlix.notanotherguide.NagDebug;
import uk.co.pririlix.notanotherguide.guides.NagGuideDiscovery;
import uk.co.pririlix.notanotherguide.guides.NagGuideEquivalence;
import uk.co.pririlix.notanotherguide.network.NagNetwork;
import uk.co.pririlix.notanotherguide.storage.NagPlayerData;

public final class NagGuideActions {
    private static final Logger LOGGER = LogUtils.getLogger();

    private static final ResourceLocation DEAD_AIR_GUIDE =
            ResourceLocation.fromNamespaceAndPath("dead_air", "dead_air_field_guide");
    /**
     * Longer lists are rejected whole rather than truncated, so a packet carrying 65 keys grants
     * nothing and changes no stored data.
     */
    private static final int MAX_SELECTION_PER_PACKET = 64;

    private NagGuideActions() {
    }

    public static void handleGuideSelection(
            ServerPlayer player,
            boolean firstJoinSubmit,
            List<String> selectedStackKeys) {
        // The catalog is used here only for its size in log lines; each key is looked up
        // separately through findCatalogStack.
        List<ItemStack> catalog = NagGuideDiscovery.discoverGuideStacks(player.server);
        NagDebug.log("Server received {} stack key(s) from {}", selectedStackKeys.size(), player.getGameProfile().getName());
        NagDebug.log("Server catalog size {}", catalog.size());

        if (selectedStackKeys.size() > MAX_SELECTION_PER_PACKET) {
            LOGGER.warn(
                    "[{}] Rejecting guide selection from {}: {} keys (max {})",
                    "not_another_guide_book",
                    player.getGameProfile().getName(),
                    selectedStackKeys.size(),
                    MAX_SELECTION_PER_PACKET);
            return;
        }

        LinkedHashSet<ItemStack> stacks = new LinkedHashSet<>();
        boolean wantDeadAir = false;
        // Tracks keys already handled, so a list like ["a", "a", ""] processes "a" once and skips
        // the empty entry.
        Set<String> seenKeys = new LinkedHashSet<>();

        for (String stackKey : selectedStackKeys) {
            if (stackKey == null || stackKey.isEmpty() || !seenKeys.add(stackKey)) {
                continue;
            }
            ItemStack fromCatalog = NagGuideDiscovery.findCatalogStack(player.server, stackKey);
            if (fromCatalog.isEmpty()) {
                LOGGER.warn(
                        "[{}] Ignoring unknown guide key {} (catalog size {})",
                        "not_another_guide_book",
                        stackKey,
                        catalog.size());
                continue;
            }
            // The catalog entry may be swapped for a different grant stack, and its count is
            // forced to 1 so each chosen guide yields a single copy.
            ItemStack normalized = NagGuideDiscovery.resolveGrantStack(fromCatalog, player.server);
            normalized.setCount(1);
            ResourceLocation stackId = BuiltInRegistries.ITEM.getKey(normalized.getItem());
            if (DEAD_AIR_GUIDE.equals(stackId)) {
                // A Dead Air guide declined at first join stays declined: neither recorded nor given.
                if (NagPlayerData.isDeadAirFieldGuideResolved(player) && !NagPlayerData.tookDeadAirFieldGuide(player)) {
                    continue;
                }
                // Records that the player chose the Dead Air guide; this feeds both the one-time
                // resolution below and the grant condition inside the loop.
                wantDeadAir = true;
            }
            stacks.add(normalized);
            NagDebug.log("Queued grant for key {}: {}", stackKey, NagDebug.describeStack(normalized));
        }
        NagDebug.logStacks("Resolved stacks to grant", new ArrayList<>(stacks));

        // Both the stack key and the plain item id are stored, each only if isAllowedKeyForStorage
        // accepts it, so later allow-list matching can hit either form.
        Set<String> allowedKeys = new LinkedHashSet<>();
        for (ItemStack stack : stacks) {
            String key = NagGuideDiscovery.stackKey(stack);
            if (NagGuideEquivalence.isAllowedKeyForStorage(key)) {
                allowedKeys.add(key);
            }
            ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
            if (itemId != null && NagGuideEquivalence.isAllowedKeyForStorage(itemId.toString())) {
                allowedKeys.add(itemId.toString());
            }
        }
        // A first-join submit replaces the whole allowed set, so an empty selection clears it.
        // Later submits only add keys and skip the call when nothing qualifies.
        if (firstJoinSubmit) {
            NagPlayerData.replaceAllowedGuideKeys(player, allowedKeys);
            NagPlayerData.setFirstJoinDone(player);
        } else if (!allowedKeys.isEmpty()) {
            NagPlayerData.addAllowedGuideKeys(player, allowedKeys);
        }
        NagDebug.log("Allowed guide keys now: {}", NagPlayerData.getAllowedGuideKeys(player));
        boolean grantDeadAirFieldGuide = wantDeadAir;
        // The Dead Air choice is written only on a first-join submit, only while the mod is
        // loaded, and only if no earlier choice exists.
        if (firstJoinSubmit && EscMods.isLoaded("dead_air") && !NagPlayerData.isDeadAirFieldGuideResolved(player)) {
            NagPlayerData.resolveDeadAirFieldGuide(player, grantDeadAirFieldGuide);
        }

        // A one-element array lets the lambda below increment the count.
        final int[] granted = {0};
        NagGuideGatekeeper.runWithGrant(player, () -> {
            for (ItemStack stack : stacks) {
                ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
                // The Dead Air guide is given only once its choice is resolved and was accepted. A
                // later submission therefore cannot hand it out unless a first-join choice already
                // resolved it.
                if (id != null && DEAD_AIR_GUIDE.equals(id)) {
                    if (EscMods.isLoaded("dead_air")
                            && NagPlayerData.isDeadAirFieldGuideResolved(player)
                            && grantDeadAirFieldGuide
                            && !playerHasStack(player, stack)) {
                        giveStack(player, stack);
                        granted[0]++;
                    }
                    continue;
                }
                if (giveStackIfMissing(player, stack)) {
                    granted[0]++;
                }
            }
        });
        NagDebug.log("Granted {} guide stack(s) to {}", granted[0], player.getGameProfile().getName());

        // scheduleStartupEnforcement returns early once first join is recorded, so after a
        // first-join submit this queues nothing.
        NagGuideGatekeeper.schedulePostSelectionEnforcement(player);
        NagAutoGuideAdvancements.gate(player);
        // Runs in a later server task, after the grant has ended. The false argument strips
        // disallowed guides even when first join is already done.
        player.server.execute(() -> {
            NagGuideGatekeeper.stripStartupGuides(player, false);
            NagGuideGatekeeper.purgeNearbyStartupGuides(player);
        });
        sendStateTo(player);
    }

    private static boolean playerHasStack(ServerPlayer player, ItemStack target) {
        return NagGuideEquivalence.playerHasGuide(player, target);
    }

    /**
     * Returns true only when a stack was actually given, which drives the granted count.
     */
    private static boolean giveStackIfMissing(ServerPlayer player, ItemStack stack) {
        if (playerHasStack(player, stack)) {
            NagDebug.log("Already has {}, skip", NagDebug.describeStack(stack));
            return false;
        }
        giveStack(player, stack);
        return true;
    }

    /**
     * Gives a one-count copy, so the caller's stack is not changed. The copy's key is added to the
     * allowed set before insertion so mayPossess accepts it, and it is dropped into the world when
     * the inventory has no room.
     */
    private static void giveStack(ServerPlayer player, ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        ItemStack give = stack.copy();
        give.setCount(1);
        NagPlayerData.addAllowedGuideKeys(player, Set.of(NagGuideDiscovery.stackKey(give)));
        NagDebug.log("Giving {} to {}", NagDebug.describeStack(give), player.getGameProfile().getName());
        if (!player.getInventory().add(give)) {
            player.drop(give, false);
        }
    }

    /**
     * Sends the first-join, Dead Air resolved and Dead Air taken flags in that order.
     */
    public static void sendStateTo(ServerPlayer player) {
        NagNetwork.sendToPlayer(
                player,
                new NagNetwork.S2CNagStatePacket(
                        NagPlayerData.isFirstJoinDone(player),
                        NagPlayerData.isDeadAirFieldGuideResolved(player),
                        NagPlayerData.tookDeadAirFieldGuide(player)));
    }
}
