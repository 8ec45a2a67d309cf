/*
 * Recap shown after a Hardcore death. The title states the days survived. The body lists each
 * named era, reached milestones and raid, trade and advancement counts. init wraps the recap to a
 * fixed width and places two buttons beneath it. One button opens the journal and the other
 * continues to the death screen the recap was shown for. Escape is disabled, so leaving requires
 * one of the buttons.
 */
package dev.dorletro.vanilladaytimecounter.client;

import dev.dorletro.vanilladaytimecounter.client.compat.GuiCompat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2fStack;

/**
 * Optional recap shown when a Hardcore player dies: days survived, each
 * dimension's era, and key milestones. Offers to open the journal or to
 * continue to the death screen.
 */
public final class HardcoreEndScreen extends Screen {
	private static final int TITLE_SCALE = 2;
	private static final int TITLE_Y = 40;
	private static final int RECAP_TOP_GAP = 16;
	private static final int RECAP_LINE_HEIGHT = 11;
	private static final int RECAP_WIDTH = 300;
	private static final int BUTTON_WIDTH = 200;
	private static final int BUTTON_HEIGHT = 20;
	private static final int BUTTON_GAP = 6;
	private static final int BOTTOM_MARGIN = 16;
	private static final int TITLE_COLOR = 0xFFFFFFFF;
	private static final int RECAP_COLOR = 0xFFCCCCCC;

	/**
	 * The screen to return to via Continue; it is never shown from here otherwise.
	 */
	private final Screen deathScreen;
	private final WorldJournal journal;

	/**
	 * Filled in init, after the font is available, and read by extractRenderState. It starts empty
	 * so rendering before init draws nothing.
	 */
	private List<FormattedCharSequence> recapLines = List.of();
	private int recapY;

	public HardcoreEndScreen(Screen deathScreen, WorldJournal journal, long survivedDays) {
		super(text("screen.vanilladaytimecounter.hardcore_end.title", "You survived %s days", survivedDays));
		this.deathScreen = deathScreen;
		this.journal = journal;
	}

	@Override
	protected void init() {
		List<FormattedCharSequence> wrapped = new ArrayList<>();
		for (Component line : this.buildRecapLines()) {
			// Each component may wrap onto several 300-pixel lines, so the recap's height depends
			// on the wrapped count, not the component count.
			wrapped.addAll(this.font.split(line, RECAP_WIDTH));
		}
		this.recapLines = wrapped;

		// Starts below the double-size title: with a 9-pixel font line, 40 + 18 + 16 = 74.
		this.recapY = TITLE_Y + this.font.lineHeight * TITLE_SCALE + RECAP_TOP_GAP;

		// Buttons sit 62 pixels above the bottom unless the recap reaches lower. Example: five
		// lines end at 74 + 55 + 16 = 145, while a 240-high screen gives 240 - 46 - 16 = 178, so
		// the buttons use 178.
		int buttonsY = Math.max(
			this.recapY + this.recapLines.size() * RECAP_LINE_HEIGHT + RECAP_TOP_GAP,
			this.height - (BUTTON_HEIGHT * 2 + BUTTON_GAP) - BOTTOM_MARGIN
		);
		int x = this.width / 2 - BUTTON_WIDTH / 2;

		this.addRenderableWidget(Button.builder(
				text("screen.vanilladaytimecounter.hardcore_end.open_journal", "Open Journal"),
				button -> GuiCompat.setScreen(this.minecraft, new WorldJournalBookScreen(this))
			)
			.bounds(x, buttonsY, BUTTON_WIDTH, BUTTON_HEIGHT)
			.build());

		this.addRenderableWidget(Button.builder(
				text("screen.vanilladaytimecounter.hardcore_end.continue", "Continue"),
				button -> GuiCompat.setScreen(this.minecraft, this.deathScreen)
			)
			.bounds(x, buttonsY + BUTTON_HEIGHT + BUTTON_GAP, BUTTON_WIDTH, BUTTON_HEIGHT)
			.build());
	}

	@Override
	public boolean shouldCloseOnEsc() {
		// Make the player pick one of the buttons.
		return false;
	}

	/**
	 * Builds the recap lines: era names, milestones and stats. The day count
	 * is already shown in the title.
	 */
	private List<Component> buildRecapLines() {
		List<Component> lines = new ArrayList<>();
		// A null journal yields no lines, leaving only the title and buttons.
		if (this.journal == null) {
			return lines;
		}

		this.appendEraLine(lines, "overworld", "screen.vanilladaytimecounter.hardcore_end.era_overworld", "Overworld: %s");
		this.appendEraLine(lines, "nether", "screen.vanilladaytimecounter.hardcore_end.era_nether", "Nether: %s");
		this.appendEraLine(lines, "end", "screen.vanilladaytimecounter.hardcore_end.era_end", "End: %s");

		// Each milestone line appears only if the journal recorded the matching auto event id.
		if (this.journal.hasAutoEvent("auto_first_nether")) {
			lines.add(text("screen.vanilladaytimecounter.hardcore_end.milestone_nether", "Reached the Nether"));
		}
		if (this.journal.hasAutoEvent("auto_first_end")) {
			lines.add(text("screen.vanilladaytimecounter.hardcore_end.milestone_end", "Reached the End"));
		}
		if (this.journal.hasAutoEvent("auto_dragon")) {
			lines.add(text("screen.vanilladaytimecounter.hardcore_end.milestone_dragon", "Defeated the Ender Dragon"));
		}

		// The stats line is always added when a journal exists, even when all three counts are
		// zero.
		lines.add(text(
			"screen.vanilladaytimecounter.hardcore_end.stats",
			"%s raids · %s trades · %s advancements",
			this.journal.raidCount(),
			this.journal.tradeCount(),
			this.journal.advancementCount()
		));

		return lines;
	}

	private void appendEraLine(List<Component> lines, String dimensionKey, String key, String fallback) {
		String eraName = this.journal.getEraName(dimensionKey);
		// Dimensions without a custom era name are left out of the recap.
		if (!eraName.isEmpty()) {
			lines.add(text(key, fallback, eraName));
		}
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		// Called first so the background and buttons are drawn beneath the title and recap text.
		super.extractRenderState(graphics, mouseX, mouseY, delta);

		Font font = this.font;
		Matrix3x2fStack pose = graphics.pose();

		// Measured at normal size. Drawing at -titleWidth / 2 after scaling by 2 about the centre
		// point keeps the doubled title centred.
		int titleWidth = font.width(this.title);
		pose.pushMatrix();
		pose.translate(this.width / 2.0F, TITLE_Y);
		pose.scale(TITLE_SCALE);
		graphics.text(font, this.title.getString(), -titleWidth / 2, 0, TITLE_COLOR, true);
		// Restores the pose so the recap lines are not scaled.
		pose.popMatrix();

		for (int i = 0; i < this.recapLines.size(); i++) {
			graphics.centeredText(font, this.recapLines.get(i), this.width / 2, this.recapY + i * RECAP_LINE_HEIGHT, RECAP_COLOR);
		}
	}

	private static Component text(String key, String fallback, Object... args) {
		return Component.translatableWithFallback(key, fallback, args);
	}
}
