package dev.dorletro.vanilladaytimecounter.api.v1;

import dev.dorletro.vanilladaytimecounter.VanillaDayTimeCounter;

import net.minecraft.resources.Identifier;

/**
 * A single journal line.
 *
 * <p><b>Day number, not a date.</b> {@link #day} is the same unit as
 * {@link DayTimeApi#currentDay()} -- a day count ({@code level.getOverworldClockTime() / 24000}),
 * not a calendar date.
 *
 * <p><b>System vs. manual, by source identifier.</b> {@link #sourceId} is the only
 * discriminator. An entry is {@link #isManual()} exactly when {@code sourceId} is
 * {@code null}; every other entry carries a source id.
 */
public final class JournalEntry {
	/** Day count this entry was logged on -- same unit as {@link DayTimeApi#currentDay()}. */
	public final long day;
	/** Journal line text. */
	public final String text;
	/** Source identifier, or {@code null} for a manual entry (see {@link #isManual()}). */
	public final Identifier sourceId;
	/** Optional per-entry icon, or {@code null}. */
	public final Identifier icon;

	/** Creates an entry with no icon. */
	public JournalEntry(long day, String text, Identifier sourceId) {
		// Delegates with a null icon.
		this(day, text, sourceId, null);
	}

	/** Creates an entry with an optional per-entry {@code icon}. */
	public JournalEntry(long day, String text, Identifier sourceId, Identifier icon) {
		this.day = day;
		this.text = text;
		this.sourceId = sourceId;
		this.icon = icon;
	}

	/** Whether this entry is a manual entry (no source id). */
	public boolean isManual() {
		return sourceId == null;
	}

	/**
	 * Rebuilds an entry from a raw source id string. A {@code null} id gives a manual entry;
	 * an id containing {@code ':'} is parsed as a full identifier, falling back to
	 * {@code vanilladaytimecounter:corrupted_source} when it does not parse; any other id is
	 * taken as a path under the mod's own namespace.
	 */
	public static JournalEntry fromRaw(long day, String text, String rawSourceId) {
		return fromRaw(day, text, rawSourceId, null);
	}

	/** Stand-in source id for raw ids that fail to parse. */
	private static final Identifier CORRUPTED_SOURCE_ID = Identifier.fromNamespaceAndPath("vanilladaytimecounter", "corrupted_source");

	/**
	 * Same as the three-argument form, plus a raw icon string. A null or unparseable icon gives no
	 * icon, while a bad qualified source id becomes CORRUPTED_SOURCE_ID.
	 */
	public static JournalEntry fromRaw(long day, String text, String rawSourceId, String rawIcon) {
		// A malformed icon is dropped without failing the entry.
		Identifier icon = rawIcon == null ? null : Identifier.tryParse(rawIcon);
		if (rawSourceId == null) {
			return new JournalEntry(day, text, null, icon);
		}
		// tryParse returns null instead of throwing, so a bad qualified id folds into
		// CORRUPTED_SOURCE_ID rather than failing the whole read.
		Identifier sourceId;
		// Only a colon marks a qualified id. Without one, the raw string becomes a path under
		// MOD_ID; for example, "first_night" becomes vanilladaytimecounter:first_night.
		if (rawSourceId.indexOf(':') >= 0) {
			Identifier parsed = Identifier.tryParse(rawSourceId);
			sourceId = parsed != null ? parsed : CORRUPTED_SOURCE_ID;
		} else {
			sourceId = Identifier.fromNamespaceAndPath(VanillaDayTimeCounter.MOD_ID, rawSourceId);
		}
		return new JournalEntry(day, text, sourceId, icon);
	}
}
