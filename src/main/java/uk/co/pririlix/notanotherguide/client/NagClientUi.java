/*
 * Single entry point for opening the guide carousel as a library, passing through the screen to
 * return to; the key handler passes null.
 */
package uk.co.pririlix.notanotherguide.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class NagClientUi {

    private NagClientUi() {
    }

    public static void openLibrary(final Screen returnTo) {
        final Minecraft mc = Minecraft.getInstance();
        mc.setScreen(new NagGuideCarouselScreen(true, false, false, false, returnTo));
    }
}
