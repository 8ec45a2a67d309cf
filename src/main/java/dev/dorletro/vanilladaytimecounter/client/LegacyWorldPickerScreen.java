/*
 * Shows a paged list of singleplayer world folders as buttons. Picking one imports the legacy
 * journal files into that world, shows a toast and returns to grandParent. Cancel and Escape go
 * back to a LegacyJournalAlertScreen for the same grandParent. Changing page builds a fresh screen
 * with the new page number, and init clamps that number into range.
 */
package dev.dorletro.vanilladaytimecounter.client;

import dev.dorletro.vanilladaytimecounter.client.compat.GuiCompat;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

final class LegacyWorldPickerScreen extends Screen {
    private static final Identifier PANEL_BACKGROUND = Identifier.withDefaultNamespace("popup/background");
    private static final int PANEL_WIDTH = 280;
    private static final int ROW_HEIGHT = 22;
    private static final int ROWS_PER_PAGE = 6;
    private static final int BUTTON_HEIGHT = 20;
    /**
     * One shared id, so a second import toast updates the first instead of stacking.
     */
    private static final SystemToast.SystemToastId IMPORTED_TOAST_ID = new SystemToast.SystemToastId();

    /**
     * Screen to return to after an import; it is also handed to the alert screen on cancel.
     */
    private final Screen grandParent;
    private final List<Path> legacyFiles;
    private final List<Path> worldFolders;
    private int panelX;
    private int panelY;
    private int page;

    LegacyWorldPickerScreen(Screen grandParent, List<Path> legacyFiles) {
        this(grandParent, legacyFiles, 0);
    }

    private LegacyWorldPickerScreen(Screen grandParent, List<Path> legacyFiles, int page) {
        super(text("screen.vanilladaytimecounter.legacy_journal.picker_title", "Import into which world?"));
        this.grandParent = grandParent;
        this.legacyFiles = legacyFiles;
        // The saves folder is scanned once per instance, so every page change rescans it.
        this.worldFolders = LegacyJournalMigration.listSingleplayerWorldFolders();
        this.page = page;
    }

    private int totalPages() {
        // For example, 13 worlds give ceil(13/6) = 3 pages; zero worlds still give 1 page, so the
        // clamp in init keeps page at 0.
        return Math.max(1, (int) Math.ceil(worldFolders.size() / (double) ROWS_PER_PAGE));
    }

    @Override
    protected void init() {
        // Clamps page into 0..totalPages()-1, which also covers a list that shrank since the
        // previous screen was built.
        page = Math.max(0, Math.min(page, totalPages() - 1));
        // Title area 34, six rows of 22, a gap of 12, the button row of 20 and a bottom margin of
        // 16 give 214; extractRenderState repeats this sum, and the two must match.
        int panelHeight = 34 + ROWS_PER_PAGE * ROW_HEIGHT + 12 + BUTTON_HEIGHT + 16;
        panelX = this.width / 2 - PANEL_WIDTH / 2;
        panelY = this.height / 2 - panelHeight / 2;

        int fieldX = panelX + 16;
        int fieldWidth = PANEL_WIDTH - 32;
        int rowY = panelY + 34;
        // With 13 worlds on page 2, start is 12 and end is min(13, 18) = 13, so a single row is
        // shown.
        int start = page * ROWS_PER_PAGE;
        int end = Math.min(worldFolders.size(), start + ROWS_PER_PAGE);
        for (int i = start; i < end; i++) {
            Path folder = worldFolders.get(i);
            // Each lambda captures its own folder, so a button imports into the world it is
            // labelled with.
            this.addRenderableWidget(Button.builder(Component.literal(folder.getFileName().toString()), button -> chooseWorld(folder))
                    .bounds(fieldX, rowY, fieldWidth, BUTTON_HEIGHT)
                    .build());
            rowY += ROW_HEIGHT;
        }

        // With a panel height of 214, this puts the bottom buttons at panelY + 178.
        int bottomY = panelY + panelHeight - 16 - BUTTON_HEIGHT;
        // Arrows appear only when there are several pages; at the first or last page they reopen
        // the same page because of the clamp.
        if (totalPages() > 1) {
            this.addRenderableWidget(Button.builder(Component.literal("<"), button -> GuiCompat.setScreen(this.minecraft, new LegacyWorldPickerScreen(grandParent, legacyFiles, Math.max(0, page - 1))))
                    .bounds(fieldX, bottomY, 24, BUTTON_HEIGHT)
                    .build());
            this.addRenderableWidget(Button.builder(Component.literal(">"), button -> GuiCompat.setScreen(this.minecraft, new LegacyWorldPickerScreen(grandParent, legacyFiles, Math.min(totalPages() - 1, page + 1))))
                    .bounds(fieldX + fieldWidth - 24, bottomY, 24, BUTTON_HEIGHT)
                    .build());
        }
        // The 120-wide Cancel button is centred between the arrow buttons.
        this.addRenderableWidget(Button.builder(text("screen.vanilladaytimecounter.cancel", "Cancel"), button -> GuiCompat.setScreen(this.minecraft, new LegacyJournalAlertScreen(grandParent)))
                .bounds(fieldX + fieldWidth / 2 - 60, bottomY, 120, BUTTON_HEIGHT)
                .build());
    }

    private void chooseWorld(Path folder) {
        // The import runs first; the toast and the return need the client instance.
        LegacyJournalMigration.importInto(folder, legacyFiles);
        if (this.minecraft != null) {
            SystemToast.addOrUpdate(GuiCompat.toastManager(this.minecraft), IMPORTED_TOAST_ID,
                    text("screen.vanilladaytimecounter.legacy_journal.imported_title", "Journal imported"),
                    text("screen.vanilladaytimecounter.legacy_journal.imported_message",
                            "Imported into %s",
                            folder.getFileName().toString()));
            GuiCompat.setScreen(this.minecraft, grandParent);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        int panelHeight = 34 + ROWS_PER_PAGE * ROW_HEIGHT + 12 + BUTTON_HEIGHT + 16;
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, PANEL_BACKGROUND, panelX, panelY, PANEL_WIDTH, panelHeight);
        graphics.centeredText(this.font, this.title, panelX + PANEL_WIDTH / 2, panelY + 12, 0xFFFFFFFF);
        // The empty-list message sits where the first row would be.
        if (worldFolders.isEmpty()) {
            graphics.centeredText(this.font, text("screen.vanilladaytimecounter.legacy_journal.no_worlds", "No worlds found").getString(), panelX + PANEL_WIDTH / 2, panelY + 34, 0xFFCCCCCC);
        }
        // Called last so the widgets draw over the panel background.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    @Override
    public void onClose() {
        if (this.minecraft != null) {
            GuiCompat.setScreen(this.minecraft, new LegacyJournalAlertScreen(grandParent));
        }
    }

    /**
     * Translation key with an English fallback; args fill placeholders such as the %s in the
     * import message.
     */
    private static Component text(String key, String fallback, Object... args) {
        return Component.translatableWithFallback(key, fallback, args);
    }
}
