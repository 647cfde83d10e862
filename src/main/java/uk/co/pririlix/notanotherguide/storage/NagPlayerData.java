/*
 * Keeps per-player guide state in the player's persistent NBT compound: an allowlist of guide keys
 * stored as a string list, a first-join flag and the Dead Air field guide choice flags. Reads
 * rebuild a set from the stored list, while every allowlist write expands the keys through
 * NagGuideDiscovery, keeps only those NagGuideEquivalence accepts and replaces the whole list.
 * resolveDeadAirFieldGuide records the player's choice and, when the guide is wanted and its item
 * is registered, allowlists the guide's key before handing it over inside
 * NagGuideGatekeeper.runWithGrant.
 */
package uk.co.pririlix.notanotherguide.storage;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import uk.co.pririlix.notanotherguide.guides.NagGuideDiscovery;
import uk.co.pririlix.notanotherguide.guides.NagGuideEquivalence;
import uk.co.pririlix.notanotherguide.server.NagGuideGatekeeper;

public final class NagPlayerData {
    public static final String NAG_ALLOWED_GUIDE_KEYS = "not_another_guide_book.allowed_guide_keys";
    public static final String NAG_FIRST_JOIN_DONE = "not_another_guide_book.first_join_done";
    public static final String NAG_DEAD_AIR_RESOLVED = "not_another_guide_book.dead_air_field_guide_resolved";
    public static final String NAG_DEAD_AIR_TOOK = "not_another_guide_book.dead_air_field_guide_took";
    public static final String DEAD_AIR_FIELD_GUIDE_GRANTED = "dead_air.field_guide_granted";

    private NagPlayerData() {}

    /**
     * Builds a new LinkedHashSet on each call, so callers may change it freely; it keeps the
     * stored order and collapses duplicate entries, and a missing or mistyped list reads as empty.
     */
    public static Set<String> getAllowedGuideKeys(ServerPlayer player) {
        Set<String> out = new LinkedHashSet<>();
        ListTag list = player.getPersistentData().getList(NAG_ALLOWED_GUIDE_KEYS, Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            out.add(list.getString(i));
        }
        return out;
    }

    /**
     * Passes the keys straight to the writer, so any previously stored keys are discarded.
     */
    public static void replaceAllowedGuideKeys(ServerPlayer player, Collection<String> guideKeys) {
        writeAllowedGuideKeys(player, guideKeys);
    }

    /**
     * Merges with the stored keys first, so existing keys are expanded and filtered again on every
     * add.
     */
    public static void addAllowedGuideKeys(ServerPlayer player, Collection<String> guideKeys) {
        Set<String> next = getAllowedGuideKeys(player);
        next.addAll(guideKeys);
        writeAllowedGuideKeys(player, next);
    }

    /** Expands the given keys and persists those that are allowed for storage. */
    private static void writeAllowedGuideKeys(ServerPlayer player, Collection<String> keys) {
        ListTag list = new ListTag();
        // Keys that fail the storage check are dropped without notice.
        for (String key : NagGuideDiscovery.expandAllowKeys(keys, player.server)) {
            if (NagGuideEquivalence.isAllowedKeyForStorage(key)) {
                list.add(StringTag.valueOf(key));
            }
        }
        player.getPersistentData().put(NAG_ALLOWED_GUIDE_KEYS, list);
    }

    public static boolean isFirstJoinDone(ServerPlayer player) {
        // An absent flag reads as false, so a new player counts as not yet joined.
        return player.getPersistentData().getBoolean(NAG_FIRST_JOIN_DONE);
    }

    public static void setFirstJoinDone(ServerPlayer player) {
        player.getPersistentData().putBoolean(NAG_FIRST_JOIN_DONE, true);
    }

    public static boolean isDeadAirFieldGuideResolved(ServerPlayer player) {
        return player.getPersistentData().getBoolean(NAG_DEAD_AIR_RESOLVED);
    }

    /** Resets Dead Air, first-join and allowlist state so the flow can be tested again (does not remove copies the player already took). */
    public static void clearDeadAirProgressForDebug(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        data.remove(NAG_DEAD_AIR_RESOLVED);
        data.remove(NAG_DEAD_AIR_TOOK);
        // Also clears the flag under the dead_air namespace, which resolveDeadAirFieldGuide sets.
        data.remove(DEAD_AIR_FIELD_GUIDE_GRANTED);
        data.remove(NAG_FIRST_JOIN_DONE);
        data.remove(NAG_ALLOWED_GUIDE_KEYS);
    }

    public static boolean tookDeadAirFieldGuide(ServerPlayer player) {
        return player.getPersistentData().getBoolean(NAG_DEAD_AIR_TOOK);
    }

    /**
     * All three flags are written before any item handling, and DEAD_AIR_FIELD_GUIDE_GRANTED
     * becomes true even when the player declines.
     */
    public static void resolveDeadAirFieldGuide(ServerPlayer player, boolean wantsGuide) {
        CompoundTag data = player.getPersistentData();
        data.putBoolean(NAG_DEAD_AIR_RESOLVED, true);
        data.putBoolean(NAG_DEAD_AIR_TOOK, wantsGuide);
        data.putBoolean(DEAD_AIR_FIELD_GUIDE_GRANTED, true);

        if (wantsGuide) {
            // If the dead_air item is not registered, nothing is allowlisted or given, but the
            // chat message below is still sent.
            Item item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.fromNamespaceAndPath("dead_air", "dead_air_field_guide")).orElse(null);
            if (item != null) {
                ItemStack guide = new ItemStack(item);
                // The guide's key is allowlisted before the stack is handed out.
                addAllowedGuideKeys(player, Set.of(NagGuideDiscovery.stackKey(guide)));
                NagGuideGatekeeper.runWithGrant(player, () -> {
                    // Inventory.add returns false when the stack cannot be stored, so the guide is
                    // dropped at the player instead of being lost.
                    if (!player.getInventory().add(guide)) {
                        player.drop(guide, false);
                    }
                });
            }

            player.sendSystemMessage(Component.literal("[Dead Air] ")
                    .withStyle(ChatFormatting.GOLD)
                    .append(Component.translatable("message.dead_air.field_guide_received").withStyle(ChatFormatting.WHITE)));
        }
    }
}
