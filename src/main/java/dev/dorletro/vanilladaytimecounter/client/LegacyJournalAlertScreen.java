/*
 * Popup about shared journal files left over on disk. It scans for them once at construction. If
 * none are found, init returns straight to the parent. Otherwise it draws a fixed message and
 * offers two actions: delete the files and go back, or hand them to a world picker for importing.
 * Closing or pressing Escape returns to the parent without touching the files.
 */
package dev.dorletro.vanilladaytimecounter.client;

import dev.dorletro.vanilladaytimecounter.client.compat.GuiCompat;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Popup shown when legacy, shared journal files are found on disk. Offers to
 * delete them or to import them into a chosen world.
 */
final class LegacyJournalAlertScreen extends Screen {
	private static final Identifier PANEL_BACKGROUND = Identifier.withDefaultNamespace("popup/background");
	private static final int PANEL_WIDTH = 320;
	private static final int LINE_HEIGHT = 10;
	private static final int BUTTON_HEIGHT = 20;
	private static final int BUTTON_GAP = 8;

	private static final String[] MESSAGE_LINE_KEYS = {
		"screen.vanilladaytimecounter.legacy_journal.line1",
		"screen.vanilladaytimecounter.legacy_journal.line2",
		"screen.vanilladaytimecounter.legacy_journal.line3",
		"screen.vanilladaytimecounter.legacy_journal.line4",
		"screen.vanilladaytimecounter.legacy_journal.line5",
		"screen.vanilladaytimecounter.legacy_journal.line6"
	};

	/**
	 * Paired by index with MESSAGE_LINE_KEYS. The empty entry is kept so a blank line still takes
	 * up a row.
	 */
	private static final String[] MESSAGE_LINE_FALLBACKS = {
		"A bug in older versions made every world share",
		"the same World Journal file, mixing entries",
		"from different worlds together.",
		"",
		"This has been fixed, but the old shared file",
		"is still on disk. Choose what to do with it:"
	};

	private final Screen parent;
	/**
	 * Found once in the constructor, so the list stays fixed while this screen is open and is
	 * passed unchanged to whichever action runs.
	 */
	private final List<Path> legacyFiles;

	private int panelX;
	private int panelY;

	LegacyJournalAlertScreen(Screen parent) {
		super(text("screen.vanilladaytimecounter.legacy_journal.title", "World journal storage bug fixed"));
		this.parent = parent;
		this.legacyFiles = LegacyJournalMigration.findLegacyFiles();
	}

	@Override
	protected void init() {
		// With no files, nothing is laid out and the screen immediately replaces itself with the
		// parent.
		if (this.legacyFiles.isEmpty()) {
			// Nothing to migrate; go straight back.
			this.backToParent();
			return;
		}

		this.panelX = this.width / 2 - PANEL_WIDTH / 2;
		this.panelY = this.height / 2 - this.panelHeight() / 2;

		int fieldX = this.panelX + 16;
		int fieldWidth = PANEL_WIDTH - 32;
		// Buttons start after the 34-pixel title area, six 10-pixel message lines and a 14-pixel
		// gap: panelY + 108.
		int firstButtonY = this.panelY + 34 + MESSAGE_LINE_KEYS.length * LINE_HEIGHT + 14;

		this.addRenderableWidget(Button.builder(
				text("screen.vanilladaytimecounter.legacy_journal.reset", "Delete and start fresh"),
				button -> {
					// Deletes first, then leaves, so the parent screen opens with the files
					// already gone.
					LegacyJournalMigration.deleteAll(this.legacyFiles);
					this.backToParent();
				}
			)
			.bounds(fieldX, firstButtonY, fieldWidth, BUTTON_HEIGHT)
			.build());

		this.addRenderableWidget(Button.builder(
				text("screen.vanilladaytimecounter.legacy_journal.import", "Choose a world to import it into"),
				button -> GuiCompat.setScreen(this.minecraft, new LegacyWorldPickerScreen(this.parent, this.legacyFiles))
			)
			.bounds(fieldX, firstButtonY + BUTTON_HEIGHT + BUTTON_GAP, fieldWidth, BUTTON_HEIGHT)
			.build());

		// Escape just returns to the parent screen without deleting anything.
	}

	private int panelHeight() {
		// Includes both buttons, their gap and a 16-pixel bottom margin: 34 + 60 + 14 + 40 + 8 +
		// 16 = 172. The second button then ends 16 pixels above the panel's bottom edge.
		return 34 + MESSAGE_LINE_KEYS.length * LINE_HEIGHT + 14 + BUTTON_HEIGHT * 2 + BUTTON_GAP + 16;
	}

	private void backToParent() {
		// Guards against minecraft being null, as this may be called from init or onClose.
		if (this.minecraft != null) {
			GuiCompat.setScreen(this.minecraft, this.parent);
		}
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		// Skips the panel when there is nothing to show, matching init's early return.
		if (this.legacyFiles.isEmpty()) {
			super.extractRenderState(graphics, mouseX, mouseY, delta);
			return;
		}

		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, PANEL_BACKGROUND, this.panelX, this.panelY, PANEL_WIDTH, this.panelHeight());

		graphics.centeredText(this.font, this.title, this.panelX + PANEL_WIDTH / 2, this.panelY + 12, 0xFFFFFFFF);

		int lineY = this.panelY + 34;
		for (int i = 0; i < MESSAGE_LINE_KEYS.length; i++) {
			String line = text(MESSAGE_LINE_KEYS[i], MESSAGE_LINE_FALLBACKS[i]).getString();
			// Empty lines are not drawn, but lineY still advances below so the blank row keeps its
			// space.
			if (!line.isEmpty()) {
				graphics.centeredText(this.font, line, this.panelX + PANEL_WIDTH / 2, lineY, 0xFFCCCCCC);
			}
			lineY += LINE_HEIGHT;
		}

		super.extractRenderState(graphics, mouseX, mouseY, delta);
	}

	@Override
	public void onClose() {
		this.backToParent();
	}

	private static Component text(String key, String fallback, Object... args) {
		return Component.translatableWithFallback(key, fallback, args);
	}
}
