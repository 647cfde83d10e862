/*
 * Adds an "open library" button to the vanilla pause and inventory screens each time one of them
 * finishes initialising. Both buttons call NagClientUi.openLibrary with the screen they sit on.
 */
package uk.co.pririlix.notanotherguide.client;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

import uk.co.pririlix.extraspecial.esc.ui.EscButtons;

@EventBusSubscriber(modid = "not_another_guide_book", value = Dist.CLIENT)
public final class NagScreenHooks {
    private NagScreenHooks() {}

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();
        if (screen instanceof PauseScreen) {
            int w = 204;
            int x = screen.width / 2 - w / 2;
            // Sits below the pause menu's buttons but never closer than 32 px to the bottom; a 240
            // px tall screen gives min(204, 208) = 204.
            int y = Math.min(screen.height / 4 + 144, screen.height - 32);
            Button b = Button.builder(
                    Component.translatable("screen.not_another_guide_book.pause.open_library"),
                    btn -> NagClientUi.openLibrary(screen))
                    .bounds(x, y, w, 20)
                    .build();
            event.addListener(b);
            // A screen matched as the pause screen gets no inventory button.
            return;
        }
        if (screen instanceof InventoryScreen inv) {
            int guiLeft = inv.getGuiLeft();
            int guiTop = inv.getGuiTop();
            int panelRight = guiLeft + inv.getXSize();
            int btnW = 70;
            int btnH = 20;
            // Placed 4 px to the right of the inventory panel, but pulled back so it stays 4 px
            // inside the screen's right edge on narrow windows.
            int x = Math.min(panelRight + 4, screen.width - btnW - 4);
            int y = guiTop + 4;
            Button b = EscButtons.button(
                    Component.translatable("screen.not_another_guide_book.inventory.open_library"),
                    x, y, btnW, btnH,
                    btn -> NagClientUi.openLibrary(screen));
            event.addListener(b);
        }
    }
}
