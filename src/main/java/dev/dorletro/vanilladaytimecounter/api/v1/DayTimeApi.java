package dev.dorletro.vanilladaytimecounter.api.v1;

import dev.dorletro.vanilladaytimecounter.VanillaDayTimeCounter;
import dev.dorletro.vanilladaytimecounter.client.VanillaDayTimeCounterClient;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.SortedMap;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/**
 * Read/write access to the mod's day/time data.
 *
 * <p>The unit of account is a day count
 * ({@code Math.max(0, level.getOverworldClockTime()) / 24000}), not a calendar date, so
 * every per-day query here uses that value directly. The convenience overloads that take
 * no day default to {@link #currentDay()} when writing.
 *
 * <p>Item ids in map returns are raw {@link Identifier}s; the mod does no translation to
 * a display name or icon -- resolving those is the caller's responsibility.
 */
public final class DayTimeApi {

	/** Overworld dimension key. */
	public static final String DIMENSION_OVERWORLD = "overworld";
	/** Nether dimension key. */
	public static final String DIMENSION_NETHER = "nether";
	/** The End dimension key. */
	public static final String DIMENSION_END = "end";

	/**
	 * No instances; every member is static and forwards to the client class.
	 */
	private DayTimeApi() {
	}

	// ---- availability ----

	/** Whether a world is currently loaded. */
	public static boolean isWorldLoaded() {
		// Both the client instance and its level are null-checked, so this returns false instead
		// of throwing when no world is loaded.
		Minecraft minecraft = Minecraft.getInstance();
		return minecraft != null && minecraft.level != null;
	}

	// ---- current time ----

	/** Current day count ({@code level.getOverworldClockTime() / 24000L}), or {@code 0} when no world is loaded. */
	public static long currentDay() {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft == null || minecraft.level == null) {
			return 0L;
		}
		// Negative clock time is clamped to 0 before dividing, so the day is never negative. Ticks
		// 0 to 23999 are day 0 and 24000 starts day 1; for example, 50000 ticks gives day 2.
		return Math.max(0L, minecraft.level.getOverworldClockTime()) / 24000L;
	}

	/** Current time-of-day ticks within the day ({@code level.getOverworldClockTime() % 24000}), or {@code 0} when no world is loaded. */
	public static long currentTimeOfDay() {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft == null || minecraft.level == null) {
			return 0L;
		}
		// This uses the same clamp as currentDay(), so the result always lies in [0, 23999]. For
		// example, 50000 ticks gives 2000.
		return Math.max(0L, minecraft.level.getOverworldClockTime()) % 24000L;
	}

	// ---- era ----

	/** The era name for {@code dimensionKey}. */
	public static String getEraName(String dimensionKey) {
		return VanillaDayTimeCounterClient.eraName(dimensionKey);
	}

	// ---- journal (day-log entries) ----

	/** All journal entries (manual and automatic). */
	public static List<JournalEntry> listJournalEntries() {
		return VanillaDayTimeCounterClient.journalEntries();
	}

	/** Whether the event identified by {@code eventId} has already been logged into the journal. */
	public static boolean hasLoggedEvent(Identifier eventId) {
		// The id is compared through its string form and, in the mod's own namespace, also by its
		// bare path, the form the mod's own events are stored under (the inverse of
		// JournalEntry.fromRaw). A null eventId throws NullPointerException.
		return VanillaDayTimeCounterClient.hasLoggedEvent(eventId.toString())
			|| VanillaDayTimeCounter.MOD_ID.equals(eventId.getNamespace()) && VanillaDayTimeCounterClient.hasLoggedEvent(eventId.getPath());
	}

	/**
	 * Logs a journal entry stamped with the current day under {@code eventId}. A {@code null}
	 * {@code text} is logged as an empty string.
	 */
	public static void logCustomEvent(Identifier eventId, String text) {
		// Delegates with a null icon, which the three-argument form passes on as no icon.
		logCustomEvent(eventId, text, null);
	}

	/** See {@link #logCustomEvent(Identifier, String)}; additionally pins {@code icon} to the stamped entry. */
	public static void logCustomEvent(Identifier eventId, String text, Identifier icon) {
		// The day comes from currentDay() at call time, so with no world loaded the entry is
		// stamped day 0. A null text becomes an empty string and a null icon stays null, but
		// eventId must not be null.
		VanillaDayTimeCounterClient.logExternalEvent(eventId.toString(), currentDay(), text == null ? "" : text, icon == null ? null : icon.toString());
	}

	/**
	 * Celebrates a milestone event stamped with the current day. A {@code null} {@code text}
	 * is passed on as an empty string, a {@code null} {@code icon} as no icon.
	 */
	public static void celebrateMilestone(Identifier eventId, String text, Identifier icon) {
		// As with logCustomEvent, the day is read at call time and is 0 when no world is loaded. A
		// null eventId throws on toString().
		VanillaDayTimeCounterClient.celebrateMilestone(eventId.toString(), currentDay(), text == null ? "" : text, icon == null ? null : icon.toString());
	}

	// ---- materials (collection totals) ----

	/**
	 * The aggregated totals for {@code day}. Item ids that fail {@link Identifier#tryParse}
	 * parsing are silently dropped.
	 */
	public static Map<Identifier, Integer> getMaterialsCollectedOnDay(long day) {
		// Keys go through toIdentifierKeyedMap, so the returned map is unmodifiable.
		return toIdentifierKeyedMap(VanillaDayTimeCounterClient.materialsOnDay(day));
	}

	/**
	 * The full collection log ({@code day -> {item -> count}}), keyed by day, ascending. As
	 * with {@link #getMaterialsCollectedOnDay}, item ids that fail {@link Identifier#tryParse}
	 * parsing are silently dropped.
	 */
	public static SortedMap<Long, Map<Identifier, Integer>> getMaterialLog() {
		SortedMap<Long, Map<String, Integer>> raw = VanillaDayTimeCounterClient.materialLog();
		SortedMap<Long, Map<Identifier, Integer>> result = new TreeMap<>();
		// Each day's inner map is converted on its own. The new TreeMap orders days by natural
		// Long order, which is ascending.
		for (Map.Entry<Long, Map<String, Integer>> dayEntry : raw.entrySet()) {
			result.put(dayEntry.getKey(), toIdentifierKeyedMap(dayEntry.getValue()));
		}
		// A day whose item ids all fail parsing still appears, mapped to an empty map. The outer
		// map is unmodifiable as well.
		return Collections.unmodifiableSortedMap(result);
	}

	/** Where the mod's own HUD block currently sits. */
	public static HudBlockBounds getHudBlockBounds() {
		return VanillaDayTimeCounterClient.hudBlockBounds();
	}

	// ---- custom counters ----

	/** Adds 1 to {@code counterId}'s count for the current day. */
	public static void recordCustomCounter(Identifier counterId) {
		// Shorthand for an amount of 1 on the current day.
		recordCustomCounter(counterId, 1);
	}

	/** Adds {@code amount} to {@code counterId}'s count for the current day. */
	public static void recordCustomCounter(Identifier counterId, int amount) {
		// The amount is passed on unchecked, so zero or negative values reach the counter as
		// given. The day is currentDay() at call time.
		VanillaDayTimeCounterClient.recordCustomCounter(counterId.toString(), currentDay(), amount);
	}

	/** {@code counterId}'s total across all days. */
	public static int getCustomCounterCount(Identifier counterId) {
		return VanillaDayTimeCounterClient.customCounterCount(counterId.toString());
	}

	/** {@code counterId}'s count for {@code day} alone. */
	public static int getCustomCounterCount(Identifier counterId, long day) {
		return VanillaDayTimeCounterClient.customCounterCount(counterId.toString(), day);
	}

	// ---- built-in stats (read-only views) ----

	/** Total deaths across all days. */
	public static int getDeathCount() {
		return VanillaDayTimeCounterClient.deathCount();
	}

	/** Deaths on {@code day} alone. */
	public static int getDeathCount(long day) {
		return VanillaDayTimeCounterClient.deathCount(day);
	}

	/** Days survived since the last death. */
	public static long getCurrentSurvivalStreak() {
		return VanillaDayTimeCounterClient.currentSurvivalStreak();
	}

	/** Longest survival streak recorded. */
	public static long getLongestSurvivalStreak() {
		return VanillaDayTimeCounterClient.longestSurvivalStreak();
	}

	/** Ticks spent in the current Nether visit. */
	public static long getCurrentNetherVisitTicks() {
		return VanillaDayTimeCounterClient.currentNetherVisitTicks();
	}

	/** Total raids across all days. */
	public static int getRaidCount() {
		return VanillaDayTimeCounterClient.raidCount();
	}

	/** Raids on {@code day} alone. */
	public static int getRaidCount(long day) {
		return VanillaDayTimeCounterClient.raidCount(day);
	}

	/** Every recorded raid, across all days. */
	public static List<RaidRecord> getRaids() {
		return VanillaDayTimeCounterClient.raids();
	}

	/** {@code day}'s recorded raids alone. */
	public static List<RaidRecord> getRaids(long day) {
		return VanillaDayTimeCounterClient.raids(day);
	}

	/** Total villager trades across all days. */
	public static int getTradeCount() {
		return VanillaDayTimeCounterClient.tradeCount();
	}

	/** Villager trades recorded on {@code day} alone. */
	public static int getTradeCount(long day) {
		return VanillaDayTimeCounterClient.tradeCount(day);
	}

	/** Every recorded trade, across all days. */
	public static List<TradeRecord> getTrades() {
		return VanillaDayTimeCounterClient.trades();
	}

	/** {@code day}'s recorded trades alone. */
	public static List<TradeRecord> getTrades(long day) {
		return VanillaDayTimeCounterClient.trades(day);
	}

	/** Total completed advancements across all days. */
	public static int getAdvancementCount() {
		return VanillaDayTimeCounterClient.advancementCount();
	}

	/** Advancements completed on {@code day} alone. */
	public static int getAdvancementCount(long day) {
		return VanillaDayTimeCounterClient.advancementCount(day);
	}

	/** Every recorded advancement completion, across all days. */
	public static List<AdvancementRecord> getCompletedAdvancements() {
		return VanillaDayTimeCounterClient.completedAdvancements();
	}

	/** {@code day}'s recorded advancement completions alone. */
	public static List<AdvancementRecord> getCompletedAdvancements(long day) {
		return VanillaDayTimeCounterClient.completedAdvancements(day);
	}

	/** Total photos across all days. */
	public static int getPhotoCount() {
		return VanillaDayTimeCounterClient.photoCount();
	}

	/** Photos recorded on {@code day} alone. */
	public static int getPhotoCount(long day) {
		return VanillaDayTimeCounterClient.photoCount(day);
	}

	/** Every recorded photo, across all days. */
	public static List<PhotoRecord> getPhotos() {
		return VanillaDayTimeCounterClient.photos();
	}

	/** {@code day}'s recorded photos alone. */
	public static List<PhotoRecord> getPhotos(long day) {
		return VanillaDayTimeCounterClient.photos(day);
	}

	// ---- weather ----

	/** Weather observed on {@code day}, or {@link Optional#empty()} when nothing was recorded. */
	public static Optional<WeatherRecord> getWeather(long day) {
		// When the client returns null for a day with no record, the caller gets an empty
		// Optional.
		return Optional.ofNullable(VanillaDayTimeCounterClient.weather(day));
	}

	/** Translates raw string-keyed counts to the same shape keyed by a parsed {@link Identifier}, dropping keys that fail parsing. */
	private static Map<Identifier, Integer> toIdentifierKeyedMap(Map<String, Integer> raw) {
		// Empty input returns the shared immutable empty map and skips the copy.
		if (raw.isEmpty()) {
			return Map.of();
		}
		// LinkedHashMap keeps the raw map's iteration order for the keys that survive parsing.
		Map<Identifier, Integer> result = new LinkedHashMap<>();
		for (Map.Entry<String, Integer> entry : raw.entrySet()) {
			// tryParse returns null for a malformed key instead of throwing, so a bad key drops
			// only its own entry. If two raw keys parse to the same identifier, the later count
			// replaces the earlier one.
			Identifier itemId = Identifier.tryParse(entry.getKey());
			if (itemId != null) {
				result.put(itemId, entry.getValue());
			}
		}
		// The result is wrapped so callers cannot change it.
		return Collections.unmodifiableMap(result);
	}
}
