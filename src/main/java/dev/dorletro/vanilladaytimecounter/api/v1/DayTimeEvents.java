package dev.dorletro.vanilladaytimecounter.api.v1;

import net.minecraft.resources.Identifier;

/**
 * Observer-only event bus for world/journal changes.
 *
 * <p>{@link #JOURNAL_EVENT_LOGGED} can carry both manual and automatic entries; a listener
 * that only cares about one kind can check {@link JournalEntry#isManual()}.
 */
public final class DayTimeEvents {

	/**
	 * This class only holds listener types and lists and is never instantiated.
	 */
	private DayTimeEvents() {
	}

	// ---- listener shapes ----

	/** Fires when the in-game day count changes. */
	@FunctionalInterface
	public interface DayChanged {
		/**
		 * newDay is a day count in the currentDay() unit, not a tick value.
		 */
		void onDayChanged(long newDay);
	}

	/** Fires after a journal entry is logged. */
	@FunctionalInterface
	public interface JournalEventLogged {
		void onJournalEventLogged(JournalEntry entry);
	}

	/** Fires when item collection is detected, with the day it belongs to. */
	@FunctionalInterface
	public interface MaterialCollected {
		/**
		 * day uses the currentDay() unit, and amount is reported exactly as detected.
		 */
		void onMaterialCollected(Identifier itemId, int amount, long day);
	}

	/** Fires after a single day's journal entries are removed. */
	@FunctionalInterface
	public interface JournalDayRemoved {
		/**
		 * day names the journal day whose entries were removed, in the currentDay() unit.
		 */
		void onJournalDayRemoved(long day);
	}

	/** Fires after the entire journal is cleared. */
	@FunctionalInterface
	public interface JournalCleared {
		void onJournalCleared();
	}

	/** Fires after a photo is captured. */
	@FunctionalInterface
	public interface PhotoCaptured {
		void onPhotoCaptured(long day, double x, double y, double z, String dimensionKey);
	}

	/** Fires when the observed weather for a day is recorded. */
	@FunctionalInterface
	public interface WeatherChanged {
		/**
		 * weather.day is the day its record belongs to, which matches the day argument.
		 */
		void onWeatherChanged(long day, WeatherRecord weather);
	}

	/** Fires when a world's birthday is reached. */
	@FunctionalInterface
	public interface WorldBirthday {
		/**
		 * Both values are day counts in the same unit as DayTimeApi.currentDay().
		 */
		void onWorldBirthday(long currentDay, long milestoneDays);
	}

	/** Fires when a day-count milestone is reached. */
	@FunctionalInterface
	public interface DayMilestoneReached {
		void onDayMilestoneReached(long day);
	}

	// ---- holders ----

	/** Fires when the in-game day count changes. */
	public static final ListenerList<DayChanged> DAY_CHANGED = new ListenerList<>();

	/** Fires after a journal entry is logged. */
	public static final ListenerList<JournalEventLogged> JOURNAL_EVENT_LOGGED = new ListenerList<>();

	/** Fires when item collection is detected. */
	public static final ListenerList<MaterialCollected> MATERIAL_COLLECTED = new ListenerList<>();

	/** Fires after a single day's journal entries are removed. */
	public static final ListenerList<JournalDayRemoved> JOURNAL_DAY_REMOVED = new ListenerList<>();

	/** Fires after the entire journal is cleared. */
	public static final ListenerList<JournalCleared> JOURNAL_CLEARED = new ListenerList<>();

	/** Fires after a photo is captured. */
	public static final ListenerList<PhotoCaptured> PHOTO_CAPTURED = new ListenerList<>();

	/** Fires when the observed weather for a day is recorded. */
	public static final ListenerList<WeatherChanged> WEATHER_CHANGED = new ListenerList<>();

	/** Fires when a world's birthday is reached. */
	public static final ListenerList<WorldBirthday> WORLD_BIRTHDAY = new ListenerList<>();

	/** Fires when a day-count milestone is reached. */
	public static final ListenerList<DayMilestoneReached> DAY_MILESTONE_REACHED = new ListenerList<>();
}
