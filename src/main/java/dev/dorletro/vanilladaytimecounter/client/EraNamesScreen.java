/*
 * Edits the three per-dimension era names of the loaded world's journal in a centred panel of
 * labelled edit boxes with a Done button. Each keystroke writes the new name into the journal
 * straight away through the box's responder and restarts a tick countdown. tick() counts it down
 * and saves the journal once no edit has arrived for the whole wait. Closing saves at once and
 * returns to the parent screen. When no journal is available, init and rendering fall back to a
 * notice and a lone Done button.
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

/**
 * Rename the Overworld, Nether, and End "eras". Simple edit boxes only.
 */
public final class EraNamesScreen extends Screen {
	private static final Identifier PANEL_BACKGROUND = Identifier.withDefaultNamespace("popup/background");
	private static final int PANEL_WIDTH = 280;
	private static final int FIELD_WIDTH = 248;
	private static final int FIELD_HEIGHT = 18;
	private static final int LABEL_OFFSET_Y = 38;
	private static final int ROW_HEIGHT = 34;
	private static final int FIELD_OFFSET = 12;
	private static final int BUTTON_GAP = 18;
	private static final int BUTTON_HEIGHT = 20;
	private static final int BOTTOM_MARGIN = 16;
	private static final int PANEL_HEIGHT = 190;

	private static final int FIELD_BG_COLOR = 0xFF000000;
	private static final int FIELD_BORDER_COLOR = 0xFFA0A0A0;

	/** Ticks to wait after the last edit before saving. */
	private static final int SAVE_DEBOUNCE_TICKS = 20;

	private static final String[] DIMENSION_KEYS = {
		"overworld",
		"nether",
		"end"
	};

	private final Screen parent;
	/**
	 * Fetched once at construction. Null means no world is loaded, and every method that touches
	 * it checks for that or runs only after an edit box set a save.
	 */
	private final WorldJournal journal;

	private int panelX;
	private int panelY;
	/**
	 * -1 means no save is pending. Any value from 0 up means a save is due; it is set only from an
	 * edit box responder, so tick() never saves a null journal.
	 */
	private int pendingSaveTicks = -1;

	public EraNamesScreen(Screen parent) {
		super(text("screen.vanilladaytimecounter.era_names", "Edit era names"));
		this.parent = parent;
		this.journal = VanillaDayTimeCounterClient.journal();
	}

	@Override
	protected void init() {
		// Centres the fixed-size panel. On a 480x270 scaled window this gives panelX = 240 - 140 =
		// 100 and panelY = 135 - 95 = 40.
		this.panelX = this.width / 2 - PANEL_WIDTH / 2;
		this.panelY = this.height / 2 - PANEL_HEIGHT / 2;

		if (this.journal == null) {
			// Nothing to edit if no world is loaded — just a close button.
			this.addRenderableWidget(Button.builder(text("screen.vanilladaytimecounter.done", "Done"), button -> this.onClose())
				.bounds(this.width / 2 - 100, this.height - 30, 200, BUTTON_HEIGHT)
				.build());
			return;
		}

		int fieldX = this.panelX + 16;
		EditBox firstBox = null;
		for (int i = 0; i < DIMENSION_KEYS.length; i++) {
			// Row i gets the i-th dimension key. That index must match the label arrays in
			// extractRenderState.
			EditBox box = this.addRenderableWidget(this.eraBox(fieldX, this.fieldY(i), DIMENSION_KEYS[i]));
			if (firstBox == null) {
				firstBox = box;
			}
		}
		// Focuses the Overworld box so the player can type immediately.
		this.setInitialFocus(firstBox);

		this.addRenderableWidget(Button.builder(text("screen.vanilladaytimecounter.done", "Done"), button -> this.onClose())
			.bounds(fieldX, this.buttonY(), FIELD_WIDTH, BUTTON_HEIGHT)
			.build());
	}

	private int labelY(int row) {
		// Rows are 34 pixels apart starting 38 below the panel top. Row 0's label is at panelY +
		// 38 and row 2's at panelY + 106.
		return this.panelY + LABEL_OFFSET_Y + row * ROW_HEIGHT;
	}

	private int fieldY(int row) {
		// Each field sits 12 pixels under its label, so row 2's field starts at panelY + 118.
		return this.labelY(row) + FIELD_OFFSET;
	}

	private int buttonY() {
		// Sits below the last field: panelY + 118 + 18 + 18 = panelY + 154. The 20-pixel button
		// then ends 16 pixels above the 190-pixel panel's bottom edge.
		return this.fieldY(DIMENSION_KEYS.length - 1) + FIELD_HEIGHT + BUTTON_GAP;
	}

	private EditBox eraBox(int x, int y, String dimensionKey) {
		EditBox box = new EditBox(this.font, x, y, FIELD_WIDTH, FIELD_HEIGHT, Component.literal(""));
		box.setMaxLength(64);
		box.setValue(this.journal.getEraName(dimensionKey));
		// Runs on every change to the box's text. The name is stored in memory immediately and
		// only the disk save is debounced.
		box.setResponder(value -> {
			this.journal.setEraName(dimensionKey, value);
			// Each edit restarts the 20-tick wait, so a burst of typing causes a single save.
			this.pendingSaveTicks = SAVE_DEBOUNCE_TICKS;
		});
		return box;
	}

	@Override
	public void tick() {
		super.tick();
		// Setting 20 saves on the twenty-first tick after the last edit: 20 ticks decrement to 0
		// and the next tick saves.
		if (this.pendingSaveTicks > 0) {
			this.pendingSaveTicks--;
		} else if (this.pendingSaveTicks == 0) {
			// Reset before saving so the same edit is never saved twice.
			this.pendingSaveTicks = -1;
			this.journal.save();
		}
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		if (this.journal == null) {
			graphics.centeredText(
				this.font,
				text("screen.vanilladaytimecounter.no_world", "Open a world to edit eras and events"),
				this.width / 2,
				this.height / 2,
				0xFFFFFFFF
			);
			super.extractRenderState(graphics, mouseX, mouseY, delta);
			return;
		}

		// Drawn before super.extractRenderState so the widgets render over the panel.
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, PANEL_BACKGROUND, this.panelX, this.panelY, PANEL_WIDTH, PANEL_HEIGHT);

		int fieldX = this.panelX + 16;

		graphics.centeredText(this.font, this.title, this.panelX + PANEL_WIDTH / 2, this.panelY + 12, 0xFFFFFFFF);

		String[] labelKeys = {
			"screen.vanilladaytimecounter.era.overworld",
			"screen.vanilladaytimecounter.era.nether",
			"screen.vanilladaytimecounter.era.end"
		};
		String[] labelFallbacks = {"Overworld era", "Nether era", "End era"};

		for (int i = 0; i < DIMENSION_KEYS.length; i++) {
			graphics.text(this.font, text(labelKeys[i], labelFallbacks[i]).getString(), fieldX, this.labelY(i), 0xFFCCCCCC, false);

			int y = this.fieldY(i);
			// A one-pixel grey rectangle larger than the field on each side, then the black fill
			// inside it, leaves a 1-pixel border around each edit box.
			graphics.fill(fieldX - 1, y - 1, fieldX + FIELD_WIDTH + 1, y + FIELD_HEIGHT + 1, FIELD_BORDER_COLOR);
			graphics.fill(fieldX, y, fieldX + FIELD_WIDTH, y + FIELD_HEIGHT, FIELD_BG_COLOR);
		}

		super.extractRenderState(graphics, mouseX, mouseY, delta);
	}

	@Override
	public void onClose() {
		if (this.journal != null) {
			// Saves immediately even if a debounced save is still counting down, so edits made
			// just before closing are not lost.
			this.journal.save();
		}
		if (this.minecraft != null) {
			GuiCompat.setScreen(this.minecraft, this.parent);
		}
	}

	private static Component text(String key, String fallback, Object... args) {
		return Component.translatableWithFallback(key, fallback, args);
	}
}
