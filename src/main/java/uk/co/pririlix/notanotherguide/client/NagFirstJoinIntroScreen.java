/*
 * First-join intro screen: a panel with title, wrapped body text and a grey hint, plus one button
 * that moves on to the guide carousel. Server state arrives through applyNagState; once
 * firstJoinDone is true the screen closes itself, and only then does Escape work. buildLayout
 * computes the text area and button that render later draws into.
 */
package uk.co.pririlix.notanotherguide.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import uk.co.pririlix.extraspecial.esc.ui.EscAnchor;
import uk.co.pririlix.extraspecial.esc.ui.EscInsets;
import uk.co.pririlix.extraspecial.esc.ui.EscLayoutSpec;
import uk.co.pririlix.extraspecial.esc.ui.EscPanel;
import uk.co.pririlix.extraspecial.esc.ui.EscRect;
import uk.co.pririlix.extraspecial.esc.ui.EscScreen;
import uk.co.pririlix.extraspecial.esc.ui.EscText;

public class NagFirstJoinIntroScreen extends EscScreen implements NagStateAware {

    private static final int TEXT_PAD = 12;

    /**
     * Starts false, so Escape cannot close the screen until the server reports first join as done.
     */
    private boolean firstJoinDone;
    private EscRect textArea;

    public NagFirstJoinIntroScreen() {
        super(Component.translatable("screen.not_another_guide_book.intro.title"));
    }

    @Override
    public void applyNagState(final boolean firstJoinDone, final boolean deadAirResolved, final boolean deadAirTook) {
        this.firstJoinDone = firstJoinDone;
        // Closes only while attached to a client; a false flag leaves the screen open.
        if (firstJoinDone && minecraft != null) {
            minecraft.setScreen(null);
        }
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return firstJoinDone;
    }

    @Override
    protected void buildLayout() {
        EscRect content = contentRect();
        EscRect foot = EscPanel.footer(content, style);
        textArea = EscPanel.bodyBelowTitle(content, style).inset(EscInsets.of(TEXT_PAD, 0, TEXT_PAD, 4));

        // Button width is content width minus 40, held between 120 and 220: 300 gives 220, 200
        // gives 160, 140 gives 120.
        int btnW = Math.min(220, Math.max(120, content.width() - 40));
        int btnH = style.defaultButtonHeight();
        // Half the difference between button and footer heights; a 20-pixel button in a 30-pixel
        // footer gives -5.
        int footPad = (btnH - foot.height()) / 2;
        addAnchoredButton(Component.translatable("screen.not_another_guide_book.intro.select_button"), foot,
                EscLayoutSpec.of(EscAnchor.BOTTOM_CENTER, 0, footPad, btnW, btnH), b -> {
                    if (minecraft != null) {
                        // Passes true as the fourth flag, where NagClientUi and NagClientNetwork
                        // pass false in that position.
                        minecraft.setScreen(new NagGuideCarouselScreen(false, false, false, true));
                    }
                });
    }

    @Override
    public void render(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);

        EscRect content = contentRect();
        EscPanel.renderPanel(graphics, content, style);

        // textArea is null until buildLayout runs and can be zero-sized on a tiny window, so text
        // is skipped then.
        if (textArea != null && textArea.width() > 0 && textArea.height() > 0) {
            // One text line plus a 6-pixel gap.
            int titleH = font.lineHeight + 6;
            EscRect titleArea = new EscRect(textArea.x(), textArea.y(), textArea.width(), titleH);
            EscText.drawComponent(graphics, font, Component.translatable("screen.not_another_guide_book.intro.title"),
                    titleArea.x(), titleArea.y(), style.textColorTitle(), false);

            int hintH = font.lineHeight + 2;
            // Body height takes the title, a hint line and 8 spare pixels out of the text area,
            // floored at 0: with lineHeight 9 and a 100-pixel area, title 15 plus body 68 plus
            // hint 11 leaves 6 pixels.
            EscRect bodyArea = new EscRect(textArea.x(), titleArea.bottom(), textArea.width(),
                    Math.max(0, textArea.height() - titleH - font.lineHeight - 8));
            EscText.drawWrappedComponentInRect(graphics, font,
                    EscText.styled(Component.translatable("screen.not_another_guide_book.intro.body")),
                    bodyArea, style.textColorBody());

            EscRect hintArea = new EscRect(textArea.x(), textArea.bottom() - hintH, textArea.width(), hintH);
            EscText.drawWrappedComponentInRect(graphics, font,
                    EscText.styled(Component.translatable("screen.not_another_guide_book.intro.skip_hint")),
                    hintArea, 0xA0A0A0);
        }

        // Called last so whatever the base screen draws sits above the panel and text.
        super.render(graphics, mouseX, mouseY, partialTick);
    }
}
