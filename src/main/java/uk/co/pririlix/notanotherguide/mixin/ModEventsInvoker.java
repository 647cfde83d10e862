/*
 * Exposes Dead Air's field guide grant method through a Mixin invoker, so the login redirect can
 * still run the original grant when not suppressed.
 */
package uk.co.pririlix.notanotherguide.mixin;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

import uk.co.pririlix.dead_air.events.ModEvents;

@Mixin(value = ModEvents.class, remap = false)
public interface ModEventsInvoker {
    @Invoker(value = "grantFieldGuideIfFirstJoin", remap = false)
    static void grantFieldGuideIfFirstJoin(ServerPlayer player) {
        // Mixin replaces this body with a call to the target method, so reaching this line means
        // the invoker was not applied.
        throw new AssertionError();
    }
}
