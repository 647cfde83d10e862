/*
 * Hooks NeoForge player events on the server to keep guide ownership enforced. The login handlers
 * at HIGHEST priority pre-empt the Dead Air grant flag and strip disallowed guides early. The
 * default-priority handler rebuilds the index, schedules repeated enforcement and opens the
 * first-join screen. The LOWEST handler removes any Dead Air field guide still held while that
 * choice is unresolved. Advancement gating runs on login, every tenth player tick and after each
 * advancement is earned.
 */
package uk.co.pririlix.notanotherguide.server;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import uk.co.pririlix.extraspecial.esc.mod.EscMods;
import uk.co.pririlix.notanotherguide.Config;
import uk.co.pririlix.notanotherguide.guides.NagPackGuideIndex;
import uk.co.pririlix.notanotherguide.integration.NagDeadAirGrantGate;
import uk.co.pririlix.notanotherguide.network.NagNetwork;
import uk.co.pririlix.notanotherguide.storage.NagPlayerData;

@EventBusSubscriber(modid = "not_another_guide_book")
public class NagServerEvents {
    /** Marks the Dead Air field guide as already granted so Dead Air skips its own login grant. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerLoggedInPreemptDeadAirGrant(PlayerEvent.PlayerLoggedInEvent event) {
        // Each handler works only with server players, and the client-side check is a second guard
        // against running on a client level.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (player.level().isClientSide()) {
            return;
        }
        // The flag is written only when NagDeadAirGrantGate says to suppress the grant; otherwise
        // the player's persistent data is left untouched.
        if (!NagDeadAirGrantGate.shouldSuppressGrant(player)) {
            return;
        }
        player.getPersistentData().putBoolean("dead_air.field_guide_granted", true);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerLoggedInStripPrematureDeadAirGuide(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (player.level().isClientSide()) {
            return;
        }
        if (!EscMods.isLoaded("dead_air")) {
            return;
        }
        // Once the Dead Air choice is resolved, a held field guide is left in place.
        if (NagPlayerData.isDeadAirFieldGuideResolved(player)) {
            return;
        }
        // Strips now and again when the server runs queued tasks, so a copy that arrives after
        // this handler in the same login is also caught.
        stripDeadAirGuideFromInventory(player);
        player.server.execute(() -> stripDeadAirGuideFromInventory(player));
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerLoggedInEnforceGuidesFirst(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (player.level().isClientSide()) {
            return;
        }
        // The index is rebuilt before stripping so isManagedGuide sees the current pack guides;
        // onPlayerLoggedIn rebuilds it again.
        NagPackGuideIndex.rebuildServer(player.server);
        NagGuideGatekeeper.stripStartupGuides(player, true);
        NagAutoGuideAdvancements.gate(player);
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (player.level().isClientSide()) {
            return;
        }

        NagPackGuideIndex.rebuildServer(player.server);
        NagAutoGuideAdvancements.gate(player);
        NagGuideGatekeeper.scheduleLoginEnforcement(player);
        // The extra queued strip only applies while first join is pending; the check runs now, and
        // stripStartupGuides checks the flag again when the task runs.
        if (!NagPlayerData.isFirstJoinDone(player)) {
            player.server.execute(() -> NagGuideGatekeeper.stripStartupGuides(player, true));
        }

        // The config flag and first-join state are read when the queued task runs, not at login,
        // so a selection completed before then suppresses the screen.
        player.server.execute(() -> {
            if (!Config.showFirstJoinScreen) {
                return;
            }
            if (NagPlayerData.isFirstJoinDone(player)) {
                return;
            }
            NagNetwork.sendToPlayer(
                    player,
                    new NagNetwork.S2COpenNagUiPacket(
                            true,
                            NagPlayerData.isDeadAirFieldGuideResolved(player),
                            NagPlayerData.tookDeadAirFieldGuide(player)));
        });
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (player.level().isClientSide()) {
            return;
        }
        // Gating runs on every tenth tick of the player's own counter (0, 10, 20, and so on)
        // instead of on every tick.
        if (player.tickCount % 10 != 0) {
            return;
        }
        NagAutoGuideAdvancements.gate(player);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onAdvancementEarned(AdvancementEvent.AdvancementEarnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (player.level().isClientSide()) {
            return;
        }
        NagAutoGuideAdvancements.gate(player);
    }

    /**
     * Returns without touching the inventory when the Dead Air item is not registered. Otherwise
     * it clears every slot holding that item, whatever the allow list says.
     */
    private static void stripDeadAirGuideFromInventory(ServerPlayer player) {
        Item guide = BuiltInRegistries.ITEM.getOptional(ResourceLocation.fromNamespaceAndPath("dead_air", "dead_air_field_guide"))
                .orElse(null);
        if (guide == null) {
            return;
        }
        boolean removed = false;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack st = player.getInventory().getItem(i);
            if (st.is(guide)) {
                player.getInventory().setItem(i, ItemStack.EMPTY);
                removed = true;
            }
        }
        if (removed) {
            player.getInventory().setChanged();
            player.containerMenu.broadcastChanges();
        }
    }
}
