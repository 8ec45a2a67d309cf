/*
 * Collects a one-line description in a centred popup and saves it as a manual journal event on the
 * current in-game day. init lays out the panel, text box and Save/Cancel buttons, and
 * extractRenderState draws the panel behind them. Save, Cancel and onClose all end in
 * backToJournal, which opens a new journal book screen over the original parent.
 */
package dev.dorletro.vanilladaytimecounter.client;

import dev.dorletro.vanilladaytimecounter.client.compat.GuiCompat;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/// Minimal screen for adding a manual journal event on the current day.
/// The description field is focused as soon as the screen appears (via {@link Screen#setInitialFocus}).
public final class AddEventScreen extends Screen {
    private static final Identifier PANEL_BACKGROUND = Identifier.withDefaultNamespace("popup/background");
    private static final int PANEL_WIDTH = 280;
    private static final int PANEL_HEIGHT = 120;
    /**
     * 280 - 32 = 248, which leaves a 16-pixel margin on each side, matching the fieldX = panelX +
     * 16 offset used in init and rendering.
     */
    private static final int FIELD_WIDTH = PANEL_WIDTH - 32;
    private static final int FIELD_HEIGHT = 18;
    private static final int FIELD_BG_COLOR = 0xFF000000;
    private static final int FIELD_BORDER_COLOR = 0xFFA0A0A0;

    private final Screen parent;
    private final WorldJournal journal;
    private EditBox textBox;
    private int panelX;
    private int panelY;

    public AddEventScreen(final Screen parent, final WorldJournal journal) {
        super(text("screen.vanilladaytimecounter.add_event", "Add event"));
        this.parent = parent;
        this.journal = journal;
    }

    @Override
    protected void init() {
        // init runs again on every resize, so the panel recentres; for example, a 480-wide screen
        // gives panelX = 240 - 140 = 100.
        this.panelX = this.width / 2 - PANEL_WIDTH / 2;
        this.panelY = this.height / 2 - PANEL_HEIGHT / 2;

        final int fieldX = this.panelX + 16;

        // The y offset 50 must match fieldY in extractRenderState so that the drawn border and
        // background frame this box exactly.
        this.textBox = new EditBox(this.font, fieldX, this.panelY + 50, FIELD_WIDTH, FIELD_HEIGHT, Component.literal(""));
        this.textBox.setMaxLength(64);
        this.addRenderableWidget(this.textBox);
        this.setInitialFocus(this.textBox);

        this.addRenderableWidget(Button.builder(
                text("screen.vanilladaytimecounter.save", "Save"), button -> this.saveAndClose()
        ).bounds(fieldX, this.panelY + PANEL_HEIGHT - 34, 120, 20).build());
        // Two 120-wide buttons with an 8-pixel gap span 248 pixels, the same width as the text
        // field above them.
        this.addRenderableWidget(Button.builder(
                text("screen.vanilladaytimecounter.cancel", "Cancel"), button -> this.backToJournal()
        ).bounds(fieldX + 120 + 8, this.panelY + PANEL_HEIGHT - 34, 120, 20).build());
    }

    /// Persists the event (using the current in-game day) and returns to the journal. Empty text is ignored.
    private void saveAndClose() {
        final String eventText = this.textBox.getValue().trim();
        if (!eventText.isEmpty()) {
            // With no level loaded, the event is filed under day 0.
            final long day = this.minecraft.level != null ? VanillaDayTimeCounterClient.currentDay(this.minecraft) : 0;
            this.journal.addManualEvent(day, eventText);
        }
        // Runs whether or not anything was saved, so blank or whitespace-only input just closes
        // the popup.
        this.backToJournal();
    }

    @Override
    public void onClose() {
        // Escape goes back to the journal instead of straight to the parent.
        this.backToJournal();
    }

    private void backToJournal() {
        if (this.minecraft != null) {
            // Builds a fresh journal screen each time and hands it the original parent, so leaving
            // the journal still returns there.
            GuiCompat.setScreen(this.minecraft, new WorldJournalBookScreen(this.parent));
        }
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, PANEL_BACKGROUND, this.panelX, this.panelY, PANEL_WIDTH, PANEL_HEIGHT);
        final int fieldX = this.panelX + 16;
        graphics.centeredText(this.font, this.title, this.panelX + PANEL_WIDTH / 2, this.panelY + 12, 0xFFFFFFFF);

        graphics.text(this.font, text("screen.vanilladaytimecounter.event_text", "Description").getString(),
                fieldX, this.panelY + 38, 0xFFCCCCCC, false);
        final int fieldY = this.panelY + 50;
        // The border rectangle is one pixel larger on every side, and the black fill drawn next
        // covers its inside, leaving a 1-pixel outline.
        graphics.fill(fieldX - 1, fieldY - 1, fieldX + FIELD_WIDTH + 1, fieldY + FIELD_HEIGHT + 1, FIELD_BORDER_COLOR);
        graphics.fill(fieldX, fieldY, fieldX + FIELD_WIDTH, fieldY + FIELD_HEIGHT, FIELD_BG_COLOR);

        // Called last so that the text box and buttons are drawn on top of the panel and field
        // background.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    private static Component text(final String key, final String fallback, final Object... args) {
        return Component.translatableWithFallback(key, fallback, args);
    }
}
