package uk.co.pririlix.notanotherguide.mixin;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import uk.co.pririlix.dead_air.events.ModEvents;
import uk.co.pririlix.notanotherguide.integration.NagDeadAirGrantGate;

/**
 * Wraps Dead Air's {@code ModEvents.onPlayerLoggedIn} grant call and skips the
 * login-time field guide grant when {@link NagDeadAirGrantGate} says it should
 * be suppressed.
 */
@Mixin(value = ModEvents.class, remap = false)
public class ModEventsLoginMixin {

    /**
     * Every call from onPlayerLoggedIn to grantFieldGuideIfFirstJoin is routed here instead, so
     * the original runs only through the invoker below.
     */
    @Redirect(
            method = "onPlayerLoggedIn",
            remap = false,
            at = @At(value = "INVOKE", remap = false,
                    target = "Luk/co/pririlix/dead_air/events/ModEvents;grantFieldGuideIfFirstJoin(Lnet/minecraft/server/level/ServerPlayer;)V"))
    private static void nag$grantFieldGuideIfFirstJoin(ServerPlayer player) {
        // When suppressed, nothing else is called, so this login hook grants no guide.
        if (NagDeadAirGrantGate.shouldSuppressGrant(player)) {
            return;
        }
        // Invoke the original grant via the @Invoker accessor.
        ModEventsInvoker.grantFieldGuideIfFirstJoin(player);
    }
}
