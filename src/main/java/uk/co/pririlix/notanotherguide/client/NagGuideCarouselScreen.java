/*
 * Lets the player browse the guide item stacks found by NagGuideDiscovery one at a time, toggle
 * any of them into a selection, and send the chosen stack keys to the server on Confirm. init asks
 * the server for nag state once per instance when opened from the library, reloads the catalog,
 * then hands off to the base screen. buildLayout stores a Layout that mouseClicked and render
 * reuse, and render computes one itself if it is still missing. Selections are kept as catalog
 * indices, so every catalog reload drops indices past the new end. Esc, Back and Confirm lead to
 * different screens depending on whether the screen was opened from the library or the first-join
 * flow.
 */
package uk.co.pririlix.notanotherguide.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import uk.co.pririlix.extraspecial.esc.ui.EscAnchor;
import uk.co.pririlix.extraspecial.esc.ui.EscLayoutSpec;
import uk.co.pririlix.extraspecial.esc.ui.EscPanel;
import uk.co.pririlix.extraspecial.esc.ui.EscRect;
import uk.co.pririlix.extraspecial.esc.ui.EscScreen;
import uk.co.pririlix.extraspecial.esc.ui.EscText;
import uk.co.pririlix.notanotherguide.NagDebug;
import uk.co.pririlix.notanotherguide.guides.NagGuideDiscovery;
import uk.co.pririlix.notanotherguide.network.NagNetwork;

/**
 * Full-screen picker for adding guides to the player library.
 * <ul>
 *   <li>From pause (library): add more guides only; Back closes.</li>
 * </ul>
 * <p>
 * Geometry uses {@link EscLayoutSpec} / {@link EscPanel} presets;
 * one-off pixel math only for preview grids and carousel visuals.
 */
public class NagGuideCarouselScreen extends EscScreen implements NagStateAware {
    /**
     * Pixel size of one preview-grid slot; 9 columns give a 162 px wide grid.
     */
    private static final int SLOT = 18;
    /**
     * The 9x4 preview mirrors the player inventory, with the hotbar on the bottom row (see
     * playerInvSlotToPreviewIndex).
     */
    private static final int PREVIEW_COLS = 9;
    private static final int PREVIEW_ROWS = 4;
    private static final int ARROW_W = 30;
    private static final int ARROW_H = 40;
    /**
     * Side of the square, clickable area around the enlarged centre item; the border and tooltip
     * use the same square.
     */
    private static final int ITEM_HITBOX = 48;
    private static final int MAX_CAROUSEL_BAND = 120;
    /**
     * Width fractions for the left-arrow, centre-item and right-arrow columns of the carousel
     * band.
     */
    private static final float[] CAROUSEL_COLUMNS = {0.26f, 0.48f, 0.26f};

    private final boolean fromLibrary;
    /**
     * Passed through unchanged in the selection packet built by submit.
     */
    private final boolean firstJoinSubmitOnConfirm;
    /**
     * Shown after submit and on close from the library; the four-argument constructor leaves it
     * null, and setScreen(null) then closes the GUI.
     */
    private final Screen returnScreen;
    private boolean firstJoinDone;
    private boolean deadAirResolved;
    private boolean deadAirTook;

    private List<ItemStack> guides = List.of();
    private int index;
    /**
     * Insertion order is kept, so submit sends keys in the order they were picked, while
     * buildPreviewSlots lays them out in catalog order.
     */
    private final Set<Integer> selectedIndices = new LinkedHashSet<>();
    /**
     * init can run more than once on the same instance, and this flag limits the state request to
     * the first run.
     */
    private boolean librarySyncRequested;
    private Layout layout;

    public NagGuideCarouselScreen(boolean fromLibrary, boolean deadAirResolved, boolean deadAirTook,
            boolean firstJoinSubmitOnConfirm) {
        // Delegates with no return screen.
        this(fromLibrary, deadAirResolved, deadAirTook, firstJoinSubmitOnConfirm, null);
    }

    public NagGuideCarouselScreen(boolean fromLibrary, boolean deadAirResolved, boolean deadAirTook,
            boolean firstJoinSubmitOnConfirm, Screen returnScreen) {
        // Render picks the same translation key again when it draws the heading.
        super(Component.translatable(
                fromLibrary
                        ? "screen.not_another_guide_book.carousel.library_title"
                        : "screen.not_another_guide_book.carousel.title"));
        this.fromLibrary = fromLibrary;
        this.firstJoinDone = false;
        this.deadAirResolved = deadAirResolved;
        this.deadAirTook = deadAirTook;
        this.firstJoinSubmitOnConfirm = firstJoinSubmitOnConfirm;
        this.returnScreen = returnScreen;
    }

    /**
     * Only the library variant rebuilds its widgets; in the first-join flow the new flags only
     * change what shouldCloseOnEsc returns.
     */
    @Override
    public void applyNagState(boolean firstJoinDone, boolean deadAirResolved, boolean deadAirTook) {
        this.firstJoinDone = firstJoinDone;
        this.deadAirResolved = deadAirResolved;
        this.deadAirTook = deadAirTook;
        if (fromLibrary) {
            rebuildWidgets();
        }
    }

    /**
     * In the first-join flow Esc stays blocked until the server reports firstJoinDone.
     */
    @Override
    public boolean shouldCloseOnEsc() {
        if (fromLibrary) {
            return true;
        }
        return firstJoinDone;
    }

    /**
     * Goes back to the screen that opened the library when there is one; otherwise the base close
     * applies.
     */
    @Override
    public void onClose() {
        if (fromLibrary && returnScreen != null && minecraft != null) {
            minecraft.setScreen(returnScreen);
        } else {
            super.onClose();
        }
    }

    @Override
    protected void init() {
        // The answer arrives later through applyNagState.
        if (fromLibrary && !librarySyncRequested) {
            librarySyncRequested = true;
            NagNetwork.sendToServer(new NagNetwork.C2SRequestNagStatePacket());
        }
        // Reloading before the base init means the page index is already wrapped to the new
        // catalog size when the widgets are built.
        refreshGuideList();
        super.init();
    }

    @Override
    protected void buildLayout() {
        // Footer geometry comes from the same Layout that render uses, so the buttons and the
        // drawn panel line up.
        layout = computeLayout();
        EscRect foot = layout.foot;
        int gap = 8;
        int btnH = style.defaultButtonHeight();
        int backW = 120;
        int confirmW = 120;
        // Half the height difference between button and footer, applied as the vertical anchor
        // offset; a 20 px button in a 30 px footer gives -5.
        int btnOffsetY = (btnH - foot.height()) / 2;

        addAnchoredButton(
                Component.translatable("screen.not_another_guide_book.carousel.back"),
                foot,
                EscLayoutSpec.of(EscAnchor.BOTTOM_LEFT, gap, btnOffsetY, backW, btnH),
                b -> {
                    // From the library Back closes (see onClose); in the first-join flow it
                    // returns to the intro screen.
                    if (fromLibrary) {
                        onClose();
                    } else if (minecraft != null) {
                        minecraft.setScreen(new NagFirstJoinIntroScreen());
                    }
                });
        addAnchoredButton(
                Component.translatable("screen.not_another_guide_book.carousel.confirm"),
                foot,
                EscLayoutSpec.of(EscAnchor.BOTTOM_RIGHT, -gap, btnOffsetY, confirmW, btnH),
                b -> submit());

        EscRect[] carouselCols = layout.carouselBand.splitColumns(CAROUSEL_COLUMNS, 0);
        // Arrows are added only when the band splits into three columns.
        if (carouselCols.length >= 3) {
            addAnchoredButton(
                    Component.translatable("screen.not_another_guide_book.action.arrow_left"),
                    carouselCols[0],
                    EscLayoutSpec.of(EscAnchor.CENTER, 0, -12, ARROW_W, ARROW_H),
                    b -> step(-1));
            addAnchoredButton(
                    Component.translatable("screen.not_another_guide_book.action.arrow_right"),
                    carouselCols[2],
                    EscLayoutSpec.of(EscAnchor.CENTER, 0, -12, ARROW_W, ARROW_H),
                    b -> step(1));
        }
    }

    private Layout computeLayout() {
        EscRect content = contentRect();
        EscRect foot = EscPanel.footer(content, style);

        // Vertically centres a default-height button inside the footer.
        int buttonTop = foot.y() + (foot.height() - style.defaultButtonHeight()) / 2;
        int buttonBottom = buttonTop + style.defaultButtonHeight();

        int textWidth = content.width() - 24;
        int titleY = content.y() + 10;
        int hintY = titleY + 14;
        // Counts at least one hint line; the 11 px line pitch matches the spacing render uses.
        int hintLines = Math.max(1, font.split(
                Component.translatable("screen.not_another_guide_book.carousel.hint"),
                textWidth).size());
        // Example: content at y 20 gives a title at 30 and a hint at 44; two hint lines end the
        // text block at 44 + 22 + 14 = 80.
        int metaBottom = hintY + hintLines * 11 + 14;

        int gridHeight = PREVIEW_ROWS * SLOT;
        int previewBottom = buttonBottom;
        // The grid bottom sits level with the footer buttons' bottom edge, and its 4 rows of 18 px
        // take 72 px above that.
        int previewGridTop = previewBottom - gridHeight;

        // Example: a button bottom at 300 puts the grid top at 228 and the band bottom at 216, so
        // with a text block ending at 80 the band runs from max(94, 96) = 96, a full 120 px.
        int carouselBottom = previewGridTop - 12;
        // The band is at most MAX_CAROUSEL_BAND tall and never starts within 14 px of the hint
        // text; it shrinks instead.
        int carouselTop = Math.max(metaBottom + 14, carouselBottom - MAX_CAROUSEL_BAND);
        EscRect carouselBand = new EscRect(content.x(), carouselTop, content.width(), carouselBottom - carouselTop);
        EscRect[] carouselCols = carouselBand.splitColumns(CAROUSEL_COLUMNS, 0);
        // With fewer than two columns the whole band serves as the centre.
        EscRect carouselCenter = carouselCols.length >= 2 ? carouselCols[1] : carouselBand;

        return new Layout(content, foot, carouselBand, carouselCenter, previewGridTop, previewBottom);
    }

    private void refreshGuideList() {
        guides = NagGuideDiscovery.discoverGuideStacks();
        // Indices past the new end are dropped so selections never point outside the catalog.
        selectedIndices.removeIf(guideIndex -> guideIndex < 0 || guideIndex >= guides.size());
        NagDebug.log("Carousel catalog refreshed: {} guide(s)", guides.size());
        for (int i = 0; i < guides.size(); i++) {
            NagDebug.log("  catalog[{}] = {}", i, NagDebug.describeStack(guides.get(i)));
        }
        if (guides.isEmpty()) {
            index = 0;
        } else {
            // floorMod keeps the current page in range after the catalog shrinks; index 5 with 3
            // guides becomes 2.
            index = Math.floorMod(index, guides.size());
        }
    }

    /**
     * Moves by delta and wraps both ways; stepping -1 from 0 with 4 guides lands on 3, and an
     * empty catalog leaves the index alone.
     */
    private void step(int delta) {
        if (guides.isEmpty()) {
            return;
        }
        index = Math.floorMod(index + delta, guides.size());
    }

    private void submit() {
        List<String> stackKeys = new ArrayList<>();
        for (int idx : selectedIndices) {
            // Out-of-range indices are skipped instead of failing.
            if (idx >= 0 && idx < guides.size()) {
                ItemStack stack = guides.get(idx);
                stackKeys.add(NagGuideDiscovery.stackKey(stack));
                NagDebug.log("  selected catalog[{}] = {}", idx, NagDebug.describeStack(stack));
            }
        }
        NagDebug.log("Client confirm: {} stack key(s)", stackKeys.size());
        // Sent even when nothing is selected, with an empty key list.
        NagNetwork.sendToServer(new NagNetwork.C2SGuideSelectionPacket(firstJoinSubmitOnConfirm, stackKeys));
        if (minecraft != null) {
            minecraft.setScreen(returnScreen);
        }
    }

    private ItemStack currentStack() {
        // Returns the empty stack instead of throwing when the catalog is empty or the index is
        // out of range, so the render paths can call it freely.
        if (guides.isEmpty() || index < 0 || index >= guides.size()) {
            return ItemStack.EMPTY;
        }
        return guides.get(index);
    }

    /**
     * Flips the selection state of the page now shown; an empty catalog does nothing.
     */
    private void toggleCurrent() {
        if (guides.isEmpty()) {
            return;
        }
        int idx = index;
        if (selectedIndices.contains(idx)) {
            selectedIndices.remove(idx);
            NagDebug.log("Deselected index {} ({})", idx, NagDebug.describeStack(guides.get(idx)));
        } else {
            selectedIndices.add(idx);
            NagDebug.log("Selected index {} ({})", idx, NagDebug.describeStack(guides.get(idx)));
        }
    }

    private static int centerX(EscRect rect) {
        return rect.x() + rect.width() / 2;
    }

    /**
     * Centres the square in the centre column and lifts it 12 px, matching the arrow offset.
     */
    private static EscRect itemHitbox(EscRect carouselCenter) {
        int cx = carouselCenter.x() + carouselCenter.width() / 2;
        int cy = carouselCenter.y() + carouselCenter.height() / 2 - 12;
        int half = ITEM_HITBOX / 2;
        return new EscRect(cx - half, cy - half, ITEM_HITBOX, ITEM_HITBOX);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A left click on the centre item toggles it and consumes the click; other clicks go to
        // the widgets.
        if (button == 0 && layout != null && itemHitbox(layout.carouselCenter).contains(mouseX, mouseY)) {
            toggleCurrent();
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        // Covers a render before buildLayout has stored a Layout.
        if (layout == null) {
            layout = computeLayout();
        }

        EscRect content = layout.content;
        EscPanel.renderPanel(graphics, content, style);

        int titleY = content.y() + 10;
        Component title = Component.translatable(
                fromLibrary
                        ? "screen.not_another_guide_book.carousel.library_title"
                        : "screen.not_another_guide_book.carousel.title");
        EscText.drawComponent(graphics, font, title, content.x() + 12, titleY, style.textColorTitle(), false);

        int hintY = titleY + 14;
        int textLeft = content.x() + 12;
        int textWidth = content.width() - 24;
        List<FormattedCharSequence> hintLines = font.split(
                EscText.styled(Component.translatable("screen.not_another_guide_book.carousel.hint")),
                textWidth);
        for (int i = 0; i < hintLines.size(); i++) {
            graphics.drawString(font, hintLines.get(i), textLeft, hintY + i * 11, style.textColorBody(), false);
        }

        // The count line below the page line sits at infoY + 14.
        int infoY = hintY + hintLines.size() * 11 + 2;
        if (guides.isEmpty()) {
            EscText.drawComponent(graphics, font,
                    Component.translatable("screen.not_another_guide_book.carousel.empty"),
                    textLeft, infoY, 0xFF5555, false);
        } else {
            EscText.drawComponent(graphics, font,
                    Component.translatable(
                            "screen.not_another_guide_book.carousel.page", index + 1, guides.size()),
                    textLeft, infoY, 0xA0A0A0, false);

            EscRect hitbox = itemHitbox(layout.carouselCenter);
            int cx = hitbox.x() + hitbox.width() / 2;
            int cy = hitbox.y() + hitbox.height() / 2;

            ItemStack stack = currentStack();
            PoseStack pose = graphics.pose();
            pose.pushPose();
            // Moves to the hitbox centre at z 100, scales by 2.25, then shifts back 8 units so the
            // 16 px icon (36 px scaled) is centred inside the 48 px hitbox.
            pose.translate(cx, cy, 100f);
            float scale = 2.25f;
            pose.scale(scale, scale, 1f);
            pose.translate(-8f, -8f, 0f);
            graphics.renderItem(stack, 0, 0);
            graphics.renderItemDecorations(font, stack, 0, 0);
            pose.popPose();

            // A thick green border marks a selected page and a faint 1 px border an unselected
            // one.
            if (selectedIndices.contains(index)) {
                EscPanel.border(graphics, hitbox, 0xFF55FF55, 2);
            } else {
                EscPanel.border(graphics, hitbox, 0x66FFFFFF, 1);
            }
        }

        int previewTop = layout.previewGridTop;
        ItemStack current = currentStack();
        if (!current.isEmpty()) {
            EscRect hitbox = itemHitbox(layout.carouselCenter);
            // The item name goes 20 px below the hitbox but is clamped to 14 px above the preview
            // grid when space is short.
            int nameY = hitbox.bottom() + 20;
            int maxY = previewTop - 14;
            EscText.drawCentered(graphics, font, current.getHoverName(), centerX(layout.carouselCenter),
                    Math.min(nameY, maxY), style.textColorTitle());
        }

        int gridW = PREVIEW_COLS * SLOT;
        // Centres the 162 px grid horizontally in the panel.
        int invX = content.x() + (content.width() - gridW) / 2;
        ItemStack[] previewSlots = buildPreviewSlots();

        for (int row = 0; row < PREVIEW_ROWS; row++) {
            for (int col = 0; col < PREVIEW_COLS; col++) {
                int si = row * PREVIEW_COLS + col;
                int sx = invX + col * SLOT;
                int sy = previewTop + row * SLOT;
                EscPanel.fill(graphics, new EscRect(sx, sy, SLOT, SLOT), 0x66000000);
                EscPanel.border(graphics, new EscRect(sx, sy, SLOT, SLOT), 0xFF8B8B8B, 1);
                ItemStack slotStack = previewSlots[si];
                if (!slotStack.isEmpty()) {
                    // The 1 px offset keeps the 16 px icon inside the slot's border.
                    graphics.renderItem(slotStack, sx + 1, sy + 1);
                    graphics.renderItemDecorations(font, slotStack, sx + 1, sy + 1);
                }
            }
        }

        int countY = infoY + 14;
        EscText.drawComponent(graphics, font,
                Component.translatable(
                        "screen.not_another_guide_book.carousel.selected_count", selectedIndices.size()),
                content.x() + 12, countY, 0xA0FFA0, false);

        // Drawn after the custom content so the buttons appear on top, and before the tooltip so
        // the tooltip covers them.
        super.render(graphics, mouseX, mouseY, partialTick);

        EscRect tooltipHitbox = itemHitbox(layout.carouselCenter);
        if (!current.isEmpty() && tooltipHitbox.contains(mouseX, mouseY) && minecraft != null && minecraft.player != null) {
            graphics.renderTooltip(font,
                    current.getTooltipLines(Item.TooltipContext.of(minecraft.level), minecraft.player,
                            TooltipFlag.Default.NORMAL),
                    current.getTooltipImage(), mouseX, mouseY);
        }
        RenderSystem.enableDepthTest();
    }

    /**
     * Copies each selected stack at count 1, so no stack count is drawn in the preview, and fills
     * at most 36 slots in catalog order.
     */
    private ItemStack[] buildPreviewSlots() {
        ItemStack[] slots = new ItemStack[PREVIEW_COLS * PREVIEW_ROWS];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = ItemStack.EMPTY;
        }
        List<ItemStack> ordered = new ArrayList<>();
        for (int i = 0; i < guides.size(); i++) {
            if (selectedIndices.contains(i)) {
                ItemStack template = guides.get(i).copy();
                template.setCount(1);
                ordered.add(template);
            }
        }
        for (int i = 0; i < ordered.size() && i < slots.length; i++) {
            int gridIndex = playerInvSlotToPreviewIndex(i);
            if (gridIndex >= 0 && gridIndex < slots.length) {
                slots[gridIndex] = ordered.get(i);
            }
        }
        return slots;
    }

    /**
     * Maps inventory slots 0-8 (hotbar) to the bottom row, indices 27-35, and slots 9 and up to
     * the rows from the top: slot 9 goes to index 0 and slot 20 to index 11.
     */
    private static int playerInvSlotToPreviewIndex(int playerSlot) {
        if (playerSlot < 9) {
            int col = playerSlot;
            return PREVIEW_COLS * (PREVIEW_ROWS - 1) + col;
        }
        int main = playerSlot - 9;
        int row = main / PREVIEW_COLS;
        int col = main % PREVIEW_COLS;
        return row * PREVIEW_COLS + col;
    }

    /**
     * Geometry computed once per buildLayout and shared by clicks, arrows and rendering.
     */
    private record Layout(
            EscRect content,
            EscRect foot,
            EscRect carouselBand,
            EscRect carouselCenter,
            int previewGridTop,
            int previewBottom) {
    }
}
