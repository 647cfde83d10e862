/*
 * Decides which managed guide items a player may hold and removes the ones they may not, both from
 * inventory slots and from item entities near the player. mayPossess holds the rule: base Akashic
 * tomes are always allowed and unmanaged items are allowed. Morphed and managed guides are allowed
 * only after first join, and only when they match the stored allow list. GRANTING is a concurrent
 * set of player UUIDs shared across calls; runWithGrant adds the player for the length of a grant
 * so the strip methods return early. While first join is pending, scheduleStartupEnforcement
 * queues repeated strip passes at fixed tick offsets.
 */
package uk.co.pririlix.notanotherguide.server;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import uk.co.pririlix.notanotherguide.Config;
import uk.co.pririlix.notanotherguide.NagDebug;
import uk.co.pririlix.notanotherguide.guides.NagGuideDiscovery;
import uk.co.pririlix.notanotherguide.guides.NagPackGuideIndex;
import uk.co.pririlix.notanotherguide.integration.NagAkashicIntegration;
import uk.co.pririlix.notanotherguide.storage.NagPlayerData;

public final class NagGuideGatekeeper {
    /**
     * A concurrent key set, so add, remove and contains can be called from different threads
     * without extra locking.
     */
    private static final Set<UUID> GRANTING = ConcurrentHashMap.newKeySet();
    /**
     * Tick offsets from the moment of scheduling. Each offset gets its own strip pass, so guides
     * that appear at any point up to 1000 ticks later are still checked.
     */
    private static final long[] LOGIN_ENFORCE_DELAYS = {0, 1, 2, 5, 10, 20, 40, 60, 100, 200, 400, 600, 1000};

    private NagGuideGatekeeper() {
    }

    public static boolean isInternalGrant(ServerPlayer player) {
        return GRANTING.contains(player.getUUID());
    }

    /**
     * Base tomes are excluded before the pack index is consulted, so they are never managed even
     * if the index lists them.
     */
    public static boolean isManagedGuide(ServerPlayer player, ItemStack stack) {
        if (NagAkashicIntegration.isBaseTome(stack)) {
            return false;
        }
        return NagPackGuideIndex.ensureServer(player.server).isManagedGuide(stack);
    }

    /**
     * The checks run in order. Base tome is allowed outright; a morphed guide is judged against
     * the allow list whether or not the index manages it; only then are unmanaged items let
     * through.
     */
    public static boolean mayPossess(ServerPlayer player, ItemStack stack) {
        if (NagAkashicIntegration.isBaseTome(stack)) {
            return true;
        }
        if (NagAkashicIntegration.isMorphedGuide(stack)) {
            if (!NagPlayerData.isFirstJoinDone(player)) {
                return false;
            }
            return NagGuideDiscovery.matchesAllowList(
                    NagPlayerData.getAllowedGuideKeys(player),
                    stack,
                    player.server);
        }
        if (!isManagedGuide(player, stack)) {
            return true;
        }
        if (!NagPlayerData.isFirstJoinDone(player)) {
            return false;
        }
        return NagGuideDiscovery.matchesAllowList(
                NagPlayerData.getAllowedGuideKeys(player),
                stack,
                player.server);
    }

    /**
     * The finally block removes the UUID even if the action throws, so a failed grant does not
     * leave enforcement switched off for that player.
     */
    public static void runWithGrant(ServerPlayer player, Runnable action) {
        GRANTING.add(player.getUUID());
        try {
            action.run();
        } finally {
            GRANTING.remove(player.getUUID());
        }
    }

    public static void schedulePostSelectionEnforcement(ServerPlayer player) {
        scheduleStartupEnforcement(player);
    }

    public static void scheduleLoginEnforcement(ServerPlayer player) {
        if (NagPlayerData.isFirstJoinDone(player)) {
            return;
        }
        scheduleStartupEnforcement(player);
    }

    /**
     * Nothing is queued when enforcement is off or first join is already recorded.
     */
    private static void scheduleStartupEnforcement(ServerPlayer player) {
        if (!Config.isEnforceGuideOwnership() || NagPlayerData.isFirstJoinDone(player)) {
            return;
        }
        // Each task runs at baseTick plus its delay, so scheduling at tick 5000 yields passes at
        // 5000, 5001, 5002, 5005 and so on up to 6000.
        int baseTick = player.server.getTickCount();
        for (long delay : LOGIN_ENFORCE_DELAYS) {
            int runAt = baseTick + (int) delay;
            player.server.tell(new TickTask(runAt, () -> {
                // The captured player may have died or logged out by the time the task runs, so
                // dead or unlisted players are skipped. Passing true stops each pass from
                // stripping once first join is done.
                if (!player.isAlive()) {
                    return;
                }
                if (player.server.getPlayerList().getPlayer(player.getUUID()) == null) {
                    return;
                }
                stripStartupGuides(player, true);
            }));
        }
    }

    /**
     * Returns the number of slots cleared. It does nothing during an internal grant or for
     * spectators, and when onlyWhileFirstJoinPending is set it only acts before first join
     * completes.
     */
    public static int stripStartupGuides(ServerPlayer player, boolean onlyWhileFirstJoinPending) {
        if (!Config.isEnforceGuideOwnership() || GRANTING.contains(player.getUUID())) {
            return 0;
        }
        if (player.isSpectator()) {
            return 0;
        }
        if (onlyWhileFirstJoinPending && NagPlayerData.isFirstJoinDone(player)) {
            return 0;
        }

        int removed = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.isEmpty() || !isManagedGuide(player, stack)) {
                continue;
            }
            if (!mayPossess(player, stack)) {
                NagDebug.log("Stripped startup guide from {} slot {}: {}",
                        player.getGameProfile().getName(),
                        i,
                        NagDebug.describeStack(stack));
                player.getInventory().setItem(i, ItemStack.EMPTY);
                removed++;
            }
        }
        // Marks the inventory changed and broadcasts the open menu only when something was
        // removed, so the client sees the cleared slots.
        if (removed > 0) {
            player.getInventory().setChanged();
            player.containerMenu.broadcastChanges();
        }
        // Runs even when no slot was cleared; the purge itself stops once first join is done.
        purgeNearbyStartupGuides(player);
        return removed;
    }

    /**
     * Equivalent to a startup strip limited to the pending first-join period.
     */
    @Deprecated
    public static int enforceInventory(ServerPlayer player) {
        return stripStartupGuides(player, true);
    }

    /**
     * Removes inventory copies of the given Patchouli book that the player is not allowed to keep.
     * Does nothing while an internal grant is running for the player.
     */
    public static int stripAutoGrantGuide(ServerPlayer player, String patchouliBookId) {
        if (!Config.isEnforceGuideOwnership() || GRANTING.contains(player.getUUID()) || player.isSpectator()) {
            return 0;
        }
        // The probe set holds the raw book id, its Patchouli stack key and their expansions. A
        // slot matching any of these counts as a copy of the book. Unlike stripStartupGuides, this
        // has no first-join condition and leaves nearby item entities alone.
        Set<String> probeKeys = new LinkedHashSet<>();
        probeKeys.add(patchouliBookId);
        probeKeys.add(NagGuideDiscovery.patchouliStackKey(patchouliBookId));
        probeKeys.addAll(NagGuideDiscovery.expandAllowKeys(probeKeys, player.server));

        int removed = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.isEmpty()) {
                continue;
            }
            if (!NagGuideDiscovery.matchesAllowList(probeKeys, stack, player.server)) {
                continue;
            }
            if (!mayPossess(player, stack)) {
                NagDebug.log("Stripped auto-grant guide {} from {} slot {}",
                        patchouliBookId,
                        player.getGameProfile().getName(),
                        i);
                player.getInventory().setItem(i, ItemStack.EMPTY);
                removed++;
            }
        }
        if (removed > 0) {
            player.getInventory().setChanged();
            player.containerMenu.broadcastChanges();
        }
        return removed;
    }

    public static void purgeNearbyStartupGuides(ServerPlayer player) {
        if (!Config.isEnforceGuideOwnership() || NagPlayerData.isFirstJoinDone(player)) {
            return;
        }
        // Searches 8 blocks out from each face of the player's bounding box and discards any
        // dropped managed guide the player may not hold.
        AABB area = player.getBoundingBox().inflate(8.0D);
        for (ItemEntity entity : player.serverLevel().getEntitiesOfClass(ItemEntity.class, area)) {
            ItemStack stack = entity.getItem();
            if (stack.isEmpty() || !isManagedGuide(player, stack)) {
                continue;
            }
            if (!mayPossess(player, stack)) {
                NagDebug.log("Discarded startup guide entity near {}: {}",
                        player.getGameProfile().getName(),
                        NagDebug.describeStack(stack));
                entity.discard();
            }
        }
    }
}
