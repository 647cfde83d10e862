/*
 * Client-only registration of a library key, bound to G by default and active only in-game, plus a
 * tick hook that turns its presses into library openings through NagClientUi.
 */
package uk.co.pririlix.notanotherguide.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

import uk.co.pririlix.notanotherguide.Not_another_guide_book;

@EventBusSubscriber(modid = Not_another_guide_book.MODID, value = Dist.CLIENT)
public class NagClientSetup {

    public static final KeyMapping OPEN_LIBRARY = new KeyMapping(
            "key.not_another_guide_book.open_library",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_G,
            "key.categories.not_another_guide_book"
    );

    @SubscribeEvent
    public static void onRegisterKeys(final RegisterKeyMappingsEvent event) {
        // The mapping has to be registered here to appear in the controls menu and to receive
        // clicks.
        event.register(OPEN_LIBRARY);
    }

    /** Opens the library once per press, with no screen to return to. */
    @SubscribeEvent
    public static void onClientTick(final ClientTickEvent.Post event) {
        // consumeClick lowers the pending click count by one each call, so the loop handles every
        // press queued since the last tick; each pass replaces the current screen, leaving the
        // last one open.
        while (OPEN_LIBRARY.consumeClick()) {
            NagClientUi.openLibrary(null);
        }
    }
}
