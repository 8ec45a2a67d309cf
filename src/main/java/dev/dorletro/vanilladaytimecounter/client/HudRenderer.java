package dev.dorletro.vanilladaytimecounter.client;

import dev.dorletro.vanilladaytimecounter.api.v1.DayTimeEvents;
import dev.dorletro.vanilladaytimecounter.api.v1.HudBar;
import dev.dorletro.vanilladaytimecounter.api.v1.HudBarRegistry;
import dev.dorletro.vanilladaytimecounter.api.v1.HudBlockBounds;
import dev.dorletro.vanilladaytimecounter.client.compat.GuiCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.joml.Matrix3x2fStack;

/**
 * Draws the day/time HUD: the day progress bar, the sun/moon (or milestone) icon, the day
 * counter and clock label with its trailing era/compass/context parts, and the custom addon
 * bars registered in {@link HudBarRegistry}.
 */
final class HudRenderer {

	private static final Identifier XP_BAR_BACKGROUND = Identifier.withDefaultNamespace("hud/experience_bar_background");
	private static final Identifier XP_BAR_PROGRESS = Identifier.withDefaultNamespace("hud/experience_bar_progress");
	private static final int XP_BAR_WIDTH = 182;
	private static final int XP_BAR_HEIGHT = 5;
	private static final int HUD_TOP_MARGIN = 8;
	private static final int HUD_HORIZONTAL_MARGIN = 8;
	private static final int HUD_MIDDLE_BLOCK_HALF_HEIGHT = 12;
	private static final int BOSS_BAR_LINE_HEIGHT = 19;
	private static final int BOSS_BAR_AVOIDANCE_MARGIN = 4;
	/** Selectable values for the extra top clearance, in pixels. */
	static final int[] EXTRA_TOP_CLEARANCE_STEPS = {0, 20, 40, 60};
	private static final float BOSS_BAR_AVOIDANCE_SCALE = 0.85F;
	private static final float BOSS_BAR_AVOIDANCE_ANIMATION_TICKS = 4.0F;
	private static final float DAY_CHANGE_ANIM_PEAK_SCALE = 1.15F;
	private static final float DAY_CHANGE_ANIM_DURATION_TICKS = 6.0F;

	private static final Identifier SUN_ALBA_TEXTURE = Identifier.fromNamespaceAndPath("vanilladaytimecounter", "textures/gui/day_night/sun_alba.png");
	private static final Identifier SUN_DAY_TEXTURE = Identifier.fromNamespaceAndPath("vanilladaytimecounter", "textures/gui/day_night/sun_day.png");
	private static final Identifier SUN_TWILIGHT_TEXTURE = Identifier.fromNamespaceAndPath("vanilladaytimecounter", "textures/gui/day_night/sun_twilight.png");
	private static final Identifier MOON_SERA_TEXTURE = Identifier.fromNamespaceAndPath("vanilladaytimecounter", "textures/gui/day_night/moon_sera.png");
	private static final Identifier MOON_TEXTURE = Identifier.fromNamespaceAndPath("vanilladaytimecounter", "textures/gui/day_night/moon.png");
	private static final int CELESTIAL_ICON_SIZE = 13;
	private static final long ALBA_START = 23000L;
	private static final long ALBA_END = 1000L;
	private static final long GIORNO_END = 11000L;
	private static final long TRAMONTO_END = 12500L;
	private static final long SERA_END = 15000L;

	private static final SoundEvent[] MILESTONE_SOUNDS = {
			SoundEvents.PLAYER_LEVELUP,
			SoundEvents.EXPERIENCE_ORB_PICKUP,
			SoundEvents.TOTEM_USE,
			SoundEvents.UI_TOAST_CHALLENGE_COMPLETE
	};
	private static final String[] MILESTONE_SOUND_NAME_KEYS = {
			"screen.vanilladaytimecounter.milestone_sound.levelup",
			"screen.vanilladaytimecounter.milestone_sound.orb",
			"screen.vanilladaytimecounter.milestone_sound.totem",
			"screen.vanilladaytimecounter.milestone_sound.toast"
	};
	private static final String[] MILESTONE_SOUND_NAME_FALLBACKS = {
			"Level up",
			"Experience orb",
			"Totem",
			"Toast"
	};
	/**
	 * MILESTONE_SOUNDS, MILESTONE_SOUND_NAME_KEYS and MILESTONE_SOUND_NAME_FALLBACKS are parallel
	 * arrays and must keep the same length and order.
	 */
	static final int MILESTONE_SOUND_COUNT = MILESTONE_SOUNDS.length;
	private static final String GLITCH_CHARS = "0123456789#%&$@?!";
	private static final long GLITCH_PERIOD_MS = 120L;
	private static final int NETHER_BAR_COLOR = 0xFFCC2B2B;

	private static final long[] DAY_PHASE_TICKS = {0L, 6000L, 12000L, 15000L, 18000L, 24000L};
	private static final int[] DAY_PHASE_COLORS = {
			0xFFFFEEB3, 0xFFFFD93B, 0xFFFF7A29, 0xFF283593,
			0xFF0A0F2C, 0xFFFFEEB3
	};

	private static final int CUSTOM_BAR_WIDTH = 100;
	private static final int CUSTOM_BAR_ROW_HEIGHT = 16;
	private static final int CUSTOM_BAR_ROW_GAP = 2;
	private static final int CUSTOM_BAR_BLOCK_GAP = 6;
	private static final int CUSTOM_BAR_ICON_GAP = 4;
	private static final int CUSTOM_BAR_LABEL_GAP = 4;
	private static final int CUSTOM_BAR_LABEL_COLOR = 0xFFFFFFFF;

	private long lastMilestoneSoundDay = Long.MIN_VALUE;
	/**
	 * The day the day-change animation last played for; {@link Long#MIN_VALUE} means never.
	 * Reset in {@link #onJoin()} and {@link #onDisconnect()}.
	 */
	private long lastAnimatedDay = Long.MIN_VALUE;
	/**
	 * Ticks the day-change animation has run for since the day last changed. Driven by the
	 * real-time delta so the bounce runs in real time.
	 */
	private float dayChangeAnimTicks;
	private float bossBarAvoidanceProgress;
	private int bossBarAvoidanceShift;
	private final Set<Identifier> warnedBrokenBars = new HashSet<>();
	/**
	 * Set after the first {@link RuntimeException} from {@link #renderHudUnsafe}, so a throw there
	 * can't turn into a per-frame crash loop; the day/time HUD simply stops drawing for the rest
	 * of the session and the error is printed to the error stream.
	 */
	private boolean hudRenderingDisabled;
	/** Outer bounds of the main block drawn by {@link #renderHudUnsafe} last frame. */
	private int lastBlockX;
	private int lastBlockY;
	private int lastBlockWidth;
	private int lastBlockHeight;
	private boolean lastBlockVisible;

	void onJoin() {
		this.lastMilestoneSoundDay = Long.MIN_VALUE;
		this.bossBarAvoidanceProgress = 0.0F;
		this.bossBarAvoidanceShift = 0;
		this.lastAnimatedDay = Long.MIN_VALUE;
		this.dayChangeAnimTicks = 0.0F;
		this.warnedBrokenBars.clear();
		this.lastBlockVisible = false;
	}

	void onDisconnect() {
		// Boss-bar avoidance is reset too, so stale progress doesn't carry over to the next join.
		this.bossBarAvoidanceProgress = 0.0F;
		this.bossBarAvoidanceShift = 0;
		this.lastAnimatedDay = Long.MIN_VALUE;
		this.dayChangeAnimTicks = 0.0F;
		this.warnedBrokenBars.clear();
		this.lastBlockVisible = false;
	}

	/** Outer bounds of the plain time block, as drawn last frame (including the bossbar row when shown). */
	HudBlockBounds blockBounds() {
		return new HudBlockBounds(this.lastBlockX, this.lastBlockY, this.lastBlockWidth, this.lastBlockHeight, this.lastBlockVisible);
	}

	// One broken element must not take the whole game down with it: the unsafe pass is wrapped
	// in a guard that disables HUD rendering for the rest of the session on the first exception,
	// so a bug there can't cascade into a crash loop on every frame.
	void renderHud(GuiGraphicsExtractor graphics, DeltaTracker tickCounter) {
		if (this.hudRenderingDisabled) {
			return;
		}
		try {
			renderHudUnsafe(graphics, tickCounter);
		} catch (RuntimeException exception) {
			// Never cleared by onJoin or onDisconnect. Once set, the HUD stays off until the game
			// restarts.
			this.hudRenderingDisabled = true;
			this.lastBlockVisible = false;
			System.err.println("[Vanilla DayTime Counter] HUD rendering failed, the day/time HUD is disabled for the rest of this session: " + exception.getMessage());
		}
	}

	private void renderHudUnsafe(GuiGraphicsExtractor graphics, DeltaTracker tickCounter) {
		Minecraft client = Minecraft.getInstance();
		if (shouldSkipHud(client)) {
			// Clearing visibility means blockBounds reports no block while the HUD is skipped.
			this.lastBlockVisible = false;
			return;
		}

		// The clamp keeps the modulo and division non-negative, so timeOfDay stays in 0..23999.
		long totalTime = Math.max(0L, client.level.getOverworldClockTime());
		long timeOfDay = totalTime % 24000L;
		long days = totalTime / 24000L;
		boolean dayIsMilestone = isMilestone(days);
		// Milestone visuals need the day counter shown. The sound and event below do not.
		boolean milestone = dayIsMilestone && VanillaDayTimeCounterClient.CONFIG.showDayCounter;

		// Restart the bounce timer the moment the day changes, otherwise advance it in real time.
		if (days != this.lastAnimatedDay) {
			this.dayChangeAnimTicks = 0.0F;
			this.lastAnimatedDay = days;
		} else {
			this.dayChangeAnimTicks += tickCounter.getRealtimeDeltaTicks();
		}

		// Play the milestone sound and fire the milestone event once per milestone day, whether
		// or not the day counter is shown.
		if (dayIsMilestone && days != this.lastMilestoneSoundDay) {
			if (VanillaDayTimeCounterClient.CONFIG.milestoneSoundEnabled) {
				client.player.playSound(selectMilestoneSound(), 0.35F, 1.0F);
			}
			this.lastMilestoneSoundDay = days;
			// Listeners are notified even when the built-in sound is turned off.
			DayTimeEvents.DAY_MILESTONE_REACHED.forEach(listener -> listener.onDayMilestoneReached(days));
		}

		HudPosition position = VanillaDayTimeCounterClient.CONFIG.resolvedHudPosition();
		updateBossBarAvoidance(client, position, tickCounter);

		// The same avoidance progress drives this downward shift and the shrink below.
		int base_y = resolveBaseY(graphics, position.vertical) + Math.round(this.bossBarAvoidanceProgress * this.bossBarAvoidanceShift);
		boolean inNether = client.level.dimension() == Level.NETHER;

		WorldJournal journal = VanillaDayTimeCounterClient.journal();
		String eraName = VanillaDayTimeCounterClient.CONFIG.showEraName && journal != null
				? journal.getEraName(VanillaDayTimeCounterClient.dimensionKey(client.level.dimension())) : "";
		String compassLabel = compassDirectionLabel(client);
		String contextLabel = VanillaDayTimeCounterClient.CONFIG.contextualHud
				? VanillaDayTimeCounterClient.dimensionContextTracker().buildContextualLabel(client, journal)
				: "";
		// The full label is only measured for widths. The visible text is drawn in pieces
		// (counter, clock, trailing part), so this label must join those pieces with the same
		// separators. Otherwise the centering and block width drift from what is drawn.
		String label = buildLabel(days, timeOfDay, eraName, compassLabel, contextLabel);
		// The day counter and the clock are drawn separately so the counter alone can carry the
		// day-change animation.
		String dayCounterStr = dayCounterText(days);
		String timeStr = VanillaDayTimeCounterClient.CONFIG.showClock ? formatTime(timeOfDay) : "";
		// Decides whether the era name gets its leading dash separator in the trailing part.
		boolean somethingBeforeTrailing = !dayCounterStr.isEmpty() || !timeStr.isEmpty();
		String trailingLabel = buildTrailingLabel(somethingBeforeTrailing, eraName, compassLabel, contextLabel);

		// The block is as wide as the wider of the bar and the icon + label row.
		Font font = client.font;
		int iconSize = 16;
		int gap = 5;
		int textWidth = label.isEmpty() ? 0 : font.width(label);
		// With no label the width is 0, so the block is only as wide as the bar, or 0 when the bar
		// is off as well.
		int totalWidth = label.isEmpty() ? 0 : textWidth + iconSize + gap;
		int barWidth = VanillaDayTimeCounterClient.CONFIG.showBossbar ? XP_BAR_WIDTH : 0;
		int blockWidth = Math.max(barWidth, totalWidth);
		int blockX = resolveBaseX(graphics, position.horizontal, blockWidth);
		boolean scaling = this.bossBarAvoidanceProgress > 0.0F;
		float scale = 1.0F - this.bossBarAvoidanceProgress * (1.0F - BOSS_BAR_AVOIDANCE_SCALE);
		// While the block is pushed down by boss bars it also shrinks around the screen center,
		// riding the same avoidance progress. The day counter's own bounce nests inside this
		// transform (see drawDayCounterText).
		Matrix3x2fStack pose = graphics.pose();
		if (scaling) {
			// Shrinks around the horizontal screen center and the block's top edge, so the block
			// stays centered under the boss bars.
			float pivotX = graphics.guiWidth() / 2.0F;
			float pivotY = base_y;
			pose.pushMatrix();
			pose.translate(pivotX, pivotY);
			pose.scale(scale);
			pose.translate(-pivotX, -pivotY);
		}

		if (VanillaDayTimeCounterClient.CONFIG.showBossbar) {
			// Centers the bar within the block when the text row is wider.
			int barX = blockX + (blockWidth - barWidth) / 2;
			drawProgressBar(graphics, timeOfDay, barX, base_y, inNether);
		}

		if (!label.isEmpty()) {
			int contentX = blockX + (blockWidth - totalWidth) / 2;
			// Align the clock row under the bossbar when both are visible.
			int textY = base_y + (VanillaDayTimeCounterClient.CONFIG.showBossbar ? 11 : 0);
			// The 16-pixel icon starts 4 pixels above the text row.
			int iconY = textY - 4;
			// Milestone days get a rainbow text color and a milestone item icon, only while the
			// day counter is shown.
			int color = milestone ? rainbowColor() : 0xFFFFFFFF;
			if (milestone) {
				graphics.item(new ItemStack(selectMilestoneIcon(days)), contentX, iconY);
			} else if (inNether) {
				graphics.item(new ItemStack(Items.NETHERRACK), contentX, iconY);
			} else {
				Identifier texture = selectCelestialTexture(timeOfDay);
				// Centers the 13-pixel texture in the 16-pixel icon slot: (16 - 13) / 2 = 1 pixel
				// on each side.
				int inset = (iconSize - CELESTIAL_ICON_SIZE) / 2;
				graphics.blit(RenderPipelines.GUI_TEXTURED, texture, contentX + inset, iconY + inset, 0.0F, 0.0F, CELESTIAL_ICON_SIZE, CELESTIAL_ICON_SIZE, CELESTIAL_ICON_SIZE, CELESTIAL_ICON_SIZE);
			}
			int textX = contentX + iconSize + gap;
			// The day counter is drawn separately from the clock (still on the same line,
			// separated by two spaces) so it can do its own bounce animation.
			if (!dayCounterStr.isEmpty()) {
				textX = drawDayCounterText(graphics, pose, font, dayCounterStr, textX, textY, color);
			}
			if (!timeStr.isEmpty()) {
				// Same two-space separator as buildLabel puts between the counter and the clock.
				String spacedTimeStr = (dayCounterStr.isEmpty() ? "" : "  ") + timeStr;
				if (inNether) {
					drawGlitchText(graphics, font, spacedTimeStr, textX, textY, color);
				} else {
					graphics.text(font, spacedTimeStr, textX, textY, color, true);
				}
				textX += font.width(spacedTimeStr);
			}
			if (!trailingLabel.isEmpty()) {
				graphics.text(font, trailingLabel, textX, textY, color, true);
			}
		}

		if (scaling) {
			pose.popMatrix();
		}

		// The recorded bounds are the unscaled ones.
		int mainBlockHeight = mainBlockHeight(VanillaDayTimeCounterClient.CONFIG.showBossbar, label.isEmpty());
		this.lastBlockX = blockX;
		this.lastBlockY = base_y;
		this.lastBlockWidth = blockWidth;
		this.lastBlockHeight = mainBlockHeight;
		// Only this bounds record is unscaled. While avoiding boss bars the block is drawn up to
		// 15% smaller.
		this.lastBlockVisible = VanillaDayTimeCounterClient.CONFIG.showBossbar || !label.isEmpty();

		if (VanillaDayTimeCounterClient.CONFIG.showCustomBars) {
			drawCustomBars(graphics, font, position, base_y, mainBlockHeight);
		}
	}

	/**
	 * Height of the plain (non-bar) time block as last drawn: the day/time text row plus the
	 * bossbar row when shown, or just the bar when no label is displayed at all.
	 */
	private int mainBlockHeight(boolean showBossbar, boolean labelEmpty) {
		if (labelEmpty) {
			return showBossbar ? XP_BAR_HEIGHT : 0;
		}
		// 23 is the 11-pixel offset of the text row below the bar plus the 12-pixel text row. 12
		// is the text row alone.
		return showBossbar ? 23 : 12;
	}

	// Custom bars are read into snapshots first, so a bar that throws is skipped (warned once per
	// id) instead of aborting the rest of the frame. Rows stack below the main block, or above it
	// when the HUD sits at the bottom.
	private void drawCustomBars(GuiGraphicsExtractor graphics, Font font, HudPosition position, int base_y, int mainBlockHeight) {
		List<BarSnapshot> bars = snapshotCustomBars();
		if (bars.isEmpty()) {
			return;
		}

		// All rows share the left edge of the block sized to the widest row.
		int maxWidth = 0;
		for (BarSnapshot bar : bars) {
			maxWidth = Math.max(maxWidth, customBarRowWidth(font, bar));
		}
		int blockX = resolveBaseX(graphics, position.horizontal, maxWidth);
		boolean stackUpward = position.vertical == HudPosition.Vertical.BOTTOM;
		// Downward rows get no extra gap when the main block has zero height. Upward rows always
		// keep CUSTOM_BAR_BLOCK_GAP.
		int gapAfterMain = mainBlockHeight > 0 ? CUSTOM_BAR_BLOCK_GAP : 0;
		for (int i = 0; i < bars.size(); i++) {
			// Upward, row i's top sits below base_y by the gap plus i + 1 row heights and i row
			// gaps. Row 0 is at base_y - 22 and row 1 at base_y - 40. Downward rows are 18 pixels
			// apart.
			int rowY = stackUpward
					? base_y - CUSTOM_BAR_BLOCK_GAP - ((i + 1) * CUSTOM_BAR_ROW_HEIGHT) - (i * CUSTOM_BAR_ROW_GAP)
					: base_y + mainBlockHeight + gapAfterMain + (i * (CUSTOM_BAR_ROW_HEIGHT + CUSTOM_BAR_ROW_GAP));
			drawCustomBarRow(graphics, font, bars.get(i), blockX, rowY);
		}
	}

	private int customBarRowWidth(Font font, BarSnapshot bar) {
		int width = CUSTOM_BAR_WIDTH;
		if (bar.icon != null) {
			width += CUSTOM_BAR_ICON_GAP + 16;
		}
		if (bar.label != null && !bar.label.isEmpty()) {
			width += CUSTOM_BAR_LABEL_GAP + font.width(bar.label);
		}
		return width;
	}

	private void drawCustomBarRow(GuiGraphicsExtractor graphics, Font font, BarSnapshot bar, int x, int y) {
		int cursorX = x;
		if (bar.icon != null) {
			Item item = BuiltInRegistries.ITEM.getValue(bar.icon);
			if (item != null && item != Items.AIR) {
				graphics.item(new ItemStack(item), cursorX, y);
			}
			// The icon slot is reserved even when the id resolves to no item or to air. This keeps
			// the row matching customBarRowWidth.
			cursorX += CUSTOM_BAR_ICON_GAP + 16;
		}
		int barY = y + (CUSTOM_BAR_ROW_HEIGHT - XP_BAR_HEIGHT) / 2;
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, XP_BAR_BACKGROUND, cursorX, barY, CUSTOM_BAR_WIDTH, XP_BAR_HEIGHT);
		// Progress above 1 is capped at the full width. A negative value or NaN rounds to 0 or
		// below, so no fill is drawn.
		int filled = Math.min(CUSTOM_BAR_WIDTH, (int) Math.round(bar.progress * CUSTOM_BAR_WIDTH));
		if (filled > 0) {
			graphics.blitSprite(RenderPipelines.GUI_TEXTURED, XP_BAR_PROGRESS, CUSTOM_BAR_WIDTH, XP_BAR_HEIGHT, 0, 0, cursorX, barY, filled, XP_BAR_HEIGHT, bar.color);
		}
		cursorX += CUSTOM_BAR_WIDTH;
		if (bar.label != null && !bar.label.isEmpty()) {
			graphics.text(font, bar.label, cursorX + CUSTOM_BAR_LABEL_GAP, y, CUSTOM_BAR_LABEL_COLOR, true);
		}
	}

	private static final class BarSnapshot {

		final double progress;
		final int color;
		final Identifier icon;
		final String label;

		BarSnapshot(double progress, int color, Identifier icon, String label) {
			this.progress = progress;
			this.color = color;
			this.icon = icon;
			this.label = label;
		}
	}

	/** Snapshot the visible bars from {@link HudBarRegistry}, skipping any that throw. */
	private List<BarSnapshot> snapshotCustomBars() {
		List<HudBar> registered = HudBarRegistry.activeBars();
		if (registered.isEmpty()) {
			return List.of();
		}
		List<BarSnapshot> result = new ArrayList<>(registered.size());
		for (HudBar bar : registered) {
			try {
				if (!bar.visible()) {
					continue;
				}
				result.add(new BarSnapshot(bar.progress(), bar.color(), bar.icon(), bar.label()));
			} catch (RuntimeException exception) {
				// warnedBrokenBars is cleared on join and on disconnect, so each broken bar is
				// reported at most once per connection.
				if (this.warnedBrokenBars.add(bar.id())) {
					System.err.println("[Vanilla DayTime Counter] Custom HUD bar '" + bar.id() + "' threw an exception and will be skipped; further errors from this bar are suppressed: " + exception.getMessage());
				}
			}
		}
		return result;
	}

	private int resolveBaseX(GuiGraphicsExtractor graphics, HudPosition.Horizontal horizontal, int blockWidth) {
		return switch (horizontal) {
			case LEFT -> HUD_HORIZONTAL_MARGIN;
			case CENTER -> graphics.guiWidth() / 2 - blockWidth / 2;
			case RIGHT -> graphics.guiWidth() - HUD_HORIZONTAL_MARGIN - blockWidth;
		};
	}

	private int resolveBaseY(GuiGraphicsExtractor graphics, HudPosition.Vertical vertical) {
		return switch (vertical) {
			// Only the top position takes the extra clearance.
			case TOP -> HUD_TOP_MARGIN + VanillaDayTimeCounterClient.CONFIG.extraTopClearance;
			// Places the block so it sits roughly centered on the vertical middle of the screen.
			case MIDDLE -> graphics.guiHeight() / 2 - HUD_MIDDLE_BLOCK_HALF_HEIGHT;
			// Clamped to the top margin so very short screens don't push the block above the top
			// edge.
			case BOTTOM -> Math.max(HUD_TOP_MARGIN, graphics.guiHeight() - 76);
		};
	}

	private void updateBossBarAvoidance(Minecraft client, HudPosition position, DeltaTracker tickCounter) {
		int bossBarEvents = VanillaDayTimeCounterClient.raidTracker().countActiveBossBarEvents(client);
		if (bossBarEvents > 0) {
			int bossBarBottom = BOSS_BAR_LINE_HEIGHT * bossBarEvents - 2;
			// Only updated while boss bars exist, so when they vanish the block eases back over
			// the last known distance. One bar gives 19 - 2 - 8 + 4 = 13 pixels; two bars give 32.
			this.bossBarAvoidanceShift = Math.max(0, bossBarBottom - HUD_TOP_MARGIN + BOSS_BAR_AVOIDANCE_MARGIN);
		}
		// Only TOP_CENTER avoids boss bars. Any other position lets the progress decay to 0, so
		// the downward shift in renderHudUnsafe adds nothing there.
		boolean shouldAvoid = position == HudPosition.TOP_CENTER && bossBarEvents > 0;
		// With a 4-tick animation, progress moves from 0 to 1 over 4 ticks of real time.
		float step = tickCounter.getRealtimeDeltaTicks() / BOSS_BAR_AVOIDANCE_ANIMATION_TICKS;
		if (shouldAvoid) {
			this.bossBarAvoidanceProgress = Math.min(1.0F, this.bossBarAvoidanceProgress + step);
		} else {
			this.bossBarAvoidanceProgress = Math.max(0.0F, this.bossBarAvoidanceProgress - step);
		}
	}

	private Identifier selectCelestialTexture(long timeOfDay) {
		// Dawn wraps past midnight, covering ticks 23000..23999 and 0..999. That is why this test
		// uses an OR rather than a range check.
		if (timeOfDay >= ALBA_START || timeOfDay < ALBA_END) {
			return SUN_ALBA_TEXTURE;
		}
		if (timeOfDay < GIORNO_END) {
			return SUN_DAY_TEXTURE;
		}
		if (timeOfDay < TRAMONTO_END) {
			return SUN_TWILIGHT_TEXTURE;
		}
		if (timeOfDay < SERA_END) {
			return MOON_SERA_TEXTURE;
		}
		return MOON_TEXTURE;
	}

	private boolean shouldSkipHud(Minecraft client) {
		return client == null
				|| client.level == null
				|| client.player == null
				// External HUD-hider (or F1): stay out of the way
				|| GuiCompat.isHudHidden(client)
				|| (client.getDebugOverlay() != null && client.getDebugOverlay().showDebugScreen());
	}

	/** The formatted day counter string, or empty if it's disabled. */
	private String dayCounterText(long days) {
		return VanillaDayTimeCounterClient.CONFIG.showDayCounter ? formatDayCounter(days) : "";
	}

	/**
	 * Renders the current day either as the plain total day count, or, when one of the periodic
	 * formats is active ({@code weekly}/{@code monthly}/{@code annual}), together with its parent
	 * periods (7-day weeks, 4-week months, 12-month years). Pure display arithmetic.
	 */
	private String formatDayCounter(long days) {
		DayDisplayFormat format = VanillaDayTimeCounterClient.CONFIG.resolvedDayDisplayFormat();
		boolean resetPerPeriod = VanillaDayTimeCounterClient.CONFIG.dayDisplayReset;
		if (format == DayDisplayFormat.DEFAULT) {
			return Component.translatableWithFallback("hud.vanilladaytimecounter.day", "Day: %s", days).getString();
		}
		// Weeks are 7 days, months 4 weeks (28 days), years 12 months (336 days). The in-period
		// values are 1-based. For day 400: week 57 (day 2 of it), month 14 (week 2), year 1 (month
		// 3). The annual reset form therefore shows Year 2 · Month 3 · Week 2 · Day 2.
		long week = days / 7L;
		long dayInWeek = days % 7L + 1L;
		long month = week / 4L;
		long weekInMonth = week % 4L + 1L;
		long year = month / 12L;
		long monthInYear = month % 12L + 1L;
		return switch (format) {
			case WEEKLY -> resetPerPeriod
					? Component.translatableWithFallback("hud.vanilladaytimecounter.day.weekly_reset", "Week %s \u00b7 Day %s", week + 1L, dayInWeek).getString()
					: Component.translatableWithFallback("hud.vanilladaytimecounter.day.weekly_continuous", "Day %s (Week %s)", days, week + 1L).getString();
			case MONTHLY -> resetPerPeriod
					? Component.translatableWithFallback("hud.vanilladaytimecounter.day.monthly_reset", "Month %s \u00b7 Week %s \u00b7 Day %s", month + 1L, weekInMonth, dayInWeek).getString()
					: Component.translatableWithFallback("hud.vanilladaytimecounter.day.monthly_continuous", "Day %s (Month %s, Week %s)", days, month + 1L, weekInMonth).getString();
			case ANNUAL -> resetPerPeriod
					? Component.translatableWithFallback("hud.vanilladaytimecounter.day.annual_reset", "Year %s \u00b7 Month %s \u00b7 Week %s \u00b7 Day %s", year + 1L, monthInYear, weekInMonth, dayInWeek).getString()
					: Component.translatableWithFallback("hud.vanilladaytimecounter.day.annual_continuous", "Day %s (Year %s, Month %s, Week %s)", days, year + 1L, monthInYear, weekInMonth).getString();
			default -> Component.translatableWithFallback("hud.vanilladaytimecounter.day", "Day: %s", days).getString();
		};
	}

	/**
	 * Draws the day counter, with a short scale bounce around its center right after the day
	 * changes. Returns the x just past the unscaled text, so whatever follows on the same line
	 * stays in place even while the counter is oversized mid-bounce.
	 */
	private int drawDayCounterText(GuiGraphicsExtractor graphics, Matrix3x2fStack pose, Font font, String text, int x, int y, int color) {
		int width = font.width(text);
		if (VanillaDayTimeCounterClient.CONFIG.showDayChangeAnimation && this.dayChangeAnimTicks < DAY_CHANGE_ANIM_DURATION_TICKS) {
			float progress = Math.min(1.0F, this.dayChangeAnimTicks / DAY_CHANGE_ANIM_DURATION_TICKS);
			// Ease-out curve. The scale drops from 1.15 to 1.0 over 6 ticks, fastest at the start.
			// Halfway (progress 0.5, eased 0.75) the scale is 1.0375.
			float eased = 1.0F - (1.0F - progress) * (1.0F - progress);
			float scale = DAY_CHANGE_ANIM_PEAK_SCALE - (DAY_CHANGE_ANIM_PEAK_SCALE - 1.0F) * eased;
			float pivotX = x + width / 2.0F;
			float pivotY = y + font.lineHeight / 2.0F;
			pose.pushMatrix();
			pose.translate(pivotX, pivotY);
			pose.scale(scale);
			pose.translate(-pivotX, -pivotY);
			graphics.text(font, text, x, y, color, true);
			pose.popMatrix();
		} else {
			graphics.text(font, text, x, y, color, true);
		}
		return x + width;
	}
	private final Random glitchRandom = new Random();

	/** Nether clock: per-character scrambled text that changes every 120 ms. */
	private void drawGlitchText(GuiGraphicsExtractor graphics, Font font, String text, int x, int y, int color) {
		// Seeding from the current period keeps the glitch stable within it; the cursor advances
		// by each original character's width so spaces keep their place.
		this.glitchRandom.setSeed(System.currentTimeMillis() / GLITCH_PERIOD_MS);
		int cursorX = x;
		for (int i = 0; i < text.length(); i++) {
			char original = text.charAt(i);
			String originalStr = String.valueOf(original);
			int width = font.width(originalStr);
			if (original != ' ') {
				// About one character in four is replaced. Each axis jitters by -1..1 with a
				// one-in-five chance, and one character in six turns red.
				char drawChar = this.glitchRandom.nextInt(4) == 0
						? GLITCH_CHARS.charAt(this.glitchRandom.nextInt(GLITCH_CHARS.length()))
						: original;
				int jitterX = this.glitchRandom.nextInt(5) == 0 ? this.glitchRandom.nextInt(3) - 1 : 0;
				int jitterY = this.glitchRandom.nextInt(5) == 0 ? this.glitchRandom.nextInt(3) - 1 : 0;
				int glitchColor = this.glitchRandom.nextInt(6) == 0 ? 0xFFFF5555 : color;
				graphics.text(font, String.valueOf(drawChar), cursorX + jitterX, y + jitterY, glitchColor, true);
			}
			cursorX += width;
		}
	}

	private String buildLabel(long days, long timeOfDay, String eraName, String compassLabel, String contextLabel) {
		StringBuilder builder = new StringBuilder();
		// Uses formatDayCounter() too, so the measured label matches the drawn day counter.
		if (VanillaDayTimeCounterClient.CONFIG.showDayCounter) {
			builder.append(formatDayCounter(days));
		}
		if (VanillaDayTimeCounterClient.CONFIG.showClock) {
			if (!builder.isEmpty()) {
				builder.append("  ");
			}
			builder.append(formatTime(timeOfDay));
		}
		if (!eraName.isEmpty()) {
			if (!builder.isEmpty()) {
				builder.append("  — ");
			}
			builder.append(eraName);
		}
		// Shown only while a compass is held -- nothing (not even an empty bracket) otherwise.
		if (!compassLabel.isEmpty()) {
			if (!builder.isEmpty()) {
				builder.append("  ");
			}
			builder.append('[').append(compassLabel).append(']');
		}
		// contextLabel is already empty when its option is off.
		if (!contextLabel.isEmpty()) {
			if (!builder.isEmpty()) {
				builder.append("  ");
			}
			builder.append(contextLabel);
		}
		return builder.toString();
	}

	/**
	 * The portion of {@link #buildLabel} that follows the day counter and clock -- everything
	 * except those two (drawn separately so the counter can animate on its own), with leading
	 * separators where needed. Empty when there is no era name, compass or context label.
	 */
	private String buildTrailingLabel(boolean somethingBefore, String eraName, String compassLabel, String contextLabel) {
		StringBuilder builder = new StringBuilder();
		boolean hasContent = somethingBefore;
		if (!eraName.isEmpty()) {
			if (hasContent) {
				// Separators here must match buildLabel exactly, since the drawn pieces are
				// positioned using its width.
				builder.append("  — ");
			}
			builder.append(eraName);
			hasContent = true;
		}
		if (!compassLabel.isEmpty()) {
			if (hasContent) {
				builder.append("  ");
			}
			builder.append('[').append(compassLabel).append(']');
			hasContent = true;
		}
		if (!contextLabel.isEmpty()) {
			if (hasContent) {
				builder.append("  ");
			}
			builder.append(contextLabel);
		}
		return builder.toString();
	}

	/** The facing direction while the local player holds a compass in either hand, empty otherwise. */
	private String compassDirectionLabel(Minecraft client) {
		if (!VanillaDayTimeCounterClient.CONFIG.showCompassDirection || client.player == null) {
			return "";
		}
		ItemStack mainHand = client.player.getMainHandItem();
		ItemStack offHand = client.player.getOffhandItem();
		boolean holdingCompass = (mainHand != null && mainHand.getItem() == Items.COMPASS)
				|| (offHand != null && offHand.getItem() == Items.COMPASS);
		if (!holdingCompass) {
			return "";
		}
		Direction direction = Direction.fromYRot(client.player.getYRot());
		return directionText(direction);
	}

	private String directionText(Direction direction) {
		if (direction == Direction.NORTH) {
			return VanillaDayTimeCounterClient.text("hud.vanilladaytimecounter.direction.north", "N").getString();
		}
		if (direction == Direction.SOUTH) {
			return VanillaDayTimeCounterClient.text("hud.vanilladaytimecounter.direction.south", "S").getString();
		}
		if (direction == Direction.EAST) {
			return VanillaDayTimeCounterClient.text("hud.vanilladaytimecounter.direction.east", "E").getString();
		}
		if (direction == Direction.WEST) {
			return VanillaDayTimeCounterClient.text("hud.vanilladaytimecounter.direction.west", "O").getString();
		}
		return "";
	}

	private String formatTime(long timeOfDay) {
		// Shifts the tick so that tick 18000 reads 00:00 and tick 0 reads 06:00. Adding 24000
		// before the modulo keeps the value non-negative below tick 18000. For example, tick 6500
		// shifts to 12500, which shows 12:30.
		long shiftedTime = (timeOfDay - 18000L + 24000L) % 24000L;
		int hours = (int) (shiftedTime / 1000L % 24L);
		// Scales the 1000 ticks of one hour to 60 minutes, so a remainder of 500 ticks gives 30
		// minutes.
		int minutes = (int) (shiftedTime % 1000L * 60L / 1000L);
		if (!VanillaDayTimeCounterClient.CONFIG.use12HourFormat) {
			return String.format(Locale.ROOT, "%02d:%02d", hours, minutes);
		}
		String suffix = hours >= 12 ? "PM" : "AM";
		// Hour 0 shows as 12 AM and hour 12 as 12 PM; hour 13 shows as 1 PM.
		int displayHour = hours % 12;
		if (displayHour == 0) {
			displayHour = 12;
		}
		return String.format(Locale.ROOT, "%d:%02d %s", displayHour, minutes, suffix);
	}

	private void drawProgressBar(GuiGraphicsExtractor graphics, long timeOfDay, int x, int y, boolean nether) {
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, XP_BAR_BACKGROUND, x, y, XP_BAR_WIDTH, XP_BAR_HEIGHT);
		if (nether) {
			// Nether: full bar in a dark red tint, no day sweep
			graphics.blitSprite(RenderPipelines.GUI_TEXTURED, XP_BAR_PROGRESS, XP_BAR_WIDTH, XP_BAR_HEIGHT, 0, 0, x, y, XP_BAR_WIDTH, XP_BAR_HEIGHT, NETHER_BAR_COLOR);
		} else {
			// The fill follows the clock: empty at midnight, full just before the next midnight
			float progress = ((timeOfDay + 6000L) % 24000L) / 24000.0F;
			// Multiplying by WIDTH + 1 lets the last ticks of the day reach a full bar:
			// 23999/24000 * 183 truncates to 182. With plain WIDTH the bar would stop at 181. The
			// min keeps the fill within the bar.
			int filled = Math.min(XP_BAR_WIDTH, (int) (progress * (XP_BAR_WIDTH + 1)));
			if (filled > 0) {
				// With the multicolor option the fill is tinted with the color of the current day phase.
				if (VanillaDayTimeCounterClient.CONFIG.multicolorBar) {
					graphics.blitSprite(RenderPipelines.GUI_TEXTURED, XP_BAR_PROGRESS, XP_BAR_WIDTH, XP_BAR_HEIGHT, 0, 0, x, y, filled, XP_BAR_HEIGHT, dayNightColor(timeOfDay));
				} else {
					graphics.blitSprite(RenderPipelines.GUI_TEXTURED, XP_BAR_PROGRESS, XP_BAR_WIDTH, XP_BAR_HEIGHT, 0, 0, x, y, filled, XP_BAR_HEIGHT);
				}
			}
		}
	}

	/** Interpolate the bar color based on the day phase (tick within the 24000-tick day). */
	private int dayNightColor(long timeOfDay) {
		for (int i = 0; i < DAY_PHASE_TICKS.length - 1; i++) {
			long start = DAY_PHASE_TICKS[i];
			long end = DAY_PHASE_TICKS[i + 1];
			// Both ends are inclusive, so a boundary tick such as 6000 matches the earlier segment
			// with t = 1. That gives the same color the next segment starts with. The last phase
			// ends at 24000 with the same color as tick 0, so the tint wraps seamlessly at
			// midnight. DAY_PHASE_TICKS and DAY_PHASE_COLORS must stay the same length.
			if (timeOfDay >= start && timeOfDay <= end) {
				float t = (float) (timeOfDay - start) / (end - start);
				return lerpColor(DAY_PHASE_COLORS[i], DAY_PHASE_COLORS[i + 1], t);
			}
		}
		// Only reached for a tick outside 0..24000. The caller always passes a value in 0..23999.
		return DAY_PHASE_COLORS[0];
	}

	private int lerpColor(int colorA, int colorB, float t) {
		// Masking with 255 after the shift drops the sign bits that >> copies from an alpha of
		// 0x80 or more. The + 0.5F rounds instead of truncating, so halfway between 0 and 255
		// gives 128.
		int alpha = (int) ((colorA >> 24 & 255) + ((colorB >> 24 & 255) - (colorA >> 24 & 255)) * t + 0.5F);
		int red = (int) ((colorA >> 16 & 255) + ((colorB >> 16 & 255) - (colorA >> 16 & 255)) * t + 0.5F);
		int green = (int) ((colorA >> 8 & 255) + ((colorB >> 8 & 255) - (colorA >> 8 & 255)) * t + 0.5F);
		int blue = (int) ((colorA & 255) + ((colorB & 255) - (colorA & 255)) * t + 0.5F);
		return alpha << 24 | red << 16 | green << 8 | blue;
	}

	private boolean isMilestone(long days) {
		// Traguardi: giorno 50, giorno 365 e ogni multiplo di 100.
		return days > 0L && (days == 50L || days == 365L || days % 100L == 0L);
	}

	/** Il 365° giorno usa il Totem, gli altri traguardi la mela d'oro. */
	private Item selectMilestoneIcon(long days) {
		return days == 365L ? Items.TOTEM_OF_UNDYING : Items.GOLDEN_APPLE;
	}

	/** Config-chosen milestone sound, falling back to {@code PLAYER_LEVELUP} for an out-of-range index. */
	SoundEvent selectMilestoneSound() {
		int index = VanillaDayTimeCounterClient.CONFIG.milestoneSoundIndex;
		if (index < 0 || index >= MILESTONE_SOUNDS.length) {
			index = 0;
		}
		return MILESTONE_SOUNDS[index];
	}

	/** Localized display name for a sound-list entry; out-of-range indices fall back to the first. */
	static Component milestoneSoundName(int index) {
		if (index < 0 || index >= MILESTONE_SOUND_NAME_KEYS.length) {
			index = 0;
		}
		return VanillaDayTimeCounterClient.text(MILESTONE_SOUND_NAME_KEYS[index], MILESTONE_SOUND_NAME_FALLBACKS[index]);
	}

	// Colore arcobaleno ciclico (periodo di 3 secondi), guidato dal tempo reale, a saturazione 0.8.
	private int rainbowColor() {
		float hue = (System.currentTimeMillis() % 3000L) / 3000.0F;
		return hsvToRgb(hue, 0.8F, 1.0F);
	}

	/** HSV -> RGB con componenti in [0,1]; restituisce un colore ARGB opaco. */
	private int hsvToRgb(float h, float s, float v) {
		int i = (int) (h * 6.0F);
		float f = h * 6.0F - i;
		float p = v * (1.0F - s);
		float q = v * (1.0F - f * s);
		float t = v * (1.0F - (1.0F - f) * s);
		float r;
		float g;
		float b;
		// When h is exactly 1.0, i becomes 6 and wraps to case 0, the same red as h = 0.
		switch (i % 6) {
			case 0 -> { r = v; g = t; b = p; }
			case 1 -> { r = q; g = v; b = p; }
			case 2 -> { r = p; g = v; b = t; }
			case 3 -> { r = p; g = q; b = v; }
			case 4 -> { r = t; g = p; b = v; }
			default -> { r = v; g = p; b = q; }
		}
		return (255 << 24) | (Math.round(r * 255.0F) << 16) | (Math.round(g * 255.0F) << 8) | Math.round(b * 255.0F);
	}
}
