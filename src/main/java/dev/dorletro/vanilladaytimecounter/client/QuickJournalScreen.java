/*
 * Opens a small centered panel with one text box for a note. Save, or either of two intercepted
 * keys, adds the trimmed text to the journal as a manual event on the current day, while Cancel
 * closes without writing. Both paths close to the game world rather than back to an earlier
 * screen.
 */
package dev.dorletro.vanilladaytimecounter.client;

import dev.dorletro.vanilladaytimecounter.client.compat.GuiCompat;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class QuickJournalScreen extends Screen {
  private static final Identifier PANEL_BACKGROUND = Identifier.withDefaultNamespace("popup/background");
  private static final int PANEL_WIDTH = 280;
  private static final int PANEL_HEIGHT = 120;
  private static final int FIELD_WIDTH = 248;
  private static final int FIELD_HEIGHT = 18;
  private static final int FIELD_BG_COLOR = 0xFF000000;
  private static final int FIELD_BORDER_COLOR = 0xFFA0A0A0;

  private final WorldJournal journal;
  private EditBox textBox;
  private int panelX;
  private int panelY;

  public QuickJournalScreen(WorldJournal journal) {
    super(text("screen.vanilladaytimecounter.quick_journal", "Quick Journal"));
    this.journal = journal;
  }

  @Override
  protected void init() {
    panelX = (width / 2) - (PANEL_WIDTH / 2);
    panelY = (height / 2) - (PANEL_HEIGHT / 2);
    int fieldX = panelX + 16;
    // The box sits 12 pixels under the label that extractRenderState draws at panelY + 38, and the
    // frame drawn there uses the same panelY + 50, so these offsets must change together.
    textBox = new EditBox(font, fieldX, panelY + 50, FIELD_WIDTH, FIELD_HEIGHT, Component.literal(""));
    textBox.setMaxLength(64);
    addRenderableWidget(textBox);
    setInitialFocus(textBox);

    // Two 120-wide buttons plus the 8-pixel gap span 248 pixels, exactly the field width, on a row
    // 34 pixels above the panel's bottom.
    addRenderableWidget(Button.builder(text("screen.vanilladaytimecounter.save", "Save"), button -> saveAndClose())
        .bounds(fieldX, panelY + PANEL_HEIGHT - 34, 120, 20)
        .build());
    addRenderableWidget(Button.builder(text("screen.vanilladaytimecounter.cancel", "Cancel"), button -> returnToGame())
        .bounds(fieldX + 120 + 8, panelY + PANEL_HEIGHT - 34, 120, 20)
        .build());
  }

  @Override
  public boolean keyPressed(KeyEvent event) {
    // These two key codes save, close and are consumed. Every other key goes to the default screen
    // handling, which passes input to the focused text box.
    if (event.key() == 40 || event.key() == 88) {
      saveAndClose();
      return true;
    }
    return super.keyPressed(event);
  }

  private void saveAndClose() {
    String noteText = textBox.getValue().trim();
    // Blank or whitespace-only text writes nothing. A note is also skipped when no level is
    // loaded, because then there is no current day to file it under.
    if (!noteText.isEmpty() && minecraft != null && minecraft.level != null) {
      long day = VanillaDayTimeCounterClient.currentDay(minecraft);
      journal.addManualEvent(day, noteText);
    }
    returnToGame();
  }

  private void returnToGame() {
    if (minecraft != null) {
      // Setting a null screen closes the GUI and hands input back to the game.
      GuiCompat.setScreen(minecraft, null);
    }
  }

  @Override
  public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
    graphics.blitSprite(RenderPipelines.GUI_TEXTURED, PANEL_BACKGROUND, panelX, panelY, PANEL_WIDTH, PANEL_HEIGHT);
    int fieldX = panelX + 16;
    graphics.centeredText(font, title, panelX + (PANEL_WIDTH / 2), panelY + 12, 0xFFFFFFFF);
    graphics.text(font, text("screen.vanilladaytimecounter.event_text", "Description").getString(),
        fieldX, panelY + 38, 0xFFCCCCCC, false);
    int fieldY = panelY + 50;
    graphics.fill(fieldX - 1, fieldY - 1, fieldX + FIELD_WIDTH + 1, fieldY + FIELD_HEIGHT + 1, FIELD_BORDER_COLOR);
    graphics.fill(fieldX, fieldY, fieldX + FIELD_WIDTH, fieldY + FIELD_HEIGHT, FIELD_BG_COLOR);
    super.extractRenderState(graphics, mouseX, mouseY, delta);
  }

  private static Component text(String key, String fallback, Object... args) {
    return Component.translatableWithFallback(key, fallback, args);
  }
}
