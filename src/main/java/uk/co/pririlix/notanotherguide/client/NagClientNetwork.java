/*
 * Client-side handlers for two server packets: one picks which NAG screen to open, the other
 * forwards state flags to the open screen if it can accept them.
 */
package uk.co.pririlix.notanotherguide.client;

import net.minecraft.client.Minecraft;

import uk.co.pririlix.notanotherguide.network.NagNetwork;

public final class NagClientNetwork {

    private NagClientNetwork() {
    }

    public static void handleOpenUi(final NagNetwork.S2COpenNagUiPacket msg) {
        final Minecraft mc = Minecraft.getInstance();
        if (msg.firstJoinMode()) {
            mc.setScreen(new NagFirstJoinIntroScreen());
        } else {
            mc.setScreen(new NagGuideCarouselScreen(true, msg.deadAirResolved(), msg.deadAirTook(), false));
        }
    }

    public static void handleState(final NagNetwork.S2CNagStatePacket msg) {
        final Minecraft mc = Minecraft.getInstance();
        // Screens that do not implement NagStateAware, or no screen at all, silently drop the
        // update.
        if (mc.screen instanceof NagStateAware aware) {
            aware.applyNagState(msg.firstJoinDone(), msg.deadAirResolved(), msg.deadAirTook());
        }
    }
}
