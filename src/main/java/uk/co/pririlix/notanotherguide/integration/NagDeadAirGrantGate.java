/*
 * Decides whether a Dead Air field guide grant is held back for a player: only while the intercept
 * option is on, the dead_air mod is loaded, and the player's field guide choice is not yet
 * resolved.
 */
package uk.co.pririlix.notanotherguide.integration;

import net.minecraft.server.level.ServerPlayer;

import uk.co.pririlix.extraspecial.esc.mod.EscMods;
import uk.co.pririlix.notanotherguide.Config;
import uk.co.pririlix.notanotherguide.storage.NagPlayerData;

public final class NagDeadAirGrantGate {
    private NagDeadAirGrantGate() {}

    public static boolean shouldSuppressGrant(ServerPlayer player) {
        if (!Config.interceptDeadAirFieldGuide) {
            return false;
        }
        if (!EscMods.isLoaded("dead_air")) {
            return false;
        }
        return !NagPlayerData.isDeadAirFieldGuideResolved(player);
    }
}
