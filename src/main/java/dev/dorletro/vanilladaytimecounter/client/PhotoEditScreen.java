/*
 * Builds a centered panel whose height follows the wrapped coordinate text, and shows the photo
 * scaled into a fixed box above two edit boxes and a Done button. Each edit writes straight into
 * the shared PhotoEntry and restarts a tick countdown. tick() saves the journal once that
 * countdown runs out, and onClose() saves again before returning to the screen that opened this
 * one. init() must run before rendering, because it sets the panel position, the cached texture
 * and the info lines that the layout helpers and extractRenderState read.
 */
package dev.dorletro.vanilladaytimecounter.client;

import dev.dorletro.vanilladaytimecounter.client.compat.GuiCompat;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

/**
 * Edit dialog for one photo: title, description, and the photo's coordinate info line. The
 * image itself is rendered from the cached texture and cannot be edited here; text changes
 * are saved through after a 1-second debounce.
 */
public final class PhotoEditScreen extends Screen {
  private static final Identifier PANEL_BACKGROUND = Identifier.withDefaultNamespace("popup/background");
  private static final int PANEL_WIDTH = 360;
  private static final int FIELD_WIDTH = 328;
  private static final int FIELD_HEIGHT = 18;
  private static final int TITLE_BAR_HEIGHT = 30;
  private static final int IMAGE_MAX_WIDTH = 328;
  private static final int IMAGE_MAX_HEIGHT = 185;
  private static final int IMAGE_BOTTOM_GAP = 14;
  /**
   * Offset of the first label from the panel top is 30 + 185 + 14 = 229, so the labels always
   * start below the full image box, even when the photo is drawn smaller.
   */
  private static final int LABEL_OFFSET_Y = TITLE_BAR_HEIGHT + IMAGE_MAX_HEIGHT + IMAGE_BOTTOM_GAP;
  private static final int ROW_HEIGHT = 34;
  private static final int FIELD_OFFSET = 12;
  private static final int INFO_GAP = 10;
  private static final int INFO_LINE_HEIGHT = 10;
  private static final int BUTTON_GAP = 18;
  private static final int BUTTON_HEIGHT = 20;
  private static final int BOTTOM_MARGIN = 16;
  private static final int FIELD_BG_COLOR = 0xFF000000;
  private static final int FIELD_BORDER_COLOR = 0xFFA0A0A0;
  /**
   * At the game's 20 ticks per second this gives the one-second debounce.
   */
  private static final int SAVE_DEBOUNCE_TICKS = 20;

  private final Screen returnScreen;
  private final WorldJournal journal;
  private final WorldJournal.PhotoEntry entry;

  private int panelX;
  private int panelY;
  private int panelHeight;
  /**
   * A photo that failed to load comes back with zero width and height, so extractRenderState draws
   * only the empty framed box.
   */
  private PhotoTextureCache.CachedPhoto cachedPhoto;
  private List<FormattedCharSequence> infoLines = List.of();
  /** Ticks remaining until a pending field change is saved to disk, -1 = none. */
  private int pendingSaveTicks = -1;

  public PhotoEditScreen(Screen returnScreen, WorldJournal journal, WorldJournal.PhotoEntry entry) {
    super(text("screen.vanilladaytimecounter.edit_photo", "Edit photo"));
    this.returnScreen = returnScreen;
    this.journal = journal;
    this.entry = entry;
  }

  @Override
  protected void init() {
    cachedPhoto = PhotoTextureCache.resolve(journal, entry);
    infoLines = font.split(buildInfoComponent(), IMAGE_MAX_WIDTH);
    // At least one line of height is reserved even if the split yields no lines. The fixed parts
    // sum to 357, so one info line gives a 367-pixel panel.
    int infoHeight = Math.max(1, infoLines.size()) * INFO_LINE_HEIGHT;
    panelHeight = LABEL_OFFSET_Y
        + ROW_HEIGHT
        + FIELD_OFFSET + FIELD_HEIGHT
        + INFO_GAP + infoHeight
        + BUTTON_GAP + BUTTON_HEIGHT
        + BOTTOM_MARGIN;
    panelX = (width / 2) - (PANEL_WIDTH / 2);
    panelY = (height / 2) - (panelHeight / 2);

    int fieldX = panelX + 16;
    EditBox titleBox = new EditBox(font, fieldX, fieldY(0), FIELD_WIDTH, FIELD_HEIGHT, Component.literal(""));
    titleBox.setMaxLength(48);
    // The stored title is set before the responder is attached, so filling the box does not
    // schedule a save.
    titleBox.setValue(entry.title);
    // Each keystroke resets the countdown to 20, so continuous typing pushes the save back until
    // about a second after the last change.
    titleBox.setResponder(value -> {
      entry.title = value;
      pendingSaveTicks = SAVE_DEBOUNCE_TICKS;
    });
    addRenderableWidget(titleBox);

    EditBox captionBox = new EditBox(font, fieldX, fieldY(1), FIELD_WIDTH, FIELD_HEIGHT, Component.literal(""));
    captionBox.setMaxLength(128);
    captionBox.setValue(entry.caption);
    captionBox.setResponder(value -> {
      entry.caption = value;
      pendingSaveTicks = SAVE_DEBOUNCE_TICKS;
    });
    addRenderableWidget(captionBox);
    setInitialFocus(titleBox);

    addRenderableWidget(Button.builder(text("screen.vanilladaytimecounter.done", "Done"), button -> onClose())
        .bounds(fieldX, buttonY(), FIELD_WIDTH, BUTTON_HEIGHT)
        .build());
  }

  @Override
  public void tick() {
    super.tick();
    // The countdown runs from 20 down to 0, and on the following tick the journal is saved once
    // and the countdown is disarmed with -1. A value of -1 leaves both branches idle.
    if (pendingSaveTicks > 0) {
      pendingSaveTicks--;
    } else if (pendingSaveTicks == 0) {
      pendingSaveTicks = -1;
      journal.save();
    }
  }

  /** Builds the coordinate info line, including the era name of the photo's dimension. */
  private Component buildInfoComponent() {
    String dimensionName = journal.getEraName(entry.dimensionKey);
    // Coordinates are rounded to whole numbers before they fill the %s placeholders.
    return text("screen.vanilladaytimecounter.photo.coordinates",
        "Day %s — X: %s Y: %s Z: %s (%s)",
        entry.day, Math.round(entry.x), Math.round(entry.y), Math.round(entry.z), dimensionName);
  }

  private int labelY(int row) {
    // Row 0 is the title and row 1 the description. With panelY at 0, row 1's label sits at 229 +
    // 34 = 263 and its field at 275.
    return panelY + LABEL_OFFSET_Y + (row * ROW_HEIGHT);
  }

  private int fieldY(int row) {
    return labelY(row) + FIELD_OFFSET;
  }

  private int infoY() {
    return fieldY(1) + FIELD_HEIGHT + INFO_GAP;
  }

  private int buttonY() {
    // The button sits below however many info lines were wrapped, so extra lines move it down
    // together with the panel's bottom edge.
    return infoY() + (infoLines.size() * INFO_LINE_HEIGHT) + BUTTON_GAP;
  }

  @Override
  public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
    // Background, image box and field frames are drawn before super.extractRenderState, so the
    // edit boxes and the button paint over them.
    graphics.blitSprite(RenderPipelines.GUI_TEXTURED, PANEL_BACKGROUND, panelX, panelY, PANEL_WIDTH, panelHeight);
    int fieldX = panelX + 16;
    graphics.centeredText(font, title, panelX + (PANEL_WIDTH / 2), panelY + 12, 0xFFFFFFFF);

    int imageBoxX = fieldX;
    int imageBoxY = panelY + TITLE_BAR_HEIGHT;
    graphics.fill(imageBoxX - 1, imageBoxY - 1, imageBoxX + IMAGE_MAX_WIDTH + 1, imageBoxY + IMAGE_MAX_HEIGHT + 1, FIELD_BORDER_COLOR);
    graphics.fill(imageBoxX, imageBoxY, imageBoxX + IMAGE_MAX_WIDTH, imageBoxY + IMAGE_MAX_HEIGHT, FIELD_BG_COLOR);
    if (cachedPhoto != null && cachedPhoto.width > 0 && cachedPhoto.height > 0) {
      // The scale keeps the aspect ratio inside 328x185. A 640x480 photo gives min(0.5125, 0.385)
      // = 0.385, so it is drawn at 247x185 and centered with a (328 - 247) / 2 = 40 pixel left
      // offset.
      float scale = Math.min((float) IMAGE_MAX_WIDTH / cachedPhoto.width, (float) IMAGE_MAX_HEIGHT / cachedPhoto.height);
      int drawWidth = Math.max(1, Math.round(cachedPhoto.width * scale));
      int drawHeight = Math.max(1, Math.round(cachedPhoto.height * scale));
      int imgX = imageBoxX + (IMAGE_MAX_WIDTH - drawWidth) / 2;
      int imgY = imageBoxY + (IMAGE_MAX_HEIGHT - drawHeight) / 2;
      // The UV origin is 0, and the region and texture size both equal the image size, so the
      // whole texture is stretched into the scaled draw box.
      graphics.blit(RenderPipelines.GUI_TEXTURED, cachedPhoto.textureId, imgX, imgY,
          0.0f, 0.0f, drawWidth, drawHeight, cachedPhoto.width, cachedPhoto.height, cachedPhoto.width, cachedPhoto.height);
    }

    String[] labelKeys = {"screen.vanilladaytimecounter.photo.title", "screen.vanilladaytimecounter.photo.caption"};
    String[] labelFallbacks = {"Title", "Description"};
    for (int i = 0; i < labelKeys.length; i++) {
      graphics.text(font, text(labelKeys[i], labelFallbacks[i]).getString(), fieldX, labelY(i), 0xFFCCCCCC, false);
      int y = fieldY(i);
      graphics.fill(fieldX - 1, y - 1, fieldX + FIELD_WIDTH + 1, y + FIELD_HEIGHT + 1, FIELD_BORDER_COLOR);
      graphics.fill(fieldX, y, fieldX + FIELD_WIDTH, y + FIELD_HEIGHT, FIELD_BG_COLOR);
    }
    int infoY = infoY();
    for (int i = 0; i < infoLines.size(); i++) {
      graphics.text(font, infoLines.get(i), fieldX, infoY + i * INFO_LINE_HEIGHT, 0xFFCCCCCC, false);
    }
    super.extractRenderState(graphics, mouseX, mouseY, delta);
  }

  @Override
  public void onClose() {
    // This save runs whatever the countdown's state, so closing within the debounce window still
    // keeps the last edit.
    if (journal != null) {
      journal.save();
    }
    if (minecraft != null) {
      GuiCompat.setScreen(minecraft, returnScreen);
    }
  }

  private static Component text(String key, String fallback, Object... args) {
    // The fallback text is used when the key has no translation, and args fill its placeholders.
    return Component.translatableWithFallback(key, fallback, args);
  }
}
